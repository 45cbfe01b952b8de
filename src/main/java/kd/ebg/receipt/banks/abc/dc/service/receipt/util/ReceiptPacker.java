/*
 * Builds the XML request strings for the three receipt transactions. Each public method starts
 * from packHead, which makes the ap root with transaction code, corporate and operator numbers and
 * the current local date and time. It then adds a Cmp element holding that transaction's fields
 * and serialises the result through toXml in the requested charset. No state is kept between
 * calls, so the methods may be called in any order.
 */
package kd.ebg.receipt.banks.abc.dc.service.receipt.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Packs the CMRA25, CQRA10 and CMRA76 requests.
 */
public class ReceiptPacker {

    /**
     * CMRA25: the batch receipt file of one transaction date.
     */
    public static String pack(String transCode, String transDate, String corpNo, String opNo, String charset) {
        Element root = packHead(transCode, corpNo, opNo);
        Element cmp = addChild(root, "Cmp", null);
        addChild(cmp, "TrDate", transDate);
        return toXml(root, charset);
    }

    /**
     * CQRA10: the entries of one account on one date.
     */
    public static String detailRequestPack(String transCode, String corpNo, String opNo, String dbProv, String acntNo,
                                           String transDate, String charset, String currency) {
        Element root = packHead(transCode, corpNo, opNo);
        Element cmp = addChild(root, "Cmp", null);
        addChild(cmp, "DbAccNo", acntNo);
        addChild(cmp, "DbProv", dbProv);
        addChild(cmp, "DbCur", currency);
        // StartDate and EndDate get the same date, so the query covers exactly one day.
        addChild(cmp, "StartDate", transDate);
        addChild(cmp, "EndDate", transDate);
        return toXml(root, charset);
    }

    /**
     * CMRA76: the receipt of one entry.
     */
    public static String todayReceiptRequestPack(String transCode, String corpNo, String opNo, String acntNo,
                                                 String transDate, String charset, FileInfo info) {
        Element root = packHead(transCode, corpNo, opNo);
        Element cmp = addChild(root, "Cmp", null);
        addChild(cmp, "DbAccNo", acntNo);
        addChild(cmp, "TrDate", transDate);
        // Only the journal number is sent from the FileInfo; its amount, counterparty and province
        // are not part of this request.
        addChild(cmp, "TrJrn", info.getTrJrn());
        return toXml(root, charset);
    }

    private static Element packHead(String transCode, String corpNo, String opNo) {
        // now is read once so that ReqDate and ReqTime describe the same instant: BASIC_ISO_DATE
        // writes the day as yyyyMMdd, and a time of 09:05:07 gives ReqTime 090507.
        LocalDateTime now = LocalDateTime.now();
        Element root = new Element("ap");
        addChild(root, "CCTransCode", transCode);
        addChild(root, "CorpNo", corpNo);
        addChild(root, "OpNo", opNo);
        addChild(root, "ReqDate", now.format(DateTimeFormatter.BASIC_ISO_DATE));
        addChild(root, "ReqTime", now.format(DateTimeFormatter.ofPattern("HHmmss")));
        return root;
    }

    private static Element addChild(Element parent, String name, String text) {
        Element child = new Element(name);
        // A null text leaves the element empty, which is how the Cmp containers are made before
        // their children are added.
        if (text != null) {
            child.setText(text);
        }
        parent.addContent(child);
        return child;
    }

    private static String toXml(Element root, String charset) {
        // The raw format adds no indentation or line breaks, and setEncoding only sets the
        // encoding named in the XML declaration, because outputString returns a Java String that
        // still has to be encoded to bytes.
        return new XMLOutputter(Format.getRawFormat().setEncoding(charset)).outputString(new Document(root));
    }
}
