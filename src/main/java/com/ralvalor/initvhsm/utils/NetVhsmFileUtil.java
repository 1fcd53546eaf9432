/*
 * Maps each network virtual module file to a fixed name under xdja/vhsm/net/ on the external
 * storage root, for example rand.bin and wbox.lib.
 */
package com.ralvalor.initvhsm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 网络虚拟模块的文件：外部存储 xdja/vhsm/net/ 下
 */
public class NetVhsmFileUtil {

    private static final String FILE_DIR = "xdja/vhsm/net/";

    private static File file(String name) {
        // The path depends only on the external storage directory and the name; nothing is created
        // or checked here.
        return new File(Environment.getExternalStorageDirectory(), FILE_DIR + name);
    }

    public static File getRandFile(Context context) {
        return file("rand.bin");
    }

    public static File getWboxFile(Context context) {
        return file("wbox.lib");
    }

    public static File getKdatFile(Context context) {
        return file("vhsm.dat");
    }

    public static File getInitConfigFile(Context context) {
        return file("vhsm.lib");
    }

    public static File getIMEICfgFile(Context context) {
        return file("imei.cfg");
    }
}
