/*
 * Builds styled text and fixed-width identifier strings. fromHtml wraps the middle part in a
 * coloured font tag. handleID keeps the last six digits of an ID, left-pads them with zeros to the
 * ID's length, then right-pads with spaces to 20.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.text.Html;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public static Spanned fromHtml(String colorStr,String first,String mid,String last){
        if (first == null){
            first = "";
        }
        if (mid == null){
            mid = "";
        }
        if (last == null){
            last = "";
        }
        // colorStr is placed after the '#', so it must be a hex colour without '#', such as
        // "FF0000". The parts are not escaped, so any markup in them is interpreted.
        String resultStr = first + "<font color=\"#"+ colorStr +"\">" +mid+ "</font>" +last;
        return Html.fromHtml(resultStr);
    }


    /**
     * 取最后六位数字，前面补0至原长度，再在末尾补空格至20位
     *
     */
    public static String handleID(String id) {

        int totalLen = 20;

        int with0_len = id.length();

        char [] testStrs = id.toCharArray();

        int i = 0;

        int numberCount = 0;

        System.out.println(testStrs.length);

        StringBuilder result = new StringBuilder();

        // Scans from the end and skips non-digits until six digits are collected or the start is
        // reached. For "AB12-3456789" it collects "987654", which is later reversed to "456789".
        for (i = testStrs.length - 1; i >= 0 && numberCount != 6; i--) {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher match = pattern.matcher(testStrs[i]+"");
            if (match.matches()) {
                numberCount++;
                result.append(testStrs[i]);
                System.out.println(" " + testStrs[i] + "是数字");
            }else {
                System.out.println(" " + testStrs[i] + "不是数字");
            }
        }

        String sixNumber = result.reverse().toString();

        System.out.println("后六位数字：" + sixNumber);

        int append0Count = with0_len - result.toString().length();

        StringBuffer buffer = new StringBuffer();
        for(i = 0;i < append0Count;i++){
            buffer.append("0");
        }

        buffer.append(result.toString());

        // Continuing the example, 6 zeros restore the length to 12, then 8 spaces bring it to 20.
        // An ID longer than 20 gets no spaces and stays longer.
        int spaceLen = totalLen - buffer.toString().length();

        for(i = 0;i < spaceLen;i++){
            buffer.append(" ");
        }

        System.out.println("处理后的字符串："+buffer.toString());
        System.out.println("处理后的字符串长度："+ buffer.toString().length());
        return buffer.toString();
    }
}
