/*
 * Carries a public enabled flag that starts true, plus query methods; isOpen and isActive always
 * report false, and getLabel always returns null whatever its arguments.
 */
package com.belsarix.barcodescansdk;

public class ScanOptions
{
    public boolean enabled = true;

    public int getWidth() { throw null; }
    public int getHeight() { throw null; }
    public boolean isLocked() { throw null; }
    public int getLimit() { throw null; }
    public boolean isBusy() { throw null; }
    public boolean accepts(int c) { throw null; }
    public boolean isOpen() { return false; }
    public String format(RunPatternDetector input, boolean b) { throw null; }
    public boolean isActive() { return false; }
    public String getLabel(String text, int offset) { return null; }
}
