/*
 * Immutable holder for one CQRA10 Detail entry: journal number, amount and counterparty account as
 * trimmed text, plus the province that ReceiptParser read for the queried account.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

/**
 * One entry of the CQRA10 detail reply.
 */
public class FileInfo {
    private final String trJrn;
    private final String amt;
    private final String oppAccNo;
    private final String prov;

    public FileInfo(String trJrn, String amt, String oppAccNo, String prov) {
        this.trJrn = trJrn;
        this.amt = amt;
        this.oppAccNo = oppAccNo;
        // prov is the same on every entry of one reply, taken from Cmp/DbProv and not from the
        // Detail element.
        this.prov = prov;
    }

    public String getTrJrn() {
        return trJrn;
    }

    public String getAmt() {
        return amt;
    }

    public String getOppAccNo() {
        return oppAccNo;
    }

    public String getProv() {
        return prov;
    }
}
