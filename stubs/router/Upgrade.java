/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Upgrade {
    static void install(Router router) {
    }
}
