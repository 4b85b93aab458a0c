/*
 * Backs a ListView with DeviceInfo entries found during a device search. Callers add entries with
 * addDevice or empty the list with clear, and both refresh the view at once through
 * notifyDataSetChanged. getCount and getView read the same list, so each row shows the name and
 * identifier of the device at that position. getDeviceInfo lets a click handler turn a row
 * position back into its entry.
 */
package com.quadetor.android.talralio.agriculture.liandi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.quadetor.android.vegetableagricola.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备 设配器
 *
 */
public class BluetoothAdapter extends BaseAdapter {
    /**
     * Starts empty and only grows through addDevice; nothing filters duplicates, so a device
     * reported twice appears in two rows.
     */
    private List<DeviceInfo> deviceInfos;
    private Context context;
    public BluetoothAdapter(Context context){
        this.context=context;
        deviceInfos=new ArrayList<DeviceInfo>();
    }

    public void clear(){
        deviceInfos.clear();
        notifyDataSetChanged();
    }

    public void addDevice(DeviceInfo device){
        this.deviceInfos.add(device);
        this.notifyDataSetChanged();
    }
    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1.
     */
    public DeviceInfo getDeviceInfo(int index){
        return deviceInfos.get(index);
    }
    @Override
    public int getCount() {
        return deviceInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A row is inflated only when no recycled view is passed in. Both branches then look up the
     * two TextViews and fill them from the entry at position, so a reused row is always
     * overwritten with the current device.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // 当前需要显示的条目对象
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the inflater does not apply the layout params declared on the
            // row's root in XML.
            convertView = mInflater.inflate(R.layout.choose_bond_blue_listview_item, null);
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getIdentifier());


        } else {
            TextView tvPosName = (TextView) convertView.findViewById(R.id.tv_qpos_name);
            tvPosName.setText(deviceInfos.get(position).getName());
            TextView tvMac = (TextView) convertView.findViewById(R.id.tv_bond_status);
            tvMac.setText(deviceInfos.get(position).getIdentifier());
        }
        return convertView;
    }
}
