/*
 * Converts text to search pinyin by building every reading combination one character at a time. A
 * list of prefixes starts with one empty string, and each character multiplies it by its readings.
 * Readings come from pinyin4j in lower case without tones, with ü written as v.
 */
package com.example.usage_pinyin4j;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Pinyin of a text for search: lower case, without tones, other characters kept (lower case).
 * A character with several readings gives every combination, comma separated, e.g. "重庆" ->
 * "zhongqing,chongqing".
 */
public class PinyinUtil {

	/**
	 * Past this many combinations, further characters add only their first reading.
	 */
	private static final int MAX_READINGS = 32;

	public static String getPinyin(String text) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> results = new ArrayList<String>();
		// With no characters the loop never runs, so the result is the empty string.
		results.add("");
		for (char c : text.toCharArray()) {
			// A linked set keeps the library's order and merges readings that differ only in tone,
			// since they become equal once tones are dropped.
			Set<String> readings = new LinkedHashSet<String>();
			try {
				String[] all = PinyinHelper.toHanyuPinyinStringArray(c, format);
				if (all != null) {
					for (String reading : all) {
						readings.add(reading);
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Non-Chinese characters such as digits or Latin letters get no reading, so they stand
			// for themselves.
			if (readings.isEmpty()) {
				readings.add(String.valueOf(c).toLowerCase());
			}
			List<String> next = new ArrayList<String>();
			for (String prefix : results) {
				for (String reading : readings) {
					next.add(prefix + reading);
					// E.g. 8 prefixes times 5 readings is 40, which is over 32, so each prefix
					// takes only its first reading and 8 combinations remain.
					if (results.size() * readings.size() > MAX_READINGS) {
						break;
					}
				}
			}
			results = next;
		}
		Set<String> distinct = new LinkedHashSet<String>(results);
		StringBuilder sb = new StringBuilder();
		for (String s : distinct) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
