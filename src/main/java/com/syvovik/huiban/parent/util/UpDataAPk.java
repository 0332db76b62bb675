package com.syvovik.huiban.parent.util;

/**
 * The update manager; MainActivity only declares a field of this type.
 */
public class UpDataAPk {
}
