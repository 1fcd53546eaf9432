/*
 * Turns native key error codes into the 2000 to 3000 band that this callback reports through
 * getErrorBegin and getErrorEnd, and back again. It also builds localized messages from string
 * resources. The same formula, 2010 minus the code, is used in both directions, and applying it
 * twice gives the original value back.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.content.Context;

import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.R;
import com.ralvalor.cryptodev.error.ErrorCallback;
import com.ralvalor.cryptodev.error.SysError;

public class XdjaError extends ErrorCallback {

	private final static int E_XDJA_START = 2000;
	private final static int E_XDJA_END   = 3000;
	
	@Override
	public int getErrorBegin() {
		return E_XDJA_START;
	}

	@Override
	public int getErrorEnd() {
		return E_XDJA_END;
	}

	@Override
	public String getComment(int errCode) {
		// The incoming code is in the mapped band, so errorFromXdja turns it back into the native
		// value: 2030 becomes 2010 - 2030 = -20, which selects the file-not-exist text.
		return getXdjaErrorText(errorFromXdja(errCode));
	}

	public static boolean inXdjaErrorRange(int errorFromKernel) {
		// Checks a raw native return value against the bounds -200 and 10 of SysError.inRange.
		return SysError.inRange(errorFromKernel,-200,10);
	}
	
	public static int errorFromXdja(int errCode) {
		// Zero stays zero, meaning success. Otherwise the result is 2010 - errCode: native -20
		// gives 2030, and native 1 gives 2009.
		return errCode == 0 ? 0 : E_XDJA_START+10-errCode;
	}

	public static int errorToXdja(int errCode) {
		// Same formula, but only for codes within the band. 2030 gives -20, and anything outside
		// the band gives 1000.
		if (SysError.inRange(errCode, E_XDJA_START, E_XDJA_END)) {
			return  E_XDJA_START+10-errCode;
		}
		return 1000;
	}
	
	private String getXdjaErrorText(int errCode) {
		// Resources come from the manager's context, so the manager must already hold a context.
		Context context = CryptoDevManager.getInstance().getContext();
		switch (errCode) {
		case -99:
			return context.getString(R.string.xkr_not_activated);
		case -98:
			return context.getString(R.string.xkr_not_support);
		case -97:
			return context.getString(R.string.xkr_no_key);
		case -95:
			return context.getString(R.string.xkr_malloc_falid);
		case -51:
			return context.getString(R.string.xkr_getmountpath_faild);
		case -50:
			return context.getString(R.string.xkr_sign_verify);
		case -49:
			return context.getString(R.string.xkr_bad_cert);
		case -48:
			return context.getString(R.string.xkr_tlock_timeout);
		case -47:
			return context.getString(R.string.xkr_tlock_faild);
		case -46:
			return context.getString(R.string.xkr_rsa_not_find);
		case -45:
			return context.getString(R.string.xkr_exauth_fail);
		case -44:
			return context.getString(R.string.xkr_data_nocorrent);
		case -43:
			return context.getString(R.string.xkr_dgi_not_support);
		case -42:
			return context.getString(R.string.xkr_not_find_data);
		case -41:
			return context.getString(R.string.xkr_decrypt_fail);
		case -40:
			return context.getString(R.string.xkr_condition);
		case -39:
			return context.getString(R.string.xkr_sign_cancel);
		case -38:
			return context.getString(R.string.xkr_sign_confirm);
		case -37:
			return context.getString(R.string.xkr_bad_prikey);
		case -36:
			return context.getString(R.string.xkr_rsapublic_failed);
		case -35:
			return context.getString(R.string.xkr_hash_failed);
		case -34:
			return context.getString(R.string.xkr_bad_pubkey);
		case -33:
			return context.getString(R.string.xkr_wrong_key_type);
		case -32:
			return context.getString(R.string.xkr_key_not_exist);
		case -31:
			return context.getString(R.string.xkr_keyfile_not_exist);
		case -30:
			return context.getString(R.string.xkr_wrong_mac);
		case -29:
			return context.getString(R.string.xkr_invalid_data);
		case -28:
			return context.getString(R.string.xkr_no_this_cmd);
		case -27:
			return context.getString(R.string.xkr_wrong_le);
		case -26:
			return context.getString(R.string.xkr_card_locked);
		case -25:
			return context.getString(R.string.xkr_wrong_state);
		case -24:
			return context.getString(R.string.xkr_file_content);
		case -23:
			return context.getString(R.string.xkr_file_exist);
		case -22:
			return context.getString(R.string.xkr_not_get_random);
		case -21:
			return context.getString(R.string.xkr_no_file_space);
		case -20:
			return context.getString(R.string.xkr_file_not_exist);
		case -19:
			return context.getString(R.string.xkr_app_locked);
		case -18:
			return context.getString(R.string.xkr_data_parameter);
		// -16 and -10 share the key-locked text, and -3 and -2 share the I/O-failed text.
		case -16:
			return context.getString(R.string.xkr_key_locked);
		case -15:
			return context.getString(R.string.xkr_no_power);
		case -14:
			return context.getString(R.string.xkr_cmd_notmatch_fat);
			
	    case -13:
	    	return context.getString(R.string.xkr_cmd_notmatch_line);
	    case -12:
	    	return context.getString(R.string.xkr_parameter);
	    case -11:
	    	return context.getString(R.string.xkr_eeprom_write);
	    case -10:
	    	return context.getString(R.string.xkr_key_locked);
	    case -9:
	    	return context.getString(R.string.xkr_invalid_para);
	    case -8:
	    	return context.getString(R.string.xkr_outbuf_size);
	    case -7:
	    	return context.getString(R.string.xkr_datain_size);
	    case -6:
	    	return context.getString(R.string.xkr_no_role);
	    case -5:
	    	return context.getString(R.string.xkr_reset_failed);
	    case -4:
	    	return context.getString(R.string.xkr_back_data);
	    case -3:
	    	return context.getString(R.string.xkr_io_failed);
	    case -2:
	    	return context.getString(R.string.xkr_io_failed); 
	    case  -1:
	    	return context.getString(R.string.xkr_no_handle);
	    case 1:
	    case 2:
	    case 3:
	    case 4:
	    case 5:
	    case 6:
	    case 7:
	    case 8:
	    case 9:
	    	// Positive codes 1 to 9 are put between the head and tail strings; for example, 3
	    	// gives head + "3" + tail.
	    	return context.getString(R.string.xdja_pin_error_head)+errCode+context.getString(R.string.xdja_pin_error_tail);
		default:
			break;
		}
		// Unlisted codes, such as -17, 0 or anything below -99, get the unknown text.
		return context.getString(R.string.xkr_unknown); 
	}
}
