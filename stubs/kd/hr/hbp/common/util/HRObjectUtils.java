package kd.hr.hbp.common.util;

import java.util.Collection;

/**
 * Stand-in of the host platform's object helper.
 */
public class HRObjectUtils {

    /**
     * Null, a blank string and an empty collection are empty.
     */
    public static boolean isEmpty(Object value) {
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }
}
