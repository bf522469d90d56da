/*
 * Lists the names of the device's automatic APN profiles and, when opened from the mode dialog,
 * lets the user switch the device to automatic APN. The names are reloaded from DataManager on
 * each resume and passed to show, which installs the list adapter and the confirm handler.
 * Confirming first reads the connection state. While PPP is connected an error is shown; otherwise
 * the automatic default is set and the screen closes on success.
 */
package com.talletia.android.wifimonitor.activity.conn;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ContentListViewAdapter;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.conn.ApnSetting;
import com.talletia.android.wifimonitor.datamng.data.ufi.UfiConnectState;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnControlAPNAutoSetActivity extends AbstractActivity {
    
    private ListView listView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conn_apn_autosettingfile);

        listView = (ListView) findViewById(R.id.listView);
        
        // Only a caller that passes "check" as "dialog" gets the confirm button. When opened from
        // the profile row the button is hidden and the screen only lists names.
        String check = getIntent().getStringExtra("check");
        
        if ("dialog".equals(check)) {
            findViewById(R.id.apn_button_confirm).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.apn_button_confirm).setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    	
        loadDefaultValue();
    }
    
    @Override
    public void loadDefaultValue() {
        ResponseHandler<ApnSetting> handler = new ResponseHandler<ApnSetting>(this) {

            @Override
            protected void onSuccess(ApnSetting data) {
            	List<String> filenameList = new ArrayList<String>();
            	String[] autoConfigs = data.getApn_auto_config();
            	
            	for (int i = 0; i < autoConfigs.length; i++) {
            		// Each entry holds fields separated by the literal "($)", and the first field
            		// is the profile name. For example, "name($)x($)y" yields "name". The limit of
            		// 20 caps the number of pieces and leaves any remainder in the last one.
            		String[] fields = autoConfigs[i].split("\\(\\$\\)", 20);
            		filenameList.add(fields[0]);
            	}

            	show(filenameList);
            }
        };

        DataManager.getInstance().getApnSettings(handler);
    }
    
    public void show(List<String> filenameList) {
        ContentListViewAdapter adapter = new ContentListViewAdapter(this, filenameList);
        
        // A new adapter is built on every load, replacing the previous list.
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the profile as the row's own click does, with its extras.
				arg1.findViewById(R.id.itemLayout).performClick();
				Log.i("Activity", "inner");
				
			}
        	
        });
        
        Button confirmButton = (Button) findViewById(R.id.apn_button_confirm);
        // The listener is set again on each load and replaces the previous one, so one tap sends
        // one state request.
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ResponseHandler<UfiConnectState> pppHandler = new ResponseHandler<UfiConnectState>(ConnControlAPNAutoSetActivity.this) {
					
					@Override
					protected void onSuccess(UfiConnectState data) {
						// While PPP is connected, the APN change is refused and an error message
						// is shown instead.
						if (UIUtils.isPPPConncted(data.getPpp_status())) {
							UIUtils.showErrorMessage(R.string.promt_set_APN, ConnControlAPNAutoSetActivity.this);
						} else {
							ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(ConnControlAPNAutoSetActivity.this) {
								
								@Override
								protected void onSuccess(CommonResult data) {
									// The screen closes only after the set request succeeds.
									ConnControlAPNAutoSetActivity.this.finish();
								}
							};
							
							DataManager.getInstance().setAutoDefaultApn(handler);
						}
					}
				};
				
				DataManager.getInstance().getUfiConnState(pppHandler);
			}
		});
        
    }
  
}
