// Stand-in for the host framework's front machine file channel: the bank login's frontFilePath folder.
package kd.ebg.receipt.business.receipt.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;

public class BankReceiptApiUtil {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptApiUtil.class);
    private final File folder;

    public BankReceiptApiUtil(String accNo, LocalDate transDate) {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        folder = new File(EBConfigBuilder.getInstance().load(bankLoginId).getProperty("frontFilePath"));
    }

    public List<String> getFileByName(String matchString, String suffix) {
        List<String> names = new ArrayList<>();
        String[] all = folder.list();
        if (all != null) {
            Arrays.sort(all);
            for (String name : all) {
                if (name.contains(matchString) && name.endsWith(suffix)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public boolean downloadReceiptFile(String fileName, String localDir) {
        try {
            Files.createDirectories(new File(localDir).toPath());
            Files.copy(new File(folder, fileName).toPath(), new File(localDir, fileName).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            logger.error("前置机文件下载失败：" + fileName, e);
            return false;
        }
    }
}
