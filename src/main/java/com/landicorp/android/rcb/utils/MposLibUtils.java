package com.landicorp.android.rcb.utils;

import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosTrackParameter;

/**
 * Builds the reader command parameters.
 */
public class MposLibUtils {

    /**
     * amount, otherAmount, date and time are hex digit strings; BasicPacker turns each into BCD
     * bytes with hex2byte.
     */
    public static MPosEMVStartParameter createMPosEMVStartParameter(byte flow, byte emvTradeType, String amount,
            String otherAmount, String date, String time) {
        return new MPosEMVStartParameter(flow, emvTradeType, amount, otherAmount, date, time);
    }

    public static MPosTrackParameter createMPosTrackParameter(byte keyIndex, byte mode) {
        return new MPosTrackParameter(keyIndex, mode);
    }

    /**
     * timeout is in seconds, and BasicReader reads it as unsigned (0 to 255); amount is already
     * BCD bytes.
     */
    public static MPosInputPinDataIn createMPosInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount,
            String pan) {
        return new MPosInputPinDataIn(keyIndex, mode, timeout, amount, pan);
    }

    public static MPocCalculateMacDataIn createCalculateMacParam(byte keyIndex, byte mode, byte[] data) {
        return new MPocCalculateMacDataIn(keyIndex, mode, data);
    }

    /**
     * masterKeyIndex is boxed because BasicPacker sends a null index as 0.
     */
    public static LoadKeyParameter createLoadKeyParameter(Byte masterKeyIndex, byte keyType, byte[] keyCipher) {
        return new LoadKeyParameter(masterKeyIndex, keyType, keyCipher);
    }

    /**
     * One AID record of the host's EMV parameter list, passed to the reader as it is.
     */
    public static MPosAID parseAid(byte[] tag, byte[] value) {
        // tag and value are handed over unchanged.
        return new MPosAID(tag, value);
    }

    /**
     * One CA public key record of the host's key list, passed to the reader as it is.
     */
    public static MPosAddPublicKeyParameter parsePublicKey(byte[] tag, byte[] value) {
        // tag and value are handed over unchanged.
        return new MPosAddPublicKeyParameter(tag, value);
    }
}
