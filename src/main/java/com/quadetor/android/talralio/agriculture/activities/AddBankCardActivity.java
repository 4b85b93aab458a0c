/*
 * Binds a bank card to the user's account in one of two ways. It can post the typed card number,
 * holder name and bank through EditUserCardJsonBuilder. Or it first runs a VerifyAccountTrade and,
 * on a "00" reply, fills in the card number that trade returns before binding. Both buttons check
 * the ID number, holder name and bank fields first, and AddBankCardTask closes the screen a second
 * after a successful bind. The activity is also the trade's signature handler and keeps the
 * signature and receipt listeners it is given in static fields shared by every instance.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.model.VerifyAccountResult;
import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.android.rcb.trade.VerifyAccountTrade;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.BankCard;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserCardJsonBuilder;
import com.quadetor.android.talralio.agriculture.view.ClearEditText;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * Implements the trade callback interfaces. Only requestReceipt keeps what it is passed; the other
 * handlers have empty bodies.
 */
public class AddBankCardActivity  extends BaseActivity implements View.OnClickListener,TradeInterfaces.SignatureHandler, TradeInterfaces.TransferHandler, TradeInterfaces.ReceiptHandler,TradeInterfaces.OnGetPanFinishListener
{

	private  ClearEditText nameClearEditText;
	private  ClearEditText bankClearEditText;
	/**
	 * Read by executeBind and written by the verify result, so the typed or returned card number
	 * is what gets bound.
	 */
	private  EditText cardNoClearEditText;
	private  ClearEditText idEt;
	/**
	 * Holds the verification progress dialog; the verify callbacks close it through this field.
	 */
	private MainFrameTask mMainFrameTask=null;
	private Button sureBtn,activity_addbancard_btn_pos;
	private AddBankCardTask bankCardTask;
	/**
	 * Replaced on each bind and handed to the task as its only parameter.
	 */
	private EditUserCardJsonBuilder jsonBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarLayout("添加银行卡", true);
		
	}
	
	@Override
	protected void initData()
	{
	}
	
	@Override
	public void setRootView()
	{
		setContentView(R.layout.activity_add_ban_card);
	}
	
	@Override
	protected void findViews()
	{
		nameClearEditText = (ClearEditText) findViewById(R.id.nameEt);
		bankClearEditText = (ClearEditText) findViewById(R.id.bankEt);
		cardNoClearEditText = (EditText) findViewById(R.id.cardNoEt);
		idEt = (ClearEditText) findViewById(R.id.id);
		sureBtn = (Button) findViewById(R.id.sureBtn);
		activity_addbancard_btn_pos = (Button) findViewById(R.id.activity_addbancard_btn_pos);
	}  

	@Override
	protected void attachListeners()
	{
		activity_addbancard_btn_pos.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The checks run in this order, and only the first empty field is reported.
				if (TextUtils.isEmpty(idEt.getText()))
				{
					ToastLong("请输入身份证号");
				}
				else if (TextUtils.isEmpty(nameClearEditText.getText()))
				{
					ToastLong("请输入户名");
				}
				else if (TextUtils.isEmpty(bankClearEditText.getText()))
				{
					ToastLong("请输入开户行");
				}
				//验证账户
				else
				{
					executeVerifyAccountTrade();
				}
			}
		});
		// Same three checks as the verify button, but this one binds straight away with whatever
		// is in the card-number field.
		sureBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (TextUtils.isEmpty(idEt.getText()))
				{
					ToastLong("请输入身份证号");
				}
				else if (TextUtils.isEmpty(nameClearEditText.getText()))
				{
					ToastLong("请输入户名");
				}
				else if (TextUtils.isEmpty(bankClearEditText.getText()))
				{
					ToastLong("请输入开户行");
				}
				else 
				{
					executeBind();
				}
			}
		});
	} 
	
	private void executeBind()
	{
		// Copies three fields into a BankCard; the ID number is not part of the bind request.
		BankCard card = new BankCard();
		card.setCardNo(cardNoClearEditText.getText().toString());
		card.setAccountName(nameClearEditText.getText().toString());
		card.setBankName(bankClearEditText.getText().toString());
		// Asks for a new-card bind, passing "0" as the second argument.
		jsonBuilder = new EditUserCardJsonBuilder(EditUserCardJsonBuilder.BIND_NEW_CARD, "0", card);
		bankCardTask = new AddBankCardTask(this, "正在绑定", " 绑定失败");
		bankCardTask.execute(jsonBuilder);
	}
	
	class AddBankCardTask extends LoadingTask<EditUserCardJsonBuilder, String>
	{
		
		public AddBankCardTask( Activity activity, String loadingMsg,
				String failMsg)
		{
			super(activity, loadingMsg, failMsg);
		}
		
		@Override
		protected String doInBackground(EditUserCardJsonBuilder... params)
		{
			String result = "";
			try
			{
				result = Caller.doPost(params[0]);
			}
			catch (ConnectTimeoutException e)
			{
				// On a timeout, the activity's handler gets an empty message with what 0 and the
				// task cancels without printing a trace. The other failures print theirs, and the
				// result stays empty.
				AddBankCardActivity.this.handler.sendEmptyMessage(0);
				cancel(true);
			}
			catch (ClientProtocolException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			catch (JSONException e)
			{
				cancel(true);
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void doStuffWithResult(String result)
		{
			MyJsonObject myJsonObject = new MyJsonObject(result,
					AddBankCardActivity.this);
			if (myJsonObject.isSuccess())
			{
				ToastLong("绑定成功");
				// Closes the activity 1000 ms later, so the success toast stays on screen in the
				// meantime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1000);
			}
		}
	}

	public void executeVerifyAccountTrade()
	{
		// Each verification gets its own dialog holder, stored in the field the callbacks use to
		// close it.
		mMainFrameTask = new MainFrameTask(this);
		mMainFrameTask.startProgressDialog("正在验证账户。。。");
		// Unlike the balance screen, this trade uses the SSL server mode.
		VerifyAccountTrade verifyAccountTrade = new VerifyAccountTrade(AipSharedPreferences.getInstance(this).getDeviceInfo(), getApplicationContext(), ServerMode.SSL);
		String bankName ="";
		String accountName ="";
		try
		{
			// Each text is turned into bytes in the platform default charset and read back as
			// UTF-8. If decoding throws, any name not yet set stays empty.
			bankName = new String(bankClearEditText.getText().toString().getBytes(), "utf-8");
			accountName = new String(nameClearEditText.getText().toString().getBytes(), "utf-8");
			System.out.println("银行："+bankName);
			System.out.println("户名："+accountName);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// Passes the holder name twice, once in each name slot, followed by the ID number and an
		// empty last argument.
		verifyAccountTrade.setVerfyAccountParam(bankName,//银行
				accountName,//户名
				accountName,//户名
				idEt.getText().toString(),//身份证
				"");
		verifyAccountTrade.setAmount("100000000000");
		verifyAccountTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
		verifyAccountTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener()
		{
			
			@Override
			public void onTradeStart()
			{
			}
		});
		verifyAccountTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener()
		{
			
			@Override
			public void onTradeProgress(String progress)
			{
			}
		});
		verifyAccountTrade.setOnVerifyAccountFinishListener(new TradeInterfaces.OnVerifyAccountFinishListener()
		{
			
			@Override
			public void onVerifyAccountResult(VerifyAccountResult verifyAccountResult)
			{
				
				System.out.println("返回码：               "+verifyAccountResult.getServerReturnCode());
				// Comparing from the literal side makes a null return code count as a failure
				// instead of throwing. Unlike the balance screen, this match is case-sensitive.
				if ("00".equals(verifyAccountResult.getServerReturnCode()))
				{
					
					
					mMainFrameTask.stopProgressDialog();
					AipGlobalParams.TERMLOGINFLAG=1;
					ToastLong("账户验证成功" + verifyAccountResult.getServerReturnCode());
					// 回填卡号后绑定
					cardNoClearEditText.setText(verifyAccountResult.getPayCardNo());
					executeBind();
				}
				else
				{
					mMainFrameTask.stopProgressDialog();
					ToastLong("账户验证失败" + verifyAccountResult.getServerReturnCode());
					
				}
			}
			
			@Override
			public void onTradeFailed(String errorCode, String errDesc)
			{
				
				// A trade failure only closes the dialog; no message is shown.
				mMainFrameTask.stopProgressDialog();
				
			}
		});
		//设置SignatureHandler,处理电子签名
		verifyAccountTrade.setRequestSignatureListener(this);
		// Stored in the static AipGlobalParams.mCurrentTrade before start, so the trade in
		// progress can be reached from there.
		AipGlobalParams.mCurrentTrade = verifyAccountTrade;
		verifyAccountTrade.start();
	}

	public void getPanNumber()
	{
		DeviceInfo devInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
		Common common = new Common(this.getApplicationContext(), devInfo);
		common.setOnGetPanFinishListener(this);
		common.getCardNo();
	}

	@Override
	public void requestReceipt(TradeInterfaces.OnReceiptListener sOnReceiptListener)
	{
		// Stores the listener in a static field, so it outlives this activity and is overwritten
		// by the next request.
		this.setOnReceiptListener(sOnReceiptListener);

	}

	@Override
	public void requestTransfer(TradeInterfaces.OnEnterTransferListener sOnTransferListener)
	{

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void handleDataSet() {

	}

	@Override
	public void requestSignature(TradeInterfaces.OnSignatureListener sOnSignatureListener)
	{
	}

	@Override
	public void onGetPan(String PanNo)
	{
	}
	/**
	 * Static, so each field holds the latest listener across every instance of the activity.
	 */
	public static TradeInterfaces.OnSignatureListener sOnSignatureListener;
	public static TradeInterfaces.OnReceiptListener sOnReceiptListener;
	public static void setOnSignatureListener(TradeInterfaces.OnSignatureListener onSignatureListener)
	{
		sOnSignatureListener = onSignatureListener;
	}
	/**
	 * Only delegates to setOnSignatureListener; both methods set the same static field.
	 */
	public static void setSignConfirmComplete(TradeInterfaces.OnSignatureListener onSignatureListener)
	{
		setOnSignatureListener(onSignatureListener);
	}
	public static void setOnReceiptListener(TradeInterfaces.OnReceiptListener onReceiptListener) {
		sOnReceiptListener = onReceiptListener;
	}
}
