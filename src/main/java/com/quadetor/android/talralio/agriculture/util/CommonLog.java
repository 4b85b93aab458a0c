/*
 * Wraps android.util.Log so each message is prefixed with the calling thread id and the caller's
 * file and line. A message is dropped when the static logLevel is above its priority. The static
 * methods that take a tag build a fresh instance per call. The tagless static methods share one
 * instance, whose tag starts empty and stays "json" once printJsonException has run.
 */
package com.quadetor.android.talralio.agriculture.util;

import android.util.Log;

/**
 * Log输出类
 */
public class CommonLog {
    /**
     * Compared against the android.util.Log priorities, VERBOSE 2 through ERROR 6. Level 2 lets
     * every message through, while 5 would keep only warn and error.
     */
    public static int logLevel = 2;
    /**
     * Shared by every tagless static method, and its tag is mutable through setTag, so a change
     * affects all later tagless calls.
     */
    static CommonLog commonLog = new CommonLog("");
    private String tag = "";
    private boolean isDebug = true;

    public CommonLog() {
    }

    public CommonLog(String tag) {
        super();
        this.tag = tag;
    }

    public static void i(String Tag, Object str) {
        CommonLog commonLog = new CommonLog(Tag);
        commonLog.info(str);
    }

    public static void v(String Tag, Object str) {
        CommonLog commonLog = new CommonLog(Tag);
        commonLog.verbose(str);
    }

    public static void w(String Tag, Object str) {
        CommonLog commonLog = new CommonLog(Tag);
        commonLog.warn(str);
    }

    public static void e(String Tag, Object str) {
        CommonLog commonLog = new CommonLog(Tag);
        commonLog.error(str);
    }

    /**
     * Leaves the shared instance's tag set to "json", so later tagless calls also log under that
     * tag.
     */
    public static void printJsonException() {
        commonLog.setTag("json");
        commonLog.error("Json解析出现异常！");
    }

    public static void i(Object str) {
        commonLog.info(str);
    }

    public static void v(Object str) {
        commonLog.verbose(str);
    }

    public static void w(Object str) {
        commonLog.warn(str);
    }

    public static void e(Object str) {
        commonLog.error(str);
    }

    /**
     * Resolves to error(Exception), which appends the stack frames, whereas e(Object) given an
     * exception logs only its toString.
     */
    public static void e(Exception ex) {
        commonLog.error(ex);
    }


    public static void d(Object str) {
        commonLog.debug(str);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Walks the current stack from the top and returns the first frame that is not native, not in
     * Thread and not in this class, i.e. the code that called the logger. The result looks like
     * "[12: Foo.java:40]".
     */
    private String getFunctionName() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return null;
        }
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
            return "[" + Thread.currentThread().getId() + ": " + st.getFileName() + ":" + st.getLineNumber() + "]";
        }
        return null;
    }

    /**
     * The Log level:i.
     *
     * @param str the str
     */
    public void info(Object str) {
        if (logLevel <= Log.INFO) {
            String name = getFunctionName();
            // With no caller frame the message is logged bare; otherwise it is logged as "prefix -
            // message".
            String info = (name == null) ? str.toString() : (name + " - " + str);
            Log.i(tag, info);
        }
    }

    /**
     * The Log level:v.
     *
     * @param str the str
     */
    public void verbose(Object str) {
        if (logLevel <= Log.VERBOSE) {
            String name = getFunctionName();
            String info = (name == null) ? str.toString() : (name + " - " + str);
            Log.v(tag, info);
        }
    }

    /**
     * The Log level:w.
     *
     * @param str the str
     */
    public void warn(Object str) {
        if (logLevel <= Log.WARN) {
            String name = getFunctionName();
            String info = (name == null) ? str.toString() : (name + " - " + str);
            Log.w(tag, info);
        }
    }

    /**
     * The Log level:e.
     *
     * @param str the str
     */
    public void error(Object str) {
        if (logLevel <= Log.ERROR) {
            String name = getFunctionName();
            String info = (name == null) ? str.toString() : (name + " - " + str);
            Log.e(tag, info);
        }
    }

    /**
     * The Log level:e.
     *
     * @param ex the ex
     */
    public void error(Exception ex) {
        if (logLevel <= Log.ERROR) {
            // Builds a single entry from a header line plus one "[ file:line ]" line per stack
            // frame, each ended with CRLF, so the whole trace goes out in one Log.e call.
            StringBuffer sb = new StringBuffer();
            String name = getFunctionName();
            StackTraceElement[] sts = ex.getStackTrace();

            if (name != null) {
                sb.append(name + " - " + ex + "\r\n");
            } else {
                sb.append(ex + "\r\n");
            }
            if (sts != null && sts.length > 0) {
                for (StackTraceElement st : sts) {
                    if (st != null) {
                        sb.append("[ " + st.getFileName() + ":" + st.getLineNumber() + " ]\r\n");
                    }
                }
            }
            Log.e(tag, sb.toString());
        }
    }

    /**
     * The Log level:d.
     *
     * @param str the str
     */
    public void debug(Object str) {
        if (logLevel <= Log.DEBUG) {
            String name = getFunctionName();
            String info = (name == null) ? str.toString() : (name + " - " + str);
            Log.d(tag, info);
        }
    }




}
