package com.talletia.android.wifimonitor.activity.cpe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;

/**
 * 
 * @description：Main interface for hotspot
 */
public class CPEHotSpotMainActivity extends ZTEMainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_hotspotmain);
    }
    
    /**
     * SIM state takes priority over the network name. The name is written first and then
     * overwritten when the state is undetected or destroyed. network must not be null, because
     * isEmpty is called on it.
     */
    protected void getSIMState(String network, String modemMainState) {
        String strnoSim = getResources().getString(R.string.nosim);
        String strnoSimCard = getResources().getString(R.string.sim_status_destroy);
        TextView simmsg = (TextView) findViewById(R.id.main_simmsg);
        // If network is connected(SIM is valid), display Network operator which is obtained from network state. 
        // Otherwise display status state according to SIM card state. 
        if (!network.isEmpty()) {
            simmsg.setText(network);
            simmsg.setVisibility(View.VISIBLE);
        }
        if ("modem_sim_undetected".equals(modemMainState)) {
            simmsg.setText(strnoSim);
            simmsg.setVisibility(View.VISIBLE);
        } else if ("modem_sim_destroy".equals(modemMainState)) {
            simmsg.setText(strnoSimCard);
            simmsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the unread count first, then the SIM and network line, both from the latest polled
     * state.
     */
    @Override
    protected void refreshAll() {
        refreshNoReadMsgNumber(state.getSms_unread_num());
        
        refreshNetworkInfo(state.getModem_main_state(), state.getNetwork_provider());
    }

    
    /**
     * SIM problems take priority over the network name. The replace-SIM hint is shown only for a
     * destroyed SIM.
     */
    protected void refreshNetworkInfo(String simStatus, String networkName) {
        TextView simmsg = (TextView) findViewById(R.id.main_simmsg);
        TextView resim = (TextView) findViewById(R.id.main_replace_sim);
        
        if ("modem_sim_undetected".equals(simStatus)) {
            simmsg.setText(R.string.sim_status_undetected);
            simmsg.setVisibility(View.VISIBLE);
            resim.setVisibility(View.GONE);
        }else if ("modem_sim_destroy".equals(simStatus)) {
            simmsg.setText(R.string.sim_status_destroy);
            simmsg.setVisibility(View.VISIBLE);
            resim.setVisibility(View.VISIBLE);
        }else{
            simmsg.setText(networkName);
            simmsg.setVisibility(View.VISIBLE);
            resim.setVisibility(View.GONE);
        }
    }

}
