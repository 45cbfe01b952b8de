package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;

public class AcntNumberHelper {

    /**
     * The account's area code (province); without one, the digits the account number carries
     * before its 15 or 19 digit number.
     */
    public static String getAreaCodeByAcnt(BankAcnt acnt) {
        if (EBGStringUtils.isNotEmpty(acnt.getAreaCode())) {
            return acnt.getAreaCode();
        }
        String accNo = acnt.getAccNo().trim();
        return accNo.substring(0, accNo.length() - ReceiptFileConvertUtils.fixAccNoTo15Or19(accNo).length());
    }
}
