/*
 * Holds a device's information record as mutable fields. Text values such as manufacturer and
 * serial number sit in fixed-length byte buffers, the version values are Version objects, and
 * capabilities, space and buffer sizes are Int fields. Every field starts zeroed or
 * default-constructed until a caller fills it in, and toString renders the whole record for logs.
 */
package com.dalrolio

import kotlin.ExperimentalStdlibApi

class DevInfo {
    var version :Version  =Version()   //[sizeof(Version)]
    var manufacturer : ByteArray=ByteArray(64)//[64]
    var issuer : ByteArray=ByteArray(64)//[64];
    var label : ByteArray=ByteArray(32)//[32];
    var serialNumber : ByteArray=ByteArray(32)//[32];
    var hwVerison :Version  =Version() //[sizeof(Version)]
    var firmwareVersion :Version  =Version() //[sizeof(Version)]
    var algSymCap : Int=0//unsigned long;
    var algAsymCap : Int=0//unsigned long;
    var algHashCap : Int=0//unsigned long;
    var devAuthAlgId : Int=0 //unsigned long;
    var totalSpace : Int=0//unsigned long;
    var freeSpace : Int=0//unsigned long;
    var maxECCBufferSize : Int=0//unsigned long;
    var maxBufferSize : Int=0//unsigned long;
    var reserved : ByteArray=ByteArray(64)
//unsigned byte[64];

    @ExperimentalStdlibApi
    override fun toString(): String {
        // Each byte buffer is decoded as UTF-8 over its full length, so unused zero bytes come out
        // as NUL characters instead of being trimmed. For example, a 64-byte manufacturer holding
        // five letters prints those five plus 59 NULs.
        return "dalrolio.DevInfo(" +
                "version=$version, " +
                "manufacturer=${manufacturer.decodeToString()}, " +
                "issuer=${issuer.decodeToString()}, " +
                "label=${label.decodeToString()}, " +
                "serialNumber=${serialNumber.decodeToString()}, " +
                "hwVerison=$hwVerison, " +
                "firmwareVersion=$firmwareVersion, " +
                "algSymCap=$algSymCap, " +
                "algAsymCap=$algAsymCap, " +
                "algHashCap=$algHashCap, " +
                "devAuthAlgId=$devAuthAlgId, " +
                "totalSpace=$totalSpace, " +
                "freeSpace=$freeSpace, " +
                "maxECCBufferSize=$maxECCBufferSize, " +
                "maxBufferSize=$maxBufferSize, " +
                "reserved=${reserved.decodeToString()})"
    }
}
