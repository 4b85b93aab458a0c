/*
 * Loads the enumerated values of one type from the backend and fills a Spinner with their names.
 * execute starts an inner LoadingTask that posts a GetEnumValueJsonBuilder and parses the dataset
 * into EnumInfo entries kept in enumInfos. It then installs an adapter and the item-selected
 * listener and notifies OnSuccess. The listener must be set through setOnItemClicklistener before
 * the reply is handled, because it is read only when the adapter is installed.
 */
package com.quadetor.android.talralio.agriculture.httptask;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.EnumInfo;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.GetEnumValueJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获得下拉列表信息异步加载类
 */
public class GetDropSelectTask {

    private Spinner spinner;
    private Activity mContext;
    /**
     * Entries are appended and never cleared, so running execute again on the same instance adds
     * each value a second time.
     */
    private ArrayList<EnumInfo> enumInfos = new ArrayList<EnumInfo>();
    private OnSuccess onSuccess;
    GetEnumValueJsonBuilder builder;
    private AdapterView.OnItemSelectedListener mCallback;

    public interface OnSuccess {
        public void onSuccess(ArrayList<EnumInfo> enumInfos);
    }

    /**
     * type selects which enumeration the server returns. The builder is created once here and
     * reused by every execute.
     */
    public GetDropSelectTask(Activity context, Spinner spinner, OnSuccess onSuccess, String type) {
        this.spinner = spinner;
        this.onSuccess = onSuccess;
        mContext = context;
        builder = new GetEnumValueJsonBuilder(type);
    }

    public void execute() {
        // The loading and failure texts are empty, and the inner constructor turns the progress
        // dialog off.
        GetDropSelect getDropSelect = new GetDropSelect(mContext, "", "");
        getDropSelect.execute(builder);
    }

    public ArrayList<EnumInfo> getEnumInfos() {
        return enumInfos;
    }

    class GetDropSelect extends LoadingTask<JsonBuilder, String> {

        public GetDropSelect(Activity activity, String loadingText, String failMsg) {
            super(activity, loadingText, failMsg);
            showProgressDialog(false);
        }


        @Override
        protected String doInBackground(JsonBuilder... params) {
            // Failures are only printed, null is returned as the result, and the task is not
            // cancelled.
            String szResult = null;
            try {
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
                            // A row missing enumnam or enumval is skipped. expandval is optional
                            // and becomes an empty string when absent.
                            JSONObject json = ja.getJSONObject(i);

                            EnumInfo enumInfo = new EnumInfo();
                            enumInfo.setEnumNam(json.getString("enumnam"));
                            enumInfo.setEnumVal(json.getString("enumval"));
                            enumInfo.setExpandVla(json.optString("expandval"));
                            enumInfos.add(enumInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Names are added in list order, so spinner position i matches enumInfos.get(i).
                ArrayList<String> Strings = new ArrayList<String>();

                for (EnumInfo enumInfo : enumInfos) {
                    Strings.add(enumInfo.getEnumNam());
                }

                // With no entries, the adapter, the listener and the callback are all left alone,
                // so the spinner keeps its previous contents.
                if (!enumInfos.isEmpty()) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                            R.layout.spinner_select_layout, Strings);
                    adapter.setDropDownViewResource(R.layout.spinner_select_layout);
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(mCallback);
                    onSuccess.onSuccess(enumInfos);
                }
            }
        }
    }

    public void setOnItemClicklistener(AdapterView.OnItemSelectedListener listener) {
        mCallback = listener;
    }
}
