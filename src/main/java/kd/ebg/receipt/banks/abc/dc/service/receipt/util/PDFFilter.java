package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Picks the receipt files of one account and transaction date with the given type (pdf or ofd).
 */
public class PDFFilter implements FileFilter {
    private final String accNo;
    private final String transDate;
    private final String suffix;

    public PDFFilter(String accNo, String transDate, String fileType) {
        this.accNo = ReceiptFileConvertUtils.fixAccNoTo15Or19(accNo);
        this.transDate = transDate;
        this.suffix = "." + fileType.toLowerCase(Locale.ENGLISH);
    }

    @Override
    public boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && name.toLowerCase(Locale.ENGLISH).endsWith(suffix)
                && name.contains(transDate) && name.contains(accNo);
    }
}
