// Stand-in for the host framework's file store, under the folder named by ebg.file.root.
package kd.ebg.receipt.common.framework.receipt.util;

import java.io.File;

public class FileStorageUtil {
    private static String root() {
        return System.getProperty("ebg.file.root", "ebg-files");
    }

    public static String getFileBakPath(String bankVersionId) {
        return root() + File.separator + "bak" + File.separator + bankVersionId;
    }

    public static String getFileBatchBakPathByTransDate(String bankVersionId, String transDate) {
        return getFileBakPath(bankVersionId) + File.separator + transDate + File.separator + transDate;
    }

    public static String getFileBakPathByAccNoAndDate(String bankVersionId, String accNo, String transDate) {
        return root() + File.separator + "receipt" + File.separator + bankVersionId + File.separator + accNo
                + File.separator + transDate;
    }
}
