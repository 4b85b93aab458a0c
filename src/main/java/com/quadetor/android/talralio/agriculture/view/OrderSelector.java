/*
 * A filter dialog that gathers a date range, a customer and a trade type into a shared Params and
 * passes them to an IQuery when the query button is pressed. It uses the same dialog_selector
 * layout as DealSelector, retitles the third item, and uses the product field for the customer.
 * Customer choices arrive through attachData2View into a CustomerSelector, and the chosen bill's
 * customer id returns through onCustomerSelected. The dates and trade type go into Params only at
 * query time, read from the views.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.bean.Bill;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class OrderSelector extends CustomeDialog implements
		View.OnClickListener, CustomerSelector.OnCustomerSelectListener {

	private TextView startDateTv;
	private TextView endDateTv;
	private TextView customerTV;

	private Button queryBtn;

	private RadioGroup group;
	private View.OnClickListener mOnClickListener;
	private IQuery mQuery;
	/**
	 * Holds the customer id from the picker; the dates and trade type are written just before each
	 * query.
	 */
	private Params mParams;

	private Bill mSelectedBill = new Bill();
	private CustomerSelector customerSelector;

	/**
	 * 第三项的标题
	 */
	private TextView itemTitle;

	public OrderSelector(Context context) {
		super(context);
	}

	public View.OnClickListener getmOnClickListener() {
		return mOnClickListener;
	}

	public IQuery getmQuery() {
		return mQuery;
	}

	public void setmQuery(IQuery mQuery) {
		this.mQuery = mQuery;
	}

	/**
	 * Call only after buildContentView; the given listener replaces onClick on the query button,
	 * so the query_btn branch no longer runs.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
		queryBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void buildContentView() {
		setContentView(R.layout.dialog_selector);
		customerTV = (TextView) mContentView.findViewById(R.id.product);
		startDateTv = (TextView) mContentView.findViewById(R.id.start_date);
		endDateTv = (TextView) mContentView.findViewById(R.id.end_date);
		// Here the layout's third item is titled for customers, and its product view serves as the
		// customer field.
		itemTitle = (TextView)mContentView.findViewById(R.id.title_item3);
		itemTitle.setText("选择客户：");
		endDateTv.setText(DateTimeUtil.currentDate());
		startDateTv.setText(DateTimeUtil.firstDayOfMonth());
		customerTV.setText("");
		// Relies on initData having created mParams; the customer id starts empty until
		// onCustomerSelected supplies one.
		mParams.setCustomerId("");
		startDateTv.setOnClickListener(this);
		endDateTv.setOnClickListener(this);
		customerTV.setOnClickListener(this);

		group = (RadioGroup) mContentView.findViewById(R.id.radio_gruop);
		queryBtn = (Button) mContentView.findViewById(R.id.query_btn);
		queryBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_date:
			DatePickerDialog dialog = DialogUtil.getDatePickerDialog(mContext,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String date = DateTimeUtil.formatDate(year,
									monthOfYear, dayOfMonth);
							// Same lexicographic string check as in DealSelector; an accepted date
							// only changes the text, and Params picks it up at query time.
							if (date.compareTo(endDateTv.getText().toString()) > 0) {
								Toast.makeText(mContext, "开始时间不得晚于截止之间",
										Toast.LENGTH_LONG).show();
							} else {
								startDateTv.setText(date);
							}
						}
					});
			dialog.show();
			break;
		case R.id.end_date:
			DatePickerDialog dialog2 = DialogUtil.getDatePickerDialog(
					mContext, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String date = DateTimeUtil.formatDate(year,
									monthOfYear, dayOfMonth);
							// An end date equal to the start date passes this check.
							if (date.compareTo(startDateTv.getText().toString()) < 0) {
								Toast.makeText(mContext, "截止之间不得早于开始时间",
										Toast.LENGTH_LONG).show();
							} else {
								endDateTv.setText(date);
							}
						}
					});
			dialog2.show();
			break;
		case R.id.query_btn:
			// Without an IQuery the button does nothing and the dialog stays open.
			if (mQuery != null) {
				mDialog.dismiss();
				mParams.setStartDate(startDateTv.getText().toString());
				mParams.setEndDate(endDateTv.getText().toString());
				// There is no fixed trade type here: a checked sale_rbtn gives "1", and any other
				// state, including nothing checked, gives "0".
				mParams.setTradTyp(group.getCheckedRadioButtonId() == R.id.sale_rbtn ? "1"
						: "0");

				mQuery.query(mParams);
			}
			break;
		case R.id.product:
			// The customer picker is optional; tapping the field without one does nothing.
			if(customerSelector != null){
				customerSelector.show();
			}
			break;
		default:
			break;
		}
	}



	@Override
	protected void initData() {
		mParams = Params.getNullValue();
	}

	@Override
	protected void updateView() {

	}

	public Params getParams() {
		return mParams;
	}

	public CustomerSelector getCustomerSelector() {
		return customerSelector;
	}

	public void setCustomerSelector(CustomerSelector customerSelector) {
		this.customerSelector = customerSelector;
	}

	@Override
	public void onCustomerSelected(Bill bill) {
		mSelectedBill = bill;
		// The customer name goes to the field and the id into Params, so the next query carries
		// this customer's id.
		customerTV.setText(bill.getCustomer());
		mParams.setCustomerId(bill.getCustomer_id());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void attachData2View(ArrayList<T> list) {
		// Unchecked cast: callers must pass Bill items, and customerSelector must be set first or
		// this throws.
		customerSelector.setbills((ArrayList<Bill>) list);
	}
}
