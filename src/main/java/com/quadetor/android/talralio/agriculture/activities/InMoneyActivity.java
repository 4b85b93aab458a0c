/*
 * Lets the user enter a top-up amount, shows the fee and net amount, runs a card-terminal recharge
 * and then reports it to the server. Each edit of the amount posts a fee query through GetFeeTask.
 * Only the reply to the latest query fills the fee, the net amount and the fields the later upload
 * needs. The confirm button converts the amount to BCD and starts a RechargeTrade. The upload runs
 * through InAndOutMoney once the terminal reports success, either in onRechargeResult or in
 * onsuccess. A successful upload closes the screen.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.RechargeResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.RechargeTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.qd.demo.activity.SignActivity;
import com.qd.demo.activity.TradeProcessActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetFeeAmtJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.InAndOutJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.CommonLog;
import com.quadetor.android.talralio.agriculture.util.MoneyUtil;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the terminal's signature, PAN, receipt and card-number listener and as the
 * TradeProcessActivity success callback, so every trade event comes back to this instance.
 */
public class InMoneyActivity extends BaseActivity implements TradeInterfaces.SignatureHandler, TradeInterfaces.OnGetPanFinishListener, TradeInterfaces.ReceiptHandler, TradeInterfaces.GetCardNoListener,TradeProcessActivity.ITradeSuccess{
	private Button inMoneyBtn;//确认充值
	private EditText moneyEdit;//充值金额
    private TextView pAMoney;//手续费
    private TextView sureMoney;//确认金额
    private LinearLayout moneyChuLi;
    /**
     * Newest fee query; a finishing GetFeeTask compares itself with this to drop replies to
     * earlier amounts, and it is nulled when the text is not a number.
     */
    private GetFeeTask getFeeTask;
    private Deal mDeal;
    private InAndOutMoney inAndOutMoney;
    private MainFrameTask mMainFrameTask = null;
	private RechargeResult mRechageResult;
	/**
	 * Parsed amount of the newest fee query; the fee reply subtracts its fee from this.
	 */
	private double mMoney;//充值金额
    private String cardNo;
	private String cardNoString;
	/**
	 * enterMoney, backAct and sureMoneyStr are written only by an accepted fee reply and are read
	 * when the trade record is uploaded, so they always describe the last amount whose fee
	 * arrived.
	 */
	private String enterMoney;
	private String backAct;
	private String pwd="";
	private String sureMoneyStr="";
	private String TAG = "交易";
	ProgressDialog progressDialog;
	
