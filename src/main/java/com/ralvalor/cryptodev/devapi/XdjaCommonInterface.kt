package com.ralvalor.cryptodev.devapi

import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.SafeKey.XDJA_FILE
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY
import com.ralvalor.multichip.param.CertBean

/**
 * Each operation returns an Int and hands its results back by filling caller-supplied arrays or
 * objects, so those must be allocated before the call.
 */
interface XdjaCommonInterface {

    // 文件管理
    fun createFile(file: XDJA_FILE?): Int
    fun deleteFile(fid: ByteArray?): Int

    fun SelectFile(fid: ByteArray?): Int

    fun readFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int
    fun writeFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int

    // pin 管理
    fun verifyPIN(pin: String?, role: Int): Int
    fun getPINTryCount(role: Int): Int

    // 密钥管理
    fun genExchangeRSAKeyPair(containerId: Int, bits: Int): Int
    /**
     * The RSA generators take a bit size. The SM2 ones need none, because SM2 is defined over a
     * single 256-bit curve.
     */
    fun genSignRSAKeyPair(containerId: Int, bits: Int): Int
    fun genExchangeSM2KeyPair(containerId: Int): Int
    fun genSignSM2KeyPair(containerId: Int): Int

    /**
     * 产生sm2非对称密钥对
     * @param pubkeyFid [in] 所要产生的公钥的fid
     * @param prikeyFid [in] 所要产生的私钥的fid
     * @param sm2Pubkey [out] 产生的公钥
     */
    fun generateSM2Pair(
        pubkeyFid: ByteArray?,
        prikeyFid: ByteArray?,
        sm2Pubkey: SM2Pubkey?,
        sm2Prikey: SM2Prikey?
    ): Int

    /**
     * 写入sm2公钥
     * @param fid        公钥要写入的fid
     * @param sm2Pubkey  公钥
     */
    fun writeSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int

    /**
     * 写入sm2私钥
     * @param fid         私钥要写入的fid
     * @param sm2Prikey   私钥
     */
    fun writeSM2Prikey(fid: ByteArray?, sm2Prikey: SM2Prikey?): Int

    /**
     * 读取公钥
     *
     * @param fid   公钥fid
     * @param sm2Pubkey   公钥
     */
    fun readSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int

    /**
     * 导入证书
     */
    fun importCert(certBean: CertBean?): Int

    fun writeCert(fid: ByteArray?, certBuf: ByteArray?, certLen: Int): Int

    /**
     * certLen is an IntArray so that a length can be handed back; a Kotlin Int parameter is passed
     * by value and cannot carry a result out. The same holds for every IntArray length below.
     */
    fun readCert(fid: ByteArray?, cert: ByteArray?, certLen: IntArray?): Int

    fun createContainer(role: Int, pin: String?, containerId: Int, containerName: String?): Int

    fun clearContainer(role: Int, pin: String?, containerId: Int): Int

    // 运算操作
    /**
     * 根据公钥验证rsa签名
     *
     * @param bits 密钥位数
     * @param pubfid 所要验证的公钥在芯片中的存储fid
     * @param pubkey 公钥
     * @param dataType 数据生成的方式。即这个数据是怎么得到的
     * @param dataIn 数据输入
     * @param inLen  输入数据的长度
     * @param signatureData 签名结果
     * @return
     */
    fun RSASignVerify(bits: Int, pubfid: ByteArray?, pubkey: XDJA_RSA_PUBKEY?, dataType: Int, dataIn: ByteArray?, inLen: Int, signatureData: ByteArray?): Int

    fun readRSAPubKey(fid: ByteArray?, rsaPubkey: RSAPubkey?) : Int

    /**
     * RSA签名
     */
    fun RSASign(bits: Int, prifid: ByteArray?, dataType: Int, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen:IntArray?): Int

