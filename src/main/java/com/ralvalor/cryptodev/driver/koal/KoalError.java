/*
 * Translates the vendor's SAR_ status codes to and from this library's error range of 4000 to
 * 5000, and supplies a Chinese description for each. Every SAR_ failure code is 0x0A000000 plus a
 * small offset. errorFromKoal moves that offset onto 4000 and errorToKoal undoes it. getComment
 * maps a library code back with errorToKoal before matching it against the constants.
 * getErrorBegin and getErrorEnd expose the two bounds.
 */
package com.ralvalor.cryptodev.driver.koal;

import com.ralvalor.cryptodev.error.ErrorCallback;

public class KoalError  extends ErrorCallback{
	
	/**
	 * Each SAR_ offset from 0x01 to 0x34 lands between these bounds, at 4001 to 4052.
	 */
	private static final int E_KOAL_START = 4000;
	private static final int E_KOAL_END = 5000;
	
	/**
	 * SAR_OK and ERR_PENDING have no case in getComment, so any code that maps to them gets the
	 * default text.
	 */
	private static final int SAR_OK = 0x00000000;
	private static final int ERR_PENDING = 0x00000001;
	private static final int SAR_FAIL = 0x0A000001;
	private static final int SAR_UNKNOWNERR = 0x0A000002;
	private static final int SAR_NOTSUPPORTYETERR = 0x0A000003;
	private static final int SAR_FILEERR = 0x0A000004;
	private static final int SAR_INVALIDHANDLEERR = 0x0A000005;
	private static final int SAR_INVALIDPARAMERR = 0x0A000006;
	private static final int SAR_READFILEERR = 0x0A000007;
	private static final int SAR_WRITEFILEERR = 0x0A000008;
	private static final int SAR_NAMELENERR = 0x0A000009;
	private static final int SAR_KEYUSAGEERR = 0x0A00000A;
	private static final int SAR_MODULUSLENERR = 0x0A00000B;
	private static final int SAR_NOTINITIALIZEERR = 0x0A00000C;
	private static final int SAR_OBJERR = 0x0A00000D;
	private static final int SAR_MEMORYERR = 0x0A00000E;
	private static final int SAR_TIMEOUTERR = 0x0A00000F;
	private static final int SAR_INDATALENERR = 0x0A000010;
	private static final int SAR_INDATAERR = 0x0A000011;
	private static final int SAR_GENRANDERR = 0x0A000012;
	private static final int SAR_HASHOBJERR = 0x0A000013;
	private static final int SAR_HASHERR = 0x0A000014;
	private static final int SAR_GENRSAKEYRR = 0x0A000015;
	private static final int SAR_RSAMODULUSLENERR = 0x0A000016;
	private static final int SAR_CSPIMPRTPUBKEYERR = 0x0A000017;
	private static final int SAR_RSAENCERR = 0x0A000018;
	private static final int SAR_RSADECERR = 0x0A000019;
	private static final int SAR_HASHNOTEQUALERR = 0x0A00001A;
	private static final int SAR_KEYNOTFOUNDERR = 0x0A00001B;
	private static final int SAR_CERTNOTFOUNDERR = 0x0A00001C;
	private static final int SAR_NOTEXPORTERR = 0x0A00001D;
	private static final int SAR_DECRYPTPADERR = 0x0A00001E;
	private static final int SAR_MACLENERR = 0x0A00001F;
	private static final int SAR_BUFFER_TOO_SMALL = 0x0A000020;
	private static final int SAR_KEYINFOTYPEERR = 0x0A000021;
	private static final int SAR_NOT_EVENTERR = 0x0A000022;
	private static final int SAR_DEVICE_REMOVED = 0x0A000023;
	private static final int SAR_PIN_INCORRECT = 0x0A000024;
	private static final int SAR_PIN_LOCKED = 0x0A000025;
	private static final int SAR_PIN_INVALID = 0x0A000026;
	private static final int SAR_PIN_LEN_RANGE = 0x0A000027;
	private static final int SAR_USER_ALREADY_LOGGED_IN = 0x0A000028;
	private static final int SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029;
	private static final int SAR_USER_TYPE_INVALID = 0x0A00002A;
	private static final int SAR_APPLICATION_NAME_INVALID = 0x0A00002B;
	private static final int SAR_APPLICATION_EXISTS = 0x0A00002C;
	private static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;
	private static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;
	private static final int SAR_FILE_ALREADY_EXIST = 0x0A00002F;
	private static final int SAR_NO_ROOM = 0x0A000030;
	private static final int SAR_FILE_NOT_EXIST = 0x0A000031;
	private static final int SAR_FILE_NAME_INVALID = 0x0A000032;
	private static final int SAR_DATA_LEN_RANGE = 0x0A000033;
	private static final int SAR_INSUFFICIENT_PRIVILEGES = 0x0A000034;
	
	
	public int getErrorBegin() {
		return E_KOAL_START;
	}

	public int getErrorEnd() {
		return E_KOAL_END;
	}
	
	/**
	 * Example: SAR_PIN_INCORRECT, 0x0A000024, gives an offset of 0x24 = 36, and 36 + 4000 = 4036.
	 * No range check is made, so inputs below 0x0A000000 give results below 4000.
	 */
	public static int errorFromKoal(int koalErr) {
		return koalErr - 0x0A000000 + E_KOAL_START;
	}
	
