/*
 * Carries the outcome of a balance trade, adding a fund type and an additional amount string to
 * the fields it shares with TradeResult. It keeps its own transaction type, result type, void flag
 * and trace number. The server return code and the two descriptions live in inherited fields, and
 * the overriding accessors just delegate to them. Instances are passed as Parcelables:
 * writeToParcel flattens nine values, and the private Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BalanceResult extends TradeResult {
    /**
     * Android finds this static field by name to rebuild instances from a Parcel; newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<BalanceResult> CREATOR = new Parcelable.Creator<BalanceResult>() {
        @Override // android.os.Parcelable.Creator
        public BalanceResult createFromParcel(Parcel in) {
            return new BalanceResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public BalanceResult[] newArray(int size) {
            return new BalanceResult[size];
        }
    };
    /**
     * Both strings start null and travel through the parcel as nullable strings.
     */
    private String addi_amount;
    private String fund_type;
    private boolean needVoid;
    private int resultType;
    private int traceNumber;
    private int transactionType;

    public String getFund_type() {
        return this.fund_type;
    }

    public void setFund_type(String fund_type) {
        this.fund_type = fund_type;
    }

    public String getAddi_amount() {
        return this.addi_amount;
    }

    public void setAddi_amount(String addi_amount) {
        this.addi_amount = addi_amount;
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public String getServerReturnCode() {
        return super.getServerReturnCode();
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public void setServerReturnCode(String serverReturnCode) {
        super.setServerReturnCode(serverReturnCode);
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public String getResultDescription() {
        return super.getResultDescription();
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public void setResultDescription(String resultDescription) {
        super.setResultDescription(resultDescription);
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public String getFailedDescription() {
        return super.getFailedDescription();
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public void setFailedDescription(String failedDescription) {
        super.setFailedDescription(failedDescription);
    }

    /**
     * Starts with transaction type 0, the inherited RESULTTYPE_NONE result type and no void
     * needed; the trace number stays 0 and the strings stay null.
     */
    public BalanceResult() {
        this.transactionType = 0;
        this.resultType = RESULTTYPE_NONE;
        this.needVoid = false;
    }

    /**
     * Returns this class's own field, so a caller holding a TradeResult reference still reads this
     * value through dynamic dispatch.
     */
    @Override // com.landicorp.android.rcb.model.TradeResult
    public int getTransactionType() {
        return this.transactionType;
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public int getResultType() {
        return this.resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public boolean isNeedVoid() {
        return this.needVoid;
    }

    @Override // com.landicorp.android.rcb.model.TradeResult
    public void setNeedVoid(boolean needVoid) {
        this.needVoid = needVoid;
    }

    public int getTraceNumber() {
        return this.traceNumber;
    }

    public void setTraceNumber(int traceNumber) {
        this.traceNumber = traceNumber;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.transactionType);
        dest.writeInt(this.resultType);
        dest.writeString(this.serverReturnCode);
        // The boolean is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.needVoid ? 1 : 0));
        dest.writeString(this.resultDescription);
        dest.writeString(this.failedDescription);
        dest.writeInt(this.traceNumber);
        dest.writeString(this.fund_type);
        dest.writeString(this.addi_amount);
    }

    private BalanceResult(Parcel in) {
        this.transactionType = in.readInt();
        this.resultType = in.readInt();
        this.serverReturnCode = in.readString();
        // Any nonzero byte reads back as true, matching the 1 written for true.
        this.needVoid = in.readByte() != 0;
        this.resultDescription = in.readString();
        this.failedDescription = in.readString();
        this.traceNumber = in.readInt();
        this.fund_type = in.readString();
        this.addi_amount = in.readString();
    }
}
