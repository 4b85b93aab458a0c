/*
 * Shows the home grid of functions the signed-in user may open, built from the server's reply. The
 * network step posts a GetFunctionsJsonBuilder request through GetFunctionsTask. createUser turns
 * a successful reply into a Role whose function list fills both the grid adapter and checkInTool.
 * A grid click stores the chosen function in preFunction and navigates at once when
 * Debugger.isDebug is set or when CheckInTool reports no check-in is needed. Otherwise navigation
 * waits for onActivityResult with request and result code 100. The back key opens a quit dialog
 * that resets the login, gesture and binding flags in shared preferences depending on the choice.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.talralio.agriculture.bean.FunctionController;
import com.quadetor.android.talralio.agriculture.bean.Role;
import com.quadetor.android.talralio.agriculture.bean.User;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.httptask.CheckVersionTask;
import com.quadetor.android.talralio.agriculture.requestpara.GetFunctionsJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.JsonBuilder;
import com.quadetor.android.talralio.agriculture.util.CommonLog;
import com.quadetor.android.talralio.agriculture.util.Debugger;
import com.quadetor.android.talralio.agriculture.view.PaymentMethodDialog;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class V2HomeActivity extends BaseActivity {
    private GridView mGridView;
    private MyGridViewAdapter adapter;
    private User user;
    private CheckInTool checkInTool;
    CheckVersionTask chkVersionTask;
    private PaymentMethodDialog paymentMethodDialog;
    /**
     * The function last tapped, kept so it can be opened once a result of 100 comes back.
     */
    private Function preFunction;
    /**
     * Fourteen background drawables. The order is not numeric: bg9 comes before bg7, and bg10
     * before bg8.
     */
    int[] drawables = {R.drawable.function_itenm_view_bg1, R.drawable.function_itenm_view_bg2,
            R.drawable.function_itenm_view_bg3, R.drawable.function_itenm_view_bg4, R.drawable.function_itenm_view_bg5,
            R.drawable.function_itenm_view_bg6, R.drawable.function_itenm_view_bg9, R.drawable.function_itenm_view_bg7,
            R.drawable.function_itenm_view_bg10, R.drawable.function_itenm_view_bg8, R.drawable.function_itenm_view_bg11,
            R.drawable.function_itenm_view_bg12, R.drawable.function_itenm_view_bg13, R.drawable.function_itenm_view_bg14};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // An empty User whose role stays unset until createUser runs on the functions reply.
        user = new User();
        paymentMethodDialog = new PaymentMethodDialog(this);
        checkIn();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("农商通", false);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_function_list);
    }

    @Override
    protected void findViews() {
        mGridView = (GridView) findViewById(R.id.gridView);
        // The adapter starts with no list; GetFunctionsTask supplies one through setList.
        adapter = new MyGridViewAdapter(mGridView, this, null);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the role's function list, which is the same list handed to the
                // adapter, so grid order and list order match.
                preFunction = user.getmRole().getmFunctions().get(position);
                if (Debugger.isDebug) {
                    adapter.navigate(user.getmRole().getmFunctions().get(position));
                } else {
                    // When check-in is needed nothing navigates here, and preFunction waits for
                    // onActivityResult.
                    if (!checkInTool.isCheckInNeed(preFunction)) {
                        adapter.navigate(user.getmRole().getmFunctions().get(position));
                    }
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100. Any other result, or a null preFunction, leaves the user on the
        // grid.
        if (requestCode == 100 && resultCode == 100 && preFunction != null) {
            adapter.navigate(preFunction);
        }
    }

    /**
     * CheckInTool is created without a user; createUser hands it the user once the role is known.
     */
    private void checkIn() {
        checkInTool = new CheckInTool(this);
    }


    @Override
    protected void startNetworkTask() {
        // Both tasks are started here, one after the other.
        getFunctions();
        checkVersion();
    }


    /**
     * 获取用户功能
     */
    private void getFunctions() {
        JsonBuilder builder = new GetFunctionsJsonBuilder();
        GetFunctionsTask functionsTask = new GetFunctionsTask(this, "菜单加载中", "");
        functionsTask.execute(builder);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void handleDataSet() {
    }

    class GetFunctionsTask extends LoadingTask<JsonBuilder, String> {

        public GetFunctionsTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(JsonBuilder... params) {
            // result stays null when any of the caught exceptions occurs, and that null is what
            // gets returned.
            String result = null;
            try {
                result = Caller.doPost(params[0]);

            } catch (ConnectTimeoutException e) {
                // Only a connect timeout also sends message 0 to the inherited handler; the other
                // failures are just printed.
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject jsonObject = new MyJsonObject(result, V2HomeActivity.this);
            // The user is rebuilt and the grid refreshed only when MyJsonObject reports the reply
            // as successful.
            if (jsonObject.isSuccess()) {
                createUser(jsonObject.getActionJSONObject());
                // The cast holds because createUser builds its list as an ArrayList.
                adapter.setList((ArrayList<Function>) user.getmRole().getmFunctions());
            }
        }
    }

    /**
     * 获取用户信息
     */
    private void createUser(JSONObject object) {
        try {
            String[] appCodes = null;
            // An empty appcode yields no functions; the role is then set with a null function list.
            if (!object.getString("appcode").equals("")) {
                appCodes = object.getString("appcode").split(",");
            }
            List<Function> mFunctions = new ArrayList<>();
            Role role = new Role();
            // The comma-separated codes are looked up one by one, and unknown ones are skipped.
            // For A,B where only A is known, the role gets a one-item list.
            for (int i = 0; appCodes != null && i < appCodes.length; i++) {
                if (FunctionController.getFunction(appCodes[i]) != null)
                    mFunctions.add(FunctionController.getFunction(appCodes[i]));
                // The same list is set on each pass, so the role holds it once the loop has run at
                // least once.
                role.setmFunctions(mFunctions);
            }
            user.setmRole(role);
            // checkInTool receives the user only after the role is set.
            checkInTool.setUser(user);
        } catch (JSONException e) {
            // A missing appcode key ends here, leaving the user's role unchanged.
            CommonLog.printJsonException();
        }
    }

    /**
     * 增加检查版本更新的任务
     */
    private void checkVersion() {
        chkVersionTask = new CheckVersionTask(this, "", "");
        // The empty string is the only argument the version task receives.
        chkVersionTask.execute("");
    }

    /**
     * 退出程序Dialog
     */
    private void showQuitDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.out.println("是否登录过用户    " + (!myApp.getSharedPreferences("login", MODE_PRIVATE).getString("userName", "").equals("")));
                // Flags are reset only when the login preferences hold a user name. This check
                // reads the login file, while whether the neutral button appears depends on
                // isLogin in the user info preferences.
                if (!myApp.getSharedPreferences("login", MODE_PRIVATE).getString("userName", "").equals("")) {
                    SharedPreferences.Editor editor = myApp.getUserInfo().edit();
                    editor.putBoolean("isLogin", false);
                    editor.putBoolean("set_gesture", false);
                    editor.putBoolean("has_unlock_gesture", false);
                    editor.commit();
                }
                // Both exit buttons clear is_bind when it is set; cancel only dismisses the
                // dialog.
                if (myApp.getPOSInfoPreferences().getBoolean("is_bind", false)) {
                    myApp.getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
                }
                finish();
            }
        });
        // The exit-only option appears only for a logged-in user, and the message then warns that
        // confirming also logs out.
        if (myApp.getUserInfo().getBoolean("isLogin", false)) {
            mBuilder.setNeutralButton("仅退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit only: isLogin stays true and only the unlock flag is cleared, so the
                    // stored login survives while the gesture unlock is marked as not done.
                    SharedPreferences.Editor editor = myApp.getUserInfo().edit();
                    editor.putBoolean("has_unlock_gesture", false);
                    editor.putBoolean("isLogin", true);
                    editor.commit();
                    if (myApp.getPOSInfoPreferences().getBoolean("is_bind", false)) {
                        myApp.getPOSInfoPreferences().edit().putBoolean("is_bind", false).commit();
                    }
                    finish();

                }
            });
            mBuilder.setMessage("退出程序并注销当前用户？");
        } else {
            mBuilder.setMessage("确定退出？");
        }

        mBuilder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            // The dialog's choices decide; the default back handling would finish at once.
            return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
