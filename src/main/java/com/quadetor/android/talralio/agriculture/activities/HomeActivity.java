/*
 * Serves as the app's home screen: it shows six image tiles, checks the app version on creation,
 * and sends tile taps through a gate before opening the next screen. The purchase, sale, balance
 * and person tiles pass page numbers 1 to 4 to isCheck, which needs a bound POS device and then a
 * login and gesture unlock before MainActivity opens with that page. The indent tile opens
 * ChooseBluActivity; when it returns code 100, checkIn runs a socket check-in trade that binds the
 * POS terminal and saves the PSAM number it returns. Pressing back opens a quit dialog that resets
 * the login and binding flags before finishing.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.landicorp.android.rcb.model.AipSharedPreferences;
import com.landicorp.android.rcb.model.LoginResult;
import com.landicorp.android.rcb.model.ServerMode;
import com.landicorp.android.rcb.trade.CheckInTrade;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.qd.demo.activity.ParamsSet;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.FlagBean;
import com.quadetor.android.talralio.agriculture.httptask.CheckVersionTask;
import com.quadetor.android.talralio.agriculture.liandi.ChooseBluActivity;
import com.quadetor.android.talralio.agriculture.liandi.MainFrameTask;
import com.quadetor.android.talralio.agriculture.util.Debugger;
import com.quadetor.android.vegetableagricola.R;

import java.io.InputStream;

/**
 * Acts as its own click listener for every tile; BaseActivity drives the setRootView, findViews
 * and attachListeners hooks.
 */
public class HomeActivity extends BaseActivity {
	private ImageView mainPurIv;
	private ImageView mainSaleIv;
	private ImageView mainBanlance;
	private ImageView mainPersonIv;
	private ImageView mainHelpIv;

	private ImageView mainIndentIv;

