/*
 * Part of the backend stand-in (see Backend): the paths of the shop: offers, products, cart, checkout, addresses, invoice.
 */
package backend;

public final class ShopRoutes {
    private ShopRoutes() {
    }

    public static void register() {
    }
}
