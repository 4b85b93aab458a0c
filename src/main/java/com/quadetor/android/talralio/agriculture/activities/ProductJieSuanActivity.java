/*
 * Shows the settlement screen for one order: the PaymentInfo in the "data" extra supplies the
 * customer, the amount and the item list, and a background request fetches the handling fee. When
 * the fee arrives, GetFeeTask works out the final amount, copies it into mPaymentInfo and the
 * shared IntentValueBan instance, and sets feeReceived. The account button is blocked until then;
 * afterwards it checks the purchase-only inputs and hands mPaymentInfo to ZhangHuPayForActivity.
 * findViews and initActionBar both dereference mPaymentInfo, so initData must have run before
 * them.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetFeeAmtJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.talralio.agriculture.util.StringUtil;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品结算界面
 * 
 */
public class ProductJieSuanActivity extends BaseActivity {

	private TextView nameTv;// 客户姓名
	private TextView moneyTv;// 总金额
	private TextView feeTv;// 手续费
	private TextView sureMoneyTv;// 确认金额
	private ListView listView;
	private Button cardBtn;// 刷卡
	private Button zhangHuBtn;// 账户
	private ArrayList<Vegetables> list = new ArrayList<Vegetables>();
	private MyAdapter myAdapter;
	/**
	 * Transaction amount plus the fee for purchases or minus it for sales, taken through
	 * NumberUtil.doubleToString and back to double; it is set only when the fee request succeeds.
	 */
	private double lastMoney;// 最终金额
	private Intent intent;
	private String errorMsg;
	private TxnActionJsonBuilder.PaymentInfo mPaymentInfo;
	private Deal mDeal;
	/**
	 * Stays false until GetFeeTask reports success; onClick will not open the payment screen while
	 * it is false and shows errorMsg instead.
	 */
	private boolean feeReceived;
	private GetFeeTask getFeeTask;

