/*
 * Robolectric tests that hand MainActivity its permission and activity results directly and check
 * which screen it starts, which toast it shows or which event it sends to JS. Each test begins
 * from a logged-in JsSide, so the pen service has already run. Results are delivered by calling
 * onRequestPermissionsResult and onActivityResult by hand. Started screens are then read from the
 * shadow activity's queue in the order they were started.
 */
package com.syvovik.huiban.parent;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.syvovik.huiban.JsSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityResultsTest {
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        // Provider roots are dropped before the activity is built, so URIs compared below resolve
        // against this test's storage folders.
        PhotoAndCameraTest.forgetFileProviderRoots();
        js = new JsSide();
        js.login();
    }

    @Test
    public void installPermissionOpensTheUpdateApkOrTheUnknownSourcesSettings() {
        // apkName has to be set before the result arrives: with request code 55 and a grant, the
        // activity opens this file in the app's external Downloads folder through the provider
        // authority.
        js.activity.apkName = "update-1.4.5.apk";
        File apk = new File(js.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), js.activity.apkName);
        String[] install = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
        js.activity.onRequestPermissionsResult(55, install, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent installer = shadowOf(js.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(FileProvider.getUriForFile(js.activity, PhotoAndCameraTest.PROVIDER, apk), installer.getData());

        // The same request code with a denial opens the unknown-sources settings screen instead of
        // the installer.
        js.activity.onRequestPermissionsResult(55, install, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(js.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothAndGpsResultReportsThemOffAndRefusalsToast() {
        // With GPS and Bluetooth both on, result 10011 must not send the failure event; turning
        // Bluetooth off alone makes the same result send EventConnectFail 1005.
        shadowOf((LocationManager) js.activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        js.activity.onActivityResult(10011, Activity.RESULT_OK, null);
        assertFalse(js.events.contains("EventConnectFail 1005"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        js.activity.onActivityResult(10011, Activity.RESULT_OK, null);
        assertTrue(js.events.contains("EventConnectFail 1005"));

        // Cancelled results for 10014 and 10012 each show their own refusal text, and only the
        // latest toast is checked after each call.
        js.activity.onActivityResult(10014, Activity.RESULT_CANCELED, null);
        assertEquals("拒绝蓝牙权限", ShadowToast.getTextOfLatestToast());
        js.activity.onActivityResult(10012, Activity.RESULT_CANCELED, null);
        assertEquals("拒绝定位权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayResultAsksAgainAfterHalfASecondWhileNotAllowed() {
        // With overlays allowed, result 4444 starts nothing, even after 500 ms of main-looper
        // time.
        ShadowSettings.setCanDrawOverlays(true);
        js.activity.onActivityResult(4444, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(js.activity).getNextStartedActivityForResult());

        ShadowSettings.setCanDrawOverlays(false);
        js.activity.onActivityResult(4444, Activity.RESULT_OK, null);
        // With overlays refused, the overlay permission screen is asked for again exactly at 500
        // ms: nothing at 499 ms, then one more millisecond yields a request for this package under
        // the same code 4444.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(js.activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        ShadowActivity.IntentForResult again = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, again.intent.getAction());
        assertEquals("package:" + js.activity.getPackageName(), again.intent.getDataString());
        assertEquals(4444, again.requestCode);
    }
}
