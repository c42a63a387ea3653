package kd.bos.servicehelper.user;

/**
 * Stand-in of the host platform's user service: the current user is the one the runner's input
 * names.
 */
public class UserServiceHelper {

    private static long currentUserId;

    public static long getCurrentUserId() {
        return currentUserId;
    }

    public static void setCurrentUserId(long userId) {
        currentUserId = userId;
    }
}
