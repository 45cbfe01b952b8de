/*
 * Downloads receipt files for a receipt task in the downloading state and returns the detail
 * records that result. doBiz loads the task's detail rows through a service that init fetches from
 * the Spring context. Rows already uploaded or matched are kept as they are, and the rest go to
 * download when a date, file-name or configuration condition allows. download hands rows back
 * unchanged in push mode; otherwise download_proxyMode fetches the batch file by SFTP or through
 * the bank login front end into a temporary folder. It then either moves a single PDF into the
 * backup folder or unzips the batch and builds a detail for each receipt file.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import static kd.ebg.receipt.banks.abc.dc.constants.Constants.OFD;
import static kd.ebg.receipt.banks.abc.dc.constants.Constants.PDF;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);
    /**
     * Null until init runs, so doBiz calls init before its first use.
     */
    public DownloadListDetailService downloadListDetailService;

    /**
     * The request is not used; init only looks up the service bean.
     */
    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    /**
     * Accepts only a non-null request whose task status is non-null and equals the DOWNLOADING id,
     * so the unboxing below cannot hit null.
     */
    @Override
    public boolean match(BankReceiptHandleRequest request) {
        if (request == null) {
            return false;
        }
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        if (status.intValue() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * Any ReceiptException thrown by download is not caught here, so a single failing row ends the
     * whole task without a result.
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        init(request);
        long taskId = request.getTaskId();

        // Loads every detail row whose reference id is this task id.
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        List<DownloadListDetail> result = new ArrayList<>(16);

        //是否当天交易日期
        boolean isToday = request.getTransDate().equals(LocalDate.now());
        String bankLoginId = request.getBankLoginId();
        // Configuration is read by the request's bank login id, while download later reads the FTP
        // settings by each detail's own login id.
        AbcDcCommonConfig abcDcCommonConfig = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class,bankLoginId);
        // Exact, case-sensitive match: a value of "TRUE" counts as not pushed.
        boolean isPushed = abcDcCommonConfig.getAbcPushMode().equals("true");
        // True only when the history choice is exactly "CMRA25".
        boolean hisChoose = abcDcCommonConfig.getHistorychoose().equals("CMRA25");
        for (int i = 0; i < downloadListDetails.size(); i++) {
            DownloadListDetail downloadListDetail = downloadListDetails.get(i);
            // Only rows that are neither uploaded nor matched are downloaded; a row with either
            // flag set is passed through unchanged.
            if (downloadListDetail.getUploadFlag() != UploadStatusEnum.UPLOAD_SUCCESS.getId() && downloadListDetail.getMatchFlag() != MatchStatusEnum.SUCCESS.getId()) {
                // A row is downloaded if its date is today, its link contains ".zip" or ".pdf",
                // push mode is on, or the history choice is not CMRA25. Example: yesterday's row
                // whose link has neither extension, with push mode off and CMRA25 chosen, is
                // skipped and left out of the result. This contains check is case-sensitive.
                if (isToday || downloadListDetail.getFileLink().contains(".zip") || isPushed || !hisChoose ||downloadListDetail.getFileLink().contains(".pdf")){  //是否当天交易日期 是否已经下载
                    List<DownloadListDetail> details = download(downloadListDetail, abcDcCommonConfig);
                    result.addAll(details);
                }
            } else {
                result.add(downloadListDetail);
            }
        }

        return BankReceiptHandleResponseEB.success(result);
    }

    /**
     * Re-reads push mode from the same configuration doBiz used, and takes the bank login id from
     * the detail rather than the request.
     */
    public List<DownloadListDetail> download(DownloadListDetail detail, AbcDcCommonConfig abcDcCommonConfig) {
        String bankLoginId = detail.getBankLoginId();
        List<DownloadListDetail> result = new ArrayList<>(16);
        boolean isPushed = abcDcCommonConfig.getAbcPushMode().equals("true");
        boolean isOFDReceipt = Objects.equals(abcDcCommonConfig.getReceiptFileType(), OFD); // 是否是OFD回单
        // The push-way flag only decides how receipt files are looked up after unzipping.
        boolean isPushedFromMaster = abcDcCommonConfig.getPushWay().equals("true");
        if (!isPushed) {
            logger.info("开始下载非主动推送模式的中国农业银行公网版回单-{}-{}", detail.getAccNo(), detail.getTransDate());
            result.addAll(download_proxyMode(detail, bankLoginId, isOFDReceipt, isPushedFromMaster));
        } else {
            // In push mode nothing is fetched; the row is returned as it came in.
            result.add(detail);
        }
        return result;
    }

    /**
     * 农业银行 代理下载
     * @param detail 回单下载信息
     * @param bankLogin 银行登录ID
     * @param isOFDReceipt 是否是OFD回单
     * @return 回单信息
     */
    private List<DownloadListDetail> download_proxyMode(DownloadListDetail detail, String bankLogin, boolean isOFDReceipt, boolean isPushedFromMaster) {
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        String transDateStr = LocalDateUtil.formatDate(detail.getTransDate());
        String bankVersionId = detail.getBankVersionId();
        String accNo = detail.getAccNo();

        // tempPath holds the fetched batch file for a date, unZipDir receives its extracted
        // contents, and bakFilePath is the per-account, per-date folder where finished receipts
        // end up.
        String tempPath = FileStorageUtil.getFileBakPath(detail.getBankVersionId()) + File.separator + transDateStr;
        String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(detail.getBankVersionId(), transDateStr);
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, transDateStr);

        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        // An empty FTP path falls back to the root directory.
        ftpPath = EBGStringUtils.isNotEmpty(ftpPath) ? ftpPath : "/";

        String batchFileName = detail.getFileLink();

        // The type is lowercased when passed on, so lookups use "pdf" or "ofd".
        String type = PDF;
        if (isOFDReceipt) {
            type = OFD;
        }

        // Case-insensitive: "Receipt.PDF" counts as a PDF, unlike the check in doBiz.
        boolean isPdf = batchFileName.toLowerCase(Locale.ENGLISH).contains(".pdf");

        if (!isPdf) {
            // 银行提供的是zip压缩包
            List<File> receiptFiles = ReceiptFileConvertUtils.getReceiptFileByAccNoAndAreaCode(accNo, transDateStr, unZipDir,
                    type.toLowerCase(Locale.ENGLISH), isPushedFromMaster);
            // If an earlier unzip of this date already left files for this account, they are
            // returned at once, so one batch download can serve several accounts on the same date.
            if (receiptFiles.size() > 0) {
                detailList.addAll(ReceiptFileConvertUtils.handleReceiptList(receiptFiles, bakFilePath));
                return detailList;
            }
        }

        // A batch file already fetched into tempPath is reused instead of being downloaded again.
        boolean existed = FileCommonUtils.getFileByPath(tempPath, batchFileName).exists();
        // 判断过程文件目录有无此批次文件
        if (existed) {
            if (isPdf) {
                File file = FileCommonUtils.getFileByPath(tempPath + File.separator + batchFileName);
                DownloadListDetail listDetail = pdfOperation(file, bakFilePath, detail.getFileName());
                detailList.add(listDetail);
                return detailList;
            }

            logger.info("下载中国农业银行公网版回单文件-回单文件已存在-解压压缩包-{}-{}-{}", accNo, transDateStr, batchFileName);
            // The batch is extracted here and the account's files are collected after the if/else.
            GZFileUtils.unZipFiles(tempPath + File.separator + batchFileName, unZipDir);

        } else {
            // 目录下无此批次文件 => 前置机/SFTP 下载文件
            boolean flag = false;
            // The SFTP channel starts as null and is opened only on the SFTP path.
            ChannelSftp sftp = null;
            // An empty batch name is rejected before any transfer is tried.
            if (batchFileName.isEmpty()) {
                throw new ReceiptException(ResManager.loadKDString(
                        "获取到的总包文件名为空。",
                        "BankReceiptDownloadImpl_0",
                        "ebg-receipt-banks-abc-dc", new Object[0]));
            }
            // Only "sftp" and "bank_login" fetch anything; any other setting leaves flag false and
            // ends in the exception below.
            if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    // 获取sftp
                    sftp = SFTPUtils.getInstance().getSftp();
                }
                logger.info("下载中国农业银行公网版回单文件-SFTP方式-{}-{}-{}", accNo, transDateStr, batchFileName);
                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, batchFileName, tempPath, sftp);
                // The channel is closed right after the single-file download, whatever the result.
                SFTPUtils.getInstance().close(sftp);
            }
            else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
                logger.info("下载中国农业银行公网版回单文件-前置机方式-{}-{}-{}", accNo, transDateStr, batchFileName);
                // 生成 回单下载 接口 报文，进行获取
                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, detail.getTransDate());
                flag = bankReceiptApiUtil.downloadReceiptFile(batchFileName, tempPath);
            }

            // Thrown for a failed transfer and for an unsupported fetch method, with the same
            // message as for an empty name.
            if (!flag) {
                throw new ReceiptException(ResManager.loadKDString(
                        "获取到的总包文件名为空。",
                        "BankReceiptDownloadImpl_0",
                        "ebg-receipt-banks-abc-dc", new Object[0]));
            }

            File file = FileCommonUtils.getFileByPath(tempPath + File.separator + batchFileName);

            // A fetched PDF is moved straight into the backup folder, with no unzipping or
            // deletion.
            if (isPdf) {
                DownloadListDetail listDetail = pdfOperation(file, bakFilePath, detail.getFileName());
                detailList.add(listDetail);
                return detailList;
            }

            GZFileUtils.unZipFiles(tempPath + File.separator + batchFileName, unZipDir);

        }

        // 解压完成，assemble
        List<File> receiptFiles = ReceiptFileConvertUtils.getReceiptFileByAccNoAndAreaCode(accNo, transDateStr, unZipDir,
                type.toLowerCase(Locale.ENGLISH), isPushedFromMaster);

        // After extraction, only files for this account and date are turned into details that
        // point to bakFilePath.
        if (receiptFiles.size() > 0){
            detailList.addAll(ReceiptFileConvertUtils.handleReceiptList(receiptFiles, bakFilePath));
        }

        // 删除总包zip
        File totalFile = FileCommonUtils.getFileByPath(tempPath, batchFileName);
        // The batch is deleted even when this account had no files; a later row for the same date
        // then uses the extracted files or fetches the batch again.
        if (totalFile.exists()) {
            boolean isDelete = totalFile.delete();
            logger.info("中国农业银行公网版回单下载-删除总包-{}-{}-{}", accNo, batchFileName, isDelete);
        }

        // An empty result is an error whose message names the account and the formatted
        // transaction date.
        if (detailList.size() == 0) {
            throw new ReceiptException(
                String.format(
                    ResManager.loadKDString(
                        "未检查到银行账号[%1$s]在交易日期%2$s的回单文件",
                        "BankReceiptDownloadImpl_6",
                        "ebg-receipt-banks-abc-dc", new Object[0]),
                    accNo, transDateStr));
        }

        return detailList;
    }

    /**
     * Moves the file into filePath under fileName and returns a new detail holding only that name
     * and the folder path as its link.
     */
    public DownloadListDetail pdfOperation(File file, String filePath, String fileName) {
        FileCommonUtils.moveFile(file, filePath, fileName);
        DownloadListDetail listDetail = new DownloadListDetail();
        listDetail.setFileName(fileName);
        listDetail.setFileLink(filePath);
        return listDetail;
    }

    /**
     * Returns no developer.
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed code identifying this handler.
     */
    public String getBizCode() {
        return "ABC_DC_BankReceiptDownload";
    }

    /**
     * Localized description loaded from the resource bundle, with no format arguments.
     */
    public String getBizDesc() {
        return ResManager.loadKDString(
                "农业银行公网版回单文件下载。",
                "BankReceiptDownloadImpl_4",
                "ebg-receipt-banks-abc-dc", new Object[0]);
    }
}
