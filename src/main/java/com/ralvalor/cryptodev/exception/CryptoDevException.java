/*
 * Checked exception whose message constructor also logs the message at error level.
 */
package com.ralvalor.cryptodev.exception;

import android.util.Log;

public class CryptoDevException extends Exception
{
	public CryptoDevException()
	{
		super();
	}

	public CryptoDevException(String msg)
	{
		super(msg);
		Log.e(THIS_FILE, msg);
	}
	
	private static final String THIS_FILE = "CryptoDevException";
}
