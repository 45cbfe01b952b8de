// Stand-in for the host framework's JDOM helper.
package kd.ebg.egf.common.utils.xml;

import org.jdom2.Element;

public class JDomUtils {
    public static String getUnNullChildTextTrim(Element element, String name) {
        String text = element == null ? null : element.getChildTextTrim(name);
        return text == null ? "" : text;
    }
}
