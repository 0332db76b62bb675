package com.tstudy.blepenlib.data;

/**
 * Stand-in for the Tstudy pen SDK's CoordinateInfo: one point the pen reports on its stream.
 * state is -26 pen down, -114 move, -25 pen up; pageAddress names the paper page.
 */
public class CoordinateInfo {
    public int state;
    public String pageAddress;
    public int coordX;
    public int coordY;
    public int coordForce;
    public int strokeNum;
    public long timeLong;
    public boolean isOFFLine;
    public int offLineDateCurrentSize;
    public int offLineDataAllSize;
}
