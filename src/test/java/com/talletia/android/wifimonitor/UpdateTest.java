/*
 * Robolectric tests that drive the update screen through auto-check settings, version checks,
 * downloads and the new-version notice, against a router whose state is read and advanced by the
 * test. Progress is followed by waiting on router state keys and on the newest AlertDialog showing
 * a given string resource, then clicking its buttons. The helpers build on each other: openUpdate
 * waits for the screen to load, checkNow starts a check and advances the router past it, and
 * checkAndDownload confirms the found version until a download dialog is open.
 */
package com.talletia.android.wifimonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;
import com.talletia.android.wifimonitor.activity.update.Update;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import router.Device;

public class UpdateTest extends AppTest {
    /**
     * The screen under test. It is replaced when a test rebuilds the activity, so dialogSaying
     * resolves strings against the current instance.
     */
    private Update update;

    private void openUpdate() {
        update = open(Update.class);
        // The current version text appearing means the screen has loaded its data from the router.
        Device.waitFor(() -> "WM_V1.0.0B01".equals(text(update.findViewById(R.id.update_textview_currentversion))));
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        // A dialog without a message yields "", so the equals check in dialogSaying never meets
        // null.
        return message == null ? "" : message.toString();
    }

    /** Waits until the newest dialog shows the given message. */
    private AlertDialog dialogSaying(int res) {
        String text = update.getString(res);
        // The newest dialog may be an older one that has closed, so it must be showing and carry
        // the expected text.
        Device.waitFor(() -> latest() != null && latest().isShowing() && text.equals(message(latest())));
        return latest();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets work the button listener posted to the main looper finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Check now, at home: the check starts at once and ends after the router's check time. */
    private void checkNow() {
        update.CheckNewVersion(null);
        Device.waitFor(() -> latest() instanceof ProgressDialog && latest().isShowing());
        // The check must have reached the router before time is advanced, so the three units run
        // from the start of the check.
        Device.waitFor(() -> "version_checking".equals(router.get("new_version_state")));
        router.advance(3);
    }

    /** Check now, up to the "new version found" question, confirmed: the download starts. */
    private AlertDialog checkAndDownload() {
        checkNow();
        // In these dialogs the negative button is the confirming one: here it accepts the new
        // version and starts the download.
        click(dialogSaying(R.string.update_packagechecked), AlertDialog.BUTTON_NEGATIVE);
        Device.waitFor(() -> "downloading".equals(router.get("current_upgrade_state")));
        AlertDialog download = latest();
        assertTrue(download.isShowing());
        return download;
    }

    @Test
    public void showsVersionAndSavesAutoCheckSetting() {
        openUpdate();
        CheckBox box = update.findViewById(R.id.update_checkBox);
        Device.waitFor(box::isChecked);
        box.setChecked(false);
        // Unticking stores UpgMode "0" and leaves the interval at 15 days.
        Device.waitFor(() -> "0".equals(router.get("UpgMode")));
        assertEquals("15", router.get("UpgIntervalDay"));

        // Ticking the box asks for the setting; cancelling unticks it and sends nothing.
        box.setChecked(true);
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(box.isChecked());

        update.onClickAutoUpdate(null);
        AlertDialog dialog = latest();
        Spinner interval = dialog.findViewById(R.id.update_spinner_time);
        CheckBox roam = dialog.findViewById(R.id.roam_checkBox);
        // The stored 15-day interval sits at spinner position 1. Choosing position 0 stores "1",
        // and the roaming box stores UpgRoamPermission "1".
        assertEquals(1, interval.getSelectedItemPosition());
        assertFalse(roam.isChecked());
        interval.setSelection(0);
        roam.setChecked(true);
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        Device.waitFor(box::isChecked);
        assertEquals("1", router.get("UpgMode"));
        assertEquals("1", router.get("UpgIntervalDay"));
        assertEquals("1", router.get("UpgRoamPermission"));
    }

    @Test
    public void checkFindsNewVersionDownloadsAndInstalls() throws Exception {
        openUpdate();
        AlertDialog download = checkAndDownload();
        TextView percent = download.findViewById(R.id.download_update_percent);
        TextView sizes = download.findViewById(R.id.download_update_percentsize);
        router.advance(3);
        // After three more units some whole number of megabytes out of 10 MB is shown, and the
        // percent label matches the progress bar.
        Device.waitFor(() -> text(sizes).matches("[1-9]\\d*MB/10MB"));
        assertEquals(text(percent), ((ProgressBar) download.findViewById(R.id.download_progressbar)).getProgress() + "%");

        // Ten more units finish the download. Confirming the success dialog closes the download
        // dialog and opens the login screen.
        router.advance(10);
        click(dialogSaying(R.string.ota_update_success), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(download.isShowing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void roamingConfirmOnlyWhenRoaming() {
        openUpdate();
        checkNow();
        // The first result is dismissed so the waits that follow can only match dialogs from the
        // second check.
        dialogSaying(R.string.update_packagechecked).dismiss();

        // While the SIM reports international roaming, a confirmation comes before the check, and
        // only after it is confirmed does the progress dialog appear.
        router.set("simcard_roam", "International");
        update.CheckNewVersion(null);
        click(dialogSaying(R.string.update_roammessage), AlertDialog.BUTTON_NEGATIVE);
        Device.waitFor(() -> latest() instanceof ProgressDialog);
        Device.waitFor(() -> "version_checking".equals(router.get("new_version_state")));
        router.advance(3);
        dialogSaying(R.string.update_packagechecked);
    }

    @Test
    public void checkReportsLatestVersionAndFailure() {
        openUpdate();
        // An empty new-version value makes the check report the latest version. An unreachable
        // server makes it report failure.
        router.set("upgrade_new_version", "");
        checkNow();
        click(dialogSaying(R.string.update_latestpackage), AlertDialog.BUTTON_NEGATIVE);

        router.set("upgrade_server_reachable", "0");
        checkNow();
        dialogSaying(R.string.update_failed);
    }

    @Test
    public void cancelledOrFailedDownloadCanBeRetried() {
        openUpdate();
        AlertDialog download = checkAndDownload();

        // Declining the cancel reopens the download dialog; confirming it stops the download.
        click(download, AlertDialog.BUTTON_NEGATIVE);
        // Here the positive button declines the cancel and the negative button confirms it, after
        // which the router returns to fota_idle.
        click(dialogSaying(R.string.update_cancelmessage), AlertDialog.BUTTON_POSITIVE);
        assertTrue(latest().findViewById(R.id.download_progressbar) != null && latest().isShowing());
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        click(dialogSaying(R.string.update_cancelmessage), AlertDialog.BUTTON_NEGATIVE);
        Device.waitFor(() -> "fota_idle".equals(router.get("current_upgrade_state")));

        // At 10 percent battery, accepting the new version gives the low-power warning instead of
        // a download. At 85 percent the download starts.
        router.set("battery_vol_percent", "10");
        checkNow();
        click(dialogSaying(R.string.update_packagechecked), AlertDialog.BUTTON_NEGATIVE);
        click(dialogSaying(R.string.update_powerunenough), AlertDialog.BUTTON_NEGATIVE);

        router.set("battery_vol_percent", "85");
        checkAndDownload();
        // Setting the router state directly to verify_failed is enough for the screen to report a
        // package error.
        router.set("current_upgrade_state", "verify_failed");
        dialogSaying(R.string.update_packageerror);
    }

    @Test
    public void newVersionNoticeOpensUpdateAndStartsDownload() throws Exception {
        openUpdate();
        // The notice shows once a day; the device clock starts in 1970, the day of "never shown".
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("HAS_NEW_VERSION"));
        click(dialogSaying(R.string.ota_new_version), AlertDialog.BUTTON_NEGATIVE);
        // The notice opens the update screen with the "update" extra set, and that screen starts
        // the download without a new check.
        Intent intent = shadowOf(update).peekNextStartedActivity();
        assertTrue(intent.getBooleanExtra("update", false));
        ActivityController<Update> screen = Robolectric.buildActivity(Update.class, intent).setup();
        update = screen.get();
        Device.waitFor(() -> "downloading".equals(router.get("current_upgrade_state")));
        AlertDialog download = latest();
        assertTrue(download.findViewById(R.id.download_progressbar) != null);

        router.set("current_upgrade_state", "download_failed");
        // A download_failed state replaces the download dialog with the failure message.
        AlertDialog failed = dialogSaying(R.string.update_downloadfailed);
        assertFalse(download.isShowing());
        // Coming back to the screen starts no second download.
        screen.pause().resume();
        assertSame(failed, latest());
    }
}
