/*
 * Shows a product dialog for buying or selling. It sizes itself to the screen, fills in the
 * product name and an average price, then loads the customer list and the unit list with two
 * background posts. Their results reach the spinners through mHandler messages 1 and 2. Three text
 * watchers keep the total and the paid amount in step with the price, count and discount fields,
 * and every click copies the inputs into mPaymentInfo and mVegetables before the settle button
 * posts the order and opens ProductJieSuanActivity with the returned order id. setVegetables and
 * setTradType must be called before the dialog is shown, since onCreate reads both.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.activities.ProductJieSuanActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseDialog;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.bean.Vegetables;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetTxnCustomJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.GetTxnUnitjsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.TxnActionJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.NumberUtil;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选购弹出框
 *
 */
public class PopUpDialog extends BaseDialog {

	private Button jieSuanBtn;//结算按钮
	private TextView c_dialog_huansuanTv;
	private TextView phoneNumTv;//电话
	private Spinner personNameSp;//客户名称下拉
	private Spinner normsSp;//商品单位下拉
	private EditText countEdit;//产品数量
	private EditText parEdit;//优惠卡

	private Vegetables mVegetables;//商品实例

	private TextView moneyTv;//金额
	private EditText oneMoneyEdit;//单价
	private TextView surMoneyTv;//实付金额

	private Context context;
	/**
	 * Grows by one entry on every call to buildInputJson and is handed whole to mPaymentInfo.
	 */
	private ArrayList<Vegetables> list = new ArrayList<Vegetables>(); // 选购项集合
	private double oneMoney;
	private double enterCount;
	private double enterOneMoney = 0;
	private boolean flag = true;
	private GetCustomerListTask getCustomerListTask;//获取客户列表异步任务
	private GetNormListTask getNormListTask;//获取单位列表的异步任务
	private int tradType = 0;//0:采购订单;1:销售订单;
	/**
	 * listData, phoneNum and perId are parallel arrays. One index describes one customer, and a
	 * customer spinner position indexes all three.
	 */
	private String []listData = new String[0];
	private String []phoneNum;
	private String []perId = new String[0];
	/**
	 * Code of the selected unit. It is set first from units[0] when the list loads, then from
	 * spinner selections, and is copied into the Unit and measure units of mVegetables.
	 */
	private String normID;

	private String normStr;
	private String [] norm;//商品单位规格
	/**
	 * Filled in server order by GetNormListTask. norm holds the same names at the same indices, so
	 * a unit spinner position indexes both.
	 */
	private ArrayList<Unit> units = new ArrayList<Unit>();//商品单位列表

	private TextView productNameTv;//商品名称
	private boolean toCart;
	private TxnActionJsonBuilder.PaymentInfo mPaymentInfo;
	private GetOrder mGetOrder;
	private ImageView exit;
	/**
	 * The selected customer's name, phone and id start null. They take the first customer when the
	 * list arrives, then follow the customer spinner.
	 */
	private String name;
	private String phoneNoStr;
	private String perIdStr;


	/**
	 * context must be an Activity, because the loading tasks cast it to one.
	 */
	public PopUpDialog(Context context,int theme) {
		super(context,theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView adds content, or the window
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.dialog_product_popup) ;
		setCanceledOnTouchOutside(true);

		// Views are found before initData fills them and before setListeners attaches the
		// watchers, so setting the initial price text does not trigger a recalculation.
		initElements() ;
		initData() ;
		setListeners() ;
	}

	private void initElements() {

		this.c_dialog_huansuanTv = (TextView) findViewById(R.id.c_dialog_huansuanTv);
		this.productNameTv = (TextView) findViewById(R.id.dialog_productNameTv);
		this.phoneNumTv = (TextView) findViewById(R.id.dialog_phoneNumTv);
		this.oneMoneyEdit = (EditText) findViewById(R.id.dialog_oneMoneyTv);
		this.moneyTv = (TextView) findViewById(R.id.dialog_moneyTv);
		this.countEdit = (EditText) findViewById(R.id.dialog_countEdt);
		this.parEdit = (EditText) findViewById(R.id.dialog_farEdit);
		this.jieSuanBtn = (Button) findViewById(R.id.dialog_jisuan);
		this.exit = (ImageView)findViewById( R.id.dialog_exit) ;
		this.surMoneyTv = (TextView)findViewById(R.id.dialog_sureMoneyTv) ;
		this.personNameSp = (Spinner)findViewById(R.id.dialog_PersonNameSp) ;
		this.normsSp = (Spinner)findViewById(R.id.dialog_normNameSp) ;
	}

