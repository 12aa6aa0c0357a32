// The program's host for the README's start command (mvn test -Dtest=AppHost): Robolectric runs the
// app from its launcher against the stub API server on 127.0.0.1, through Main's first-use sync,
// and prints what the app shows. With -Dserver=off no server listens at the app's API address.
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.bridania.AppTestBase;
import com.bridania.activity.SplashScreen;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.midasapp.Main;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppHost extends AppTestBase {

    @Test
    public void run() throws Exception {
        try {
            if ("off".equals(System.getProperty("server"))) {
                FunctionAndParameter.API_URL = "http://127.0.0.1:9/api.php";
                Constant.CONNECTIVITY_PROBE = "http://127.0.0.1:9/";
            }
            System.out.println("[host] API: " + FunctionAndParameter.API_URL);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
            System.out.println("[host] on screen: " + splash.getClass().getName() + ", asking for "
                    + String.join(", ", shadowOf(splash).getLastRequestedPermission().requestedPermissions));
            // The user grants storage
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            splash.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // Past the permission request, the splash screen starts Main
            final Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null
                    && Main.class.getName().equals(next[0].getComponent().getClassName()));
            main = Robolectric.buildActivity(Main.class, next[0]).setup().get();
            System.out.println("[host] on screen: " + main.getClass().getName());
            System.out.println("[host] page loaded: " + shadowOf(main.webView).getLastLoadedUrl());
            // The first-use sync is over when no progress dialog (one without a message) shows
            waitFor(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(android.R.id.message) == null) {
                        return false;
                    }
                }
                return true;
            });
            for (String table : Constant.ITEMTOSYNC) {
                String text = file(Constant.JSONPATH + table + ".json");
                System.out.println("[host] " + table + ".json: " + (text.isEmpty() ? "missing" : new JSONArray(text).length() + " row(s)"));
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    TextView message = (TextView) dialog.findViewById(android.R.id.message);
                    System.out.println("[host] dialog: " + shadowOf(dialog).getTitle() + ": " + message.getText());
                }
            }
        } finally {
            server.stop();
            server = null;
        }
    }
}
