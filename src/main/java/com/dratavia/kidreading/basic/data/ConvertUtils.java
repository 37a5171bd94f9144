package com.dratavia.kidreading.basic.data;

public class ConvertUtils {

    /**
     * 0 for null or anything that is not a whole number.
     */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
