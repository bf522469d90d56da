/*
 * Lists the device's manual APN profiles, lets the user mark one as the default, and opens the
 * profile editor to create another. Each resume refetches the profile list and the APN limits. The
 * list response fills the ListView, count and ipStateList, which the confirm and new-profile
 * buttons read later. Confirming first asks for the connection state, sends the new default only
 * when PPP is not connected, and closes the screen once the device accepts it.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ListViewAdapter;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.WifiMonitorConfig;
import com.talletia.android.wifimonitor.datamng.data.conn.ApnSetting;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConnControlAPNManualSetActivity extends AbstractActivity {
    /**
     * ListView
     */
    private ListView listView;

    /**
     * Number of manual profiles in the last list response; compared with maxApnSize before a new
     * profile may be created, and passed to the editor as an extra.
     */
    private int count = 0;

    /**
     * One string per listed profile, in list order, so a row index picks the value that goes with
     * that profile when it is set as the default.
     */
    private List<String> ipStateList = new ArrayList<String>();

    /**
     * These initial values apply until the config response arrives; that request and the profile
     * request run independently, so a tap on the new-profile button can still see them.
     */
    private int maxApnSize = 10;
    private int defaultApnSize = 1;
    private String ipv6Support = "ipv4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_apn_manualsettingfile);
        listView = (ListView) this.findViewById(R.id.listView);
        Button newFile = (Button) findViewById(R.id.apn_button_newfile);
        newFile.setOnClickListener(new NewFileClickListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDefaultValue();
    }

    @Override
    public void loadDefaultValue() {
        getMaxApnSize();
        ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>(this) {
            @Override
            protected void onSuccess(ApnSetting data) {
                List<String> filenameList = data.getManualProfileName();
                count = filenameList.size();
                int position = 0;
                // A current profile name missing from the manual list gives -1, so position stays
                // 0 and the first row is preselected; a name found at index 3 preselects row 3.
                if (filenameList.indexOf(data.getM_profile_name()) >= 0) {
                    position = filenameList.indexOf(data.getM_profile_name());
                }
                show(filenameList, position);
                HashMap<String, String[]> profileHashMap = data.getProfileHashMap();
                // rebuilt on every load so indices match the current profile list
                ipStateList.clear();
                for (int i = 0; i < filenameList.size(); i++) {
                    // Each profile's array is read at index 7, falling back to index 19 when index
                    // 7 holds the empty string; the chosen string is later sent together with that
                    // profile's index.
                    if ("".equals(profileHashMap.get(filenameList.get(i))[7])) {
                        ipStateList.add(profileHashMap.get(filenameList.get(i))[19]);
                    } else {
                        ipStateList.add(profileHashMap.get(filenameList.get(i))[7]);
                    }
                }
            }

        };
        DataManager.getInstance().getApnSettings(handler);
    }

    /**
     * 显示LISTVIEW
     */
    public void show(List<String> filenameList, int position) {
        // Built fresh on each load, so the preselected position and the checked id always refer to
        // the current filenameList.
        final ListViewAdapter adapter = new ListViewAdapter(this, filenameList, position);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Opens the profile as the row's own click does, with its extras.
                arg1.findViewById(R.id.itemLayout).performClick();
            }
        });
        Log.i("checkeditem", String.valueOf(listView.getCheckedItemPosition()));
        Button confirm = (Button) findViewById(R.id.apn_button_confirm);
        // The listener is replaced on every show call, so it always captures the newest adapter
        // along with the shared ipStateList.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ResponseHandler<UfiConnectState> pppHandler = new ResponseHandler<UfiConnectState>(
                        ConnControlAPNManualSetActivity.this) {
                    @Override
                    protected void onSuccess(UfiConnectState data) {
                        if (UIUtils.isPPPConncted(data.getPpp_status())) {
                            UIUtils.showErrorMessage(R.string.promt_set_APN,
                                    ConnControlAPNManualSetActivity.this);
                        } else if (!ipStateList.isEmpty()) {
                            // Only a listed manual profile can be set; with none, nothing is sent.
                            final int checkedId = adapter.getCheckedId();
                            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
                                    ConnControlAPNManualSetActivity.this) {
                                @Override
                                protected void onSuccess(CommonResult data) {
                                    finish();
                                }
                            };
                            // checkedId is both the profile id, sent as its decimal string, and
                            // the index into ipStateList. With row 2 checked, "2" and
                            // ipStateList.get(2) are sent, so the adapter's rows must stay in
                            // filenameList order for the pair to match.
                            DataManager.getInstance().setManualDefaultApn("manual", checkedId + "",
                                    ipStateList.get(checkedId), handler);
                        }
                    }
                };
                DataManager.getInstance().getUfiConnState(pppHandler);
            }
        });
    }

    public void getMaxApnSize() {
        ResponseHandler<WifiMonitorConfig> handler = new ResponseHandler<WifiMonitorConfig>() {
            @Override
            protected void onSuccess(WifiMonitorConfig data) {
                maxApnSize = data.getApn_attr_max_apn_size();
                defaultApnSize = data.getApn_attr_default_apn_size();
                ipv6Support = data.getPppd_attr_ipv6_support();
            }
        };
        DataManager.getInstance().getWifiMonitorConfig(handler);
    }

    class NewFileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // With count 10 and maxApnSize 10 the editor is not opened and the limit message is
            // shown; with count 9 the editor opens with count 9.
            if (count < maxApnSize) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("type", "create_new_file");
                bundle.putInt("count", count);
                bundle.putInt("defaultApnSize", defaultApnSize);
                bundle.putString("ipv6Support", ipv6Support);
                intent.putExtras(bundle);
                intent.setClass(ConnControlAPNManualSetActivity.this,
                        ConnControlAPNSettingfileActivity.class);
                ConnControlAPNManualSetActivity.this.startActivity(intent);
            } else {
                UIUtils.showErrorMessage(R.string.no_more_apn, ConnControlAPNManualSetActivity.this);
            }
        }

    }
}
