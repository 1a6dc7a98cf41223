/*
 * Adapter for the scan list: each row shows the signal strength as a value from 0 to 100 and the
 * SSID, and shows the stored label only when the item's sameData is true. A row view is inflated
 * from cardview_row only when no view is offered for reuse; its two text views are kept in a
 * ViewHolder stored as the view's tag. Items must come from the ScanResult constructor of
 * BF_Listitem, since the row reads getScanResult.
 */
package com.galmevan.myfi.wifilist;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmevan.myfi.R;

import java.util.ArrayList;

/**
 * 등록된 SSID 리스트 그려주는 어댑터
 * 등록되지 않은 SSID도 같이 그려주기 위한 어댑터
 */

public class BF_WifiAdapter extends BaseAdapter {

    private final String TAG = BF_WifiAdapter.class.getName();

    private Activity mActivity;
    private ArrayList<BF_Listitem> BF_List;

    public BF_WifiAdapter(Activity activity, ArrayList<BF_Listitem> BF_List) {
        mActivity = activity;
        this.BF_List = BF_List;
    }

    public void BaseAdapter() {

    }

    @Override
    public int getCount() {
        return BF_List.size();
    }

    @Override
    public Object getItem(int position) {
        return BF_List.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item id is 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;

        // A null convertView means no row is offered for reuse, so one is inflated and its holder
        // built; a reused row returns its holder from the tag.
        if(convertView == null) {
            try {
                convertView = inflater.inflate(R.layout.cardview_row, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder = new ViewHolder();


            holder.wName = (TextView) convertView.findViewById(R.id.wName_row);
            holder.wSameData = (TextView) convertView.findViewById(R.id.wSameData);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String wifiName = BF_List.get(position).getScanResult().SSID;
        // calculateSignalLevel with 101 levels maps the dBm reading onto 0 to 100, so it reads as
        // a percentage.
        int wifiLevel = WifiManager.calculateSignalLevel(BF_List.get(position).getScanResult().level, 101);

        // %3d pads to three characters, so a level of 7 becomes "  7" and the row reads "  7% "
        // followed by the SSID.
        String msgFormat = String.format("%3d", wifiLevel);
        boolean sameData = BF_List.get(position).getSameData();

        holder.wName.setText(msgFormat + "% " + wifiName);

        if(!sameData) {
            holder.wSameData.setVisibility(View.GONE);
        } else {
            holder.wSameData.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public class ViewHolder{
        TextView wName;
        TextView wSameData;
    }
}
