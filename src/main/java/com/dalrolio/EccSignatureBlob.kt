/*
 * Holds an ECC signature as its r and s values, each in a 64-byte buffer.
 */
package com.dalrolio

class EccSignatureBlob {
    var r :ByteArray=ByteArray(64)//[64];
     var s :ByteArray=ByteArray(64)//[64];
}
