/*
 * Turns integer error codes into localized text. Zero and the common block 1000–1999 come from app
 * string resources, and other codes go to registered ErrorCallback handlers whose ranges must not
 * overlap. setContext must be called before getErrorText, because every lookup reads resources
 * through the stored Context.
 */
package com.ralvalor.cryptodev.error;

import android.content.Context;
import android.util.Log;

import com.ralvalor.cryptodev.R;

import java.util.ArrayList;

public class SysError {
	
	public final static int SUCCESS = 0;

	private final static int E_COMMON_BEGIN = 1000;   // +0-+999
	public final static int E_UNKOWN = 1000;
	public final static int E_EXISTS = E_COMMON_BEGIN + 1;
	public final static int E_TOOMANEY = E_COMMON_BEGIN + 2;
	public final static int E_INVALID_ARG = E_COMMON_BEGIN + 3;
	public final static int E_TOOLONG = E_COMMON_BEGIN + 4;
	public final static int E_SDEJECT = E_COMMON_BEGIN + 5;
	public final static int E_NOT_EXISTS = E_COMMON_BEGIN + 6;

	private final static int E_COMMON_END = 2000;

	private Context context = null;

	private ArrayList<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();
	
	private static final String THIS_FILE = "SysError";

	/**
	 * Half-open test: begin is inside and end is not, so inRange(2000, 1000, 2000) is false.
	 */
	public static boolean inRange(int error, int begin, int end) {
		if (error >= begin && error < end)
			return true;
		else 
			return false;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * A handler with the same bounds as a registered one returns SUCCESS and nothing is added,
	 * while a handler whose range overlaps another returns E_EXISTS.
	 */
	public int registerError(ErrorCallback errorCallback) {
		if (errorCallbacks.contains(errorCallback)) {
			Log.d(THIS_FILE, "Error callback already registered");
			return SUCCESS;
		}
		int eBegin = errorCallback.getErrorBegin();
		int eEnd = errorCallback.getErrorEnd();
		for(ErrorCallback cb : errorCallbacks) {
			// Together these tests catch any overlap, e.g. new [5,10) against registered [9,20):
			// eEnd-1 = 9 lies in [9,20).
			if (inRange(eBegin, cb.getErrorBegin(), cb.getErrorEnd()) ||
					inRange(eEnd-1, cb.getErrorBegin(), cb.getErrorEnd()) ||
					inRange(cb.getErrorBegin(), eBegin, eEnd)) {
				Log.d(THIS_FILE, "Error cannot registered, has conclusion");
				return E_EXISTS;
			}
		}
		errorCallbacks.add(errorCallback);
		return SUCCESS;
	}
	
	/**
	 * The common block is checked before any handler, so handlers never receive 1000–1999.
	 * Otherwise the first matching handler wins, and an unmatched code yields the unknown text.
	 */
	public String getErrorText(int errCode) {
		if (errCode == SUCCESS) {
			return context.getString(R.string.e_success);
		} else if (inRange(errCode, E_COMMON_BEGIN, E_COMMON_END)) {
			return getCommonErrorText(errCode);
		} else {
			for (ErrorCallback cb : errorCallbacks) {
				if (inRange(errCode, cb.getErrorBegin(), cb.getErrorEnd())) {
					return cb.getComment(errCode);
				}
			}
		}
		Log.d(THIS_FILE, "Handler not found.");
		return context.getString(R.string.e_unkown);
	}
	
	public void clearErrors() {
		errorCallbacks.clear();
	}

	private String getCommonErrorText(int errCode) {
		switch(errCode) {
		case E_TOOLONG:
			return context.getString(R.string.e_toolong);
		case E_EXISTS:
			return context.getString(R.string.e_exists);
		case E_SDEJECT:
			return context.getString(R.string.e_sdeject);
		case E_TOOMANEY:
			return context.getString(R.string.e_toomany);
		case E_INVALID_ARG:
			return context.getString(R.string.e_invaid_arg);
		case E_NOT_EXISTS:
			return context.getString(R.string.e_not_exists);
		// E_UNKOWN and unassigned codes in the common block land here.
		default:
			return context.getString(R.string.e_unkown);
		}
	}
}
