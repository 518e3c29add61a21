package com.belsarix.barcodescansdk;

/**
 * Layout IDs, taken from the R that aapt generates.
 */
public final class LayoutRes
{
    public static final int activity_camera = R.layout.activity_camera;
}
