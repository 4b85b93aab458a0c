/*
 * Holds the result of a recharge trade. It carries psam_no, reference, return-code, terminal and
 * merchant strings, a transaction name and two type ints, a mac string, card numbers, an amount,
 * fund_type and a trace number. These sit alongside the TradeResult return code, descriptions and
 * void flag. writeToParcel writes nineteen values, and the private Parcel constructor reached
 * through CREATOR reads them back in the same order. Unlike the other result classes, the void
 * flag goes through the inherited isNeedVoid and setNeedVoid rather than a field here, and no
 * result-type code is parcelled.
 */
package com.landicorp.android.rcb.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RechargeResult extends TradeResult implements Parcelable {
    public static final Parcelable.Creator<RechargeResult> CREATOR = new Parcelable.Creator<RechargeResult>() {
        @Override // android.os.Parcelable.Creator
        public RechargeResult createFromParcel(Parcel in) {
            return new RechargeResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public RechargeResult[] newArray(int size) {
            return new RechargeResult[size];
        }
    };
    /**
     * psam_no, return_code, terminal_id, trans_name, mac, amount and fund_type have no
     * initialiser, so they stay null until set. writeString accepts null, and readString returns
     * it as null.
     */
    private String psam_no;
    private String retriRefNum = "";
    private String return_code;
    private String terminal_id;
    private String merchant_id = "";
    private String merchant_name = "";
    private String trans_name;
	private String mac;
    /**
     * trans_type is separate from transactionType. Each has its own accessors and its own parcel
     * slot: trans_type sits after mac, and transactionType comes first.
     */
    private int trans_type;
    private String reveiveCardNo = "";
    private String payCardNo = "";
    
    private String amount;

	private String fund_type;

	private int traceNumber;
	private int transactionType;
	
	public RechargeResult() {
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them.
	 */
	private RechargeResult(Parcel in) {
		this.transactionType = in.readInt();
		this.serverReturnCode = in.readString();
		// The flag is stored by TradeResult, so the value goes through the inherited setter. A
		// nonzero byte means true.
		setNeedVoid(in.readByte() != 0);
		this.resultDescription = in.readString();
		this.failedDescription = in.readString();
		this.psam_no = in.readString();
		this.retriRefNum = in.readString();
		this.return_code = in.readString();
		this.terminal_id = in.readString();
		this.merchant_id = in.readString();
		this.merchant_name = in.readString();
		this.trans_name = in.readString();
		this.mac = in.readString();
		// This is the only int read mid-stream; it must stay between mac and reveiveCardNo to
		// match writeToParcel.
		this.trans_type = in.readInt();
		this.reveiveCardNo = in.readString();
		this.payCardNo = in.readString();
		this.amount = in.readString();
		this.fund_type = in.readString();
		this.traceNumber = in.readInt();
	}

	@Override // android.os.Parcelable
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the constructor field for field: an int, a string, the flag byte,
		// and so on. Inserting a value anywhere shifts every later read.
		dest.writeInt(this.transactionType);
		dest.writeString(this.serverReturnCode);
		// Reads the flag through TradeResult's isNeedVoid, since this class keeps no field of its
		// own; true is written as 1.
		dest.writeByte((byte) (isNeedVoid() ? 1 : 0));
		dest.writeString(this.resultDescription);
		dest.writeString(this.failedDescription);
		dest.writeString(this.psam_no);
		dest.writeString(this.retriRefNum);
		dest.writeString(this.return_code);
		dest.writeString(this.terminal_id);
		dest.writeString(this.merchant_id);
		dest.writeString(this.merchant_name);
		dest.writeString(this.trans_name);
		dest.writeString(this.mac);
		dest.writeInt(this.trans_type);
		dest.writeString(this.reveiveCardNo);
		dest.writeString(this.payCardNo);
		dest.writeString(this.amount);
		dest.writeString(this.fund_type);
		// traceNumber is last. Any value appended after it must also be read after traceNumber in
		// the constructor.
		dest.writeInt(this.traceNumber);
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

	/**
	 * Returns trans_type, which is independent of the value getTransactionType reports.
	 */
	@Override
	public int getTrans_type() {
        return trans_type;
    }

    @Override
    public void setTrans_type(int trans_type) {
        this.trans_type = trans_type;
    }

    @Override
    public String getTrans_name() {
        return trans_name;
    }

    @Override
    public void setTrans_name(String trans_name) {
        this.trans_name = trans_name;
    }

    @Override
    public String getPsam_no() {
        return psam_no;
    }

    @Override
    public void setPsam_no(String psam_no) {
        this.psam_no = psam_no;
    }

    @Override
    public String getRetriRefNum() {
        return retriRefNum;
    }

    @Override
    public void setRetriRefNum(String retriRefNum) {
        this.retriRefNum = retriRefNum;
    }

    @Override
    public String getReturn_code() {
        return return_code;
    }

    @Override
    public void setReturn_code(String return_code) {
        this.return_code = return_code;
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
    public String getMerchant_id() {
        return merchant_id;
    }

    @Override
    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    @Override
    public String getMerchant_name() {
        return merchant_name;
    }

    @Override
    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    @Override
    public String getMac() {
		return mac;
	}

	@Override
	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getTraceNumber() {
		return traceNumber;
	}

	public void setTraceNumber(int traceNumber) {
		this.traceNumber = traceNumber;
	}

	/**
	 * Holds text only, with no numeric parsing here; it is null until set, unlike the card
	 * numbers.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFund_type() {
		return fund_type;
	}

	public void setFund_type(String fund_type) {
		this.fund_type = fund_type;
	}

	@Override
	public int getTransactionType() {
		return transactionType;
	}

	@Override
	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}
}
