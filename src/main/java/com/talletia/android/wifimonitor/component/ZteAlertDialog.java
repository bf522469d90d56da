/*
 * Builds and shows the app's dialogs with one style. Every method creates a styled Builder, sets a
 * title, message, custom view or items, and returns the result of show(). The confirm variants
 * chain down to confirm(), resolving title and message ids to text on the way. The exit and logout
 * dialogs attach actions to that confirm button: stopping MonitorService and exiting, or logging
 * out and returning to login.
 */
package com.talletia.android.wifimonitor.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.services.MonitorService;

/**
 * The app's dialogs. Confirm/OK is on BUTTON_NEGATIVE and cancel on BUTTON_POSITIVE; each dialog
 * is returned already shown, so callers can take over its buttons. A null listener only
 * dismisses.
 */
public class ZteAlertDialog {

    /**
     * Every dialog is built through this class, so all of them use the ZTE_Dialog_Alert style.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, R.style.ZTE_Dialog_Alert);
        }
    }

    /**
     * Uses R.string.alert as the title.
     */
    public static AlertDialog showWarningDialog(Context context, int msgRes, OnClickListener listener) {
        return showWarningDialog(context, R.string.alert, msgRes, listener);
    }

    public static AlertDialog showWarningDialog(Context context, int titleRes, int msgRes,
            OnClickListener listener) {
        Builder builder = new Builder(context);
        builder.setTitle(titleRes);
        builder.setMessage(msgRes);
        // OK sits in the negative slot like the confirm button, so single-button and confirm
        // dialogs place the accepting button alike.
        builder.setNegativeButton(R.string.ok, listener);
        return builder.show();
    }

    public static AlertDialog showWarningDialog(Context context, int titleRes, int buttonTextRes,
            View content, OnClickListener listener) {
        Builder builder = new Builder(context);
        builder.setTitle(titleRes);
        builder.setView(content);
        builder.setNegativeButton(buttonTextRes, listener);
        return builder.show();
    }

    public static AlertDialog showConfirmDialog(Context context, int msgRes, OnClickListener ok) {
        // Resolves the message id to text, then the next overload adds R.string.confirm as the
        // title.
        return showConfirmDialog(context, context.getString(msgRes), ok);
    }

    public static AlertDialog showConfirmDialog(Context context, String msg, OnClickListener ok) {
        return showConfirmDialog(context, R.string.confirm, msg, ok);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int msgRes,
            OnClickListener ok) {
        return showConfirmDialog(context, titleRes, context.getString(msgRes), ok);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, String msg,
            OnClickListener ok) {
        // No cancel listener, so cancel only closes the dialog.
        return showConfirmDialog(context, titleRes, msg, ok, null);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, String msg,
            OnClickListener ok, OnClickListener cancel) {
        return confirm(new Builder(context).setTitle(titleRes).setMessage(msg), ok, cancel);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, View content,
            OnClickListener ok) {
        return showConfirmDialog(context, titleRes, content, ok, null);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, View content,
            OnClickListener ok, OnClickListener cancel) {
        // A msgRes of 0 leaves the message out.
        return showConfirmDialog(context, titleRes, 0, content, ok, cancel);
    }

    /**
     * msgRes 0 means no message above the view.
     */
    public static AlertDialog showConfirmDialog(Context context, int titleRes, int msgRes,
            View content, OnClickListener ok, OnClickListener cancel) {
        Builder builder = new Builder(context);
        builder.setTitle(titleRes);
        if (msgRes != 0) {
            builder.setMessage(msgRes);
        }
        builder.setView(content);
        return confirm(builder, ok, cancel);
    }

    private static AlertDialog confirm(AlertDialog.Builder builder, OnClickListener ok,
            OnClickListener cancel) {
        // The labels are swapped against the slot names: BUTTON_NEGATIVE is confirm and
        // BUTTON_POSITIVE is cancel, which code that presses buttons directly must follow.
        builder.setNegativeButton(R.string.confirm, ok);
        builder.setPositiveButton(R.string.cancel, cancel);
        return builder.show();
    }

    /**
     * A click on an item does not dismiss: the listener does.
     */
    public static AlertDialog showSingleChoiceDialog(Context context, int titleRes, int[] itemRes,
            int checked, OnClickListener listener) {
        // Item ids become strings in array order, so the which passed to the listener is an index
        // into itemRes.
        return showSingleChoiceDialog(context, titleRes, getStrings(context, itemRes), checked, listener);
    }

    public static AlertDialog showSingleChoiceDialog(Context context, int titleRes, String[] items,
            int checked, OnClickListener listener) {
        Builder builder = new Builder(context);
        builder.setTitle(titleRes);
        // checked is the index shown as selected, and -1 selects none; the listener receives the
        // clicked index as which.
        builder.setSingleChoiceItems(items, checked, listener);
        return builder.show();
    }

    /**
     * Same as showSingleChoiceDialog, with the header view between the title and the list.
     */
    public static AlertDialog showSingleChoiceDialogAdd(Context context, int titleRes, int[] itemRes,
            int checked, View header, OnClickListener listener) {
        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        // setCustomTitle replaces the standard title, so the title is redrawn here as a TextView
        // in the window title style, above the header.
        TextView title = new TextView(context, null, android.R.attr.windowTitleStyle);
        title.setText(titleRes);
        int padding = SysApplication.dipTopx(16);
        title.setPadding(padding, padding, padding, padding);
        top.addView(title);
        top.addView(header);
        Builder builder = new Builder(context);
        builder.setCustomTitle(top);
        builder.setSingleChoiceItems(getStrings(context, itemRes), checked, listener);
        return builder.show();
    }

    /**
     * A titled menu with one item; clicking it calls the listener.
     */
    public static AlertDialog showDeleteDialog(Context context, String title, String itemText,
            OnClickListener listener) {
        Builder builder = new Builder(context);
        builder.setTitle(title);
        // The listener gets which = 0 for the single item, and a click on a plain item list also
        // closes the dialog.
        builder.setItems(new String[] { itemText }, listener);
        return builder.show();
    }

    /**
     * On confirm the monitor service stops and the app closes.
     */
    public static AlertDialog showExitDialog(final Context context) {
        return showConfirmDialog(context, R.string.exit_app, context.getString(R.string.confirm_exit),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // MonitorService is stopped before exit() is called.
                        context.stopService(new Intent(context, MonitorService.class));
                        SysApplication.getInstance().exit();
                    }
                });
    }

    /**
     * On confirm the router session ends and the login screen opens, whatever the reply.
     */
    public static AlertDialog showLogoutDialog(final Context context) {
        return showConfirmDialog(context, R.string.exit_login,
                context.getString(R.string.confirm_logout), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // context must be an AbstractActivity, or this cast throws
                        // ClassCastException when confirm is pressed.
                        final AbstractActivity activity = (AbstractActivity) context;
                        DataManager.getInstance().logout(new ResponseHandler<CommonResult>(activity) {
                            @Override
                            protected void onSuccess(CommonResult data) {
                                activity.relogin();
                            }

                            @Override
                            protected void onFailure(int errCode) {
                                activity.relogin();
                            }
                        });
                    }
                });
    }

    private static String[] getStrings(Context context, int[] itemRes) {
        // One string per id, in order; an empty id array gives an empty item list.
        String[] items = new String[itemRes.length];
        for (int i = 0; i < itemRes.length; i++) {
            items[i] = context.getString(itemRes[i]);
        }
        return items;
    }
}
