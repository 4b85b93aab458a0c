/*
 * Previews the captured signature, decoded from PNG bytes at reduced size, with the amount and
 * card. Submit compresses that bitmap to JBIG and hands it to the static signature listener.
 * During that single call it registers itself as the current trade's receipt handler, then
 * unregisters. So a receipt request made inside onSignatureComplete skips the phone screen and
 * goes straight to TradeProcessActivity. Back reopens SignActivity with the same amount and card.
 */
package com.qd.demo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.android.rcb.trade.AipGlobalParams;
import com.landicorp.android.rcb.trade.TradeInterfaces;
import com.landicorp.common.jbigUtils;
import com.qd.demo.R;
import com.qd.tuil.CommUtil;

public class SignConfirmActivity extends BaseActivity implements View.OnClickListener, TradeInterfaces.ReceiptHandler {
	private final static String DEBUG_TAG = "SignConfirmActivity";
	public static final String BITPNG = "png";
	private static TradeInterfaces.OnSignatureListener sOnSignatureListener;
	String amount;
	String paycard ;
	public static void setOnSignatureListener(TradeInterfaces.OnSignatureListener listener) {
		sOnSignatureListener = listener;
	}
	
	private Bitmap bitmap = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_confirm_sign_activity);
		// The "png" extra is required, since its length is read without a null check.
		byte[] pngdata = this.getIntent().getByteArrayExtra(BITPNG);// 获取签名的PNG数据
		Log.d(DEBUG_TAG, "bitmap size "+pngdata.length);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		BitmapFactory.Options options = new BitmapFactory.Options();  
		// A sample size of 2 halves each side, so a 1272×608 signature decodes to 636×304. The
		// compressed upload is made from this reduced bitmap.
		options.inSampleSize = 2;
        options.inJustDecodeBounds=false;
        bitmap = BitmapFactory.decodeByteArray(pngdata, 0, pngdata.length,options); 
		
		
		Drawable drawable = new BitmapDrawable(getResources() , bitmap);
		ImageView iv = (ImageView) this.findViewById(R.id.iv_sign);
		iv.setBackgroundDrawable(drawable);
		
		this.findViewById(R.id.btn_submit).setOnClickListener(this);
		this.findViewById(R.id.btn_back).setOnClickListener(this);	
		amount = this.getIntent().getStringExtra("Amount");
		paycard = getIntent().getStringExtra("paycard");
		((TextView) this.findViewById(R.id.tv_amount)).setText(amount+"Ԫ");
		((TextView) this.findViewById(R.id.tv_paycard)).setText(CommUtil.formatCard(paycard));
		
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_submit) {
			// Both listeners are removed first, so a submit runs only once.
			this.findViewById(R.id.btn_submit).setOnClickListener(null);
			this.findViewById(R.id.btn_back).setOnClickListener(null);
			jbigUtils jbg = new jbigUtils();
			byte[] compressdata = jbg.saveBmpToJbgWithHead(bitmap);
			// Needs a non-null current trade; requestReceipt below answers any request made while
			// the listener call runs.
			AipGlobalParams.mCurrentTrade.setRequestReceiptListener(this);
			if (sOnSignatureListener != null) {
				sOnSignatureListener.onSignatureComplete(compressdata);
			}
			// Cleared so the listener serves a single signature.
			sOnSignatureListener = null;
			AipGlobalParams.mCurrentTrade.setRequestReceiptListener(null);
		} else if (view.getId() == R.id.btn_back) {
			Intent intent = new Intent(this, SignActivity.class);
			intent.putExtra("Amount", amount);
			intent.putExtra("paycard", paycard);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void requestReceipt(final TradeInterfaces.OnReceiptListener listener) {
		Intent intent = new Intent(this, TradeProcessActivity.class);
		listener.onReceiptComplete(null);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// The decoded bitmap is freed explicitly once the screen is destroyed, since it is no
		// longer displayed.
		if (bitmap != null && !bitmap.isRecycled()) {// recycle
			Log.e(DEBUG_TAG, "recycle bitmap");
			bitmap.recycle();
			bitmap = null;
		}
		System.gc();
	}
}
