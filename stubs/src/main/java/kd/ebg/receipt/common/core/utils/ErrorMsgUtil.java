// Stand-in for the host framework's error message helper.
package kd.ebg.receipt.common.core.utils;

public class ErrorMsgUtil {
    public static String getSFTPErrorMSG(String prefix, String message) {
        return prefix + message;
    }
}
