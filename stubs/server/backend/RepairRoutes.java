/*
 * Part of the backend stand-in (see Backend): the paths of the repairs and complaints.
 */
package backend;

public final class RepairRoutes {
    private RepairRoutes() {
    }

    public static void register() {
    }
}
