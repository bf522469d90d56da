/*
 * The start: does the host's part under Robolectric. It starts the stand-in router, gives the
 * device a Wi-Fi connected to it, launches the app as the launcher does and saves what the screen
 * shows to target/start.png. Run it with: mvn test -Dtest=AppStart
 */
package router;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talletia.android.wifimonitor.activity.login.LoginWiFIActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Router.start();
        Device.boot();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity wifi = Robolectric.buildActivity(LoginWiFIActivity.class, launch).setup().get();
        Activity screen = wifi.isFinishing() ? Device.follow(wifi) : wifi;
        Device.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app shows " + screen.getClass().getSimpleName() + ": target/start.png");
    }
}
