/*
 * Adapter for the stored list: each row shows only the stored SSID, and the stored label is shown
 * only when the item's sameData is true. Row views are inflated from cardview_row when none is
 * offered for reuse, with the two text views kept in a ViewHolder set as the view's tag. Items
 * must come from the string constructor of BF_Listitem, since the row reads getMacName.
 */
package com.galmevan.myfi.wifilist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmevan.myfi.R;

import java.util.ArrayList;

/**
 * 저장된 SSID 리스트를 그려주는 어댑터
 */

public class BF_WifiAdapter_Save extends BaseAdapter {

    private final String TAG = BF_WifiAdapter_Save.class.getName();

    private Activity mActivity;
    private ArrayList<BF_Listitem> BF_List;

    public BF_WifiAdapter_Save(Activity activity, ArrayList<BF_Listitem> BF_List) {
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

        // A null convertView means no reusable row, so one is inflated and its holder stored in
        // the tag for later reuse.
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

        // The name comes from the stored SSID, not from a scan result.
        String wifiName = BF_List.get(position).getMacName();
        boolean sameData = BF_List.get(position).getSameData();

        holder.wName.setText(wifiName);

        // BF_SaveListActivity creates every row with false, so the label stays hidden on that
        // screen.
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
