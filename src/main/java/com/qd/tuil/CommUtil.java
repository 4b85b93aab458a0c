/*
 * Static helpers that turn compact date, time and amount strings into display or 12-digit transfer
 * forms, mask card numbers, check phone numbers, format doubles and read the device's network
 * state through ConnectivityManager. Each method works on its arguments alone. The only shared
 * state is the pair of date formats that formatYear uses to parse and then reprint a date.
 */
package com.qd.tuil;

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

public class CommUtil {
	/**
	 * Parsing with "yy" leaves SimpleDateFormat's own two-digit-year rule to pick the century.
	 * formatYear then reprints that Date with the four-digit pattern below.
	 */
	private static SimpleDateFormat simpleFormatYY = new SimpleDateFormat("yyMMdd");
	private static SimpleDateFormat simpleFormatYYYY = new SimpleDateFormat("yyyyMMdd");
	/**
	 * 格式化日期（YYYYMMDD）
	 * @param date
	 * @return
	 */
	public  static String formatDate(String date){
		// A null date becomes "". Strings of four or fewer characters come back unchanged.
		if(date == null){
			date = "";			
		}
		else{
	        if(date.length() > 4)
	        {
	            // Input of the form YYYYMMDD becomes YYYY年MM月DD日. Callers must pass either at most
	            // four or at least six characters, since substring(4, 6) throws on a string of
	            // five.
	            date = date.substring(0, 4)+"年"+date.substring(4, 6)+"月"+date.substring(6)+"日";
	        }
		}
        return date;
	}
	
	/**
	 * 格式化时间（HHMMSS）
	 * @param date
	 * @return
	 */
	public  static String formatTime(String date){
		if(date == null){
			date = "";			
		}
		else{
			if(date.length() > 4)
			{
				// Input of the form HHMMSS becomes HH:MM:SS. Anything from index 4 on is kept as
				// the seconds part.
				date = date.substring(0, 2)+":"+date.substring(2, 4)+":"+date.substring(4);
			}
		}
		return date;
	}
	
	/**
	 * 格式化日期（YYMMDD --> YYYYMMDD）
	 * @param year
	 * @return ""   or YYYYMMDD
	 */
	public  static String formatYear(String year){
		String format = "";
		Date formatDate;
		try {
			// Any ParseException is printed and the method returns "". A null year is not caught
			// here.
			formatDate = simpleFormatYY.parse(year);
			format = simpleFormatYYYY.format(formatDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return format;
	}


	/**
	 * \u91d1\u989d123.45\u53d8\u6210\u5ba2\u6237\u7aef\u4f20\u9001\u6240\u9700\u7684\u6807\u51c6\u91d1\u989d\uff0c12\u4f4d\u7684\u5b57\u7b26\u4e32\uff1a000000012345
	 */
	public static  String formatAmount(String amount)
	{
		String tempAmt;
		String tradeAmt = "000000000000";
		// Scaled to two decimals before the point is removed: "123.45" gives "12345", "12.5"
		// gives "1250". Without a point, "12" gives "1200".
		if(amount.indexOf(".")!=-1){
			// Digits past the second decimal are cut off, not rounded: "12.345" gives "1234".
			tempAmt = (amount + "00").substring(0, amount.indexOf(".") + 3).replace(".", "");
		}else{
			tempAmt=amount+"00";			
		}
		Log.e("TransferTrade", "amount:"+tempAmt);
		// Left-pads with zeros to 12 digits, so "12345" gives "000000012345". More than 12 digits
		// makes the start index negative and substring throws.
		return tradeAmt.substring(0, 12-tempAmt.length())+tempAmt;
	}
	
	/**
	 * 000000000012变成12.00
	 * @param formatAmount
	 * @return
	 */
	public static  String recoverAmount(String formatAmount) {
		
		String consumeAmt = null;
		try {
			// Leading zeros are stripped and the value is divided by 100. "000000000012" gives
			// 0.12, shown as "0.12". An all-zero or null input makes parsing fail, and the catch
			// returns "0.00".
			String newStr = formatAmount.replaceFirst("^0*", "");
			double num = Double.valueOf(newStr) / 100.0;
			DecimalFormat df = new DecimalFormat("0.00");
			consumeAmt = df.format(num);
		} catch (Exception e) {
			Log.e("CommUtil.recoverAmount", e.getMessage() + ".金额参数不合法：" + formatAmount);
			consumeAmt = "0.00";
		} 
		return consumeAmt;	
	}
	
	/**
	 * 是否合法手机号码
	 * @param phone
	 * @return
	 */
	public static boolean isPhoneNumber(String phone){
		if(phone == null){
			return false;
		}
		
		// Accepts exactly eleven digits whose first digit is 1. A null phone returns false.
		String str="^(1)\\d{10}$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	/**
	 * 格式化卡号
	 * @param cardNo
	 */
	public static String formatCard(String cardNo)
	{
		//空测试
		if(cardNo == null)
		{
			return "";
		}
		
		//去除空格
		cardNo = cardNo.replace(" ", "");
		//卡号长度
		int iLen = cardNo.length();
		// Cards of ten or fewer characters, counted after removing spaces, are returned unmasked.
		// A 16-digit number keeps its first six and last four digits, with six '*' between them.
		if(iLen > 10)
		{
			//截取出头六位和尾四位
			String firstStr = cardNo.substring(0, 6);
			String endStr = cardNo.substring(iLen - 4);
			//生成*
			String strTemp = getRepeatString("*", iLen-10);
			
			//拼接
			cardNo = firstStr+strTemp+endStr;
			
		}
		return cardNo;
	}
	
	/**
	 * 格式化双精度数值
	 * @param number
	 * @param decimalCount 小数位数
	 * @return
	 */
	public static String formatDouble(Double number, int decimalCount) {
		String rt = null;
		if (number != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("0.");
			// Builds a pattern of "0." plus decimalCount zeros, e.g. "0.00" for 2, which formats
			// 3.14159 as "3.14". A null number returns null, and so does any format failure.
			while(decimalCount > 0) {
				sb.append("0");
				decimalCount--;
			}

			try {
				DecimalFormat df = new DecimalFormat(sb.toString());
				rt = df.format(number);
			} catch (Exception e) {}
		}
		return rt;
	}
	
	//生产指定数量的重复字符串
	private static String getRepeatString(String s, int len)
	{
		String strTemp = "";
		//每次叠加在strTemp上
		for(int i = 0 ; i < len ; i++){
			strTemp += s;
		}
		return strTemp;
	}
	/**
	 * 检查网络状态
	 * @param context
	 * @return
	 */
	public static boolean isConnectionState(Context context) {
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the result is false. Otherwise it reports isAvailable of that
		// network.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			netStatus = connectivityManager.getActiveNetworkInfo().isAvailable();
		}
		return netStatus;
	}
	
	/**
	 * wifi检查网络状态
	 */
	public static boolean isWIFIConnectionState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager!=null){
		
		 // Scans every network reported and returns true at the first one that is Wi-Fi and
		 // connected. A null manager or null array gives false.
		 NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
		 if (networkInfos != null)
		 {
		 for (int j = 0; j < networkInfos.length; j++) {
		 if ((networkInfos[j].getType() == ConnectivityManager.TYPE_WIFI)
		 && (networkInfos[j].isConnected())) {
		 return true;
		 }
		 }
		 }
		 }
		 return false;
		 }

}
