/*
 * Shows the user's bound bank cards in a list and lets the user add a card, delete one through a
 * long-press menu, or make one the main card. Each time the screen resumes, the list is emptied
 * and refilled from the server by GetUserCardInfoTask, so cards added on AddBankCardActivity
 * appear on return. Deletes and main-card changes go through EditUserCardTask. Its result handler
 * reads the activity's type and curPositon fields, which are set just before the task starts, to
 * decide whether to remove a row or move the main flag. Both tasks change card lists and then call
 * notifyDataSetChanged on the one adapter.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.adapter.ArrayListAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.basic.LoadingTask;
import com.quadetor.android.talralio.agriculture.bean.BankCard;
import com.quadetor.android.talralio.agriculture.http.Caller;
import com.quadetor.android.talralio.agriculture.http.MyJsonObject;
import com.quadetor.android.talralio.agriculture.requestpara.EditUserCardJsonBuilder;
import com.quadetor.android.talralio.agriculture.requestpara.UserCardInfoJsonBuilder;
import com.quadetor.android.talralio.agriculture.util.DialogUtil;
import com.quadetor.android.talralio.agriculture.view.NoScrollListView;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindBankCardActivity extends BaseActivity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bind_bank_card);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("绑定银行卡", true);
    }

    @Override
    protected void initData() {
        // The adapter is built over the list field, and every later change to that list is shown
        // by calling notifyDataSetChanged instead of creating a new adapter.
        cardAdapter = new CardAdapter(this, list);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Clearing before the fetch keeps cards from being listed twice, because the fetch result
        // appends to list rather than replacing it.
        list.clear();
        cardAdapter.notifyDataSetChanged();
        UserCardInfoJsonBuilder jsonBuilder = new UserCardInfoJsonBuilder();
        getUserCardInfoTask = new GetUserCardInfoTask(this, "数据加载中", "信息获取失败");
        getUserCardInfoTask.execute(jsonBuilder);
    }

    @Override
    protected void findViews() {
        listView = (NoScrollListView) findViewById(R.id.listView);
        listView.setAdapter(cardAdapter);
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // The menu has a single item with id 0, the same id onContextItemSelected checks
                // before starting a delete.
                menu.add(0, 0, 0, "删除");
            }
        });
        addrCardLl = (LinearLayout) findViewById(R.id.addCardLl);
    }

    @Override
    protected void attachListeners() {
        // Only the add-card row is routed to onClick, so onClick does not need to check the view
        // id.
        addrCardLl.setOnClickListener(this);
    }

    private static final int OPER_TYPE_DELETE = 1;
    private LinearLayout addrCardLl;
    private NoScrollListView listView;
    EditUserCardJsonBuilder builder;
    private ArrayList<BankCard> list = new ArrayList<BankCard>();

    int value = 0;
    private CardAdapter cardAdapter;
    private GetUserCardInfoTask getUserCardInfoTask;
    private Intent intent;
    /**
     * Holds the last operation started, either OPER_TYPE_DELETE or
     * EditUserCardJsonBuilder.SET_MAIN; EditUserCardTask reads it when its result arrives.
     */
    private int type;
    /**
     * Holds the row index chosen for deletion; it stays -1 until a delete is requested.
     */
    private int curPositon = -1;

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }


    @Override
    public void onClick(View v) {
        // With 10 or more cards bound, a dialog is shown instead of opening the add screen; with 9
        // cards the add screen still opens.
        if (list.size() >= 10) {
            DialogUtil.show_p_dialog(this, "最好可绑定10张借记卡", null);
        } else {
            goToActivity(AddBankCardActivity.class, false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == 0) {
            // The position and the delete type are stored on the activity, because the delete result
            // handler reads them back to choose which row to remove.
            curPositon = info.position;
            type = OPER_TYPE_DELETE;
            // The empty string is used where the set-main action passes "1".
            EditUserCardJsonBuilder jsonBuilder = new EditUserCardJsonBuilder(OPER_TYPE_DELETE, "", list.get(info.position));
            // The task gets -1 as its position because the delete branch of the result handler
            // uses curPositon, not the task's own position.
            EditUserCardTask cardTask = new EditUserCardTask(this, "操作中", "删除失败", -1, list);
            cardTask.execute(jsonBuilder);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Binds each BankCard to an item_bank_card row and attaches the set-main action to the row's
     * setMainLl area.
     */
    class CardAdapter extends ArrayListAdapter<BankCard> {
        public CardAdapter(Activity context, ArrayList<BankCard> list) {
            super(context, list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as is; every view in it is rebound below, including the
                // click listener, so nothing from its earlier card carries over.
                convertView = mInflater.inflate(R.layout.item_bank_card, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv),
                    bankTv = (TextView) convertView.findViewById(R.id.bankTv),
                    cardNoTv = (TextView) convertView.findViewById(R.id.cardNoTv);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.setMainLl);
            // A row whose card is already main is not clickable, and the listener checks again, so
            // tapping the main card never sends a request.
            linearLayout.setClickable(!mList.get(position).isMainCard());
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mList.get(position).isMainCard()) {
                        // 设为主卡，避免结果处理时按删除操作处理
                        type = EditUserCardJsonBuilder.SET_MAIN;
                        // SET_MAIN with "1" asks for this card to become the main card;
                        // position goes to the task so that only this row is flagged as main on
                        // success.
                        builder = new EditUserCardJsonBuilder(EditUserCardJsonBuilder.SET_MAIN, "1", mList.get(position));
                        EditUserCardTask editUserCardTask = new EditUserCardTask(BindBankCardActivity.this, "主卡设定中", "操作失败", position, mList);
                        editUserCardTask.execute(builder);
                    }
                }
            });
            // The account name comes from cardoper, the bank name from cardbank and the card
            // number from cardno, as filled in by GetUserCardInfoTask.
            nameTv.setText(mList.get(position).getAccountName().toString());
            cardNoTv.setText(mList.get(position).getCardNo().toString());
            bankTv.setText(mList.get(position).getBankName().toString());
            // The check box only shows the main-card flag; no listener is set on it here, so
            // ticking it changes nothing.
            checkBox.setChecked(mList.get(position).isMainCard());
            return convertView;
        }
    }

    class GetUserCardInfoTask extends
            LoadingTask<UserCardInfoJsonBuilder, String> {
        public GetUserCardInfoTask(Activity activity, String loadingMsg,
                                   String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(UserCardInfoJsonBuilder... params) {
            // An empty string is returned when the post throws, and each catch block also cancels
            // the task.
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                // A timeout also sends message 0 through the inherited handler before the task is
                // cancelled.
                handler.sendEmptyMessage(0);
                this.cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                this.cancel(true);
                e.printStackTrace();
            } catch (IOException e) {
                this.cancel(true);
                e.printStackTrace();
            } catch (JSONException e) {
                this.cancel(true);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, BindBankCardActivity.this);
            // Nothing is added when the reply is not a success or has no data rows, so the list
            // stays as onResume cleared it.
            if (myJsonObject.isSuccess()) {
                JSONArray jsonArray = myJsonObject.getDataSet();
                if (jsonArray != null) {
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                BankCard bankCard = new BankCard();
                                bankCard.setAccountName(jo.optString("cardoper", ""));
                                bankCard.setBankName(jo.optString("cardbank", ""));
                                bankCard.setCardNo(jo.optString("cardno", ""));
                                // Any ismain value except "0" marks a main card: "0" gives false,
                                // "1" gives true, and a missing key falls back to "" and also
                                // gives true.
                                bankCard.setMainCard(!jo.optString("ismain", "").equals("0"));
                                list.add(bankCard);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A row that fails to parse stops the loop; cards already added
                                // stay in list, but the adapter is not notified here.
                                return;
                            }
                        }
                        cardAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    class EditUserCardTask extends LoadingTask<EditUserCardJsonBuilder, String> {
        private ArrayList<BankCard> mList;

        public EditUserCardTask(Activity activity, String loadingMsg, String failMsg, int position, ArrayList<BankCard> list) {
            super(activity, loadingMsg, failMsg);
            this.mList = list;
            // position is the row to make main, or -1 when the task carries a delete.
            this.mPosition = position;
        }

        private int mPosition;

        @Override
        protected String doInBackground(EditUserCardJsonBuilder... params) {
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                handler.sendEmptyMessage(0);
                this.cancel(true);
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                this.cancel(true);
                e.printStackTrace();
            } catch (IOException e) {
                this.cancel(true);
                e.printStackTrace();
            } catch (JSONException e) {
                this.cancel(true);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, BindBankCardActivity.this);
            if (myJsonObject.isSuccess()) {
                // type is read from the activity, not from the task, so it holds whichever
                // operation was set most recently before this result arrived.
                if (type == OPER_TYPE_DELETE) {
                    // Removes the row at the index stored when the delete was chosen from the
                    // context menu.
                    list.remove(curPositon);
                } else {
                    // Exactly one card ends up main: with three cards and mPosition 1, the flags
                    // become false, true, false.
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == mPosition) {
                            mList.get(i).setMainCard(true);
                        } else {
                            mList.get(i).setMainCard(false);
                        }
                    }
                }
                cardAdapter.notifyDataSetChanged();
            }
        }

    }
}
