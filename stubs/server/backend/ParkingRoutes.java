/*
 * Part of the backend stand-in (see Backend): the paths of the parking.
 */
package backend;

public final class ParkingRoutes {
    private ParkingRoutes() {
    }

    public static void register() {
    }
}
