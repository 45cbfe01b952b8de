// Stand-in for the host framework's part in a run: creates one receipt task and schedules it through the plug-in's handlers.
package example;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.banks.abc.dc.constants.Constants;
import kd.ebg.receipt.banks.abc.dc.service.receipt.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class HostExample {
    private static final List<IBankReceiptHandle> HANDLERS = Arrays.asList(
            new BankReceiptFetchListImpl(), new BankReceiptDownloadImpl());

    /**
     * args: bank login id, account, transaction date (yyyyMMdd).
     */
    public static void main(String[] args) {
        if (System.getProperty("ebg.config.dir") == null) {
            System.setProperty("ebg.config.dir", "stubs/sample/login");
        }
        if (System.getProperty("ebg.file.root") == null) {
            System.setProperty("ebg.file.root", "target/ebg-files");
        }
        try {
            DownloadListTask task = run(args[0], args[1], LocalDate.parse(args[2], DateTimeFormatter.BASIC_ISO_DATE));
            for (DownloadListDetail detail : SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId())) {
                System.out.println("detail: " + detail.getFileName() + " -> " + detail.getFileLink());
            }
            File folder = new File(FileStorageUtil.getFileBakPathByAccNoAndDate(Constants.bankVersionId, args[1], args[2]));
            String[] files = folder.list();
            Arrays.sort(files);
            for (String file : files) {
                System.out.println("receipt: " + new File(folder, file));
            }
        } catch (ReceiptException e) {
            System.out.println("task failed: " + e.getMessage());
            System.exit(1);
        }
    }

    public static DownloadListTask run(String bankLoginId, String accNo, LocalDate transDate) {
        Properties settings = EBConfigBuilder.getInstance().load(bankLoginId);
        String customId = settings.getProperty("customId");
        EBContext.getContext().setBankLoginID(bankLoginId);
        EBContext.getContext().setCustomID(customId);
        BankAcntService.getInstance().register(new BankAcnt(accNo, customId, settings.getProperty("areaCode"),
                settings.getProperty("currency")));
        DownloadListTask task = new DownloadListTask(accNo, transDate, bankLoginId, Constants.bankVersionId,
                TaskStatus.PROCESSING.getId());
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        schedule(task);
        return task;
    }

    /**
     * The host's scheduler: each round hands the task to the handlers that match its status, until none does.
     */
    public static void schedule(DownloadListTask task) {
        boolean matched = true;
        while (matched) {
            matched = false;
            for (IBankReceiptHandle handler : HANDLERS) {
                BankReceiptHandleRequest request = new BankReceiptHandleRequest(task.getId(), task.getStatus(),
                        task.getTransDate(), task.getBankLoginId());
                if (!handler.match(request)) {
                    continue;
                }
                matched = true;
                store(task, handler.doBiz(request).getData());
                task.setStatus(task.getStatus() == TaskStatus.PROCESSING.getId()
                        ? TaskStatus.DOWNLOADING.getId() : TaskStatus.DOWNLOADED.getId());
                if (handler.isBreak()) {
                    break;
                }
            }
        }
    }

    private static void store(DownloadListTask task, List<DownloadListDetail> details) {
        DownloadListDetailService service = SpringContextUtil.getBean(DownloadListDetailService.class);
        for (DownloadListDetail old : service.selectByRefId(task.getId())) {
            service.deleteById(old.getId());
        }
        for (DownloadListDetail detail : details) {
            detail.setTaskId(task.getId());
            detail.setAccNo(task.getAccNo());
            detail.setTransDate(task.getTransDate());
            detail.setBankLoginId(task.getBankLoginId());
            detail.setBankVersionId(task.getBankVersionId());
            service.save(detail);
        }
    }
}
