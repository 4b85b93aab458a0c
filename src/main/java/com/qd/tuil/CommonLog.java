/*
 * Wraps android.util.Log with one global priority filter and a "[thread: file:line]" prefix naming
 * the caller. The static methods that take a tag build a fresh instance for each call. The static
 * methods without a tag share one instance, whose tag stays "" until setTag changes it. Each
 * instance method checks logLevel against its Log priority first, then asks getFunctionName for
 * the caller's location.
 */
package com.qd.tuil;

import android.util.Log;

/**
 * 日志类
 */
public class CommonLog {
	/**
	 * Messages with a priority below this value are dropped. VERBOSE lets every method through,
	 * while Log.ERROR leaves only the error methods. Because the field is public and static, a
	 * change affects every logger at once.
	 */
	public static int logLevel = Log.VERBOSE;

	static CommonLog commonLog = new CommonLog("");
	private String tag = "";
	private boolean isDebug = true ;
	
	public CommonLog() {
	}
	
	public CommonLog(String tag) {
		this.tag = tag;
	}

	public static void i(String tag, Object message) {
		CommonLog commonLog = new CommonLog(tag);
		commonLog.info(message);
	}

	public static void v(String tag, Object message) {
		CommonLog commonLog = new CommonLog(tag);
		commonLog.verbose(message);
	}

	public static void w(String tag, Object message) {
		CommonLog commonLog = new CommonLog(tag);
		commonLog.warn(message);
	}

	public static void e(String tag, Object message) {
		CommonLog commonLog = new CommonLog(tag);
		commonLog.error(message);
	}

	public static void printJsonException() {
		// This changes the shared instance, so later untagged calls also log under "json".
		commonLog.setTag("json");
		commonLog.error("Json\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd");
	}
	
	public static void i(Object message) {
		commonLog.info(message);
	}

	public static void v(Object message) {
		commonLog.verbose(message);
	}

	public static void w(Object message) {
		commonLog.warn(message);
	}

	public static void e(Object message) {
		commonLog.error(message);
	}
	
	public static void e(Exception ex) {
		commonLog.error(ex);
	}
	
	public static void d(Object message){
		commonLog.debug(message);
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Thread id, file name and line of the first caller outside this class.
	 * 
	 */
	private String getFunctionName() {
		String s = null;
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		if (sts == null) {
			return null;
		}
		// Frames from Thread, native frames and frames of this class, which include the static
		// shortcuts, are skipped. The first frame left is therefore the code that called the
		// logger.
		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}
			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}
			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}
			
			return "[" + Thread.currentThread().getId() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		// Reached only when every frame was skipped. Callers then log the bare message.
		return s;
	}
	
	public void info(Object message) {
		if (logLevel <= Log.INFO) {
			String name = getFunctionName();
			String s;
			if (name == null) {
				// Without a location the message goes through toString(), so a null message throws
				// here. With a location, concatenation prints "null" instead.
				s = message.toString();
			}else {
				s = name + " - " + message;
			}
			Log.i(tag, s);
		}
	}

	public void verbose(Object message) {
		if (logLevel <= Log.VERBOSE) {
			String name = getFunctionName();
			String s;
			if (name == null) {
				s = message.toString();
			}
			else {
				s = name + " - " + message;
			}
			Log.v(tag, s);
		}
	}

	public void warn(Object message) {
		if (logLevel <= Log.WARN) {
			String name = getFunctionName();
			String s;
			if (name == null) {
				s = message.toString();
			} else {
				s = name + " - " + message;
			}
			Log.w(tag, s);
		}
	}

	public void error(Object message) {
		if (logLevel <= Log.ERROR) {
			String name = getFunctionName();
			String s;
			if (name == null) {
				s = message.toString();
			}

			else {
				s = name + " - " + message;
			}
			Log.e(tag, s);
		}
	}
	
	public void error(Exception ex) {
		if (logLevel <= Log.ERROR) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = ex.getStackTrace();

			if (name != null) {
				// The exception is written through its toString. One "[ file:line ]" line per
				// stack frame follows, each ended by "\r\n".
				sb.append(name + " - " + ex + "\r\n");
			}

			else {
				sb.append(ex + "\r\n");
			}
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
								+ st.getLineNumber() + " ]\r\n");
					}
				}
			}
			Log.e(tag, sb.toString());
		}
	}
	
	public void debug(Object message){
	if (logLevel <= Log.DEBUG){
		String name = getFunctionName();
		String s;
		if(name == null){
			s = message.toString();
		}
		else{
			s = name + " - " + message;
		}
		Log.d(tag, s);
	}
		
	}
}
