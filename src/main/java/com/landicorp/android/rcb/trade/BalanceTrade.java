/*
 * Runs a balance query as trade type BALANCE through the BaseTrade card and server flow, with a
 * MAC. A "00" reply is shown on the reader as a formatted amount and then reported to
 * mOnBalanceFinishListener as a BalanceResult. Failures on an IC card first stop the EMV session,
 * and onEMVStop then reports them using the saved error. The tradeException flag and errorCode
 * field carry that state between tradeFailedProcess and onEMVStop.
 */
package com.landicorp.android.rcb.trade;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.ErrorEnum;
import com.landicorp.android.rcb.model.JsonTradeData;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.mpos.reader.BasicReaderDelegate;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.text.DecimalFormat;

public class BalanceTrade extends BaseTrade
{
	public BalanceTrade(DeviceInfo aipDevice, Context context, ServerMode serverMode)
	{
		super(aipDevice, context, serverMode);
		TAG = "BalanceTrade";
		Log.e("BalanceTrade","设置监听器成功  :");
	}

	public void setTradeAmount(String tradeAmount)
	{
		sendTradeData.setAmount(tradeAmount);
	}

	/**
	 * 设置业务码
	 * @param businessCode
	 */
	public void setBusinessCode(String businessCode){sendTradeData.setBusiness_code(businessCode);}

	@Override
	public void start() {
		// The type must be set before super.start so that the request and the later tradeType
		// check in onEMVStop see BALANCE.
		setTradeType(AipGlobalParams.BALANCE);
		Log.e("BalanceTrade","开始余额查询，交易代码905  :");
		super.start();
	}

	@Override
	protected boolean isNeedCalMac() {
		return true;
	}

	private void displayBalance(){
		Log.e("BalanceTrade","显示余额11  :");
		JsonTradeData recvTradeData = BalanceTrade.this.recvTradeData;
		try{
			if (recvTradeData != null) {
				/*!
				 * 余额转换为两位小数
				 */
				long cents = Long.parseLong(this.recvTradeData.getAddi_amount()
						.substring(1, this.recvTradeData.getAddi_amount().length()));
				// The first character of addi_amount is dropped and the rest is read as cents. For
				// example, "C000000012345" gives 12345 cents, which is 123.45 and is formatted as
				// "123.45".
				double balance = cents / 100.0;
				DecimalFormat df = new DecimalFormat("0.00");
				String title = "余额：";
				StringBuilder sb = new StringBuilder();
				int LINEALIGN = 16;
				// Each character of the title counts as two columns, so its three characters take
				// 6 of the 16 columns and are padded with 10 spaces.
				int titleWidth = title.length() * 2;
				sb.append(title);
				for (int j = titleWidth; j < LINEALIGN; j++) {
					//填充剩下的空格
					sb.append(" ");
				}
				//在显示内容的前面添加足够的空格后居中显示
				String content = df.format(balance);
				// The amount is centred in a second 16-column field. For "123.45" (6 chars), 5
				// spaces go before it and spaces from column 11 to 15 (5 more) go after it.
				int spaceCount = (LINEALIGN - content.length()) / 2;
				int i;
				for (i = 0; i < spaceCount; i++) {
					sb.append(" ");
				}
				sb.append(content);
				for (i = content.length() + spaceCount; i < LINEALIGN; i++) {
					sb.append(" ");
				}
				aipReader.displayLines(1,1,sb.toString(),true,30);
				// The balance is reported only after it has been sent to the display. A missing or
				// malformed addi_amount throws before this line and is routed to
				// tradeFailedProcess instead.
				tradeCompleteProcess(this.recvTradeData.getReturn_code());
			}} catch (Exception ex) {
			ex.printStackTrace();
			tradeFailedProcess("余额格式不正确");
		}
	}

	@Override
	public void onEMVContinueTradeCompleted() {
		// The entry mode is set before connecting so that the online request for the IC card path
		// carries it.
		sendTradeData.setEntryMode("1000");
		connectServer();
	}

	@Override
	protected void onInputMagneticCardPin() {
		connectServer();
	}

	@Override
	protected void onTradeComplete(){
		// Only a "00" reply shows the balance. Any other code goes to the base completion
		// handling.
		if("00".equals(recvTradeData.getReturn_code())){
			this.displayBalance();
		}else{
			super.onTradeComplete();
		}
	}

	@Override
	public void onDisplayLines() {
		Log.e("BalanceTrade","显示余额完成  :");
	}

	public void setOnBalanceFinishListener(TradeInterfaces.OnBalanceFinishListener listener)
	{
		mOnBalanceFinishListener = listener;
	}

