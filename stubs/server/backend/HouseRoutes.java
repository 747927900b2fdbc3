/*
 * Part of the backend stand-in (see Backend): the paths of the personal tab, houses, family, door opening.
 */
package backend;

public final class HouseRoutes {
    private HouseRoutes() {
    }

    public static void register() {
    }
}
