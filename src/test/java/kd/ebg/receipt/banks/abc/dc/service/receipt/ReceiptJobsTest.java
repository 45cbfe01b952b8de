/*
 * End-to-end tests that drive each receipt job through HostExample against a BankServer on free
 * local ports. setUp writes the bank's records.csv, fills the bank and login settings and points
 * the config and file roots at the temp folder. startBank then copies the bound ports into the
 * login and stores it as abc.properties, so setUp must run first and every settings change must
 * come before startBank. run checks that the task ends DOWNLOADED and that the file names recorded
 * for it equal the files in the backup folder.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import abcbank.BankServer;
import example.HostExample;

import java.io.File;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.ebg.receipt.banks.abc.dc.constants.Constants;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadTaskService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job runs from a task through the plug-in's handlers, as the example joins them, against the bank stand-in.
 */
class ReceiptJobsTest {
    /**
     * Both accounts are 15 digits with no area prefix; the records give both of them area 11.
     */
    private static final String A = "622848001122334";
    private static final String B = "622848005566778";
    /**
     * A day before today, used by the past-day tests, while sameDayEntriesThroughFrontMachine uses
     * today.
     */
    private static final LocalDate PAST = LocalDate.now().minusDays(3);

    @TempDir
    Path dir;
    private Path root;
    private BankServer bank;
    private final Properties bankSettings = new Properties();
    private final Properties login = new Properties();

    private void setUp(Path root, LocalDate date) throws Exception {
        this.root = root;
        String d = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        Files.createDirectories(root);
        // Each line holds account, area, date, journal, amount and counterparty; B's J3 lets the
        // tests check that A's jobs leave it out, and J1 carries a negative amount.
        Files.write(root.resolve("records.csv"), Arrays.asList(A + ",11," + d + ",J1,-10.00,6222000011112222",
                A + ",11," + d + ",J2,20.00,6222000033334444", B + ",11," + d + ",J3,30.00,6222000055556666"));
        set(bankSettings, "frontPort=0", "sftpPort=0", "sftpUser=u", "sftpPassword=p", "charset=UTF-8",
                "records=" + root.resolve("records.csv"), "fileDir=" + root.resolve("bank"), "push=false",
                "master=false", "receiptType=PDF", "maxReceipts=10");
        set(login, "customId=c", "areaCode=11", "currency=CNY", "corpNo=1", "opNo=1", "charset=UTF-8",
                "abcPushMode=false", "historychoose=CMRA25", "receiptFileType=PDF", "pushWay=false",
                "frontHost=127.0.0.1", "frontFilePath=" + root.resolve("bank"), "receiptAchieveWay=sftp",
                "ftpPath=/", "ftpHost=127.0.0.1", "ftpUser=u", "ftpPassword=p");
        // System properties outlive a single test, so each setUp call overwrites them with its own
        // root; this is why pushedZipWaitsForMarkerThenLands calls setUp again for each run.
        System.setProperty("ebg.config.dir", root.toString());
        System.setProperty("ebg.file.root", root.resolve("files").toString());
    }

