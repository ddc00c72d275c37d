/*
 * Formats a number with a K, M, B, T, P or E suffix, keeping at most one decimal place.
 */
package com.quarevo.shiyan.util;

import java.text.DecimalFormat;

public class DigitUtil {

    public static final String[] UNITS = {"", "K", "M", "B", "T", "P","E"};

    /**
     * 将数值格式化处理：
     * <p>
     * 比如：值为：100，返回：100；<br/>
     * 　　　值为：1000，返回：1K；<br/>
     * 　　　值为：1500，返回：1.5K；<br/>
     * 　　　值为：1000000，返回：1M；<br/>
     *
     * @param value 原始数值
     * @return 格式化后的数值
     */
    public static String formatValue(float value) {
        int index = 0;
        float scaled = value;
        // Divides by 1000 while the result stays at least 1: 1500 gives 1.5 and index 1, so 1.5K.
        // Values below 1000, including negatives, keep index 0.
        while (true) {
            scaled = scaled / 1000;
            if (scaled >= 1) {
                index++;
                value = scaled;
            } else {
                break;
            }
        }
        return String.format("%s%s", new DecimalFormat("#.#").format(value), UNITS[index]);
    }
}
