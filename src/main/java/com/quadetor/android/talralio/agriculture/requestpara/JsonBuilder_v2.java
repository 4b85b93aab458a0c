/*
 * Generic base whose subclasses turn a given value of type T into JSON text.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

public abstract class JsonBuilder_v2<T> {
    protected abstract String buildJsonString(T t);
}
