/*
 * Collects a date range and a sale or other trade type into a Params object and passes it to an
 * IQuery. initData creates the Params. buildContentView hides the product and trade-type rows,
 * defaults the range to the first day of the month through the current date, and wires the clicks.
 * onClick opens date pickers that refuse a start after the end. The query button copies the shown
 * dates and the radio choice into the Params, dismisses the dialog and calls mQuery.query, but
 * only when an IQuery has been set.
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
import com.quadetor.android.talralio.agriculture.bean.Deal;
import com.quadetor.android.talralio.agriculture.util.DateTimeUtil;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class ZhangmuSelector extends CustomeDialog implements View.OnClickListener {
    private TextView productTV;
    private TextView startDateTv  ;
    private TextView endDateTv;
    private Button queryBtn;
    private RadioGroup group;
    private View.OnClickListener mOnClickListener;
    private IQuery mQuery ;
    /**
     * Created by initData and written by buildContentView and the date pickers, so initData has to
     * run before buildContentView.
     */
    private Params mParams;
    private Deal mSelectedDeal = new Deal();

    public ZhangmuSelector(Context context) {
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
     * Needs buildContentView to have run, since it uses queryBtn. The given listener replaces this
     * dialog's own, so query_btn clicks then no longer reach the query branch of onClick.
     */
    public void setmOnClickListener(View.OnClickListener mOnClickListener) {

        this.mOnClickListener = mOnClickListener;
        queryBtn.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void buildContentView() {
        setContentView(R.layout.dialog_selector);
        mContentView.findViewById(R.id.product_layout).setVisibility(View.GONE);
        mContentView.findViewById(R.id.tradtyp_layout).setVisibility(View.GONE);
        productTV = (TextView)mContentView.findViewById(R.id.product);
        startDateTv = (TextView) mContentView.findViewById(R.id.start_date);
        endDateTv = (TextView)mContentView.findViewById(R.id.end_date);
        // These defaults only reach the text views; mParams picks them up when the query button
        // copies the shown text.
        endDateTv.setText(DateTimeUtil.currentDate());
        startDateTv.setText(DateTimeUtil.firstDayOfMonth());
        productTV.setText("");
        // The product id is left empty because the product row is hidden.
        mParams.setProductId("");
        startDateTv.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        productTV.setOnClickListener(this);
        group = (RadioGroup) mContentView.findViewById(R.id.radio_gruop);
        queryBtn = (Button)mContentView.findViewById(R.id.query_btn);
        queryBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_date:
                DatePickerDialog startDialog = DialogUtil.getDatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String date = DateTimeUtil.formatDate(year,monthOfYear,dayOfMonth) ;
                                // Dates are compared as formatted strings, so the check follows
                                // the text order of DateTimeUtil's output. A refused pick shows a
                                // toast and keeps the old start date.
                                if (date.compareTo(endDateTv.getText().toString())>0) {
                                    Toast.makeText(mContext,"开始时间不得晚于截止之间",Toast.LENGTH_LONG).show();
                                } else {
                                    startDateTv.setText(date);
                                    mParams.setStartDate(date);
                                }
                            }
                        });
                startDialog.show();
                break;
            case R.id.end_date:
                DatePickerDialog endDialog = DialogUtil.getDatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String date = DateTimeUtil.formatDate(year,monthOfYear,dayOfMonth) ;
                                // Mirrors the start check: an end before the shown start is
                                // refused and the previous end is kept.
                                if (startDateTv.getText().toString().compareTo(date)>0) {
                                    Toast.makeText(mContext,"开始时间不得晚于截止之间",Toast.LENGTH_LONG).show();
                                } else {
                                    endDateTv.setText(date);
                                    mParams.setEndDate(date);
                                }
                            }
                        });
                endDialog.show();
                break;

            case R.id.query_btn:
                if (mQuery!=null){
                    mDialog.dismiss();
                    // Copies the shown text, which matches any picked dates and also supplies the
                    // defaults when no date was ever picked.
                    mParams.setStartDate(startDateTv.getText().toString());
                    mParams.setEndDate(endDateTv.getText().toString());
                    // "1" when the sale button is checked; "0" for any other checked id, including
                    // no selection (-1).
                    mParams.setTradTyp(group.getCheckedRadioButtonId()== R.id.sale_rbtn?"1":"0");
                    mQuery.query(mParams);
                }
                break ;
        }
    }

    @Override
    protected void initData() {
        // Params.getNullValue supplies the starting Params that every later step writes into.
        mParams = Params.getNullValue() ;
    }

    @Override
    protected void updateView() {

    }

    @Override
    public <T> void attachData2View(ArrayList<T> list) {

    }

    public Params getParams() {
        return mParams;
    }
}
