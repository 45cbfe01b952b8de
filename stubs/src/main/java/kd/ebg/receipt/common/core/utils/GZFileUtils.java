// Stand-in for the host framework's zip helper.
package kd.ebg.receipt.common.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

public class GZFileUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GZFileUtils.class);

    public static boolean unZipFiles(String zipPath, String dir) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry)) {
                    Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            return true;
        } catch (IOException e) {
            logger.error("解压失败：" + zipPath, e);
            return false;
        }
    }
}
