// Stand-in for the host framework's text constants, read from receipt-constants.properties.
package kd.ebg.receipt.common.utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertiesConstantsUtils {
    private static final Properties CONSTANTS = new Properties();

    static {
        try (Reader reader = new InputStreamReader(
                PropertiesConstantsUtils.class.getResourceAsStream("/receipt-constants.properties"), StandardCharsets.UTF_8)) {
            CONSTANTS.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getValue(String key) {
        return CONSTANTS.getProperty(key);
    }
}
