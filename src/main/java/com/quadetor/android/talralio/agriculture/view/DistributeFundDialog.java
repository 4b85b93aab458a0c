/*
 * A dialog that shows one VirtualAccount's name, number and applied amount, and lets the user edit
 * that amount. It reports the outcome to a DistributeFundHandler. setVirtualAccount must be called
 * before any button press, because onClick changes that account in place before passing it on. The
 * sure_btn path clears the rejected flag and copies the edited amount back, the reject_btn path
 * sets the flag, and cancel_btn only closes the dialog.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.bean.VirtualAccount;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class DistributeFundDialog extends CustomeDialog implements View.OnClickListener {
	private DistributeFundHandler distributeFundHandler;
	private TextView accountName;
	private TextView accountNo;
	private EditText distributeMoney;
	private Button sureBtn;
    private Button rejectBtn;//拒绝
	private Button cancelBtn;
	private VirtualAccount virtualAccount;

	/**
	 * Callback pair; each method receives the same account object the dialog holds, already
	 * updated with its rejected flag.
	 */
	public interface DistributeFundHandler {
		public void distributeFund(VirtualAccount virtualAccount);
		public void rejectDistributeFund(VirtualAccount virtualAccount);
	}


	public DistributeFundDialog(Context context) {
		this(context, R.layout.dialog_distribute_fund);
	}

	/**
	 * The handler can also be supplied later through setmIdistributeFund; without one, the buttons
	 * only close the dialog and update the account.
	 */
	public DistributeFundDialog(Context context, DistributeFundHandler distributeFundHandler) {
		this(context, R.layout.dialog_distribute_fund);
		this.distributeFundHandler = distributeFundHandler;
	}

	public DistributeFundDialog(Context context, int layoutId) {
		super(context, R.layout.dialog_distribute_fund);
	}

	@Override
	protected void buildContentView() {
		accountName = (TextView) mContentView.findViewById(com.qd.demo.R.id.account_name);
		accountNo = (TextView) mContentView.findViewById(R.id.account_no);
		distributeMoney = (EditText) mContentView.findViewById(R.id.money);

		cancelBtn = (Button) mContentView.findViewById(R.id.sure_btn);
		sureBtn = (Button) mContentView.findViewById(R.id.cancel_btn);
        rejectBtn = (Button) mContentView.findViewById(R.id.reject_btn);
		sureBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);
	}

	/**
	 * Needs buildContentView to have run so the text views exist; the account is held by
	 * reference, so the changes made in onClick reach the caller's object.
	 */
	public void setVirtualAccount(VirtualAccount virtualAccount) {
		this.virtualAccount = virtualAccount;

		accountName.setText(virtualAccount.getAccountName());
		accountNo.setText(virtualAccount.getAccountNo());
		// The applied amount becomes the editable starting value for the distribution.
		distributeMoney.setText(virtualAccount.getApplyMoney());
	}

	public VirtualAccount getVirtualAccount() {
		return virtualAccount;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void updateView() {

	}

	@Override
	public <T> void attachData2View(ArrayList<T> list) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
            case R.id.sure_btn:
                // The dialog closes before the handler runs; the amount stored is the raw text
                // typed, empty included.
                dismiss();
				virtualAccount.setRejected(false);
				virtualAccount.setApplyMoney(distributeMoney.getText().toString());
                if(distributeFundHandler!=null){
                    distributeFundHandler.distributeFund(virtualAccount);
                }
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
             case R.id.reject_btn:
                 dismiss();
				 // Rejection leaves the applied amount untouched and only sets the flag before
				 // notifying.
				 virtualAccount.setRejected(true);
                 if(distributeFundHandler!=null){
                     distributeFundHandler.rejectDistributeFund(virtualAccount);
                 }
                 break;
                default:
                    break;

		}
	}

	public DistributeFundHandler getmmIdistributeFund() {
		return distributeFundHandler;
	}

	/**
	 * Replaces any handler given to the constructor.
	 */
	public void setmIdistributeFund(DistributeFundHandler distributeFundHandler) {
		this.distributeFundHandler = distributeFundHandler;
	}
}
