/*
 * Static helpers that reformat transaction strings for display or transfer and read network state
 * from ConnectivityManager. Dates, times and card numbers are rebuilt by cutting and joining
 * substrings. formatAmount and recoverAmount are the two directions between a decimal amount such
 * as "12.50" and a zero-padded 12-digit count of hundredths such as "000000001250". The two
 * SimpleDateFormat fields are shared by every formatYear call.
 */
package com.landicorp.android.rcb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*

 * 公用工具类
 *
 */
public class CommUtil {
    // 格式化yyMMdd
    private static SimpleDateFormat simpleFormatYY = new SimpleDateFormat("yyMMdd");
    // 格式化yyyyMMdd
    private static SimpleDateFormat simpleFormatYYYY = new SimpleDateFormat("yyyyMMdd");

    /**
     * Inserts 年, 月 and 日 after the first four characters and the next two, so yyyyMMdd becomes
     * yyyy年MM月dd日. Null gives an empty string, and input of four characters or fewer is returned
     * as given.
     */
    public static String formatDate(String date) {
        if (date == null) {
            date = "";
        } else if (date != null && date.length() > 4) {
            date = new StringBuilder(String.valueOf(date.substring(0, 4)))
                    .append("年").append(date.substring(4, 6)).append("月").append(date.substring(6))
                    .append("日").toString();
        }
        return date;
    }

    /**
     * Splits the input as 2 + 2 + rest with colons between, so "123045" becomes "12:30:45". Null
     * gives an empty string, and input of four characters or fewer is returned unchanged.
     */
    public static String formatTime(String time) {
        if (time == null) {
            time = "";
        } else if (time != null && time.length() > 4) {
            time = new StringBuilder(String.valueOf(time.substring(0, 2)))
                    .append(":").append(time.substring(2, 4)).append(":").append(time.substring(4))
                    .toString();
        }
        return time;
    }

    /**
     * Parses yyMMdd and reprints it as yyyyMMdd, with the century chosen by SimpleDateFormat's
     * two-digit-year rule. Unparseable input is logged and yields an empty string.
     */
    public static String formatYear(String year) {
        String format = "";
        try {
            Date formatDate = simpleFormatYY.parse(year);
            format = simpleFormatYYYY.format(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return format;
    }

    /**
     * Left-pads hundredths to 12 characters. "12.5" becomes "1250" and then "000000001250", and
     * "7" becomes "700". Digits past the second decimal are cut off, not rounded: "12.567" gives
     * "1256".
     */
    public static String formatAmount(String amount) {
        String tradeAmt = "000000000000";
        String s;
        if (amount.indexOf(".") != -1) {
            // Scaled to two decimals before the point is removed: "12.5" gives "1250".
            s = (amount + "00").substring(0, amount.indexOf(".") + 3).replace(".", "");
        } else {
            s = amount + "00";
        }
        Log.e("TransferTrade", "amount:" + s);
        return tradeAmt.substring(0, 12 - s.length()) + s;
    }

    /**
     * 恢复原有样式的 11.00
     */
    public static String recoverAmount(String formatAmount) {
        String consumeAmt = "0.00";
        try {
            // Leading zeros are stripped before parsing. An all-zero field leaves nothing for
            // Double.valueOf, so it throws and the catch returns "0.00".
            String newStr = formatAmount.replaceFirst("^0*", "");

            // Undoes formatAmount's scaling: "000000001250" becomes 1250, then 12.5, which the
            // 0.00 pattern prints as "12.50".
            double num = Double.valueOf(newStr) / 100.00d;

            DecimalFormat df = new DecimalFormat("0.00");
            consumeAmt = df.format(num);
        } catch (Exception e) {
            Log.e("CommUtil.recoverAmount", e.getMessage()+".金额参数不合法：" + formatAmount);

            consumeAmt = "0.00";
        }

        return consumeAmt;
    }

    /**
     * @param phone 待判断的号码
     * @return 是否为以1开头的11位数字（输入为null时返回false）
     */
    public static boolean isPhoneNumber(String phone) {
        boolean result = false;

        if (phone == null) {
            result = false;
        } else {
            // Matches exactly eleven digits that start with 1. Spaces or a twelfth digit make the
            // match fail.
            String regex = "^(1)\\d{10}$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phone);
            result = matcher.matches();
        }
        return result;
    }

    /**
     * @param cardNo
     * @return 卡号星号替换方式： 000000******0000
     */
    public static String formatCard(String cardNo) {
        if (cardNo == null) {
            cardNo = "";
        } else {
            //去除转账客户输入可能存在的 空格。
            cardNo = cardNo.replace(" ", "");

            int iLen = cardNo.length();

            // Only strings longer than ten characters are masked. The first six and last four
            // characters stay, and every character between them becomes *. For example, 16 digits
            // give 6 digits, 6 stars and 4 digits.
            if (iLen > 10) {
                String firstStr = cardNo.substring(0, 6);
                String endStr = cardNo.substring(iLen - 4);
                String strTemp = getRepeatString("*", iLen - 10);

                cardNo = firstStr + strTemp + endStr;
            }
        }

        return cardNo;
    }

    /***
     * 小数点后保留几位
     *
     * @param number
     * @param decimalCount
     * @return
     */
    public static String formatDouble(final Double number, int decimalCount) {

        try {
            if (number == null)
                return null;

            final StringBuilder sb = new StringBuilder();
            sb.append("0.");
            // Uses one 0 per requested decimal, so 2 gives the pattern "0.00" and 3.14159 prints
            // as "3.14". A null number or a formatting exception returns null.
            for (; decimalCount > 0; decimalCount--) {
                sb.append("0");
            }

            final DecimalFormat df = new DecimalFormat(sb.toString());
            return df.format(number);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * @param s
     * @param len
     * @return 得到重复的字符串
     */
    private static String getRepeatString(String s, int len) {
        String strTemp = "";

        for (int i = 0; i < len; i++) {
            strTemp = strTemp + s;
        }
        return strTemp;
    }

    public static boolean isConnectionState(Context context) {
        boolean netStatus = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when an active network exists and reports that it is available.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
        }

        return netStatus;
    }

    /**
     * 判断网络WIFI是否连接
     *
     * @param context
     * @return
     */
    public static boolean isWIFIConnectionState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Returns true at the first Wi-Fi network that is connected. A null manager or a null
            // list gives false.
            NetworkInfo[] networkInfos = connectivityManager
                    .getAllNetworkInfo();
            if (networkInfos != null)
                for (int i = 0; i < networkInfos.length; i++) {
                    if ((networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI)
                            && (networkInfos[i].isConnected()))
                        return true;
                }
        }
        return false;
    }

}
