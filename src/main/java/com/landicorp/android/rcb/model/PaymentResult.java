/*
 * Holds the result of a payment trade. It carries result codes, a void flag, a trace number, and
 * merchant, terminal and reference ids. It also holds the transaction date and time, reference and
 * authorisation numbers, an amount and two card numbers. Everything is a string except the ints
 * and the flag. writeToParcel and the private Parcel constructor used by CREATOR handle seventeen
 * values in one fixed order. The ten shared with the other result classes come first, then the
 * seven payment fields. The return-code and description accessors forward to TradeResult, whose
 * fields are read directly when parcelling.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentResult extends TradeResult implements Parcelable {

	public static final Parcelable.Creator<PaymentResult> CREATOR = new Parcelable.Creator<PaymentResult>() {
		@Override
		public PaymentResult createFromParcel(Parcel in) {
			return new PaymentResult(in);
		}

		@Override
		public PaymentResult[] newArray(int size) {
			return new PaymentResult[size];
		}
	};
	/**
	 * String fields start empty, so getters return "" rather than null until a setter or the
	 * Parcel constructor replaces them.
	 */
	private String merchant_id = "";
	private String terminal_id = "";
	private String retriRefNum = "";
	private String transDate = "";
	private String transTime = "";
	private String refferNO = "";
	private String authorNO = "";
	/**
	 * The amount is kept as text, so no numeric format or range is checked. Whatever the setter
	 * receives is parcelled unchanged.
	 */
	private String amount = "";
	private String reveiveCardNo = "";
	private String payCardNo = "";
	/**
	 * With no initialisers, these ints start at 0 and needVoid starts at false.
	 */
	private int transactionType;
	private int resultType;
	private boolean needVoid;
	private int traceNumber;

	public PaymentResult() {

	}

	/**
	 * Reads fields strictly in the sequence writeToParcel wrote them.
	 */
	private PaymentResult(Parcel in) {
		transactionType = in.readInt();
		resultType = in.readInt();
		serverReturnCode = in.readString();
		// Any nonzero byte reads as true, matching the 1 or 0 that was written.
		needVoid = in.readByte() != 0;
		resultDescription = in.readString();
		failedDescription = in.readString();
		traceNumber = in.readInt();
		retriRefNum = in.readString();
		merchant_id = in.readString();
		terminal_id = in.readString();
		// The seven payment fields follow the ten common ones, mirroring writeToParcel from
		// transDate through payCardNo.
		transDate = in.readString();
		transTime = in.readString();
		refferNO = in.readString();
		authorNO = in.readString();
		amount = in.readString();
		reveiveCardNo = in.readString();
		payCardNo = in.readString();
	}

	@Override
	public String getTransDate() {
		return transDate;
	}

	@Override
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	@Override
	public String getTransTime() {
		return transTime;
	}

	@Override
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	@Override
	public String getRefferNO() {
		return refferNO;
	}

	@Override
	public void setRefferNO(String refferNO) {
		this.refferNO = refferNO;
	}

	@Override
	public String getAuthorNO() {
		return authorNO;
	}

	@Override
	public void setAuthorNO(String authorNO) {
		this.authorNO = authorNO;
	}

	@Override
	public int getTransactionType() {
		return transactionType;
	}

	@Override
	public String getServerReturnCode() {
		// Forwards to TradeResult; the value is the inherited serverReturnCode field.
		return super.getServerReturnCode();
	}

	@Override
	public void setServerReturnCode(String serverReturnCode) {
		super.setServerReturnCode(serverReturnCode);
	}

	@Override
	public String getResultDescription() {
		return super.getResultDescription();
	}

	@Override
	public void setResultDescription(String resultDescription) {
		super.setResultDescription(resultDescription);
	}

	@Override
	public String getFailedDescription() {
		return super.getFailedDescription();
	}

	@Override
	public void setFailedDescription(String failedDescription) {
		super.setFailedDescription(failedDescription);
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
	public String getMerchant_id() {
		return merchant_id;
	}

	@Override
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getReveiveCardNo() {
		return reveiveCardNo;
	}

	public void setReveiveCardNo(String reveiveCardNo) {
		this.reveiveCardNo = reveiveCardNo;
	}

	public String getPayCardNo() {
		return payCardNo;
	}

	public void setPayCardNo(String payCardNo) {
		this.payCardNo = payCardNo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the ten common values first, then the payment ones. The constructor relies on
		// that order: moving amount before authorNO would swap those two strings on the receiving
		// side.
		dest.writeInt(transactionType);
		dest.writeInt(resultType);
		dest.writeString(serverReturnCode);
		// true becomes byte 1 and false becomes byte 0.
		dest.writeByte((byte) (needVoid ? 1 : 0));
		dest.writeString(resultDescription);
		dest.writeString(failedDescription);
		dest.writeInt(traceNumber);
		dest.writeString(retriRefNum);
		dest.writeString(merchant_id);
		dest.writeString(terminal_id);
		dest.writeString(transDate);
		dest.writeString(transTime);
		dest.writeString(refferNO);
		dest.writeString(authorNO);
		dest.writeString(amount);
		dest.writeString(reveiveCardNo);
		dest.writeString(payCardNo);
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
