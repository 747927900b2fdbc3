/*
 * Part of the backend stand-in (see Backend): the paths of the Home and Services tabs.
 */
package backend;

public final class HomeRoutes {
    private HomeRoutes() {
    }

    public static void register() {
    }
}
