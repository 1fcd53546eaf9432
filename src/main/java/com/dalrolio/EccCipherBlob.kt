/*
 * Carries one ECC-encrypted result: a point given by 64-byte X and Y buffers, a 32-byte hash, and
 * the ciphertext with its length kept in cipherLen.
 */
package com.dalrolio

/**
 * 메시지의 길이에 따라 동적으로 결정된다
 * Allocate memory to store additional ECC Cipher data
 */
class EccCipherBlob {

     var xCoordinate :ByteArray=ByteArray(64)//[64];
     var yCoordinate :ByteArray=ByteArray(64)//[64];
     var hash :ByteArray=ByteArray(32)//[32];
     var cipherLen :Int=0
     /**
      * Starts as one byte and is replaced with a message-sized array, while cipherLen is set
      * separately.
      */
     var cipher :ByteArray=ByteArray(1)

    override fun toString(): String {
        return "dalrolio.EccCipherBlob(" +
                "xCoordinate=${xCoordinate.contentToString()}, " +
                "yCoordinate=${yCoordinate.contentToString()}, " +
                "hash=${hash.contentToString()}, " +
                "cipherLen=$cipherLen, " +
                "cipher=${cipher.contentToString()})"
    }

}
