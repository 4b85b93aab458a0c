/*
 * A generic holder for a trace id, service code, terminal id and a payload of type T.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

public class Action<T> {
    private String traceId;
    private String servieceCode;
    private String termId;
    private T t;
}
