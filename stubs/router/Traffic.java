/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Traffic {
    static void install(Router router) {
    }
}
