/*
 * Asks the backend for the latest app version in the background. On a successful reply it hands
 * the package name, download URL, version and description to AppPackageUtil.checkVerion. Both
 * constructors turn off the progress dialog so the check runs quietly.
 */
package com.quadetor.android.talralio.agriculture.httptask;

import android.app.Activity;

import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.App;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.VersionCheckJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.AppPackageUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

//后台请求异步任务，结果通过doStuffWithResult回调
public class CheckVersionTask extends LoadingTask<Object, String> {

    public CheckVersionTask(Activity activity, int loadingId, int failMsgId) {
        super(activity, loadingId, failMsgId);
        showProgressDialog(false);
    }

    public CheckVersionTask(Activity activity, String loadingText, String failMsg) {
        super(activity, loadingText, failMsg);
        showProgressDialog(false);
    }

    private final static String TAG = CheckVersionTask.class.getSimpleName();

    /**
     * 返回结果为“”或为服务器返回的json字符串
     */
    @Override
    protected String doInBackground(Object... params) {
        // The version request needs no input from params; VersionCheckJsonBuilder builds it on its
        // own.
        JsonBuilder jb = new VersionCheckJsonBuilder();
        String resString = "";
        try {
            resString = Caller.doPost(jb);

        } catch (ConnectTimeoutException e) {
            // Every failure path calls cancel(true) and then returns the empty default left in
            // resString.
            cancel(true);
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            cancel(true);
            e.printStackTrace();
        } catch (IOException e) {
            cancel(true);
            e.printStackTrace();
        } catch (JSONException e) {
            cancel(true);
            e.printStackTrace();
        }
        return resString;
    }

    @Override
    protected void doStuffWithResult(String result) {
        // An empty or unparsable string makes isSuccess report false, so nothing further happens.
        MyJsonObject mjo = new MyJsonObject(result, mActivity);
        if (mjo.isSuccess()) {
            JSONObject object = mjo.getActionJSONObject();
            App ap = new App();
            ap.setAppPackName(mActivity.getPackageName());
            try {
                // A missing field throws a JSONException, which is swallowed. The App keeps the
                // fields set before the failure and is still passed to checkVerion.
                ap.setAppApkUrl(object.getString("appapkurl"));
                ap.setAppVersion(object.getString("appversion"));
                ap.setVerDesc(object.getString("versiondesc"));
            } catch (JSONException e) {

            }
            AppPackageUtil.checkVerion(mActivity, ap);
        }
    }
}
