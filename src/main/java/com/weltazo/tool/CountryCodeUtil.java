/*
 * Resolves a country name to its two-letter code through a static map that is filled once when the
 * class loads. Each row adds two keys pointing to the same code: the Chinese name as written and
 * the English name in lowercase. getCountryCode tries these keys in turn and then accepts input
 * that is already a known code, so callers always get a code or "unknown".
 */
package com.weltazo.tool;

import java.util.HashMap;
import java.util.Locale;

/**
 * 国家名（中文或英文）转 ISO 3166 两位国家代码，查不到时为 "unknown"
 */
public class CountryCodeUtil {
    private static final HashMap<String, String> codes = new HashMap<String, String>();

    static {
        // Each row is code, Chinese name, English name; getCountryCode depends on this column
        // order.
        String[][] table = {
                {"CN", "中国", "China"}, {"HK", "中国香港", "Hong Kong"}, {"MO", "中国澳门", "Macao"},
                {"TW", "中国台湾", "Taiwan"}, {"US", "美国", "United States"}, {"CA", "加拿大", "Canada"},
                {"JP", "日本", "Japan"}, {"KR", "韩国", "South Korea"}, {"SG", "新加坡", "Singapore"},
                {"MY", "马来西亚", "Malaysia"}, {"TH", "泰国", "Thailand"}, {"VN", "越南", "Vietnam"},
                {"PH", "菲律宾", "Philippines"}, {"ID", "印度尼西亚", "Indonesia"}, {"IN", "印度", "India"},
                {"AU", "澳大利亚", "Australia"}, {"NZ", "新西兰", "New Zealand"}, {"GB", "英国", "United Kingdom"},
                {"DE", "德国", "Germany"}, {"FR", "法国", "France"}, {"IT", "意大利", "Italy"},
                {"ES", "西班牙", "Spain"}, {"NL", "荷兰", "Netherlands"}, {"RU", "俄罗斯", "Russia"},
                {"BR", "巴西", "Brazil"}, {"MX", "墨西哥", "Mexico"}, {"TR", "土耳其", "Turkey"},
                {"AE", "阿联酋", "United Arab Emirates"}, {"SA", "沙特阿拉伯", "Saudi Arabia"},
        };
        for (String[] row : table) {
            // The Chinese name is stored unchanged and the English name in root-locale lowercase,
            // so English lookups must also be lowercased.
            codes.put(row[1], row[0]);
            codes.put(row[2].toLowerCase(Locale.ROOT), row[0]);
        }
    }

    public static String getCountryCode(String countryName) {
        if (countryName == null || countryName.trim().length() == 0) {
            return "unknown";
        }
        // Trimming lets " Japan " match. An exact lookup hits Chinese keys, and the lowercase
        // retry hits English ones in any case: "JAPAN" becomes "japan" and maps to "JP".
        String name = countryName.trim();
        String code = codes.get(name);
        if (code == null) {
            code = codes.get(name.toLowerCase(Locale.ROOT));
        }
        // Last resort: input that is already a code in any case is returned in uppercase, so "jp"
        // gives "JP". This scans every map value, and a name not in the table, such as "Atlantis",
        // ends as "unknown".
        if (code == null && codes.containsValue(name.toUpperCase(Locale.ROOT))) {
            code = name.toUpperCase(Locale.ROOT);
        }
        return code == null ? "unknown" : code;
    }
}
