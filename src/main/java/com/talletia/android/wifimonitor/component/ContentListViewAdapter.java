/*
 * Shows a list of strings in arrow-style rows. Tapping a row starts
 * ConnControlAPNSettingfileActivity with the row's text, a 1-based position and mode "auto".
 * checkedId only records the last position passed to getView, not a user selection.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNSettingfileActivity;

import java.util.HashMap;
import java.util.List;

public class ContentListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> userList;
    /**
     * Set at the top of every getView, so its value depends on which row ListView bound last, for
     * example during scrolling.
     */
    private int checkedId = 0; // 最近绘制的项的位置


    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ContentListViewAdapter(Context context, List<String> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList == null ? null : userList.get(position);
    }

    @Override
    public long getItemId(int positionId) {
        return positionId;
    }

    static class ViewHolder {
        TextView textView;
        LinearLayout itemLayout;
    }

    public int getCheckedId() {
        return checkedId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        checkedId = position;
        // Returns null for a null or empty list, although ListView asks for no rows when getCount
        // is 0.
        if (userList == null || getCount() == 0) {
            return null;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.arrow_style, null);
            holder = new ViewHolder();

            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.itemLayout);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.apn_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textView.setText(userList.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The name is read back from the clicked row's TextView, which was set from
                // userList during binding.
                TextView textView = (TextView) arg0
                        .findViewById(R.id.apn_textview);
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("name", textView.getText().toString());
                // One-based: the first row sends 1, while ListViewAdapter sends 0-based positions.
                mBundle.putInt("position", position + 1);
                mBundle.putString("mode", "auto");
                intent.putExtras(mBundle);
                intent.setClass(context, ConnControlAPNSettingfileActivity.class);
                context.startActivity(intent);
                Log.i("listview", textView.getText().toString());
            }
        });

        return convertView;
    }
}
