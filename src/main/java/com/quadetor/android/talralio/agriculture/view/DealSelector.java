/*
 * A filter dialog that gathers a date range, an optional product and a trade type into one shared
 * Params object, then hands that object to an IQuery when the query button is pressed.
 * buildContentView relies on initData having already created the Params, because it sets default
 * dates and clears the product id. The date pickers and the product picker update both the text
 * views and Params. The trade type comes from the purchase or sale flag when either is set, and
 * otherwise from the radio group. Product choices arrive through attachData2View and come back
 * through onProductSelected.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class DealSelector extends CustomeDialog implements View.OnClickListener,
		ProductSelector.OnProductSelectListener {

	private TextView startDateTv;
	private TextView endDateTv;
	private TextView productTV;

	private Button queryBtn;

	private RadioGroup group;
	private View.OnClickListener mOnClickListener;
	private IQuery mQuery;
	/**
	 * Shared filter state, filled piecemeal by the pickers; the dates and trade type are written
	 * again just before each query.
	 */
	private Params mParams;

	private Deal mSelectedDeal = new Deal();
	private ProductSelector productSelector;
	/**
	 * When both flags are false the radio group decides the trade type; if both end up true,
	 * purchase wins in onClick.
	 */
	private boolean isPurchase;
	private boolean isSale;
	private LinearLayout tradtypLayout;

	public DealSelector(Context context) {
		super(context);
	}

	/**
	 * isPurcase为true时按采购查询，否则按销售查询
	 */
	public DealSelector(Context context, boolean isPurcase) {
		super(context);
		// Exactly one flag becomes true here: true sets isPurchase and false sets isSale, so this
		// constructor always fixes the trade type and the radio group is ignored.
		if (isPurcase) {
			isPurchase = isPurcase;
		} else {
			isSale = !isPurcase;
		}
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
	 * Call only after buildContentView, since queryBtn is null until then; the new listener
	 * replaces this dialog's own, so the query_btn branch of onClick no longer runs for that
	 * button.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
		queryBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void buildContentView() {
		setContentView(R.layout.dialog_selector);
		productTV = (TextView) mContentView.findViewById(R.id.product);
		startDateTv = (TextView) mContentView.findViewById(R.id.start_date);
		endDateTv = (TextView) mContentView.findViewById(R.id.end_date);
		// The default range runs from the first day of the current month to today; Params gets
		// these dates from a picker change or when the query runs.
		endDateTv.setText(DateTimeUtil.currentDate());
		startDateTv.setText(DateTimeUtil.firstDayOfMonth());
		productTV.setText("");
		// The product id starts empty until onProductSelected supplies one.
		mParams.setProductId("");
		startDateTv.setOnClickListener(this);
		endDateTv.setOnClickListener(this);
		productTV.setOnClickListener(this);

		tradtypLayout = (LinearLayout) mContentView
				.findViewById(R.id.tradtyp_layout);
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
							// Compares the formatted strings lexicographically, which orders dates
							// only if formatDate gives fixed-width, year-first text; a start later
							// than the end is rejected and nothing changes.
							if (date.compareTo(endDateTv.getText().toString()) > 0) {
								Toast.makeText(mContext, "开始时间不得晚于截止之间",
										Toast.LENGTH_LONG).show();
							} else {
								startDateTv.setText(date);
								mParams.setStartDate(date);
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
							// Mirror check for the end date; an end equal to the start is
							// accepted.
							if (date.compareTo(startDateTv.getText()
									.toString()) < 0) {
								Toast.makeText(mContext, "截止之间不得早于开始时间",
										Toast.LENGTH_LONG).show();
							} else {
								endDateTv.setText(date);
								mParams.setEndDate(date);
							}
						}
					});
			dialog2.show();
			break;
		case R.id.query_btn:
			// Without an IQuery the button does nothing and the dialog stays open.
			if (mQuery != null) {
				mDialog.dismiss();
				// Reread the shown dates so Params matches the screen even if no picker was used.
				mParams.setStartDate(startDateTv.getText().toString());
				mParams.setEndDate(endDateTv.getText().toString());

				// Worked choice: the purchase flag gives "0" and the sale flag gives "1"; with
				// neither, a checked sale_rbtn gives "1" and any other state, including no
				// selection (-1), gives "0".
				if (isPurchase) {
					mParams.setTradTyp("0");
				} else if (isSale) {
					mParams.setTradTyp("1");
				} else {
					mParams.setTradTyp(group
							.getCheckedRadioButtonId() == R.id.sale_rbtn ? "1"
							: "0");
				}

				mQuery.query(mParams);
			}
			break;
		case R.id.product:
			// The product picker is optional; with none set, tapping the product field does
			// nothing.
			if (productSelector != null) {
				productSelector.show();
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

	@Override
	public void onProductSelected(Deal deal) {
		System.out.println("onProductSelected");
		// Writes the chosen product's id into Params so the next query carries it, while the text
		// view shows the product's name.
		mSelectedDeal = deal;
		productTV.setText(deal.getProductName());
		mParams.setProductId(deal.getProductID());
	}

	public ProductSelector getProductSelector() {
		return productSelector;
	}

	public void setProductSelector(ProductSelector productSelector) {
		this.productSelector = productSelector;
	}

	public Params getParams() {
		return mParams;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void attachData2View(ArrayList<T> list) {
		// Unchecked cast: callers must pass Deal items, and productSelector must be set first or
		// this throws.
		productSelector.setDeals((ArrayList<Deal>) list);
	}

	public boolean isPurchase() {
		return isPurchase;
	}

	public void setPurchase(boolean isPurchase) {
		// Hides the trade type choice and forces "0"; passing false only clears the flag and
		// leaves the layout as it was. tradtypLayout must exist, so call this after
		// buildContentView.
		if (isPurchase) {
			tradtypLayout.setVisibility(View.GONE);
			if (mParams != null)
				mParams.setTradTyp("0");
		}
		this.isPurchase = isPurchase;
	}

	public boolean isSale() {
		return isSale;
	}

	public void setSale(boolean isSale) {
		// Same as setPurchase but forces "1"; passing false does not make the radio group visible
		// again.
		if (isSale) {
			tradtypLayout.setVisibility(View.GONE);
			if (mParams != null)
				mParams.setTradTyp("1");
		}
		this.isSale = isSale;
	}

}
