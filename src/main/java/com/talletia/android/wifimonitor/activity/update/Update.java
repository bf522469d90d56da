/*
 * Drives the device update screen: it shows the current version, edits the automatic update
 * polling setting, checks for a new version and runs the download with a live progress dialog. On
 * every resume it reloads the polling setting and version into the fields and the checkbox, and it
 * may start a download at once if the intent carries the "update" extra. A manual check goes from
 * the roaming query to the version query to updateProcess, which sends select option 1 and opens a
 * download dialog whose state handler is given the shared Timer. State codes then either fetch
 * progress or close the dialog with a result. Cancelling sends option 2 and cancels that Timer, so
 * every new download is started on a freshly created Timer.
 */
package com.talletia.android.wifimonitor.activity.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.StateCheckHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.update.PollingSetting;
import com.talletia.android.wifimonitor.datamng.data.update.SimCardRoam;
import com.talletia.android.wifimonitor.datamng.data.update.UpdateState;
import com.talletia.android.wifimonitor.datamng.data.update.UpgradeProcess;
import com.talletia.android.wifimonitor.datamng.data.update.VersionInfo;
import com.talletia.android.wifimonitor.datamng.data.update.VersionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class Update extends AbstractActivity
{
    /**
     * Spinner labels for the interval dialog. They are filled on the first dialog and reused after
     * that. Their order must match intervalDays and the index that each dialog picks from
     * UpgIntervalDay.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Roaming choice, "1" or "0", read from the dialog before the request is sent. It is copied
     * into UpgRoamPermission only when the device accepts the setting.
     */
    private String roamchecked;

    /**
     * Last polling setting read from the device, kept as strings. They are null until
     * getPollingSetting succeeds. In that state every "1".equals check reads as off, and the
     * spinner falls to the third entry. stopAutoUpdate resends the interval and roam values
     * unchanged.
     */
    private String UpgMode, UpgIntervalDay, UpgRoamPermission;

    CheckBox checkBox = null;

    /**
     * Values sent for spinner positions 0 to 2. For an ArrayAdapter the selected item id equals
     * the position, so choosing the second label sends "15".
     */
    private String[] intervalDays = { "1", "15", "30" };

    protected ProgressBar progressBar = null;

    protected TextView percent = null;

    /**
     * The open download dialog, kept so that the state callbacks can dismiss it when a download
     * fails or completes.
     */
    private AlertDialog downloadingdlg = null;

    /**
     * Set from the "update" intent extra in checkUpdate, and read only there.
     */
    private boolean autoUpdateFlg = false;

    /**
     * Has the public void (View) signature that a layout onClick attribute calls. It opens the
     * interval dialog without changing the checkbox first.
     */
    public void onClickAutoUpdate(View target)
    {
        popAutoUpdateDalog();
    }
    
    /**
     * Passed to DataManager.checkUpdateSate by showDownloadDialog. A java.util.Timer cannot
     * schedule tasks once it is cancelled. For that reason updateProcess and the "keep
     * downloading" path both create a new one before building a download dialog.
     */
    private Timer timer = new Timer();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
    }

    @Override
    protected void onResume()
    {
        // Settings are reloaded on every resume, not only on create, so returning to the screen
        // shows the device's current values. This runs before checkUpdate may start a download.
        super.onResume();
        loadDefaultValue();
        checkUpdate();
    }

    @Override
    public void loadDefaultValue()
    {
        checkBox = (CheckBox) findViewById(R.id.update_checkBox);
        // Reads the stored mode, interval and roam flag into the fields. It reflects the mode on
        // the checkbox and only then attaches the toggle listener.
        ResponseHandler<PollingSetting> pollingHandler = new ResponseHandler<PollingSetting>(this)
        {
            @Override
            protected void onSuccess(PollingSetting data)
            {
                UpgMode = data.getUpgMode();
                UpgIntervalDay = data.getUpgIntervalDay();
                UpgRoamPermission = data.getUpgRoamPermission();
                Log.i("state", UpgMode + UpgIntervalDay + UpgRoamPermission);
                // 0 ： 自动升级置灰开关 1 自动升级置为有效开关。
                if ("1".equals(UpgMode))
                {
                    checkBox.setChecked(true);
                }
                // The listener is attached after setChecked, so showing the stored mode neither
                // opens the dialog nor sends a stop request. This runs on every resume, so each
                // time a new listener instance replaces the previous one.
                checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());
                
            }
        };
        // The polling and version requests are sent one after the other, and neither callback
        // depends on the other having run.
        DataManager.getInstance().getPollingSetting(pollingHandler);

        ResponseHandler<VersionInfo> stateHandler = new ResponseHandler<VersionInfo>(this)
        {
            @Override
            protected void onSuccess(VersionInfo data)
            {
                TextView versionTextView = (TextView) Update.this.findViewById(R.id.update_textview_currentversion);
                // 版本信息
                versionTextView.setText(data.getVersion());
            }
        };
        // The version text is set only when the device answers; until then the view keeps whatever
        // the layout or an earlier resume left there.
        DataManager.getInstance().getVersionInfo(stateHandler);
    }
    
    /**
     * Turns user toggles into requests. Checking opens the interval dialog, which commits only if
     * the user confirms. Unchecking sends mode "0" at once. Code that sets the checkbox itself
     * detaches this listener first, so it does not trigger these actions.
     */
    class MyCheckedChangeListener implements android.widget.CompoundButton.OnCheckedChangeListener
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
            {
                checkBoxPopAutoUpdateDalog();
            }
            else
            {
                stopAutoUpdate();
            }
        }
    }
    
    private void stopAutoUpdate()
    {
        ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this)
        {
            @Override
            protected void onSuccess(CommonResult data)
            {
                Log.i("state_set", "0 ：  " + 1 + ": " + 0 + ".");
            }
        };
        // Sends mode "0" with the current interval and roam values, so only the mode changes on
        // the device. The fields are not touched on success because they still hold the values
        // that were sent.
        DataManager.getInstance().setPollingSetting("0", UpgIntervalDay, UpgRoamPermission, handler);
    }
    
    /**
     * Opened from the button rather than from the checkbox, so it passes no cancel handler:
     * cancelling leaves the checkbox as it was. Confirming sends mode "1" with the chosen interval
     * and roam flag.
     */
    private void popAutoUpdateDalog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_autocheck_dialog, null);
        final CheckBox roamCheckBox = (CheckBox) view.findViewById(R.id.roam_checkBox);

        // Preset from the stored flag. Anything other than "1", including null before the setting
        // has loaded, leaves the box unchecked.
        if ("1".equals(UpgRoamPermission))
        {
            roamCheckBox.setChecked(true);
        }
        else
        {
            roamCheckBox.setChecked(false);
        }

        final Spinner spinner = (Spinner) view.findViewById(R.id.update_spinner_time);

        // The size guard keeps later dialogs from appending the three labels again, which would
        // break the match between positions and intervalDays.
        if (list.size() == 0)
        {
            list.add(getResources().getString(R.string.ota_update_every_day));
            list.add(getResources().getString(R.string.ota_update_15_day));
            list.add(getResources().getString(R.string.ota_update_30_day));
        }

        // A new adapter is built on each open, but it wraps the same shared list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                                R.layout.spinner_item,
                                                                list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner.setAdapter(adapter);
        // Maps the stored interval to a position. "1" selects 0 and "15" selects 1, while "30",
        // null or any unknown value select 2.
        if ("1".equals(UpgIntervalDay))
        {
            spinner.setSelection(0, true);
        }
        else if ("15".equals(UpgIntervalDay))
        {
            spinner.setSelection(1, true);
        }
        else
        {
            spinner.setSelection(2, true);
        }
        ZteAlertDialog.showConfirmDialog(this,
                                         R.string.auto_update_switch,
                                         0,
                                         view,
                                         new android.content.DialogInterface.OnClickListener()
                                         {
                                             public void onClick(final DialogInterface dialog, int which)
                                             {
                                                 // The roam choice is captured when the user
                                                 // confirms, before the request goes out.
                                                 if (roamCheckBox.isChecked())
                                                 {
                                                     roamchecked = "1";
                                                 }
                                                 else
                                                 {
                                                     roamchecked = "0";
                                                 }
                                                 // The fields and the checkbox change only after the
                                                 // device accepts the setting, so a failed request
                                                 // leaves both as they were.
                                                 ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(Update.this)
                                                 {
                                                     @Override
                                                     protected void onSuccess(CommonResult data)
                                                     {
                                                         // 0 ： 自动检查升级置灰 1 ： 有效
                                                         UpgIntervalDay = intervalDays[(int) spinner.getSelectedItemId()];
                                                         UpgRoamPermission = roamchecked;
                                                         // Detaching the listener keeps setChecked(true) from
                                                         // opening this dialog a second time.
                                                         checkBox.setOnCheckedChangeListener(null);
                                                         checkBox.setChecked(true);
                                                         checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());
                                                         dialog.dismiss();
                                                     }
                                                 };
                                                 // Mode "1" turns automatic checking on, with the
                                                 // interval taken from the spinner position through
                                                 // intervalDays.
                                                 DataManager.getInstance().setPollingSetting("1",
                                                                                             intervalDays[(int) spinner.getSelectedItemId()],
                                                                                             roamchecked,
                                                                                             handler);
                                             }
                                         },
                                         null);
    }

    /**
     * Opened by checking the box, so the box is already on while this dialog is shown. Apart from
     * its cancel handler and the order of dismiss and checkbox update on success, it builds the
     * same view and sends the same request as popAutoUpdateDalog.
     */
    private void checkBoxPopAutoUpdateDalog()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.update_autocheck_dialog, null);
        final CheckBox roamCheckBox = (CheckBox) view.findViewById(R.id.roam_checkBox);

        if ("1".equals(UpgRoamPermission))
        {
            roamCheckBox.setChecked(true);
        }
        else
        {
            roamCheckBox.setChecked(false);
        }

        final Spinner spinner = (Spinner) view.findViewById(R.id.update_spinner_time);

        if (list.size() == 0)
        {
            list.add(getResources().getString(R.string.ota_update_every_day));
            list.add(getResources().getString(R.string.ota_update_15_day));
            list.add(getResources().getString(R.string.ota_update_30_day));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                                                R.layout.spinner_item,
                                                                list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        spinner.setAdapter(adapter);
        // Same mapping as in popAutoUpdateDalog. Null or an unknown interval selects the 30-day
        // entry.
        if ("1".equals(UpgIntervalDay))
        {
            spinner.setSelection(0, true);
        }
        else if ("15".equals(UpgIntervalDay))
        {
            spinner.setSelection(1, true);
        }
        else
        {
            spinner.setSelection(2, true);
        }
        ZteAlertDialog.showConfirmDialog(this,
                                         R.string.auto_update_switch,
                                         0,
                                         view,
                                         new android.content.DialogInterface.OnClickListener()
                                         {
                                             // Confirming sends mode "1" and, once the device
                                             // accepts, records the interval and roam choice in
                                             // the fields.
                                             public void onClick(final DialogInterface dialog, int which)
                                             {
                                                 if (roamCheckBox.isChecked())
                                                 {
                                                     roamchecked = "1";
                                                 }
                                                 else
                                                 {
                                                     roamchecked = "0";
                                                 }
                                                 ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(Update.this)
                                                 {
                                                     @Override
                                                     protected void onSuccess(CommonResult data)
                                                     {
                                                         // 0 ： 自动检查升级置灰 1 ： 有效
                                                         UpgIntervalDay = intervalDays[(int) spinner.getSelectedItemId()];
                                                         UpgRoamPermission = roamchecked;
                                                         dialog.dismiss();
                                                         // The box is already on here; with the listener
                                                         // detached, setting it again cannot re-enter this
                                                         // dialog.
                                                         checkBox.setOnCheckedChangeListener(null);
                                                         checkBox.setChecked(true);
                                                         checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());
                                                     }
                                                 };
                                                 DataManager.getInstance().setPollingSetting("1",
                                                                                             intervalDays[(int) spinner.getSelectedItemId()],
                                                                                             roamchecked,
                                                                                             handler);
                                             }
                                         },
                                         new android.content.DialogInterface.OnClickListener()
                                         {
                                             // Cancel handler: nothing was sent, so the box is
                                             // just switched back off.
                                             public void onClick(final DialogInterface dialog, int which)
                                             {
                                                 // 0 ： 自动检查升级置灰 1 ： 有效
                                                 checkBox.setOnCheckedChangeListener(null);
                                                 // Unchecking with the listener detached avoids
                                                 // sending a stop request for a setting that never
                                                 // changed on the device.
                                                 checkBox.setChecked(false);
                                                 checkBox.setOnCheckedChangeListener(new MyCheckedChangeListener());
                                             }
                                         });
    }

    private void checkUpdate()
    {
        // The "update" extra comes from the notification. When true, the download starts directly
        // and skips the roaming and version checks. A missing key reads as false. The extra is
        // consumed, so a later resume does not start the download again.
        Bundle updateFlg = getIntent().getExtras();
        // 检查通知栏消息时传过来的更新标志
        if (updateFlg != null)
        {
            autoUpdateFlg = updateFlg.getBoolean("update");
            getIntent().removeExtra("update");
            if (autoUpdateFlg==true)
            {
                updateProcess();
            }
        }
    }
    
    /**
     * Button handler for a manual version check. It first asks the device whether the SIM may
     * roam, then runs getDealWith, either directly or after a warning.
     */
    public void CheckNewVersion(View view)
    {
        Button btn = (Button) findViewById(R.id.apn_button_confirm);
        // The button stays unclickable while the roaming query is pending, so repeated taps do not
        // stack requests. It is made clickable again only in the success callback below.
        btn.setClickable(false);
        ResponseHandler<SimCardRoam> handler = new ResponseHandler<SimCardRoam>()
        {
            @Override
            protected void onSuccess(SimCardRoam data)
            {
                // When isAbletToRoam is false, the user must confirm the roaming warning before
                // the version check starts. Otherwise the check starts at once.
                if (!data.isAbletToRoam())
                {
                    ZteAlertDialog.showConfirmDialog(Update.this,
                                                     R.string.update_roammessage,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which)
                                                         {
                                                             getDealWith();
                                                         }
                                                     });
                }
                else
                {
                    getDealWith();
                }
                // Re-enabled as soon as the roaming answer arrives, even while the warning dialog
                // is still open.
                Button btn = (Button) findViewById(R.id.apn_button_confirm);
                btn.setClickable(true);
            }
        };
        DataManager.getInstance().getSimCardRoam(handler);
    }

    /**
     * Called from the progress callback. progressBar stays null until the first download dialog
     * has been built, hence the check.
     */
    protected void updateProgress(UpgradeProcess progress)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(progress.getProgress());
        }
    }

    /**
     * Shows a spinner while asking the device whether a new package exists, then branches on the
     * answer. Only the "new version" answer can lead to a download.
     */
    public void getDealWith()
    {
        // The spinner dialog covers the version check. Back can cancel it, but a touch outside
        // cannot.
        final ProgressDialog m_pDialog = new ProgressDialog(Update.this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setMessage(getResources().getString(R.string.ota_new_version_checking));
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
        ResponseHandler<VersionState> handler = new ResponseHandler<VersionState>(this)
        {
            @Override
            protected void onSuccess(VersionState data)
            {

                // getNewVersion returns 0 when a package is available, 1 when the device is
                // already up to date and 2 when the check failed. Any other value leaves the
                // checking dialog open until the user backs out of it.
                if (0 == data.getNewVersion())
                {
                    ZteAlertDialog.showConfirmDialog(Update.this,
                                                     R.string.menu_setting,
                                                     R.string.update_packagechecked,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(DialogInterface dialog, int which)
                                                         {

                                                             // Runs only after the user confirms the download.
                                                             // The checking dialog has already been closed by
                                                             // then.
                                                             updateProcess();
                                                         }
                                                     });
                    m_pDialog.dismiss();
                }
                else if (1 == data.getNewVersion())
                {
                    ZteAlertDialog.showWarningDialog(Update.this, R.string.menu_setting, R.string.update_latestpackage, null);
                    m_pDialog.dismiss();
                }
                else if (2 == data.getNewVersion())
                {
                    ZteAlertDialog.showWarningDialog(Update.this, R.string.prompt, R.string.update_failed, null);
                    m_pDialog.dismiss();
                }
            }
        };
        DataManager.getInstance().checkNewVersion(handler);
    }

    /**
     * Starts a download. It sends select option 1 and, without waiting for the reply, creates a
     * fresh Timer and opens the download dialog that polls state on it. The success handler
     * ignores the result.
     */
    private void updateProcess()
    {
        ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this)
        {
            @Override
            protected void onSuccess(CommonResult data)
            {

            }
        };
        DataManager.getInstance().setSelectOption(handler, 1);
        timer = new Timer();
        showDownloadDialog();
    }

    /**
     * Builds the progress dialog with a cancel button, wires its bar and text views to a progress
     * handler, and hands the state handler and the current Timer to DataManager. It is called
     * again to reopen the dialog after the user declines to cancel.
     */
    private void showDownloadDialog()
    {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View progressBarView = inflater.inflate(R.layout.update_download_dialog, null);
        downloadingdlg = ZteAlertDialog.showWarningDialog(Update.this,
                                                          R.string.update_downloading,
                                                          R.string.cancel,
                                                          progressBarView,
                                                          new DialogInterface.OnClickListener()
                                                          {
                                                              @Override
                                                              public void onClick(DialogInterface dialog, int which)
                                                              {

                                                                  // The cancel button asks for confirmation. Yes sends
                                                                  // option 2 and stops the timer once the device
                                                                  // accepts it; no restarts polling on a new timer
                                                                  // with a new dialog.
                                                                  ZteAlertDialog.showConfirmDialog(Update.this,
                                                                                                   R.string.prompt,
                                                                                                   getResources().getString(R.string.update_cancelmessage),
                                                                                                   new DialogInterface.OnClickListener()
                                                                                                   {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog,
                                                                                                                           int which)
                                                                                                       {

                                                                                                           ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(Update.this)
                                                                                                           {
                                                                                                               @Override
                                                                                                               protected void onSuccess(CommonResult data)
                                                                                                               {

                                                                                                                   // Once the device accepts option 2, polling stops
                                                                                                                   // and the field is left null until the next
                                                                                                                   // download puts a new timer.
                                                                                                                   timer.cancel();
                                                                                                                   timer.purge();
                                                                                                                   timer = null;
                                                                                                                   dialog.dismiss();
                                                                                                               }
                                                                                                           };
                                                                                                           DataManager.getInstance().setSelectOption(handler,
                                                                                                                                                     2);
                                                                                                       }
                                                                                                   },
                                                                                                   new DialogInterface.OnClickListener()
                                                                                                   {
                                                                                                       @Override
                                                                                                       public void onClick(DialogInterface dialog,
                                                                                                                           int which)
                                                                                                       {
                                                                                                           // The old timer is cancelled and replaced, because a
                                                                                                           // cancelled Timer cannot be reused.
                                                                                                           // showDownloadDialog then builds a new dialog, bar
                                                                                                           // and state handler on the new one.
                                                                                                           timer.cancel();
                                                                                                           timer.purge();
                                                                                                           timer = null;
                                                                                                           timer = new Timer();
                                                                                                           dialog.dismiss();
                                                                                                           showDownloadDialog();
                                                                                                       }
                                                                                                   });

                                                              }
                                                          });

        // The field now points at the newest dialog's bar, so updateProgress always draws on the
        // dialog that is showing.
        progressBar = (ProgressBar) progressBarView.findViewById(R.id.download_progressbar);
        final TextView download_update_percent = (TextView) progressBarView.findViewById(R.id.download_update_percent);
        final TextView download_update_percentsize = (TextView) progressBarView.findViewById(R.id.download_update_percentsize);

        // Fills in the percent text and a downloaded/total size line each time progress is
        // fetched, then moves the bar.
        ResponseHandler<UpgradeProcess> progressHandler = new ResponseHandler<UpgradeProcess>(this)
        {
            @Override
            protected void onSuccess(UpgradeProcess data)
            {
                download_update_percent.setText(data.getProgress() + "%");
                // The unit follows the total size: at least 1024*1024 bytes uses MB, at least 1024
                // uses KB, otherwise bytes. For example, a 500,000-byte total is under 1,048,576,
                // but 500,000/1024 is about 488, so both sizes are shown in KB.
                if (data.getPack_total_size() / (1024 * 1024) >= 1)
                {
                    download_update_percentsize.setText((data.getDownload_size() / (1024 * 1024)) + "MB" + "/"
                                                        + (data.getPack_total_size() / (1024 * 1024)) + "MB");
                }
                else if (data.getPack_total_size() / 1024 >= 1)
                {
                    download_update_percentsize.setText((data.getDownload_size() / (1024)) + "KB" + "/"
                                                        + (data.getPack_total_size() / 1024) + "KB");
                }
                else
                {
                    download_update_percentsize.setText(data.getDownload_size() + "B" + "/" + data.getPack_total_size()
                                                        + "B");
                }

                updateProgress(data);
            }
        };

        // Receives each device state reported through checkUpdateSate and either asks for progress
        // or ends the download with a dialog.
        StateCheckHandler<UpdateState> updateStateHandler = new StateCheckHandler<UpdateState>()
        {
            @Override
            protected void onSuccess(UpdateState data)
            {
                // States 0 and 1 request progress on every callback, which keeps the text and bar
                // moving. State 5 does nothing here.
                if (1 == data.getStateCode() || 0 == data.getStateCode())
                {
                    DataManager.getInstance().checkNewProgress(progressHandler);
                }
                else if (5 == data.getStateCode())
                {

                }
                else if (2 == data.getStateCode())
                {
                    ZteAlertDialog.showWarningDialog(Update.this,
                                                     R.string.ota_download_failed,
                                                     R.string.update_downloadfailed,
                                                     null);
                    // Failure states 2, 3 and 4 each show their own message, cancel the timer and
                    // close the download dialog. The field keeps the cancelled timer until
                    // updateProcess or the "keep downloading" path replaces it.
                    timer.cancel();
                    timer.purge();
                    downloadingdlg.dismiss(); // 下载失败，关闭弹出框

                }
                else if (3 == data.getStateCode())
                {
                    ZteAlertDialog.showWarningDialog(Update.this,
                                                     R.string.ota_download_failed,
                                                     R.string.update_packageerror,
                                                     null);
                    timer.cancel();
                    timer.purge();
                    downloadingdlg.dismiss(); // 下载失败，关闭弹出框
                }
                else if (4 == data.getStateCode())
                {
                    ZteAlertDialog.showWarningDialog(Update.this,
                                                     R.string.ota_download_failed,
                                                     R.string.update_powerunenough,
                                                     null);
                    timer.cancel();
                    timer.purge();
                    downloadingdlg.dismiss(); // 下载失败，关闭弹出框

                }
                else if (6 == data.getStateCode())
                {

                    // State 6 shows a completion dialog. Its OK opens the login screen, calls
                    // relogin and finishes this activity.
                    ZteAlertDialog.showConfirmDialog(Update.this,
                                                     R.string.prompt,
                                                     R.string.ota_update_success,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(final DialogInterface arg0, int arg1)
                                                         {
                                                             Intent intent = new Intent(Update.this,
                                                                                        LoginMainActivity.class);
                                                             startActivity(intent);
                                                             relogin();
                                                             finish();
                                                         }
                                                     });
                    // The timer is cancelled and the download dialog closed right away, without
                    // waiting for the user to press OK.
                    timer.cancel();
                    timer.purge();
                    downloadingdlg.dismiss(); // 升级完成，关闭弹出框
                }
            }

            // Gives the state handler the activity it belongs to.
            @Override
            public Activity getCurrentActivity()
            {
                return Update.this;
            }
        };
        // The Timer passed here is the same instance that the cancel, failure and success paths
        // later cancel.
        DataManager.getInstance().checkUpdateSate(timer,updateStateHandler);
    }
}
