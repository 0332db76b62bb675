package com.selectpic.library;

/**
 * Stand-in for the image picker library's IBack (the library is not to be had): told when the
 * user leaves the picker without choosing.
 */
public interface IBack {
    void exit();
}
