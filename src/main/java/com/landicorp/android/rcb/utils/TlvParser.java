package com.landicorp.android.rcb.utils;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

/**
 * Walks a TLV list one object at a time.
 */
public class TlvParser {
    private final byte[] data;
    /**
     * A one-element array so TlvUtils.next can move the offset forward in place from one call to
     * the next.
     */
    private final int[] pos = { 0 };
    private byte[] tag;

    public TlvParser(byte[] data) {
        this.data = data;
    }

    /**
     * Value of the next object, or null at the end.
     */
    public byte[] parseOneTlv() {
        BERTLV tlv = TlvUtils.next(data, pos);
        if (tlv == null) {
            return null;
        }
        // Kept so that getTag pairs with the value returned last. It is null before the first
        // object, and after the end it still holds the last tag.
        tag = tlv.getTagBytes();
        return tlv.getValueBytes();
    }

    /**
     * Tag of the object parseOneTlv returned last.
     */
    public byte[] getTag() {
        return tag;
    }
}
