/*
 * Part of the backend stand-in (see Backend): the paths of the account jobs: register, SMS login, passwords, profile, settings, app download.
 */
package backend;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    public static void register() {
    }
}
