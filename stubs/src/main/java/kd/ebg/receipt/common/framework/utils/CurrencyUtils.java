// Stand-in for the host framework's currency codes: ISO code to the bank's code.
package kd.ebg.receipt.common.framework.utils;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class CurrencyUtils {
    private static final Map<String, String> BANK_CODES = ImmutableMap.of("CNY", "01", "GBP", "12", "HKD", "13",
            "USD", "14", "EUR", "38");

    public static String convert2Bank(String currency) {
        return BANK_CODES.getOrDefault(currency, currency);
    }
}
