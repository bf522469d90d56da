/*
 * Settings screen with three actions: factory restore, opening the password-change screen and
 * opening PIN management. Restore asks for confirmation and then sends the request through
 * DataManager. The other two actions only start their activities.
 */
package com.talletia.android.wifimonitor.activity.menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.pin.PinRepairManager;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;

public class MenuSettingActivity extends AbstractActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.menu_mainsetting);
    }
    
    /**
     * 恢复出厂设置
     * 
     * @param view view
     */
    public void restoreClickHandler(View view) {
        
        // The handler is built before the dialog is shown, but no request is made unless the user
        // confirms.
        ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(this) {
            @Override
            protected void onSuccess(CommonResult data) {
                
                // A reply with isSuccess true sends the user back to login, while a negative reply
                // only shows a failure message. A request that fails with an error code also
                // triggers relogin, so only an explicit negative reply keeps the user on this
                // screen.
                if (data.isSuccess()) {
                    MenuSettingActivity.this.relogin();
                } else {
                    showUssdFailMessage();
                }
            }
            
            @Override
            protected void onFailure(int errCode) {
                MenuSettingActivity.this.relogin();
            }
        };
        
        ZteAlertDialog.showConfirmDialog(this, R.string.restore_title, R.string.restore_note_info, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
                DataManager.getInstance().restore(handler);
            }
        });
        
    }
    
    /**
     * 修改登录密码
     * 
     * @param target view
     */
    public void modifyPasswordClickHandler(View target) {
        // Both navigation handlers start their screen on top of this one without finishing it, so
        // Back returns here.
        Intent intent = new Intent(MenuSettingActivity.this, MenuLoginpassword.class);
        startActivity(intent);
    }
    /**
     * Manage SIM PIN code
     * @param target
     */
    public void pinManageClickHandler(View target){
        Intent intent = new Intent(MenuSettingActivity.this, PinRepairManager.class);
        startActivity(intent);
    }
    
}
