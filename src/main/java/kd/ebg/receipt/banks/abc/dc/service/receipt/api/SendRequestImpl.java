/*
 * Passes a prepared request through the framework's bank receipt pipeline unchanged. pack returns
 * the text the caller already put in the BankReceiptRequest. parse wraps whatever the bank
 * answered in a success response, so reading the reply and checking its status is left to the
 * caller. getDeveloper gives null.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.api;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;

/**
 * Sends a request already packed by the caller and answers the bank's reply text as it is.
 */
public class SendRequestImpl extends AbstractBankReceiptImpl implements IBankReceipt {

    @Override
    public String pack(BankReceiptRequest request) {
        return request.getRequestStr();
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        // No status check happens here: a bank error reply still comes back as success, with the
        // error XML as its data.
        return BankReceiptResponseEB.success(responseStr);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ABC_DC_SEND_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国农业银行公网版-发送请求报文。",
                "SendRequestImpl_0", "ebg-receipt-banks-abc-dc", new Object[0]);
    }
}
