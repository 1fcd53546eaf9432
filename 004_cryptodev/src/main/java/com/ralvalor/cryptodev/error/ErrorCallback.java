/*
 * Describes a handler for the half-open error-code range [begin, end) that supplies text for a
 * code; handlers with equal bounds count as equal.
 */
package com.ralvalor.cryptodev.error;

public abstract class ErrorCallback {
	public abstract int getErrorBegin();
	public abstract int getErrorEnd();
	public abstract String getComment(int errorCode);
	
	public boolean equals(Object other) {
		if (other instanceof ErrorCallback) {
			ErrorCallback cb = (ErrorCallback) other;
			return getErrorBegin() == (cb.getErrorBegin() ) &&
					getErrorEnd() == cb.getErrorEnd();
		} else 
			return false;
	}
}