	private void initData() {

		Window dialogWindow = getWindow();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// On a 1080 × 1920 screen this gives a 1344-pixel-high, 864-pixel-wide dialog.
		p.height = (int) (d.heightPixels * 0.7); // 高度设置为屏幕0.7
		p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕0.8
		dialogWindow.setAttributes(p);

		mPaymentInfo = new TxnActionJsonBuilder.PaymentInfo() ;

		productNameTv.setText(""+mVegetables.getName());
		// Sale (1) shows the average sale price, and any other type shows the average purchase
		// price.
		if (tradType == 1) {
			oneMoneyEdit.setText(""+mVegetables.getSalAverPric());
		} else {
			oneMoneyEdit.setText(""+mVegetables.getBuyAverPric());
		}
		enterOneMoney = oneMoney;

		// The second argument is 0 for purchase and 1 for any other type; for example, tradType 1
		// gives (1, 1).
		GetTxnCustomJsonBuilder jsonBuilder =
				new GetTxnCustomJsonBuilder(tradType, (tradType==0?0:1));
		getCustomerListTask =
				new GetCustomerListTask((Activity) context, "加载中", "加载客户列表失败");
		// Both requests start here. Each spinner stays empty until its matching handler message
		// arrives.
		getCustomerListTask.execute(jsonBuilder);

		GetTxnUnitjsonBuilder unitJsonBuilder = new GetTxnUnitjsonBuilder(tradType) ;
		getNormListTask = new GetNormListTask((Activity) context,"加载中","") ;
		getNormListTask.execute(unitJsonBuilder) ;
	}

