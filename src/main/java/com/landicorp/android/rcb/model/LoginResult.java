/*
 * Holds the result of a login trade. It carries the same result fields as the other TradeResult
 * subclasses here, plus a device id. writeToParcel writes eleven values, and the private Parcel
 * constructor reached through CREATOR reads them back in that exact order, with deviceId last on
 * both sides. The accessors for the server return code and the descriptions only forward to
 * TradeResult. Those values therefore live in inherited fields, which writeToParcel reads
 * directly.
 */
package com.landicorp.android.rcb.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class LoginResult extends TradeResult implements Parcelable {

	public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
		@Override
		public LoginResult createFromParcel(Parcel in) {
			return new LoginResult(in);
		}

		@Override
		public LoginResult[] newArray(int size) {
			return new LoginResult[size];
		}
	};
	private String merchant_id = "";
	private String terminal_id = "";
	private String retriRefNum = "";
	/**
	 * With no initialisers, transactionType, resultType and traceNumber start at 0 and needVoid
	 * starts at false.
	 */
	private int transactionType;
	private int resultType;
	private boolean needVoid;
	private int traceNumber;
	/**
	 * Unlike the merchant, terminal and reference ids, deviceId has no default, so it is null
	 * until setDeviceId or the Parcel constructor sets it.
	 */
	private String deviceId;
	public LoginResult() {

	}
	/**
	 * Reads in writeToParcel's order. A new field must go at the same position on both sides, as
	 * deviceId follows terminal_id in each.
	 */
	private LoginResult(Parcel in) {
		transactionType = in.readInt();
		resultType = in.readInt();
		serverReturnCode = in.readString();
		// A nonzero byte means true, since writeToParcel writes 1 or 0.
		needVoid = in.readByte() != 0;
		resultDescription = in.readString();
		failedDescription = in.readString();
		traceNumber = in.readInt();
		retriRefNum = in.readString();
		merchant_id = in.readString();
		terminal_id = in.readString();
		deviceId = in.readString();
	}

	@Override
	public int getTransactionType() {
		return transactionType;
	}

	@Override
	public String getServerReturnCode() {
		// Forwards to TradeResult, so the value is the inherited serverReturnCode field that
		// writeToParcel writes.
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

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The wire format shared with the Parcel constructor is two ints, a string, the flag byte,
		// two strings, an int, then four strings.
		dest.writeInt(transactionType);
		dest.writeInt(resultType);
		dest.writeString(serverReturnCode);
		dest.writeByte((byte) (needVoid ? 1 : 0));
		dest.writeString(resultDescription);
		dest.writeString(failedDescription);
		dest.writeInt(traceNumber);
		dest.writeString(retriRefNum);
		dest.writeString(merchant_id);
		dest.writeString(terminal_id);
		dest.writeString(deviceId);
	}

	@Override
	public String getRetriRefNum() {
		return retriRefNum;
	}

	@Override
	public void setRetriRefNum(String retriRefNum) {
		this.retriRefNum = retriRefNum;
	}

	/**
	 * This has no TradeResult override; the value travels only in the last parcel slot.
	 */
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
