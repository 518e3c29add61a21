/*
 * Marker interface that declares no methods.
 */
package com.belsarix.barcodescansdk;

public interface ScanResultSink {}
