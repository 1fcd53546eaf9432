package com.ralvalor.cryptodev.devapi;

import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.multichip.param.CertBean;

/**
 * 安芯接口
 */
public interface XdjaCommonInterface {

    /**
     * 获取设备信息
     *
     * @param devInfo 出参 密钥设备信息
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#getDevInfo(XDJA_DEVINFO)
     */
    int getDevInfo(XDJA_DEVINFO devInfo);

    /**
     * 校验PIN
     *
     * @param pin     入参 密码，长度固定为6字节ASCII字符集
     * @param pinType 入参 PIN类型
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#verifyPIN(String, int)
     */
    int verifyPIN(String pin, int pinType);

    /**
     * 获取PIN码重试次数
     *
     * @param pinType 入参 PIN类型
     * @return 执行结果 正数为错误码，负数为重试次数
     * @see com.ralvalor.SafeKey.KeyControl#getPINTrycount(int)
     */
    int getPINTryCount(int pinType);

    /**
     * 读文件
     *
     * @param fid    入参 文件的绝对路径
     * @param offset 入参 文件读取的偏移
     * @param length 入参 读取的长度
     * @param data   出参 读取到的数据
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#readFile(byte[] , int , int , byte[] )
     */
    int readFile(byte[] fid, int offset, int length, byte[] data);

    /**
     * 创建文件
     *
     * @param file 文件描述结构体
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#createFile(com.ralvalor.SafeKey.XDJA_FILE)
     */
    int createFile(XDJA_FILE file);

    /**
     * 写文件
     *
     * @param fid    入参 文件的绝对路径
     * @param offset 入参 文件写入的偏移
     * @param length 入参 写入的长度
     * @param data   入参 写入的数据
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#writeFile(byte[] , int , int , byte[] )
     */
    int writeFile(byte[] fid, int offset, int length, byte[] data);

    /**
     * 写证书
     * 请使用{@link #writeFile(byte[] , int , int , byte[])}接口
     *
     * @param fid     入参 文件的绝对路径
     * @param data    入参 证书数据
     * @param dataLen 入参 数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    @Deprecated
    int writeCert(byte[] fid, byte[] data, int dataLen);

    /**
     * 删除文件
     *
     * @param fid 入参 文件的绝对路径
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#deleteFile(byte[] )
     */
    int deleteFile(byte[] fid);

    /**
     * 读证书
     * 请使用 {@link #readFile(byte[] , int , int , byte[])}接口
     *
     * @param fid     入参 证书文件路径
     * @param cert    出参 读取到的证书数据
     * @param certLen 出参 证书数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    @Deprecated
    int readCert(byte[] fid, byte[] cert, int[] certLen);

    /**
     * RSA解密
     *
     * @param keyFid   入参 私钥路径
     * @param data     入参 待解密的数据
     * @param dataLen  入参 待解密的数据长度
     * @param out      出参 解密后的数据
     * @param outOfLen 出参 解密数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    int RSAPrikeyCalc(byte[] keyFid, byte[] data, int dataLen, byte[] out, int[] outOfLen);

    /**
     * RSA加密
     *
     * @param devInfo  入参 设备信息
     * @param pubKey   入参 公钥
     * @param data     入参 待加密的数据
     * @param dataLen  入参 待加密的数据长度
     * @param out      出参 加密后的数据
     * @param outOfLen 出参 加密数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    int RSAPubkeyCalc(byte[] devInfo, RSAPubkey pubKey, byte[] data, int dataLen, byte[] out,
                      int[] outOfLen);

    /**
     * SM2签名
     *
     * @param keyFid   入参 SM2私钥路径
     * @param id       入参 用户ID
     * @param id_len   入参 用户ID长度
     * @param data     入参 待签名的数据
     * @param dataLen  入参 待签名的数据长度
     * @param sign     出参 签名数据
     * @param signLen  出参 签名数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    int SM2Sign(byte[] keyFid, byte[] id, int id_len, byte[] data, int dataLen, byte[] sign,
                int[] signLen);

    /**
     * RSA签名
     *
     * @param keyIndex 入参 容器号
     * @param src      入参 原文
     * @param srcLen   入参 原文长度
     * @param ContId   入参 容器类型
     * @param fun      入参 预留参数
     * @param signData 出参 签名数据
     * @param signLen  出参 签名数据长度
     * @return 执行结果 成功为零，失败为非零
     */
    int RSASign(int keyIndex, byte[] src, int srcLen, byte[] ContId, int fun, byte[] signData,
                int[] signLen);

