/*
 * Lets the user turn SIM PIN checking on or off, change the PIN, and unblock the PIN with a PUK,
 * all through the shared DataManager singleton and its asynchronous ResponseHandler callbacks.
 * checked() reads the PIN status, then sets the checkbox, the labels and the repair row, and
 * records in pinMode which action the toggle performs next. isOpen() re-applies the same screen
 * state from pinMode alone, without a request. Each dialog method first fetches the PIN state and
 * picks its text from the remaining PIN or PUK tries; each submit sends its request and then
 * fetches the state again to refresh the message. Whenever the PIN tries count falls outside 1 to
 * 3, the flow moves to the PUK dialog.
 */
package com.talletia.android.wifimonitor.activity.pin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.android.wifimonitor.R;
import com.talletia.android.wifimonitor.activity.AbstractActivity;
import com.talletia.android.wifimonitor.component.ZteAlertDialog;
import com.talletia.android.wifimonitor.datamng.DataManager;
import com.talletia.android.wifimonitor.datamng.ResponseHandler;
import com.talletia.android.wifimonitor.datamng.data.CommonResult;
import com.talletia.android.wifimonitor.datamng.data.pin.PinState;
import com.talletia.android.wifimonitor.utils.UIUtils;

/**
 * PIN开启/禁用/解锁.
 * 
 */

public class PinRepairManager extends AbstractActivity {
    /**
     * Action the PIN toggle performs next: 1 means enable (checked() saw the PIN off) and 0 means
     * disable. It stays 0 until the first checked() reply arrives, so a PIN dialog opened before
     * then is titled as disable.
     */
    private int pinMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before checked() runs, because its handler looks up the
        // checkbox, repair row and labels at the moment it is created.
        setContentView(R.layout.pin_num_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The PIN status is re-read on every resume, not only on creation, so the toggle is
        // refreshed each time the screen returns to the front.
        loadDefaultValue();
    }

    @Override
    public void loadDefaultValue() {
        this.checked();
    }

    /**
     * The repair row is clickable only while the PIN status is 1, as set in checked() and
     * isOpen().
     */
    public void onClickRepairLayout(View v) {
        repairFirstDialog();
    }

    /**
     * The current state decides the dialog: with 1, 2 or 3 PIN tries left the user is asked for
     * the PIN, and any other count, including 0 or a negative value, opens the PUK dialog instead.
     */
    public void onClickStartPin(View v) {
        final ResponseHandler<PinState> handler = new ResponseHandler<PinState>(this) {
            @Override
            protected void onSuccess(PinState data) {

                switch (data.getPinnumber()) {
                    case 1:
                    case 2:
                    case 3:
                        firstDialog();
                        break;
                    default:
                        otherDialog();
                        break;
                }
            }
        };
        DataManager.getInstance().getPinData(handler);
    }

