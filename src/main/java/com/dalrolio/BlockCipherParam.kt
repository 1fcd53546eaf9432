package com.dalrolio

/**
 * @property IV 초기화 벡터
 * @property IVLen 초기화 벡터 길이{16}
 * @property paddingType
PADDING_NO_PADDING (0x00000000)값을 사용한다
 * @property feedBitLen
Block Cipher인경우에는 이값을 0x0으로 셋팅한다
 */
class BlockCipherParam {
    /**
     * Holds up to 32 bytes; IVLen says how many of them are used.
     */
    var IV =ByteArray(32)  //unsigned char[32];
     var IVLen: Int =0//unsigned long;
    var paddingType: Int =0//unsigned long;
     var feedBitLen: Int =0//unsigned long;
}
