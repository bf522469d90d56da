/*
 * Shows the name of one of the hotspot's two networks, picked by the ssid_Tag extra, and passes
 * that tag on to the name-editing, QR code and WPS screens. The name is fetched again in every
 * onResume, so changes made on the editing screen appear on return. The QR code row is shown only
 * when the device config reports QR support as 1.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.cpe.WifiBasic;
import com.talletia.android.wifimonitor.datamng.data.cpe.WpsInfo;

/**
 * 
 * @description：NetworkName(SSID) view
 */
public class CPEHotSpotSSIDActivity extends AbstractActivity {
    /**
     * Network name from the latest successful fetch, passed to the WPS screen; it stays null until
     * the first response arrives.
     */
    private String ssid; 
    /**
     * 0 selects the primary network; any other value selects the one read through getM_SSID. It is
     * read from the launching intent each time the name is loaded and forwarded unchanged by every
     * click handler.
     */
    private int ssidTag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_hotspotssid);
       if (DataManager.getInstance().getConfig().getWifi_attr_support_qr_code() == 1){
           this.findViewById(R.id.hotspot_ssid_qrcode).setVisibility(View.VISIBLE);
       } else {
           this.findViewById(R.id.hotspot_ssid_qrcode).setVisibility(View.GONE);
       }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        loadDefaultValue();
    }
    
    @Override
    protected void loadDefaultValue() {
        this.getSSIDName();
    }
    
    /**
     * Get SSID
     */
    protected void getSSIDName() {
        final String strSSID = getResources().getString(R.string.multi_ssid_1);
        final String strMSSID = getResources().getString(R.string.multi_ssid_2);
        TextView title = (TextView) findViewById(R.id.hotspot_ssid_title);
        // getExtras is used directly, so the launching intent must carry extras; a missing
        // ssid_Tag key reads as 0.
        Bundle bundleSSID = getIntent().getExtras();
        ssidTag = bundleSSID.getInt("ssid_Tag");
        if(ssidTag == 0){
            title.setText(strSSID);
        }else{
            title.setText(strMSSID);
        }
        
        final TextView ssidName = (TextView) findViewById(R.id.hotspot_ssid_networkname);
        // Stores and shows the same name so the WPS screen receives the value the user sees.
        ResponseHandler<WifiBasic> ssidHandler = new ResponseHandler<WifiBasic>(this) {
            @Override
            protected void onSuccess(WifiBasic data) {
            	if(ssidTag == 0){
            	    ssid = data.getSSID1();
            		ssidName.setText(data.getSSID1());
            	}else{
            	    ssid = data.getM_SSID();
            		ssidName.setText(data.getM_SSID());
            	}
            }
            
        };
        DataManager.getInstance().getWifiBasic(ssidHandler);
    }
    
    /**
     * Get WPS mode
     */
    protected void getWpsInfo() {
        final TextView wps = (TextView) findViewById(R.id.MainSSID_TextView_WPS);
        ResponseHandler<WpsInfo> handler = new ResponseHandler<WpsInfo>(this) {
            @Override
            protected void onSuccess(WpsInfo data) {
                wps.setText(data.getWps_mode());
            }
        };
        DataManager.getInstance().getWpsInfo(handler);
    }
    
    public void onClickSSIDName(View target){
        Intent intent = new Intent();
        Bundle bundleSSID = new Bundle();
        bundleSSID.putInt("ssid_Tag",ssidTag);
        intent.putExtras(bundleSSID);
        intent.setClass(this,CPEHotSpotSSIDSetActivity.class);
        startActivity(intent);
    }
    
    /**
     * The QR screen reads the same ssid_Tag key to decide which network's code to request.
     */
    public void onClickQrCode(View target){
        Intent intent = new Intent();
        Bundle bundleSSID = new Bundle();
        bundleSSID.putInt("ssid_Tag",ssidTag);
        intent.putExtras(bundleSSID);
        intent.setClass(this,CPEHotSpotQrCodeActivity.class);
        startActivity(intent);
    }
   
    public void onClickWPS(View target){
        Intent intent = new Intent();
        Bundle bundleSSID = new Bundle();
        bundleSSID.putInt("ssid_Tag",ssidTag);
        bundleSSID.putString("ssid",ssid);
        intent.putExtras(bundleSSID);
        intent.setClass(this,CPEHotSpotWPSActivity.class);
        startActivity(intent);
    }
    
}
