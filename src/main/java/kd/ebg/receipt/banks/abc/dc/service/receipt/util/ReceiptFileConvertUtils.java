/*
 * Finds and moves receipt files for this bank channel. getReceiptFileByAccNoAndAreaCode picks a
 * directory and lists the files matching a PDFFilter built from account, date and file type. The
 * directory is either the parent path itself or a subdirectory named by the account number, or by
 * the area code plus the account number. handleReceiptList then moves those files into a backup
 * path, reports each moved file as a DownloadListDetail, and tries to delete the source directory.
 * fixAccNoTo15Or19 normalises account numbers to 19 characters or to at most 15.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;

public class ReceiptFileConvertUtils {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiptFileConvertUtils.class);

    /**
     * Works on the trimmed value: 19 characters are kept, 21 characters lose their first two (21 →
     * 19), and any other length keeps its last 15; null gives null.
     */
    public static String fixAccNoTo15Or19(String accNo) {
        String retAccNo = null;
        if (null != accNo) {
            String trimmedAccNo = accNo.trim();
            if (trimmedAccNo.length() == 19)
                retAccNo = trimmedAccNo;
            else if (trimmedAccNo.length() == 21) {
                retAccNo = trimmedAccNo.substring(2);
            } else {
                retAccNo = getLastNString(trimmedAccNo, 15);
            }
        }
        return retAccNo;
    }

    private static String getLastNString(String accNo, int count) {
        String result = accNo;
        // Example: length 18 and count 15 give startIndex 3, which keeps the last 15 characters;
        // strings no longer than count come back whole.
        if (accNo.length() > count) {
            int startIndex = accNo.length() - count;
            result = accNo.substring(startIndex);
        }
        return result;
    }

    public static List<File> getReceiptFileByAccNoAndAreaCode(String accNo, String transDateStr, String parentPath, String fileType, boolean isPushedFromMaster) {
        // The account record is needed only for its area code, which is used by the second
        // directory attempt.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
        String areaCode = mainAcnt.getAreaCode();
        PDFFilter filter = new PDFFilter(accNo, transDateStr, fileType);
        List<File> files = new ArrayList<>(1);
        // 非主节点推送：直接在父目录下查找
        if (!isPushedFromMaster) {
            File parentFile = FileCommonUtils.getFileByPath(parentPath);
            return getReceiptFileByFilter(parentFile, filter);
        }
        // 主节点推送：按账号目录（或地区码+账号目录）查找
        File accNoPathFile = FileCommonUtils.getFileByPath(parentPath + File.separator + accNo);
        if (accNoPathFile.exists() && accNoPathFile.isDirectory()) {
            logger.info("录入的账号包含地区码");
            return getReceiptFileByFilter(accNoPathFile, filter);
        }
        File accNoAndAreaCodePathFile = FileCommonUtils.getFileByPath(parentPath + File.separator + areaCode + accNo);
        if (accNoAndAreaCodePathFile.exists() && accNoAndAreaCodePathFile.isDirectory()) {
            logger.info("录入的账号不包含地区码");
            return getReceiptFileByFilter(accNoAndAreaCodePathFile, filter);
        }
        // If neither directory exists, an empty list is returned.
        return files;
    }

    public static List<File> getReceiptFileByFilter(File parentFile, PDFFilter filter) {
        List<File> files = new ArrayList<>(1);
        File[] receiptFiles = parentFile.listFiles(filter);
        // listFiles gives null when the path is not a directory or cannot be read. That case and a
        // no-match result both give an empty list. Otherwise the array is wrapped by Arrays.asList
        // in a fixed-size list.
        if (receiptFiles != null && receiptFiles.length > 0) {
            return Arrays.asList(receiptFiles);
        }
        return files;
    }

    public static List<DownloadListDetail> handleReceiptList(List<File> receiptFiles, String bakPath) {
        List<DownloadListDetail> result = new ArrayList<>(1);
        String parentPath = "";
        for (File file : receiptFiles) {
            if (EBGStringUtils.isEmpty(parentPath))
                parentPath = file.getParent();
            // Only successfully moved files are reported. Name and link are both the bare file
            // name, since the file keeps that name under bakPath.
            if (FileCommonUtils.moveFile(file, bakPath, file.getName())) {
                DownloadListDetail detail = new DownloadListDetail();
                detail.setFileName(file.getName());
                detail.setFileLink(file.getName());
                result.add(detail);
            }
        }
        if (result.size() > 0) {
            // This runs only after at least one move succeeded. File.delete removes only an empty
            // directory, and its result is ignored.
            FileCommonUtils.getFileByPath(parentPath).delete();
        }
        return result;
    }

}
