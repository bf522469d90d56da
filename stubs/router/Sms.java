/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Sms {
    static void install(Router router) {
    }
}
