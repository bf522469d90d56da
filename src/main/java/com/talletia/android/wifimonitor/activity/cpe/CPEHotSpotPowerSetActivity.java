/*
 * Loads and edits the hotspot's Wi-Fi coverage range together with one power-saving setting,
 * chosen by device type: an idle-sleep timeout when DataManager reports device type 1, otherwise a
 * scheduled wake-up and sleep time. Each onResume reloads the current values through
 * loadDefaultValue, which also hides the layout the device type does not use. The dialog handlers
 * only change the on-screen text and the index fields coverageCheckedId and sleepCheckedId. Saving
 * is chained: the coverage range is sent first, and only its success handler sends the sleep or
 * schedule request, whose own success closes the screen.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.PollingState;
import com.talletia.android.wifimonitor.datamng.data.cpe.SysIdleTimeToSleep;
import com.talletia.android.wifimonitor.datamng.data.cpe.TSWInfo;
import com.talletia.android.wifimonitor.datamng.data.cpe.WifiCoverage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CPEHotSpotPowerSetActivity extends AbstractActivity {
	/**
	 * Values sent to setWifiRange, indexed by coverageCheckedId; their order matches the coverage
	 * labels built in loadDefaultValue and the choices in settingWifiHandler, so index 1 means the
	 * middle label and sends "medium_mode".
	 */
	static String coverage[] = { "short_mode", "medium_mode", "long_mode" };
	/**
	 * Values sent to setSleepMode, indexed by sleepCheckedId, in the same order as the sleep
	 * labels and dialog choices; index 2 sends "10".
	 */
	static String sleepTime[] = { "-1", "5", "10", "20", "30", "60", "120" };
	protected PollingState state;
	private int sleepCheckedId = 0;
	private int coverageCheckedId = 0;
	/**
	 * Wake-up and sleep times last loaded from the device or copied from the screen when saving.
	 * The time pickers start from them, and when they are empty or null the pickers start at the
	 * current time instead.
	 */
	private String openTime ="";
	private String closeTime="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cpe_hotspotpowerset);
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDefaultValue();
	}

	/**
	 * The toggle switches the schedule rows between editable and disabled. When it is off, both
	 * rows stop taking clicks, their text turns gray and the edit icons are hidden. Because the
	 * listener is registered here, the setChecked call in loadDefaultValue also runs it whenever
	 * the loaded value changes the toggle's state.
	 */
	protected void addListener() {
		ToggleButton b = (ToggleButton) findViewById(R.id.powersavesetting_togglebutton);
		b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LinearLayout layout_weakup = (LinearLayout) findViewById(R.id.layout_weakup);
				LinearLayout layout_sleep = (LinearLayout) findViewById(R.id.layout_sleep);
				TextView weakupTitle = (TextView) findViewById(R.id.title_weakup);
				TextView sleepTitle = (TextView) findViewById(R.id.title_sleep);
				TextView weakup_time = (TextView) findViewById(R.id.powersavesetting_textview_regularwakeuptime);
				TextView sleep_time = (TextView) findViewById(R.id.powersavesetting_textview_regularsleeptime);
				ImageButton weakup_image = (ImageButton) findViewById(R.id.weakup_image);
				ImageButton sleep_image = (ImageButton) findViewById(R.id.sleep_image);
				if (isChecked == true) {

					layout_weakup.setClickable(true);
					weakupTitle.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.black));
					weakup_time.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.blun));
					layout_sleep.setClickable(true);
					sleepTitle.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.black));
					sleep_time.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.blun));
					weakup_image.setVisibility(View.VISIBLE);
					sleep_image.setVisibility(View.VISIBLE);
				} else {
					layout_weakup.setClickable(false);

					layout_sleep.setClickable(false);
					weakupTitle.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.gray));
					weakup_time.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.gray));
					sleepTitle.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.gray));
					sleep_time.setTextColor(CPEHotSpotPowerSetActivity.this
							.getResources().getColor(R.color.gray));
					weakup_image.setVisibility(View.GONE);
					sleep_image.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Only the coverage request is sent here. The sleep or schedule request is sent from its
	 * success handler, so a failed coverage request means the second setting is never saved and
	 * the screen stays open.
	 */
	public void saveBtnClickHandler(View target) {
		ResponseHandlerInterface responseHandler = new ResponseHandler<CommonResult>(
				this) {
			@Override
			protected void onSuccess(CommonResult data) {
				if (1 == DataManager.getInstance().getDeviceType()){
					saveSleepSetting();
				} else {
					savePowerSaveSetting();
				}
			}
			
		};
		DataManager.getInstance().setWifiRange(coverage[coverageCheckedId],
				responseHandler);
		
		
		
	}

	public void cancelBtnClickHandler(View target) {
		finish();
	}
	/**
	 * Sends the sleep value matching the chosen index and closes the screen once the device
	 * accepts it.
	 */
	protected void saveSleepSetting() {
		ResponseHandlerInterface responseHandler = new ResponseHandler<CommonResult>(
				this) {
			@Override
			protected void onSuccess(CommonResult data) {
				CPEHotSpotPowerSetActivity.this.finish();
			}};
		DataManager.getInstance().setSleepMode(sleepTime[sleepCheckedId],responseHandler);
	}
	
	/**
	 * Copies the displayed times into openTime and closeTime so that the values sent are the ones
	 * on screen, including any picked in the time dialogs, which change only the text views. When
	 * the toggle is on, both enable flags are sent as "1"; when it is off, "0" is sent with
	 * whatever times the fields already hold. Both cases also pass the phone's current time.
	 */
	protected void savePowerSaveSetting () {
		ToggleButton b = (ToggleButton)findViewById(R.id.powersavesetting_togglebutton);
		if (b.isChecked() == true) {
			TextView t = (TextView)findViewById(R.id.powersavesetting_textview_regularwakeuptime);
			openTime = t.getText().toString();
			TextView st = (TextView)findViewById(R.id.powersavesetting_textview_regularsleeptime);
			closeTime = st.getText().toString();
			ResponseHandler<CommonResult> responseHandler = new ResponseHandler<CommonResult>(
					CPEHotSpotPowerSetActivity.this) {
				
				@Override
				protected void onSuccess(CommonResult data) {
					CPEHotSpotPowerSetActivity.this.finish();
				}
			};
			
			DataManager.getInstance().setTSW(responseHandler, 
					"1", 
					"1",
					openTime,
					closeTime,
					getCurrentTime());
		} else {
			//"disable"
			ResponseHandler<CommonResult> responseHandler = new ResponseHandler<CommonResult>(
					CPEHotSpotPowerSetActivity.this) {
				
				@Override
				protected void onSuccess(CommonResult data) {
					CPEHotSpotPowerSetActivity.this.finish();
				}
			};
			DataManager.getInstance().setTSW(responseHandler,
					"0",
					"0",
					openTime,
					closeTime,
					getCurrentTime()
					);
		}

	}

	@Override
	public void loadDefaultValue() {
        // These label arrays must keep the same order as coverage and sleepTime, because the IDs
        // returned by the device are used directly as indexes into them.
        final String[] coverageMode = new String [] {
                getResources().getString(R.string.nearbywifi), 
                getResources().getString(R.string.middlewifi),
                getResources().getString(R.string.farwifi)
                };
			
        final String[] sleepMode = new String [] {
                getResources().getString(R.string.sleep_mode_N1),
                getResources().getString(R.string.sleep_mode_5),
                getResources().getString(R.string.sleep_mode_10),
                getResources().getString(R.string.sleep_mode_20),
                getResources().getString(R.string.sleep_mode_30),
                getResources().getString(R.string.sleep_mode_60),
                getResources().getString(R.string.sleep_mode_120)};
        
        //WIFI Coverage Settings
        
		ResponseHandler<WifiCoverage> wifihandler = new ResponseHandler<WifiCoverage>(this) {
			@Override
			protected void onSuccess(WifiCoverage data) {
				Log.i("WifiCoverage", "" + data.getWifi_coverageID());
				// The device's coverage ID becomes the selected index, so a later save without
				// opening the dialog sends the same range back.
				coverageCheckedId = data.getWifi_coverageID();
				TextView wificoveragesetting = (TextView) findViewById(R.id.powersavesetting_textview_wificoveragesetting);
				wificoveragesetting.setText(coverageMode[coverageCheckedId]);
			}
		};

		DataManager.getInstance().getWifiRange(wifihandler);		
		
		
		// Device type 1 hides the schedule block and loads the idle-sleep setting; every other
		// type hides the sleep row and loads the schedule. This matches the branch in
		// saveBtnClickHandler.
		if (1 == DataManager.getInstance().getDeviceType()){
			LinearLayout time_setting = (LinearLayout) findViewById(R.id.timeset_layout);
			time_setting.setVisibility(View.GONE);
	        ResponseHandler<SysIdleTimeToSleep> handler = new ResponseHandler<SysIdleTimeToSleep>(this) {
	            @Override
	            protected void onSuccess(SysIdleTimeToSleep data) {
	                sleepCheckedId = data.getSysIdleTimeToSleepID();
	                TextView wifisleep = (TextView) findViewById(R.id.powersavesetting_textview_wifisleepsetting);
	                wifisleep.setText(sleepMode[sleepCheckedId]);
	            }
	        };
	        DataManager.getInstance().getSleepMode(handler);
		} else {
			LinearLayout wifiSleepLayout = (LinearLayout)findViewById(R.id.wifisleep_layout);
			wifiSleepLayout.setVisibility(View.GONE);
			ResponseHandler<TSWInfo> handler = new ResponseHandler<TSWInfo>(this) {
				@Override
				protected void onSuccess(TSWInfo data) {
					
					ToggleButton b = (ToggleButton)findViewById(R.id.powersavesetting_togglebutton);
					// The schedule counts as enabled only when openEnable is exactly "1"; any
					// other value, or null, leaves the toggle off.
					b.setChecked("1".equals(data.getOpenEnable()));
					//open-time
					openTime = data.getOpenTime();
					TextView t = (TextView)findViewById(R.id.powersavesetting_textview_regularwakeuptime);
					t.setVisibility(View.VISIBLE);
					// A missing open time shows "06:00" only as display text. openTime stays null
					// or empty, so the picker still starts at the current time, while a later save
					// sends "06:00" because it reads the text.
					if(openTime == null || openTime.isEmpty()){
						//set default time
						t.setText("06:00");
					}else{
						t.setText(openTime);
					}
					closeTime = data.getCloseTime();
					TextView st = (TextView)findViewById(R.id.powersavesetting_textview_regularsleeptime);
					st.setVisibility(View.VISIBLE);
					if(closeTime == null || closeTime.isEmpty()){
						st.setText("22:00");
					}else{
					    st.setText(closeTime);
					}
					
				}
			};
			
			DataManager.getInstance().getTSW(handler);
			
		}
		
	}
	
	/**
	 * The dialog's first label depends on battery status: 0 uses the nearbywifi text and any other
	 * value uses nearbywifi_ufi. Picking an item only updates the label and coverageCheckedId;
	 * nothing reaches the device until save.
	 */
	public void settingWifiHandler(View view) {
		if(DataManager.getInstance().getConfig().getMc_attr_battery_status().intValue()==0){
		    final int[] items = {R.string.nearbywifi, R.string.middlewifi, R.string.farwifi};
		    ZteAlertDialog.showSingleChoiceDialog(this, R.string.setwifi, items, coverageCheckedId,
		              new DialogInterface.OnClickListener() { 
		                    public void onClick(DialogInterface dialog, int item) { 
		                        TextView tv = (TextView) findViewById(R.id.powersavesetting_textview_wificoveragesetting);
		                        coverageCheckedId = item;
		                        tv.setText(getString(items[item]));
		                        dialog.dismiss();
		                    }
		                }); 
		}else{
		    final int[] items = {R.string.nearbywifi_ufi, R.string.middlewifi, R.string.farwifi};
		    ZteAlertDialog.showSingleChoiceDialog(this, R.string.setwifi, items, coverageCheckedId,
		              new DialogInterface.OnClickListener() { 
		                    public void onClick(DialogInterface dialog, int item) { 
		                        TextView tv = (TextView) findViewById(R.id.powersavesetting_textview_wificoveragesetting);
		                        coverageCheckedId = item;
		                        tv.setText(getString(items[item]));
		                        dialog.dismiss();
		                    }
		                });
		}
	}
	
	/**
	 * As with coverage, a choice is stored in sleepCheckedId and shown as text, but is sent only
	 * by saveSleepSetting.
	 */
	public void settingWifiSleepHandler(View view) {
	    final int[] items = {R.string.sleep_mode_N1,R.string.sleep_mode_5,R.string.sleep_mode_10,R.string.sleep_mode_20,R.string.sleep_mode_30,
	            R.string.sleep_mode_60,R.string.sleep_mode_120};
	    ZteAlertDialog.showSingleChoiceDialog(this, R.string.wifi_sleep, items, sleepCheckedId,
	              new DialogInterface.OnClickListener() { 
	                    public void onClick(DialogInterface dialog, int item) { 
	                        TextView tv = (TextView) findViewById(R.id.powersavesetting_textview_wifisleepsetting);
	                        sleepCheckedId = item;
	                        tv.setText(items[item]);
	                        dialog.dismiss();
	                    }
	                }); 
	}
	
	//设置早上唤醒时间
	public void settingWakeupTimeHandler(View view) { 
	    // The picker starts at the hour and minute of openTime. Confirming writes a zero-padded
	    // 24-hour string to the wake-up text view: hour 7 and minute 5 give "07:05". openTime
	    // itself is updated only when saving.
	    LayoutInflater factory = LayoutInflater.from(CPEHotSpotPowerSetActivity.this);
        final View timeView = factory.inflate(R.layout.cpe_timepicker, null);
        final TimePicker timePicker =(TimePicker)timeView.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true); //设置24小时制
        timePicker.setCurrentHour(getHourOfTime(openTime));
        timePicker.setCurrentMinute(getMinOfTime(openTime));
        
        ZteAlertDialog.showConfirmDialog(this, R.string.wifi_weakuptime, timeView, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) { 
                        TextView tv = (TextView)findViewById(R.id.powersavesetting_textview_regularwakeuptime);
                        int tHour = timePicker.getCurrentHour();
                        int tMin = timePicker.getCurrentMinute();
                        String hour = tHour >= 10 ? tHour + "" : "0"+tHour;
                        String min = tMin >= 10 ? tMin + "" : "0"+tMin;
                        tv.setText(hour + ":" + min);
                        tv.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
	}
	
	//设置晚上睡眠时间
	public void settingSleepTimeHandler(View view) { 
	    // Same flow as the wake-up dialog but driven by closeTime and the sleep-time text view;
	    // hour 22 and minute 0 give "22:00".
	    LayoutInflater factory = LayoutInflater.from(CPEHotSpotPowerSetActivity.this);
        View timeView = factory.inflate(R.layout.cpe_timepicker, null);
           final TimePicker timePicker =(TimePicker)timeView.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(getHourOfTime(closeTime));
        timePicker.setCurrentMinute(getMinOfTime(closeTime));
        ZteAlertDialog.showConfirmDialog(this, R.string.wifi_sleeptime, timeView,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) { 
                        TextView tv = (TextView)findViewById(R.id.powersavesetting_textview_regularsleeptime);
                        int tHour = timePicker.getCurrentHour();
                        int tMin = timePicker.getCurrentMinute();
                        String hour = tHour >= 10 ? tHour + "" : "0"+tHour;
                        String min = tMin >= 10 ? tMin + "" : "0"+tMin;
                        tv.setText(hour + ":" + min);
                        tv.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }
                });
	}
	//return  like 08:32
	public String getCurrentTime() { 
        // The pattern uses 24-hour "HH", so half past two in the afternoon gives "14:30".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm",Locale.getDefault());       
        Date curDate = new Date();
        return formatter.format(curDate);
    }
	
	/**
	 * Takes the text before the first colon as the hour, so "22:30" gives 22. For a null or empty
	 * time it returns the current hour of the day.
	 */
	public int getHourOfTime(String time){
	    
	     if (null == time || time.isEmpty()) {
	         Calendar ca = Calendar.getInstance();
	         return ca.get(Calendar.HOUR_OF_DAY);
	     }
	     String [] times =time.split(":") ;
	     return Integer.parseInt(times[0]);
	}
	
	/**
	 * Takes the text after the first colon as the minute, so "22:30" gives 30. For a null or empty
	 * time it returns the current minute.
	 */
	public int getMinOfTime(String time){
	    if(null == time || time.isEmpty()) {
	         Calendar ca = Calendar.getInstance();
	         return ca.get(Calendar.MINUTE);
	    }
        
        String [] times =time.split(":") ;
        return Integer.parseInt(times[1]);
        
    }
	
}
