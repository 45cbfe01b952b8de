/*
 * Turns the bank's XML replies into values for the receipt jobs. Each public parse builds a JDOM
 * tree with parseString2Root, which encodes the reply text in the login's charset before SAX
 * parsing. It then calls checkSuccess, which throws a ReceiptException unless RespInfo equals the
 * configured success text, and reads Cmp and Detail fields only after that check.
 * detailResponseParser looks up the charset from the task's bank login, while
 * todayReceiptResponseParse takes it from its caller.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.abc.dc.service.receipt.AbcDcCommonConfig;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.model.receipt.DownloadListTask;
import kd.ebg.receipt.common.utils.PropertiesConstantsUtils;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Parses the bank's CQRA10, CMRA76 and CMRA25 replies.
 */
public class ReceiptParser {

    public static Element parseString2Root(String responseStr, String charset) {
        try {
            // SAX reads these bytes by the encoding named in the XML declaration, so the two agree
            // only when the charset passed in matches that declaration. An unknown charset name
            // raises UnsupportedEncodingException, an IOException, which is wrapped like a parse
            // error.
            return new SAXBuilder().build(new ByteArrayInputStream(responseStr.getBytes(charset))).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new ReceiptException(String.format(ResManager.loadKDString("银行响应报文解析失败：%s",
                    "ReceiptParser_0", "ebg-receipt-banks-abc-dc", new Object[0]), e.getMessage()), e);
        }
    }

    /**
     * CQRA10: one FileInfo per Detail entry, with the account's province from Cmp.
     */
    public static List<FileInfo> detailResponseParser(DownloadListTask task, String responseStr) {
        AbcDcCommonConfig config = EBConfigBuilder.getInstance().buildConfig(AbcDcCommonConfig.class, task.getBankLoginId());
        Element root = parseString2Root(responseStr, config.getCharset());
        checkSuccess(root);
        // The province is read once from Cmp and copied onto every FileInfo built below.
        String prov = JDomUtils.getUnNullChildTextTrim(root.getChild("Cmp"), "DbProv");
        List<FileInfo> fileInfos = new ArrayList<>(16);
        // Entries keep the reply's order, and a success reply with no Detail elements gives an
        // empty list.
        for (Element detail : root.getChildren("Detail")) {
            fileInfos.add(new FileInfo(JDomUtils.getUnNullChildTextTrim(detail, "TrJrn"),
                    JDomUtils.getUnNullChildTextTrim(detail, "Amt"),
                    JDomUtils.getUnNullChildTextTrim(detail, "OppAccNo"), prov));
        }
        return fileInfos;
    }

    /**
     * CMRA76: the name of the receipt file the bank laid in its file folder.
     */
    public static String todayReceiptResponseParse(String responseStr, String charset) {
        Element root = parseString2Root(responseStr, charset);
        checkSuccess(root);
        // Only the file name is returned; the receipt file itself is not read here.
        return JDomUtils.getUnNullChildTextTrim(root.getChild("Cmp"), "BatchFileName");
    }

    private static void checkSuccess(Element root) {
        String respInfo = JDomUtils.getUnNullChildTextTrim(root, "RespInfo");
        // Success depends on the RespInfo text alone, compared with the value read from the
        // properties; RespCode and RxtInfo are used only to build the error message.
        if (!PropertiesConstantsUtils.getValue("TRANS_SUCCESS").equals(respInfo)) {
            throw new ReceiptException(String.format(ResManager.loadKDString("银行返回错误：RespInfo %1$s,RespCode:%2$s, RxtInfo:%3$s",
                    "ReceiptParser_1", "ebg-receipt-banks-abc-dc", new Object[0]), respInfo,
                    root.getChildTextTrim("RespCode"), root.getChildTextTrim("RxtInfo")));
        }
    }
}
