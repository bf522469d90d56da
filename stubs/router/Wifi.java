/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Wifi {
    static void install(Router router) {
    }
}
