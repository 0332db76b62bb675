package com.tqltech.tqlpencomm;

/**
 * Stand-in for the TQL pen SDK's dot (the SDK talks to a Bluetooth pen and is not to be had):
 * one point the pen reports, with the fields the pen library reads.
 * x and y are whole units, fx and fy their hundredths; BookID and PageID name the paper page.
 */
public class Dot {
    public enum DotType {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public int x;
    public int y;
    public int fx;
    public int fy;
    public int force;
    public int BookID;
    public int PageID;
    public long timelong;
    public DotType type;

    @Override
    public String toString() {
        return "Dot{" + type + " " + x + "." + fx + "," + y + "." + fy + " force=" + force
                + " book=" + BookID + " page=" + PageID + " time=" + timelong + "}";
    }
}
