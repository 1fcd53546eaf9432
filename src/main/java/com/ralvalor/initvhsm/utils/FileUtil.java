/*
 * Writes bytes to a file, replacing its contents, and reports the outcome as 0 or -1 instead of
 * throwing.
 */
package com.ralvalor.initvhsm.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 写文件（覆盖），目录不存在时创建
     *
     * @return 0 成功，-1 失败
     */
    public static int writeToFile(File file, byte[] data) {
        if (file == null || data == null) {
            return -1;
        }
        File dir = file.getParentFile();
        // A file with no parent path skips directory creation; a failure to create missing
        // directories returns -1.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
