// Stand-in for the host framework's request context: the batch name of the current thread's request.
package kd.ebg.receipt.common.framework.context;

public class RequestContextUtils {
    private static final ThreadLocal<String> ZIP_NAME = new ThreadLocal<>();

    public static void setZipName(String zipName) {
        ZIP_NAME.set(zipName);
    }
}
