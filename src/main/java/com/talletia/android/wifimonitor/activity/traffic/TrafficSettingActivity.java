/*
 * Shows and edits the traffic-alert settings: a plan limit, an alert percentage, and whether the
 * limit counts data (in MB, GB or TB) or hours. On create, init wires the two spinners and
 * getTrafficInfo asks DataManager for the current settings, fills the fields and then attaches
 * text watchers through getAertValue. Every spinner or text change calls setAertValue, which
 * rebuilds the preview line "limit × percent / 100" with its unit from the static limitMode and
 * dataUnit. onClickSvaeSetting validates the fields, encodes the limit as "size_multiplier" in
 * data mode, and sends it back through DataManager.
 */
package com.talletia.android.wifimonitor.activity.traffic;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.traffic.GetTrafficAlertInfo;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.Locale;
import java.util.regex.Pattern;

public class TrafficSettingActivity extends AbstractActivity {
    /**
     * Spinner for the limit type (data volume or time), backed by mealsAdapter; its adapter
     * positions are looked up by label to select a mode.
     */
    private Spinner mealsSpinner;
    private ArrayAdapter<String> mealsAdapter;
    /**
     * Spinner for the data unit, backed by mAdapter; it is hidden in time mode, where the hours
     * label traffic_hh is shown instead.
     */
    private Spinner mealsSp;
    private ArrayAdapter<String> mAdapter;
    /**
     * These three are static, so every instance shares them and they keep their values while the
     * process lives. limitMode 0 means data-volume mode and 1 means time mode.
     */
    private static int limitMode = 0;
    /**
     * Data unit index from the unit spinner: 0 is MB, 1 is GB, 2 is TB. On save it maps to the
     * multipliers 1, 1024 and 1048576.
     */
    private static int dataUnit = 0;
    /**
     * Copy of the "setFirst" extra. When it is 1, a successful save opens TrafficMonitorActivity
     * instead of just closing this screen.
     */
    private static int first = 0;
    /**
     * Last unit label shown in the preview. It keeps its old value if limitMode is neither 0 nor 1.
     */
    private String unit;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffic_seting);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, so a plain launch only finishes the activity
        // after saving.
        first = intent.getIntExtra("setFirst", 0);
        loadDefaultValue();
    }

    @Override
    public void loadDefaultValue() {
        // Keeps the soft keyboard closed when the screen opens, even though it holds EditText
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // init must run before getTrafficInfo, because the response handler selects items through
        // mealsAdapter and mAdapter, which init creates.
        init();
        getTrafficInfo();
    }

    public void init() {
        final TextView traffic_hh = (TextView) findViewById(R.id.traffic_textview_hh);
        mealsSpinner = (Spinner) findViewById(R.id.traffic_spinner_style);
        String[] mItems = getResources().getStringArray(R.array.traffic_menu);
        mealsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mItems);
        mealsAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mealsSpinner.setAdapter(mealsAdapter);
        // The listener fires after layout, not during this call, so mealsSp is already assigned
        // further down by the time the body touches it.
        mealsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = parent.getItemAtPosition(position).toString();
                String ex_float = getResources().getString(R.string.traffic_float);
                Log.i("ex_float", ex_float);
                Log.i("str", str);
                String ex_time = getResources().getString(R.string.traffic_time);
                Log.i("ex_time", ex_time);

                // Spinners also report their first item once they are laid out, so limitMode is set
                // here even if the user never touches this spinner.
                if (ex_float.equals(str)) {
                    limitMode = 0;
                    setAertValue();
                    // Re-selects the matched item by label, so the spinner shows the mode that was
                    // just stored in limitMode.
                    int limit_UnitPos = mealsAdapter.getPosition(ex_float);
                    mealsSpinner.setSelection(limit_UnitPos);
                    mealsSp.setVisibility(View.VISIBLE);
                    traffic_hh.setVisibility(View.GONE);
                }
                if (ex_time.equals(str)) {
                    limitMode = 1;
                    setAertValue();
                    int limit_UnitPos = mealsAdapter.getPosition(ex_time);
                    mealsSpinner.setSelection(limit_UnitPos);
                    mealsSp.setVisibility(View.GONE);
                    traffic_hh.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

        mealsSp = (Spinner) findViewById(R.id.traffic_spinner_mb);
        String[] unitItems = getResources().getStringArray(R.array.traffic_unit_data);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitItems);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mealsSp.setAdapter(mAdapter);
        mealsSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each unit label sets dataUnit and refreshes the preview. Any other label leaves
                // dataUnit unchanged.
                String str = parent.getItemAtPosition(position).toString();
                if ("MB".equals(str)) {
                    dataUnit = 0;
                    setAertValue();
                }
                if ("GB".equals(str)) {
                    dataUnit = 1;
                    setAertValue();
                }
                if ("TB".equals(str)) {
                    dataUnit = 2;
                    setAertValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                parent.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Run once the loaded values are in the fields, so the setText calls from loading do not
     * trigger these watchers. After that, each edit recomputes the preview.
     */
    public void getAertValue() {
        final EditText traffic_data = (EditText) findViewById(R.id.traffic_edittext_menu);
        final EditText traffic_alert = (EditText) findViewById(R.id.traffic_edittext_alert);

        traffic_data.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The preview is recomputed during the change, so it follows each keystroke in the
                // limit field.
                setAertValue();
            }
        });
        // Moves the cursor to the end of the loaded text so typing appends to it.
        traffic_data.setSelection(traffic_data.length());
        traffic_alert.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                setAertValue();
            }
        });
        traffic_alert.setSelection(traffic_alert.length());
    }

    /**
     * Rebuilds the preview text from the current field contents and the static mode and unit. It
     * is called from both spinners and both text watchers.
     */
    public void setAertValue() {
        EditText traffic_data = (EditText) findViewById(R.id.traffic_edittext_menu);
        EditText traffic_alert = (EditText) findViewById(R.id.traffic_edittext_alert);
        TextView traffic_alertMsg = (TextView) findViewById(R.id.traffic_alertmsg);
        String traffic_msgFormat = getResources().getString(R.string.traffic_limit_msg);
        String traffic_mbstr = getResources().getString(R.string.traffic_mb);
        String traffic_gbstr = getResources().getString(R.string.traffic_gb);
        String traffic_tbstr = getResources().getString(R.string.traffic_tb);
        String traffic_testr = getResources().getString(R.string.traffic_hours);
        String total = traffic_data.getText().toString();
        String alert = traffic_alert.getText().toString();
        // If either field is empty, both count as zero, so a half-filled form previews as "0"
        // instead of reaching the number parsing.
        if ("".equals(alert) || "".equals(total) || total.length() == 0 || alert.length() == 0) {
            total = "0";
            alert = "0";
        }
        // Picks the unit label from the mode: data mode uses MB, GB or TB by dataUnit, and time
        // mode uses hours.
        if (limitMode == 0) {
            if (dataUnit == 0) {
                unit = traffic_mbstr;
            } else if (dataUnit == 1) {
                unit = traffic_gbstr;
            } else if (dataUnit == 2) {
                unit = traffic_tbstr;
            }
        } else if (limitMode == 1) {

            unit = traffic_testr;
        }

        String traffic_msg = String.format(traffic_msgFormat, isShowNum(total, alert), unit);
        Log.i("traffic_msg", traffic_msg + " ");
        traffic_alertMsg.setText(traffic_msg);

    }

    // Formats total * alert% with trailing zero decimals dropped.
    protected String isShowNum(String total, String alert) {
        // For example, total "10" and alert "25" give 2.5, formatted as "2.50". The split yields
        // ["2","50"], secBit is 50, and 50 % 10 == 0, so "%.1f" returns "2.5". With alert "30" the
        // value is "3.00" and secBit is 0, so the result is "3".
        double usedtraffic = Double.valueOf(total) * Double.valueOf(alert) / 100;
        // Locale.US forces a dot decimal separator, which the split on a literal "\\." below
        // depends on.
        String usedtr = String.format(Locale.US, "%.2f", usedtraffic);
        Log.i("usedtr", usedtr + "    ");
        String swicthLine = "\\.";
        Pattern pat = Pattern.compile(swicthLine);
        String[] ss = pat.split(usedtr);
        for (int i = 0; i < ss.length; i++) {
            Log.i("ss", ss[i] + "    ");
        }
        int secBit = Integer.parseInt(ss[1]);
        Log.i("secBit", secBit + "    ");
        String used;
        if (secBit == 0) {
            used = String.format("%.0f", usedtraffic);
            Log.i("used", used + "    ");
        } else if (secBit % 10 == 0) {
            used = String.format("%.1f", usedtraffic);
        } else {
            used = String.format("%.2f", usedtraffic);
        }
        Log.i("used2", used + "    ");
        return (used);
    }

    public void getTrafficInfo() {
        final TextView traffic_hh = (TextView) findViewById(R.id.traffic_textview_hh);
        // The handler looks up views and strings when it is created, which is before the request
        // is sent, and uses them when the response arrives.
        ResponseHandler<GetTrafficAlertInfo> handler = new ResponseHandler<GetTrafficAlertInfo>(this) {
            final EditText traffic_data = (EditText) findViewById(R.id.traffic_edittext_menu);
            final EditText traffic_alert = (EditText) findViewById(R.id.traffic_edittext_alert);
            final TextView traffic_alertMsg = (TextView) findViewById(R.id.traffic_alertmsg);
            final String traffic_msgFormat = getResources().getString(R.string.traffic_limit_msg);
            final String traffic_mbstr = getResources().getString(R.string.traffic_mb);
            final String traffic_gbstr = getResources().getString(R.string.traffic_gb);
            final String traffic_tbstr = getResources().getString(R.string.traffic_tb);
            final String traffic_testr = getResources().getString(R.string.traffic_hours);

            @Override
            public void onSuccess(final GetTrafficAlertInfo data) {

                // The server tags time limits with the unit "time". In that mode the limit size is
                // a plain integer of hours.
                if ("time".equals(data.getData_volume_limit_unit())) {
                    String ex_time = getResources().getString(R.string.traffic_time);
                    mealsSp.setVisibility(View.GONE);
                    traffic_hh.setVisibility(View.VISIBLE);
                    int limit_UnitPos = mealsAdapter.getPosition(ex_time);
                    mealsSpinner.setSelection(limit_UnitPos);
                    String limit_size = data.getData_volume_limit_size().toString();
                    traffic_data.setText(limit_size);
                    String alert_perce = data.getData_volume_alert_percent().toString();
                    traffic_alert.setText(alert_perce);
                    // Integer arithmetic truncates: 10 hours at 25% gives 250 / 100 = 2, not 2.5.
                    int usedtraffic = Integer.parseInt(limit_size)
                            * data.getData_volume_alert_percent().intValue() / 100;
                    String traffic_msg = String.format(traffic_msgFormat, usedtraffic,
                            traffic_testr);
                    traffic_alertMsg.setText(traffic_msg);

                } else {
                    String ex_float = getResources().getString(R.string.traffic_float);
                    mealsSp.setVisibility(View.VISIBLE);
                    traffic_hh.setVisibility(View.GONE);
                    int limit_UnitPos = mealsAdapter.getPosition(ex_float);
                    mealsSpinner.setSelection(limit_UnitPos);
                    // In data mode the size arrives as "size_multiplier", for example "500_1024"
                    // for 500 GB.
                    String limit_size = data.getData_volume_limit_size();
                    if (limit_size == null) {
                        // A missing size becomes "0_0". Its multiplier "0" matches none of the
                        // unit branches below, so the preview text is not set here.
                        limit_size = "0_0";
                    }

                    String swicthLine = "_";
                    Pattern pat = Pattern.compile(swicthLine);
                    if (!limit_size.contains(swicthLine)) {
                        // A size with no multiplier is treated as MB, so "500" becomes "500_1".
                        limit_size = limit_size + "_1";
                    }
                    String[] rs = pat.split(limit_size);
                    // An empty size part falls back to "1", for example "_1024" becomes 1 GB.
                    if (rs[0] == null || rs[0].length() == 0) {
                        rs[0] = "1";
                    }
                    if (rs[1] == null || rs[1].length() == 0) {
                        rs[1] = "1";
                    }

                    traffic_data.setText(rs[0]);
                    int pecent = data.getData_volume_alert_percent();
                    String alert_perce = String.valueOf(pecent);
                    traffic_alert.setText(alert_perce);

                    // The multiplier picks the unit: "1" is MB, "1024" is GB and "1048576" is TB.
                    // Selecting the unit spinner fires its listener, which sets dataUnit to match.
                    if ("1".equals(rs[1])) {
                        int dataPos = mAdapter.getPosition("MB");
                        String traffic_msg = String.format(traffic_msgFormat,
                                isShowNum(rs[0], alert_perce), traffic_mbstr);
                        traffic_alertMsg.setText(traffic_msg);
                        mealsSp.setSelection(dataPos);
                    }
                    if ("1024".equals(rs[1])) {
                        int dataPos = mAdapter.getPosition("GB");
                        String traffic_msg = String.format(traffic_msgFormat,
                                isShowNum(rs[0], alert_perce), traffic_gbstr);
                        traffic_alertMsg.setText(traffic_msg);
                        mealsSp.setSelection(dataPos);
                    }
                    if ("1048576".equals(rs[1])) {
                        int dataPos = mAdapter.getPosition("TB");
                        String traffic_msg = String.format(traffic_msgFormat,
                                isShowNum(rs[0], alert_perce), traffic_tbstr);
                        traffic_alertMsg.setText(traffic_msg);
                        mealsSp.setSelection(dataPos);
                    }

                }
                // Watchers are attached only after the fields hold the loaded values.
                getAertValue();
            }
        };
        DataManager.getInstance().getTrafficAlertInfo(handler);
    }

    /**
     * Reads the raw text for the number parsing, and uses the trimmed text only for the empty
     * check.
     */
    public void onClickSvaeSetting(View view) {
        EditText traffic_data = (EditText) findViewById(R.id.traffic_edittext_menu);
        EditText traffic_alert = (EditText) findViewById(R.id.traffic_edittext_alert);
        String trafficData = traffic_data.getText().toString();
        String trafficalert = traffic_alert.getText().toString();

        if ("".equals(traffic_data.getText().toString().trim())
                || "".equals(traffic_alert.getText().toString().trim())) {
            UIUtils.showErrorMessage(R.string.traffic_null, this);
        } else if (Integer.parseInt(trafficData) > 1024 || Integer.parseInt(trafficData) == 0) {

            UIUtils.showErrorMessage(R.string.traffic_range, this);
        } else if (Integer.parseInt(trafficData) >= 1 && Integer.parseInt(trafficData) <= 1024
                && Integer.parseInt(trafficalert) >= 1 && Integer.parseInt(trafficalert) <= 100) {
            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {
                @Override
                protected void onSuccess(CommonResult data) {
                    Log.i("data.isSuccess()", data.isSuccess() + "");
                    // The screen closes only on success. On failure it stays open with the entered
                    // values.
                    if (data.isSuccess()) {
                        resetTraffic();
                        // On a first-time setup, the save leads on to the monitor screen with
                        // trafficSet=true and trafficSwitch=1, and this activity is finished so
                        // Back does not return to it.
                        if (first == 1) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("trafficSet", true);
                            bundle.putInt("trafficSwitch", 1);
                            intent.putExtras(bundle);
                            intent.setClass(TrafficSettingActivity.this,
                                    TrafficMonitorActivity.class);
                            startActivity(intent);
                            TrafficSettingActivity.this.finish();
                        } else {
                            finish();
                        }

                    }
                }
            };

            // Data limits are sent as "value_multiplier" with the unit "data", for example 500
            // with GB becomes "500_1024". Time limits are sent as the plain number with the unit
            // "time". The leading argument is 1 in both cases.
            if (limitMode == 0) {
                if (dataUnit == 0) {
                    String trafficDa = trafficData + "_1";
                    DataManager.getInstance().setTrafficAlertInfo(1, "data", trafficDa,
                            Integer.parseInt(trafficalert), handler);
                } else if (dataUnit == 1) {
                    String trafficDa = trafficData + "_" + "1024";
                    DataManager.getInstance().setTrafficAlertInfo(1, "data", trafficDa,
                            Integer.parseInt(trafficalert), handler);
                } else if (dataUnit == 2) {
                    String trafficDa = trafficData + "_" + "1048576";
                    DataManager.getInstance().setTrafficAlertInfo(1, "data", trafficDa,
                            Integer.parseInt(trafficalert), handler);
                }
            } else if (limitMode == 1) {
                DataManager.getInstance().setTrafficAlertInfo(1, "time", trafficData,
                        Integer.parseInt(trafficalert), handler);
            }

        } else {
            UIUtils.showErrorMessage(R.string.traffic_alert_num, this);
        }

    }
}