    private static void set(Properties properties, String... entries) {
        for (String entry : entries) {
            // Splits at the first '=', so a value may itself contain '='; an entry without '='
            // makes substring throw.
            properties.setProperty(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        }
    }

    private void startBank() throws Exception {
        bank = new BankServer(bankSettings);
        // Both ports are 0 in bankSettings, so the real ones are only known after start and must
        // be copied into the login before it is stored.
        bank.start();
        set(login, "frontPort=" + bank.getFrontPort(), "ftpPort=" + bank.getSftpPort());
        try (Writer writer = Files.newBufferedWriter(root.resolve("abc.properties"), StandardCharsets.UTF_8)) {
            login.store(writer, null);
        }
    }

    private List<String> run(String accNo, LocalDate date) {
        DownloadListTask task = HostExample.run("abc", accNo, date);
        assertEquals(TaskStatus.DOWNLOADED.getId(), task.getStatus());
        List<String> names = SpringContextUtil.getBean(DownloadListDetailService.class).selectByRefId(task.getId())
                .stream().map(DownloadListDetail::getFileName).sorted().collect(Collectors.toList());
        // The names recorded for the task must equal, in sorted order, the files actually written
        // to the backup folder for this account and date.
        assertEquals(names, receipts(accNo, date));
        return names;
    }

    private List<String> receipts(String accNo, LocalDate date) {
        String[] names = new File(FileStorageUtil.getFileBakPathByAccNoAndDate(Constants.bankVersionId, accNo,
                date.format(DateTimeFormatter.BASIC_ISO_DATE))).list();
        // File.list gives null when the folder does not exist, which is counted as no receipts.
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    @AfterEach
    void stopBank() throws Exception {
        // bank stays null when a test fails before startBank.
        if (bank != null) {
            bank.stop();
        }
    }

    @Test
    void sameDayEntriesThroughFrontMachine() throws Exception {
        LocalDate today = LocalDate.now();
        String d = today.format(DateTimeFormatter.BASIC_ISO_DATE);
        setUp(dir, today);
        set(login, "receiptAchieveWay=bank_login");
        startBank();
        // Today's entries for A come one at a time: J1 and J2 but not B's J3, stored under
        // account-date-journal names.
        assertEquals(Arrays.asList(A + "-" + d + "-J1.pdf", A + "-" + d + "-J2.pdf"), run(A, today));
        // The CMRA76 file the bank leaves in its folder uses underscores, unlike the stored names.
        assertTrue(Files.exists(dir.resolve("bank/" + A + "_" + d + "_J1.pdf")));
    }

    @Test
    void pastDayBatchOverSftpKeepsEachAccountsReceipts() throws Exception {
        String d = PAST.format(DateTimeFormatter.BASIC_ISO_DATE);
        setUp(dir, PAST);
        startBank();
        assertEquals(Arrays.asList(A + "-" + d + "-J1.pdf", A + "-" + d + "-J2.pdf"), run(A, PAST));
        // The batch zip exists, so this run went through CMRA25; it holds all three entries, yet A
        // keeps only J1 and J2 and B only J3.
        assertTrue(Files.exists(dir.resolve("bank/RecpBatch_" + d + ".zip")));
        assertEquals(Arrays.asList(B + "-" + d + "-J3.pdf"), run(B, PAST));
        // SFTP sessions close asynchronously, so the loop waits up to 50 × 100 ms = 5 s before
        // asserting that none stay open.
        for (int i = 0; i < 50 && bank.getSftpSessions() > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, bank.getSftpSessions());
    }

    @Test
    void batchOverMaximumFallsBackToEntries() throws Exception {
        String d = PAST.format(DateTimeFormatter.BASIC_ISO_DATE);
        setUp(dir, PAST);
        set(bankSettings, "maxReceipts=2");
        startBank();
        assertEquals(Arrays.asList(A + "-" + d + "-J1.pdf", A + "-" + d + "-J2.pdf"), run(A, PAST));
        assertTrue(Files.notExists(dir.resolve("bank/RecpBatch_" + d + ".zip")));
    }

    @Test
    void pushedZipWaitsForMarkerThenLands() throws Exception {
        String d = PAST.format(DateTimeFormatter.BASIC_ISO_DATE);
        setUp(dir.resolve("nomarker"), PAST);
        set(bankSettings, "push=true");
        set(login, "abcPushMode=true");
        startBank();
        // With push=true, start writes each date's zip and its .ok marker; deleting the marker
        // must make the job throw a message naming the marker.
        Files.delete(root.resolve("bank/" + d + ".ok"));
        ReceiptException e = assertThrows(ReceiptException.class, () -> HostExample.run("abc", A, PAST));
        assertTrue(e.getMessage().contains(d + ".ok"), e.getMessage());
        bank.stop();

        // master=false names zip entries account-date-journal; master=true puts them in a folder
        // per area and account with long underscore names, and pushWay follows the same flag.
        // Either way A gets two files, the second sorted name containing J2.pdf.
        for (String master : new String[] {"false", "true"}) {
            // A fresh subfolder for each run keeps zips and properties from the previous run out
            // of this one.
            setUp(dir.resolve("master" + master), PAST);
            set(bankSettings, "push=true", "master=" + master);
            set(login, "abcPushMode=true", "pushWay=" + master);
            startBank();
            List<String> names = run(A, PAST);
            assertEquals(2, names.size());
            assertTrue(names.get(1).contains("J2.pdf"), names.get(1));
            bank.stop();
        }
    }

    @Test
    void downloadPassesOnUploadedOrMatchedDetails() throws Exception {
        setUp(dir, PAST);
        startBank();
        // The task is saved as already DOWNLOADING, with two details pointing at files that do not
        // exist: one flagged uploaded and one flagged matched.
        DownloadListTask task = new DownloadListTask(A, PAST, "abc", Constants.bankVersionId, TaskStatus.DOWNLOADING.getId());
        SpringContextUtil.getBean(DownloadTaskService.class).save(task);
        DownloadListDetailService service = SpringContextUtil.getBean(DownloadListDetailService.class);
        DownloadListDetail uploaded = new DownloadListDetail();
        uploaded.setTaskId(task.getId());
        uploaded.setFileLink("missing.zip");
        uploaded.setUploadFlag(1);
        DownloadListDetail matched = new DownloadListDetail();
        matched.setTaskId(task.getId());
        matched.setFileLink("missing.pdf");
        matched.setMatchFlag(1);
        service.save(uploaded);
        service.save(matched);
        // After scheduling there must still be exactly two details, the very same objects in the
        // same order, so neither was replaced or added to.
        HostExample.schedule(task);
        List<DownloadListDetail> details = service.selectByRefId(task.getId());
        assertEquals(2, details.size());
        assertSame(uploaded, details.get(0));
        assertSame(matched, details.get(1));
    }
}
