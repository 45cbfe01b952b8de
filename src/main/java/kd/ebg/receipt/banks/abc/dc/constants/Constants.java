/*
 * Shared string constants: the ABC_DC bank version id, one code string, and the PDF and OFD
 * receipt format names.
 */
package kd.ebg.receipt.banks.abc.dc.constants;

public interface Constants {
    String bankVersionId = "ABC_DC";

    // ABC 农业银行

    String ETCEPDF0005 = "ETCEPDF0005";

    // 回单格式
    String PDF = "PDF";
    String OFD = "OFD";
}
