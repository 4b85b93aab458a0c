/*
 * Carries the outcome of a cash receipts trade: an amount, receiving and paying card numbers and a
 * response code, on top of the common TradeResult data. It holds its own transaction type, result
 * type, void flag and trace number, and forwards the return code and description accessors to the
 * superclass. Parcelling writes eleven values in a set order. The private Parcel constructor,
 * reached through CREATOR or getCreator, reads them back in that same order.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CashReceiptsResult extends TradeResult implements Parcelable {
    public static final Parcelable.Creator<CashReceiptsResult> CREATOR = new Parcelable.Creator<CashReceiptsResult>() {
        @Override // android.os.Parcelable.Creator
        public CashReceiptsResult createFromParcel(Parcel in) {
            return new CashReceiptsResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public CashReceiptsResult[] newArray(int size) {
            return new CashReceiptsResult[size];
        }
    };
    /**
     * The amount and the two card numbers default to empty strings; respCode has no default and
     * stays null until it is set.
     */
    private String amount;
    private boolean needVoid;
    private String payCardNo;
    private String respCode;
    private String reveiveCardNo;
    private int resultType;
    private int traceNumber;
    private int transactionType;

    /**
     * The int fields and needVoid keep Java defaults, so transactionType, resultType and
     * traceNumber start at 0 and needVoid starts false.
     */
    public CashReceiptsResult() {
        this.amount = "";
        this.reveiveCardNo = "";
        this.payCardNo = "";
    }

    /**
     * The empty-string defaults are overwritten by the reads below, so a null written for the
     * amount or a card number comes back as null, not as an empty string.
     */
    private CashReceiptsResult(Parcel in) {
        this.amount = "";
        this.reveiveCardNo = "";
        this.payCardNo = "";
        // These reads must follow the same order as writeToParcel.
        this.transactionType = in.readInt();
        this.resultType = in.readInt();
        this.serverReturnCode = in.readString();
        // A nonzero byte becomes true, mirroring the 1 or 0 written for the flag.
        this.needVoid = in.readByte() != 0;
        this.resultDescription = in.readString();
        this.failedDescription = in.readString();
        this.traceNumber = in.readInt();
        this.amount = in.readString();
        this.reveiveCardNo = in.readString();
        this.payCardNo = in.readString();
        this.respCode = in.readString();
    }

    public String getRespCode() {
        return this.respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReveiveCardNo() {
        return this.reveiveCardNo;
    }

    public void setReveiveCardNo(String reveiveCardNo) {
        this.reveiveCardNo = reveiveCardNo;
    }

    public String getPayCardNo() {
        return this.payCardNo;
    }

    public void setPayCardNo(String payCardNo) {
        this.payCardNo = payCardNo;
    }

    /**
     * Reads this class's own field, which setTransactionType below also writes.
     */
    @Override // com.landicorp.android.rcb.model.TradeResult
    public int getTransactionType() {
        return this.transactionType;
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

    /**
     * Returns the same static CREATOR instance on each call, for callers that prefer a method to
     * the field.
     */
    public static Parcelable.Creator<CashReceiptsResult> getCreator() {
        return CREATOR;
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
        // The order here is the contract: transactionType, resultType, serverReturnCode, the
        // needVoid byte, the two descriptions, traceNumber, then amount, receiving card, paying
        // card and respCode. A new field must be appended at the same position in both this method
        // and the Parcel constructor.
        dest.writeInt(this.transactionType);
        dest.writeInt(this.resultType);
        dest.writeString(this.serverReturnCode);
        dest.writeByte((byte) (this.needVoid ? 1 : 0));
        dest.writeString(this.resultDescription);
        dest.writeString(this.failedDescription);
        dest.writeInt(this.traceNumber);
        dest.writeString(this.amount);
        dest.writeString(this.reveiveCardNo);
        dest.writeString(this.payCardNo);
        // respCode is written last, so it is also the last value the Parcel constructor reads.
        dest.writeString(this.respCode);
    }
}