	@Override
	protected void tradeCompleteProcess(String serverReturnCode) {
		Log.e("BalanceTrade","余额查询服务端返回 :" +serverReturnCode);
		disconnectServer();
		finishTrade();
		BalanceResult balanceResult = new BalanceResult();
		balanceResult.setTransactionType(tradeType);
		balanceResult.setResultType(BalanceResult.RESULTTYPE_SUCCESS_COMMUNICATION_WITH_SERVER);
		// 设置服务端返回码
		balanceResult.setServerReturnCode(serverReturnCode);


		// A null code throws here. A non-"00" value, including the card-denial text that onEMVStop
		// passes in, takes the else branch and uses the server's description.
		if(serverReturnCode.equalsIgnoreCase("00")) 	{
			balanceResult.setNeedVoid(false);
			balanceResult.setResultDescription("交易成功");
			balanceResult.setFailedDescription(null);
		}
		else{
			balanceResult.setNeedVoid(false);
			balanceResult.setResultDescription(recvTradeData.getReturn_describe());
			balanceResult.setFailedDescription(null);
		}

		balanceResult.setMerchant_id(recvTradeData.getMerchant_id());
		balanceResult.setTerminal_id(recvTradeData.getTerminal_id());
		balanceResult.setRetriRefNum(recvTradeData.getRetriRefNum());
		// This overwrites the transaction type set from tradeType above, so the listener sees the
		// reply's message type.
		balanceResult.setTransactionType(recvTradeData.getlTransMsgtype());
		balanceResult.setPsam_no(recvTradeData.getPsam_no());
		balanceResult.setMerchant_name(recvTradeData.getMerchant_name());

		balanceResult.setMac(recvTradeData.getMacKey());
		balanceResult.setFund_type(recvTradeData.getFund_type());
		balanceResult.setAddi_amount(recvTradeData.getAddi_amount());

		Log.e("BalanceTrade","回调完成 :" +balanceResult.getResultDescription());
		if (mOnBalanceFinishListener != null) {
			mOnBalanceFinishListener.onBalanceResult(balanceResult);
		}
	}

	@Override
	protected void tradeFailedProcess(String errorReason) {
		// On an IC card, the first failure only records the reason and stops the EMV session, and
		// onEMVStop then reports it. A second failure, or a failure on any other card type, is
		// reported at once and clears the listeners.
		if (tradeException == false && cardType == BasicReaderDelegate.CardType.IC_CARD)
		{
			tradeException = true;
			this.errorCode = errorReason;
			emvStop();
		}
		else
		{
			disconnectServer();
			finishTrade();
			BalanceResult balanceResult = new BalanceResult();
			balanceResult.setTransactionType(tradeType);
			balanceResult.setResultType(BalanceResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			// 设置服务端返回码
			balanceResult.setServerReturnCode(null);
			balanceResult.setNeedVoid(false);
			balanceResult.setResultDescription("交易失败");
			balanceResult.setFailedDescription(errorReason);
			balanceResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			if (mOnBalanceFinishListener != null) {
				mOnBalanceFinishListener.onTradeFailed(ErrorEnum.getCode(errorReason), errorReason);
			}
			clearListeners();
		}
	}

	@Override
	public void onEMVStop() {
		/*判断是否由异常导致的onEMVStop  */
		Log.e("BalanceTrade","进入onEMVStop  :");

		// tradeException is set only by tradeFailedProcess, so this branch reports a failure that
		// happened while the IC card session was open.
		if(tradeException){
			disconnectServer();
			finishTrade();
			BalanceResult balanceResult = new BalanceResult();
			balanceResult.setTransactionType(tradeType);
			balanceResult.setResultType(BalanceResult.RESULTTYPE_ERROR_COMMUNICATION_WITH_SERVER);
			// 设置服务端返回码
			balanceResult.setServerReturnCode(null);
			if (tradeType == AipGlobalParams.BALANCE) {
				//无冲正交易
				balanceResult.setNeedVoid(false);
				balanceResult.setResultDescription("交易失败");
				balanceResult.setFailedDescription(errorCode);
				balanceResult.setTraceNumber(AipGlobalParams.AUTOVOID_TRACE);
			}
			if (mOnBalanceFinishListener != null) {
				mOnBalanceFinishListener.onTradeFailed(ErrorEnum.getCode(errorCode), errorCode);
				Log.e("BalanceTrade","回调完成 :" +balanceResult.getResultDescription());
			}
			clearListeners();
		}else{
			// With no EMV complete result there is nothing to check against the card, and the
			// reply goes straight to completion.
			if(emvCompleteResult==null){
				onTradeComplete();
			}else if (emvCompleteResult.getResponDOL() != null) {
				emvTc = emvCompleteResult.getResponDOL();
				Log.e("BalanceTrade","开始tc上送  :");
				// The TC upload works on a clone, so its changes do not touch recvTradeData, which
				// this trade still uses for its result.
				JsonTradeData tcUploadData = (JsonTradeData) recvTradeData.clone();
				EmvTcUpload emvTcUpload = new EmvTcUpload(aipReader, sslSocketOperator,
						tcUploadData, sendTradeData.getPan(),
						emvTc, this);
				emvTcUpload.setOnTradeProgressListener(mOnTradeProgressListener);
				emvTcUpload.start();
			} else {
				// After a "00" reply, approval by the card completes normally and denial is
				// reported as a non-"00" completion. Other replies go to onTradeComplete, which
				// passes them to the base handling.
				if (recvTradeData.getReturn_code().equalsIgnoreCase("00")) {
					if (emvCompleteResult.getAc() == MPosEMVCompleteResult.AC.AC_APPROVE) {
						log("onEMVComplete AC.AC_APPROVE NO EMVData");
						onTradeComplete();
					} else {
						log("onEMVComplete AC.AC_DENIAL");
						tradeCompleteProcess("卡片拒绝");
					}
				} else {
					onTradeComplete();
				}
			}
		}
	}
}
