/*
 * Drives a transfer. The caller puts the payee name, payee account, amount, PAN and business code
 * into sendTradeData, then starts the base trade. When the reader reports the card number, through
 * onGetPAN or through onEMVProcess for an IC card, the trade hands it to the
 * OnGetPanFinishListener and asks the TransferHandler to requestTransfer with itself as the
 * listener. The app's later call to onEnterTransfer moves on to PIN entry or track data.
 * emvComplete feeds the server's EMV reply back to the reader.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

public class TransferTrade extends BaseTrade {


    /**
     * Must be set through setOnGetPanFinishListener before the reader reports a PAN, because both
     * PAN callbacks call it without a null check.
     */
    private TradeInterfaces.OnGetPanFinishListener mOnGetPanFinishListener;

    /**
     * Kept from onEMVProcess so that onEnterTransfer can read the card's verification method; on
     * the IC path it must be set before onEnterTransfer runs.
     */
    private MPosEMVProcessResult emvProcessResult;


    public TransferTrade(DeviceInfo deviceInfo, Context context, ServerMode serverMode) {
        super(deviceInfo, context, serverMode);
        TAG = "BalanceTrade";
        aipReader = AIPReader.getAIPInstance();
        aipReader.setReaderDelegate(this);
    }

    /**
     * 设置转账金额
     */
    public void setTradeAmount(String amount) {
        sendTradeData.setAmount(amount);
    }



    /**
     * 设置收款方名称
     */
    public void setHolder_name2(String accountName) {
        sendTradeData.setHolder_name2(accountName);
    }

    /**
     * 设置PAN
     */
    public void setPan(String pan) {
        sendTradeData.setPan(pan);
    }

    /**
     * 设置收款方账号
     */
    public void setAccount2(String fund_account) {
        sendTradeData.setAccount2(fund_account);
    }


    /**
     * 设置业务代码
     */
    public void setBusinessCode(String businessCode)
    {
        sendTradeData.setBusiness_code(businessCode);

    }


    @Override
    public void onEnterTransfer() {

        // IC cards ask for a PIN only when the card requires online PIN; an IC card asking for
        // another verification fails the trade at once through the base class, since this
        // class's own failure handling is empty. Any other card type goes to track data, with no
        // PIN here.
        if (cardType == BasicReaderDelegate.CardType.IC_CARD) {
            //IC卡读取
            if (emvProcessResult.getAuthentication() == MPosEMVProcessResult.CardHolderAuthentication.ONLINE_PIN_AUTH) {
                inputPwd();
            } else {
                tradeException = true;
                super.tradeFailedProcess("终端处理失败");
            }
        } else {
            getTrackData();
        }

    }

    @Override
    public void onGetPAN(String pan) {
        // This path leaves the PAN in sendTradeData unset; setPan is the public way to fill it.
        // mOnTransferHandler must already be set in the base trade.
        mOnGetPanFinishListener.onGetPan(pan);
        mOnTransferHandler.requestTransfer(this);
    }


    @Override
    public void onEMVProcess(MPosEMVProcessResult mPosEMVProcessResult) {
        // The PAN is stored in sendTradeData before the handler is asked, so the request already
        // carries it if the transfer goes ahead.
        sendTradeData.setPan(mPosEMVProcessResult.getPan());
        emvProcessResult = mPosEMVProcessResult;
        mOnGetPanFinishListener.onGetPan(mPosEMVProcessResult.getPan());
        mOnTransferHandler.requestTransfer(this);
    }

    @Override
    protected void emvComplete() {
        Log.d(TAG, "emvComplete");

        String data = recvTradeData.getEMVData();
        MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
        try {
            byte[] bytes = StringUtil.hexStringToBytes(data);
            Hashtable<String, BERTLV> tlvObjects = TlvUtils.parseTLV(bytes);
            BERTLV tlv = null;
            // Handles the reply the same way as RechargeTrade.emvComplete: tag 91 is passed whole
            // and its last two bytes become the response code; without 91, the bytes of the return
            // code string are used; 71 and 72 scripts are added when present.
            if ((tlv = tlvObjects.get("91")) != null) {
                log("has 91 tag");

                byte[] authenticationContents = tlv.getValueBytes();
                onlineData.setIssuerAuthentication(authenticationContents);

                byte[] authorizationRespCode = new byte[2];

                System.arraycopy(authenticationContents, authenticationContents.length - 2, authorizationRespCode, 0, 2);
                onlineData.setAuthorizationRespCode(authorizationRespCode);
            } else {
                String returnCode = recvTradeData.getReturn_code();
                onlineData.setAuthorizationRespCode(returnCode.getBytes());
            }
            //发卡行脚本数据（渠道返回） 可选
            if ((tlv = tlvObjects.get("71")) != null) {
                log("has 71 tag");
                onlineData.setScript71(tlv.getValueBytes());
            }
            if ((tlv = tlvObjects.get("72")) != null) {
                log("has 72 tag");
                onlineData.setScript72(tlv.getValueBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "服务器响应数据解析错误", e);
        }
        // Called after the try, so the reader still gets an answer when parsing failed.
        aipReader.EMVComplete(onlineData);
    }


    @Override
    public void start() {
        // Unlike RechargeTrade, this sets no trade type and no progress message, so the type must
        // come from setTradeType before start.
        super.start();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    public void setOnGetPanFinishListener(TradeInterfaces.OnGetPanFinishListener onGetPanFinishListener) {
        mOnGetPanFinishListener = onGetPanFinishListener;
    }


    /**
     * Completion and failure are left empty, so this class reports no final result to any
     * listener; only the IC card refused in onEnterTransfer is told to the trade finish listener.
     */
    @Override
    protected void tradeCompleteProcess(String returnCode) {

    }

    @Override
    protected void tradeFailedProcess(String returnCode) {

    }


    public enum AccountType {
        OUT_ACCOUNT,
        IN_ACCOUNT,
    }


}