	@Override
	protected void initData() {
		// Static registration through which TradeProcessActivity calls onsuccess and onFail on
		// this screen.
		TradeProcessActivity.tradeSuccess=this;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_in_money);
	}

	@Override
	protected void findViews() {
		inMoneyBtn=(Button)findViewById(R.id.in_money_Btn);
		moneyEdit=(EditText)findViewById(R.id.money);
		pAMoney=(TextView)findViewById(R.id.freemoney);
		sureMoney=(TextView)findViewById(R.id.suremoney);
		pAMoney.setText("手续费："+"0");
		sureMoney.setText("实付金额：" + "0");
		moneyChuLi=(LinearLayout)findViewById(R.id.moneychuli);
		 setBtnTextColor2(inMoneyBtn);

	}

	@Override
	protected void attachListeners() {
		inMoneyBtn.setOnClickListener(this);
		moneyEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

			}
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {


			}
			public void afterTextChanged(Editable s) {


				// A fresh Deal on every edit drops the previous fee, so onClick refuses to start a
				// trade until the reply for the new text arrives.
				inMoneyBtn.setText("正在计算手续费...");
				mDeal = new Deal();
				getmoney();
				// For empty text getmoney posts nothing, so the labels are reset here and clearing
				// sureMoneyStr also blocks the confirm button.
				if (moneyEdit.getText().toString() == null
						|| moneyEdit.getText().toString().equals("")) {
					pAMoney.setText("手续费：" + "0");
					sureMoney.setText("实付金额：" + "0");
					sureMoneyStr = "";
				}



			}
		});
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("充值", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public void getmoney(){
		if (moneyEdit.getText().toString() != null
				&& !moneyEdit.getText().toString().equals("")) {
			// Non-numeric text such as "." is no amount yet: no fee is asked for it, and a fee
			// reply still on its way is for another amount.
			try {
				mMoney = Double.valueOf(moneyEdit.getText().toString());
			} catch (NumberFormatException e) {
				getFeeTask = null;
				return;
			}
			// Replacing getFeeTask before execute makes this the only query whose reply will be
			// used.
			GetFeeAmtJsonBuilder query = new GetFeeAmtJsonBuilder("2", mMoney);
			getFeeTask = new GetFeeTask(this, "", "获取手续费失败");
			getFeeTask.execute(query);

		} 
	}
	/**
	 * Posts the finished recharge to the server and, on success, shows a toast and closes the
	 * screen.
	 */
	class InAndOutMoney extends LoadingTask<InAndOutJsonBuilder, String> {

		public InAndOutMoney(Activity activity, String loadingMsg,
							 String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(true);
		}

		@Override
		protected String doInBackground(InAndOutJsonBuilder...params) {
			String res = "";
			try {
				// Every network or JSON error is only printed, so the result handed to
				// doStuffWithResult is then the empty string.
				res = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject mjo = new MyJsonObject(result, InMoneyActivity.this);
				// the dialog only exists when the upload was started from onsuccess()
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Clearing the field fires afterTextChanged, which resets the fee labels and
				// sureMoneyStr without posting a new query.
				moneyEdit.setText("");			
			if (mjo.isSuccess()) {
				CommonLog.i(TAG,"  服务器端充值成功");
				JSONObject jActionData = mjo.getActionJSONObject();
				mDeal = new Deal();
				mDeal.setActSign(jActionData.optString("actsign", ""));
				mDeal.setFeeAmt(jActionData.optString("feeamt", ""));
			    ToastShort("充值成功！");
				// The screen closes one second after the success toast.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				},1000);
			}else{
				CommonLog.i(TAG,"  服务器端充值失败");
			}

		}

	}
	class GetFeeTask extends LoadingTask<GetFeeAmtJsonBuilder, String> {

		public GetFeeTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
			showProgressDialog(false);
		}

		@Override
		protected String doInBackground(GetFeeAmtJsonBuilder... params) {
			String res = "";
			try {
				res = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject mjo = new MyJsonObject(result, InMoneyActivity.this);
			// Only the reply to the latest amount is taken; an earlier one is for another amount.
			if (mjo.isSuccess() && this == getFeeTask) {
				JSONObject jActionData = mjo.getActionJSONObject();
				mDeal = new Deal();
				mDeal.setActSign(jActionData.optString("actsign", ""));
				mDeal.setFeeAmt(jActionData.optString("feeamt", ""));
				moneyChuLi.setVisibility(View.VISIBLE);
				pAMoney.setText("手续费：" + mDeal.getFeeAmt());
				// Entering 100 with feeamt "0.5" gives 99.5 before NumberUtil formats it; this net
				// value is what the signature screen and the upload receive.
				sureMoneyStr = NumberUtil.doubleToString(mMoney
						- Float.valueOf(mDeal.getFeeAmt()));
				sureMoney.setText("实际到账：" +sureMoneyStr);
				// Holds the parsed double as text, so an entry of "100" becomes "100.0".
				enterMoney = mMoney + "";
				backAct = mDeal.getActSign();
				inMoneyBtn.setText("确认充值");
			}

		}

	}
    /**
     * Runs one recharge on the card terminal for an amount already in BCD form, talking to the
     * server over SSL at the ParamsSet address and certificate. Progress, failure and the result
     * come back through the listeners set here, and the progress dialog is reused for each step.
     */
    public void executeRechargeTrade(String money){
    	CommonLog.i(TAG,"------充值开始------");
 	       mMainFrameTask = new MainFrameTask(this);
           mMainFrameTask.startProgressDialog("正在充值。。。");
 		   RechargeTrade rechargeTrade = new RechargeTrade( AipSharedPreferences.getInstance(this).getDeviceInfo(), this.getApplicationContext(), ServerMode.SSL);
 		   rechargeTrade.setAmount(money);
 		   rechargeTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
 		   rechargeTrade.setOnGetCardNoListener(this);
 		   rechargeTrade.setPayConfirmServerAddress(ParamsSet.ip, ParamsSet.port);  
 		   rechargeTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {
 		       
 		        @Override
 		        public void onTradeStart() {
 		            CommonLog.i(TAG, "------充值开始------" + "onTradeStart");
 		        }
 		   });
 		   rechargeTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {
 		      
 		        @Override
 		        public void onTradeProgress(String message) {
 		        CommonLog.i(TAG, "------充值进行中------" + message);	
 		        mMainFrameTask.startProgressDialog(message);
 		        }
 		   });
 		  rechargeTrade.setOnRechargeFinishListener(new TradeInterfaces.OnRechargeFinishListener() {
 		      
 		        @Override
 		        public void onTradeFailed(String errorCode, String errDesc) {
 		        	ToastShort("操作失败，错误信息：" + errDesc + " 错误码：" + errorCode);
 		        	CommonLog.i(TAG, "【onTradeFailed】充值失败，错误信息：" + errDesc + " 错误码：" + errorCode);
 		        	mMainFrameTask.stopProgressDialog();
 		        }
 		        @Override
				public void onRechargeResult(RechargeResult rechargeResult) {
					mMainFrameTask.stopProgressDialog();
					CommonLog.i(TAG, "------pos端充值结束------");
					// Three outcomes: an auto-void trace only shows its description, a non-empty
					// failure text is only logged, and any other result counts as success and is
					// uploaded.
					if (rechargeResult.getTraceNumber() ==AipGlobalParams.AUTOVOID_TRACE) {
						ToastShort(rechargeResult
								.getResultDescription() + "");
						CommonLog.i(TAG, "------onRechargeResult------if");
				        }else if (rechargeResult.getFailedDescription() != null
								&& !rechargeResult.getFailedDescription().equals("")) {
				        	CommonLog.i(TAG, "------onRechargeResult------else if11111111");
				        } else {
				        	mRechageResult = rechargeResult;
				        	CommonLog.i(TAG, "pos端充值后，开始将充值数据上传服务器");
				        	// This path uploads with an empty card number, while onsuccess passes
				        	// cardNoString.
				        	InAndOutJsonBuilder inJb = new InAndOutJsonBuilder(
									"0", backAct, enterMoney, sureMoneyStr,
									pwd,"");
				        		inAndOutMoney = new InAndOutMoney(
									InMoneyActivity.this, "", "充值失败！");
				        		inAndOutMoney.execute(inJb);
				        }

				}
                   
               });
 		  
             rechargeTrade.setRequestSignatureListener(this);
             // Kept globally so requestSignature can attach the receipt listener to the running
             // trade.
             AipGlobalParams.mCurrentTrade = rechargeTrade;
 		  try {
 			rechargeTrade.start();
 		} catch (Exception e) {
             // Errors thrown while starting the trade end in a toast only.
             ToastLong("充值失败！");
 		}
    }
    
	/**
	 * Starts a trade only when the field is non-empty, the current Deal has a fee and a net amount
	 * has been computed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in_money_Btn:
			if (moneyEdit.getText().toString() == null
					|| moneyEdit.getText().toString().equals("")) {
				ToastShort("请输入金额！");
			} else if(mDeal.getFeeAmt()==null||mDeal.getFeeAmt().equals("")){
               ToastShort("正在计算手续费");
			}else if(!sureMoneyStr.equals("")){
			   // The gross amount typed by the user is sent to the terminal, not the net amount.
			   String tempMoneyConfirm =NumberUtil.format2(moneyEdit.getText().toString());
		     	//执行充值交易
			    String tempMoneyConfirmBCD = MoneyUtil.getInstance().getMonyBCD(tempMoneyConfirm);
			    executeRechargeTrade(tempMoneyConfirmBCD);
			}
			
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void handleDataSet() {
		
	}
    
	@Override
	public void requestSignature(TradeInterfaces.OnSignatureListener signatureListener) {
		CommonLog.i(TAG, "  requestSignature");
		// SignActivity gets the listener through a static setter before it starts, because it is
		// launched by a plain Intent.
		SignActivity.setSignConfirmComplete(signatureListener);
		Intent i = new Intent(InMoneyActivity.this, SignActivity.class);
        // Net amount from the last fee reply and card number from onGetCardNoListener, which is
        // null if the terminal has not reported one yet.
        i.putExtra("Amount", sureMoneyStr);
        i.putExtra("paycard", cardNoString);
		startActivity(i);
        if ( AipGlobalParams.mCurrentTrade == null) {
            Log.e("SIGN", "oh! it is impossible NULL point");
        }

        // requestReceipt only logs, so attaching this handler produces no receipt screen.
        AipGlobalParams.mCurrentTrade.setRequestReceiptListener(this);
	}
	 /*
     * 获取银行卡卡号接口
     */
    public void getPanNumber() {
        // The card number arrives through onGetPan, which stores it in cardNo.
        mMainFrameTask = new MainFrameTask(this);
        mMainFrameTask.startProgressDialog("正在获取银行卡卡号。。。");
        DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
        Common common = new Common(this.getApplicationContext(), deviceInfo);
        common.setOnGetPanFinishListener(InMoneyActivity.this);
        common.getCardNo();
        mMainFrameTask.stopProgressDialog();
    }

	@Override
	public void onGetPan(String pan) {
		CommonLog.i(TAG, "  onGetPan");
		cardNo=pan;
	}

	@Override
	public void requestReceipt(TradeInterfaces.OnReceiptListener receiptListener) {
		CommonLog.i(TAG, "  requestReceipt");
	}

	@Override
	public void onGetCardNoListener(String cardNumber) {
		cardNoString=cardNumber;
		CommonLog.i(TAG, "  获取到银行卡号："+cardNumber);
	}

	@Override
	public void onsuccess() {
		// This dialog is dismissed by InAndOutMoney when the server replies.
		progressDialog=ProgressDialog.show(this,"","正在充值");
		CommonLog.i(TAG, "  pos机充值成功，提交交易信息到后台");
		// Same record as the onRechargeResult path, plus the card number reported by the terminal.
		InAndOutJsonBuilder inBuilder = new InAndOutJsonBuilder(
				"0", backAct, enterMoney, sureMoneyStr,
				pwd,cardNoString);
		inAndOutMoney = new InAndOutMoney(
				InMoneyActivity.this, "充值中", "充值失败！");
		inAndOutMoney.execute(inBuilder);
		mMainFrameTask.stopProgressDialog();
		
	}

	@Override
	public void onFail(String failMessage) {
		// Stops the dialog that executeRechargeTrade started.
		mMainFrameTask.stopProgressDialog();
		ToastLong(failMessage);
		CommonLog.i(TAG, "  pos端充值失败");
	}

}
