/*
 * Wraps one server reply, parsed once in the constructor, and answers questions about its action
 * header and dataset. isSuccess has to be called first, because it caches the action object and
 * its type, and getResultMessage and getDataSet depend on both. On a failed result, isSuccess
 * shows the server message as a toast. When the shared IntentValueBan flags a pending balance
 * request, isSuccess also stores the actbal value there and clears the flag.
 */
package com.quadetor.android.talralio.agriculture.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.quadetor.android.talralio.agriculture.bean.IntentValueBan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据json字符串解析对象
 */
public class MyJsonObject {

    private JSONObject mJsonObject;
    private JSONObject mActionJsonObject;
    private Context context;

    /**
     * A parse error is only printed, which leaves the root object null. isSuccess then catches the
     * NullPointerException and reports false.
     */
    public MyJsonObject(String jsonString, Context context) {
        this.context = context;

        try {
            mJsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 检查回来的消息是否成功
    private boolean isSuccess;

    /**
     * getJSONObject throws rather than returning null when action is missing, so that case, like a
     * missing type or result, ends in the JSONException branch and returns the current flag, which
     * is false on the first call.
     */
    public boolean isSuccess() {
        try {

            if (mJsonObject.getJSONObject("action") != null) {
                mActionJsonObject = mJsonObject.getJSONObject("action");
                mType = mActionJsonObject.getString("type");
                if (IntentValueBan.getInstance().isBalanceHttp()) {
                    IntentValueBan.getInstance().setBalanceStr(mActionJsonObject.optString("actbal"));
                    IntentValueBan.getInstance().setBalanceHttp(false);

                }

                String resultStr = mActionJsonObject.getString("result");
                Log.i("info", resultStr + "   " + mType);
                // Only the exact code 0000 counts as success. Any other code, for example 0001,
                // clears the flag and toasts the message.
                if (resultStr.equals("0000") && !resultStr.equals("")) {
                    isSuccess = true;

                } else {
                    isSuccess = false;
                    Toast.makeText(context, getResultMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {

        }

        return isSuccess;
    }

    /**
     * 获取Action对象中的message字段
     */
    public String getResultMessage() {
        if (mActionJsonObject == null) {
            return "";
        }
        String result = "";

        if (isSuccess) {
            try {
                result = mActionJsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                result = mActionJsonObject.getString("message");
                System.out.println(result);

                // For a failure message with a colon that is not its last character, only the text
                // after the last colon is kept, and ending the substring at length minus one also
                // drops the final character. For example, E01:Invalid user. becomes Invalid user.
                if (result.indexOf(":") >= 0 && result.lastIndexOf(":") < result.length() - 1)
                    result = result.substring(result.lastIndexOf(":") + 1,
                            result.length() - 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Returns the action object cached by isSuccess, or reads it from the root if it is not cached
     * yet. It stays null when the reply has no action.
     */
    public JSONObject getActionJSONObject() {
        if (mActionJsonObject != null) {

        } else {
            try {
                mActionJsonObject = mJsonObject.getJSONObject("action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mActionJsonObject;
    }

    private String mType;

    /**
     * Type 1 means the reply carries a dataset array. Types 0 and 2, and any other value, yield
     * null.
     */
    public JSONArray getDataSet() {
        JSONArray result = null;
        if (mType.equals("2") || mType.equals("0")) {// 无数据集
            result = null;
        } else if (mType.equals("1")) {
            try {
                result = mJsonObject.getJSONArray("dataset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private int totalRecord;
    private int oldTotalRecord;

    /**
     * Reads action.recordcount, using 0 when it is absent or the action cannot be read, and passes
     * it to setTotalRecord. The raw count is returned even when the stored total is higher.
     */
    public int getTotalRecord(String page) {
        int count = 0;
        try {
            count = mJsonObject.getJSONObject("action").optInt("recordcount",
                    0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setTotalRecord(count);
        return count;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    /**
     * Keeps the running maximum. After counts of 20 and then 15, both oldTotalRecord and
     * totalRecord stay at 20, so the stored total never goes down for this instance.
     */
    public void setTotalRecord(int totalRecord) {
        if (totalRecord > oldTotalRecord) {
            oldTotalRecord = totalRecord;
        }
        this.totalRecord = oldTotalRecord;
    }

}
