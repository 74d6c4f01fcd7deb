package com.velrofen.gainet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

// Runs the app against the backend stand-in, reached through the JVM's proxy settings
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    /**
     * The number the backend is told to treat as blacklisted.
     */
    static final String BLACKLISTED = "79990000005";
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets a free port be chosen; the proxy is set to the one port() reports.
        backend = new BackendServer(0, BLACKLISTED);
        // HttpURLConnection sends every http URL through this proxy, whatever its host; https
        // would need the https.proxy properties.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Requests run at once; their answers reach the screen with the next idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(views.size() - 1).performClick(); // the button comes after a message that names it
        // Runs the UI work the click posted.
        idle();
    }

    static AlertDialog dialog() {
        // Only the latest dialog is returned; earlier ones are out of reach here.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickButton(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    // The last word of the last SMS sent to this number: a code or a password
    String smsTo(String phone) {
        // Throws when no SMS was sent, and gives null when the last went to another number. A text
        // ending "... 4821" gives "4821".
        String[] last = backend.sms.get(backend.sms.size() - 1);
        return last[0].equals(phone) ? last[1].substring(last[1].lastIndexOf(' ') + 1) : null;
    }

    // A confirmed user, made on the stand-in as the sign-in screen makes one; returns its id
    String registered(String phone, String password) {
        String url = "http://backend.example/test/fri/";
        JSONParser parser = new JSONParser();
        // Order matters: confirmation uses the code from registration's SMS, and log-in needs a
        // confirmed user.
        parser.makeHttpRequest(url + "user_registration_gai.php", "GET", params("kod", "19", "password", password, "phone", phone));
        parser.makeHttpRequest(url + "user_registration_gai.php", "GET", params("kod", "20101", "checkuser", smsTo(phone)));
        return parser.makeHttpRequest(url + "user_login_gai.php", "GET", params("kod", "19", "password", password, "phone", phone)).optString("id");
    }

    static List<NameValuePair> params(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<>();
        // Names and values alternate; an odd count throws.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }
}
