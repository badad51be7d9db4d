/*
 * Tests response code strings against fixed values; only the success check ignores case, and a
 * null code throws NullPointerException.
 */
package com.sellavo.library.constants;

public class BaseSimpleConstants {

    public static boolean isOK(String code) {
        return code.toLowerCase().equals("success");
    }

    public static boolean isTimeOut(String code) {
        return code.equals("E0008");
    }

    public static boolean isNotConsultationTime(String code) {
        return code.equals("E00017");
    }

}
