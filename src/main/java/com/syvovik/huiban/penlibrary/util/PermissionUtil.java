package com.syvovik.huiban.penlibrary.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.syvovik.huiban.penlibrary.PenLibraryInit;

import java.util.ArrayList;
import java.util.List;

/**
 * What the pen needs before it can be used: the permissions, Bluetooth and location (GPS). The
 * answers come back to MainActivity under the request codes below.
 */
public class PermissionUtil {
    public static final int REQUEST_GPS = 10011;
    public static final int REQUEST_PERMISSIONS = 10012;
    public static final int REQUEST_BLUETOOTH = 10014;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Bluetooth and location (GPS) are both on.
     */
    public static boolean checkBlueAndGps() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        LocationManager locationManager = (LocationManager) PenLibraryInit.getmApplication().getSystemService(Context.LOCATION_SERVICE);
        return adapter != null && adapter.isEnabled()
                && locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when everything is there; otherwise asks for the first thing missing (the permissions,
     * then Bluetooth, then location) and returns false.
     */
    public static boolean checkPermissionAndOpen() {
        Activity activity = PenLibraryInit.getmActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
            return false;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH);
            return false;
        }
        if (!checkBlueAndGps()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS);
            return false;
        }
        return true;
    }
}
