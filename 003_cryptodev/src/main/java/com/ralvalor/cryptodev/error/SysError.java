/*
 * Maps integer error codes to localized message text. Zero is success, 1000–1999 are common codes
 * resolved from string resources, and other codes go to registered ErrorCallback objects, each
 * owning a half-open range. registerError rejects any callback whose range overlaps one already
 * held, so getErrorText and isErrorRegistered find at most one matching callback. setContext must
 * be called before getErrorText, since every text it returns comes from the context's resources.
 */
package com.ralvalor.cryptodev.error;

import android.content.Context;
import android.util.Log;

import com.ralvalor.cryptodev.R;

import java.util.ArrayList;

/**
 * 系统所有错误码定义
 */
public class SysError
{
	/*
	 * 错误码的定义规则：
	 * 1、0表示成功，其他表示失败
	 * 2、系统通用错误码：1000(含)-2000(不含)（由本类定义）
	 * 3、各个业务应该划分自己的错误码段，错误码段不应该存在重叠
	 * 4、为避免错误码段重叠，业务在注册错误码段的时候需判断这个错误码段是否已经存在
	 */
	
	/** 成功 */
	public static final int SUCCESS = 0;
	
	private static final int E_COMMON_BEGIN = 1000;
	public static final int E_UNKOWN        = 1000;
	public static final int E_EXISTS        = 1001;
	public static final int E_TOOMANEY      = 1002;
	public static final int E_INVALID_ARG   = 1003;
	public static final int E_TOOLONG       = 1004;
	public static final int E_SDEJECT       = 1005;
	public static final int E_NOT_EXISTS    = 1006;
	public static final int E_NOT_IMP       = 1007;
	private static final int E_COMMON_END   = 2000;
	/**
	 * 判断错误码是否在范围内 范围为[ ) 左包含，右非包含
	 * 
	 * @param[in] errCode : 待判断的错误码
	 * @param[in] begin : 错误码的开始值
	 * @param[in] end : 错误码的结束值
	 * @return true : 错误码在范围内 false: 错误码不在范围内
	 */
	public static boolean inRange(int errCode, int begin, int end)
	{
		return (errCode >= begin && errCode < end);
	}
	
	private static final String THIS_FILE = "SysError";
	private Context context = null;
	private ArrayList<ErrorCallback> errorCallbacks = new ArrayList<ErrorCallback>();

	public void setContext(Context context)
	{
		this.context = context;
	}
	
	public int registerError(ErrorCallback errorCallback)
	{
		// Registering the same callback again returns SUCCESS without adding it, so the list holds
		// each callback once.
		if(errorCallbacks.contains(errorCallback))
		{
			// already registered
			Log.d(THIS_FILE, "Error callback already registered");
			return SUCCESS;
		}
		
		final int begin = errorCallback.getErrorBegin();
		final int end = errorCallback.getErrorEnd();
		for(ErrorCallback cb : errorCallbacks)
		{
			// The three tests catch every overlap of half-open ranges: for an existing
			// [3000,4000), a new [3500,5000) fails the first test, [2500,3500) fails the second
			// and [2500,4500) fails the third, while [2000,3000) passes because 2999 and 3000 both
			// fall outside.
			if(inRange(begin, cb.getErrorBegin(), cb.getErrorEnd())
					|| (inRange(end - 1, cb.getErrorBegin(), cb.getErrorEnd()))
					|| (inRange(cb.getErrorBegin(), begin, end)))
			{
				Log.d(THIS_FILE, "Error cannot registered, has conclusion");
				return E_EXISTS;
			}
		}
		errorCallbacks.add(errorCallback);
		return SUCCESS;
	}
	
	public String getErrorText(final int errCode)
	{
		if(errCode == 0)
		{
			return context.getString(R.string.e_success);
		}
		
		// The common range is resolved before the callbacks, so the common codes always get the
		// built-in texts.
		if(inRange(errCode, E_COMMON_BEGIN, E_COMMON_END))
		{
			return getCommonErrorText(errCode);
		}
		
		for(ErrorCallback cb : errorCallbacks)
		{
			if(inRange(errCode, cb.getErrorBegin(), cb.getErrorEnd()))
			{
				return cb.getComment(errCode);
			}
		}
		Log.d(THIS_FILE, "Handler not found.");
		// all errors not found as E_UNKOWN
		return context.getString(R.string.e_unkown);
	}
	
	public boolean isErrorRegistered(int errCode)
	{
		if(errCode == 0)
		{
			// SUCCESS
			return true;
		}
		
		if(inRange(errCode, E_COMMON_BEGIN, E_COMMON_END))
		{
			return true;
		}
		
		for(ErrorCallback cb : errorCallbacks)
		{
			if(inRange(errCode, cb.getErrorBegin(), cb.getErrorEnd()))
			{
				return true;
			}
		}
		return false;
	}
	
	public void clearErrors()
	{
		errorCallbacks.clear();
	}
	
	private String getCommonErrorText(int errCode)
	{
		switch (errCode)
		{
			case E_EXISTS:
				return context.getString(R.string.e_exists);
			case E_TOOMANEY:
				return context.getString(R.string.e_toomany);
			case E_INVALID_ARG:
				return context.getString(R.string.e_invaid_arg);
			case E_TOOLONG:
				return context.getString(R.string.e_toolong);
			case E_SDEJECT:
				return context.getString(R.string.e_sdeject);
			case E_NOT_EXISTS:
				return context.getString(R.string.e_not_exists);
			case E_NOT_IMP:
				return context.getString(R.string.e_not_impl);
			default:
				// Covers E_UNKOWN (1000) and the unassigned codes 1008–1999.
				return context.getString(R.string.e_unkown);
		}
	}
}
