package com.tstudy.blepenlib.data;

/**
 * Stand-in for the Tstudy pen SDK's BleDevice (the SDK drives a Bluetooth pen and is not to be
 * had): a pen found by a scan, known by its MAC address.
 */
public class BleDevice {
    private final String mac;

    public BleDevice(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "BleDevice{" + mac + "}";
    }
}
