/*
 * Drop-down menu of device actions shown from an anchor view: settings, reboot, phone book,
 * logout, exit and update. The constructor inflates menu_more_popup, sizes the window to its
 * content and wires each entry in addListener. Each click handler first dismisses the popup, then
 * starts an activity or opens a ZteAlertDialog dialog. For reboot, it asks for confirmation before
 * sending the request through DataManager. The Context passed in is used for all of these and must
 * be an AbstractActivity for reboot to work.
 */
package com.talletia.android.wifimonitor.activity.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.loopj.android.http.ResponseHandlerInterface;
import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.activity.phone.PhoneBookmainActivity;
import com.talletia.android.wifimonitor.activity.update.Update;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;

public class MenuMorePopWindow extends PopupWindow {
    
    public MenuMorePopWindow(final Context context) {
        super(context);
        
        View contentView = ((LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_more_popup, null);
        setContentView(contentView);
        
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        
        // Focusable plus outside-touchable lets a touch outside the menu close it.
        setFocusable(true);
        setOutsideTouchable(true);
        
        update();
        
        // A background drawable, here fully transparent, is set so that closing on an outside
        // touch takes effect.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        
        setAnimationStyle(R.style.ZTE_AnimationPreview);
        
        addListener(context, contentView);
    }
    
    public void addListener(final Context context, View view) {
        
        LinearLayout settingMenu = (LinearLayout) view.findViewById(R.id.menu_setting);
        LinearLayout rebootMenu = (LinearLayout) view.findViewById(R.id.menu_reboot);
        LinearLayout phoneMenu = (LinearLayout) view.findViewById(R.id.menu_phone);
        
        LinearLayout logoutMenu = (LinearLayout) view.findViewById(R.id.menu_logout);
        LinearLayout exitMenu = (LinearLayout) view.findViewById(R.id.menu_exit);
        LinearLayout updateMenu = (LinearLayout) view.findViewById(R.id.menu_update);
        updateMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MenuMorePopWindow.this.dismiss();
                
                Intent intent = new Intent(v.getContext(), Update.class);
                context.startActivity(intent);
            }
        });
        
        phoneMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MenuMorePopWindow.this.dismiss();
                
                Intent intent = new Intent(v.getContext(), PhoneBookmainActivity.class);
                context.startActivity(intent);
            }
        });
        
        logoutMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MenuMorePopWindow.this.dismiss();
                ZteAlertDialog.showLogoutDialog(context);
            }
        });
        exitMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MenuMorePopWindow.this.dismiss();
                ZteAlertDialog.showExitDialog(context);
            }
        });
        settingMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                MenuMorePopWindow.this.dismiss();
                
                Intent intent = new Intent(v.getContext(), MenuSettingActivity.class);
                context.startActivity(intent);
            }
        });
        
        rebootMenu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MenuMorePopWindow.this.dismiss();
                
                ZteAlertDialog.showConfirmDialog(context, R.string.confirm_reboot,
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The reboot request is sent only after the user confirms, and the
                            // dialog is closed first.
                            dialog.dismiss();
                            reboot(context);
                        }
                    });
                
            }
        });
        
    }
    
    /**
     * Works as a toggle: calling it while the menu is showing closes it. The isShowing check and
     * the show or dismiss run together under the object's lock.
     */
    public synchronized void showPopupWindow(View view) {
        
        if (!this.isShowing()) {
            // The x offset is half the anchor's layout-params width, not its measured width, and y
            // is 18 pixels. A 100-pixel anchor gives an offset of 50, while a WRAP_CONTENT width
            // (-2) gives -1.
            showAsDropDown(view, view.getLayoutParams().width / 2, 18);
        } else {
            this.dismiss();
        }
        
    }
    
    protected void reboot(final Context context) {
        
        // The context is cast to AbstractActivity when the handler is built, so a Context of any
        // other type throws ClassCastException here before any request is sent.
        ResponseHandlerInterface handler = new ResponseHandler<CommonResult>(
            (AbstractActivity) context) {
            @Override
            protected void onSuccess(CommonResult data) {
                // Success and failure both lead to relogin, so the user returns to the login flow
                // whatever the reboot request returns.
                if (context instanceof AbstractActivity) {

                    ((AbstractActivity) context).relogin();
                }
            }

            @Override
            protected void onFailure(int errCode) {
                if (context instanceof AbstractActivity) {

                    ((AbstractActivity) context).relogin();
                }
            }
        };
        
        DataManager.getInstance().reboot(handler);
    }
    
}
