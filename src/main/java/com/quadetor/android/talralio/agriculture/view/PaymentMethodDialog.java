/*
 * Shows a radio choice between paying from the account and paying by card, with the option stored
 * under KEY_PAYMENT_METHOD in the user's preferences checked first. Selecting another option
 * writes its value back and closes the dialog; the remaining CustomeDialog hooks do nothing.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.application.MyApplication;
import com.quadetor.android.talralio.agriculture.util.SharedPreferencesConstants;

import java.util.ArrayList;

/**
 * Choice of the payment method (account or card), kept under "payment_method" in the user's
 * preferences.
 */
public class PaymentMethodDialog extends CustomeDialog {

	public PaymentMethodDialog(Context context) {
		super(context);
	}

	@Override
	protected void buildContentView() {
		RadioGroup group = new RadioGroup(mContext);
		RadioButton account = new RadioButton(mContext);
		// Each button's id is its stored value plus one, and checkedId - 1 turns it back, so the
		// ids and the stored values stay a fixed pair.
		account.setId(SharedPreferencesConstants.VALUE_PAYMENT_METHOD_ACCOUNT + 1);
		account.setText("账户支付");
		RadioButton card = new RadioButton(mContext);
		card.setId(SharedPreferencesConstants.VALUE_PAYMENT_METHOD_CARD + 1);
		card.setText("刷卡支付");
		group.addView(account);
		group.addView(card);
		// With nothing stored the account option is checked.
		group.check(MyApplication.getInstance().getUserInfo().getInt(SharedPreferencesConstants.KEY_PAYMENT_METHOD,
				SharedPreferencesConstants.VALUE_PAYMENT_METHOD_ACCOUNT) + 1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// commit writes synchronously, so the choice is stored before the dialog closes.
				MyApplication.getInstance().getUserInfo().edit()
						.putInt(SharedPreferencesConstants.KEY_PAYMENT_METHOD, checkedId - 1).commit();
				dismiss();
			}
		});
		setContentView(group);
	}

	@Override
	protected void initData() {
	}

	@Override
	public <T> void attachData2View(ArrayList<T> data) {
	}

	@Override
	protected void updateView() {
	}
}
