/*
 * Unlocks the app with a drawn gesture pattern. onCreate wires the LockPatternView to a listener,
 * shows a masked form of the stored mobile number in the header, and offers a forgot-password link
 * that leads to LoginActivity. Each detected pattern is checked by the application's lock pattern
 * utility. A match opens V2HomeActivity with the User built by loadUser, while a miss of four or
 * more cells counts toward a limit of five. The failure count, the header text and the countdown
 * timer are shared by the listener and the lockout runnable, which disables the view for about
 * thirty seconds before counting starts again.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.User;
import com.quadetor.android.talralio.agriculture.view.LockPatternView;
import com.quadetor.android.vegetableagricola.R;

import java.util.List;

public class UnlockGesturePasswordActivity extends BaseActivity {


    /**
     * Name of the preferences file that holds the mobile number, the login flags and the passport
     * id that this screen reads and clears.
     */
    protected static final String PREFERENCE_NAME = "QzAppInfo";
    private SharedPreferences qzapp_preferences;

    /**
     * Counts wrong patterns of at least four cells. Reaching 5 schedules attemptLockout, and only
     * the countdown's onFinish sets the count back to 0.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private LockPatternView mLockPatternView;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer mCountdownTimer = null;
    private TextView mHeadTextView;
    private Animation mShakeAnim;
    private TextView forgetPwdTv;
    private Toast mToast;
    private int value;
    private Intent intent;
    private User user;
    private SharedPreferences mPreferences;

    /**
     * A single Toast is reused, so a new message replaces the text of the one on screen instead of
     * queueing behind it.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    @Override
    public void setRootView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gesturepassword_unlock);
        setActionBarLayout("解锁", true);

        loadUser();
        qzapp_preferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

        mPreferences = getSharedPreferences("psam_no", MODE_PRIVATE);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        mLockPatternView.setOnPatternListener(
                mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mHeadTextView = (TextView) findViewById(R.id.mobile);

        intent = getIntent();
        // Falls back to 1 when the launching intent carries no value extra.
        value = intent.getIntExtra("value", 1);

        //填充手机号
        String mobile = qzapp_preferences.getString("mobile", "");
        // The mask keeps characters 0 to 2 and 9 to 10, so the stored number needs at least 11
        // characters. For 12345678901 the header shows 123******01.
        if (mobile != null && !mobile.equals("")) {
            String firstThree = mobile.substring(0, 3);
            String lastStr = mobile.substring(9, 11);
            mHeadTextView.setText(firstThree + "******" + lastStr);
        }

        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        forgetPwdTv = (TextView) findViewById(R.id.gesturepwd_unlock_forget);
        forgetPwdTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 忘记密码
                ToastLong("请重新登录");
                // Clearing set_gesture in the user info preferences marks the gesture as not set.
                // This activity is not finished here.
                MyApplication.getInstance().getUserInfo().edit().putBoolean("set_gesture", false).commit();
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Copies the name and password held by the application into a fresh User, which is sent on
     * after a successful unlock.
     */
    private void loadUser() {
        user = new User();
        user.setmName(MyApplication.getInstance().getUserName());
        user.setmPassword(MyApplication.getInstance().getPwd());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running lockout countdown so its ticks no longer update the views of a destroyed
        // activity.
        if (null != mCountdownTimer)
            mCountdownTimer.cancel();
    }

    /**
     * 清除本地保存的当前手机号手势密码和登录信息
     */
    private void cleatUserInfoCache() {
        // The preference edits run on a new thread and use commit, so the blocking disk write
        // stays off the main thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                SharedPreferences.Editor editor = qzapp_preferences.edit();
                SharedPreferences preferences = getSharedPreferences("gesture", MODE_PRIVATE);
                SharedPreferences.Editor gesturePwdEditor = preferences.edit();
                String gestures = preferences.getString("gestures", "");
                //手势密码list
                Log.i("QZAPP", "清除前" + gestures);
                // A comma means several mobile numbers are stored, so the current one is removed
                // and the rest are joined again. For gestures a,b,c with current mobile b, the
                // loop builds a,c and the trailing comma is then dropped.
                if (gestures.contains(",")) {
                    StringBuffer stringBuffer = new StringBuffer();
                    String[] mobiles = gestures.split(",");
                    String mobile = qzapp_preferences.getString("mobile", "");
                    for (int i = 0; i < mobiles.length; i++) {
                        if (!mobile.equals(mobiles[i])) {
                            stringBuffer.append(mobiles[i] + ",");
                        }
                    }
                    // Every kept entry ends with a comma, so cutting the last character removes
                    // only that final separator.
                    String remainingMobiles = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
                    Log.i("QZAPP", "清除了当前手机号" + remainingMobiles);
                    gesturePwdEditor.putString("gesture", remainingMobiles);
                    gesturePwdEditor.commit();
                } else {
                    // A single stored entry, or none, is cleared entirely without checking whether
                    // it belongs to the current mobile.
                    gesturePwdEditor.putString("gestures", "");
                    gesturePwdEditor.commit();
                }
                // The login and gesture flags in QzAppInfo are reset whichever branch ran above.
                editor.putBoolean("hasGesturePwd", false);
                editor.putString("passportId", "");
                editor.putString("mobile", "");
                editor.putString("passportId", "");
                editor.putBoolean("isLogin", false);
                editor.commit();
            }
        }).start();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is handled on key release by opening LoginActivity, and the event is still
            // passed to the superclass afterwards.
            goToActivity(LoginActivity.class, false);
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    /**
     * Declare handler for handling attempt lockout timer ticks
     */
    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            // The extra millisecond together with the minus one below makes the first tick read
            // 29: 30001 / 1000 is 30, and one less is 29.
            mCountdownTimer = new CountDownTimer(
                    30001, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    // When the count reaches zero, the header goes back to the draw prompt in
                    // white, undoing the red text set by a failed attempt.
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText(secondsRemaining + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }

                }

                @Override
                public void onFinish() {
                    // Only here is the view enabled again and the failure count reset, so a fresh
                    // run of five attempts begins.
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }

            }.start();
        }
    };
    /**
     * 清除已绘制的手势
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            // Posted 2 seconds after a wrong pattern below the limit, so the red pattern is seen
            // before it is cleared.
            mLockPatternView.clearPattern();
        }
    };
    private Handler mHandler = new Handler();

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // A pending clear is cancelled so it cannot wipe a pattern the user has just started
            // drawing.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;
            // The match is decided entirely by checkPattern on the application's lock pattern
            // utility; the cells are not examined here.
            if (MyApplication.getInstance().getLockPatternUtil().checkPattern(pattern)) {
                // 解锁成功
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // The unlock flag goes into the user info preferences, and is_bind is reset in the
                // POS preferences, before leaving.
                myApp.getUserInfo().edit().putBoolean("has_unlock_gesture", true).commit();
                myApp.getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
                Intent intent = new Intent(UnlockGesturePasswordActivity.this, V2HomeActivity.class);
                // Only name and password, read in loadUser, are filled in this User.
                intent.putExtra("data", user);
                startActivity(intent);
                // Finishing removes this screen, so back from V2HomeActivity does not return to
                // it.
                finish();
            } else {
                // 解锁失败
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns under four cells only show a toast and do not count toward the limit.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Attempts left after this one: the first counted miss gives 4, and the fifth
                    // gives 0 along with the warning toast. A negative value skips the header
                    // update.
                    int retry = 5
                            - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry >= 0) {
                        if (retry == 0)
                            showToast("您已5次输错密码，请30秒后再试");
                        mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                        mHeadTextView.setTextColor(Color.RED);
                        mHeadTextView.startAnimation(mShakeAnim);
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // At five or more the lockout is scheduled, and any earlier post is removed so it
                // runs once. Otherwise only the pattern is cleared after 2 seconds.
                if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
                    mHandler.removeCallbacks(attemptLockout);
                    mHandler.postDelayed(attemptLockout, 2000);
                } else {
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        private void patternInProgress() {
        }
    };
}
