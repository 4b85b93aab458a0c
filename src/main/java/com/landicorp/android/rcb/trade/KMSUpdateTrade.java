/*
 * Downloads a new master key into the card reader from a key management server over an SSL socket.
 * The steps alternate between server and reader callbacks. onConnected asks the reader for
 * terminal authentication data, which is framed and sent, and the server's reply is passed back to
 * the reader. The reader's acknowledgement triggers a key-load request, and the server's answer is
 * written to the reader as the master key. The networkProcess field records which request is in
 * flight, so onDataReceived and onError can tell the two exchanges apart. Success ends in
 * tradeCompleteProcess with "00", and any failure goes through tradeFailedProcess.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.model.KMSUpdateTradeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.mpos.network.ISocketOperatorListener;
import com.landicorp.mpos.network.SSLSocketOperator;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class KMSUpdateTrade extends BaseTrade {

    /**
     * Null until the reader first returns authentication data. While it is null or PROCESS_NONE,
     * any reply or send/receive error is handled as "unknown".
     */
    protected RequestNetworkProcess networkProcess;            // default null

    public KMSUpdateTrade(DeviceInfo deviceInfo, Context context, ServerMode serverMode) {
        super(deviceInfo, context, serverMode);
        TAG = "KMSUpdateTrade";
    }

    @Override
    public void start() {
        // 开启主密钥下载事务之前，需要先连接KMS，并由KMS下载主密钥
        // 第一步，连接KMS
        sslSocketOperator = new SSLSocketOperator(ip, port, certificate, password, timeout);
        sslSocketOperator.setSocketOperatorListener(this);

        sendTradeData = new JsonTradeData();

        // Called without a null check, so mOnTradeStartListener must be set before start.
        mOnTradeStartListener.onTradeStart();

        connectServer();
    }

    @Override
    protected void finishTrade() {
        // Only logs; closing the socket is done separately by the callers.
        Log.d(TAG, "FINISH TRADE");
    }

    protected void acquireTerminalAuthenticationData() {
        Log.d(TAG, "Acquire Terminal Authentication");

        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取终端认证数据");
        }

        aipReader.acquireTerminalAuthenticationData();
    }

    /**
     * Receives the server reply minus its 9-byte prefix; the reader answers through
     * onDispatchServerAuthenticationData.
     */
    protected void dispatchServerAuthorData(byte[] authData) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("向终端发送服务器认证数据");
        }

        aipReader.dispatchServerAuthenticationData(authData);
    }

    protected void acquireKeyLoadRequestData() {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("获取终端更新主密钥数据");
        }

        aipReader.acquireKeyLoadRequestData();
    }

    /**
     * The reader answers through onUpdateMasterKey, which completes the trade.
     */
    protected void updateMasterKey(byte[] masterKey) {
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("更新主密钥");
        }

        aipReader.updateMasterKey(masterKey);
    }

    @Override
    public void onAcquireTerminalAuthenticationData(byte[] terminalAuthData) {
        // Set before sending so the reply arriving in onDataReceived is routed to the reader's
        // server-authentication step.
        networkProcess = RequestNetworkProcess.PROCESS_TERMINALAUTHENTIACATION;

        // 第二步，发送数据（终端认证数据）
        try {
            // Frame layout: five 0x00 bytes, two 0x30 bytes, then the terminal data. For example,
            // 32 bytes of data give a 39-byte frame, which sendDataToServer grows to 41 with its
            // length prefix.
            byte[] sendData = new byte[terminalAuthData.length + 7];

            int index = 0;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x30;
            sendData[index++] = 0x30;
            System.arraycopy(terminalAuthData, 0, sendData, index, terminalAuthData.length);

            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("获取终端认证数据成功");
            }
            sendDataToServer(sendData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            // Resetting the phase makes any later reply or socket error fall into the "unknown"
            // branches.
            networkProcess = RequestNetworkProcess.PROCESS_NONE;

            tradeFailedProcess("获取终端认证数据失败");
        }
    }

    @Override
    public void onDispatchServerAuthenticationData() {
        // 第四步，向服务器发送获取密钥下载请求消息
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("服务器认证成功");
        }
        // The reader has accepted the server's authentication data, so the second exchange, the
        // key-load request, starts here.
        acquireKeyLoadRequestData();
    }

    @Override
    public void onAcquireKeyLoadRequestData(byte[] keyLoadRequestData) {
        // Switches routing so the next reply is treated as the master key download.
        networkProcess = RequestNetworkProcess.PROCESS_DOWNLOADMASTERKEY;

        // 第五步，发送数据（密钥下载请求数据）
        try {
            // Same 7-byte header as the authentication frame.
            byte[] sendData = new byte[keyLoadRequestData.length + 7];

            int index = 0;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x00;
            sendData[index++] = 0x30;
            sendData[index++] = 0x30;
            System.arraycopy(keyLoadRequestData, 0, sendData, index, keyLoadRequestData.length);

            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("获取主密钥下载数据成功");
            }
            sendDataToServer(sendData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            tradeFailedProcess("获取主密钥下载数据失败");
        }
    }

    @Override
    public void onUpdateMasterKey() {
        // The reader finishing the key update is the only success path in this class, and it
        // always reports "00".
        tradeCompleteProcess("00");
    }

    @Override
    protected boolean isNeedCalMac() {
        return true;
    }

    @Override
    protected void connectServer() {

        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("连接KMS服务器");
        }
        sslSocketOperator.connect();
    }

    protected void sendDataToServer(byte[] sendData) throws UnsupportedEncodingException {
        // 给发送报文添加网络受控方的2字节长度
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("发送数据");
        }

        // Two-byte big-endian length of the frame, not counting the prefix itself. For example,
        // 300 bytes (0x012C) give 0x01, 0x2C; lengths above 65535 keep only their low 16 bits.
        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = (byte) ((sendData.length >> 8) & 0xff);
        lengthBytes[1] = (byte) (sendData.length & 0xff);

        byte[] sendMessage = new byte[sendData.length + 2];
        System.arraycopy(lengthBytes, 0, sendMessage, 0, lengthBytes.length);
        System.arraycopy(sendData, 0, sendMessage, 2, sendData.length);
        sslSocketOperator.send(sendMessage);
    }

    //<editor-fold desc="SocketOperatorListener">
    @Override
    public void onConnected() {
        // 第一步，连接KMS
        if (mOnTradeProgressListener != null) {
            mOnTradeProgressListener.onTradeProgress("连接KMS服务器成功");
        }

        // The first server message needs the reader's authentication data, so connecting triggers
        // that reader request rather than a send.
        acquireTerminalAuthenticationData();
    }

    @Override
    public void onDataReceived(byte[] receiveData) {
        Log.d(TAG, "接收数据成功");

        if (networkProcess == RequestNetworkProcess.PROCESS_TERMINALAUTHENTIACATION) {
            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("接收服务器认证数据成功");
            }
            // Drops the first 9 bytes, as many as the 2-byte length plus the 7-byte header used on
            // send. receiveData must hold at least 9 bytes.
            byte[] serverOutData = new byte[receiveData.length - 9];
            System.arraycopy(receiveData, 9, serverOutData, 0, serverOutData.length);

            dispatchServerAuthorData(serverOutData);
        } else if (networkProcess == RequestNetworkProcess.PROCESS_DOWNLOADMASTERKEY) {
            if (mOnTradeProgressListener != null) {
                mOnTradeProgressListener.onTradeProgress("接收主密钥下载数据成功");
            }
            // The connection is closed before the key is written, since no further server exchange
            // follows.
            disconnectServer();

            byte[] masterKeyData = new byte[receiveData.length - 9];
            System.arraycopy(receiveData, 9, masterKeyData, 0, masterKeyData.length);

            updateMasterKey(masterKeyData);
        } else {
            // A reply that arrives with no request in flight ends the trade.
            tradeFailedProcess("unknown");
        }
    }

    @Override
    public void onError(ISocketOperatorListener.SocketOperatorError error) {
        // CONNECTED_FIAILED is reported as a connection error in any phase. SEND_FAILED is
        // reported by phase, and every other error is reported by phase as a receive failure.
        if (error == ISocketOperatorListener.SocketOperatorError.CONNECTED_FIAILED) {
            tradeFailedProcess("连接KMS服务器出错");
        } else if (error == ISocketOperatorListener.SocketOperatorError.SEND_FAILED) {
            if (networkProcess == RequestNetworkProcess.PROCESS_TERMINALAUTHENTIACATION) {
                tradeFailedProcess("发送终端认证数据失败");
            } else if (networkProcess == RequestNetworkProcess.PROCESS_DOWNLOADMASTERKEY) {
                tradeFailedProcess("发送主密钥下载请求数据失败");
            } else {
                tradeFailedProcess("unknown");
            }
        } else {
            if (networkProcess == RequestNetworkProcess.PROCESS_TERMINALAUTHENTIACATION) {
                tradeFailedProcess("接收服务器认证数据失败");
            } else if (networkProcess == RequestNetworkProcess.PROCESS_DOWNLOADMASTERKEY) {
                tradeFailedProcess("接收主密钥下载数据失败");
            } else {
                tradeFailedProcess("unknown");
            }
        }
    }
    //</editor-fold>

    @Override
    protected void tradeCompleteProcess(String serverReturnCode) {
        // Disconnects again on the normal path too, where onDataReceived has already closed the
        // socket.
        disconnectServer();
        finishTrade();

        KMSUpdateTradeResult tradeResult = new KMSUpdateTradeResult();

        tradeResult.setTransactionType(tradeType);
        tradeResult.setResultType(KMSUpdateTradeResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
        tradeResult.setServerReturnCode(serverReturnCode);

        // The outcome text depends on the inherited tradeType; a type matching none of the
        // branches leaves the description and void flag unset here.
        if (tradeType == AipGlobalParams.TERMLOGIN) {
            if (serverReturnCode.equalsIgnoreCase("00")) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易成功");
                tradeResult.setFailedDescription(null);
            } else {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(null);
            }
        } else if (tradeType == AipGlobalParams.CONSUME || tradeType == AipGlobalParams.VOID) {
            if (serverReturnCode.equalsIgnoreCase("00")) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易成功");
                tradeResult.setFailedDescription(null);
            } else if (serverReturnCode.equalsIgnoreCase("96") ||
                    serverReturnCode.equalsIgnoreCase("卡片拒绝")) {
                tradeResult.setNeedVoid(true);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(null);
            } else {
                tradeResult.setNeedVoid(false);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(null);
            }
        } else if (tradeType == AipGlobalParams.REVOKE || tradeType == AipGlobalParams.AUTOVOID || tradeType == AipGlobalParams.BALANCE) {
            if (serverReturnCode.equalsIgnoreCase("00")) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易成功");
                tradeResult.setFailedDescription(null);
            } else {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(null);
            }
        }

        if (mOnTradeFinishListener != null) {
            mOnTradeFinishListener.onTradeResult(tradeResult);
        }
    }

    @Override
    protected void tradeFailedProcess(String errorInfo) {

        // IC卡交易先停止EMV流程
        if (!tradeException && cardType == BasicReaderDelegate.CardType.IC_CARD) {
            tradeException = true;
            this.errorCode = errorInfo;
            emvStop();
        }else {
            disconnectServer();
            finishTrade();

            KMSUpdateTradeResult tradeResult = new KMSUpdateTradeResult();

            tradeResult.setTransactionType(tradeType);
            tradeResult.setResultType(KMSUpdateTradeResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
            // This path has no server code, so it stays null.
            tradeResult.setServerReturnCode(null);

            if (tradeType == AipGlobalParams.TERMLOGIN) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(errorInfo);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            } else if (tradeType == AipGlobalParams.CONSUME || tradeType == AipGlobalParams.VOID) {
                // Only these two exact messages request a void; none of the messages this class
                // passes equals either of them.
                if (errorInfo.equalsIgnoreCase("发送数据失败") || errorInfo.equalsIgnoreCase("接收数据失败")) {
                    tradeResult.setNeedVoid(true);
                    tradeResult.setResultDescription("交易失败");
                    tradeResult.setFailedDescription(errorInfo);
                    tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
                } else {
                    tradeResult.setNeedVoid(false);
                    tradeResult.setResultDescription("交易失败");
                    tradeResult.setFailedDescription(errorInfo);
                    tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
                }
            } else if (tradeType == AipGlobalParams.REVOKE) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(errorInfo);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            } else if (tradeType == AipGlobalParams.AUTOVOID) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(errorInfo);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            } else if (tradeType == AipGlobalParams.BALANCE) {
                tradeResult.setNeedVoid(false);
                tradeResult.setResultDescription("交易失败");
                tradeResult.setFailedDescription(errorInfo);
                tradeResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
            }

            if (mOnTradeFinishListener != null) {
                // The listeners are cleared only after this callback has run.
                mOnTradeFinishListener.onTradeFailed(errorInfo, tradeResult.getResultDescription());
            }
            clearListeners();
        }
    }
    /**
     * Phase marker read by onDataReceived and onError; PROCESS_NONE is set after a failed
     * authentication send.
     */
    protected enum RequestNetworkProcess {
        PROCESS_NONE,
        PROCESS_TERMINALAUTHENTIACATION,
        PROCESS_DOWNLOADMASTERKEY;
    }
}
