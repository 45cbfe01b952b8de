/*
 * Builds the list of receipt files to fetch for one download task, choosing a per-transaction
 * same-day path, a batch-zip path or a pushed-file path from the task date and the bank login
 * configuration. doBiz calls init to fetch the Spring services, loads the task, and dispatches to
 * doJob_todayProxyMode, doJob_proxyMode or doJob_pushMode. Each of these returns
 * DownloadListDetail records whose name and link tell later steps what to download. The public
 * helpers that use downloadListDetailService depend on init having run first. The batch path
 * (unless it falls back to the per-transaction path) and the push path clear the task's stored
 * detail rows, and zip names are recorded in the request context for later steps.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import com.google.common.collect.Maps;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.abc.dc.service.receipt.api.GetBankReceiptFileNameImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.api.SendRequestImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.AcntNumberHelper;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.FileInfo;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptPacker;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.business.receipt.utils.BankReceiptApiUtil;
import kd.ebg.receipt.common.constant.MatchStatusEnum;
import kd.ebg.receipt.common.constant.UploadStatusEnum;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.core.utils.GZFileUtils;
import kd.ebg.receipt.common.framework.context.RequestContextUtils;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.framework.utils.CurrencyUtils;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import static kd.ebg.receipt.banks.abc.dc.constants.Constants.OFD;
import static kd.ebg.receipt.banks.abc.dc.constants.Constants.PDF;

public class BankReceiptFetchListImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptFetchListImpl.class);

    /**
     * Both services stay null until init assigns them, so any method that touches them must run
     * after init.
     */
    public DownloadListDetailService downloadListDetailService;
    public DownloadTaskService downloadTaskService;

    /**
     * Each call replaces both fields with beans from the Spring context; the request argument does
     * not affect the lookup.
     */
    public void init(BankReceiptHandleRequest request) {
        this.downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
        this.downloadTaskService = SpringContextUtil.getBean(DownloadTaskService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        //前置判断：仅处理执行中的任务
        if (request == null) {
            return false;
        }
        // A null request or a null status both yield false, so only a task that carries a status
        // can be handled.
        Integer status = request.getTaskStatus();
        if (status == null) {
            return false;
        }
        // Only the processing status is accepted; every other status makes the handler skip the
        // task.
        if (status != TaskStatus.PROCESSING.getId()) {
            return false;
        }
        return true;
    }

    /**
     * 获取银行回单文件名子流程
     */
    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // init must run before downloadTaskService is used on the next lines.
        init(request);
        String bankLoginId = request.getBankLoginId();
        long taskId = request.getTaskId();
        DownloadListTask downloadListTask = downloadTaskService.findById(taskId);
        AbcDcCommonConfig abcDcCommonConfig = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId);
        // Push mode is on only when the configured value is exactly "true"; if that value is null,
        // equals throws a NullPointerException.
        boolean isPushed = abcDcCommonConfig.getAbcPushMode().equals("true");
        List<DownloadListDetail> result = new ArrayList<>(16);

        // The comparison uses LocalDate.now() in the system default time zone, so "today" follows
        // the server clock.
        boolean isToday = downloadListTask.getTransDate().isEqual(LocalDate.now());
        // Objects.equals makes a null file type count as not OFD, which selects the PDF behaviour.
        boolean isOFDReceipt = Objects.equals(abcDcCommonConfig.getReceiptFileType(), OFD);
        //判断是否为当日，当日回单不调用CMRA25，直接用CMRA76
        if (isToday) {
            //不支持OFD格式的当日回单
            if (isOFDReceipt) {
                // Same-day receipts can only be produced through CMRA76 as PDF, so an OFD
                // configuration stops the task with an exception.
                throw new ReceiptException(ResManager.loadKDString("不支持OFD格式的当日回单。", "BankReceiptFetchListImpl_10",
                        "ebg-receipt-banks-abc-dc", new Object[0]));
            }
            result = doJob_todayProxyMode(downloadListTask);
        } else {
            //历史回单下载新场景 CMRA25
            boolean hisChoose = abcDcCommonConfig.getHistorychoose().equals("CMRA25");
            // Without push mode, a PDF configuration whose history choice is anything other than
            // "CMRA25" uses the per-transaction path even for past dates; OFD or a "CMRA25" choice
            // uses the batch zip path.
            if (!isPushed) {
                //根据不同配置选择调用接口
                if (!hisChoose && !isOFDReceipt) {
                    result = doJob_todayProxyMode(downloadListTask);
                } else {
                    result = doJob_proxyMode(downloadListTask, isOFDReceipt);
                }
            } else {
                // Push mode reads files already delivered for the date, so the stored detail rows
                // for the task are cleared after the list is built.
                result = doJob_pushMode(downloadListTask, isOFDReceipt);
                //推送模式下清除下载列表中对应的明细
                clearDetailFromDB(taskId);
            }
        }
        return BankReceiptHandleResponseEB.success(result);
    }

    public void clearDetailFromDB(long taskId) {
        // All detail rows that reference the task id are gathered, and their ids are deleted in
        // one batch call.
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(taskId);
        List<Long> ids = downloadListDetails.stream().map(o -> o.getId()).collect(Collectors.toList());
        //根据id批量删除
        if (!ids.isEmpty()) {
            this.downloadListDetailService.deleteAll(ids);
        }
    }

    //当天回单，采用代理模式：先用CQRA10查询明细，再逐笔调用CMRA76获取回单
    public List<DownloadListDetail> doJob_todayProxyMode(DownloadListTask task) {
        // BASIC_ISO_DATE gives an eight-digit date such as 20201001, used in the query and in
        // every built file name.
        String transDate = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, task.getBankLoginId());
        String corpNo = config.getCorpNo();
        String opNo = config.getOpNo();
        String charset = config.getCharset();
        // The account record is looked up by account number and the current customer; its area
        // code and currency feed the CQRA10 query.
        BankAcnt mainAcnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(task.getAccNo(), EBContext.getContext().getCustomID());
        String dbProv = AcntNumberHelper.getAreaCodeByAcnt(mainAcnt);
        String currency = mainAcnt.getCurrency();
        String bankCurrency = CurrencyUtils.convert2Bank(currency);
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        // The normalised account number is used both in the bank requests and in the built file
        // names, so both stay consistent.
        String acntNo = ReceiptFileConvertUtils.fixAccNoTo15Or19(task.getAccNo());
        String detailRequest = ReceiptPacker.detailRequestPack("CQRA10", corpNo, opNo, dbProv, acntNo, transDate, charset, bankCurrency);
        BankReceiptRequest request = BankReceiptRequest.builder().accNo(task.getAccNo()).transDate(task.getTransDate()).requestStr(detailRequest).build();
        IBankReceipt iBankReceipt = new SendRequestImpl();
        BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(request);
        // The response data is cast to a String; the parser below turns it into one FileInfo per
        // transaction.
        String detailResponse = (String) receiptResponseEB.getData();

        List<FileInfo> fileInfos = ReceiptParser.detailResponseParser(task, detailResponse);
        List<DownloadListDetail> downloadListDetails = this.downloadListDetailService.selectByRefId(task.getId());
        // Keyed by file name; when two stored rows share a name, the later one replaces the
        // earlier in the map.
        Map<String, DownloadListDetail> existDownloadMap = Maps.newHashMapWithExpectedSize(1);
        for (DownloadListDetail downloadListDetail : downloadListDetails) {
            //已上传成功或已匹配成功的明细存入map，遍历时名称一致则无需再下载；zip总包的明细删除
            if (downloadListDetail.getUploadFlag() == UploadStatusEnum.UPLOAD_SUCCESS.getId() || downloadListDetail.getMatchFlag() == MatchStatusEnum.SUCCESS.getId()) {
                existDownloadMap.put(downloadListDetail.getFileName(), downloadListDetail);
            }
            // Rows pointing to a zip package are removed from the database, but a zip row that was
            // uploaded or matched also remains in the map above.
            if (downloadListDetail.getFileLink().endsWith(".zip")) {
                this.downloadListDetailService.deleteById(downloadListDetail.getId());
            }
        }
        // Counts consecutive empty-name answers for the current transaction; it is reset after a
        // successful answer or after the retry limit.
        int count = 0;

        IBankReceipt sendRequestImpl = new SendRequestImpl();
        // The index can be stepped back inside the loop, so one FileInfo may be processed several
        // times.
        for (int i = 0; i < fileInfos.size(); i++) {
            FileInfo info = fileInfos.get(i);
            String trJrn = info.getTrJrn();
            String oppAccNo = info.getOppAccNo();
            String amt = info.getAmt();
            boolean isPushedFromMaster = config.getPushWay().equals("true");
            StringBuilder fileName = new StringBuilder();
            // In push-from-master mode a name looks like
            // prov_20201001_acnt_jrn_opp_120.50_jrn.pdf, since the journal number is appended
            // again below; otherwise it is acnt-20201001-jrn.pdf.
            if (isPushedFromMaster) {
                fileName.append(info.getProv()).append("_");
                fileName.append(transDate).append("_");
                fileName.append(acntNo).append("_");
                fileName.append(trJrn).append("_");
                fileName.append(oppAccNo).append("_");
                // A non-numeric amount makes the BigDecimal constructor throw
                // NumberFormatException, which is not caught here and ends the whole method.
                BigDecimal amount = new BigDecimal(amt);
                // The sign is dropped, so an amount of "-120.50" becomes "120.50"; toPlainString
                // avoids exponent forms such as 1E+3 and writes 1000.
                amount = amount.abs();
                fileName.append(amount.toPlainString()).append("_");
            } else {
                fileName.append(acntNo).append("-");
                fileName.append(transDate).append("-");
            }
            fileName.append(trJrn);
            fileName.append(".pdf");
            String newFileName = fileName.toString();
            // A name already present in the map reuses the stored row, and no CMRA76 request is
            // sent for that transaction.
            if (existDownloadMap.containsKey(newFileName)) {
                detailList.add(existDownloadMap.get(newFileName));
            } else {
                String todayReceiptRequest = ReceiptPacker.todayReceiptRequestPack("CMRA76", corpNo, opNo, acntNo, transDate, charset, info);
                BankReceiptRequest bankReceiptRequest = BankReceiptRequest.builder().requestStr(todayReceiptRequest).accNo(acntNo).transDate(task.getTransDate()).build();
                BankReceiptResponseEB todayResponseEB = sendRequestImpl.doBiz(bankReceiptRequest);
                String todayReceiptResponse = (String) todayResponseEB.getData();
                String batchFileName = "";
                try {
                    // A parse failure is logged and the loop moves on to the next transaction
                    // without a detail row; the retry counter is not reset.
                    batchFileName = ReceiptParser.todayReceiptResponseParse(todayReceiptResponse, charset);
                } catch (Exception e) {
                    logger.error("当日回单下载异常-CMRA76接口响应异常信息：" + e.getMessage());
                    continue;
                }
                // On success the bank's batch file name becomes the link and the built name
                // becomes the file name, and the retry counter is cleared.
                if (null != batchFileName && !"".equals(batchFileName)) {
                    count = 0;
                    DownloadListDetail detail = new DownloadListDetail();
                    detail.setFileLink(batchFileName);
                    detail.setFileName(newFileName);
                    detailList.add(detail);
                } else {
                    logger.info("农行CMRA76返回空文件名 账号：" + acntNo + "日期：" + transDate + "日志号：" + trJrn + "的回单任务的重置重试次数为" + count);
                    // Trace for a transaction that keeps returning no name: attempts 1, 2 and 3
                    // raise count to 1, 2 and 3, each followed by a five-second wait and a repeat;
                    // attempt 4 finds count at 3, resets it, and skips the transaction, so four
                    // requests are sent in all.
                    if (count >= 3) {
                        count = 0;
                        logger.info("重置重试次数清零" + count);
                    } else {
                        count++;
                        logger.info("第" + count + "次下载失败，等待重新下载");

                        //当BatchFileName为空时，暂停5秒，再回去运行一次
                        try {
                            Thread.sleep(5000);
                            // Stepping the index back makes the loop's increment return to the
                            // same FileInfo.
                            i--;
                        } catch (InterruptedException e) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("睡眠失败：%s。", "BankReceiptFetchListImpl_9",
                                    "ebg-receipt-banks-abc-dc", new Object[0]), e.getMessage()), e);
                        }
                    }
                }
            }
        }
        // The list can mix reused stored rows with new rows that have only name and link set.
        return detailList;
    }

    private List<DownloadListDetail> doJob_proxyMode(DownloadListTask task, boolean isOFDReceipt) {
        String bankLogin = task.getBankLoginId();
        // This formatted date is the string that zip names are matched against in
        // isConformZipByTransDate.
        String transDate = LocalDateUtil.formatDate(task.getTransDate());
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        // An empty configured path falls back to the server root "/".
        ftpPath = (EBGStringUtils.isNotEmpty(ftpPath)) ? ftpPath : "/";
        List<DownloadListDetail> detailList = new ArrayList<>(16);
        //已存在标识，批量文件是否存在，如果存在返回BatchFileName
        boolean existed = false;
        String batchFileName = "";
        ChannelSftp sftp = null;
        // Only "sftp" and "bank_login" trigger a look-up for an existing zip; any other value
        // leaves existed false, so CMRA25 is always requested.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            try {
                // A channel is opened only when isAbort reports the current one unusable; if none
                // is obtained, the exception below ends the look-up and propagates, since only
                // SftpException is caught.
                if (SFTPUtils.getInstance().isAbort(sftp)) {
                    sftp = SFTPUtils.getInstance().getSftp();
                }
                if (sftp == null) {
                    throw new ReceiptException(ResManager.loadKDString("建立sftp连接失败。", "BankReceiptFetchListImpl_2",
                            "ebg-receipt-banks-abc-dc", new Object[0]));
                }
                //判断是否ftp上已经存在批量文件，如果存在则返回BatchFileName
                Vector vector = sftp.ls(ftpPath);
                //是否有zip文件
                if (Objects.nonNull(vector) && vector.size() > 0) {
                    // When several entries match the date, the last one listed becomes the batch
                    // file name.
                    for (Object o : vector) {
                        ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
                        if (isConformZipByTransDate(file.getFilename(), transDate, isOFDReceipt)) {
                            existed = true;
                            batchFileName = file.getFilename();
                        }
                    }
                }
            } catch (SftpException e) {
                // An SFTP listing error is only logged, so the method goes on as if no zip existed
                // and asks the bank for one.
                logger.error(e.getMessage());
            } finally {
                // The channel is closed in finally whether the listing succeeded, failed or threw.
                SFTPUtils.getInstance().close(sftp);
            }
        } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {
            // In bank_login mode the zip names come from BankReceiptApiUtil rather than an SFTP
            // listing, and the same date and format check is applied.
            List<String> tempFiles = getFileByName(transDate, task.getAccNo(), task.getTransDate(), ".zip");
            if (tempFiles == null || tempFiles.size() == 0) {
                //文件还未生成
            } else {
                //查找符合交易日期的zip
                for (String tempFileName : tempFiles) {
                    if (isConformZipByTransDate(tempFileName, transDate, isOFDReceipt)) {
                        existed = true;
                        batchFileName = tempFileName;
                    }
                }
            }
        }

        // An existing zip is used directly, with its name as both file name and link, and no
        // CMRA25 request is sent.
        if (existed) {
            logger.info("检测到已经推送总包，不发送请求：CMRA25");
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(batchFileName);
            detail.setFileLink(batchFileName);
            detailList.add(detail);
        } else {
            BankReceiptRequest request =BankReceiptRequest.builder().accNo(task.getAccNo()).transDate(task.getTransDate()).build();
            IBankReceipt iBankReceipt = new GetBankReceiptFileNameImpl();
            BankReceiptResponseEB receiptResponseEB = iBankReceipt.doBiz(request);

            // The response data is taken as the batch file name whatever the result code is.
            batchFileName = (String) receiptResponseEB.getData();
            // For PDF, a failed CMRA25 answer falls back to the per-transaction path and returns
            // early, skipping setZipName and the clearing below; for OFD there is no fallback.
            if (!isOFDReceipt && receiptResponseEB.getCode() == BankReceiptResponseEB.ResultEnum.FAIL.getCode()) {
                //CMRA25未返回成功，使用日级代理模式
                return doJob_todayProxyMode(task);
            }
            DownloadListDetail detail = new DownloadListDetail();
            detail.setFileName(batchFileName);
            detail.setFileLink(batchFileName);
            detailList.add(detail);
        }
        // Later steps read the zip name from the request context, so it must be set before
        // returning.
        RequestContextUtils.setZipName(batchFileName);
        //清除下载列表中对应的明细
        clearDetailFromDB(task.getId());
        return detailList;
    }

    /**
     * A name must end in ".zip" and contain the date string; for OFD it must also contain
     * "OFDRecpSingle". For example "20201001.zip" with date 20201001 matches for PDF but not for
     * OFD. A null file name throws a NullPointerException.
     */
    public boolean isConformZipByTransDate(String fileName, String transDateStr, boolean isOFDReceipt) {
        if (fileName.endsWith(".zip") && fileName.contains(transDateStr)) {
            //存在包含OFDRecpSingle的为OFD要下载的zip压缩包
            if (isOFDReceipt && fileName.contains("OFDRecpSingle")) {
                return true;
            }
            if (!isOFDReceipt) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过文件名称获取zip文件名称
     *
     * @param matchString  传入匹配字符串，如交易日期20201001
     * @param accNo        账号
     * @param transDate    交易日期
     * @param suffix       后缀，例如 ".zip",".pdf"等
     * @return 匹配的文件名称列表
     */
    private List<String> getFileByName(String matchString, String accNo, LocalDate transDate, String suffix) {
        // A new BankReceiptApiUtil is built on every call, bound to the given account and date;
        // matchString and suffix are passed on to its own search.
        BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, transDate);
        return bankReceiptApiUtil.getFileByName(matchString, suffix);
    }

    /**
     * 推送模式下接口的操作集成一个方法
     *
     * @param task         下载任务
     * @param isOFDReceipt 是否OFD格式回单
     */
    private List<DownloadListDetail> doJob_pushMode(DownloadListTask task, boolean isOFDReceipt) {

        // Files are searched locally first; only when none are found is the server listed and its
        // zips downloaded and unpacked.
        String bankLogin = task.getBankLoginId();
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        String ftpPath = bankFtpProperties.getFtpPath();
        ftpPath = EBGStringUtils.isNotEmpty(ftpPath) ? ftpPath : "/";
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLogin);
        //推送模式还是代理模式下载
        boolean isPushedFromMaster = config.getPushWay().equals("true");

        List<DownloadListDetail> detailList = new ArrayList<>();
        //交易日期
        String transDateStr = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE);
        String accNo = task.getAccNo();
        //本地是否已有回单文件
        boolean flag = false;

        // bakPath is the per-account backup folder that handleReceiptList receives along with the
        // found files.
        String bakPath = FileStorageUtil.getFileBakPathByAccNoAndDate(task.getBankVersionId(), task.getAccNo(), transDateStr);
        // The type is lower-cased when searching, so "pdf" or "ofd" is matched against the
        // unpacked files.
        String type = PDF;
        if (isOFDReceipt) {
            type = OFD;
        }
        //下载到bak/version/transDate路径下
        String tempPath = FileStorageUtil.getFileBakPath(task.getBankVersionId()) + File.separator + transDateStr;
        //解压到bak/version/transDate/transDate路径下
        String unZipDir = FileStorageUtil.getFileBatchBakPathByTransDate(task.getBankVersionId(), transDateStr);
        //先在此路径下查询
        List<File> receiptFiles = ReceiptFileConvertUtils.getReceiptFileByAccNoAndAreaCode(task.getAccNo(), transDateStr, unZipDir, type.toLowerCase(Locale.ENGLISH), isPushedFromMaster);
        if (receiptFiles.size() > 0) {
            //本地Bak/version/transDate/transDate路径下已有文件，不需要再去ftp下载和解压
            flag = true;
        }
        //没有下载到bak/version/transDate路径下,或者没有解压到bak/version/transDate/transDate路径下
        if (!flag) {
            ChannelSftp sftp = null;
            detailList = new ArrayList<>(16);
            try {
                //查询文件
                String okFile = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE) + ".ok";
                Vector vector;
                if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
                    // The same rule as the batch path applies: a channel is opened only when
                    // isAbort reports it unusable, and a missing channel throws.
                    if (SFTPUtils.getInstance().isAbort(sftp)) {
                        sftp = SFTPUtils.getInstance().getSftp();
                    }
                    if (sftp == null) {

                        throw new ReceiptException(ResManager.loadKDString("建立sftp连接失败。", "BankReceiptFetchListImpl_2",
                                "ebg-receipt-banks-abc-dc", new Object[0]));
                    }
                    // In master-push mode this full listing of the folder is what gets scanned for
                    // matching zips.
                    vector = sftp.ls(ftpPath);
                    if (!isPushedFromMaster) {
                        //代理模式需要 检测ok文件是否存在 存在代表完成了当日的总包文件的生成
                        vector = SFTPUtils.getInstance().listFile(ftpPath, okFile, sftp);
                        // A missing marker throws; the catch below rewraps it with an SFTP error
                        // message.
                        if (Objects.isNull(vector) || vector.size() == 0) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("未检查到%s文件，回单文件尚未完成推送。", "BankReceiptFetchListImpl_13",
                                    "ebg-receipt-banks-abc-dc", new Object[0]), okFile));
                        }
                        //然后检测zip文件 下载并解压
                        String zipFile = task.getTransDate().format(DateTimeFormatter.BASIC_ISO_DATE) + ".zip";
                        // Only a zip named exactly after the date, such as "20201001.zip", is then
                        // considered.
                        vector = SFTPUtils.getInstance().listFile(ftpPath, zipFile, sftp);
                    }
                    //是否有属于本日期的zip文件
                    if (Objects.nonNull(vector) && vector.size() > 0) {
                        for (Object o : vector) {
                            ChannelSftp.LsEntry file = ((ChannelSftp.LsEntry) o);
                            String fileName = file.getFilename();
                            if (isConformZipByTransDate(fileName, transDateStr, isOFDReceipt)) {
                                // Each matching zip is downloaded into the temp folder and
                                // unpacked at once; flag reflects only the most recent download.
                                flag = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, tempPath, sftp);
                                if (flag) {
                                    //下载成功，解压并删除压缩包
                                    handleFiles(fileName, tempPath, unZipDir);
                                }
                            }
                        }
                    }
                } else if (bankFtpProperties.getReceiptAchieveWay().equals("bank_login")) {

                    // In bank_login mode the ".ok" check and the zip lookup both go through
                    // BankReceiptApiUtil instead of SFTP.
                    if (!isPushedFromMaster) {
                        //代理模式需要 检测ok文件是否存在 存在代表完成了当日的总包文件的生成
                        List<String> okFiles = getFileByName(transDateStr, task.getAccNo(), task.getTransDate(), ".ok");
                        if (okFiles == null || okFiles.size() == 0) {
                            throw new ReceiptException(String.format(ResManager.loadKDString("未检查到%s文件，回单文件尚未完成推送。", "BankReceiptFetchListImpl_13",
                                    "ebg-receipt-banks-abc-dc", new Object[0]), okFile));
                        }
                    }
                    List<String> filenames = getFileByName(transDateStr, task.getAccNo(), task.getTransDate(), ".zip");
                    if (filenames != null && filenames.size() > 0) {
                        for (String filename : filenames) {
                            if (isConformZipByTransDate(filename, transDateStr, isOFDReceipt)) {
                                BankReceiptApiUtil bankReceiptApiUtil = new BankReceiptApiUtil(accNo, task.getTransDate());
                                // A separate utility instance is created for each matching zip and
                                // downloads it into the temp folder.
                                flag = bankReceiptApiUtil.downloadReceiptFile(filename, tempPath);
                                if (flag) {
                                    //下载成功，解压并删除压缩包
                                    handleFiles(filename, tempPath, unZipDir);
                                }
                            }
                        }
                    }
                }
                // The unzip folder is searched again after the downloads, so newly unpacked files
                // become the result.
                receiptFiles = ReceiptFileConvertUtils.getReceiptFileByAccNoAndAreaCode(task.getAccNo(), transDateStr, unZipDir, type.toLowerCase(Locale.ENGLISH), isPushedFromMaster);
            } catch (Exception e) {
                String msg = ErrorMsgUtil.getSFTPErrorMSG("", e.getMessage());
                logger.error("农行回单下载有误,", e);
                throw new ReceiptException(msg, e);
            } finally {
                //必须关闭sftp连接
                SFTPUtils.getInstance().close(sftp);
            }
        }
        // Found files, whether local or freshly unpacked, are turned into detail rows tied to the
        // backup path.
        detailList.addAll(ReceiptFileConvertUtils.handleReceiptList(receiptFiles, bakPath));

        // An empty result is treated as a failure for this account and date rather than returned
        // as an empty list.
        if (detailList.size() == 0) {
            throw new ReceiptException(String.format(ResManager.loadKDString("未检查到银行账号[%1$s]在交易日期%2$s的回单文件", "BankReceiptFetchListImpl_14",
                    "ebg-receipt-banks-abc-dc", new Object[0]), accNo, transDateStr));
        }
        return detailList;
    }

    /**
     * The zip name is stored in the request context before unpacking; only when unpacking succeeds
     * are the zip and a "result.txt" in the temp folder deleted, and each delete result is logged,
     * not checked.
     */
    private void handleFiles(String zipName, String tempPath, String unZipDir) {
        RequestContextUtils.setZipName(zipName);
        if (GZFileUtils.unZipFiles(tempPath + File.separator + zipName, unZipDir)) {
            logger.info("解压完毕...");
            boolean isDelete = FileCommonUtils.getFileByPath(tempPath + File.separator + zipName).delete();
            logger.info("农业银行-文件名称：{}-{}", zipName, isDelete);
            isDelete = FileCommonUtils.getFileByPath(tempPath + File.separator + "result.txt").delete();
            logger.info("农业银行-文件名称：result.txt-{}", isDelete);
        }
    }

    /**
     * Reads the push setting for the login in the current context; it returns true when push mode
     * is off and false when it is exactly "true".
     */
    public boolean isBreak() {
        String bankLoginId = EBContext.getContext().getBankLoginID();
        boolean isPushed = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLoginId)
                .getAbcPushMode().equals("true");
        if (!isPushed) {
            return true;
        }
        return false;
    }

    /**
     * No developer name is provided.
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * Fixed code that identifies this handler among the bank receipt handlers.
     */
    public String getBizCode() {
        return "ABC_DC_BankReceiptFetchList";
    }

    /**
     * The description is loaded through ResManager, so it follows the current language resources.
     */
    public String getBizDesc() {
        return ResManager.loadKDString("获取农业银行公网版回单文件列表。", "BankReceiptFetchListImpl_8",
                "ebg-receipt-banks-abc-dc", new Object[0]);
    }
}
