/*
 * Callback a driver calls to report that its device list was refreshed.
 */
package com.ralvalor.cryptodev.driver;

public interface DriverDevChangedListener {
	public void onDevChanged(IDevDriver driver);
}