	private void setListeners() {

		jieSuanBtn.setOnClickListener(this);
		exit.setOnClickListener(this);

		// Shows the conversion "1 unit = rate 公斤" and stores the unit code. mHandler case 2 later
		// sets a new listener on normsSp, which replaces this one.
		normsSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				c_dialog_huansuanTv.setText("1"+units.get(position).getUnitName()+"="
							+units.get(position).getUnitRat()+"公斤");
				normID = units.get(position).getUnitCod() ;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		}) ;
		oneMoneyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence content, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				double money;
				double sure;
				// The three watchers repeat one rule. The total is the unit price times the count,
				// and the paid amount is the total minus the discount. Either field empty or not
				// yet a number gives 0.00 for both, for example 2.5 × 4 = 10.00, and a discount
				// of 1 gives 9.00.
				if (isNumber(countEdit) && isNumber(oneMoneyEdit)) {
					money = Double.valueOf(oneMoneyEdit.getText().toString())*Double.valueOf(countEdit.getText().toString()) ;
					if (!isNumber(parEdit)) {
						sure = money ;
					}else {
						sure = money -Double.valueOf(parEdit.getText().toString()) ;
					}
				}else {
					money = 0.00 ;
					sure = 0.00 ;
				}
				moneyTv.setText(""+NumberUtil.doubleToString(money));
				surMoneyTv.setText(""+NumberUtil.doubleToString(sure)) ;

			}
		});
		countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				double money ;
				double sure;
				if (!isNumber(countEdit)){
					enterCount = 0;
				}else {
					// Only the count watcher keeps enterCount, which holds 0 when the field is
					// empty or not yet a number.
					enterCount = Double.valueOf(countEdit.getText().toString());
				}
				if (isNumber(countEdit) && isNumber(oneMoneyEdit)) {
					money = Double.valueOf(oneMoneyEdit.getText().toString())*Double.valueOf(countEdit.getText().toString()) ;
					if (!isNumber(parEdit)) {
						sure = money ;
					}else {
						sure = money -Double.valueOf(parEdit.getText().toString()) ;
					}
				}else {
					money = 0.00 ;
					sure = 0.00 ;
				}

				moneyTv.setText(""+NumberUtil.doubleToString(money));
				surMoneyTv.setText(""+NumberUtil.doubleToString(sure)) ;
			}
		});
		parEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				double money;
				double sure;
				if (isNumber(countEdit) && isNumber(oneMoneyEdit)) {
					money = Double.valueOf(oneMoneyEdit.getText().toString())*Double.valueOf(countEdit.getText().toString()) ;
					if (!isNumber(parEdit)) {
						sure = money ;
					}else {
						sure = money -Double.valueOf(parEdit.getText().toString()) ;
					}
				}else {
					money = 0.00 ;
					sure = 0.00 ;
				}
				moneyTv.setText(""+NumberUtil.doubleToString(money));
				surMoneyTv.setText(""+NumberUtil.doubleToString(sure)) ;
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Runs before the switch, so every click, the exit icon included, resets the button colour
		// and rebuilds the payment data.
		clearSelection() ;

		// Each call appends mVegetables to list once more, so after repeated clicks list can hold
		// the same object several times.
		buildInputJson() ;

		switch (v.getId()) {
			case R.id.dialog_exit:
				this.dismiss();
				break;

			case R.id.dialog_jisuan:
				jieSuanBtn.setTextColor(context.getResources().getColor(com.qd.demo.R.color.white));
				// The selected phone and customer id are stored in the IntentValueBan singleton
				// before the order request is sent.
				IntentValueBan.getInstance().setPhoneNoStr(phoneNoStr);
				IntentValueBan.getInstance().setCustermId(perIdStr);
				TxnActionJsonBuilder jsonBuilder = new TxnActionJsonBuilder(mPaymentInfo, false);
				mGetOrder = new GetOrder((Activity)context,"正在生成订单","生成订单失败");
				mGetOrder.execute(jsonBuilder);
				// The dialog closes at once; GetOrder keeps running and handles the reply after
				// the dialog is gone.
				this.dismiss();

				break;

			default:
				break;
		}
	}

	private void clearSelection() {

		// Only purchase mode resets the settle button to the action-bar colour; the settle case
		// then sets it to white.
		if ( tradType == 0) {
			jieSuanBtn.setTextColor(context.getResources().getColor(R.color.actionbar_bg));
		}
	}

	/**
	 * Whether the field holds a number; empty or half-typed text such as "." or "-" does not.
	 */
	private static boolean isNumber(EditText edit) {
		try {
			// Double.valueOf also accepts surrounding whitespace and forms such as "1e2", so these
			// count as numbers too.
			Double.valueOf(edit.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/*
	 * 0 采购/1 销售
	 */
	public void setTradType(int tradType) {
		this.tradType = tradType;
	}


 	public void buildInputJson(){

 		// Trade type and pay type get the same value as text, "0" or "1".
 		mPaymentInfo.setTradTyp(tradType+"") ;

 		mPaymentInfo.setPayTyp(tradType+"") ;

 		// The paid amount is read back from the displayed label instead of being recomputed, so it
 		// reflects the last watcher run. Only an empty label maps to 0.0.
 		mPaymentInfo.setTxnAmt(surMoneyTv.getText().toString().equals("")
 				? 0.0 : Double.valueOf(surMoneyTv.getText().toString()));

 		mPaymentInfo.setCustomID( perIdStr) ;

 		mPaymentInfo.setCustomName(name);

 		// A fresh Unit carries the selected name and code; no unit rate is set on it here.
 		Unit unit = new Unit() ;
 		unit.setUnitName(normStr);
 		unit.setUnitCod(normID);

 		mVegetables.setUnit(unit);
 		mVegetables.setNorm(normStr);
 		mVegetables.setOneMoney(!isNumber(oneMoneyEdit)
 				? 0.0 : Double.valueOf(oneMoneyEdit.getText().toString()));
 		// Weight is stored as text, and a valid count passes through Double, so "4" becomes "4.0".
 		mVegetables.setNumWeight(!isNumber(countEdit)
 				?"0" : ""+Double.valueOf(countEdit.getText().toString()));
 		mVegetables.setSumMoney(moneyTv.getText().toString().equals("")
				? 0.0 : Double.valueOf(moneyTv.getText().toString()));
		mVegetables.setYuiHuiJia(!isNumber(parEdit)
				? 0.0 : Double.valueOf(parEdit.getText().toString()));
		mVegetables.setSureMony(surMoneyTv.getText().toString().equals("")
				? 0.0 : Double.valueOf(surMoneyTv.getText().toString())) ;
		mVegetables.setMeasUnits(normID);

 		list.add(mVegetables) ;

		mPaymentInfo.setList(list);

		Log.i("deal","规格  " + normID) ;

	}

	public Vegetables getVegetables() {
		return mVegetables;
	}

	public void setVegetables(Vegetables vegetables) {
		this.mVegetables = vegetables;
	}

	/**
	 * Posts the customer request off the main thread and parses the reply into the three parallel
	 * customer arrays.
	 */
	class GetCustomerListTask extends LoadingTask<GetTxnCustomJsonBuilder,String>{

		public GetCustomerListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(GetTxnCustomJsonBuilder... params) {
			// Any failure leaves the empty string as the result. A connection timeout also sends
			// message 0 to handler.
			String result="";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e1) {
				PopUpDialog.this.handler.sendEmptyMessage(0);
				e1.printStackTrace();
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
			MyJsonObject myJsonObject = new MyJsonObject(result, context);
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				if (jsonArray != null && jsonArray.length()>0) {

					// The arrays are replaced with new ones sized to the data set, and keys
					// missing from an entry become empty strings.
					listData = new String[jsonArray.length()];
					phoneNum = new String[jsonArray.length()];
					perId = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject object = (JSONObject) jsonArray.get(i);
							listData[i] = object.optString("customnam", "");
							phoneNum[i] = object.optString("conttel","");
							perId[i] = object.optString("customid", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Message 1 is sent only after a non-empty data set, which is what lets
					// mHandler read index 0.
					mHandler.sendEmptyMessage(1);
				}
			}


		}
	}

	/**
	 * Posts the unit request and appends each returned unit to units while copying its name into
	 * norm.
	 */
	class GetNormListTask extends LoadingTask<GetTxnUnitjsonBuilder,String>{

		public GetNormListTask(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(GetTxnUnitjsonBuilder... params) {
			String result="";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e1) {
				PopUpDialog.this.handler.sendEmptyMessage(0);
				e1.printStackTrace();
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

			MyJsonObject myJsonObject = new MyJsonObject(result, context);
			if (myJsonObject.isSuccess()) {
				JSONArray jsonArray = myJsonObject.getDataSet();
				if (jsonArray != null && jsonArray.length()>0) {

					norm = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							JSONObject object = (JSONObject)jsonArray.get(i);
							Unit unit = new Unit() ;
							unit.setUnitName(object.optString("unitnam", ""));
							// optString without a default still returns an empty string for a
							// missing key.
							unit.setUnitCod(object.optString("unitcod"));
							unit.setUnitRat(object.optString("unitrate")) ;
							units.add(unit) ;

							norm[i] = object.optString("unitnam","") ;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Message 2 follows only a non-empty data set, so mHandler can read
					// units.get(0).
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	}

	/**
	 * Sends the built order and, on success, acts on the action object of the reply.
	 */
	class GetOrder extends LoadingTask<TxnActionJsonBuilder,String> {

		public GetOrder(Activity activity, String loadingMsg, String failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		protected String doInBackground(TxnActionJsonBuilder... params) {
			String result="";
			try {
				result = Caller.doPost(params[0]);
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void doStuffWithResult(String result) {
			MyJsonObject jsonObject = new MyJsonObject(result,PopUpDialog.this.context) ;
			if (jsonObject.isSuccess()) {

				JSONObject actionObject = jsonObject.getActionJSONObject() ;
				// With toCart set, only toasts confirm the action. Otherwise the returned order id
				// is stored in mPaymentInfo and passed to ProductJieSuanActivity with it.
				if (toCart) {
					ToastLong("该产品已添加至收购车");
					Toast.makeText(PopUpDialog.this.getContext(),""+name+normStr+PopUpDialog.this.phoneNumTv.getText().toString(), Toast.LENGTH_LONG).show();
				}else {
					mPaymentInfo.setOrderID(actionObject.optString("orderid")) ;
					goToActivity(ProductJieSuanActivity.class, mPaymentInfo, actionObject.optString("orderid"));
				}
			}
		}
	}

	/**
	 * Built when the dialog is constructed, so it handles messages on that thread's looper, where
	 * the spinner and text updates below run.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what){
				case  1:
					// The first customer is preselected, so the phone label and ids are filled
					// even if the user never touches the spinner.
					name = listData[0] ;
					phoneNoStr = phoneNum[0] ;
					perIdStr = perId[0] ;
					phoneNumTv.setText(phoneNoStr) ;
					ArrayAdapter<String> perNameAdapter =
							new ArrayAdapter<String>(context,R.layout.spinner_checked_text,listData){

								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									// Each drop-down row inflates a new spinner_item rather than
									// reusing convertView.
									convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item,null) ;
									TextView name = (TextView)convertView.findViewById(R.id.spinnerItemTv) ;
									//设置要显示的内容
									name.setText(listData[position]);
									return convertView;
								}
							};
					perNameAdapter.setDropDownViewResource(R.layout.spinner_item);
					personNameSp.setAdapter(perNameAdapter);

					personNameSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

							phoneNoStr = phoneNum[position] ;
							perIdStr = perId[position] ;
							phoneNumTv.setText(phoneNoStr) ;
							name = listData[position] ;
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					break;
				case 2:

					// The first unit is the default until a spinner selection changes it.
					normStr = units.get(0).getUnitName() ;
					normID = units.get(0).getUnitCod() ;
					ArrayAdapter<String> normAdapter =
							new ArrayAdapter<String>(context,R.layout.spinner_checked_text,norm){

								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item,null) ;
									TextView name = (TextView)convertView.findViewById(R.id.spinnerItemTv) ;
									//设置要显示的内容
									name.setText(units.get(position).getUnitName());
									return convertView;
								}
							};
					normAdapter.setDropDownViewResource(R.layout.spinner_item);
					normsSp.setAdapter(normAdapter);

					// mVegetables must already carry a Unit. If several units share its name, the
					// last match wins, because the loop does not stop early.
					for (int i = 0; i < units.size(); i++) {
						if ( units.get(i).getUnitName().equals(mVegetables.getUnit().getUnitName())) {
							normsSp.setSelection(i) ;
						}
					}

					// Replaces the listener set in setListeners. From here on a selection updates
					// normStr and normID only.
					normsSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

							normStr = units.get(position).getUnitName() ;
							normID = units.get(position).getUnitCod() ;
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					}) ;

					break;
				default:
					break;
			}


		}
	};
}
