/*
 * Converts between byte arrays and two-digit hex text.
 */
package com.ralvalor.cryptodev.util

object StringUtil {

    /**
     * 字节数组转十六进制字符串（小写，每字节两位）
     */
    @JvmStatic
    fun bytesToHexString(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // Masking with 0xFF keeps negative bytes positive, so -1 becomes ff.
            sb.append(String.format("%02x", b.toInt() and 0xFF))
        }
        return sb.toString()
    }

    /**
     * 十六进制字符串转字节数组，[bytesToHexString] 的逆运算
     */
    @JvmStatic
    fun hexStringToByte(hex: String): ByteArray {
        // Odd-length input drops its last digit; uppercase digits are accepted, and non-hex text
        // throws NumberFormatException.
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            bytes[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return bytes
    }
}
