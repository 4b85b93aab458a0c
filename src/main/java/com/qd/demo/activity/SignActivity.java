/*
 * Captures a handwritten signature on a PaintView in landscape, showing the amount and formatted
 * card number read from intent extras. The PaintView is created only after the container's first
 * layout pass, so mView stays null until then. Confirm sends the amount, the card and the
 * signature as PNG bytes to SignConfirmActivity and finishes. setSignConfirmComplete only forwards
 * the listener to SignConfirmActivity, which is where the signature is delivered.
 */
package com.qd.demo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.qd.demo.R;
import com.qd.tuil.CommUtil;

public class SignActivity extends BaseActivity implements View.OnClickListener {
	private final static String DEBUG_TAG = "SignActivity";
	private Button mClearButton;
	private Button mConfirmButton;
	
	private PaintView mView;
	String amount;
	String paycard ;
	private int widthPixels;
	private int heightPixels;

	public static void setSignConfirmComplete(TradeInterfaces.OnSignatureListener listener) {
		SignConfirmActivity.setOnSignatureListener(listener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_paint_activity);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		init();
	}
	public void init(){
		// SignConfirmActivity sends these same two keys back when the user returns, so the display
		// is restored on re-entry.
		amount = getIntent().getStringExtra("Amount");
		paycard = getIntent().getStringExtra("paycard");
		((TextView) this.findViewById(R.id.tv_amount)).setText(amount+"Ԫ");
		((TextView) this.findViewById(R.id.tv_paycard)).setText(CommUtil.formatCard(paycard));
		
		// Clicks on the container reach onClick, but they match neither branch there and do
		// nothing.
		this.findViewById(R.id.paint_container).setOnClickListener(this);
		
		mClearButton = (Button) this.findViewById(R.id.clear_btn);
		mClearButton.setOnClickListener(this);
	
		mConfirmButton = (Button) this.findViewById(R.id.next_btn);
		mConfirmButton.setOnClickListener(this);
		
		final FrameLayout frameLayout = (FrameLayout) this.findViewById(R.id.paint_container);
		ViewTreeObserver vto = frameLayout.getViewTreeObserver();
		// Size the paint view to the container once it is laid out, rounded down to a multiple of 8
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing the listener on its first call ensures only one PaintView is added;
				// otherwise every later layout pass would add another. A 1277×613 container gives
				// a 1272×608 canvas.
				frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				widthPixels = frameLayout.getWidth() - frameLayout.getWidth() % 8;
				heightPixels = frameLayout.getHeight() - frameLayout.getHeight() % 8;
				
				mView = new PaintView(SignActivity.this, widthPixels, heightPixels);
				
				frameLayout.addView(mView);
				mView.requestFocus();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.clear_btn) {
			Log.e(DEBUG_TAG, "Clearing...");
			// Relies on mView existing, which happens only after the first layout.
			mView.clear(true);

		} else if (view.getId() == R.id.next_btn) {
			Log.e(DEBUG_TAG, "Confirm...");
			// Both listeners are removed so a double tap cannot start two confirm screens.
			mClearButton.setOnClickListener(null);
			mConfirmButton.setOnClickListener(null);
			Intent intent = new Intent(this, SignConfirmActivity.class);
			intent.putExtra("Amount", amount);
			intent.putExtra("paycard",paycard);
			// The "png" key matches BITPNG, which SignConfirmActivity reads.
			intent.putExtra("png", mView.saveBmpToPngByte());
			startActivity(intent);
			finish();
		}
	}
}
