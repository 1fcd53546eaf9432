/*
 * Connects the CryptoInstance device interface to a chip reached through a JarJniApiProxy obtained
 * from JarMultiJniApiManager. open() must succeed first: it asks the manager for a proxy, using
 * card 16 for the soft ChipManagerDriver and the device's cardId otherwise, and stores it in
 * jarJniApiProxy. Methods that call that field directly force it with !!, so they throw
 * NullPointerException before a successful open. Each operation runs through executeXdjaApi, which
 * logs its start, duration and result, and most results pass through ERROR_COVERT into this
 * layer's error codes. SM2 verification can bypass the chip and run in software through
 * XDJACrypto.
 */
package com.ralvalor.cryptodev.driver.chipmanager

import android.content.Context
import android.util.Log
import com.dalrolio.BlockCipherParam
import com.dalrolio.DevInfo
import com.dalrolio.EccCipherBlob
import com.dalrolio.EccPrivateKeyBlob
import com.dalrolio.EccPublicKeyBlob
import com.dalrolio.EccSignatureBlob
import com.dalrolio.EnvelopedKeyBlob
import com.dalrolio.FileAttribute
import com.dalrolio.RsaPrivateKeyBlob
import com.dalrolio.RsaPublicKeyBlob
import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.SafeKey.XDJA_FILE
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY
import com.ralvalor.crypto.XDJACrypto
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.CryptoDevManager
import com.ralvalor.cryptodev.CryptoDevType
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.devapi.RSAPubkey
import com.ralvalor.cryptodev.devapi.SM2Prikey
import com.ralvalor.cryptodev.devapi.SM2Pubkey
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.driver.xdja.XdjaError
import com.ralvalor.cryptodev.driver.xdja.XdjaKey
import com.ralvalor.cryptodev.error.SysError
import com.ralvalor.multichip.jniapi.JarJniApiProxy
import com.ralvalor.multichip.jniapi.JarJniApiProxyExtra
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager
import com.ralvalor.multichip.param.CertBean
import com.ralvalor.xdjacrypto.SM2PublicKey
import com.ralvalor.xdjacrypto.SM2Signature

/**
 * Both constructor arguments are forced with !!, so a null driver or a null devInfo throws
 * NullPointerException before any field is set. The instance holds no proxy until open() returns
 * 0.
 */
class ChipManagerKey(driver: IDevDriver?, devInfo: CryptoDevInfo?) : CryptoInstance(driver!!, devInfo!!) {

    /**
     * Shared manager instance; open() asks it to make the per-card proxy and does nothing else
     * with it.
     */
    private val jniApiManager: JarMultiJniApiManager = JarMultiJniApiManager.getInstance()
    /**
     * Null until open() returns 0, and internal, so other code in the module can reach the same
     * proxy. Methods below that call it directly use !!, so they throw if open() was never called
     * or failed. The JarJniApiProxyExtra calls pass it without that check.
     */
    internal var jarJniApiProxy: JarJniApiProxy? = null
    /**
     * Read once at construction from CryptoDevManager. A context set on the manager later is not
     * seen here, and open() passes this stored value to make().
     */
    private var context: Context? = CryptoDevManager.instance.context

    companion object {
        private const val THIS_FILE = "ChipManagerKey"

        /**
         * Bounds handed to SysError.inRange for chip-manager codes. A code such as -10002 lies
         * strictly between them.
         */
        private const val ERROR_FROM_CM_BEGIN = -11000
        private const val ERROR_FROM_CM_END = -9999

        /**
         * Maps a raw status into this layer's error space. A status of 0 stays 0. A code in the
         * chip-manager range goes to ChipManagerError.errorFromCM, and that test runs first, so a
         * code also in the Xdja range is still treated as chip-manager. Otherwise an Xdja-range
         * code goes to XdjaError.errorFromXdja, and anything else, positive values included, is
         * returned unchanged.
         */
        private fun ERROR_COVERT(errCode: Int): Int {
            return when {
                errCode == 0 -> errCode
                SysError.inRange(errCode, ERROR_FROM_CM_BEGIN, ERROR_FROM_CM_END) -> ChipManagerError.errorFromCM(errCode)
                else -> {
                    if (XdjaError.inXdjaErrorRange(errCode)) {
                        XdjaError.errorFromXdja(errCode)
                    } else {
                        errCode
                    }
                }
            }
        }
    }

