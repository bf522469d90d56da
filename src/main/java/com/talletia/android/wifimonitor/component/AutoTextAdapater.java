/*
 * Passes its arguments to SimpleAdapter unchanged and adds no behaviour: each row shows the map
 * values under the from keys in the views listed in to, matched by position.
 */
package com.talletia.android.wifimonitor.component;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Contact suggestions for the recipient field: SimpleAdapter's filter matches the typed prefix
 * against the name and the number.
 */
public class AutoTextAdapater extends SimpleAdapter {

    public AutoTextAdapater(Context context, List<Map<String, String>> data, int resource,
            String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
