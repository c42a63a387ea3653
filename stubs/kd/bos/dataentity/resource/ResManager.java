package kd.bos.dataentity.resource;

/**
 * Stand-in of the host platform's resource manager: the text is its own translation.
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
