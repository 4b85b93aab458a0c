/*
 * Shows three text entries that each open another screen: client files, the product list and
 * product stock. Each screen is started through goToActivity with false.
 */
package com.quadetor.android.talralio.agriculture.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.activities.ClientFileActivity;
import com.quadetor.android.talralio.agriculture.activities.ProductListActivity;
import com.quadetor.android.talralio.agriculture.activities.ProductStockActivity;
import com.quadetor.android.talralio.agriculture.basic.BaseFragment;
import com.quadetor.android.vegetableagricola.R;

public class DangAnFragment extends BaseFragment {

    private TextView perTv,  proDangAnTv, proKuCunTv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_dangan, container, false);
        // Views are found before listeners are attached, since attachListeners uses the three
        // fields set in findViews.
        findViews(contentView);
        initData();
        attachListeners();
        return contentView;
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void findViews(View contentView) {
        super.findViews(contentView);

        perTv = (TextView) contentView.findViewById(R.id.dangan_person);
        proDangAnTv = (TextView) contentView.findViewById(R.id.dangan_product);
        proKuCunTv = (TextView) contentView.findViewById(R.id.dangan_prokucun);

    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        // The fragment itself is the click listener for all three entries.
        perTv.setOnClickListener(this);
        proDangAnTv.setOnClickListener(this);
        proKuCunTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Chooses the activity by view id and passes the same false flag for every entry; any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.dangan_person:
                goToActivity(ClientFileActivity.class, false);
                break;
            case R.id.dangan_product:
                goToActivity(ProductListActivity.class, false);
                break;
            case R.id.dangan_prokucun:
                goToActivity(ProductStockActivity.class, false);
                break;
            default:
                break;
        }
    }
}
