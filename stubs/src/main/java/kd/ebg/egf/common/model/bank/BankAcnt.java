// Stand-in for the host framework's bank account record.
package kd.ebg.egf.common.model.bank;

public class BankAcnt {
    private final String accNo;
    private final String customId;
    private final String areaCode;
    private final String currency;

    public BankAcnt(String accNo, String customId, String areaCode, String currency) {
        this.accNo = accNo;
        this.customId = customId;
        this.areaCode = areaCode;
        this.currency = currency;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getCustomId() {
        return customId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCurrency() {
        return currency;
    }
}
