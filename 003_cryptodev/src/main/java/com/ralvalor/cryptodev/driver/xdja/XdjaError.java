/*
 * Lets the error system treat internal codes from 2000 to 3000 as XDJA errors and turn them into
 * localized text. Native XDJA codes are shifted by the rule internal = 2010 - native. That rule is
 * its own inverse, so errorFromXdja and errorToXdja compute the same value, and getComment can
 * pass an internal code through errorFromXdja to recover the native code before looking up its
 * string resource.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.content.Context;

import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.R;
import com.ralvalor.cryptodev.error.ErrorCallback;
import com.ralvalor.cryptodev.error.SysError;

/**
 * XDJA错误码处理
 * @ingroup group_error
 *
 */
public class XdjaError extends ErrorCallback {
	/**
	 * These bounds are the band this callback claims through getErrorBegin and getErrorEnd; the
	 * shift constant 2010 equals E_XDJA_END - 990.
	 */
	private static final int E_XDJA_START = 2000;
	private static final int E_XDJA_END = 3000;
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
		// Example: internal code 2030 becomes 2010 - 2030 = -20, which selects the file-not-exist
		// text.
		return getXdjaErrorText(errorFromXdja(errCode));
	}

	/**
	 * 判断错误码是否是XDJA标准错误码
	 * @param errCode 错误码
	 * @return true表示是XDJA标准错误码
	 */
    public static boolean inXdjaErrorRange(int errCode) {
        // Native codes from -200 to 10 shift to internal codes 2210 down to 2000, which lie inside
        // the XDJA band; whether the bounds are inclusive follows SysError.inRange.
        return SysError.inRange(errCode, -200, 10);
    }
	
	/**
	 * 从XDJA标准错误码到内部错误码转换
	 * @param xdjaCode XDJA标准错误码
	 * @return 内部错误码
	 */
	public static int errorFromXdja(int xdjaCode) {
        // Zero stays zero rather than becoming 2010, so success is not reported as an XDJA error;
        // for example, -1 maps to 2011 and 3 maps to 2007.
        return xdjaCode == 0? 0 : E_XDJA_END - 990 - xdjaCode;
	}
	
	/**
	 * 从内部错误码到XDJA标准码转换
	 * @param code 内部错误码
	 * @return XDJA标准码
	 */
	public static int errorToXdja(int code) {
	    // Only internal codes inside the XDJA band are shifted back; for example, 2007 returns 3.
	    if(SysError.inRange(code, E_XDJA_START, E_XDJA_END)) {
	        return E_XDJA_END - 990 - code;
	    }
	    // Codes outside the band, including 0, yield 1000 rather than a native code.
	    return 1000;
	}
	
	/**
	 * 获取XDJA标准码的文本
	 * @param errCode XDJA标准错误码
	 * @return 错误描述
	 */
	private String getXdjaErrorText(int errCode)
	{
	    // The context is fetched from CryptoDevManager on every call, so the manager must already
	    // hold a Context.
	    Context	context = CryptoDevManager.getInstance().getContext();
		switch(errCode)
		{
		// Each native code has its own string resource, except that -2 and -3 share the IO-failure
		// text. Codes with no case here, such as -17, fall through to the unknown-error text.
		case -1:	return context.getString(R.string.xkr_no_handle);
		case -2:	return context.getString(R.string.xkr_io_failed);
		case -3:	return context.getString(R.string.xkr_io_failed); // 读写IO错误
		case -4:	return context.getString(R.string.xkr_back_data);
		case -5:	return context.getString(R.string.xkr_reset_failed);
		case -6:	return context.getString(R.string.xkr_no_role);
		case -7:	return context.getString(R.string.xkr_datain_size);
		case -8:	return context.getString(R.string.xkr_outbuf_size);
		case -9:	return context.getString(R.string.xkr_invalid_para);
		case -10: 	return context.getString(R.string.xkr_password);
			
		case -11: 	return context.getString(R.string.xkr_eeprom_write);
		case -12: 	return context.getString(R.string.xkr_parameter);
		case -13: 	return context.getString(R.string.xkr_cmd_notmatch_line);
		case -14: 	return context.getString(R.string.xkr_cmd_notmatch_fat);  // 与文件控制表不匹配
		case -15: 	return context.getString(R.string.xkr_no_power);  // 权限不足
		
		case -16: 	return context.getString(R.string.xkr_key_locked);
		case -18: 	return context.getString(R.string.xkr_data_parameter);
		case -19: 	return context.getString(R.string.xkr_app_locked);// 密钥或应用已锁死
		case -20: 	return context.getString(R.string.xkr_file_not_exist);//  文件不存在
		case -21: 	return context.getString(R.string.xkr_no_file_space);//  文件空间不足
		
		case -22: 	return context.getString(R.string.xkr_not_get_random); // 随机数未就绪
		case -23: 	return context.getString(R.string.xkr_file_exist);
		case -24:	return context.getString(R.string.xkr_file_content);
		case -25: 	return context.getString(R.string.xkr_wrong_state);	 // 状态错误
		case -26: 	return context.getString(R.string.xkr_card_locked);	// PIN锁死
		
		case -27: 	return context.getString(R.string.xkr_wrong_le);	    // 数据长度+校验和出错
		case -28: 	return context.getString(R.string.xkr_no_this_cmd);
		case -29: 	return context.getString(R.string.xkr_invalid_data); // 数据不正确
		case -30: 	return context.getString(R.string.xkr_wrong_mac);	// MAC校验错误
		case -31: 	return context.getString(R.string.xkr_keyfile_not_exist); // 密钥文件不存在
		
		case -32: 	return context.getString(R.string.xkr_key_not_exist); // 密钥不存在
		case -33: 	return context.getString(R.string.xkr_wrong_key_type); // 密钥类型不对，调用函数与密钥类型不耦合
		case -34: 	return context.getString(R.string.xkr_bad_pubkey);   // 公钥错误
		case -35: 	return context.getString(R.string.xkr_hash_failed); //  HASH错误
		case -36: 	return context.getString(R.string.xkr_rsapublic_failed); //  RSA公钥错误
		
		case -37: 	return context.getString(R.string.xkr_bad_prikey);   // 私钥错误
		case -38: 	return context.getString(R.string.xkr_sign_confirm); // 签名不匹配，验证没通过
		case -39: 	return context.getString(R.string.xkr_sign_cancel); // 用户取消操作
		case -40: 	return context.getString(R.string.xkr_condition);
		case -41: 	return context.getString(R.string.xkr_decrypt_fail); // 解密失败
		
		case -42: 	return context.getString(R.string.xkr_not_find_data);
		case -43: 	return context.getString(R.string.xkr_dgi_not_support); // 不支持的DGI命令
		case -44: 	return context.getString(R.string.xkr_data_nocorrent); // 所选择的数据域不正确
		case -45: 	return context.getString(R.string.xkr_exauth_fail); // 对外部认证失败
		case -46: 	return context.getString(R.string.xkr_rsa_not_find); // 所选的RSA密钥号不存在
		
		case -47: 	return context.getString(R.string.xkr_tlock_faild); // TLock错误
		case -48: 	return context.getString(R.string.xkr_tlock_timeout); // TLock超时
		case -49: 	return context.getString(R.string.xkr_bad_cert); // 证书格式错误
		case -50: 	return context.getString(R.string.xkr_sign_verify);

		case -51:	return context.getString(R.string.xkr_getmountpath_faild); // 取得路径失败
		case -95:	return context.getString(R.string.xkr_malloc_falid);// 内存分配失败
		
		case -97:	return context.getString(R.string.xkr_no_key);// 容器内密钥不存在	
		case -98:	return context.getString(R.string.xkr_not_support);// 不支持
		case -99:	return context.getString(R.string.xkr_not_activated);// 未激活
		// Positive codes 1 to 9 carry the remaining PIN retry count, which is spliced between two
		// resources; for example, code 3 gives head + "3" + tail.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9: // PIN码错误，剩余重试次数
		    return context.getString(R.string.xdja_pin_error_head) + errCode + context.getString(R.string.xdja_pin_error_tail);
		}
		// 其他错误
		return context.getString(R.string.xkr_unknown);
	}	
}
