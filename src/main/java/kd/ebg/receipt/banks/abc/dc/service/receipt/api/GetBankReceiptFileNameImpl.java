/*
 * Builds the CMRA25 request that asks the bank for a receipt batch file name for one transaction
 * date, and turns the XML reply into a response carrying that name. Both pack and parse load the
 * per-login AbcDcCommonConfig using the current context's bank login ID. The configured charset is
 * used both to build the request and to decode the reply. Parse has three outcomes: an over-limit
 * reply becomes a fail response with code ETCEPDF0005, a success reply yields the file name, and
 * anything else throws ReceiptException.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.api;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.abc.dc.service.receipt.AbcDcCommonConfig;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptPacker;
import kd.ebg.receipt.banks.abc.dc.service.receipt.util.ReceiptParser;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceipt;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptRequest;
import kd.ebg.receipt.business.receipt.bank.frontProxy.BankReceiptResponseEB;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;

import static kd.ebg.receipt.banks.abc.dc.constants.Constants.ETCEPDF0005;

public class GetBankReceiptFileNameImpl extends AbstractBankReceiptImpl implements IBankReceipt {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetBankReceiptFileNameImpl.class);

    @Override
    public String pack(BankReceiptRequest request) {
        // The request's transaction date is turned into a string by LocalDateUtil.formatDate and
        // sent as the date field of the request.
        String transDateStr = LocalDateUtil.formatDate(request.getTransDate());
        String bankLogin = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLogin);

        String corpNo = config.getCorpNo();
        String opNo = config.getOpNo();
        String charset = config.getCharset();

        // CMRA25 is the transaction code handed to ReceiptPacker, together with the date and the
        // corp, operator and charset settings from config.
        return ReceiptPacker.pack("CMRA25", transDateStr, corpNo, opNo, charset);
    }

    @Override
    public BankReceiptResponseEB parse(BankReceiptRequest request, String responseStr) {
        String bankLogin = EBContext.getContext().getBankLoginID();
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, bankLogin);

        String charset = config.getCharset();
        // The reply is decoded with the same configured charset that pack used.
        Element root = ReceiptParser.parseString2Root(responseStr, charset);
        String respCode = root.getChildTextTrim("RespCode");
        String respInfo = root.getChildTextTrim("RespInfo");
        String rxtInfo = root.getChildTextTrim("RxtInfo");
        String batchFileName = "";
        // The over-limit check runs first, so ETCEPDF0005 in RespCode or the FILE_OVER_MAX text
        // inside RespInfo returns a fail response the caller can act on, instead of an exception.
        if (ETCEPDF0005.equalsIgnoreCase(respCode) || respInfo.contains(PropertiesConstantsUtils.getValue("FILE_OVER_MAX"))) {
            return BankReceiptResponseEB.fail(ETCEPDF0005);
        } else if (PropertiesConstantsUtils.getValue("TRANS_SUCCESS").equals(respInfo)) {
            String fileFlag = JDomUtils.getUnNullChildTextTrim(root, "FileFlag");
            // FileFlag "0" is the bank's no-file, no-record answer, and it is raised as an error
            // rather than returned as an empty success.
            if ("0".equals(fileFlag))
                throw new ReceiptException(ResManager.loadKDString("银行返回：无文件，无记录。",
                        "GetBankReceiptFileNameImpl_1", "ebg-receipt-banks-abc-dc", new Object[0]));
            Element cmp = root.getChild("Cmp");
            // The file name comes from BatchFileName inside the Cmp child element.
            batchFileName = JDomUtils.getUnNullChildTextTrim(cmp, "BatchFileName");
            return BankReceiptResponseEB.success(batchFileName);
        } else {
            // Any other reply throws with RespInfo, RespCode and RxtInfo, in that order, filled
            // into the message.
            throw new ReceiptException(String.format(ResManager.loadKDString("银行返回错误：RespInfo %1$s,RespCode:%2$s, RxtInfo:%3$s",
                    "GetBankReceiptFileNameImpl_4", "ebg-receipt-banks-abc-dc", new Object[0]), respInfo, respCode, rxtInfo));
        }
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "ABC_DC_RECEIPT_FILE_NAME_REQUEST";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("中国农业银行公网版-获取银行回单文件名请求。",
                "GetBankReceiptFileNameImpl_3", "ebg-receipt-banks-abc-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Adds nothing to the superclass connection setup.
        super.configFactory(factory);
    }

}
