package kd.hr.hbp.common.util;

import java.util.Objects;

/**
 * Stand-in of the host platform's string helper.
 */
public class HRStringUtils {

    public static boolean equals(String first, String second) {
        return Objects.equals(first, second);
    }
}
