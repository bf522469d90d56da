/*
 * Edits one of two hotspot SSIDs on the device: its name, broadcast visibility, security mode,
 * passphrase and maximum number of connected stations. The SSID index arrives in the launching
 * Intent as "ssid_Tag". getSSIDName reads it, builds both spinners and fetches the current Wi-Fi
 * settings; the response fills the form and is kept in wifiBasic. onClickOK checks the station
 * total across both SSIDs and that the name is not empty, then asks for confirmation. saveItem
 * then sends the values to the chosen SSID's setter and calls relogin on success or failure.
 * loadHeightDefaultValue sizes a bottom spacer from the screen height and runs again whenever rows
 * appear or disappear.
 */
package com.talletia.android.wifimonitor.activity.cpe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ShowPasswdEditText;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.cpe.WifiBasic;
import com.talletia.android.wifimonitor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * CPE热点SSID设置Activity
 */
public class CPEHotSpotSSIDSetActivity extends AbstractActivity {

    /**
     * Holds -1 until getSSIDName reads the Intent. After that, 0 selects the first SSID and any
     * other value the second, both when the response is read and when saveItem picks a setter.
     */
    private int ssidTag = -1;

    /**
     * Height last given to the bottom spacer, or 0 before any resize; loadHeightDefaultValue adds
     * it back into its calculation and then overwrites it.
     */
    private int goneHeight = 0;

    /**
     * Starts false, matching the masked password field; onClickSeePwd flips it on every tap.
     */
    private boolean isPasswdShow = false;

