/*
 * Shows two balances: an account balance fetched by an HTTP post whose JSON reply fills balanceTv,
 * and a bank-card balance read through a BalanceTrade whose callbacks fill card_balance_msg. The
 * view fields are set in findViews and the button listener in attachListeners, both hooks
 * overridden from BaseActivity. The card path opens a MainFrameTask progress dialog in
 * executeBalance, and each result callback closes it. getPanNumber can also reach executeBalance
 * through onGetPan once a card number is read.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.BalanceResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.BalanceTrade;
import com.landicorp.android.rcb.trade.Common;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetAccountInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.CommonLog;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.view.Params;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

/**
 * The activity is also the card-number listener set in getPanNumber, so a finished card read
 * arrives in onGetPan.
 */
public class AccountBalanceActivity extends BaseActivity implements TradeInterfaces.OnGetPanFinishListener
{
	
	/**
	 * Log tag used by every CommonLog call in the card-balance trade.
	 */
	private static final String TAG = "查询余额";
	private EditText balanceTv;
	private TextView mSuccessMsgTv;
	private Button account_balance;
	/**
	 * Holds the progress dialog of the card trade in flight. The trade callbacks close the dialog
	 * through this field, and each executeBalance call replaces it.
	 */
	private MainFrameTask mMainFrameTask=null;
	private EditText card_balance_msg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	protected void initData()
	{
		super.initData();
	}

	@Override
	public void onRefresh()
	{

	}

	@Override
	public void handleDataSet()
	{

	}

	@Override
	protected void findViews()
	{
		balanceTv = (EditText) findViewById(R.id.balance_Tv);
		mSuccessMsgTv =  (TextView) findViewById(R.id.success_msg);
		account_balance =  (Button) findViewById(R.id.account_balance);
		card_balance_msg = (EditText) findViewById(R.id.card_balance_msg);
	}

	@Override
	public void setRootView()
	{
		setContentView(R.layout.activity_account_balance);
	}
	
	@Override
	protected void initActionBar()
	{
		super.initActionBar();
		setActionBarLayout("余额查询", true);
	}
	