	private TextView title_type;
	private TextView title_money;
	private EditText idEt;
	private EditText noteEt;
	private LinearLayout noteContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		intent = getIntent();
		// Every later step reads this object, so a missing "data" extra causes a
		// NullPointerException at its first use.
		mPaymentInfo = (TxnActionJsonBuilder.PaymentInfo) intent
				.getSerializableExtra("data");
		// The order id goes into the process-wide IntentValueBan instance, not into a field of
		// this activity.
		IntentValueBan.getInstance().setOrderStr(
				intent.getStringExtra("orderId"));
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_productjiesuan);

	}

	@Override
	protected void findViews() {
		super.findViews();
		nameTv = (TextView) findViewById(R.id.jiesuan_personname);
		moneyTv = (TextView) findViewById(R.id.jiesuan_money);
		feeTv = (TextView) findViewById(R.id.jiesuan_shouxufei);
		sureMoneyTv = (TextView) findViewById(R.id.jiesuan_sureMoneyTv);
		listView = (ListView) findViewById(R.id.jiesuan_listview);
		cardBtn = (Button) findViewById(R.id.jiesuan_cardBtn);
		zhangHuBtn = (Button) findViewById(R.id.jiesuan_zhanghuBtn);

		title_type = (TextView) findViewById(R.id.title_type);
		title_money = (TextView) findViewById(R.id.title_money);
		idEt = (EditText) findViewById(R.id.idEt);
		noteEt = (EditText) findViewById(R.id.noteEt);
		noteContainer = (LinearLayout) findViewById(R.id.noteContainer);
		// Purchases (trade type "0") need an ID number, so only they show idEt.
		if (isPurchaseDeal()) {
			idEt.setVisibility(View.VISIBLE);
			// Only amounts strictly above 50000 need a note: 60000 shows the box and 50000 does
			// not. The prefill reads item 0, so the list must not be empty here.
			if (mPaymentInfo.getTxnAmt() > 50000.0) {
				noteContainer.setVisibility(View.VISIBLE);
				noteEt.setText("交易金额：  "
						+ NumberUtil.formatBignumber(mPaymentInfo.getList()
								.get(0).getSumMoney()) + "\n产品名称：  "
						+ mPaymentInfo.getList().get(0).getName());
			}

			title_type.setText("实付金额");
			title_money.setText("实付金额");
		} else {
			title_type.setText("实收金额");
			title_money.setText("实收金额");
		}

		// The card button is hidden even though attachListeners still registers it, so the account
		// button is the only path onward.
		cardBtn.setVisibility(View.GONE);
		setLoginBtn(zhangHuBtn);

		nameTv.setText("" + mPaymentInfo.getCustomName());
		moneyTv.setText("" + mPaymentInfo.getTxnAmt() + "元");
		myAdapter = new MyAdapter(this, mPaymentInfo.getList());
		listView.setAdapter(myAdapter);

		// 获取手续费
		GetFeeAmtJsonBuilder jsonBuilder = new GetFeeAmtJsonBuilder(
				mPaymentInfo.getTradTyp(), mPaymentInfo.getTxnAmt());
		getFeeTask = new GetFeeTask(this, "", "获取手续费失败");
		getFeeTask.execute(jsonBuilder);
	}

	// 加载主界面顶部操作栏,完成标题栏
	@Override
	protected void initActionBar() {
		super.initActionBar();
		System.out.println("交易类型   " + mPaymentInfo.getTradTyp());
		// Only "1" counts as a sale here. Any other value gets the purchase title and type 0,
		// while isPurchaseDeal matches exactly "0".
		if (mPaymentInfo.getTradTyp().equals("1")) {
			setActionBarLayout("销售结算", true);
			IntentValueBan.getInstance().setType(1);// 1是销售
		} else {
			setActionBarLayout("收购结算", true);
			IntentValueBan.getInstance().setType(0);// 0是收购
		}
	}
	
	/** 判断是否是采购订单 */
	private boolean isPurchaseDeal() {
		return mPaymentInfo.getTradTyp().equals("0");
	}

	class GetFeeTask extends LoadingTask<GetFeeAmtJsonBuilder, String> {

		public GetFeeTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(GetFeeAmtJsonBuilder... params) {
			String result="";
			// Each network or JSON exception is printed and swallowed, so the method then returns
			// the empty string it started with.
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject myJsonObject = new MyJsonObject(result,
					ProductJieSuanActivity.this);
			if (myJsonObject.isSuccess()) {
				feeReceived = true;
				JSONObject jsonObject = myJsonObject.getActionJSONObject();
				mDeal = new Deal();
				mDeal.setActSign(jsonObject.optString("actsign", ""));
				mDeal.setFeeAmt(jsonObject.optString("feeamt", ""));

				// Example: an amount of 100 with feeamt "2.5" gives 102.5 for a purchase and 97.5
				// for a sale. The fee is parsed with Float.valueOf, so an empty or non-numeric
				// feeamt throws NumberFormatException.
				if (isPurchaseDeal()) {
					lastMoney = Double.valueOf(NumberUtil
							.doubleToString(mPaymentInfo.getTxnAmt()
									+ Float.valueOf(mDeal.getFeeAmt())));
				} else {
					lastMoney = Double.valueOf(NumberUtil
							.doubleToString(mPaymentInfo.getTxnAmt()
									- Float.valueOf(mDeal.getFeeAmt())));
				}
				
				// These go into mPaymentInfo because that object is the one passed to
				// ZhangHuPayForActivity.
				mPaymentInfo.setActSign(jsonObject.optString("actsign", ""));
				mPaymentInfo.setRecvamt(lastMoney);

				feeTv.setText(mDeal.getFeeAmt() + "元");
				sureMoneyTv.setText(NumberUtil.doubleToString(lastMoney)
						+ "元");

				// The fee, the final amount, the name and the gross amount are also stored in the
				// shared IntentValueBan instance next to the order id and type set earlier.
				IntentValueBan.getInstance()
						.setShouXuFei(mDeal.getFeeAmt() + "");
				IntentValueBan.getInstance().setSureMoney(
						NumberUtil.doubleToString(lastMoney));
				IntentValueBan.getInstance().setPerNameStr(
						mPaymentInfo.getCustomName());
				IntentValueBan.getInstance().setMoney(
						mPaymentInfo.getTxnAmt());
			} else {
				feeReceived = false;
				errorMsg = myJsonObject.getResultMessage();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jiesuan_zhanghuBtn://账户
			if (feeReceived) {
				// A purchase needs a non-empty ID number, and above 50000 also a note. Each check
				// returns early with a toast, so nothing is forwarded until both are filled.
				if (isPurchaseDeal()) {
					if (idEt.getText().toString().equals("")) {
						// 提示填写身份证号
						ToastLong("请输入身份证号！");
						return;
					}
					if (mPaymentInfo.getTxnAmt() > 50000.0) {
						if (noteEt.getText().toString().equals("")) {
							ToastLong("请输入附言！");
							return;
						}else{
							mPaymentInfo.setNote(noteEt.getText().toString());
						}
					}
				}
				// This runs for sales too, where idEt is not made visible here, so its contents
				// still pass through StringUtil.handleID.
				mPaymentInfo.setId(StringUtil.handleID(idEt.getText().toString()));
				Intent intent = new Intent(this, ZhangHuPayForActivity.class);
				intent.putExtra("data", mPaymentInfo);
				startActivity(intent);
			} else {
				ToastLong(errorMsg);
			}
			break;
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

	class MyAdapter extends ArrayListAdapter<Vegetables> {

		public MyAdapter(Activity context, ArrayList<Vegetables> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: every field below is rewritten on each call, so a reused view
			// never keeps text from an earlier position.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.listview_jiesuan, null);
			}
			TextView proNameTv = (TextView) convertView
					.findViewById(R.id.list_nameTv);
			proNameTv.setText(mList.get(position).getName().toString());
			TextView proKgTv = (TextView) convertView
					.findViewById(R.id.list_kgTv);
			// The number and the getNorm text are joined with nothing between them, e.g. 12 and
			// "kg" display as "12kg".
			proKgTv.setText(mList.get(position).getNumWeight() + ""
					+ mList.get(position).getNorm());
			TextView proOneMonyTv = (TextView) convertView
					.findViewById(R.id.list_onemoneyTv);
			proOneMonyTv.setText(mList.get(position).getOneMoney() + "元"
					+ "/" + mList.get(position).getNorm());
			TextView proYouHuiTv = (TextView) convertView
					.findViewById(R.id.list_youhuiTv);
			proYouHuiTv.setText(mList.get(position).getYuiHuiJia() + "元");
			TextView sureMoneyTv = (TextView) convertView
					.findViewById(R.id.list_suremoneyTv);

			// Both branches set the same text, so the trade type does not change this column.
			if (mPaymentInfo.getTradTyp().equals("1")) {
				sureMoneyTv
						.setText(mList.get(position).getSureMony() + "元");
			} else {
				sureMoneyTv
						.setText(mList.get(position).getSureMony() + "元");
			}

			TextView sumMoneyTv = (TextView) convertView
					.findViewById(R.id.list_sumTv);
			sumMoneyTv.setText(mList.get(position).getSumMoney() + "元");

			return convertView;
		}
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		cardBtn.setOnClickListener(this);
		 zhangHuBtn.setOnClickListener(this);
	}

}
