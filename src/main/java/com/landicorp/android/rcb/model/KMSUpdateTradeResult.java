/*
 * Holds the result of one update trade as a TradeResult: a result-type code, a void flag, a trace
 * number, and merchant, terminal and retrieval-reference strings. The server return code and the
 * two descriptions live in inherited TradeResult fields. Callers fill the object through setters.
 * writeToParcel flattens it into an Android Parcel, and CREATOR rebuilds it through the private
 * Parcel constructor. That constructor reads the same ten values in the same order.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KMSUpdateTradeResult extends TradeResult implements Parcelable {

    /**
     * These four ints are the codes that setResultType is meant to receive and getResultType
     * reports.
     */
    public static int RESULTTYPE_NONE = 0;// 未执行
    public static int RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER = 1; // 成功
    public static int RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER = 2; // 与服务器通信失败
    public static int RESULTTYPE_ERROR_COMMUNICATION_WITH_TERMINAL = 3; // 与金融终端通信失败

    private String merchant_id = "";
    private String terminal_id = "";
    private String retriRefNum = "";
    private int transactionType = 0;
    /**
     * A new instance reads as RESULTTYPE_NONE until a caller stores another code.
     */
    private int resultType = RESULTTYPE_NONE;
    private boolean needVoid = false;
    /**
     * Unlike the string fields, this has no initialiser, so it stays 0 until setTraceNumber or the
     * Parcel constructor sets it.
     */
    private int traceNumber;

    @Override
    public int getTransactionType() {
        return transactionType;
    }

    @Override
    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    @Override
    public boolean isNeedVoid() {
        return needVoid;
    }

    @Override
    public void setNeedVoid(boolean needVoid) {
        this.needVoid = needVoid;
    }

    public int getTraceNumber() {
        return traceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        this.traceNumber = traceNumber;
    }

    @Override
    public String getTerminal_id() {
        return terminal_id;
    }

    @Override
    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format, and the Parcel constructor must read the same types
        // in the same sequence. For example, swapping the first two writeInt calls would land
        // resultType in transactionType on the receiving side.
        dest.writeInt(transactionType);
        dest.writeInt(resultType);
        dest.writeString(serverReturnCode);
        // The flag goes out as a byte: 1 for true, 0 for false.
        dest.writeByte((byte) (needVoid ? 1 : 0));
        dest.writeString(resultDescription);
        dest.writeString(failedDescription);
        dest.writeInt(traceNumber);
        dest.writeString(retriRefNum);
        dest.writeString(merchant_id);
        dest.writeString(terminal_id);
    }

    public static final Parcelable.Creator<KMSUpdateTradeResult> CREATOR = new Parcelable.Creator<KMSUpdateTradeResult>() {
        @Override
        public KMSUpdateTradeResult createFromParcel(Parcel in) {
            // Rebuilds the object through the private Parcel constructor, which is the code that
            // reads the fields back.
            return new KMSUpdateTradeResult(in);
        }

        @Override
        public KMSUpdateTradeResult[] newArray(int size) {
            return new KMSUpdateTradeResult[size];
        }
    };

    /**
     * Leaves every field at its declared default: empty strings, zero ints, RESULTTYPE_NONE and
     * needVoid false.
     */
    public KMSUpdateTradeResult() {

    }

    private KMSUpdateTradeResult(Parcel in) {
        transactionType = in.readInt();
        resultType = in.readInt();
        serverReturnCode = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 written by writeToParcel.
        needVoid = in.readByte() != 0;
        resultDescription = in.readString();
        failedDescription = in.readString();
        traceNumber = in.readInt();
        retriRefNum = in.readString();
        merchant_id = in.readString();
        terminal_id = in.readString();
    }

    @Override
    public String getMerchant_id() {
        return merchant_id;
    }

    @Override
    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    @Override
    public String getRetriRefNum() {
        return retriRefNum;
    }

    @Override
    public void setRetriRefNum(String retriRefNum) {
        this.retriRefNum = retriRefNum;
    }
}