    /**
     * Asks the manager for a proxy. A soft device, while soft devices are not disabled, gets card
     * index 16, but only when its driver string is exactly "ChipManagerDriver"; any other soft
     * driver yields null. A soft device with isDisableSoft set falls into the else branch and uses
     * devInfo.cardId, the same as hardware.
     */
    override fun open(): Int {
        val status = when {
            devInfo.type == CryptoDevType.DEV_TYPE_Soft && !CryptoDevManager.instance.isDisableSoft -> {
                if (devInfo.driver == "ChipManagerDriver") {
                    jniApiManager.make(context, 16)
                } else {
                    null
                }
            }
            else -> {
                val cardIndex = devInfo.cardId
                jniApiManager.make(context, cardIndex)
            }
        }
        // status?.first == 0 is false when status is null, so the null soft case goes to the else
        // branch. On success only the second element is kept, and the literal 0 is returned.
        return if (status?.first == 0) {
            jarJniApiProxy = status.second
            0
        } else {
            // Failure path: the manager's code is converted, or -10002 when no pair was made.
            // Worked case: a soft device with another driver gives null; -10002 lies inside
            // -11000..-9999, so ChipManagerError.errorFromCM maps it rather than it being returned
            // raw. jarJniApiProxy is not assigned here and keeps whatever value it had before.
            ERROR_COVERT(status?.first ?: -10002)
        }
    }

    /**
     * close, reset, lock and unlock pass prebuilt closure objects to executeXdjaApi. Their result
     * is returned as produced, with no ERROR_COVERT step in this class.
     */
    override fun close(): Int {
        return executeXdjaApi("关闭设备", ChipManagerKeyCloseClosure)
    }

    override fun reset(): Int {
        return executeXdjaApi("重置设备", ChipManagerKeyResetClosure)
    }

    override fun lock(): Int {
        return executeXdjaApi("Lock", ChipManagerKeyLockClosure)
    }

    override fun unlock(): Int {
        return executeXdjaApi("Unlock", ChipManagerKeyUnlockClosure)
    }

    /**
     * The proxy is given the caller's XDJA_DEVINFO object; only the converted status comes back
     * from this method.
     */
    override fun getDevInfo(xdja_devinfo: XDJA_DEVINFO?): Int {
        return executeXdjaApi("获取设备信息") {
            val status = jarJniApiProxy!!.GetDevInfo(xdja_devinfo)
            ERROR_COVERT(status)
        }
    }

    /**
     * The proxy result is returned without ERROR_COVERT, so whatever value GetPinTryCount produces
     * reaches the caller unmapped.
     */
    override fun getPINTryCount(role: Int): Int {
        return executeXdjaApi("获取PIN重试次数") {
            jarJniApiProxy!!.GetPinTryCount(role)
        }
    }

    /**
     * pin must not be null (pin!!). toByteArray() encodes with UTF-8, Kotlin's default, and the
     * length argument is pin.length.
     */
    override fun verifyPIN(pin: String?, role: Int): Int {
        return executeXdjaApi("验证PIN码") {
            ERROR_COVERT(jarJniApiProxy!!.VerifyPIN(role, pin!!.toByteArray(), pin.length))
        }
    }

