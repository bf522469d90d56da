/*
 * Shared base for the app's Robolectric tests. Before each test, bootDevice starts a Router, keeps
 * it in router for the test to prepare and read, and then boots the Device. open builds a screen
 * and runs it through its lifecycle, and loginWith drives the login screen up to the login click.
 * Subclasses use router.set and router.get to arrange device state and check what the app wrote.
 */
package com.talletia.android.wifimonitor;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.android.wifimonitor.activity.login.LoginMainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import router.Device;
import router.Router;

/**
 * Each test starts a fresh app process on a device whose Wi-Fi reaches a freshly started router.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Router router;

    @Before
    public void bootDevice() throws Exception {
        router = Router.start();
        Device.boot();
    }

    protected <T extends Activity> T open(Class<T> type) {
        // An empty intent, for screens that need no extras.
        return open(type, new Intent());
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the screen visible, so work started in
        // onResume, such as a first load, has already begun when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the login screen once it can log in, and logs in with the password. */
    protected LoginMainActivity loginWith(String password) {
        LoginMainActivity login = open(LoginMainActivity.class);
        Device.waitFor(() -> login.findViewById(R.id.login_login).isEnabled());
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_login).performClick();
        return login;
    }
}
