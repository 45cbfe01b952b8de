/*
 * Unit tests for single rules, with no bank server running. They cover how a CMRA25 reply becomes
 * batch success, fallback or error, how account numbers are cut to 15 or 19 digits, which zip and
 * receipt file names are accepted, and which task status each handler takes.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.receipt.banks.abc.dc.service.receipt.api.GetBankReceiptFileNameImpl;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.PDFFilter;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptFileConvertUtils;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReceiptRulesTest {
    @TempDir
    Path dir;

    /**
     * Builds a reply in the layout BankServer sends: RespCode, RespInfo, RxtInfo fixed to x,
     * FileFlag, and Cmp/BatchFileName.
     */
    private static String reply(String code, String info, String fileFlag, String batch) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ap><RespCode>" + code + "</RespCode><RespInfo>" + info
                + "</RespInfo><RxtInfo>x</RxtInfo><FileFlag>" + fileFlag + "</FileFlag><Cmp><BatchFileName>" + batch
                + "</BatchFileName></Cmp></ap>";
    }

    @Test
    void cmra25ReplyDecidesBatchFallbackOrError() throws Exception {
        // The login's settings are given as abc.properties in the config folder, with abc as the
        // current login; only the charset is set.
        Files.write(dir.resolve("abc.properties"), Collections.singletonList("charset=UTF-8"), StandardCharsets.UTF_8);
        System.setProperty("ebg.config.dir", dir.toString());
        EBContext.getContext().setBankLoginID("abc");
        GetBankReceiptFileNameImpl impl = new GetBankReceiptFileNameImpl();

        // Success with FileFlag 1 gives SUCCESS, with the batch file name as data.
        BankReceiptResponseEB ok = impl.parse(null, reply("0000", "交易成功", "1", "RecpBatch_20261201.zip"));
        assertEquals(BankReceiptResponseEB.ResultEnum.SUCCESS.getCode(), ok.getCode());
        assertEquals("RecpBatch_20261201.zip", ok.getData());
        // ETCEPDF0005, which BankServer sends when a day has more records than maxReceipts, gives
        // FAIL instead of an exception.
        assertEquals(BankReceiptResponseEB.ResultEnum.FAIL.getCode(),
                impl.parse(null, reply("ETCEPDF0005", "回单文件数量超过上限", "0", "")).getCode());
        // A success reply with FileFlag 0 and no file name is still an error, not an empty result.
        assertThrows(ReceiptException.class, () -> impl.parse(null, reply("0000", "交易成功", "0", "")));
        // Any other code throws, and its message must include the RespCode.
        ReceiptException e = assertThrows(ReceiptException.class,
                () -> impl.parse(null, reply("E9999", "unknown account", "0", "")));
        assertTrue(e.getMessage().contains("E9999"), e.getMessage());
    }

    @Test
    void accountNumbersAreCutTo15Or19() {
        // Surrounding spaces are trimmed, 21 digits lose their 2-digit prefix to become 19, and 17
        // digits become 15. A number shorter than 15 is kept as it is, and null gives null.
        assertEquals("6228480011223344556", ReceiptFileConvertUtils.fixAccNoTo15Or19(" 6228480011223344556 "));
        assertEquals("6228480011223344556", ReceiptFileConvertUtils.fixAccNoTo15Or19("116228480011223344556"));
        assertEquals("622848001122334", ReceiptFileConvertUtils.fixAccNoTo15Or19("11622848001122334"));
        assertEquals("622848", ReceiptFileConvertUtils.fixAccNoTo15Or19("622848"));
        assertNull(ReceiptFileConvertUtils.fixAccNoTo15Or19(null));
    }

    @Test
    void batchZipMatchesDateAndType() {
        BankReceiptFetchListImpl fetch = new BankReceiptFetchListImpl();
        // The date must match and the name must end in .zip. With the third argument true only the
        // OFDRecpSingle_ name passes; with false both prefixes do, while another date or the .ok
        // marker does not.
        assertTrue(fetch.isConformZipByTransDate("RecpBatch_20261201.zip", "20261201", false));
        assertTrue(fetch.isConformZipByTransDate("OFDRecpSingle_20261201.zip", "20261201", false));
        assertFalse(fetch.isConformZipByTransDate("RecpBatch_20261201.zip", "20261201", true));
        assertTrue(fetch.isConformZipByTransDate("OFDRecpSingle_20261201.zip", "20261201", true));
        assertFalse(fetch.isConformZipByTransDate("RecpBatch_20261202.zip", "20261201", false));
        assertFalse(fetch.isConformZipByTransDate("20261201.ok", "20261201", false));
    }

    @Test
    void filterPicksAccountDateAndType() throws Exception {
        for (String name : Arrays.asList("622848001122334-20261201-J1.pdf", "622848001122334-20261201-J2.PDF",
                "622848001122334-20261201-J3.ofd", "622848001122334-20261202-J4.pdf", "622848005566778-20261201-J5.pdf")) {
            Files.createFile(dir.resolve(name));
        }
        // A directory whose name matches account, date and .pdf must still be rejected by the
        // isFile check.
        Files.createDirectory(dir.resolve("622848001122334-20261201.pdf"));
        // The filter cuts the 11 prefix from the account, so 11622848001122334 matches files named
        // 622848001122334. The suffix check ignores case, so J2.PDF passes, while J3.ofd, the
        // other date and the other account do not.
        String[] pdf = dir.toFile().list((d, n) -> new PDFFilter("11622848001122334", "20261201", "pdf").accept(new File(d, n)));
        Arrays.sort(pdf);
        assertEquals(Arrays.asList("622848001122334-20261201-J1.pdf", "622848001122334-20261201-J2.PDF"), Arrays.asList(pdf));
        // OFD is lower-cased as well, so only J3.ofd passes.
        File[] ofd = dir.toFile().listFiles(new PDFFilter("622848001122334", "20261201", "OFD"));
        assertEquals(1, ofd.length);
    }

    @Test
    void handlersMatchTheirTaskStatus() {
        BankReceiptFetchListImpl fetch = new BankReceiptFetchListImpl();
        BankReceiptDownloadImpl download = new BankReceiptDownloadImpl();
        LocalDate date = LocalDate.of(2026, 12, 1);
        // fetch takes PROCESSING tasks and download takes DOWNLOADING ones; a request with no
        // status, or a null request, matches neither and must not throw.
        BankReceiptHandleRequest processing = new BankReceiptHandleRequest(1, TaskStatus.PROCESSING.getId(), date, "abc");
        BankReceiptHandleRequest downloading = new BankReceiptHandleRequest(1, TaskStatus.DOWNLOADING.getId(), date, "abc");
        BankReceiptHandleRequest none = new BankReceiptHandleRequest(1, null, date, "abc");
        assertTrue(fetch.match(processing));
        assertFalse(fetch.match(downloading));
        assertTrue(download.match(downloading));
        assertFalse(download.match(processing));
        assertFalse(fetch.match(none) || download.match(none) || fetch.match(null) || download.match(null));
    }
}