	/**
	 * Kept in a field so the last started account query stays reachable; a new task is created on
	 * each click.
	 */
	GetAccountListTask getAccountListTask;

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		switch (v.getId())
		{
		// Builds the account-info request and runs it in the background; the reply is handled in
		// doStuffWithResult.
		case R.id.account_balance:
			// 获取用户账户信息中的余额
			GetAccountInfoJsonBuilder jsonBuilder = new GetAccountInfoJsonBuilder(1, 1);
			jsonBuilder.setPara(Params.getNullValue());
			getAccountListTask = new GetAccountListTask(this, "查询余额...", "查询失败");	
			getAccountListTask.execute(jsonBuilder);
			break;
		case R.id.card_balance:
			executeBalance();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the account-info request in the background and, on success, shows the returned actbal
	 * field with the 元 suffix.
	 */
	class GetAccountListTask extends LoadingTask<GetAccountInfoJsonBuilder, String>
	{
		
		public GetAccountListTask( Activity activity, String loadingMsg,
				String failMsg)
		{
			super(activity, loadingMsg, failMsg);
			// Turns on the base task's progress dialog for this query.
			this.showProgressDialog(true);
		}
		
		@Override
		protected String doInBackground(GetAccountInfoJsonBuilder... params)
		{
			// Starts empty, so a caught exception still returns a string to the result step.
			String result = "";
			try
			{
				result = Caller.doPost(params[0]);
			}
			catch (ConnectTimeoutException e)
			{
				// A connect timeout also sends an empty message with what 0 to the activity's
				// handler before the task cancels itself. The other three failures only cancel and
				// print the trace.
				AccountBalanceActivity.this.handler.sendEmptyMessage(0);
				cancel(true);
				e.printStackTrace();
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
			// MyJsonObject is built against this activity, and its isSuccess decides whether the
			// balance is written. Otherwise the field keeps its old text.
			MyJsonObject myJsonObject = new MyJsonObject(result,
					AccountBalanceActivity.this);
			if (myJsonObject.isSuccess())
			{
				balanceTv.setText(myJsonObject.getActionJSONObject().optString("actbal") + "元");
			}
		}
	}

	/**
	 * 查询银行卡余额
	 */
	public void executeBalance()
	{
		// A new dialog holder is made on each call; the listeners below close it through the
		// field.
		mMainFrameTask = new MainFrameTask(this);
		mMainFrameTask.startProgressDialog("正在查询银行卡余额。。。");
		// Uses the device info saved in AipSharedPreferences and the socket server mode, with the
		// server address and certificate taken from ParamsSet.
		BalanceTrade balanceTrade = new BalanceTrade(AipSharedPreferences.getInstance(this).getDeviceInfo(), getApplicationContext(), ServerMode.SOCKET);
		balanceTrade.setSSLServerAddress(ParamsSet.ip, ParamsSet.port, ParamsSet.cert, "CERT_PASSWORD");
		balanceTrade.setBusinessCode("0000000001");
		// 银行交易金额12位
		balanceTrade.setTradeAmount("000000000000");
		balanceTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener()
		{

			@Override
			public void onTradeStart()
			{
				CommonLog.i(TAG, "------开始查询------onTradeStart");
			}
		});
		balanceTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener()
		{

			@Override
			public void onTradeProgress(String progress)
			{
				CommonLog.i(TAG, "------正在查询------" + progress);
			}
		});
		// Each of the three outcomes below stops the progress dialog once the trade reports back.
		balanceTrade.setOnBalanceFinishListener(new TradeInterfaces.OnBalanceFinishListener()
		{

			@Override
			public void onBalanceResult(BalanceResult balanceResult)
			{
			 
				CommonLog.i(TAG, "------查询结果------onBalanceResult");
				// Success needs a server return code of "00", compared ignoring case; a null code
				// takes the failure branch.
				if (balanceResult.getServerReturnCode() != null && balanceResult.getServerReturnCode().equalsIgnoreCase("00"))
				{
					ParamsSet.TERMLOGINFLAG=1;
					double balanceInCents = 0;
					double balance = 0;
					// With no additional amount, the balance stays 0 and is shown as such.
					if (balanceResult.getAddi_amount() != null)
					{
						// Drops the first character and parses the rest as cents, then divides by
						// 100. For example, "X000000012345" gives 12345, which gives 123.45.
						String balanceDigits = balanceResult.getAddi_amount().substring(1, balanceResult.getAddi_amount().length());
						balanceInCents = Long.parseLong(balanceDigits);
						balance = balanceInCents / 100;
					}
					
					card_balance_msg.setText(NumberUtil.formatBignumber(balance)+"元");
					CommonLog.i(TAG, "------查询结果------查询成功：" + NumberUtil.formatBignumber(balance) + "元");
					mMainFrameTask.stopProgressDialog();
				}
				else
				{
					CommonLog.i(TAG, "------查询结果------查询失败：" + balanceResult.getResultDescription());
					mMainFrameTask.stopProgressDialog();
				}
			}

			@Override
			public void onTradeFailed(String errCode, String errDesc)
			{
				// Unlike a non-"00" result, a trade failure also shows its description in a long
				// toast.
				CommonLog.i(TAG, "------查询结果------onTradeFailed-------查询失败：" + errDesc);
				mMainFrameTask.stopProgressDialog();
				ToastLong( errDesc);
			}
		});
		balanceTrade.start();
	}

	public void getPanNumber()
	{
		DeviceInfo devInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();
		Common common = new Common(this, devInfo);
		common.setOnGetPanFinishListener(this);
		common.getCardNo();
	}

	@Override
	public void onGetPan(String PanNo)
	{
		// Null and empty card numbers are ignored; any other value starts the card-balance trade.
		if (PanNo != null && !PanNo.equals(""))
		{
			executeBalance();

		}
	}

	@Override
	protected void attachListeners()
	{
		account_balance.setOnClickListener(this);
	}
}
