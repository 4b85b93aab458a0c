package com.quadetor.android.talralio.agriculture.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadetor.android.talralio.agriculture.bean.LocationInfo;
import com.quadetor.android.talralio.agriculture.util.Constants;
import com.quadetor.android.talralio.agriculture.view.LockPatternUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: the preferences of the logged-in user, of the bound card reader (POS) and the
 * login records, the device id sent in every trace id, the location sent with every request and
 * the user's gesture pattern.
 */
public class MyApplication extends Application {

	/**
	 * Device id; every request's traceID starts with it.
	 */
	public static String IMEI = "";

	/**
	 * Null until onCreate runs, so getInstance returns null before that.
	 */
	private static MyApplication instance;

	private LockPatternUtils lockPatternUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing ANDROID_ID becomes "", so trace ids never start with "null".
		IMEI = id == null ? "" : id;
		lockPatternUtils = new LockPatternUtils(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * "login": the last user who logged in, under "userName".
	 */
	public SharedPreferences getUserLoginRecords() {
		return getSharedPreferences("login", MODE_PRIVATE);
	}

	/**
	 * Records userName as the current user; getUserInfo() then opens that user's preferences.
	 */
	public void setUserInfo(String userName) {
		// commit writes on the calling thread and returns only after the write.
		getUserLoginRecords().edit().putString("userName", userName).commit();
	}

	/**
	 * The current user's preferences ("user_info_" + user name): login state, operator number,
	 * password, gesture flags and the gesture pattern.
	 */
	public SharedPreferences getUserInfo() {
		// Before any login the stored name is "", so this opens "user_info_".
		return getSharedPreferences("user_info_" + getUserLoginRecords().getString("userName", ""),
				MODE_PRIVATE);
	}

	public String getUserName() {
		return getUserInfo().getString(Constants.USER_OPER_NO, "");
	}

	public String getPwd() {
		return getUserInfo().getString(Constants.USER_PASSWORD, "");
	}

	/**
	 * "pos_info": "is_bind" and the card reader's PSAM number ("psam_no").
	 */
	public SharedPreferences getPOSInfoPreferences() {
		return getSharedPreferences("pos_info", MODE_PRIVATE);
	}

	public String getPOSDeviceNO() {
		return getPOSInfoPreferences().getString(Constants.PSAM_NO, "");
	}

	public void savePosDeviceNO(String deviceNo) {
		getPOSInfoPreferences().edit().putString(Constants.PSAM_NO, deviceNo).commit();
	}

	public boolean isPOSBind() {
		// Counts as bound only when the flag is set and a PSAM number is stored.
		return getPOSInfoPreferences().getBoolean("is_bind", false) && !TextUtils.isEmpty(getPOSDeviceNO());
	}

	/**
	 * The time now and the last known network position (empty when there is none).
	 */
	public LocationInfo getLocationInfo() {
		Location location = null;
		try {
			LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Time of day only, e.g. "09:05:03.042"; no date is included.
		String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(new Date());
		if (location == null) {
			return new LocationInfo(time, "", "");
		}
		// Longitude first, then latitude, which goes into the altitude slot.
		return new LocationInfo(time, String.valueOf(location.getLongitude()),
				String.valueOf(location.getLatitude()));
	}

	public LockPatternUtils getLockPatternUtil() {
		return lockPatternUtils;
	}
}
