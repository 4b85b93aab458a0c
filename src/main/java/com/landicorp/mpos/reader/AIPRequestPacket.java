/*
 * Serializes an outer command frame: header bytes, a two-byte length, the data, the first 4 bytes
 * of a MAC computed over that data with the key given at construction, and Le. The length and MAC
 * are derived inside toBytes on each call, and fromBytes returns null, so this type only builds
 * frames.
 */
package com.landicorp.mpos.reader;

import com.landicorp.mpos.util.DESedeCoder;

public class AIPRequestPacket extends AbstractPacket {

    private byte cla;

    private byte ins;

    private byte p1;

    private byte p2;

    /**
     * Big-endian count of data plus MAC bytes, written by toBytes.
     */
    private byte[] length;

    private byte[] data;

    /**
     * Truncated MAC set by toBytes; it is recomputed on each call, so it matches the data current
     * at that call.
     */
    private byte[] mac;

    private byte le;


    private byte[] macKey;


    /**
     * Stores the key reference without copying; toBytes reads it at serialization time.
     */
    public AIPRequestPacket(byte[] macKey) {
        this.macKey = macKey;
    }

    public byte getCla() {
        return cla;
    }

    public void setCla(byte cla) {
        this.cla = cla;
    }

    public byte getIns() {
        return ins;
    }

    public void setIns(byte ins) {
        this.ins = ins;
    }

    public byte getP1() {
        return p1;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public byte getP2() {
        return p2;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    private byte[] getLength() {
        return length;
    }

    private void setLength(byte[] length) {
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    private byte[] getMac() {
        return mac;
    }

    private void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte getLe() {
        return le;
    }

    public void setLe(byte le) {
        this.le = le;
    }

    @Override
    public byte[] toBytes() throws Exception {
        int length = 0;
        // A command without data is sent with an empty data field.
        byte[] data = this.data != null ? this.data : new byte[0];
        // MAC is the first 4 bytes of the computed MAC over the data
        byte[] macBytes = new byte[4];
        System.arraycopy(DESedeCoder.calculateMac(data, macKey), 0, macBytes, 0, macBytes.length);
        setMac(macBytes);

        // Example: 3 data bytes plus the 4-byte MAC give length 7, encoded as 00 07.
        if (data != null) {
            length += data.length;
        }
        if (mac != null) {
            length += mac.length;
        }
        // High byte first; the field holds up to 65535, that is 65531 data bytes next to the
        // 4-byte MAC.
        byte plength[] = new byte[2];
        plength[0] = (byte) ((length >> 8) & 0xFF);
        plength[1] = (byte) (length & 0xFF);
        setLength(plength);

        // With 3 data bytes the frame is 5 + 1 + 7 + 1 = 14 bytes.
        byte bytes[] = null;
        int offset = 0;
        // CLA INS P1 P2 + 2-byte length + data + MAC + Le
        bytes = new byte[5 + 1 + length + 1];
        bytes[offset++] = cla;
        bytes[offset++] = ins;
        bytes[offset++] = p1;
        bytes[offset++] = p2;
        System.arraycopy(this.length, 0, bytes, offset, this.length.length);
        offset += 2;
        System.arraycopy(data, 0, bytes, offset, data.length);
        offset += data.length;
        System.arraycopy(mac, 0, bytes, offset, mac.length);
        offset += mac.length;
        bytes[offset++] = le;
        return bytes;
    }

    /**
     * Returns null; replies to these frames are parsed by AIPResponPacket in AIPPacker.unpacketCmd
     * instead.
     */
    @Override
    public AbstractPacket fromBytes(byte[] bytes) {
        return null;
    }
}