    /**
     * Stays null until the first getWifiBasic response arrives. onResume uses it to decide whether
     * to reload, and onClickOK saves nothing without it.
     */
    private WifiBasic wifiBasic = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpe_hotspotssidset);
        // Keeps the soft keyboard hidden whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // 尚未加载数据时加载默认值
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading only while no response is stored means returning to this screen does not
        // overwrite edits with fresh device values. Until the first response arrives, each resume
        // starts another load.
        if (wifiBasic == null) {
            loadDefaultValue();
        }
    }

    @Override
    protected void loadDefaultValue() {
        // The security spinner's listener also recalculates the spacer whenever its selection
        // changes, including when the response selects the stored mode.
        getSSIDName();
        loadHeightDefaultValue();
    }

    /**
     * 加载并显示SSID信息
     */
    protected void getSSIDName() {
        // The title uses the first string when ssidTag is 0 and the second for any other tag.
        String strSSID = getResources().getString(R.string.multi_ssid_1);
        String strMSSID = getResources().getString(R.string.multi_ssid_2);
        TextView ssidTitle = (TextView) this.findViewById(R.id.hotspot_ssidset_titlename);
        // 从Intent获取当前SSID编号
        Bundle ssidBundelForGetName = this.getIntent().getExtras();
        // 当前SSID
        this.ssidTag = ssidBundelForGetName.getInt("ssid_Tag");
        if (ssidTag == 0) {
            ssidTitle.setText(strSSID);
        }
        else {
            ssidTitle.setText(strMSSID);
        }

        // SSID信息控件
        final EditText ssidName = (EditText) this.findViewById(R.id.hotspot_ssidset_ssidname);
        final CheckBox ssidSwitch = (CheckBox) this.findViewById(R.id.hotspot_ssidset_ssidswitch);
        final LinearLayout password_gone =
                (LinearLayout) this.findViewById(R.id.hotspot_ssidset_password_gone);
        final TextView passWord = (TextView) this.findViewById(R.id.hotspot_ssidset_password);
        // 安全模式设置
        final Spinner spinSecuritymode = (Spinner) this.findViewById(R.id.hotspot_ssidset_securitymode);
        String[] securityModeList = getResources().getStringArray(R.array.securitymode_spin);
        ArrayAdapter<String> securityModeAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, securityModeList);
        securityModeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinSecuritymode.setAdapter(securityModeAdapter);
        // Position 0 is the open mode (saveItem maps it to OPEN), so the password row is hidden
        // only there. Showing or hiding it changes the form height, so the spacer is recalculated
        // after every selection.
        spinSecuritymode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    password_gone.setVisibility(View.VISIBLE);
                }
                else {
                    password_gone.setVisibility(View.GONE);
                }
                // 重新计算布局高度
                CPEHotSpotSSIDSetActivity.this.loadHeightDefaultValue();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 最大接入数控件
        final Spinner spinMaxconndevice =
                (Spinner) this.findViewById(R.id.hotspot_ssidset_maxconndevice);
        List<String> list = new ArrayList<String>();
        // Offers the counts 1 through the configured station limit, so item index i stands for i +
        // 1 stations; a limit of 32 gives "1".."32" at indexes 0..31. A limit of 0 or less leaves
        // the spinner empty.
        for (int i = 1; i <= DataManager.getInstance().getConfig().getWifi_attr_max_station_number(); i++) {
            list.add(String.valueOf(i));
        }
        String[] maxNum = list.toArray(new String[list.size()]);
        ArrayAdapter<String> maxAccessNumAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, maxNum);
        maxAccessNumAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinMaxconndevice.setAdapter(maxAccessNumAdapter);

        // Runs when getWifiBasic answers and fills the views captured as final locals. It stores
        // data first, which tells onResume and onClickOK that the load has finished.
        ResponseHandlerInterface handler = new ResponseHandler<WifiBasic>(this) {
            @Override
            public void onSuccess(WifiBasic data) {
                CPEHotSpotSSIDSetActivity.this.wifiBasic = data;
                if (CPEHotSpotSSIDSetActivity.this.ssidTag == 0) {
                    // 当前SSID名称
                    ssidName.setText(data.getSSID1());
                    // 隐藏SSID广播 0表示广播开启 1表示隐藏
                    if (data.getHideSSID() == 0) {
                        ssidSwitch.setChecked(true);
                    }
                    else {
                        ssidSwitch.setChecked(false);
                    }
                    // 安全模式
                    int securityModepos = 0;
                    if ("WPA2PSK".equals(data.getAuthMode())) {
                        securityModepos = 1;
                    }
                    else if ("WPAPSKWPA2PSK".equals(data.getAuthMode())) {
                        securityModepos = 2;
                    }
                    spinSecuritymode.setSelection(securityModepos);
                    passWord.setText(data.getWPAPSK1());
                    // 最大接入数
                    int position =
                            Math.min(data.getMAX_Access_num(), spinMaxconndevice.getCount());
                    spinMaxconndevice.setSelection(position > 0 ? (position - 1) : 0);
                }
                else {
                    // Same mappings as the branch above, read from the second SSID's fields.
                    ssidName.setText(data.getM_SSID());
                    // 隐藏SSID广播
                    if (data.getM_HideSSID() == 0) {
                        ssidSwitch.setChecked(true);
                    }
                    else {
                        ssidSwitch.setChecked(false);
                    }

                    // 安全模式
                    int securityModepos = 0;
                    if ("WPA2PSK".equals(data.getM_AuthMode())) {
                        securityModepos = 1;
                    }
                    else if ("WPAPSKWPA2PSK".equals(data.getM_AuthMode())) {
                        securityModepos = 2;
                    }
                    spinSecuritymode.setSelection(securityModepos);
                    passWord.setText(data.getM_WPAPSK1());
                    int position =
                            Math.min(data.getM_MAX_Access_num(), spinMaxconndevice.getCount());
                    spinMaxconndevice.setSelection(position > 0 ? (position - 1) : 0);
                }
                // Puts the cursor after the loaded name so typing appends to it.
                ssidName.setSelection(ssidName.length());
            }

        };
        DataManager.getInstance().getWifiBasic(handler);
    }

    /**
     * 按取消控件对应的触发事件
     * 
     * @param target
     */
    public void onClickCancel(View target) {
        // Leaves without sending anything; edits made on this screen are discarded.
        finish();
    }

    /**
     * 按确定键控件对应的触发事件
     * 
     * @param target
     */
    public void onClickOK(View target) {
        // Without the loaded Wi-Fi data the station counts cannot be checked.
        if (this.wifiBasic == null) {
            return;
        }
        // 最大连接数
        Spinner maxCnt = (Spinner) CPEHotSpotSSIDSetActivity.this
                .findViewById(R.id.hotspot_ssidset_maxconndevice);
        // 总的最大连接数
        int allCnt = 0;
        // ssid==0 ssid的最大连接数+开启后的ssid2的最大连接数
        if (this.ssidTag == 0) {
            // 支持多SSID，且SSID2开启了,总的最大连接数==SSID1最大连接数+SSID2最大连接数
            if (1 == DataManager.getInstance().getConfig().getWifi_attr_support_multi_ssid() &&
                    1 == this.wifiBasic.getM_ssid_enable()) {
                // Selected index + 1 is the count chosen here, added to the other SSID's stored
                // count. For example, choosing 25 for the first SSID while the second allows 10
                // gives 35.
                allCnt =
                        maxCnt.getSelectedItemPosition() + 1 + wifiBasic.getM_MAX_Access_num();
            }
            else {
                // 如果未开启SSID2，那只算SSID1
                allCnt = maxCnt.getSelectedItemPosition() + 1;
            }
        }
        // ssid==1 ssid2的最大连接数+ssid的最大连接数
        else {
            // For the second SSID, the first SSID's stored count is added without the multi-SSID
            // and enable checks used in the branch above.
            allCnt = maxCnt.getSelectedItemPosition() + 1 + wifiBasic.getMAX_Access_num();
        }
        // 总的最大连接数如果大于支持的最大连接数，弹出框提示
        if (allCnt > DataManager.getInstance().getConfig().getWifi_attr_max_station_number()) {
            // With a limit of 32, the total of 35 from the example above exceeds it; the message
            // is filled with the limit and nothing is sent.
            String msg =
                    getString(R.string.multi_ssid_max_access_number_alert,
                            DataManager.getInstance().getConfig()
                                    .getWifi_attr_max_station_number());
            UIUtils.showErrorMessage(msg, this);
            return;
        }
        EditText editssidname = (EditText) this.findViewById(R.id.hotspot_ssidset_ssidname);
        TextView noName = (TextView) this.findViewById(R.id.hotspot_ssidset_noname);
        boolean isHasSSIDname = false;
        // Only an empty string is rejected; a name made only of spaces counts as present.
        if (false == editssidname.getText().toString().isEmpty()) {
            isHasSSIDname = true;
        }
        if (false == isHasSSIDname) {
            // Showing the error row changes the form height, so the spacer is recalculated.
            noName.setVisibility(View.VISIBLE);
            loadHeightDefaultValue();
        }
        else {
            DialogInterface.OnClickListener clickConfirm = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    CPEHotSpotSSIDSetActivity.this.saveItem();
                }
            };

            // saveItem runs only from the confirm button of this dialog.
            ZteAlertDialog.showConfirmDialog(this, R.string.prompt,
                    R.string.wifi_disconnect_confirm, clickConfirm);
        }
    }

    /**
     * 保存SSID配置到设备
     */
    public void saveItem() {
        // 认证方式字符串
        String OPEN = getResources().getString(R.string.security_modestr_OPEN);
        String WPA2PSK = getResources().getString(R.string.security_modestr_WPA2PSK);
        String WPAPSKWPA2PSK = getResources().getString(R.string.security_modestr_WPAPSKWPA2PSK);
        EditText editSSIDName = (EditText) CPEHotSpotSSIDSetActivity.this
                .findViewById(R.id.hotspot_ssidset_ssidname);
        TextView noName = (TextView) CPEHotSpotSSIDSetActivity.this
                .findViewById(R.id.hotspot_ssidset_noname);
        CheckBox ssidSwitch = (CheckBox) this.findViewById(R.id.hotspot_ssidset_ssidswitch);
        TextView passwordView = (TextView) this.findViewById(R.id.hotspot_ssidset_password);
        String ssidName = editSSIDName.getText().toString();
        // The name is checked again because saveItem reads the fields afresh rather than using
        // what onClickOK saw.
        if (ssidName.isEmpty()) {
            noName.setVisibility(View.VISIBLE);
            loadHeightDefaultValue();
        }
        else {
            // Clears an error row left by an earlier empty-name attempt.
            noName.setVisibility(View.GONE);
            // 隐藏SSID广播，0表示已显示，1表示已隐藏
            int broadcastSsidEnabled = 1;
            if (ssidSwitch.isChecked()) {
                broadcastSsidEnabled = 0;
            }
            // 安全模式
            Spinner mode = (Spinner) this.findViewById(R.id.hotspot_ssidset_securitymode);
            // 安全模式
            String securityMode = null;
            // 下拉框的位置，范围0-2
            int position = mode.getSelectedItemPosition();
            // 加密方式参数
            String security_shared_mode = null;
            // Turns the spinner index into an auth mode string from resources plus an encryption
            // parameter. Index 0 sends OPEN with "NONE", and indexes 1 and 2 send their WPA modes
            // with "2". The default branch catches position -1 (nothing selected) and falls back
            // to open.
            switch (position) {
                case 0:
                    // 不加密
                    securityMode = OPEN;
                    security_shared_mode = "NONE";
                    break;
                case 1:
                    securityMode = WPA2PSK;
                    security_shared_mode = "2";
                    break;
                case 2:
                    securityMode = WPAPSKWPA2PSK;
                    security_shared_mode = "2";
                    break;
                default:
                    securityMode = OPEN;
                    security_shared_mode = "NONE";
                    break;
            }

            // The password text is sent even in open mode, where its row is hidden.
            String passphrase = passwordView.getText().toString();

            // Success and failure are handled the same way, each calling relogin.
            ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(this) {

                @Override
                protected void onSuccess(CommonResult data) {
                    CPEHotSpotSSIDSetActivity.this.relogin();
                }

                @Override
                protected void onFailure(int errCode) {
                    CPEHotSpotSSIDSetActivity.this.relogin();
                }
            };

            Spinner maxCnt =
                    (Spinner) CPEHotSpotSSIDSetActivity.this
                            .findViewById(R.id.hotspot_ssidset_maxconndevice);
            // 更改ssid1的信息
            if (this.ssidTag == 0) {
                // Index + 1 turns the spinner position back into a station count, the reverse of
                // the clamp in getSSIDName; index 9 sends 10.
                DataManager.getInstance().setWifiBasic(ssidName, broadcastSsidEnabled, securityMode,
                        security_shared_mode, passphrase, maxCnt.getSelectedItemPosition() + 1,
                        handler);
            }
            // 更改ssid2的信息
            else {
                // A non-zero tag sends the same values through the second SSID's setter.
                DataManager.getInstance().setWifiBasic4SSID2(ssidName, broadcastSsidEnabled,
                        securityMode, security_shared_mode, passphrase,
                        maxCnt.getSelectedItemPosition() + 1, handler);
            }
        }
    }

    /**
     * 显示或隐藏密码
     * 
     * @param target
     */
    public void onClickSeePwd(View target) {
        TextView password = (TextView) this.findViewById(R.id.hotspot_ssidset_password);
        ImageButton seepwd = (ImageButton) this.findViewById(R.id.hotspot_accesslist_seepwd);
        // 切换密码显示状态，并改变按钮显示
        isPasswdShow = !isPasswdShow;
        // The eye icon switches to its "on" image only when there is text to reveal. With an empty
        // field the flag still flips, but the icon keeps its previous image; hiding always
        // restores the "off" image.
        if (isPasswdShow) {
            password.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            if (!password.getText().toString().isEmpty()) {
                seepwd.setBackgroundResource(R.drawable.list_see_on);
            }
        }
        else {
            // 隐藏密码
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            seepwd.setBackgroundResource(R.drawable.list_see_off);
        }
    }

    /**
     * 修改连接所需的密码
     * 
     * @param view
     */
    public void onClickChangePwd(View view) {
        // 眼睛图标
        Drawable see_off = getResources().getDrawable(R.drawable.see_off);
        // Builds the dialog's field in code, pre-filled with the current password and masked. Its
        // value only replaces the screen's password text and reaches the device later through
        // saveItem.
        final ShowPasswdEditText replacePwd = new ShowPasswdEditText(this);
        // 修改输入框样式
        replacePwd.setBackgroundResource(R.drawable.zte_dialog_edittext_border);
        replacePwd.setTextColor(getResources().getColor(R.color.black));
        replacePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its minimum size first.
        see_off.setBounds(0, 0, see_off.getMinimumWidth(), see_off.getMinimumHeight());
        replacePwd.setCompoundDrawables(null, null, see_off, null);
        TextView passWord = (TextView) this.findViewById(R.id.hotspot_ssidset_password);
        // 输入框中默认显示原有的密码
        replacePwd.setText(passWord.getText());
        replacePwd.setSingleLine(true);
        // 光标置于密码末尾，并设置密码不可见
        replacePwd.setSelection(replacePwd.length());
        replacePwd.showPassword(false);
        // 取消与确定键的监听事件
        DialogInterface.OnClickListener clickCancleButton = null;
        final AlertDialog dialog =
                ZteAlertDialog.showConfirmDialog(this, R.string.pass_phrase, replacePwd,
                        clickCancleButton);
        // Replacing the button's own View click listener overrides the dialog's automatic dismiss.
        // The dialog therefore stays open on a short password and closes only through the dismiss
        // call below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 修改成功后密码
                TextView passwordView = (TextView) CPEHotSpotSSIDSetActivity.this
                        .findViewById(R.id.hotspot_ssidset_password);
                // 如果修改后的密码小于8位，则提示输入应至少为8位
                if (replacePwd.getText().toString().length() >= 8) {
                    passwordView.setText(replacePwd.getText());
                    // 输入不少于8位后关闭对话框
                    dialog.dismiss();
                }
                else {
                    UIUtils.showErrorMessage(R.string.passworddigiterr,
                            CPEHotSpotSSIDSetActivity.this);
                }
            }
        });
    }

    // 根据屏幕高度调整底部占位布局的高度
    public void loadHeightDefaultValue() {
        // 获取titile高度
        LinearLayout layoutTitle = (LinearLayout) this.findViewById(R.id.hotspot_ssidset_title);
        // UNSPECIFIED specs with size 0 let each block report its natural height without waiting
        // for a layout pass.
        int wTitle = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hTitle = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layoutTitle.measure(wTitle, hTitle);
        int titleHeight = layoutTitle.getMeasuredHeight();

        // 获取info高度
        LinearLayout layoutInfo = (LinearLayout) this.findViewById(R.id.hotspot_ssidset_info);
        int wInfo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hInfo = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        layoutInfo.measure(wInfo, hInfo);
        int infoHeight = layoutInfo.getMeasuredHeight();

        // 获取屏幕高度
        Point point = getScreenSize();
        // 外部布局控件
        View otherlayout = this.findViewById(R.id.hotspot_ssidset_textview_gone);
        // The target is screen height minus title and info heights plus the spacer's previous
        // height. For example, screen 1920, title 150, info 1200 and goneHeight 0 give 570. A
        // result of zero or less leaves both the spacer and goneHeight unchanged.
        if ((point.y - titleHeight - infoHeight + goneHeight) > 0) {
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(point.x, point.y - titleHeight - infoHeight
                            + goneHeight);
            // Storing the applied height keeps goneHeight equal to the spacer's current height for
            // the next call.
            goneHeight = point.y - titleHeight - infoHeight + goneHeight;
            otherlayout.setLayoutParams(params);
        }
    }
}
