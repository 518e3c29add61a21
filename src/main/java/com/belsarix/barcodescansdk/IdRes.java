package com.belsarix.barcodescansdk;

/**
 * View IDs, taken from the R that aapt generates.
 */
public final class IdRes
{
    public static final int custom = R.id.custom;
    public static final int texture = R.id.texture;
}
