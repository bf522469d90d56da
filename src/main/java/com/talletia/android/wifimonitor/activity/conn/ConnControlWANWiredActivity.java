package com.talletia.android.wifimonitor.activity.conn;

import com.talletia.android.wifimonitor.activity.AbstractActivity;

/**
 * Wired WAN mode settings (PPPoE, static or DHCP).
 */
public class ConnControlWANWiredActivity extends AbstractActivity {
}
