/*
 * Sends a MAC-protected request to the server. When the reply arrives, it loads the returned EMV
 * application parameters and then the public keys into the card reader. Each load is an
 * asynchronous chain of reader callbacks: clearing the list triggers onClearAids or
 * onClearPubKeys, and each add triggers onAddAid or onAddPubKey. Every step parses the next TLV
 * entry from the shared mTlvParser until it returns null. The listener hears success only after
 * the last key, or at once when a list is absent.
 */
package com.landicorp.android.rcb.trade;

import android.util.Log;

import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.utils.ByteArrayUtils;
import com.landicorp.android.rcb.utils.MposLibUtils;
import com.landicorp.android.rcb.utils.TlvParser;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;

public class EMVParameterUpdate extends ReaderSocketBase {

    private EMVParameterUpdateListener listener;           // default null
    /**
     * Walks the decoded TLV list one entry per reader callback. It is replaced when the key phase
     * starts, so it holds AIDs first and public keys afterwards; the AID phase must end before
     * that.
     */
    private TlvParser mTlvParser;                                   // default null

    public EMVParameterUpdate(AIPReader reader, SSLSocketOperator socketOperator, JsonTradeData tradeData,
                              EMVParameterUpdateListener listener) {
        super(reader, socketOperator);
        TAG = "EMVParameterUpdate";
        sendTradeData = tradeData;
        recvTradeData = null;

        this.listener = listener;
    }

    public void start(){
        Log.d(TAG, "start send EMV TC");
        calculateMacToServer();
    }

    @Override
    protected void onReaderSocketFailed(String errorCode) {
        listener.onEMVParameterUpdateFailed(errorCode);
    }

    @Override
    protected void onReaderSocketSuccess() {
        saveEmv();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    /**
     * 删除EMV参数
     */
    private void deleteEmvPara() {
        aipReader.clearAids();
    }

    /**
     * 删除公钥
     */
    private void deletePublicKeys() {
        aipReader.clearPubKey((byte) 2);
    }

    private void saveEmv() {
        saveEmvPara();
    }

    /**
     * A null EMV parameter string skips the AID phase and goes straight to the keys. Otherwise the
     * AIDs are cleared first, and onClearAids continues the chain.
     */
    private void saveEmvPara() {
        String emvParas = recvTradeData.getEMVPara();
        if (emvParas != null) {
            byte[] allAid = ByteArrayUtils.toByteArray(emvParas);
            mTlvParser = new TlvParser(allAid);
            deleteEmvPara();
        }else {
            saveEmvKey();
        }
    }

    private void addAid() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("下载IC卡参数");
        }

        // Each call consumes one TLV entry; null means the list is exhausted, which hands over to
        // the key phase.
        byte[] oneAid = mTlvParser.parseOneTlv();
        if (oneAid != null) {
            byte[] tag = mTlvParser.getTag();
            // The entry's tag is read as BCD digits and re-encoded as a four-byte array before
            // being passed with the value to parseAid.
            int value = ByteArrayUtils.toIntFromBcd(tag);
            byte[] nTag = ByteArrayUtils.toFourByteArray(value);
            MPosAID aid = MposLibUtils.parseAid(nTag, oneAid);
            // The reader answers with onAddAid, which calls addAid again for the next entry.
            aipReader.AddAid(aid);
        }else {
            saveEmvKey();
        }
    }

    @Override
    public void onAddAid() {
        addAid();
    }

    /**
     * Same pattern as the AID phase: a null key string ends the update with success at once.
     * Otherwise clearing the keys leads to onClearPubKeys and the add loop.
     */
    private void saveEmvKey() {
        String publicKeys = recvTradeData.getEMVKey();
        if (publicKeys != null){
            byte[] allPubKey = ByteArrayUtils.toByteArray(publicKeys);
            mTlvParser = new TlvParser(allPubKey);
            deletePublicKeys();
        }else {
            listener.onEMVParameterUpdateSuccess();
        }
    }

    private void addPublicKey() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("下载公钥");
        }

        byte[] onePubKey = mTlvParser.parseOneTlv();
        if (onePubKey != null) {
            byte[] tag = mTlvParser.getTag();
            int value = ByteArrayUtils.toIntFromBcd(tag);
            byte[] nTag = ByteArrayUtils.toFourByteArray(value);
            MPosAddPublicKeyParameter p = MposLibUtils.parsePublicKey(nTag, onePubKey);
            aipReader.addPubKey(p);
        }else {
            // Reached after the last key is added, or at once if the key list parses to no
            // entries.
            listener.onEMVParameterUpdateSuccess();
        }
    }

    @Override
    public void onAddPubKey() {
        addPublicKey();
    }

    @Override
    public void onClearAids() {
        Log.d(TAG, "Clearing AIDS OK");
        addAid();
    }

    @Override
    public void onClearPubKeys() {
        Log.d(TAG, "Clearing PUBLICKEYS OK");
        addPublicKey();
    }

    public interface EMVParameterUpdateListener {
        void onEMVParameterUpdateSuccess();
        void onEMVParameterUpdateFailed(String errorCode);
    }
}
