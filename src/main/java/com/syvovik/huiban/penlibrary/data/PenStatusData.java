package com.syvovik.huiban.penlibrary.data;

import android.content.Context;

/**
 * Keeps the pen's connection status (PEN_CONNECTING, PEN_CONNECT, PEN_DISCONNECT) in the shared
 * preferences.
 */
public class PenStatusData {
    public static void setPenStatus(Context context, String status) {
        context.getSharedPreferences("pen_status", Context.MODE_PRIVATE).edit().putString("status", status).apply();
    }
}
