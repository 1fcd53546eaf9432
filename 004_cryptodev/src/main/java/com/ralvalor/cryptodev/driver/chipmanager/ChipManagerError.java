/*
 * Error callback for the chip-manager range 3000 to 4000. Platform codes become chip-manager codes
 * by subtracting 14000, and chip-manager codes become platform codes by adding 14000; getComment
 * uses this to pick the message text.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import com.ralvalor.cryptodev.error.ErrorCallback;

//芯片管家错误
public class ChipManagerError extends ErrorCallback {

	//芯片管家错误范围
	private static final int E_CM_START = 3000;
	private static final int E_CM_END = 4000;
	
	@Override
	public int getErrorBegin() {
		return E_CM_START;
	}
	
	@Override
	public int getErrorEnd() {
		return E_CM_END;
	}

	@Override
	public String getComment(int errCode) {
		//错误转换
		return getCMErrorText(errorToCM(errCode));
	}
	
	//转换芯片管家错误， 到平台错误
	public static int errorFromCM(int errCode) {
		// Example: chip-manager code -10003 becomes platform code 3997, which lies inside the
		// range.
		return errCode + 14000;
	}
	//转换平台错误到芯片管家错误
	public static int errorToCM(int errCode) {
		return errCode - 14000;
	}
	
	private String getCMErrorText(int cmCode) {
		switch (cmCode) {
		case -10003:
			return "设备不存在!";
		case -10002:
			return "设备不存在!";
		}
		
		// Codes with no specific text get a generic message that includes the chip-manager code.
		return "芯片管家错误" + cmCode + "请查阅芯片管家接口文档";
	}
}
