/*
 * Builds the editAccount request for a money movement. Six strings given at construction are
 * written together with the inherited identity and location values in one JSONStringer chain.
 */
package com.quadetor.android.talralio.agriculture.requestpara;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Constructor arguments map to keys as follows: tradTyp to txnTyp, actSign to actSign, txnAmt to
 * txnAmt, recvAmt to recvAmt, txnPwd to txnPwd, and cardNo to cardNo.
 */
public class InAndOutJsonBuilder extends JsonBuilder {
	private String 
	mType,
	mBackAct,
	mEnterMoney,
	mSureMoney,
	mPwd,
	mCardNo;

	public InAndOutJsonBuilder(String tradTyp, String actSign, String txnAmt, String recvAmt, String txnPwd,
			String cardNo) {
		super();
		this.mType = tradTyp;
		this.mBackAct = actSign;
		this.mEnterMoney = txnAmt;
		this.mSureMoney = recvAmt;
		this.mPwd = txnPwd;
		this.mCardNo = cardNo;
	}

	/**
	 * Amounts are kept as strings, so they appear quoted in the output, as in "txnAmt":"100.00".
	 * Any null field is written as JSON null.
	 */
	@Override
	public String buildJsonString() throws JSONException {
		JSONStringer json = new JSONStringer()
				.object()
					.key("action")
						.object()
							.key("serviceCode").value("editAccount")
							.key("traceID").value(mIdentityInfo.getTraceId())
							.key("psam_no").value(mIdentityInfo.getTermId())
							.key("operNO").value(mIdentityInfo.getOperNo())
							.key("actSign").value(mBackAct)
							.key("txnAmt").value(mEnterMoney)
							.key("cardNo").value(mCardNo)
							.key("recvAmt").value(mSureMoney)
							.key("txnPwd").value(mPwd)
							.key("txnTyp").value(mType)
						.endObject()
					.key("loaction")
						.object()
							.key("time").value(mLocationInfo.getTime())
							.key("longitude").value(mLocationInfo.getLongitude())
							.key("altitude").value(mLocationInfo.getAltitude())
						.endObject()
				.endObject();
		
		return json.toString();
	}

}
