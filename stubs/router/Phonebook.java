/*
 * Part of the stand-in router (see Router.java).
 */
package router;

class Phonebook {
    static void install(Router router) {
    }
}
