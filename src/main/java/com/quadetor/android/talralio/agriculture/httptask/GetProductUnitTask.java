/*
 * Fetches the units for a product in the background and shows them in a Spinner, labelling each
 * derived unit with its conversion to the base unit. The caller runs the task with a JsonBuilder,
 * such as the nested GetProductUnitJsonBuilder, whose txnUnit request carries operator and
 * terminal identifiers. On a successful reply each dataset row becomes a Unit and each unit gets
 * one label. The adapter, the listener from setCallback and OnGetUnitSuccess are then installed
 * together.
 */
package com.quadetor.android.talralio.agriculture.httptask;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Unit;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProductUnitTask extends
        LoadingTask<JsonBuilder, String> {

    private Activity mActivity;
    private Spinner spinner;

    /**
     * Must be called before the reply is handled, because the listener is read only when the
     * adapter is installed.
     */
    public void setCallback(AdapterView.OnItemSelectedListener callback) {
        mCallback = callback;
    }

    /**
     * Filled on each successful reply and never cleared. Its order decides the order of the
     * labels.
     */
    private ArrayList<Unit> units = new ArrayList<Unit>();
    private OnGetUnitSuccess mOnGetUnitSuccess;
    private AdapterView.OnItemSelectedListener mCallback;

    /**
     * The activity is kept in a field of its own for the adapter and MyJsonObject, and the
     * progress dialog is turned off.
     */
    public GetProductUnitTask(Activity activity, String loadingStr,
                              String failMsg, Spinner spinner, OnGetUnitSuccess onGetUnitSuccess) {
        super(activity, loadingStr, failMsg);
        mActivity = activity;
        this.spinner = spinner;
        mOnGetUnitSuccess = onGetUnitSuccess;
        showProgressDialog(false);
    }

    @Override
    protected String doInBackground(JsonBuilder... params) {

        String szResult = null;
        try {
            // Only the first builder is posted. Failures are printed and null is returned, and the
            // task is not cancelled.
            szResult = Caller.doPost(params[0]);

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return szResult;

    }

    @Override
    protected void doStuffWithResult(String szResult) {
        MyJsonObject mjo = new MyJsonObject(szResult, mActivity);
        if (mjo.isSuccess()) {
            JSONArray ja = mjo.getDataSet();
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    try {
                        JSONObject json = ja.getJSONObject(i);

                        // Every field uses optString, so a missing key becomes an empty string
                        // instead of skipping the row. averpric fills both average prices, and
                        // limitpric fills both the buy maximum and the sale minimum.
                        Unit unit = new Unit();
                        unit.setBaseUnitCode(json.optString("basunit"));
                        unit.setUnitCod(json.optString("unitcod"));
                        unit.setUnitName(json.optString("unitnam"));
                        unit.setUnitRat(json.optString("unitrate"));

                        unit.setBuyAverPric(json.optString("averpric"));
                        unit.setBuyMaxPric(json.optString("limitpric"));
                        unit.setSalMinPric(json.optString("limitpric"));
                        unit.setSalAverPric(json.optString("averpric"));
                        unit.setUnitTyp(json.optString("unittyp"));
                        units.add(unit);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            ArrayList<String> Strings = new ArrayList<String>();

            for (Unit unit : units) {
                // unittyp 0 marks a base unit, shown by name alone. Any other unit is matched
                // against each unit whose code equals its basunit. For example, Box with unitrate
                // 12 and base unit kg gives the label Box   (1 Box=12kg) and records kg as its
                // base unit name.
                if (unit.getUnitTyp().equals("0"))
                    Strings.add(unit.getUnitName());
                else {
                    // 非基本单位：显示与基本单位的换算关系；基本单位不在列表中时只显示名称，使下标与units一致
                    int before = Strings.size();
                    for (Unit unit2 : units) {
                        if (unit.getBaseUnitCode().equals(unit2.getUnitCod())) {
                            Strings.add(unit.getUnitName() + "   (1 "
                                    + unit.getUnitName() + "="
                                    + unit.getUnitRat() + unit2.getUnitName()
                                    + ")");
                            unit.setBaseUnitName(unit2.getUnitName());
                        }
                    }
                    if (Strings.size() == before)
                        Strings.add(unit.getUnitName());
                }

            }

            // An empty label list leaves the spinner untouched and skips the callback.
            if (!Strings.isEmpty()) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity,
                        R.layout.spinner_select_layout, Strings);
                adapter.setDropDownViewResource(R.layout.spinner_select_layout);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(mCallback);
                mOnGetUnitSuccess.onSuccess(units);
            }
        }
    }

    public interface OnGetUnitSuccess {
        public void onSuccess(ArrayList<Unit> units);
    }

    /**
     * Builds the txnUnit request from the action object and identity info provided by JsonBuilder.
     * It adds the operator number, the terminal id as psam_no and a tradTyp fixed at 0, then wraps
     * the result with BuildJsonObject.
     */
    public static class GetProductUnitJsonBuilder extends JsonBuilder {

        @Override
        public String buildJsonString() throws JSONException {
            JSONObject basicActionJsonObject = getBasicActionJsonObject("txnUnit");
            basicActionJsonObject.put("operNO", mIdentityInfo.getOperNo());
            basicActionJsonObject.put("psam_no", mIdentityInfo.getTermId());
            basicActionJsonObject.put("tradTyp", "0");
            return BuildJsonObject(basicActionJsonObject).toString();
        }
    }
}
