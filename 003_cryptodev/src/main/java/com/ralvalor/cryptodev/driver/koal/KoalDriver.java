/*
 * Discovers soft-certificate devices through a bound Android service and adds them to the device
 * list inherited from IDevDriver. init binds the service. onServiceConnected takes the
 * ICertManager proxy, reads its user list and registers each new dev1 entry through deviceAdded. A
 * disconnect drops the proxy and the list, refreshes and rebinds. createInstance wraps a device in
 * a KoalKey tracked in cryptoDevs, and destroy unbinds before the base cleanup.
 */
package com.ralvalor.cryptodev.driver.koal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.util.StringUtil;

import java.util.List;

import koal.cert.tools.ICertManager;

public class KoalDriver extends IDevDriver {
	public final static String DRIVER_NAME = "KoalKey";

	private static final String THIS_FILE = "KoalDriver";
	private Context context = null;
    /**
     * Set only while the service is connected. It is null before the first connection and after a
     * disconnect, so getCertManager may return null.
     */
    private ICertManager certManager;
	
    public ICertManager getCertManager() {
		return certManager;
	}

	@Override
	public String getDriverName() {
		return DRIVER_NAME;
	}


	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			Log.d(THIS_FILE, "Koal service connected");	
			certManager = ICertManager.Stub.asInterface(rawBinder);
			
	        List<String> l = null;
	        try {
	            // A RemoteException leaves l null, and the check below then ends discovery for
	            // this connection.
	            l = certManager.SOF_GetUserList();
	        } catch (RemoteException e) {
	            e.printStackTrace();
	        }      
	        
	        if(l == null || l.isEmpty())
	        {
	        	Log.e(THIS_FILE, "No koal soft cert in system");
	        	return;
	        }
	        
	        for(String str:l)
	        {
	        	boolean b = false;
	        	for(CryptoDevInfo devInfo:devInfos)
	        	{
	        		// Entries are keyed by the hex form of the path string's bytes. A path already
	        		// present, or repeated in the list, is skipped rather than added twice.
	        		if(devInfo.getCardId().equals(StringUtil.bytesToHexString(str.getBytes())))
	        		{
	        			Log.d(THIS_FILE, "Device id " + str + " already in devlist");		
	        			b = true;
	        			break;
	        		}
	        	}
	        	if(b == true)
	        		continue;
	        	
				String[] certName = str.split("/");

				Log.d(THIS_FILE, "Cert path  : " + str );
				// For example, dev1/user splits into dev1 and user and is added as a soft device.
				// Any other first segment is only logged.
				if(certName.length > 0 && certName[0].equals("dev1"))
				{
		        	String cardId = StringUtil.bytesToHexString(str.getBytes());
		        	
		        	CryptoDevInfo devInfo = new CryptoDevInfo();
					devInfo.setType(CryptoDevType.DEV_TYPE_Soft);
					devInfo.setCardId(cardId);
					devInfo.setFactory(CryptoDevFactory.FACTORY_KOAL);
					devInfo.setDriver(DRIVER_NAME);
					
					devInfos.add(devInfo);
					deviceAdded(devInfo);
				}
				else
				{
					Log.e(THIS_FILE, "Do not support " + certName[0] + " device from koal. Should call it directly");
				}
	        }        
  
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.e(THIS_FILE, "Koal service disconnected");
			
			certManager = null;
			devInfos.clear();
			// refresh runs on the emptied list. init then rebinds, so onServiceConnected
			// repopulates the list when the service comes back.
			refresh();
			
			init();
		}
	};
	@Override
	public int init() {
		
		context = CryptoDevManager.getInstance().getContext();
		
		Intent i = new Intent();
		i.setAction("koal.cert.tools.CertManagerService");
		ComponentName componetName = new ComponentName("kl.cds",
				"kl.cds.service.CertManagerService");
		i.setComponent(componetName);
		Log.d(THIS_FILE, "start to call bind service");
		// init returns 0 whatever bindService returns. Devices appear only later, through
		// onServiceConnected.
		context.bindService(i, conn, Context.BIND_AUTO_CREATE);
		
		return 0;
	}
	
	@Override
	public int refresh() {
		return super.refresh();
	}

	@Override
	public CryptoInstance createInstance(CryptoDevInfo devId) {
		CryptoInstance cryptoInstance = new KoalKey(this, devId);
		cryptoDevs.add(cryptoInstance);
		return cryptoInstance;
	}
	
	@Override
	public void destroy()
	{		
		context.unbindService(conn);
		super.destroy();
	}

}
