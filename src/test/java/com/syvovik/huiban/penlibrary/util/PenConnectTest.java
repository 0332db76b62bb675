/*
 * Drives PenConnectModule through JsSide calls and checks what Android records in response. This
 * covers which pen service initPen starts or stops, and the permission, Bluetooth and location
 * requests made before a pen call proceeds. It also covers the BLE scan callbacks registered and
 * cleared around scanning and connecting. Robolectric shadows supply the Bluetooth adapter, LE
 * scanner and location manager, and found() pushes a scan result into every registered callback so
 * a test can play the part of a nearby pen.
 */
package com.syvovik.huiban.penlibrary.util;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.service.BluePenService;
import com.syvovik.huiban.penlibrary.service.TstudyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PenConnectTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Application app = RuntimeEnvironment.getApplication();
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide();
    }

    @After
    public void tearDown() {
        // Constant.penType is static, so a test that switches pen type would otherwise carry it
        // into the next test.
        Constant.penType = Constant.PEN_TYPE_TSTUDY;
    }

    /**
     * Grants the three permissions and enables Bluetooth and the GPS provider, the conditions the
     * pen calls below check before reaching the scanner.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private Set<ScanCallback> scans() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        return scanner.getScanCallbacks();
    }

    /**
     * Reports a device with the given address, RSSI -50, to every scan callback registered at this
     * moment.
     */
    private void found(String mac) {
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), null, -50, 0);
        for (ScanCallback callback : scans()) {
            callback.onScanResult(0, result);
        }
    }

    @Test
    public void initPenStartsThePenServiceAndEmptyLoginStopsBoth() {
        js.call("PenConnectModule", "initPen", "{\"stuId\":\"1001\",\"penType\":2,\"penSourceName\":\"TSD\"}", null);
        assertEquals("1001", Constant.stuId);
        assertEquals(2, Constant.penType);
        assertEquals("TSD", Constant.penSourceName);
        // penType 2 starts TstudyService and penType 1 starts BluePenService, read from the next
        // service start Robolectric recorded.
        assertEquals(TstudyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        js.call("PenConnectModule", "initPen", "{\"stuId\":\"1002\",\"penType\":1,\"penSourceName\":\"TQL\"}", null);
        assertEquals(1, Constant.penType);
        assertEquals(BluePenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // An empty argument clears the student id and stops both services, TstudyService first.
        js.call("PenConnectModule", "initPen", "", null);
        assertNull(Constant.stuId);
        assertEquals(TstudyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(BluePenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Each of the three initPen calls answers its callback with the same string.
        assertArrayEquals(new Object[]{"1.4.4", "1.4.4", "1.4.4"}, js.callbacks.toArray());
    }

    @Test
    public void penCallsAskForPermissionsBluetoothAndGpsFirst() {
        ShadowActivity activity = shadowOf(js.activity);
        // Without permissions, scanPen requests all three at once with request code 10012 and
        // starts exactly one activity for result with the same code.
        js.call("PenConnectModule", "scanPen");
        assertEquals(10012, activity.getLastRequestedPermission().requestCode);
        assertEquals(3, activity.getLastRequestedPermission().requestedPermissions.length);
        assertEquals(10012, activity.getNextStartedActivityForResult().requestCode);
        assertNull(activity.getNextStartedActivityForResult());
        grantAll();
        // Permissions and GPS are granted but Bluetooth is off, so every pen call in the loop must
        // ask to enable Bluetooth under request code 10014.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        for (String method : new String[]{"scanPen", "scanPenAndConnect", "connectPen", "cancelScan", "getPenBattery"}) {
            // Only the connect calls take the MAC argument; "onnect" matches scanPenAndConnect and
            // connectPen, while disConnectPen is checked separately below.
            js.call("PenConnectModule", method, method.contains("onnect") ? new Object[]{MAC} : new Object[0]);
            ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
            assertEquals(method, BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
            assertEquals(10014, started.requestCode);
        }
        js.call("PenConnectModule", "disConnectPen", MAC);
        // disConnectPen starts nothing even with Bluetooth off.
        assertNull(activity.getNextStartedActivityForResult());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth back on but GPS off, the user is sent to location settings under request
        // code 10011 instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        js.call("PenConnectModule", "scanPen");
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started.intent.getAction());
        assertEquals(10011, started.requestCode);
    }

    @Test
    public void scanFindsThePenAndTheUnlicensedConnectFails() {
        js.login();
        grantAll();
        js.call("PenConnectModule", "scanPen");
        // scanPen registers exactly one LE scan callback and cancelScan removes it.
        assertEquals(1, scans().size());
        js.call("PenConnectModule", "cancelScan");
        assertTrue(scans().isEmpty());
        js.call("PenConnectModule", "scanPenAndConnect", MAC);
        // A result from another address keeps the scan running and raises no event; the requested
        // address stops the scan and the connect that follows fails with code 1004.
        found("AA:BB:CC:DD:EE:02");
        assertEquals(1, scans().size());
        assertTrue(js.events.isEmpty());
        found(MAC);
        assertTrue(scans().isEmpty());
        assertEquals("[EventConnectFail 1004]", js.events.toString());
        // connectPen goes through the same scan-and-match path and adds a second failure event.
        js.call("PenConnectModule", "connectPen", MAC);
        found(MAC);
        assertEquals("[EventConnectFail 1004, EventConnectFail 1004]", js.events.toString());
    }

    @Test
    public void tqlConnectFailsThroughBluePenService() {
        js.call("PenConnectModule", "initPen", "{\"stuId\":\"1001\",\"penType\":1,\"penSourceName\":\"TQL\"}", null);
        // The started BluePenService is run, after which connectPen takes the TQL path: it
        // registers no scan and fails directly.
        js.runStartedServices();
        grantAll();
        js.call("PenConnectModule", "connectPen", MAC);
        assertTrue(scans().isEmpty());
        assertEquals("[EventConnectFail 1004]", js.events.toString());
    }
}
