package com.syvovik.huiban.parent.util;

/**
 * The progress dialog of an update download; MainActivity only declares a field of this type.
 */
public class CommonProgressDialog {
}
