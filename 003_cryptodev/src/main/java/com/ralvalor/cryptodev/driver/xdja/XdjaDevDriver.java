/*
 * Acts as the XDJA device driver. It discovers devices through the native JNIAPI, records each one
 * as a CryptoDevInfo in the inherited devInfos list, and builds XdjaKey instances that it tracks
 * in the inherited cryptoDevs list. init must run first, because it stores the Context that
 * refresh reads and registers an SD-card broadcast receiver that later rescans or drops devices;
 * destroy unregisters that receiver. Static helpers turn a container index into a two-byte FID
 * using the same table layout as IFid.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.error.SysError;

import java.util.Iterator;

public class XdjaDevDriver extends IDevDriver
{
    private Context 	context = null;
    private JNIAPI		jniapi = new JNIAPI();
	
	private static final String THIS_FILE = "XdjaDevDriver";
	   
    public static final byte[] PROJECT_TAG_FID = {0x00, (byte)0x9F};// 项目标识存储的fid
    public static final int PROJECT_TAG_LENGTH = 64;// 项目标识存储长度
    
	public static final String DRIVER_NAME = "XDJA-key";
	
	/**
	 * Uses the same [container][exchange 0 / sign 1][cert 0 / public 1 / private 2] layout as
	 * IFid.XDJA_FID_ARRAY. A container index outside 0 to 9 makes every helper below throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static byte[][][] xdja_fid_array = {
        { {41,42,43}, {44,45,46} },
        { {48,49,50}, {51,52,53} },
        { {55,56,57}, {58,59,60} },
        { {62,63,64}, {65,66,67} },
        { {69,70,71}, {72,73,74} },
        { {76,77,78}, {79,80,81} },
        { {83,84,85}, {86,87,88} },
        { {90,91,92}, {93,94,95} },
        { {97,98,99}, {100,101,102} },
        { {104,105,106}, {107,108,109} }
    };

	public static byte[] getSignCertFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][1][0];
		return fid;
}

	/**
	 * certtype picks the pair, whatever the method name says: 0 returns the exchange-certificate
	 * FID and 1 returns the sign-certificate FID.
	 */
	public static byte[] getSignCertFidOfContainer(int container_index, int certtype) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][certtype][0];
		return fid;
}
	public static byte[] getExchCertFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][0][0];
		return fid;
}
	
	/**
	 * With both selectors free, this returns any of the six FIDs; for example, certtype 0 with
	 * keytype 2 yields the exchange private-key FID.
	 */
	public static byte[] getSignPubkeyFidOfContainer(int container_index, int certtype, int keytype) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][certtype][keytype];
		return fid;
}

	public static byte[] getSignPubkeyFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][1][1];
		return fid;
}
	public static byte[] getSignPrikeyFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][1][2];
		return fid;
}
	public static byte[] getExchPubkeyFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][0][1];
		return fid;
}
	public static byte[] getExchPrikeyFidOfContainer(int container_index) {
		byte[] fid = new byte[2];
		fid[0] = 0;
		fid[1] = xdja_fid_array[container_index][0][2];
		return fid;
}
	
	@Override
	public String getDriverName() 
	{
		return DRIVER_NAME;
	}
	
	
	private BroadcastReceiver 	sdcardReceiver;
	@Override
	public int init() 
	{
		// Stored here because refresh and destroy both use it, so calling refresh before init
		// would dereference a null context.
		context = CryptoDevManager.getInstance().getContext();
		//获取外部存储器（SD卡）的广播信息
		sdcardReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				switch (action)
				{
				case Intent.ACTION_MEDIA_EJECT:  //发送广播:外部存储被移除
					Log.d(THIS_FILE, "Media disk eject");
					// An explicit iterator lets failed devices be dropped through
					// devIterator.remove while the loop is still walking cryptoDevs.
					Iterator<CryptoInstance> devIterator = cryptoDevs.iterator();
					while (devIterator.hasNext()) {
						CryptoInstance dev = devIterator.next();
						if (dev.getDevInfo().getType() == CryptoDevType.DEV_TYPE_SdCard) {
							// An eject broadcast names no specific card, so each SD-card instance
							// is checked by opening a fresh XdjaKey on the same device info. If
							// that open succeeds, the card is still present and only the probe is
							// closed.
							CryptoInstance probe = new XdjaKey(XdjaDevDriver.this, dev.getDevInfo());
							int ret = probe.open();
							if (ret == 0) {
	                            probe.close();
	                            continue;
							}
							// When the probe fails, the live instance is closed, told of the
							// removal through onError, and no longer tracked.
							dev.close();
							dev.onError(SysError.E_SDEJECT); // 设备已被移除
							devIterator.remove();
						}
					}
					refresh();
					break;
					
				case Intent.ACTION_MEDIA_MOUNTED:  //发送广播:外部存储被挂载
					Log.d(THIS_FILE, "Media disk mounted. Need to rescan tf device");
					refresh();
					break;
					
				default:
					break;
				}
			}			
		};
		
		//注册外部存储的广播接收器，收到广播后重新扫描设备
		IntentFilter sdcardFilter = new IntentFilter();
		sdcardFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		sdcardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, and Android only matches such intents against
		// filters that declare that scheme.
		sdcardFilter.addDataScheme("file");
		context.registerReceiver(sdcardReceiver, sdcardFilter);
		
		refresh();
		return 0;
	}

	@Override
	public int refresh() 
	{
		int[] devCnt = new int[1];		
	    String  packageName = context.getPackageName();

	    int devNum[] = new int[1];
	    long[] handle = new long[1];
	    XDJA_DEVINFO xdja_devinfo = new XDJA_DEVINFO();

	    // 首先获取与包相关联的设备
	    devInfos.clear();
	    // The device bound to this app's package name is probed first, so it enters the list
	    // before enumeration; enumerated cards with the same cardId are then skipped.
	    int ret = jniapi.OpenDevByNameEx(packageName.getBytes(), handle);
	    if (ret != 0) {
	         Log.d(THIS_FILE, "OpenDevByNameEx failed. return " + ret);
	    } else {		        	           	       
            ret = jniapi.GetDevInfo(handle[0], xdja_devinfo);
            if (ret == 0) {
                // Takes exactly the first 32 bytes of cardid, decoded with the platform charset.
                // This cardId is the key for the duplicate check below.
                String cardId = new String(xdja_devinfo.cardid, 0, 32);
                CryptoDevInfo devInfo = new CryptoDevInfo();
                devInfo.setType(typeConvert(xdja_devinfo.cardtype));
                devInfo.setDriver(DRIVER_NAME);
                devInfo.setCardId(cardId);
                devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);
                devInfos.add(devInfo);
            }             
            // The handle is closed whether or not GetDevInfo succeeded.
            jniapi.CloseDev(handle[0]);
	    }
	
	    ret = jniapi.EnumDev(0, devCnt);       // 枚举设备 
	    if (ret != 0) {
	        Log.d(THIS_FILE, "EnumDev faild. return " + ret);
	        // If enumeration fails, the method returns 0 early, which keeps any package-bound
	        // device in devInfos but skips super.refresh.
	        return 0;
	    }
	    
	    for (int i = 0; i < devCnt[0]; i++) {
	        // Devices are opened by index from 0 to devCnt-1, and a failed open only skips that
	        // index.
	        ret = jniapi.OpenDev(i, handle);        // 打开设备
	        if (ret != 0) {
	            Log.e(THIS_FILE, "OpenDev failed. index " + i + " return " + ret);
	            continue;
	        } 
	    
	        ret = jniapi.GetDevInfo(handle[0], xdja_devinfo);
	        if (ret == 0) {
	            String cardId = new String(xdja_devinfo.cardid, 0, 32);
	            if (CryptoDevManager.inDevList(devInfos, cardId)) {
	                Log.d(THIS_FILE, "Device already in dev list");
	                jniapi.CloseDev(handle[0]);
	                continue;
	            }
	            
                CryptoDevInfo devInfo = new CryptoDevInfo();
                devInfo.setType(typeConvert(xdja_devinfo.cardtype));
                devInfo.setDriver(DRIVER_NAME);
                devInfo.setCardId(cardId);
                devInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);
                devInfos.add(devInfo);
	        }
	        jniapi.CloseDev(handle[0]);
	    }
		
		return super.refresh();
	}

	/**
	 * Maps the native cardtype to a device type: 0x100 gives UsbKey, 0x200 or 0x210 gives SdCard,
	 * and every other value, listed or not, gives Chip.
	 */
	private CryptoDevType typeConvert(int xdjaType) {
	    switch (xdjaType) {
	    case 0x100:   // USB Key
	        return CryptoDevType.DEV_TYPE_UsbKey;
	    case 0x200:   // TF卡
	    case 0x210:
	        return CryptoDevType.DEV_TYPE_SdCard;
	    case 0x213:   // 芯片
	    case 0x215:
	    case 0x217:
	        return CryptoDevType.DEV_TYPE_Chip;
	    default:
	        return CryptoDevType.DEV_TYPE_Chip;
	    }
	}

    @Override
    public CryptoInstance createInstance(CryptoDevInfo devInfo) 
    {
        CryptoInstance dev = new XdjaKey(this, devInfo);
        // Tracking the instance in cryptoDevs is what lets the eject handler find, close and drop
        // it later.
        cryptoDevs.add(dev);
        return dev;
    }
    
    @Override
    public void destroy()
    {
        // Unregisters the receiver registered in init before the base class tears down.
        this.context.unregisterReceiver(sdcardReceiver);
        super.destroy();
    }
	
	
}
