/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Connection {
    static void install(Router router) {
    }
}