    /**
     * SM2验证签名
     *
     * @param id       入参 用户ID
     * @param id_len   入参 用户ID长度
     * @param pubKey   入参 公钥
     * @param data     入参 待验证的数据
     * @param dataLen  入参 待验证的数据长度
     * @param sign     入参 签名数据
     * @return 执行结果 成功为零，失败为非零
     */
    int SM2SignVerify(byte[] id, int id_len, SM2Pubkey pubKey, byte[] data, int dataLen,
                      byte[] sign);

    /**
     * RSA验证签名
     *
     * @param id       入参 用户ID
     * @param id_len   入参 用户ID长度
     * @param data     入参 RSA公钥
     * @param dataLen  入参 待验证的数据长度
     * @param sign     入参 签名数据
     * @param signLen  入参 签名数据长度
     * @param pubKeyof 入参 公钥路径
     * @return 执行结果 成功为零，失败为非零
     */
    int RSASignVerify(int id, byte[] id_len, XDJA_RSA_PUBKEY data, int dataLen, byte[] sign,
                      int signLen, byte[] pubKeyof);

    /**
     * PRNG
     *
     * @param length 入参 生成伪随机数的长度
     * @param pszVAL 出参 生成的数据
     * @return 执行结果 成功为零，失败为非零
     */
    int generateRandom(int length, byte[] pszVAL);

    /**
     * 产生SM2非对称密钥
     *
     * @param ContId  入参 容器号
     * @param pPass   入参 密码，长度固定为6字节ASCII字符集
     * @param pubKey  出参 SM2公钥
     * @param PriKey  出参 SM2私钥
     * @return 执行结果 成功为零，失败为非零
     */
    int generateSM2Pair(byte[] ContId, byte[] pPass, SM2Pubkey pubKey, SM2Prikey PriKey);

    /**
     * 加密访问公钥文件
     *
     * @param ContId  入参 要生成密钥的容器号
     * @param pubKey  出参 SM2公钥
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int writeSM2Pubkey(byte[] ContId, SM2Pubkey pubKey);

    /**
     * 加密访问私钥文件
     *
     * @param ContId 入参 要生成密钥的容器号
     * @param pKey   入参 SM2私钥
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int writeSM2Prikey(byte[] ContId, SM2Prikey pKey);

    /**
     * 读取公钥文件
     *
     * @param ContId 入参 容器号
     * @param cont   出参 SM2公钥
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#readSM2Pubkey(byte[] , SM2Pubkey)
     */
    int readSM2Pubkey(byte[] ContId, SM2Pubkey cont);

    /**
     * Reads the RSA public key of container ContId into pRSAKey, an out parameter, in the same way
     * readSM2Pubkey fills an SM2Pubkey. The int is the driver's result code; the other methods
     * here use zero for success.
     */
    int readRSAPubKey(byte[] ContId, RSAPubkey pRSAKey);

    /**
     * SM2加密
     *
     * @param keyFid  入参 SM2公钥文件
     * @param pubKey  入参 SM2公钥
     * @param data    入参 原文
     * @param dataLen 入参 原文长度
     * @param out     出参 密文
     * @param outLen  出参 密文长度
     * @return 执行结果 成功为零，失败为非零
     */
    int SM2Encrypt(byte[] keyFid, SM2Pubkey pubKey, byte[] data, int dataLen, byte[] out,
                   int[] outLen);

    /**
     * SM2解密
     *
     * @param keyFid  入参 SM2私钥路径
     * @param data    入参 密文
     * @param dataLen 入参 密文长度
     * @param out     出参 原文
     * @param outLen  出参 原文长度
     * @return 执行结果 成功为零，失败为非零
     */
    int SM2Decrypt(byte[] keyFid, byte[] data, int dataLen, byte[] out, int[] outLen);

