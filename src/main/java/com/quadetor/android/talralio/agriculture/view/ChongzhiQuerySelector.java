/*
 * A date-range dialog on CustomeDialog: the user picks a start and an end date, and the query
 * button passes them in a Params object to an IQuery callback. The dates default to the first day
 * of the month and today. The pickers reject a start after the end, or an end before the start,
 * with a toast. There is no product or trade-type choice; productId and date are set to empty
 * strings. buildContentView writes to mParams, so initData must have set it before.
 */
package com.quadetor.android.talralio.agriculture.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.customedialog.CustomeDialog;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class ChongzhiQuerySelector extends CustomeDialog implements View.OnClickListener {
	private TextView startDateTv;
	private TextView endDateTv;
	private Button queryBtn;
	private View.OnClickListener mOnClickListener;
	private IQuery mQuery;
	private Params mParams;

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
	 * Replaces the anonymous query handler set in buildContentView, so only call it after that
	 * method has created queryBtn.
	 */
	public void setmOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
		queryBtn.setOnClickListener(mOnClickListener);
	}

	public ChongzhiQuerySelector(Context context) {
		super(context);
	}

	@Override
	protected void buildContentView() {
		setContentView(R.layout.dialog_chongzhi_query);
		startDateTv = (TextView) mContentView.findViewById(R.id.start_date);
		endDateTv = (TextView) mContentView.findViewById(R.id.end_date);
		endDateTv.setText(DateTimeUtil.currentDate());
		startDateTv.setText(DateTimeUtil.firstDayOfMonth());
		mParams.setProductId("");
		mParams.setDate("");
		queryBtn = (Button) mContentView.findViewById(R.id.query_btn);
		// Does the same work as onClick's query_btn branch. Without an IQuery the press does
		// nothing and the dialog stays open. The dates are re-read from the views, so the
		// untouched defaults are sent too.
		queryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mQuery != null) {
					mDialog.dismiss();
					mParams.setStartDate(startDateTv.getText().toString());
					mParams.setEndDate(endDateTv.getText().toString());
					mQuery.query(mParams);
				}
			}
		});
		startDateTv.setOnClickListener(this);
		endDateTv.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.start_date: {
				DatePickerDialog dialog = DialogUtil.getDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
					                      int dayOfMonth) {
						String date = DateTimeUtil.formatDate(year, monthOfYear, dayOfMonth);
						// Plain string comparison, correct only while formatDate produces
						// fixed-width, year-first dates.
						if (date.compareTo(endDateTv.getText().toString()) > 0) {
							Toast.makeText(mContext, "开始时间不得晚于截止之间", Toast.LENGTH_LONG).show();
						} else {
							startDateTv.setText(date);
							mParams.setStartDate(date);
						}
					}
				});
				dialog.show();
				break;
			}
			case R.id.end_date: {
				DatePickerDialog endDateDialog = DialogUtil.getDatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
					                      int dayOfMonth) {
						String date = DateTimeUtil.formatDate(year, monthOfYear, dayOfMonth);
						// When rejected, the end date and mParams stay as they were.
						if (date.compareTo(startDateTv.getText().toString()) < 0) {
							Toast.makeText(mContext, "截止之间不得早于开始时间", Toast.LENGTH_LONG).show();
						} else {
							endDateTv.setText(date);
							mParams.setEndDate(date);
						}
					}
				});
				endDateDialog.show();
				break;
			}
			case R.id.query_btn: {
				if (mQuery != null) {
					mDialog.dismiss();
					mParams.setStartDate(startDateTv.getText().toString());
					mParams.setEndDate(endDateTv.getText().toString());
					mQuery.query(mParams);
				}
				break;
			}
		}
	}

	@Override
	public <T> void attachData2View(ArrayList<T> list) {

	}

	@Override
	protected void initData() {
		// getParams exposes this same instance, which the pickers and the query handler change.
		mParams = Params.getNullValue();
	}

	@Override
	protected void updateView() {

	}

	public Params getParams() {
		return mParams;
	}
}
