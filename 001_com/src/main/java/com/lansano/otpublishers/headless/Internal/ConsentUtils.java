/*
 * Reads a text flag as a boolean, where only "true" in any letter case gives true.
 */
package com.lansano.otpublishers.headless.Internal;

public abstract class ConsentUtils {
    public static boolean parseBoolean(String value) {
        if (StringUtils.isNullOrEmpty(value)) return false;
        return "true".equalsIgnoreCase(value);
    }

}
