/*
 * Single-choice list of strings with a radio button on each row. The selection lives in states,
 * keyed by position as a decimal string. The constructor marks the initial position true. A radio
 * click clears every entry, stores the clicked radio's state and calls notifyDataSetChanged, so
 * the re-bound rows show only that radio checked. Tapping the row itself opens
 * ConnControlAPNSettingfileActivity in "manual" mode. checkedId follows the latest selection,
 * while defaultPosition keeps the value passed to the constructor.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.conn.ConnControlAPNSettingfileActivity;

import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> userList;
    private int checkedId = 0; // 当前选中项的位置
    private int defaultPosition = 0; // 默认位置
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ListViewAdapter(Context context, List<String> userList,
            int checkedId) {
        this.context = context;
        this.userList = userList;
        for (String key : states.keySet()) {
            states.put(key, false);

        }
        this.checkedId = checkedId;
        this.defaultPosition = checkedId;
        // Keys are positions as strings, so position 3 is stored under "3".
        states.put(String.valueOf(checkedId), true);
        notifyDataSetChanged();
    }

    public void setCheckedItem() {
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
        RadioButton radioButton;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public int getDefaultPosition() {
        return defaultPosition;
    }

    // 通过RadioButton来对listview中的选项进行单选
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (userList == null || getCount() == 0) {
            return null;
        }
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.radio_style, null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.itemLayout);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.apn_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The radio is looked up on every bind instead of once at inflation, then stored in the
        // holder.
        final RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.apn_radioButton_automobile1);
        holder.radioButton = radio;

        holder.textView.setText(userList.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                TextView textView = (TextView) arg0
                        .findViewById(R.id.apn_textview);
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("name", textView.getText().toString());
                mBundle.putInt("position", position);
                // Sends the constructor's position, not the current selection held in checkedId.
                mBundle.putInt("checkedid", getDefaultPosition());
                mBundle.putString("mode", "manual");
                intent.putExtras(mBundle);
                intent.setClass(context, ConnControlAPNSettingfileActivity.class);
                context.startActivity(intent);
                Log.i("listview", textView.getText().toString());
            }
        });

        holder.radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Example: states {"0":true,"2":false} and a click on row 2's checked radio give
                // {"0":false,"2":true} and checkedId 2.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), radio
                        .isChecked());
                if (radio.isChecked()) {
                    checkedId = position;
                }
                // Re-binds the visible rows, so the previous row's radio is unchecked from states.
                notifyDataSetChanged();
            }
        });

        boolean res = false;
        // A position with no entry counts as unchecked and is recorded as false, so the next clear
        // covers every row bound so far.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)).booleanValue() == false) {
            res = false;
            states.put(String.valueOf(position), false);

        } else {
            res = true;
        }
        // Set on every bind, because a recycled row's radio still shows the previous row's state.
        holder.radioButton.setChecked(res);
        return convertView;
    }
}
