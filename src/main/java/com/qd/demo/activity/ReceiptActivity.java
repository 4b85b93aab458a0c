/*
 * Collects a phone number through an on-screen digit pad and passes it, or null when the user
 * skips, to a statically registered receipt listener, then opens TradeProcessActivity and closes.
 * setOnReceiptListener must be called before submit or ignore is tapped. The listener is cleared
 * after one completion, so each registration serves a single receipt. Pressing back cancels the
 * global current trade instead of closing the screen.
 */
package com.qd.demo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.qd.demo.R;
import com.qd.tuil.CommUtil;
import com.qd.tuil.ToastUtil;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {
	private final static String DEBUG_TAG = "ReceiptActivity";
	private EditText etPhone;
	/**
	 * Static so it can be set before this activity exists; it is reset to null after one submit or
	 * ignore.
	 */
	private static TradeInterfaces.OnReceiptListener sOnReceiptListener;
	
	public static void setOnReceiptListener(TradeInterfaces.OnReceiptListener listener) {
		sOnReceiptListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_receipt_activity);
		this.findViewById(R.id.btn_submit).setOnClickListener(this);
		this.findViewById(R.id.btn_ignore).setOnClickListener(this);
		 this.findViewById(R.id.btn0).setOnClickListener(this);
	        this.findViewById(R.id.btn1).setOnClickListener(this);
	        this.findViewById(R.id.btn2).setOnClickListener(this);
	        this.findViewById(R.id.btn3).setOnClickListener(this);
	        this.findViewById(R.id.btn4).setOnClickListener(this);
	        this.findViewById(R.id.btn5).setOnClickListener(this);
	        this.findViewById(R.id.btn6).setOnClickListener(this);
	        this.findViewById(R.id.btn7).setOnClickListener(this);
	        this.findViewById(R.id.btn8).setOnClickListener(this);
	        this.findViewById(R.id.btn9).setOnClickListener(this);
	        this.findViewById(R.id.btnDel).setOnClickListener(this);
	     	// The field cannot take focus or show a cursor, so the digit buttons and btnDel are
	     	// its only input.
	     	etPhone =(EditText)this.findViewById(R.id.et_smsValue);
	        etPhone.setCursorVisible(false);//隐藏光标
	        etPhone.setFocusable(false);//不可获取焦点
	        etPhone.setFocusableInTouchMode(false);
	}
	@Override
	public void onClick(View view) {
		// Each digit button appends its digit and moves the cursor to the end, e.g. "138" plus
		// btn5 gives "1385"; btnDel clears the whole field rather than one character.
		if (view.getId() == R.id.btn0) {
            etPhone.setText(etPhone.getText().toString() + '0');
            etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn1) {
        	  etPhone.setText(etPhone.getText().toString() + '1');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn2) {
        	  etPhone.setText(etPhone.getText().toString() + '2');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn3) {
          	  etPhone.setText(etPhone.getText().toString() + '3');
                etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn4) {
        	  etPhone.setText(etPhone.getText().toString() + '4');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn5) {
        	  etPhone.setText(etPhone.getText().toString() + '5');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn6) {
        	  etPhone.setText(etPhone.getText().toString() + '6');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn7) {
        	  etPhone.setText(etPhone.getText().toString() + '7');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn8) {
        	  etPhone.setText(etPhone.getText().toString() + '8');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btn9) {
        	  etPhone.setText(etPhone.getText().toString() + '9');
              etPhone.setSelection(etPhone.getText().length());
        } else if (view.getId() == R.id.btnDel) {
        	  etPhone.setText("");
              etPhone.setSelection(etPhone.getText().length());
        }
		// Submit and ignore are handled in a second dispatch; digit ids match no case here and
		// fall through.
		switch (view.getId()) {
		case R.id.btn_submit:
			Log.e(DEBUG_TAG, "SUBMIT");
			// Only text that passes CommUtil.isPhoneNumber continues; otherwise a short toast is
			// shown and the screen stays. On success both button listeners are removed first, so a
			// second tap cannot reach the listener after it has been nulled.
			if(CommUtil.isPhoneNumber(etPhone.getText().toString())){
			((Button) this.findViewById(R.id.btn_ignore)).setOnClickListener(null);
			((Button) this.findViewById(R.id.btn_submit)).setOnClickListener(null);
			Intent intent1 = new Intent(this, TradeProcessActivity.class);
			// The listener gets the number before the next screen starts; it must be non-null
			// here.
			sOnReceiptListener.onReceiptComplete(etPhone.getText().toString());
			startActivity(intent1);
			finish();
			// Cleared so the static field does not keep the listener after this one receipt.
			sOnReceiptListener = null;
			}else{
				ToastUtil.showMessage(this, "输入的电话号码无效！", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.btn_ignore:
			Log.e(DEBUG_TAG, "IGNORE");
			((Button) this.findViewById(R.id.btn_submit)).setOnClickListener(null);
			((Button) this.findViewById(R.id.btn_ignore)).setOnClickListener(null);
			Intent _intent = new Intent(this, TradeProcessActivity.class);
			// Ignoring sends null in place of a phone number and follows the same steps as submit.
			sOnReceiptListener.onReceiptComplete(null);
			startActivity(_intent);
			finish();
			sOnReceiptListener = null;
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With a current trade, back cancels it and clears the global reference; super is not
		// called, so back never closes this screen, and with no trade it does nothing.
		if(AipGlobalParams.mCurrentTrade != null ) {
			Log.d(DEBUG_TAG, "Trade Cancel");
			AipGlobalParams.mCurrentTrade.cancelTrade();
			AipGlobalParams.mCurrentTrade = null;
		} 
	}
	@Override
	protected void onPause() {
		// Pending toasts are dropped when the screen leaves the foreground.
		ToastUtil.cancel();
		ToastUtil.release();
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
