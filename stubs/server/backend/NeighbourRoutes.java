/*
 * Part of the backend stand-in (see Backend): the paths of the neighbours' posts, comments, messages, favourites.
 */
package backend;

public final class NeighbourRoutes {
    private NeighbourRoutes() {
    }

    public static void register() {
    }
}
