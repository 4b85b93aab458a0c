/*
 * Runs a cash-receipt trade of type NS_RECEIPE through the BaseTrade flow with a MAC. emvComplete
 * turns the server's EMV data into online data for the card. tradeCompleteProcess builds a
 * CashReceiptsResult for mOnCashReceiptsFinishListener. An A0 or 96 reply also starts an
 * AutoVOIDTrade that reverses this trade by its trace.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.CashReceiptsResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.TradeResult;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Hashtable;

public class CashReceiptsTrade extends BaseTrade {

    public CashReceiptsTrade(DeviceInfo aipDevice, Context context, ServerMode serverMode) {
        super(aipDevice, context, serverMode);
    }

    public void setTradeBatch(String tradeBatch) {
        sendTradeData.setTradeBatch(tradeBatch);
    }

    public void setAmount(String amount) {
        sendTradeData.setAmount(amount);
    }

    /**
     * 设置业务码
     *
     * @param businessCode
     */
    public void setBusinessCode(String businessCode) {
        sendTradeData.setBusiness_code(businessCode);
    }

    public void setOrderNum(String ordernum) {
        sendTradeData.setOrdernum(ordernum);
    }

    public void setOnCashReceiptsFinishListener(TradeInterfaces.OnCashReceiptsFinishListener listener) {
        mOnCashReceiptsFinishListener = listener;
    }

    @Override
    protected void emvComplete() {

        /*读取后台返回的脚本*/
        String tlv = recvTradeData.getEMVData();


        MPosPBOCOnlineData onlineData = new MPosPBOCOnlineData();
        try {
            // EMVData is a hex string of BER-TLV items, looked up by tag. Any parsing error is
            // caught below, and the card still gets whatever online data was set before the error.
            byte[] data = StringUtil.hexStringToBytes(tlv);
            Hashtable<String, BERTLV> hashTable = TlvUtils.parseTLV(data);

            BERTLV t;

            // 91
            t = hashTable.get("91");
            if (t != null) {
                log("has 91 tag");
                byte[] d91 = t.getValueBytes();

                onlineData.setIssuerAuthentication(d91);

                byte[] authRespCode = new byte[2];

                // The last two bytes of the tag 91 value are used as the authorization response
                // code. A value shorter than two bytes throws and is caught below.
                System.arraycopy(d91, d91.length - 2, authRespCode, 0, 2);

                onlineData.setAuthorizationRespCode(authRespCode);
            } else {
                // 8A
                String returnCode = recvTradeData.getReturn_code();
                // Without tag 91, the server return code's bytes stand in as the authorization
                // response code.
                onlineData.setAuthorizationRespCode(returnCode.getBytes());
            }

            // 71
            t = hashTable.get("71");
            if (t != null) {
                log("has 71 tag");
                byte[] d71 = t.getValueBytes();
                onlineData.setScript71(d71);
            }

            // 72
            t = hashTable.get("72");
            if (t != null) {
                log("has 72 tag");
                byte[] d72 = t.getValueBytes();
                onlineData.setScript72(d72);
            }

        } catch (Exception e) {
            // Errors are only logged. EMVComplete must still be called so that the card session
            // can finish.
            Log.e(TAG, "服务器响应数据解析错误", e);
        }

        // The online data is passed to the reader even if it is empty.
        aipReader.EMVComplete(onlineData);
    }

    @Override
    public void start() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("设备认证中");
        }
        // 设置交易类型
        setTradeType(AipGlobalParams.NS_RECEIPE);
        super.start();
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    /**
     * 交易完成回调
     */
    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {
        disconnectServer();
        finishTrade();
        CashReceiptsResult cashReceiptsResult = new CashReceiptsResult();
        cashReceiptsResult.setTransactionType(tradeType);
        cashReceiptsResult.setResultType(CashReceiptsResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        // 设置服务端返回码
        cashReceiptsResult.setServerReturnCode(serverReturnCode);
        cashReceiptsResult.setNeedVoid(false);
        // serverReturnCode must not be null, or this throws before any result is delivered.
        if (serverReturnCode.equalsIgnoreCase("00")) {
            cashReceiptsResult.setNeedVoid(false);
            cashReceiptsResult.setResultDescription("交易成功");
            cashReceiptsResult.setFailedDescription(null);
        } else {
            cashReceiptsResult.setNeedVoid(false);
            cashReceiptsResult.setResultDescription(recvTradeData.getReturn_describe());
            cashReceiptsResult.setFailedDescription(null);
            cashReceiptsResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            cashReceiptsResult.setTrans_type(AipGlobalParams.NS_RECEIPE);
            // Only A0 and 96 mark the trade for reversal. Other failure codes are reported without
            // one.
            if (serverReturnCode.equalsIgnoreCase("A0") || serverReturnCode.equalsIgnoreCase("96")) {
                cashReceiptsResult.setNeedVoid(true);
            }
        }

        if (cashReceiptsResult.isNeedVoid()) {
            // The reversal uses a new SSL trade to the pay-confirm address with this trade's
            // certificate and password. Its old trace comes from this trade's reply.
            final AutoVOIDTrade autoVOIDTrade = new AutoVOIDTrade(deviceInfo, context, ServerMode.SSL);
            autoVOIDTrade.setSSLServerAddress(payConfirmIp, payConfirmPort, certificate, password);
            autoVOIDTrade.setTradeType(AipGlobalParams.AUTOVOID);
            autoVOIDTrade.setOldTrace(recvTradeData.getTrace());
            autoVOIDTrade.setOldTransactionType(AipGlobalParams.NS_RECEIPE);
            autoVOIDTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
                @Override
                public void onTradeStart() {
                    if (CashReceiptsTrade.this.mOnTradeProgressListener != null) {
                        CashReceiptsTrade.this.mOnTradeProgressListener.onTradeProgress("交易异常，冲正中。。。");
                    }
                }
            });

            // These callbacks write into the same result object that is passed to
            // mOnCashReceiptsFinishListener below.
            autoVOIDTrade.setOnTradeFinishListener(new TradeInterfaces.OnTradeFinishListener() {
                @Override
                public void onTradeResult(TradeResult tradeResult) {
                    cashReceiptsResult.setResultDescription("冲正完成。");
                    cashReceiptsResult.setFailedDescription(tradeResult.getFailedDescription());
                }

                @Override
                public void onTradeFailed(String errorCode, String errorReason) {
                    cashReceiptsResult.setResultDescription("冲正失败。");
                    cashReceiptsResult.setFailedDescription(errorReason);
                }
            });
            autoVOIDTrade.start();
        }
        // The result is filled and delivered whether or not a reversal was started. The date comes
        // from the reply's POS date and the time from the request's host time.
        cashReceiptsResult.setMerchant_id(recvTradeData.getMerchant_id());
        cashReceiptsResult.setTerminal_id(recvTradeData.getTerminal_id());
        cashReceiptsResult.setRetriRefNum(recvTradeData.getRetriRefNum());
        cashReceiptsResult.setTransDate(recvTradeData.getPos_date());
        cashReceiptsResult.setTransTime(sendTradeData.getHost_time());
        cashReceiptsResult.setPayCardNo(sendTradeData.getPan());
        cashReceiptsResult.setAmount(sendTradeData.getAmount());
        cashReceiptsResult.setRefferNO(recvTradeData.getRetriRefNum());
        cashReceiptsResult.setAuthorNO(recvTradeData.getAuth_code());
        cashReceiptsResult.setPsam_no(recvTradeData.getPsam_no());
        if (mOnCashReceiptsFinishListener != null) {
            mOnCashReceiptsFinishListener.onCashReceiptsResult(cashReceiptsResult);
        }
    }
}