    /**
     * 创建容器
     *
     * @param containNo     入参 容器编号
     * @param containType   入参 容器类型 2:IEC 3: International
     * @param containLabel  入参 容器名称
     * @param containAccess 入参 容器访问权限设置 01：成功 00：失败（提供数组作为校验参数）
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#createContainer(int, String, int, String)
     */
    int createContainer(int containNo, String containLabel, int containType, String containAccess);

    /**
     * 清除容器证书
     *
     * @param containIndex 入参 容器编号
     * @param password     入参 密码，长度固定为6字节ASCII字符集
     * @param containType  入参 容器类型
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#clearContainer(int, String, int)
     */
    int clearContainer(int containIndex, String password, int containType);

    /**
     * 密钥分散导出
     *
     * @param dispersedData  入参 原文
     * @param pouData        出参 输出结果
     * @param datalen        入参 原文长度
     * @param clearExport    入参 密钥是否明文导出标志
     * @param pKey           入参 SM4主密钥标识位
     * @param ExternalPubKey 入参 外部公钥
     * @return 执行结果 成功为零，失败为非零
     */
    int SM4Key(byte[] dispersedData, byte[] pouData, int datalen, int clearExport, byte[] pKey,
               byte[] ExternalPubKey);

    /**
     * 导出SM1密钥
     *
     * @param dispersedData  入参 原文
     * @param pouData        出参 输出结果
     * @param datalen        入参 原文长度
     * @param clearExport    入参 密钥是否明文导出标志
     * @param pKey           入参 SM1主密钥标识位
     * @param ExternalPubKey 入参 外部公钥
     * @return 执行结果 成功为零，失败为非零
     */
    int SM1Key(byte[] dispersedData, byte[] pouData, int datalen, int clearExport, byte[] pKey,
               byte[] ExternalPubKey);

    /**
     * 导出AES密钥
     *
     * @param dispersedData  入参 原文
     * @param datalen        入参 原文长度
     * @param pouData        出参 输出结果
     * @param clearExport    入参 密钥是否明文导出标志
     * @param keyType        入参 密钥类型
     * @param pKey           入参 AES主密钥标识位
     * @param ExternalPubKey 入参 外部公钥
     * @return 执行结果 成功为零，失败为非零
     */
    int AESKey(byte[] dispersedData, int datalen, byte[] pouData, int clearExport, int keyType,
               byte[] pKey, byte[] ExternalPubKey);

    /**
     * 导出3DES密钥
     *
     * @param dispersedData  入参 原文
     * @param datalen        入参 原文长度
     * @param pouData        出参 输出结果
     * @param clearExport    入参 密钥是否明文导出标志
     * @param keyType        入参 密钥类型
     * @param pKey           入参 3DES主密钥标识位
     * @param ExternalPubKey 入参 外部公钥
     * @return 执行结果 成功为零，失败为非零
     */
    int DES3Key(byte[] dispersedData, int datalen, byte[] pouData, int clearExport, int keyType,
                byte[] pKey, byte[] ExternalPubKey);

    /**
     * 生成用于签名的SM2密钥对
     *
     * @param containerNum 入参 容器号
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int genSignSM2KeyPair(int containerNum);

    /**
     * 生成用于密钥交换的SM2密钥对
     *
     * @param containerNum 入参 容器号
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int genExchangeSM2KeyPair(int containerNum);

    /**
     * 生成用于签名的RSA密钥对
     *
     * @param containerNum 入参 容器号
     * @param mode         入参 密钥长度
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int genSignRSAKeyPair(int containerNum, int mode);

    /**
     * 生成用于密钥交换的RSA密钥对
     *
     * @param containerNum 入参 容器号
     * @param mode         入参 密钥长度
     * @return 执行结果 成功为零，失败为非零
     * @see com.ralvalor.SafeKey.KeyControl#genSignSM2KeyPair(int)
     */
    int genExchangeRSAKeyPair(int containerNum, int mode);

    /**
     * 获取SM3杂凑值
     *
     * @param data       入参 原文
     * @param len        入参 原文长度
     * @param out        出参 输出结果
     * @return 执行结果 成功为零，失败为非零
     */
    int SM3(byte[] data, int len, byte[] out);

    /**
     * 导入证书到容器
     *
     * @param cert 入参 证书数据
     * @return 执行结果 成功为零，失败为非零
     */
    int importCert(CertBean cert);
}
