/*
 * Finds hardware keys through the native JNIAPI, keeps the driver's device list in step with what
 * is plugged in, and creates XdjaKey instances for the devices it finds. init() must run first: it
 * stores the context that refresh() needs for the package name, registers an SD card mount and
 * eject receiver, and does the first scan. refresh() rebuilds devInfos from a package-named key
 * plus every enumerated device. The receiver prunes the SdCard instances in cryptoDevs that can no
 * longer be opened. Static helpers map a container index to two-byte file IDs through
 * xdja_fid_array.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.error.SysError;

import java.util.Iterator;

public class XdjaDevDriver extends IDevDriver {

	public final static String DRIVER_NAME = "XDJA-key";
	private Context context = null;
	private JNIAPI jniapi = new JNIAPI();
	private BroadcastReceiver sdcardReceiver;

	// 证书与密钥容器FID对应关系
	static byte[][][] xdja_fid_array = { {{ 0x29, 0x2A,0x2B},
										  {0x2C,0x2D,0x2E}},

										 {{0x30, 0x31,0x32},
										  {0x33,0x34,0x35}},

										 {{0x37, 0x38,0x39},
										  {0x3A,0x3B,0x3C}},

										 {{0x3E, 0x3F,0x40},
										 {0x41,0x42,0x43}},

										 {{0x45, 0x46,0x47},
										 {0x48,0x49,0x4A}},

										 {{0x4C, 0x4D,0x4E},
										  {0x4F,0x50,0x51}}, 
						
										 {{0x53, 0x54,0x55},
										  {0x56,0x57,0x58}},
						
										 {{0x5A,0x5B,0x5C},
										  {0x5D,0x5E,0x5F}},
						
										 {{0x61, 0x62,0x63},
										  {0x64,0x65,0x66}},
						
										 {{0x68,0x69,0x6A},
										  {0x6B, 0x6C,0x6D}}
							           };

	/**
	 * Every FID getter returns {0x00, low byte from the table}; for example, container 0 gives the
	 * sign cert {0x00, 0x2C}.
	 */
	public static byte[] getSignCertFidOfContainer( int inContainerId){

		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][1][0];

		return retFid;
	}

	public static byte[] getSignPubkeyFidOfContainer( int inContainerId){

		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][1][1];

		return retFid;
	}

	public static byte[] getSignPrikeyFidOfContainer( int inContainerId){

		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][1][2];

		return retFid;
	}


	/**
	 * Example: container 2 gives the exchange cert {0x00, 0x37}.
	 */
	public static byte[] getExchCertFidOfContainer( int inContainerId)
	{
		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][0][0];

		return retFid;
	}

	public static byte[] getExchPubkeyFidOfContainer( int inContainerId)
	{
		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][0][1];

		return retFid;
	}

	public static byte[] getExchPrikeyFidOfContainer( int inContainerId){

		byte[] retFid= new byte[2];

		retFid[0] = 0x00;
		retFid[1] = xdja_fid_array[inContainerId][0][2];

		return retFid;
	}


	private static final String THIS_FILE = "XdjaDevDriver";
	
	@Override
	public String getDriverName() {
		return DRIVER_NAME;
	}
	
	@Override
	public int init() {
		// Must be set before refresh(), which calls context.getPackageName().
		context = CryptoDevManager.getInstance().getContext();
		// 注册SD卡的拔插处理
		sdcardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				switch (action) {
				case Intent.ACTION_MEDIA_MOUNTED:
					Log.d(THIS_FILE, "Media disk mounted. Need to rescan tf device");
					refresh();
					break;
				case Intent.ACTION_MEDIA_EJECT:
					Log.d(THIS_FILE, "Media disk eject");
					//遍历所属TF卡的实例，无法打开的实例报错并移除
					Iterator<CryptoInstance> devIterator = cryptoDevs.iterator();
					while (devIterator.hasNext()) {
						CryptoInstance dev = devIterator.next();
						if (dev.getDevInfo().getType() == CryptoDevType.DEV_TYPE_SdCard) {
							CryptoInstance probe = new XdjaKey(XdjaDevDriver.this, dev.getDevInfo());
							int ret = probe.open();
							if (ret == 0) {
								probe.close();
							} else {
								dev.close();
								dev.onError(SysError.E_SDEJECT);
								devIterator.remove();
							}
						}
					}
					// 重新扫描设备列表
					refresh();
					break;
				default:
					break;
				}
			}
		};
		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: data URI, and an IntentFilter that declares no scheme
		// does not match intents that carry data.
		sdcardFilter.addDataScheme("file");
		context.registerReceiver(sdcardReceiver, sdcardFilter);
		// Initial scan, so the device list is filled as soon as init returns.
		refresh();
		return 0;
	}

	@Override
	public int refresh() {
		// 获取应用包名
		String packageName = context.getPackageName();
		int[] devCnt = new int[1];
		int[] devNum = new int[1];
		long[] handle = new long[1];
		XDJA_DEVINFO xdja_devinfo = new XDJA_DEVINFO();
		// The list is rebuilt from scratch on every call. The same handle array and XDJA_DEVINFO
		// are reused for each device.
		devInfos.clear();
		/***
		 * 检索应用专用key
		 */
		int ret = jniapi.OpenDevByNameEx(packageName.getBytes(), handle);
		if (ret != 0) {
			Log.d(THIS_FILE, "OpenDevByNameEx failed. return " + ret);
		} else {
			ret = jniapi.GetDevInfo(handle[0], xdja_devinfo);
			if (ret == 0) {
				// Card ID is the first 32 bytes of cardid, decoded with the platform default
				// charset, and is used as the duplicate key below.
				String cardId = new String(xdja_devinfo.cardid,0,32);
				CryptoDevInfo devInfo = new CryptoDevInfo();
				devInfo.setType(typeConvert(xdja_devinfo.cardtype));
				devInfo.setDriver(DRIVER_NAME);
				devInfo.setCardId(cardId);
				devInfos.add(devInfo);
			}
			jniapi.CloseDev(handle[0]);
		}
		/*
		 * 以下是检索平台通用的设备
		 */
		ret = jniapi.EnumDev(0, devCnt);
		if (ret != 0) {
			Log.d(THIS_FILE, "EnumDev faild. return " + ret);
			// On enumeration failure this returns 0 and skips super.refresh().
			return 0;
		}
		for (int i = 0; i < devCnt[0]; i++) {
			ret = jniapi.OpenDev(i, handle);
			if (ret != 0) {
				Log.e(THIS_FILE, "OpenDev failed. index " + i + " return " + ret);
			} else {
				ret = jniapi.GetDevInfo(handle[0], xdja_devinfo);
				if (ret == 0) {
					String cardId = new String(xdja_devinfo.cardid,0,32);
					// Skips a device whose card ID is already listed, such as the package-named
					// key found above.
					if (CryptoDevManager.inDevList(devInfos,cardId)) {
						Log.d(THIS_FILE, "Device already in dev list");
						jniapi.CloseDev(handle[0]);
						continue;
					}
					CryptoDevInfo devInfo = new CryptoDevInfo();
					devInfo.setType(typeConvert(xdja_devinfo.cardtype));
					devInfo.setDriver(DRIVER_NAME);
					devInfo.setCardId(cardId);
					devInfos.add(devInfo);
					jniapi.CloseDev(handle[0]);
				} else {
					jniapi.CloseDev(handle[0]);
				}
			}
		}
		// The base class refresh result becomes this method's result.
		return super.refresh();
	}

	/**
	 * Maps native card type codes: 0x100 to UsbKey, 0x200 and 0x210 to SdCard, and 0x213, 0x215
	 * and 0x217 to Chip. Any other code also falls back to Chip.
	 */
	private CryptoDevType typeConvert(int xdjaType) {
		switch (xdjaType) {
		case 0x00000100:
			return CryptoDevType.DEV_TYPE_UsbKey;
		case 0x00000200:
		case 0x00000210:
			return CryptoDevType.DEV_TYPE_SdCard;
		case 0x00000213:
		case 0x00000215:
		case 0x00000217:
			return CryptoDevType.DEV_TYPE_Chip;
		default:
			break;
		}
		return CryptoDevType.DEV_TYPE_Chip;
	}
	
	@Override
	public CryptoInstance createInstance(CryptoDevInfo devInfo) {
		CryptoInstance dev =  new XdjaKey(this,devInfo);
		// Tracked in cryptoDevs so that the eject handler can find and remove it.
		cryptoDevs.add(dev);
		return dev;
	}
	
	@Override
	public void destroy() {
		// The receiver registered in init is unregistered before base cleanup.
		context.unregisterReceiver(sdcardReceiver);
		super.destroy();
	}

}
