/*
 * Part of the backend stand-in (see Backend): the paths of the orders, after-sales, delivery tracking, points.
 */
package backend;

public final class OrderRoutes {
    private OrderRoutes() {
    }

    public static void register() {
    }
}
