/*
 * Uploads an EMV transaction certificate for a finished card transaction by reusing that
 * transaction's server reply as the new request. It fills in the card number, original trace and
 * certificate, then sends the request MAC-protected through calculateMacToServer. The server's
 * return code, or the socket error, goes back through EmvTcUploadListener.
 */
package com.landicorp.android.rcb.trade;

import android.util.Log;

import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.util.StringUtil;

public class EmvTcUpload extends ReaderSocketBase {

    private byte[] emvTc;                                       // default null
    private EmvTcUploadListener listener;                       // default null

    public EmvTcUpload(AIPReader reader, SSLSocketOperator socketOperator, JsonTradeData recvTradeData,
                       String pan, byte[] emvTc, EmvTcUploadListener listener) {
        super(reader, socketOperator);

        TAG = "EmvTcUpload";
        // The passed object is modified in place, so the caller's reference sees the PAN and the
        // upload fields set below.
        this.recvTradeData = recvTradeData;
        this.recvTradeData.setPan(pan);
        this.emvTc = emvTc;
        this.listener = listener;
    }

    public void start() {
        sendTcst();
    }

    /**
     * 上送TC数据
     */
    private void sendTcst() {
        recvTradeData.setOld_trace(AipGlobalParams.TRACE);
        // emvTc must be non-null, since its length is read here before the hex conversion.
        recvTradeData.setEMVTCLen(emvTc.length);
        recvTradeData.setEMVTC(StringUtil.bytesToHexString(emvTc, emvTc.length));

        // Any EMV data left from the earlier transaction is cleared so only the certificate is
        // sent.
        recvTradeData.setEMVDataLen(0);
        recvTradeData.setEMVData(null);

        // Request and reply now share one object, so the earlier reply's fields form the body of
        // this request.
        sendTradeData = recvTradeData;
        sendTradeData.setTrans_type(AipGlobalParams.EMV_TCUPLOAD);

        sendTradeData.setTerm_ret_code("00");

        calculateMacToServer();
    }

    @Override
    protected void onReaderSocketFailed(String errorCode) {
        Log.e(TAG, "error: " + errorCode);
        listener.onEmvTcUploadFailed(errorCode);
    }

    @Override
    protected void onReaderSocketSuccess() {
        String returnCode = recvTradeData.getReturn_code();
        listener.onEmvTcUploadSuccess(returnCode);
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    public interface EmvTcUploadListener {
        void onEmvTcUploadSuccess(String returnCode);
        void onEmvTcUploadFailed(String errorCode);
    }

}
