/*
 * Runs a card recharge. The caller puts the batch and amount into sendTradeData, and start marks
 * the trade as a recharge before handing control to the base trade. emvComplete turns the server's
 * EMV reply into online data for the card reader. tradeCompleteProcess builds a RechargeResult
 * from the sent and received trade data and reports it. For three failure codes it then starts an
 * automatic reversal over SSL and reports the same result object a second time once that reversal
 * ends.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.mpos.reader.AIPReader;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

public class RechargeTrade extends BaseTrade {

    /**
     * Takes the reader from AIPReader.getAIPInstance and registers this trade as its delegate, so
     * the reader's callbacks reach this object's overrides.
     */
    public RechargeTrade(DeviceInfo deviceInfo, Context context, ServerMode serverMode) {
        super(deviceInfo, context, serverMode);
        aipReader = AIPReader.getAIPInstance();
        aipReader.setReaderDelegate(this);
    }

    public void setTradeBatch(String tradeBatch) {
        sendTradeData.setTradeBatch(tradeBatch);
    }

    public void setAmount(String amount) {
        sendTradeData.setAmount(amount);
    }

    public void setOnRechargeFinishListener(TradeInterfaces.OnRechargeFinishListener onRechargeFinishListener) {
        mOnRechargeFinishListener = onRechargeFinishListener;
    }

    @Override
    protected void emvComplete() {
        // The reply is a hex string of BER-TLV objects. EMV tag 91 (issuer authentication data) is
        // passed on whole, and its last two bytes also become the authorization response code. For
        // example, a 10-byte 91 value gives bytes 8 and 9 as the code.
        String data = recvTradeData.getEMVData();
        MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
        try {
            byte[] bytes = StringUtil.hexStringToBytes(data);
            Hashtable<String, BERTLV> tlvObjects = TlvUtils.parseTLV(bytes);
            BERTLV tlv = null;
            if ((tlv = tlvObjects.get("91")) != null) {
                log("has 91 tag");

                byte[] authenticationContents = tlv.getValueBytes();
                onlineData.setIssuerAuthentication(authenticationContents);

                byte[] authorizationRespCode = new byte[2];

                // A 91 value shorter than two bytes makes arraycopy throw; the catch below logs
                // it, and the reader still gets whatever onlineData holds at that point.
                System.arraycopy(authenticationContents, authenticationContents.length - 2, authorizationRespCode, 0, 2);
                onlineData.setAuthorizationRespCode(authorizationRespCode);
            } else {
                // Without tag 91, the server's return code string is sent as its bytes instead;
                // for example, "00" becomes 0x30 0x30.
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
        // Runs after the try even when parsing failed, so the reader is still told to finish the
        // EMV flow.
        aipReader.EMVComplete(onlineData);
    }


    @Override
    public void start() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("设备认证中");
        }
        // The trade type is set before super.start so that the base flow runs as a recharge.
        setTradeType(AipGlobalParams.NS_RECHARGE);
        super.start();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    @Override
    protected void tradeCompleteProcess(String returnCode) {
        // The server link and the trade are closed before the result is built, so the reversal
        // below opens its own connection.
        disconnectServer();
        finishTrade();
        //充值交易结果
        final RechargeResult rechargeResult = new RechargeResult();
        rechargeResult.setTrans_type(tradeType);
        rechargeResult.setServerReturnCode(returnCode);
        // Only "00", in any letter case, counts as success; returnCode must be non-null here.
        if (returnCode.equalsIgnoreCase("00")) {
            rechargeResult.setResultDescription("交易成功");
            rechargeResult.setFailedDescription(null);
        } else {
            rechargeResult.setResultDescription(recvTradeData.getReturn_describe());
            rechargeResult.setFailedDescription(null);
            rechargeResult.setNeedVoid(false);
            rechargeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            rechargeResult.setTrans_type(AipGlobalParams.NS_RECHARGE);
            // Only these three codes set needVoid. Any other failure, for example "51", is
            // reported once with needVoid false and no reversal.
            if (returnCode.equalsIgnoreCase("A0")
                    || returnCode.equalsIgnoreCase("96")
                    || returnCode.equalsIgnoreCase("68")) {
                rechargeResult.setNeedVoid(true);
            }

        }
        rechargeResult.setMerchant_id(recvTradeData.getMerchant_id());
        rechargeResult.setTerminal_id(recvTradeData.getTerminal_id());
        rechargeResult.setRetriRefNum(recvTradeData.getRetriRefNum());
        rechargeResult.setTransDate(recvTradeData.getPos_date());
        rechargeResult.setTransTime(recvTradeData.getHost_time());
        rechargeResult.setPayCardNo(recvTradeData.getPan());
        rechargeResult.setAmount(sendTradeData.getAmount());
        rechargeResult.setRefferNO(recvTradeData.getRetriRefNum());
        rechargeResult.setAuthorNO(recvTradeData.getAuth_code());
        rechargeResult.setPsam_no(recvTradeData.getPsam_no());
        rechargeResult.setFund_type(recvTradeData.getFund_type());
        // This is the first report. When needVoid is set, the reversal callbacks change this same
        // rechargeResult and report it again.
        if (mOnRechargeFinishListener != null) {
            mOnRechargeFinishListener.onRechargeResult(rechargeResult);
        }
        if (rechargeResult.isNeedVoid()) {
            // The reversal always uses SSL with payConfirmIp, payConfirmPort and the stored
            // certificate and password, whatever serverMode this trade was built with; the old
            // trace taken from sendTradeData names the transaction to reverse.
            final AutoVOIDTrade autoVOIDTrade = new AutoVOIDTrade(deviceInfo, context, ServerMode.SSL);
            autoVOIDTrade.setSSLServerAddress(payConfirmIp, payConfirmPort, certificate, password);
            autoVOIDTrade.setTradeType(AipGlobalParams.AUTOVOID);
            autoVOIDTrade.setOldTrace(sendTradeData.getTrace());
            System.out.println("原交易号:" + sendTradeData.getTrace());
            autoVOIDTrade.setOldTransactionType(AipGlobalParams.NS_RECHARGE);
            autoVOIDTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
                @Override
                public void onTradeStart() {
                    if (mOnTradeProgressListener != null) {
                        mOnTradeProgressListener.onTradeProgress("交易异常，冲正中...");
                    }
                }
            });
            autoVOIDTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {

                @Override
                public void onTradeFailed(String errorCode, String errorMessage) {
                    // A failed reversal is reported with code "99" and the reversal's error
                    // message appended to the description.
                    rechargeResult.setResultDescription("冲正失败，" + errorMessage);
                    rechargeResult.setServerReturnCode("99");
                    if (mOnRechargeFinishListener != null) {
                        mOnRechargeFinishListener.onRechargeResult(rechargeResult);
                    }
                }

                @Override
                public void onTradeResult(TradeResult tradeResult) {
                    // A successful reversal is reported as "00" even though the recharge itself
                    // failed; the description tells the caller that a reversal happened.
                    rechargeResult.setResultDescription("冲正完成。");
                    rechargeResult.setFailedDescription(tradeResult.getFailedDescription());
                    rechargeResult.setServerReturnCode("00");
                    rechargeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
                    if (mOnRechargeFinishListener != null) {
                        mOnRechargeFinishListener.onRechargeResult(rechargeResult);
                    }
                }
            });
            autoVOIDTrade.start();
        }
    }


}