	private SharedPreferences mPreferences;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				break;
			}
		}
	};
	/**
	 * A new instance is made on each checkIn call and owns the progress dialog that the trade
	 * callbacks close.
	 */
	private MainFrameTask mMainFrameTask = null;
	private final int MENU_SETIPINFO = 0;
	/**
	 * These three values are copied from ParamsSet when the activity is constructed, so later
	 * changes to ParamsSet are not seen by this instance.
	 */
	private String TRADEIP = ParamsSet.ip;
	private int TRADEPORT = ParamsSet.port;
	private int KMSPORT = ParamsSet.kmsPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every onCreate, so each time the activity is recreated the version check runs
		// again.
		checkVersion();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_home);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setActionBarLayout("首页", false);
	}

	private void checkVersion() {

		// Two string resource ids go to the task, one for the check message and one for the
		// failure message.
		CheckVersionTask checkVersionTask = new CheckVersionTask(this, R.string.msg_check_app_version,
				R.string.msg_check_app_version_fail);
		checkVersionTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The page number goes through isCheck and isLogin and ends up as the page argument of
		// putGoNextActivity.
		case R.id.main_pur:
			int purPage = 1;// 判断现在是采购商
			isCheck(purPage);
			break;
		case R.id.main_sale:
			int salePage = 2;// 判断是销售商
			isCheck(salePage);
			break;

		case R.id.main_banlance:
			int balancePage = 3;// 判断进入余额页面
			isCheck(balancePage);
			break;

		case R.id.main_person:
			int personPage = 4;
			isCheck(personPage);
			break;

		case R.id.main_indent:

			Intent mIntent = new Intent(HomeActivity.this, ChooseBluActivity.class);
			// Request code 100 must match the check in onActivityResult.
			startActivityForResult(mIntent, 100);

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		super.initData();
		mPreferences = getSharedPreferences("pasm_no", MODE_PRIVATE);
	}

	@Override
	protected void findViews() {
		super.findViews();
		mainPurIv = (ImageView) findViewById(R.id.main_pur);
		mainSaleIv = (ImageView) findViewById(R.id.main_sale);
		mainBanlance = (ImageView) findViewById(R.id.main_banlance);
		mainPersonIv = (ImageView) findViewById(R.id.main_person);
		mainHelpIv = (ImageView) findViewById(R.id.main_help);
		mainIndentIv = (ImageView) findViewById(R.id.main_indent);
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		mainPurIv.setOnClickListener(this);
		mainSaleIv.setOnClickListener(this);
		mainBanlance.setOnClickListener(this);
		mainPersonIv.setOnClickListener(this);
		mainHelpIv.setOnClickListener(this);
		mainIndentIv.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100. A cancelled chooser returns RESULT_CANCELED (0), so it falls to
		// the else branch and shows the binding-cancelled toast.
		if (requestCode == 100 && resultCode == 100) {

			checkIn();
		} else {
			ToastLong("绑定取消了");
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void handleDataSet() {
	}

	/**
	 * Binding is checked before login, so an unbound device never reaches the login screen.
	 */
	public void isCheck (int page){
		if(myApp.isPOSBind()){
			isLogin(page);
		}else{
			ToastLong("请先进行设备绑定！");
		}
		
	}
	
	
	public void isLogin(int page) {
		// In debug mode the login and gesture checks are skipped. A user who is not logged in goes
		// to LoginActivity without the page, so the tapped page is not kept.
		if (Debugger.isDebug) {
			putGoNextActivity(MainActivity.class, false, page);
		} else if (myApp.getUserInfo().getBoolean("isLogin", false)) {
			if (myApp.getUserInfo().getBoolean("has_unlock_gesture", false)) {
				putGoNextActivity(MainActivity.class, false, page);
			} else {
				putGoNextActivity(UnlockGesturePasswordActivity.class, false, page);
			}
		} else {
			goToActivity(LoginActivity.class, false);
		}
	}

	public void checkIn() {

		mMainFrameTask = new MainFrameTask(this);
		mMainFrameTask.startProgressDialog("正在绑定POS机。。。");

		// The trade uses the device info saved in AipSharedPreferences.
		DeviceInfo deviceInfo = AipSharedPreferences.getInstance(this).getDeviceInfo();

		try {
			// The certificate is read from the raw resource once and cached as a hex string in the
			// static ParamsSet.cert, so later check-ins reuse it.
			if (ParamsSet.cert == null) {
				InputStream ins;

				ins = getApplicationContext().getResources().openRawResource(R.raw.cmpay);

				// The buffer is sized from available() and filled by one read call.
				byte[] buffer = new byte[ins.available()];

				ins.read(buffer);

				ParamsSet.cert = ByteUtils.byte2hex(buffer);

				ins.close();
			}

			CheckInTrade checkInTrade = new CheckInTrade(deviceInfo, getApplicationContext(), ServerMode.SOCKET);

			// The SSL and KMS addresses share TRADEIP and differ only in port.
			checkInTrade.setSSLServerAddress(TRADEIP, TRADEPORT, ParamsSet.cert, "CERT_PASSWORD");

			// 设置KMS的服务器地址
			checkInTrade.setKMSAddress(TRADEIP, KMSPORT);

			checkInTrade.setOnTradeStartListener(new TradeInterfaces.OnTradeStartListener() {

				// 当交易开始的时候，这个函数会被回调
				@Override
				public void onTradeStart() {
					ToastShort("绑定开始");

				}

			});

			// 交易进度监听器，用以获取到交易过程的状态描述，所以你可以在UI上显示
			checkInTrade.setOnTradeProgressListener(new TradeInterfaces.OnTradeProgressListener() {

				// 当交易状态变化时，这个函数会被回调
				@Override
				public void onTradeProgress(String message) {

				}
			});

			// 当绑定结果得到时，这个函数会被回调
			checkInTrade.setOnLoginFinishListener(new TradeInterfaces.OnLoginFinishListener() {

				@Override
				public void onLoginResult(LoginResult loginResult) {

					mMainFrameTask.stopProgressDialog();
					// Success needs a non-null server return code equal to "00", ignoring case. A
					// null or any other code counts as a failed binding.
					if (loginResult.getServerReturnCode() != null && loginResult.getServerReturnCode().equalsIgnoreCase("00")) {
						ToastShort("绑定POS机成功！");
						mMainFrameTask.stopProgressDialog();
						FlagBean.getInstance().setCheck(true);
						System.out.println("!!!!!!!!!!!!!!pos机设备号：      " + loginResult.getPsam_no());
						
						// The returned PSAM number is saved through the application object, and
						// FlagBean is marked as checked.
						myApp.savePosDeviceNO(loginResult.getPsam_no());

					} else {
						ToastShort("绑定POS机失败！");

					}
				}

				// 当交易出现异常的时候，会被回调，用以获取到详细的错误码和错误信息
				@Override
				public void onTradeFailed(String errCode, String errDesc) {
					mMainFrameTask.stopProgressDialog();
					ToastShort("请检查网络连接或重新进行绑定！");
				}
			});

			// The trade is set as ParamsSet's current trade before start() is called.
			ParamsSet.mCurrentTrade = checkInTrade;

			checkInTrade.start();
		} catch (Exception e) {
			// Any exception here, such as an IOException while reading the certificate, closes the
			// progress dialog without showing a toast.
			mMainFrameTask.stopProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * Both the confirm button and the exit-only button clear the is_bind flag and finish the
	 * activity.
	 */
	private void showQuitDialog() {
		// 提示登出
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(HomeActivity.this);
		mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.out.println("是否登录过用户    " + !myApp.getSharedPreferences("login", MODE_PRIVATE).getString("userName", "").equals(""));
				// Login flags are cleared only when the "login" preferences hold a non-empty
				// userName.
				if (!myApp.getSharedPreferences("login", MODE_PRIVATE).getString("userName", "").equals("")) {
					SharedPreferences.Editor editor = myApp.getUserInfo().edit();
					editor.putBoolean("isLogin", false);
					editor.putBoolean("set_gesture", false);
					editor.putBoolean("has_unlock_gesture", false);
					editor.commit();
				}
				if (myApp.getPOSInfoPreferences().getBoolean("is_bind", false))
					myApp.getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
				finish();

			}
		});
		// The exit-only button appears only for a logged-in user. It keeps isLogin true but resets
		// has_unlock_gesture, so the next visit asks for the gesture unlock.
		if (myApp.getUserInfo().getBoolean("isLogin", false)) {
			mBuilder.setNeutralButton("仅退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences.Editor editor = myApp.getUserInfo().edit();
					editor.putBoolean("has_unlock_gesture", false);
					editor.putBoolean("isLogin", true);
					editor.commit();
					if (myApp.getPOSInfoPreferences().getBoolean("is_bind", false))
						myApp.getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
					finish();

				}
			});
			mBuilder.setMessage("退出程序并注销当前用户？");
		} else {
			mBuilder.setMessage("确定退出？");
		}
		mBuilder.create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			// The dialog's choices decide; the default back handling would finish at once.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
