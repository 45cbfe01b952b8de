// Stand-in for the host framework's file helper.
package kd.ebg.receipt.common.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class FileCommonUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(FileCommonUtils.class);

    public static File getFileByPath(String path) {
        return new File(path);
    }

    public static File getFileByPath(String dir, String fileName) {
        return new File(dir, fileName);
    }

    public static boolean moveFile(File file, String dir, String fileName) {
        try {
            Files.createDirectories(new File(dir).toPath());
            Files.move(file.toPath(), new File(dir, fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.error("移动文件失败：" + file, e);
            return false;
        }
    }
}