	/**
	 * Takes a code in this library's range and returns the SAR_ value. For example, 4036 gives
	 * back 0x0A000024.
	 */
	public static int errorToKoal(int koalErr) {
		return koalErr - E_KOAL_START + 0x0A000000;
	}

	@Override
	public String getComment(int errCode) {
		// Mapping back first lets the switch use the SAR_ constants directly. For example, 4037
		// becomes 0x0A000025 and selects the SAR_PIN_LOCKED text.
		int _errCode = errorToKoal(errCode);
		switch (_errCode) {
		case SAR_FAIL:
			// trim() removes leading and trailing characters at or below U+0020, so any ASCII
			// space padding in these literals is dropped from the returned text.
			return "失败      ".trim();
		case SAR_UNKNOWNERR:
			return "异常错误    ".trim();
		case SAR_NOTSUPPORTYETERR:
			return "不支持的服务  ".trim();
		case SAR_FILEERR:
			return "文件操作错误  ".trim();
		case SAR_INVALIDHANDLEERR:
			return "无效的句柄   ".trim();
		case SAR_INVALIDPARAMERR:
			return "无效的参数   ".trim();
		case SAR_READFILEERR:
			return "读文件错误   ".trim();
		case SAR_WRITEFILEERR:
			return "写文件错误   ".trim();
		case SAR_NAMELENERR:
			return "文件名称错误  ".trim();
		case SAR_KEYUSAGEERR:
			return "密钥用途错误  ".trim();
		case SAR_MODULUSLENERR:
			return "模的长度错误  ".trim();
		case SAR_NOTINITIALIZEERR:
			return "未初始化    ".trim();
		case SAR_OBJERR:
			return "对象错误    ".trim();
		case SAR_MEMORYERR:
			return "内存错误    ".trim();
		case SAR_TIMEOUTERR:
			return "超时      ".trim();
		case SAR_INDATALENERR:
			return "输入数据长度错误".trim();
		case SAR_INDATAERR:
			return "输入数据错误  ".trim();
		case SAR_GENRANDERR:
			return "生成随机数错误 ".trim();
		case SAR_HASHOBJERR:
			return "HASH对象错误".trim();
		case SAR_HASHERR:
			return "HASH运算错误".trim();
		case SAR_GENRSAKEYRR:
			return "产生RSA密钥错".trim();
		case SAR_RSAMODULUSLENERR:
			return "RSA密钥模长错".trim();
		case SAR_CSPIMPRTPUBKEYERR:
			return "CSP服务导入公".trim();
		case SAR_RSAENCERR:
			return "RSA加密错误 ".trim();
		case SAR_RSADECERR:
			return "RSA解密错误 ".trim();
		case SAR_HASHNOTEQUALERR:
			return "HASH值不相等".trim();
		case SAR_KEYNOTFOUNDERR:
			return "密钥未发现   ".trim();
		case SAR_CERTNOTFOUNDERR:
			return "证书未发现   ".trim();
		case SAR_NOTEXPORTERR:
			return "对象未导出   ".trim();
		case SAR_DECRYPTPADERR:
			return "解密时做补丁错误".trim();
		case SAR_MACLENERR:
			return "MAC长度错误 ".trim();
		case SAR_BUFFER_TOO_SMALL:
			return "缓冲区不足   ".trim();
		case SAR_KEYINFOTYPEERR:
			return "密钥类型错误  ".trim();
		case SAR_NOT_EVENTERR:
			return "无事件错误   ".trim();
		case SAR_DEVICE_REMOVED:
			return "设备已移除   ".trim();
		case SAR_PIN_INCORRECT:
			return "PIN不正确  ".trim();
		case SAR_PIN_LOCKED:
			return "PIN被锁死  ".trim();
		case SAR_PIN_INVALID:
			return "PIN无效   ".trim();
		case SAR_PIN_LEN_RANGE:
			return "PIN长度错误 ".trim();
		case SAR_USER_ALREADY_LOGGED_IN:
			return "用户已经登录  ".trim();
		case SAR_USER_PIN_NOT_INITIALIZED:
			return "没有初始化用户口".trim();
		case SAR_USER_TYPE_INVALID:
			return "PIN类型错误 ".trim();
		case SAR_APPLICATION_NAME_INVALID:
			return "应用名称无效  ".trim();
		case SAR_APPLICATION_EXISTS:
			return "应用已经存在  ".trim();
		case SAR_USER_NOT_LOGGED_IN:
			return "用户没有登录  ".trim();
		case SAR_APPLICATION_NOT_EXISTS:
			return "应用不存在   ".trim();
		case SAR_FILE_ALREADY_EXIST:
			return "文件已经存在  ".trim();
		case SAR_NO_ROOM:
			return "空间不足    ".trim();
		case SAR_FILE_NOT_EXIST:
			return "文件不存在   ".trim();
		case SAR_FILE_NAME_INVALID:
			return "文件名无效   ".trim();
		case SAR_DATA_LEN_RANGE:
			return "数据长度错误  ".trim();
		case SAR_INSUFFICIENT_PRIVILEGES:
			return "操作权限不足  ".trim();
		// Reached for any code outside 4001 to 4052. One example is 4000, which maps to 0x0A000000
		// and matches no constant.
		default:
			return "未知错误";
		}
	}

	

}
