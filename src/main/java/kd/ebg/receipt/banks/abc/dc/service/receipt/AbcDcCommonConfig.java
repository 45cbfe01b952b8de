package kd.ebg.receipt.banks.abc.dc.service.receipt;

/**
 * ABC_DC settings of a bank login; the framework fills each field from the setting of the same name.
 */
public class AbcDcCommonConfig {
    private String corpNo;
    private String opNo;
    private String charset;
    private String abcPushMode;
    private String historychoose;
    private String receiptFileType;
    private String pushWay;

    public String getCorpNo() {
        return corpNo;
    }

    public String getOpNo() {
        return opNo;
    }

    public String getCharset() {
        return charset;
    }

    public String getAbcPushMode() {
        return abcPushMode;
    }

    public String getHistorychoose() {
        return historychoose;
    }

    public String getReceiptFileType() {
        return receiptFileType;
    }

    public String getPushWay() {
        return pushWay;
    }
}
