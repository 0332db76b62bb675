package com.tqltech.tqlpencomm;

/**
 * Stand-in for the TQL pen SDK's PenStatus (the SDK talks to a Bluetooth pen and is not to be
 * had): the pen's settings as one report; the pen library reads none of them.
 */
public class PenStatus {
}
