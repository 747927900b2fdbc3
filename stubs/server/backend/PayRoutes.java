/*
 * Part of the backend stand-in (see Backend): the paths of the fees, electricity, checkout and payment.
 */
package backend;

public final class PayRoutes {
    private PayRoutes() {
    }

    public static void register() {
    }
}