    /**
     * Shows the change-PIN dialog once the tries count is known. That first reply is captured as
     * data and reused in the mismatch message, so that message keeps the opening count even after
     * later attempts.
     */
    public void repairFirstDialog() {

        final ResponseHandler<PinState> countHandler = new ResponseHandler<PinState>(this) {
            @Override
            protected void onSuccess(final PinState data) {
                LayoutInflater factory = LayoutInflater.from(PinRepairManager.this);
                final View layoutView = factory.inflate(R.layout.pin_change_puk,
                        null);
                final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(PinRepairManager.this,
                        R.string.modify_pin, layoutView, null);

                final EditText oldPinn = (EditText) layoutView
                        .findViewById(R.id.pin_edit_old);
                final EditText newPinn = (EditText) layoutView.findViewById(R.id.pin_Edit_new);
                final EditText confirmPinn = (EditText) layoutView
                        .findViewById(R.id.pin_Edit_confirm);
                final TextView errorMsg = (TextView) layoutView
                        .findViewById(R.id.old_textview_errorpin);
                // The negative button acts as submit. Setting a View.OnClickListener directly on
                // it replaces the dialog's own handler, so the dialog stays open on bad input and
                // closes only where dismiss() is called.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                String oldP = oldPinn.getText().toString();
                                String newP = newPinn.getText().toString();
                                String confrimP = confirmPinn.getText().toString();
                                // Each of the three entries needs at least 4 characters; with
                                // fewer, only a general error is shown and nothing is sent.
                                if ((oldP.length() > 3) && (newP.length() > 3)
                                        && (confrimP.length() > 3)) {
                                    // A mismatch is caught locally without any request, and the
                                    // message shows the tries count from when the dialog opened.
                                    if (!newP.equals(confrimP)) {
                                        errorMsg.setText(getString(R.string.pin_left_time2,
                                                data.getPinnumber()));
                                    } else {
                                        // Inputs and the button are locked while the request is in
                                        // flight, so a second submit cannot be sent. The change
                                        // reply releases the fields only on failure, and the state
                                        // reply releases the button.
                                        oldPinn.setEnabled(false);
                                        newPinn.setEnabled(false);
                                        confirmPinn.setEnabled(false);
                                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                .setClickable(false);

                                        // This state query is sent from changPin's reply, to
                                        // refresh the remaining count shown after a wrong old PIN.
                                        ResponseHandler<PinState> stateHandler = new ResponseHandler<PinState>(
                                                PinRepairManager.this) {
                                            /** {@inheritDoc} */
                                            @Override
                                            protected void onSuccess(PinState data) {
                                                // For example, a wrong old PIN that leaves 2 tries
                                                // shows the old-PIN error followed by the count 2.
                                                // At 0, or at any other count outside 1 to 3, the
                                                // dialog closes and the PUK dialog opens.
                                                switch (data.getPinnumber()) {
                                                    case 1:
                                                    case 2:
                                                    case 3:
                                                        errorMsg.setText(getResources().getString(
                                                                R.string.pin_old_error)
                                                                + getString(R.string.puk_leftt_time,
                                                                        data.getPinnumber()));
                                                        break;
                                                    default:
                                                        dialog.dismiss();
                                                        otherDialog();
                                                        break;
                                                }
                                                // This runs after either branch, so the submit
                                                // button becomes usable again even when the dialog
                                                // has just been dismissed.
                                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                        .setClickable(true);

                                            }
                                        };
                                        final ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
                                                PinRepairManager.this) {
                                            /** {@inheritDoc} */
                                            @Override
                                            protected void onSuccess(CommonResult data) {
                                                // On failure only the fields are unlocked. The
                                                // button stays unclickable until the state callback
                                                // above runs.
                                                if (data.isSuccess()) {
                                                    dialog.dismiss();
                                                } else {
                                                    oldPinn.setEnabled(true);
                                                    newPinn.setEnabled(true);
                                                    confirmPinn.setEnabled(true);
                                                }
                                                // The state query is sent after success as well as
                                                // failure. After a successful change it can still
                                                // close the dialog and open the PUK dialog if the
                                                // reported count is outside 1 to 3.
                                                DataManager.getInstance().getPinData(stateHandler);
                                            }
                                        };
                                        // Only the old and new PIN are sent; the confirm value is
                                        // checked locally and goes no further.
                                        DataManager.getInstance().changPin(oldP, newP, handler);

                                    }

                                } else {
                                    UIUtils.showErrorMessage(R.string.pin_check,
                                            PinRepairManager.this);
                                }

                            }
                        });

                // Sets the opening message: with 1 to 3 tries left it shows the count; otherwise
                // the dialog just shown is dismissed at once and the PUK dialog takes over.
                switch (data.getPinnumber()) {
                    case 1:
                    case 2:
                    case 3:
                        errorMsg.setText(getString(R.string.puk_leftt_time,
                                data.getPinnumber()));
                        break;
                    default:
                        dialog.dismiss();
                        otherDialog();
                        break;
                }
            }
        };
        DataManager.getInstance().getPinData(countHandler);
    }

    /**
     * Asks for the current PIN to enable or disable PIN checking, chosen by pinMode. Like the
     * change dialog, it builds its view only after the tries count has been fetched.
     */
    public void firstDialog() {
        final ResponseHandler<PinState> countHandler = new ResponseHandler<PinState>(this) {
            @Override
            protected void onSuccess(final PinState data) {
                LayoutInflater factory = LayoutInflater.from(PinRepairManager.this);
                final View viewLayout = factory.inflate(R.layout.pin_start_left_time, null);
                final EditText et = (EditText) viewLayout.findViewById(R.id.pin_edittext_num);
                final TextView pin_textview_text = (TextView) viewLayout
                        .findViewById(R.id.pin_textview_text);
                // A pinMode of 1 (PIN off, per checked()) titles the dialog as enable; any other
                // value titles it as disable.
                int titleId = 0;
                if (PinRepairManager.this.pinMode == 1) {
                    titleId = R.string.pin_enable;
                } else {
                    titleId = R.string.pin_disable;
                }
                // The listener passed here calls isOpen(), which puts the checkbox, repair row and
                // labels back to the state held in pinMode.
                final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(PinRepairManager.this,
                        titleId, viewLayout, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                isOpen();
                            }
                        });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String oldPin = et.getText().toString();
                                // Three characters or fewer are rejected before any request is
                                // made; four or more are sent exactly as entered.
                                if (oldPin.length() <= 3) {
                                    UIUtils.showErrorMessage(R.string.pin_check,
                                            PinRepairManager.this);
                                } else {
                                    // The field and the button are locked during the request. The
                                    // reply re-enables the field on failure, and the state reply
                                    // re-enables the button.
                                    et.setEnabled(false);
                                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                            .setClickable(false);
                                    // This is sent from the enable/disable reply to refresh the
                                    // remaining tries. Its texts for 2 and 3 differ from the
                                    // initial ones below, so a retry reads as an error.
                                    final ResponseHandler<PinState> stateHandler = new ResponseHandler<PinState>(
                                            PinRepairManager.this) {
                                        /** {@inheritDoc} */
                                        @Override
                                        protected void onSuccess(PinState data) {
                                            // For example, a wrong PIN that leaves 2 tries
                                            // replaces pin_left_2time with pin_pwd_error4, and 1
                                            // try left keeps pin_lasttime. Any count outside 1 to
                                            // 3 closes the dialog and opens the PUK dialog.
                                            switch (data.getPinnumber()) {
                                                case 1:
                                                    pin_textview_text
                                                            .setText(getResources()
                                                                    .getString(
                                                                            R.string.pin_lasttime));
                                                    Log.i(
                                                            "time",
                                                            getResources().getString(
                                                                    R.string.pin_lasttime));
                                                    break;
                                                case 2:
                                                    pin_textview_text
                                                            .setText(getResources()
                                                                    .getString(
                                                                            R.string.pin_pwd_error4));
                                                    Log.i(
                                                            "time",
                                                            getResources().getString(
                                                                    R.string.pin_lasttime));
                                                    break;
                                                case 3:
                                                    pin_textview_text
                                                            .setText(getResources()
                                                                    .getString(
                                                                            R.string.pin_left_time3));
                                                    Log.i(
                                                            "time",
                                                            getResources().getString(
                                                                    R.string.pin_lasttime));
                                                    break;
                                                default:
                                                    dialog.dismiss();
                                                    otherDialog();
                                                    break;
                                            }
                                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                    .setClickable(true);

                                        }
                                    };
                                    final ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
                                            PinRepairManager.this) {
                                        /** {@inheritDoc} */
                                        @Override
                                        protected void onSuccess(CommonResult data) {
                                            // On success the dialog closes and checked() re-reads
                                            // the status, which flips pinMode and the checkbox for
                                            // the next toggle.
                                            if (data.isSuccess()) {
                                                dialog.dismiss();
                                                PinRepairManager.this.checked();
                                            } else {
                                                et.setEnabled(true);
                                            }
                                            // The state refresh is sent in both cases. If it
                                            // reports a count outside 1 to 3, it dismisses the
                                            // dialog and opens the PUK dialog even after a
                                            // success.
                                            DataManager.getInstance().getPinData(stateHandler);
                                        }
                                    };
                                    // Uses the same pinMode test as the title: 1 sends enablePin
                                    // and any other value sends disablePin.
                                    if (PinRepairManager.this.pinMode == 1) {
                                        DataManager.getInstance().enablePin(oldPin,
                                                handler);
                                    } else {
                                        DataManager.getInstance().disablePin(oldPin,
                                                handler);
                                    }
                                }
                            }
                        });
                Log.i("data.getPinnumber()", "" + data.getPinnumber());
                // The opening text comes from the count fetched before the dialog was built. The
                // values 1, 2 and 3 each have their own string; any other value closes this dialog
                // and opens the PUK dialog.
                switch (data.getPinnumber()) {
                    case 1:
                        pin_textview_text
                                .setText(getResources().getString(
                                        R.string.pin_lasttime));
                        break;
                    case 2:
                        pin_textview_text
                                .setText(getResources().getString(
                                        R.string.pin_left_2time));
                        break;
                    case 3:
                        pin_textview_text
                                .setText(getResources().getString(
                                        R.string.pin_left_time3));
                        break;
                    default:
                        dialog.dismiss();
                        otherDialog();
                        break;
                }

            }
        };
        DataManager.getInstance().getPinData(countHandler);
    }

    /**
     * PUK unlock dialog, where the user enters the PUK and a new PIN. The layout is inflated
     * before the state query, so the opening switch and the post-attempt handler write into the
     * same views. The PUK tries count decides whether the dialog is used at all or whether the SIM
     * error screen opens instead.
     */
    public void otherDialog() {
        final View viewLay = LayoutInflater.from(PinRepairManager.this).inflate(
                R.layout.pin_not_lock, null);
        // Captured from the outer scope, so the opening switch and the state handler both put the
        // tries message into this one view.
        final TextView pin_pinleft = (TextView) viewLay.findViewById(R.id.pin_pinleft);

        final ResponseHandler<PinState> countHandler = new ResponseHandler<PinState>(this) {
            @Override
            protected void onSuccess(final PinState data) {
                // The title is always the enable string, whatever value pinMode holds.
                int titleId = R.string.pin_enable;
                final AlertDialog dialog = ZteAlertDialog.showConfirmDialog(
                        PinRepairManager.this,
                        titleId,
                        viewLay,
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // As in firstDialog, this re-applies the main screen state from
                                // pinMode.
                                isOpen();
                            }
                        });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The entry fields are looked up again on each click from the
                                // shared layout.
                                final EditText pukOld = (EditText) viewLay
                                        .findViewById(R.id.pin_edittext_old);
                                final EditText pinNew = (EditText) viewLay
                                        .findViewById(R.id.pin_edittext_new);
                                final EditText pinConfrim = (EditText) viewLay
                                        .findViewById(R.id.pin_edittext_confirm);
                                String oldPuk = pukOld.getText().toString();
                                String newPin = pinNew.getText().toString();
                                String confrimPin = pinConfrim.getText().toString();
                                // The PUK must be exactly 8 characters. For example, 7 or 9
                                // characters show the PUK error and nothing is sent.
                                if (oldPuk.length() != 8) {
                                    UIUtils.showErrorMessage(R.string.puk_check,
                                            PinRepairManager.this);

                                } else {
                                    // The new PIN and the confirm entry each need at least 4
                                    // characters.
                                    if ((oldPuk.length() != 0) && (newPin.length() > 3)
                                            && (confrimPin.length() > 3)) {
                                        // The mismatch message shows the PUK tries count captured
                                        // when the dialog opened.
                                        if (!newPin.equals(confrimPin)) {
                                            TextView pin_pinleft1 = (TextView) viewLay
                                                    .findViewById(R.id.pin_pinleft);
                                            pin_pinleft1
                                                    .setText(getString(
                                                            R.string.pin_left_time2,
                                                            data.getPuknumber()));
                                        } else {
                                            // All inputs and the button are locked until the
                                            // replies below release them.
                                            pukOld.setEnabled(false);
                                            pinNew.setEnabled(false);
                                            pinConfrim.setEnabled(false);
                                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                    .setClickable(false);
                                            // The state query is sent from the enterPUK reply.
                                            // The query's answer drives the message and the button.
                                            final ResponseHandler<PinState> stateHandler = new ResponseHandler<PinState>(
                                                    PinRepairManager.this) {
                                                /** {@inheritDoc} */
                                                @Override
                                                protected void onSuccess(PinState data) {
                                                    // Handles the same cases as the opening switch: -1
                                                    // and 0 hand over to PinSimBad with noSIM or badSIM
                                                    // and close the dialog, and 1 shows the lock
                                                    // message. Counts 2 to 9 use puk_error_time, where
                                                    // the opening switch uses puk_error_time1, and 10
                                                    // shows the full count.
                                                    switch (data.getPuknumber()) {
                                                        case -1:
                                                            Intent intent = new Intent();
                                                            intent.putExtra("check", "noSIM");
                                                            intent.setClass(PinRepairManager.this,
                                                                    PinSimBad.class);
                                                            startActivity(intent);
                                                            dialog.dismiss();
                                                            break;
                                                        case 0: // 坏卡
                                                            Intent intentBad = new Intent();
                                                            intentBad.putExtra("check", "badSIM");
                                                            intentBad.setClass(PinRepairManager.this,
                                                                    PinSimBad.class);
                                                            startActivity(intentBad);
                                                            dialog.dismiss();
                                                            break;
                                                        case 1: // 锁死
                                                            pin_pinleft.setText(
                                                                    R.string.puk_lock_error);
                                                            break;
                                                        case 2:
                                                        case 3:
                                                        case 4:
                                                        case 5:
                                                        case 6:
                                                        case 7:
                                                        case 8:
                                                        case 9:
                                                            pin_pinleft.setText(
                                                                    getString(R.string.puk_error_time,
                                                                            data.getPuknumber()));
                                                            break;
                                                        case 10:
                                                            pin_pinleft.setText(getString(
                                                                    R.string.puk_leftt_time,
                                                                    data.getPuknumber()));
                                                            break;
                                                        default:
                                                            dialog.dismiss();
                                                            try {
                                                                Thread.sleep(1000);
                                                            } catch (InterruptedException e) {
                                                                e.printStackTrace();
                                                            }
                                                            break;
                                                    }
                                                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                                            .setClickable(true);
                                                }
                                            };
                                            final ResponseHandler<CommonResult> handler = new ResponseHandler<CommonResult>(
                                                    PinRepairManager.this) {
                                                /** {@inheritDoc} */
                                                @Override
                                                protected void onSuccess(CommonResult data) {
                                                    // Success is judged by a result string equal to
                                                    // "success", not by isSuccess() as in the other two
                                                    // dialogs; on success checked() re-reads the status.
                                                    if ("success".equals(data.getResult())) {
                                                        dialog.dismiss();
                                                        PinRepairManager.this.checked();
                                                    } else {
                                                        pukOld.setEnabled(true);
                                                        pinNew.setEnabled(true);
                                                        pinConfrim.setEnabled(true);
                                                    }
                                                    // The state query is sent in both cases, so a PUK
                                                    // count of -1 or 0 after the attempt still moves to
                                                    // PinSimBad.
                                                    DataManager.getInstance().getPinData(stateHandler);
                                                }
                                            };
                                            // Only the PUK and the new PIN are sent; the confirm
                                            // value stays local.
                                            DataManager.getInstance().enterPUK(oldPuk, newPin,
                                                    handler);
                                        }
                                    } else {
                                        UIUtils.showErrorMessage(R.string.pin_check,
                                                PinRepairManager.this);
                                    }
                                }
                            }
                        });
                Log.i("SIM  out", "" + data.getPuknumber());
                // Sets the opening text and routing from the PUK count. For example, 10 shows the
                // full count, 5 shows the count with puk_error_time1, 1 shows the lock message,
                // and -1 opens PinSimBad with noSIM.
                switch (data.getPuknumber()) {
                    case -1:
                        Intent intent = new Intent();
                        intent.putExtra("check", "noSIM");
                        intent.setClass(PinRepairManager.this, PinSimBad.class);
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    case 0: // 坏卡
                        Intent intentBad = new Intent();
                        intentBad.putExtra("check", "badSIM");
                        intentBad.setClass(PinRepairManager.this, PinSimBad.class);
                        startActivity(intentBad);
                        dialog.dismiss();
                        break;
                    case 1: // 锁死
                        pin_pinleft.setText(R.string.puk_lock_error);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        pin_pinleft.setText(
                                getString(R.string.puk_error_time1, data.getPuknumber()));
                        break;
                    case 10:
                        pin_pinleft.setText(getString(R.string.puk_leftt_time, data.getPuknumber()));
                        break;
                    default:
                        dialog.dismiss();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
        DataManager.getInstance().getPinData(countHandler);
    }

    /**
     * Redraws the main screen from pinMode without a request. A pinMode of 1 matches status 0 in
     * checked() (unchecked, repair row not clickable, CLOSE label shown), and any other value
     * matches status 1.
     */
    public void isOpen() {
        final CheckBox cb = (CheckBox) findViewById(R.id.pin_start_checkBox);
        final LinearLayout repairPin = (LinearLayout) findViewById(R.id.LinearLayout_repair_pin);
        final TextView textRepairPinOpen = (TextView) findViewById(
                R.id.TextView_repair_pinOPEN);
        final TextView textRepairPinClose = (TextView) findViewById(
                R.id.TextView_repair_pinCLOSE);
        if (this.pinMode == 1) {
            cb.setChecked(false);
            repairPin.setClickable(false);
            textRepairPinClose.setVisibility(View.VISIBLE);
            textRepairPinOpen.setVisibility(View.GONE);
        } else {
            cb.setChecked(true);
            repairPin.setClickable(true);
            textRepairPinClose.setVisibility(View.GONE);
            textRepairPinOpen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the PIN state and sets both the screen and pinMode from pin_status. It runs on every
     * resume and after a successful enable, disable or PUK unlock.
     */
    public void checked() {
        final ResponseHandler<PinState> handler = new ResponseHandler<PinState>(this) {
            // These view fields are looked up when the handler is created, that is, when checked()
            // is called, so the content view must already be set.
            final CheckBox cb = (CheckBox) PinRepairManager.this
                    .findViewById(R.id.pin_start_checkBox);
            final LinearLayout repairPin = (LinearLayout) PinRepairManager.this
                    .findViewById(R.id.LinearLayout_repair_pin);
            final TextView textRepairPinOpen = (TextView) PinRepairManager.this
                    .findViewById(R.id.TextView_repair_pinOPEN);
            final TextView textRepairPinClose = (TextView) PinRepairManager.this
                    .findViewById(R.id.TextView_repair_pinCLOSE);

            /** {@inheritDoc} */
            @Override
            public void onSuccess(PinState data) {
                Log.i("data.getPin_status()", "" + data.getPin_status());
                // Status 1 means PIN checking is on: checkbox ticked, repair row clickable, and
                // pinMode 0 so the next toggle disables. Status 0 and any unknown value are
                // treated as off, with pinMode 1 so the next toggle enables.
                switch (data.getPin_status()) {
                    case 0:
                        cb.setChecked(false);
                        PinRepairManager.this.pinMode = 1;
                        repairPin.setClickable(false);
                        textRepairPinClose.setVisibility(View.VISIBLE);
                        textRepairPinOpen.setVisibility(View.GONE);
                        break;
                    case 1:
                        cb.setChecked(true);
                        PinRepairManager.this.pinMode = 0;
                        repairPin.setClickable(true);
                        textRepairPinClose.setVisibility(View.GONE);
                        textRepairPinOpen.setVisibility(View.VISIBLE);
                        break;
                    default:
                        cb.setChecked(false);
                        PinRepairManager.this.pinMode = 1;
                        repairPin.setClickable(false);
                        textRepairPinClose.setVisibility(View.VISIBLE);
                        textRepairPinOpen.setVisibility(View.GONE);
                        break;
                }
            }
        };
        DataManager.getInstance().getPinData(handler);
    }
}