    override fun readFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return executeXdjaApi("读取文件") {
            ERROR_COVERT(jarJniApiProxy!!.ReadFile(fid, pos, len, data))
        }
    }

    override fun writeFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return executeXdjaApi("写文件") {
            ERROR_COVERT(jarJniApiProxy!!.WriteFile(fid, pos, len, data))
        }
    }

    /**
     * certLen must be a non-null array with at least one element, because certLen[0] is read after
     * the proxy call whatever the status.
     */
    override fun readCert(fid: ByteArray?, cert: ByteArray?, certLen: IntArray?): Int {
        return executeXdjaApi("读取证书") {
            val status = jarJniApiProxy!!.ReadCert(fid, cert, certLen)
            // The length check wins over the proxy status. If certLen[0] is 0 or negative, the
            // result is -20 even when the proxy returned 0, and -20 then goes through ERROR_COVERT
            // like any other code. With certLen[0] = 1200, the proxy status is used as is.
            ERROR_COVERT(if (certLen!![0] <= 0) {
                // 证书长度不大于0时视为读取失败
                -20
            } else {
                status
            })
        }
    }

    override fun RSAPrikeyCalc(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        return executeXdjaApi("RSA私钥运算") {
            ERROR_COVERT(jarJniApiProxy!!.RSAPriKeyCalc(prikeyFid, dataInput, dataInputLen, dataOut, dataOutLen))
        }
    }

    override fun RSAPubkeyCalc(pubkeyFid: ByteArray?, pubkey: RSAPubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        return executeXdjaApi("RSA公钥运算") {
            // Hard Code
            pubkey?.e = 65537
            val status = jarJniApiProxy!!.RSAPubKeyCalc(pubkeyFid, XdjaKey.RSAPubkeyCovertToXdja(pubkey), dataInput, dataInputLen, dataOut, dataOutLen)
            // Logs the raw status at debug level before it is mapped.
            Log.d(THIS_FILE, "Call RSAPubkeyCalc return $status")
            ERROR_COVERT(status)
        }
    }

    override fun SM2Sign(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, dataType: Int, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        return executeXdjaApi("SM2签名") {
            ERROR_COVERT(jarJniApiProxy!!.SM2Sign(pubkeyFid, prikeyFid, dataType, dataInput, dataInputLen, dataOut, dataOutLen))
        }
    }

    override fun RSASign(bits: Int, prifid: ByteArray?, dataType: Int, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?): Int {
        return executeXdjaApi("RSA签名") {
            ERROR_COVERT(jarJniApiProxy!!.RSASign(bits, prifid, dataType, dataIn, inLen, dataOut, outLen))
        }
    }

    override fun SM2SignVerify(pubkeyFid: ByteArray?, dataType: Int, pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, sign: ByteArray?): Int {
        return executeXdjaApi("SM2验签") {
            val status = when {
                // The software path is taken only when all of these hold: pubkeyFid starts with
                // bytes 00 00, dataType is 1 and a pubkey object is given. pubkeyFid must be
                // non-null with at least two bytes, or the index access throws. Anything else,
                // such as dataType 0 with the same fid, goes to the chip.
                pubkeyFid!![0] == 0.toByte() && pubkeyFid[1] == 0.toByte() && dataType == 1 && pubkey != null -> {
                    // Use soft SM2 verify
                    Log.d(THIS_FILE, "Use xdja crypto soft sm2 verify method")
                    // Copies SM2Pubkey.KEY_LEN_SM2 bytes of each coordinate into a fresh
                    // SM2PublicKey. Both pubkey.x and pubkey.y must hold at least that many bytes,
                    // or System.arraycopy throws.
                    val xdjaPubKey = SM2PublicKey().apply {
                        System.arraycopy(pubkey.x, 0, this.x, 0, SM2Pubkey.KEY_LEN_SM2)
                        System.arraycopy(pubkey.y, 0, this.y, 0, SM2Pubkey.KEY_LEN_SM2)
                    }
                    // sign is read as two 32-byte halves: bytes 0..31 become r and bytes 32..63
                    // become s. It must therefore hold at least 64 bytes; a shorter or null array
                    // makes System.arraycopy throw instead of returning a status.
                    val signature = SM2Signature().apply {
                        System.arraycopy(sign, 0, this.r, 0, 32)
                        System.arraycopy(sign, 32, this.s, 0, 32)
                    }
                    // The software result goes through the same ERROR_COVERT step as the chip
                    // result.
                    XDJACrypto.getInstance()
                            .SM2Verify(xdjaPubKey, dataInput, dataInputLen, signature)
                }
                else -> {
                    // Chip path. pubkey is converted in every case here, null included, and passed
                    // together with the fid.
                    jarJniApiProxy!!.SM2SignVerify(pubkeyFid, dataType, XdjaKey.SM2PubkeyCovertToXdja(pubkey), dataInput, dataInputLen, sign)
                }
            }
            ERROR_COVERT(status)
        }
    }

    override fun generateRandom(randLen: Int, random: ByteArray?): Int {
        return executeXdjaApi("生成随机数") {
            ERROR_COVERT(jarJniApiProxy!!.GenRandom(randLen, random))
        }
    }

    override fun writeCert(fid: ByteArray?, certBuf: ByteArray?, certLen: Int): Int {
        return executeXdjaApi("写证书") {
            ERROR_COVERT(jarJniApiProxy!!.WriteCert(fid, certBuf, certLen))
        }
    }

    /**
     * The key, flag and iv arguments reach the proxy unchanged, and only the converted status is
     * returned. SM1Key, AESKey and DES3Key below have the same shape; the last two also pass a key
     * length.
     */
    override fun SM4Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return executeXdjaApi("SM4Key") {
            ERROR_COVERT(jarJniApiProxy!!.SM4KEY(tmpKey, dataInput, dataInputLen, flag, dataOutput, iv))
        }
    }

    override fun SM2Decrypt(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        return executeXdjaApi("SM2解密") {
            ERROR_COVERT(jarJniApiProxy!!.SM2Decrypt(prikeyFid, dataInput, dataInputLen, dataOutput, dataOutputLen))
        }
    }

    override fun SM2Encrypt(pubkeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        return executeXdjaApi("SM2加密") {
            ERROR_COVERT(jarJniApiProxy!!.SM2Encrypt(pubkeyFid, XdjaKey.SM2PubkeyCovertToXdja(sm2Pubkey), dataInput, dataInputLen, dataOutput, dataOutputLen))
        }
    }

    /**
     * Generates the pair into fresh XDJA structures and copies parts out only when the status is
     * 0. On failure the caller's key objects are left untouched.
     */
    override fun generateSM2Pair(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, sm2Prikey: SM2Prikey?): Int {
        return executeXdjaApi("生成SM2密钥对") {
            val xdja_sm2_pubkey = XDJA_SM2_PUBKEY()
            val xdja_sm2_prikey = XDJA_SM2_PRIKEY()
            val status = jarJniApiProxy!!.GenSM2KeyPair(pubkeyFid, prikeyFid, xdja_sm2_pubkey, xdja_sm2_prikey)
            if (status == 0) {
                // 公钥
                if (pubkeyFid!![0] == 0x00.toByte() && pubkeyFid[1] == 0x00.toByte()) {
                    sm2Pubkey?.apply {
                        setX(xdja_sm2_pubkey.x)
                    }
                    sm2Pubkey?.apply {
                        setY(xdja_sm2_pubkey.y)
                    }
                }
                // 私钥
                if (prikeyFid!![0] == 0x00.toByte() && prikeyFid[1] == 0x00.toByte()) {
                    // d is assigned directly from the XDJA structure, while x and y above go
                    // through setters.
                    sm2Prikey!!.d = xdja_sm2_prikey.d
                }
            }
            ERROR_COVERT(status)
        }
    }

    override fun writeSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return executeXdjaApi("写入SM2公钥") {
            ERROR_COVERT(jarJniApiProxy!!.WriteSm2PubKey(fid, XdjaKey.SM2PubkeyCovertToXdja(sm2Pubkey)))
        }
    }

    override fun writeSM2Prikey(fid: ByteArray?, sm2Prikey: SM2Prikey?): Int {
        return executeXdjaApi("写入SM2私钥") {
            ERROR_COVERT(jarJniApiProxy!!.WriteSm2PriKey(fid, XdjaKey.SM2PrikeyCovertToXdja(sm2Prikey)))
        }
    }

    override fun readSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return executeXdjaApi("读取SM2公钥") {
            val tmpSm2Pubkey = XDJA_SM2_PUBKEY()
            val status = jarJniApiProxy!!.ReadSm2PubKey(fid, tmpSm2Pubkey)
            // Copies x and y out only when the read succeeds. On failure sm2Pubkey keeps its
            // previous contents.
            if (status == 0) {
                // 公钥
                sm2Pubkey?.apply {
                    setX(tmpSm2Pubkey.x)
                }
                sm2Pubkey?.apply {
                    setY(tmpSm2Pubkey.y)
                }
            }
            ERROR_COVERT(status)
        }
    }

    override fun readRSAPubKey(fid: ByteArray?, rsaPubkey: RSAPubkey?): Int {
        return executeXdjaApi("读取RSA公钥") {
            val tmpRsaPubkey = XDJA_RSA_PUBKEY()
            val ret = jarJniApiProxy!!.ReadRsaPubKey(fid, tmpRsaPubkey)
            // rsaPubkey is forced with !! only on success. A null target is tolerated when the
            // read fails but throws when it succeeds. bits and e are assigned, and the modulus
            // goes through setM.
            if (ret == 0) {
                rsaPubkey!!.bits = tmpRsaPubkey.bits
                rsaPubkey.e = tmpRsaPubkey.e
                rsaPubkey.setM(tmpRsaPubkey.m)
            }
            ERROR_COVERT(ret)
        }
    }

    override fun SM1Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return executeXdjaApi("SM1Key") {
            ERROR_COVERT(jarJniApiProxy!!.SM1KEY(tmpKey, dataInput, dataInputLen, flag, dataOutput, iv))
        }
    }

    override fun AESKey(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return executeXdjaApi("AESKey") {
            ERROR_COVERT(jarJniApiProxy!!.AESKEY(tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv))
        }
    }

    override fun DES3Key(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return executeXdjaApi("DES3Key") {
            ERROR_COVERT(jarJniApiProxy!!.DES3KEY(tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv))
        }
    }

    override fun importCert(certBean: CertBean?): Int {
        return executeXdjaApi("导入证书") {
            // The helper receives the proxy field as is, with no !!. ret.first is forced with !!,
            // so a null first element throws rather than producing a status.
            val ret = JarJniApiProxyExtra.importCert(jarJniApiProxy, certBean)
            ERROR_COVERT(ret.first!!)
        }
    }

    override fun SM3(dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?): Int {
        return executeXdjaApi("SM3") {
            ERROR_COVERT(jarJniApiProxy!!.SM3(dataInput, dataInputLen, dataOutput))
        }
    }

    override fun genSignSM2KeyPair(containerID: Int): Int {
        return executeXdjaApi("生成SM2签名密钥对") {
            // Container key generation here and below, and container create and clear, all go
            // through JarJniApiProxyExtra with the unchecked proxy field and convert its Int
            // result.
            val ret = JarJniApiProxyExtra.genSignSM2KeyPair(jarJniApiProxy, containerID)
            ERROR_COVERT(ret)
        }
    }

    override fun genExchangeSM2KeyPair(containerId: Int): Int {
        return executeXdjaApi("生成SM2交换密钥对") {
            val ret = JarJniApiProxyExtra.genExchangeSM2KeyPair(jarJniApiProxy, containerId)
            ERROR_COVERT(ret)
        }
    }

    override fun genSignRSAKeyPair(ContainerID: Int, bits: Int): Int {
        return executeXdjaApi("生成RSA签名密钥对") {
            val ret = JarJniApiProxyExtra.genSignRSAKeyPair(jarJniApiProxy, ContainerID, bits)
            ERROR_COVERT(ret)
        }
    }

    override fun genExchangeRSAKeyPair(containerId: Int, bits: Int): Int {
        return executeXdjaApi("生成RSA交换密钥对") {
            val ret = JarJniApiProxyExtra.genExchangeRSAKeyPair(jarJniApiProxy, containerId, bits)
            ERROR_COVERT(ret)
        }
    }

    override fun createContainer(role: Int, pin: String?, containerId: Int, containerName: String?): Int {
        return executeXdjaApi("创建容器") {
            val ret = JarJniApiProxyExtra.createContainer(jarJniApiProxy, role, pin, containerId, containerName)
            ERROR_COVERT(ret)
        }
    }

    override fun clearContainer(role: Int, pin: String?, containerId: Int): Int {
        return executeXdjaApi("清除容器") {
            val ret = JarJniApiProxyExtra.clearContainer(jarJniApiProxy, role, pin, containerId)
            ERROR_COVERT(ret)
        }
    }

    override fun RSASignVerify(bits: Int, pubfid: ByteArray?, pubkey: XDJA_RSA_PUBKEY?, dataType: Int, dataIn: ByteArray?, inLen: Int, signatureData: ByteArray?): Int {
        return executeXdjaApi("RSA验签") {
            // Unlike the SM2 calls, pubkey already arrives as XDJA_RSA_PUBKEY and is passed
            // without conversion.
            ERROR_COVERT(jarJniApiProxy!!.RSASignVerify(bits, pubfid, pubkey, dataType, dataIn, inLen, signatureData))
        }
    }

    override fun createFile(file: XDJA_FILE?): Int {
        return executeXdjaApi("创建文件") {
            ERROR_COVERT(jarJniApiProxy!!.CreateFile(file))
        }
    }

    override fun deleteFile(fid: ByteArray?): Int {
        return executeXdjaApi("删除文件") {
            ERROR_COVERT(jarJniApiProxy!!.DeleteFile(fid))
        }
    }

    /**
     * SM2KeyGenInit, SM2KeyGenCompute and SM2KeyGenVerify forward to the proxy one to one. This
     * class keeps no state between them, so any order they require is not checked here.
     */
    override fun SM2KeyGenInit(pubfid: ByteArray?, dataOut: ByteArray?, outLen: IntArray?): Int {
        return executeXdjaApi("SM2协商密钥初始化") {
            ERROR_COVERT(jarJniApiProxy!!.SM2KeyGenInit(pubfid, dataOut, outLen))
        }
    }

    override fun SM2KeyGenCompute(pubfid: ByteArray?, prifid: ByteArray?, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?, dictFlag: Byte, keyFlag: Byte): Int {
        return executeXdjaApi("SM2协商密钥计算") {
            ERROR_COVERT(jarJniApiProxy!!.SM2KeyGenCompute(pubfid, prifid, dataIn, inLen, dataOut, outLen, dictFlag, keyFlag))
        }
    }

    override fun SM2KeyGenVerify(dataIn: ByteArray?, inLen: Int): Int {
        return executeXdjaApi("SM2协商密钥验证") {
            ERROR_COVERT(jarJniApiProxy!!.SM2KeyGenVerify(dataIn, inLen))
        }
    }

    override fun TmpSM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, IV: ByteArray?): Int {
        return executeXdjaApi("TmpSM1") {
            ERROR_COVERT(jarJniApiProxy!!.TmpSM1(dataIn, inLen, flag, dataOut, IV))
        }
    }

    override fun SelectFile(fid: ByteArray?): Int {
        return executeXdjaApi("选择文件") {
            ERROR_COVERT(jarJniApiProxy!!.SelectFile(fid))
        }
    }

    override fun SM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, kID: Byte, IV: ByteArray?): Int {
        return executeXdjaApi("SM1卡内加密") {
            ERROR_COVERT(jarJniApiProxy!!.SM1(dataIn, inLen, flag, dataOut, kID, IV))
        }
    }

    override fun ImportKey(type: Int, dataIn: ByteArray?, kID: Byte): Int {
        return executeXdjaApi("导入SM1密钥") {
            ERROR_COVERT(jarJniApiProxy!!.ImportKey(type, dataIn, kID))
        }
    }

    /**
     * Wraps each operation with three Log.e messages that carry the device type comment and
     * cardId; the name appears only in those logs. Duration is (tm2 - tm1) / 1000.0f, so 1500 ms
     * is logged as 1.5. There is no try/finally: if run throws, the end and result lines are not
     * written and the exception propagates.
     */
    private fun <R> executeXdjaApi(name: String, run: () -> R): R {
        Log.e(THIS_FILE, "${devInfo.type.comment},卡号：${devInfo.cardId}, 开始调用-->${name}")
        val tm1 = System.currentTimeMillis()
        val ret = run()
        val tm2 = System.currentTimeMillis()
        Log.e(THIS_FILE, "${devInfo.type.comment},卡号：${devInfo.cardId}, 调用结束-->$name, 耗时-->${(tm2 - tm1) / 1000.0f}秒")
        Log.e(THIS_FILE, "${devInfo.type.comment},卡号：${devInfo.cardId}, 调用结果-->$ret")
        return ret
    }

    /**
     * This override and every one after it return SysError.E_NOT_IMP at once. None of them touches
     * jarJniApiProxy, logs anything or goes through executeXdjaApi.
     */
    override fun WaitForDevEvent(szDevName: ByteArray, pulDevNameLen: IntArray, pulEvent: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun CancelWaitForDevEvent(): Int {
        return SysError.E_NOT_IMP
    }

    override fun EnumDev(bPresent: Int, szNameList: ByteArray?, pulSize: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetDevState(szDevName: ByteArray, pulDevState: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun SetLabel(szLabel: ByteArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetDevInfo(pDevInfo: DevInfo): Int {
        return SysError.E_NOT_IMP
    }

    override fun Transmit(pbCommand: ByteArray, ulCommandLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ChangeDevAuthKey(pbKeyValue: ByteArray, ulKeyLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun DevAuth(pbAuthData: ByteArray, ulLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * PIN work on this device goes through verifyPIN(pin, role) and getPINTryCount(role) above,
     * which take role numbers rather than application handles.
     */
    override fun ChangePIN(hApplication: Long, ulPINType: Int, szOldPin: ByteArray, szNewPin: ByteArray, pulRetryCount: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetPINInfo(hApplication: Long, ulPINType: Int, pulMaxRetryCount: IntArray, pulRemainRetryCount: IntArray, pbDefaultPin: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun VerifyPIN(hApplication: Long, ulPINType: Int, szPIN: ByteArray, pulRetryCount: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun UnblockPIN(hApplication: Long, szAdminPIN: ByteArray, szNewUserPIN: ByteArray, pulRetryCount: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ClearSecureState(hApplication: Long): Int {
        return SysError.E_NOT_IMP
    }

    override fun CreateApplication(szAppName: ByteArray, szAdminPin: ByteArray, dwAdminPinRetryCount: Int, szUserPin: ByteArray, dwUserPinRetryCount: Int, dwCreateFileRights: Int, phApplication: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun EnumApplication(szAppName: ByteArray?, pulSize: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DeleteApplication(szAppName: ByteArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun OpenApplication(szAppName: ByteArray, phApplication: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun CloseApplication(hApplication: Long): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * File access is reached by fid byte arrays through createFile, readFile, writeFile,
     * deleteFile and SelectFile above. These name-and-handle variants only return the constant.
     */
    override fun CreateFile(hApplication: Long, szFileName: ByteArray, ulFileSize: Int, ulReadRights: Int, ulWriteRights: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun DeleteFile(hApplication: Long, szFileName: ByteArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun EnumFiles(hApplication: Long, szFileList: ByteArray?, pulSize: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetFileInfo(hApplication: Long, szFileName: ByteArray, pFileInfo: FileAttribute): Int {
        return SysError.E_NOT_IMP
    }

    override fun ReadFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, ulSize: Int, pbOutData: ByteArray, pulOutLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun WriteFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, pbData: ByteArray, ulSize: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun CreateContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DeleteContainer(hApplication: Long, szContainerName: ByteArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun EnumContainer(hApplication: Long, szContainerName: ByteArray?, pulSize: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun OpenContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun CloseContainer(hContainer: Long): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetContainerType(hContainer: Long, pulContainerType: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray, ulCertLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray?, pulCertLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Random bytes come from generateRandom(randLen, random), which calls the proxy's GenRandom.
     */
    override fun GenRandom(pbRandom: ByteArray, ulRandomLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun GenExtRSAKey(ulBitsLen: Int, pBlob: RsaPrivateKeyBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun GenRSAKeyPair(hContainer: Long, ulBitsLen: Int, pBlob: RsaPublicKeyBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportRSAKeyPair(hContainer: Long, ulSymAlgId: Int, pbWrappedKey: ByteArray, ulWrappedKeyLen: Int, pbEncryptedData: ByteArray, ulEncryptedDataLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun RSASignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray?, pulSignLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun RSAVerify(pRSAPubKeyBlob: RsaPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray, ulSignLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun RSAExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: RsaPublicKeyBlob, pbData: ByteArray, pulDataLen: IntArray, phSessionKey: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtRSAPubKeyOperation(pRSAPubKeyBlob: RsaPublicKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtRSAPriKeyOperation(pRSAPriKeyBlob: RsaPrivateKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * ECC work on this device goes through SM2Sign, SM2SignVerify, SM2Encrypt, SM2Decrypt and
     * generateSM2Pair above. Those take fids and SM2Pubkey or SM2Prikey objects rather than blobs.
     */
    override fun GenECCKeyPair(hContainer: Long, ulAlgId: Int, pBlob: EccPublicKeyBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportECCKeyPair(hContainer: Long, pEenvlopedKeyBlob: EnvelopedKeyBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ECCSignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ECCExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: EccPublicKeyBlob, pData: EccCipherBlob, phSessionKey: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtECCEncrypt(pECCPubkeyBlob: EccPublicKeyBlob, pbPlainText: ByteArray, ulPlainTextLen: Int, pCipherText: EccCipherBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtECCDecrypt(pECCPriKeyBlob: EccPrivateKeyBlob, pCipherText: EccCipherBlob, pbPlainText: ByteArray?, pulPlainTextLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtECCSign(pECCPriKeyBlob: EccPrivateKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExtECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return SysError.E_NOT_IMP
    }

    override fun GenerateAgreementDataWithECC(hContainer: Long, ulAlgId: Int, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phAgreementHandle: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GenerateAgreementDataAndKeyWithECC(hContainer: Long, ulAlgId: Int, pSponsorECCPubKeyBlob: EccPublicKeyBlob, pSponsorTempECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, pbSponsorID: ByteArray, ulSponsorIDLen: Int, phKeyHandle: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GenerateKeyWithECC(hAgreementHandle: Long, pECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phKeyHandle: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ExportPublicKey(hContainer: Long, bSignFlag: Int, pbBlob: ByteArray?, pulBlobLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportSessionKey(hContainer: Long, ulAlgId: Int, pbWrapedData: ByteArray, ulWrapedLen: Int, phKey: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun SetSymmKey(pbKey: ByteArray, ulAlgID: Int, phKey: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * No method in this class issues key handles, so these init, update and final cipher families
     * have nothing to work on. Single-call symmetric work uses SM4Key, SM1Key, AESKey, DES3Key,
     * TmpSM1 or SM1.
     */
    override fun EncryptInit(hKey: Long, EncryptParam: BlockCipherParam): Int {
        return SysError.E_NOT_IMP
    }

    override fun Encrypt(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray?, pulEncryptedLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun EncryptUpdate(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun EncryptFinal(hKey: Long, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DecryptInit(hKey: Long, EncryptParam: BlockCipherParam): Int {
        return SysError.E_NOT_IMP
    }

    override fun Decrypt(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray?, pulDataLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DecryptUpdate(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DecryptFinal(hKey: Long, pbDecryptedData: ByteArray, pulDecryptedDataLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Hashing in a single call goes through SM3 above, which passes the input and output buffers
     * straight to the proxy.
     */
    override fun DigestInit(ulAlgID: Int, pPubKey: EccPublicKeyBlob, pucID: ByteArray, ulIDLen: Int, phHash: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun Digest(hHash: Long, pbData: ByteArray, ulDataLen: Int, phHashData: ByteArray, pulHashLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun DigestUpdate(hHash: Long, pbData: ByteArray, ulDataLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun DigestFinal(hHash: Long, pHashData: ByteArray?, pulHashLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun MacInit(hKey: Long, pMacParam: BlockCipherParam, phMac: LongArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun Mac(hMac: Long, pbData: ByteArray, ulDataLen: Int, pbMacData: ByteArray?, pulMacLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun MacUpdate(hMac: Long, pbData: ByteArray, ulDataLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun MacFinal(hMac: Long, pbMacData: ByteArray?, pulMacDataLen: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * No method in this class hands out a handle, so there is nothing here to release.
     */
    override fun CloseHandle(hHandle: Long): Int {
        return SysError.E_NOT_IMP
    }

}
