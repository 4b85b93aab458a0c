/*
 * Sale home screen showing a grid of two entries, one opening PurchaseSaleActivity and one opening
 * SaleListActivity. MyGridViewAdapter draws the grid from list.
 */
package com.quadetor.android.talralio.agriculture.activities;

import android.view.View;
import android.widget.GridView;

import com.quadetor.android.talralio.agriculture.adapter.MyGridViewAdapter;
import com.quadetor.android.talralio.agriculture.basic.BaseActivity;
import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

public class SaleHomeActivity extends BaseActivity{
    /**
     * Filled by the instance initializer below during construction, before findViews hands it to
     * the adapter.
     */
    ArrayList<Function> list=new ArrayList<Function>();
    {
        // Carries "2"; PurchaseSaleActivity opens its sale tab for any "data" value other than
        // "1".
        list.add(new Function("销售",PurchaseSaleActivity.class,"2",R.drawable.ic_xiaoshou));
        list.add(new Function("销售记录查询",SaleListActivity.class,R.drawable.ic_jiaoyichaxun));
    }

    private GridView gridView;




    @Override
    public void onRefresh() {


    }
    @Override
    public void handleDataSet() {


    }
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_sale_home);


    }
    @Override
    protected void findViews() {
        super.findViews();
        gridView= (GridView) findViewById(R.id.gridView);

        gridView.setAdapter(new MyGridViewAdapter(gridView,this,list));
    }
    @Override
    protected void attachListeners() {
        super.attachListeners();

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    @Override
    protected void initActionBar() {
        super.initActionBar();
        setActionBarLayout("销售", true);

    }

}
