/*
 * Lists the user's bound bank cards and returns the number of the tapped card to the caller with
 * RESULT_OK. onResume clears the list and fetches it again each time, so returning from another
 * screen reloads the cards. GetUserCardInfoTask appends the parsed cards. EditUserCardTask either
 * deletes a card or makes one the main card, and on success changes the local list instead of
 * fetching again. The fields type and curPositon carry the long-press delete choice through to
 * that task's result.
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
import com.quadetor.android.talralio.agriculture.view.NoScrollListView;
import com.quadetor.android.vegetableagricola.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCardActivity extends BaseActivity  {
    private NoScrollListView listView;
    private ArrayList<BankCard> list = new ArrayList<BankCard>();
    private CardAdapter cardAdapter;
    private GetUserCardInfoTask getUserCardInfoTask;
    private LinearLayout addrCardLl;
    /**
     * Used both as the operation code sent in the delete request and as the local marker stored in
     * type.
     */
    private static final int OPER_TYPE_DELETE = 1;
    private Intent intent;
    /**
     * Starts at 0 and only the delete path sets it; EditUserCardTask reads it to decide between
     * removing a row and setting the main card.
     */
    private int type;
    /**
     * -1 until a delete is chosen; it then holds the row index that the successful delete removes
     * from list.
     */
    private int curPositon = -1;
    EditUserCardJsonBuilder builder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // The launching intent is kept so that a tap can return it with the "cardno" extra added.
        intent = getIntent();
        cardAdapter = new CardAdapter(this, list);
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_bind_bank_card);
    }

    @Override
    protected void findViews() {
        listView = (NoScrollListView) findViewById(R.id.listView);
        listView.setAdapter(cardAdapter);
        // A long press on any row offers a single item with id 0, "删除" (delete), handled in
        // onContextItemSelected.
        listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.add(0, 0, 0, "删除");
            }
        });
        addrCardLl = (LinearLayout) findViewById(R.id.addCardLl);
        // The add-card row starts hidden; onClick still opens AddBankCardActivity if it is made
        // visible.
        addrCardLl.setVisibility(View.GONE);
    }

    @Override
    protected void attachListeners() {
        addrCardLl.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped card's number goes back to the caller in the launching intent, and
                // the screen closes.
                String cardNo = list.get(position).getCardNo();
                intent.putExtra("cardno", cardNo);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("选择银行卡", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch task appends to list, so clearing it first keeps the cards from being listed
        // twice after each resume.
        list.clear();
        cardAdapter.notifyDataSetChanged();
        //查询已绑定的银行卡
        UserCardInfoJsonBuilder jsonBuilder = new UserCardInfoJsonBuilder();
        getUserCardInfoTask = new GetUserCardInfoTask(this, "数据加载中", "信息获取失败");
        getUserCardInfoTask.execute(jsonBuilder);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDataSet() {

    }

    @Override
    public void onClick(View v) {
        // Every click routed here opens AddBankCardActivity, whatever view was clicked; only
        // addrCardLl is registered to this listener.
        goToActivity(AddBankCardActivity.class, false);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (item.getItemId() == 0) {
            curPositon = info.position;
            type = OPER_TYPE_DELETE;
            // The request carries the card at the pressed position. The task gets -1 as its
            // position because the delete branch uses curPositon instead.
            EditUserCardJsonBuilder jsonBuilder = new EditUserCardJsonBuilder(OPER_TYPE_DELETE, "", list.get(info.position));
            EditUserCardTask cardTask = new EditUserCardTask(this, "操作中", "删除失败", -1, list);
            cardTask.execute(jsonBuilder);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * When 1, each row hides its set-main area and the else branch is skipped; no shown code
     * changes it.
     */
    int value = 1;

    class CardAdapter extends ArrayListAdapter<BankCard> {
        public CardAdapter(Activity context, ArrayList<BankCard> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_bank_card, null);
            }
            TextView nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            TextView bankTv = (TextView) convertView.findViewById(R.id.bankTv);
            TextView cardNoTv = (TextView) convertView.findViewById(R.id.cardNoTv);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.setMainLl);
            // The set-main area is clickable only for cards that are not already the main card.
            linearLayout.setClickable(!mList.get(position).isMainCard());

            if (value == 1) {
                linearLayout.setVisibility(View.GONE);
            } else {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mList.get(position).isMainCard()) {
                            // Sends SET_MAIN with "1" for this row's card, and gives the task this
                            // position and list so that it can move the main flag on success.
                            builder = new EditUserCardJsonBuilder(EditUserCardJsonBuilder.SET_MAIN, "1", mList.get(position));
                            EditUserCardTask cardTask = new EditUserCardTask(SelectCardActivity.this, "主卡设定中", "操作失败", position, mList);
                            cardTask.execute(builder);
                        }

                    }
                });
            }
            // These fields are always strings here because parsing uses "" as the default.
            nameTv.setText(mList.get(position).getAccountName().toString());
            cardNoTv.setText(mList.get(position).getCardNo().toString());
            bankTv.setText(mList.get(position).getBankName().toString());
            checkBox.setChecked(mList.get(position).isMainCard());
            return convertView;
        }
    }

    class GetUserCardInfoTask extends LoadingTask<UserCardInfoJsonBuilder, String> {
        public GetUserCardInfoTask(Activity activity, String loadingMsg, String failMsg) {
            super(activity, loadingMsg, failMsg);
        }

        @Override
        protected String doInBackground(UserCardInfoJsonBuilder... params) {
            String result = "";
            try {
                // Same failure handling as in SaleListActivity: cancel and return "", and a
                // connect timeout also signals the handler.
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                SelectCardActivity.this.handler.sendEmptyMessage(0);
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
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, SelectCardActivity.this);
            if (myJsonObject.isSuccess()) {
                JSONArray jsonArray = myJsonObject.getDataSet();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject item = jsonArray.getJSONObject(i);
                            BankCard bankCard = new BankCard();
                            bankCard.setAccountName(item.optString("cardoper", ""));
                            bankCard.setBankName(item.optString("cardbank", ""));
                            bankCard.setCardNo(item.optString("cardno", ""));
                            // Only the exact string "0" marks a card as not main; a missing field
                            // gives "", so the card counts as main.
                            bankCard.setMainCard(!item.optString("ismain", "").equals("0"));
                            list.add(bankCard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    cardAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * mPosition and mList are used only by the set-main branch; a delete works on the activity's
     * list at curPositon.
     */
    class EditUserCardTask extends LoadingTask<EditUserCardJsonBuilder, String> {
        private int mPosition;
        private ArrayList<BankCard> mList;

        public EditUserCardTask(Activity activity, String loadingMsg, String failMsg, int position, ArrayList<BankCard> list) {
            super(activity, loadingMsg, failMsg);
            mList = list;
            mPosition = position;
        }

        @Override
        protected String doInBackground(EditUserCardJsonBuilder... params) {
            String result = "";
            try {
                result = Caller.doPost(params[0]);
            } catch (ConnectTimeoutException e) {
                SelectCardActivity.this.handler.sendEmptyMessage(0);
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
            return result;
        }

        @Override
        protected void doStuffWithResult(String result) {
            MyJsonObject myJsonObject = new MyJsonObject(result, SelectCardActivity.this);
            if (myJsonObject.isSuccess()) {
                // type decides the branch, not anything stored in this task, so the outcome
                // depends on the last menu choice.
                if (type == OPER_TYPE_DELETE) {
                    list.remove(curPositon);
                } else {
                    // Exactly one card ends up as main. Example: three cards with mPosition 1 end
                    // as false, true, false.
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
