/*
 * Formats numbers as strings with two decimals or none, using DecimalFormat with the default
 * locale's symbols and half-even rounding.
 */
package com.quadetor.android.talralio.agriculture.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {
    /**
     * 对double类型的数据进行格式化  保留整数部分，保留两位小数
     * @param d
     * @return
     */
    public static String doubleToString(double d) {
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        // With half-even rounding, 3 gives "3.00" and 0.125 gives "0.12".
        return decimalFormat.format(d);
    }
    public static String forMate2(double d) {
        // Rounds to a whole number, half-even, so 2.5 gives "2" and 3.5 gives "4".
        DecimalFormat decimalFormat=new DecimalFormat("#");
        return decimalFormat.format(d);
    }

    /**
     * 保留2位小数
     *
     * @param source
     * @return
     */
    public static String format2(String source) {
        String s = "";
        // Null or empty input yields "", while non-numeric text throws NumberFormatException.
        if (!(source == null || source.equals(""))) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            s = decimalFormat.format(Double.parseDouble(source));
        }
        return s;
    }



    public static String formatBignumber(double bigData) {
        BigDecimal bigDecimal=new BigDecimal(bigData);
        return format2(bigDecimal.toPlainString());
    }
    public static String formateDecimalStrToString(String value) {
        String strValue = "0";
        try {
            // Any parse failure, null included, returns "0" rather than "0.00".
            double dValue = Double.valueOf(value);
            strValue = doubleToString(dValue);
        } catch (Exception e) {
        }

        return strValue;
    }








}
