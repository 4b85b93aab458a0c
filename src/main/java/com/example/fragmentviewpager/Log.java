/*
 * Writes every message at error level under the tag FragmentTest.
 */
package com.example.fragmentviewpager;

public class Log {

	public static void log(String msg) {
		android.util.Log.e("FragmentTest", msg);
	}
}
