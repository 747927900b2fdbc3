/*
 * Part of the backend stand-in (see Backend): the paths of the announcements, notifications, activities.
 */
package backend;

public final class NoticeRoutes {
    private NoticeRoutes() {
    }

    public static void register() {
    }
}
