/*
 * Handles the network virtual HSM. It derives the card ID from the device ID, initialises the HSM
 * against a host:port server, and checks that its four working files exist under external storage.
 * initVHSM runs two steps in order: the repository init with the device ID, then the library file
 * setup. It reports success only when both steps return zero.
 */
package com.ralvalor.aircert.sdk.device;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralvalor.aircert.sdk.util.SdkLog;
import com.ralvalor.initvhsm.net.NetRespository;
import com.ralvalor.initvhsm.utils.NetVhsmCardIdUtil;
import com.ralvalor.initvhsm.utils.NetVhsmDeviceIdUtils;

import java.io.File;

public class NetVHSMHandle {

    /**
     * These paths are relative to the external storage root; isNetVHSMCanUse joins them with
     * Environment.getExternalStorageDirectory.
     */
    private static final String FILE_DIR = "xdja/vhsm/net/";
    private static final String RAND_FILE_PATH = FILE_DIR + "rand.bin";
    private static final String KDAT_FILE_PATH = FILE_DIR + "vhsm.dat";
    private static final String WBOX_FILE_PATH = FILE_DIR + "wbox.lib";
    private static final String VHSM_LIB_FILE_PATH = FILE_DIR + "vhsm.lib";


    public static String getNetVhsmCardId(Context context) {
        String devId = NetVhsmDeviceIdUtils.getDevId(context);
        String netVhsmCardId = NetVhsmCardIdUtil.getCardId(devId);
        return netVhsmCardId;
    }

    public static boolean initVHSM(Context context, String ipPort) {
        // Expects exactly one colon, so "host:8443" splits into a host and a port. Extra colons
        // throw IllegalArgumentException, and a non-numeric port throws NumberFormatException from
        // parseInt.
        String[] ipAndPort = ipPort.split(":");

        if (ipAndPort.length != 2) {
            throw new IllegalArgumentException("vhsmipport error");
        }
        NetRespository netRespository = NetRespository.create(
                context
                , ipAndPort[0]
                , Integer.parseInt(ipAndPort[1]));
        int initResult = netRespository.init(NetVhsmDeviceIdUtils.getDevId(context));
        Log.e("NetVHSMHandle", "37 NetVHSMHandle run :initResult =  " + initResult);
        // The file step runs only after init returns 0; a non-zero result from either step gives
        // false.
        if ( initResult == 0) {
            SdkLog.logi("VHSM初始化成功");

            int initFile = NetRespository.initVhsmlibFile(context,ipAndPort[0],Integer.parseInt(ipAndPort[1]));
            if (initFile == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true only when all four files exist. It checks that they are present, not what they
     * contain.
     */
    public static boolean isNetVHSMCanUse() {
        File dir = Environment.getExternalStorageDirectory();
        File randFile = new File(dir,RAND_FILE_PATH);
        if (!randFile.exists()) {
            return false;
        }
        File wboxFile = new File(dir, WBOX_FILE_PATH);
        if (!wboxFile.exists()) {
            return false;
        }
        File kdatFile = new File(dir, KDAT_FILE_PATH);
        if (!kdatFile.exists()) {
            return false;
        }
        File vhsmLibFile = new File(dir, VHSM_LIB_FILE_PATH);
        if (!vhsmLibFile.exists()) {
            return false;
        }
        return true;
    }
}
