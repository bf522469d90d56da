/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Pin {
    static void install(Router router) {
    }
}
