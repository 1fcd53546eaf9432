package com.dalrolio

/**
 * @property version 버전,{=1}
 * @property ulSymmAlgID 키 값을 암호화하기 위해 사용된 대칭키 알고리증
 * @property ulBits 키 길이(bit)
 * @property cbEncryptedPriKey 대칭키 알고리즘으로 암호화된 개인키 값
 * @property pubKey 기관의 공개키([EccPublicKeyBlob])
 * @property eccCipherBlob 키 값을 대칭키 알고리즘으로 암호화된 정보([EccCipherBlob])
 */

class EnvelopedKeyBlob {
    var version :Int=1//unsigned long;
      var ulSymmAlgID :Int=0//unsigned long;
    var ulBits :Int=0//unsigned long;
     var cbEncryptedPriKey :ByteArray=ByteArray(64)//[64];
    var pubKey :EccPublicKeyBlob=EccPublicKeyBlob()//[sizeof(ECCPUBLICKEYBLOB)];
      /**
       * Each instance gets its own nested blobs, and this one's cipher array still needs resizing
       * to its cipherLen.
       */
      var eccCipherBlob :EccCipherBlob =EccCipherBlob()//[sizeof(ECCCIPHERBLOB) + EccCipherBlob() - 1];
}