    /**
     * RSA公钥运算
     *
     * @param pubkeyFid          RSA公钥空间的fid
     * @param pubkey             RSA公钥
     * @param dataInput          输入的数据
     * @param dataInputLen       输入数据的长度
     * @param dataOut            输出的数据
     * @param dataOutLen         输出的数据长度
     * @return
     */
    fun RSAPubkeyCalc(pubkeyFid: ByteArray?, pubkey: RSAPubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int


    /**
     * RSA私钥运算
     *
     * @param prikeyFid          RSA私钥空间的fid
     * @param dataInput          输入的数据
     * @param dataInputLen       输入数据的长度
     * @param dataOut            输出的数据
     * @param dataOutLen         输出的数据长度
     * @return
     */
    fun RSAPrikeyCalc(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int



    // 国密运算接口
    /**
     * SM2算法公钥加密
     * @param pubkeyFid                SM2公钥空间的fid
     * @param sm2Pubkey                SM2公钥
     * @param dataInput                输入的数据
     * @param dataInputLen             输入数据的长度
     * @param dataOutput               输出的数据
     * @param dataOutputLen            输出的数据长度
     * @return
     */
    fun SM2Encrypt(pubkeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int

    /**
     * SM2算法私钥解密
     * @param prikeyFid                SM2私钥空间的fid
     * @param dataInput                输入的数据
     * @param dataInputLen             输入数据的长度
     * @param dataOutput               输出的数据
     * @param dataOutputLen            输出的数据长度
     * @return
     */
    fun SM2Decrypt(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int



    /**
     * 产生随机数
     *
     * @param randLen            随机数长度
     * @param random             产生的随机数
     * @return
     */
    fun generateRandom(randLen: Int, random: ByteArray?): Int

    /**
     * SM4运算
     * @param tmpKey            密钥
     * @param dataInput         输入的数据
     * @param dataInputLen      输入数据的长度
     * @param flag              运算标识
     * @param dataOutput        输出的数据
     * @param iv                初始向量
     * @return
     */
    fun SM4Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int

    /**
     * 国密密钥交换协商
     *
     * @param pubfid       公钥fid
     * @param prifid       私钥fid
     * @param dataIn       输入的数据
     * @param inLen        输入数据的长度
     * @param dataOut      输出的数据
     * @param outLen       输出的数据长度
     * @return
     */
    fun SM2KeyGenCompute(pubfid: ByteArray?, prifid: ByteArray?, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?, dictFlag: Byte, keyFlag: Byte): Int



    /**
     * There is no output length, because an SM3 digest is always 32 bytes. dataOutput needs room
     * for all 32.
     */
    fun SM3(dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?): Int



    fun getDevInfo(xdja_devinfo: XDJA_DEVINFO?):Int

    /**
     * Takes the same parameters as SM4Key, without a key length.
     */
    fun SM1Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int

    /**
     * AES allows 128, 192 or 256-bit keys, so the key length is passed with the key. SM1Key and
     * SM4Key take no such length.
     */
    fun AESKey(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int

    /**
     * Triple DES keys come in two-key and three-key forms, so tmpKeyLen is needed here as well.
     */
    fun DES3Key(
        tmpKey: ByteArray?,
        tmpKeyLen: Int,
        dataInput: ByteArray?,
        dataInputLen: Int,
        flag: Int,
        dataOutput: ByteArray?,
        iv: ByteArray?
    ): Int

    /**
     * SM2签名
     */
    fun SM2Sign(
        pubkeyFid: ByteArray?,
        prikeyFid: ByteArray?,
        dataType: Int,
        dataInput: ByteArray?,
        dataInputLen: Int,
        dataOut: ByteArray?,
        dataOutLen: IntArray?
    ): Int

    /**
     * Like RSASignVerify, this takes both a key fid and a key object. It fills no output buffer;
     * only the Int comes back.
     */
    fun SM2SignVerify(
        pubkeyFid: ByteArray?,
        dataType: Int,
        pubkey: SM2Pubkey?,
        dataInput: ByteArray?,
        dataInputLen: Int,
        sign: ByteArray?
    ): Int

    /**
     * SM2KeyGenInit fills dataOut and outLen, while SM2KeyGenVerify takes only input.
     */
    fun SM2KeyGenInit(pubfid: ByteArray?, dataOut: ByteArray?, outLen: IntArray?): Int

    fun SM2KeyGenVerify(dataIn: ByteArray?, inLen: Int): Int

    fun ImportKey(type: Int, dataIn: ByteArray?, kID: Byte): Int

    fun TmpSM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, iv: ByteArray?): Int

    /**
     * Unlike SM1Key and TmpSM1, this takes no key bytes, only kID. ImportKey takes a Byte kID of
     * the same kind.
     */
    fun SM1(
        dataIn: ByteArray?,
        inLen: Int,
        flag: Int,
        dataOut: ByteArray?,
        kID: Byte,
        iv: ByteArray?
    ): Int
}
