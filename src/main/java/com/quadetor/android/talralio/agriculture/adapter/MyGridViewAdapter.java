/*
 * Fills a grid with function tiles and turns taps into screen launches. The constructor registers
 * a click listener on the grid that looks up the tapped Function in mList and passes it to
 * navigate. getView binds each tile's background and name and sizes the row view as a square from
 * the screen width. The adapter keeps the activity both to start screens and to measure the
 * display.
 */
package com.quadetor.android.talralio.agriculture.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadetor.android.talralio.agriculture.bean.Function;
import com.quadetor.android.talralio.agriculture.util.ScreenUtil;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;

/**
 * Grid of function tiles (two square tiles a row). A tap on a tile opens its screen, see
 * navigate.
 */
public class MyGridViewAdapter extends ArrayListAdapter<Function> {

    /**
     * The screen that starts each tile's activity and whose display width sets the tile size.
     */
    private Activity mActivity;

    public MyGridViewAdapter(GridView grid, Activity activity, ArrayList<Function> list) {
        super(activity, list);
        mActivity = activity;
        // The listener reads mList when the click happens, so after setList a tap opens the tile
        // at that position in the new list.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigate(mList.get(position));
            }
        });
    }

    public void navigate(Function fuction) {
        // A Function without an activity class does nothing when tapped.
        if (fuction.getActivityClass() != null) {
            // A positive type is passed on to the new screen as the "data" extra; zero or below
            // starts the screen with no extras.
            if (Integer.valueOf(fuction.getType()) > 0) {
                Intent intent = new Intent(mActivity, fuction.getActivityClass());
                intent.putExtra("data", fuction.getType());
                mActivity.startActivity(intent);
            } else {
                mActivity.startActivity(new Intent(mActivity, fuction.getActivityClass()));
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled; a reused convertView just gets its
        // background, name and size bound again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_function, null);
        }
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.itemContainer);
        Function function = mList.get(position);
        layout.setBackgroundResource(function.getBackgroundSrcId());

        TextView name = (TextView) convertView.findViewById(R.id.fucNameTv);
        name.setText(function.getmFuctionName());
        // Each side is half the screen width minus 20dp in pixels, so two tiles fit a row with
        // room to spare: on a 1080px screen at density 3 that is 540 - 60 = 480px.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ScreenUtil.getScreenWidth(mActivity) / 2 - ScreenUtil.dip2px(mActivity, 20), ScreenUtil.getScreenWidth(mActivity) / 2 - ScreenUtil.dip2px(mActivity, 20)));
        return convertView;
    }
}
