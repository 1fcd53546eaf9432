/*
 * Adapts the CryptoInstance device interface to an SKF device reached through SkfDriver, so
 * callers that address keys and certificates by a two-byte fid can use an SKF token. open()
 * connects by the device name kept in the driver's per-device extras map and stores the connection
 * in devHandle, which the device-level calls then pass on. Fid-based operations go through
 * getFidInfo, which picks the RSA-1024, RSA-2048 or SM2 container through getRSAHandle or
 * getSM2Handle. Those two search the first application with findContainer and cache the result
 * until the next open(). Each SKF call runs inside skfDriver.execute, and SkfError.errorFromSKF
 * maps its return code. Many interface methods return SysError.E_NOT_IMP, and SM2Encrypt and
 * RSAPubkeyCalc compute in software through XDJACrypto.
 */
package com.ralvalor.cryptodev.driver.skf

import android.util.Log

import com.dalrolio.ADMIN_TYPE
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
import com.dalrolio.SAR_DEV_NOT_FOUND
import com.dalrolio.SAR_UNKNOWNER
import com.dalrolio.SKFInstance
import com.dalrolio.USER_TYPE
import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.SafeKey.XDJA_FILE
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY
import com.ralvalor.crypto.XDJACrypto
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.devapi.RSAPubkey
import com.ralvalor.cryptodev.devapi.SM2Prikey
import com.ralvalor.cryptodev.devapi.SM2Pubkey
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.driver.xdja.XdjaDevDriver
import com.ralvalor.cryptodev.error.SysError
import com.ralvalor.multichip.param.CertBean
import com.ralvalor.xdjacrypto.SM2PublicKey

import kotlin.ExperimentalStdlibApi

@ExperimentalStdlibApi
internal class SkfKey
constructor(driver: IDevDriver, devInfo: CryptoDevInfo) : CryptoInstance(driver, devInfo) {

    companion object {
        const val THIS_FILE = "SkfKey"
    }

    // The cast throws ClassCastException at construction when the driver passed in is not an
    // SkfDriver, so SkfKey can only be built for that driver.
    private val skfDriver = driver as SkfDriver

    private val INVALID_CONTAINER = -1
    private val INVALID_DEVHANDLE: Long = -1
    // One-element out-array that ConnectDev fills in open(); every device-level call below reads
    // devHandle[0], which holds 0 until open() succeeds.
    private val devHandle = LongArray(1)

    // Looks up this device's extras in the driver's map by devInfo. The result is null when the
    // device has no entry or the entry has no instance, and callers turn that null into
    // SAR_DEV_NOT_FOUND through convertToCommon.
    private fun getSkfInstance(): SKFInstance? {
        val skfCryptoDevInfoExtras = (skfDriver.skfDevinfoExtrasMap[devInfo])
        return skfCryptoDevInfoExtras?.skfInstance
    }

    // Only open() reads this, and it asserts the value non-null with !!, so an extras entry that
    // has an instance but no name throws NullPointerException there.
    private fun getSkfDevName() = skfDriver.skfDevinfoExtrasMap[devInfo]?.devName


    // A missing SKF instance is reported as SAR_DEV_NOT_FOUND
    private fun Int?.convertToCommon(): Int {
        // Callers below compare the converted result with 0 to decide success; for example,
        // findContainer stops at the first nonzero code from EnumApplication.
        return SkfError.errorFromSKF(this ?: SAR_DEV_NOT_FOUND)
    }

    override fun open(): Int {
        // Cached container handles belong to the previous connection
        return skfDriver.execute("open") {
            rsa2048Handle = null
            rsa1024Handle = null
            sm2Handle = null
            // When no instance exists, the let block is skipped, ConnectDev is never called and
            // the result becomes SAR_DEV_NOT_FOUND; the three caches are cleared either way.
            return@execute getSkfInstance()?.let {
                val devName = getSkfDevName()!!
                it.ConnectDev(devName, devHandle)
            }.convertToCommon()
        }
    }

    override fun close(): Int {
        // The close work lies in SkfKeyCloseClosure; this method only names the operation and
        // hands it to skfDriver.execute.
        return skfDriver.execute("close", SkfKeyCloseClosure)
    }

    // Opens the first application on the device, then opens its containers one by one and returns
    // the first whose handle passes filter, as an SKFHandle holding both handles. The filter
    // receives an open container handle and may make SKF calls on it. Returns null after logging
    // on any enumeration or open failure, on an empty application or container list, or when no
    // container matches; in those cases it closes the application handle if it had opened one. On
    // success both handles stay open and belong to the caller.
    private fun findContainer(filter: (Long) -> Boolean): SKFHandle? {
        //////////////////////////// open first app /////////////////
        val appNameLen = IntArray(1).apply { this[0] = 1024 }
        var appNameArr: ByteArray? = null
        // This first call passes no buffer, so the SKF layer only reports the needed size in
        // appNameLen; the next call fills a buffer of exactly that size. Containers, public keys
        // and certificates are read with the same query-then-fill pattern.
        var ret = EnumApplication(appNameArr, appNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "Enum application1 failed. Err $ret")
            return null
        }
        appNameArr = ByteArray(appNameLen[0])
        ret = EnumApplication(appNameArr, appNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "Enum application2 failed. Err $ret")
            return null
        }
        // skfSplit turns the returned name list into separate entries; only the first entry is
        // opened, so findContainer never searches containers in other applications.
        val appList = appNameArr.skfSplit()
        if (appList.isEmpty()) {
            Log.e(THIS_FILE, "No applications")
            return null
        }
        Log.d(THIS_FILE, "Fist application name-->${appList[0].decodeToString()}")
        val appHandle = LongArray(1)
        // If this fails, no application handle exists, so the method returns without a close call.
        ret = OpenApplication(appList[0], appHandle)
        if (ret != 0) {
            Log.e(THIS_FILE, "Open applicaton failed error $ret")
            return null
        }
        /////////////////// enum all containers //////////////////
        val cntNameLen = IntArray(1).apply { this[0] = 1024 }
        var cntNameArr: ByteArray? = null
        // Uses the same two-step sizing as for applications, now scoped to the opened application
        // handle; every failure from here on closes that application before returning null.
        ret = EnumContainer(appHandle[0], cntNameArr, cntNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "Enum container1 failed error $ret")
            CloseApplication(appHandle[0])
            return null
        }
        cntNameArr = ByteArray(cntNameLen[0])
        ret = EnumContainer(appHandle[0], cntNameArr, cntNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "Enum container2 failed error $ret")
            CloseApplication(appHandle[0])
            return null
        }
        val cntList = cntNameArr.skfSplit()
        // An application with no containers also has its handle closed and yields null.
        if (cntList.isEmpty()) {
            Log.e(THIS_FILE, "No containers in ${appList[0].decodeToString()}")
            CloseApplication(appHandle[0])
            return null
        }
        /////////////// check every container ///////////////
        return try {
            // Holds the handle of the container being checked. Because first stops at the first
            // match, the value left here when first returns is the matched container's handle.
            var matchedCntHandle = 0L
            // first throws NoSuchElementException when no entry matches, and the catch below
            // handles it. Containers that fail to open are skipped with false, and containers that
            // fail the filter are closed before the search moves on, so only the matched container
            // stays open.
            cntList.first {
                val cntHandle = LongArray(1)
                ret = OpenContainer(appHandle[0], it, cntHandle)
                if (ret != 0) {
                    Log.e(THIS_FILE, "Open container ${it.decodeToString()} failed. Error $ret")
                    return@first false
                } else {
                    Log.d(THIS_FILE, "Check container ${it.decodeToString()}")
                    // Example: with containers A, B and C where only B passes, A is opened,
                    // checked and closed, B is opened and kept, and C is never opened.
                    val isMatchFilter = filter(cntHandle[0])
                    if (!isMatchFilter) {
                        CloseContainer(cntHandle[0])
                    }
                    matchedCntHandle = cntHandle[0]
                    return@first isMatchFilter
                }
            }
            // Pairs the still-open application handle with the matched container; getRSAHandle and
            // getSM2Handle cache this pair.
            SKFHandle(appHandle[0], matchedCntHandle)
        } catch (e: NoSuchElementException) {
            Log.e(THIS_FILE, "No container match the rule")
            CloseApplication(appHandle[0])
            null
        }
    }

    // Per-kind caches of container lookups. getRSAHandle and getSM2Handle fill them, and open()
    // clears them so that handles from an earlier connection are not reused.
    private var rsa2048Handle: SKFHandle? = null
    private var rsa1024Handle: SKFHandle? = null
    private var sm2Handle: SKFHandle? = null

    // Returns the container whose RSA public key has the requested bit length, and searches with
    // findContainer only on a cache miss. Only 1024 and 2048 are accepted; any other value logs an
    // error and returns null without touching the device.
    private fun getRSAHandle(bitLen: Int): SKFHandle? {
        if (listOf(1024, 2048).contains(bitLen).not()) {
            Log.e(THIS_FILE, "Invalid bitlen $bitLen")
            return null
        }
        // A cached null does not count as a hit, so a failed search is tried again on the next
        // call.
        if (bitLen == 1024 && rsa1024Handle != null) {
            return rsa1024Handle
        }
        if (bitLen == 2048 && rsa2048Handle != null) {
            return rsa2048Handle
        }

        // The filter rejects a container when its type cannot be read, when the type is not 1,
        // when its public key cannot be exported or parsed, or when the key's bit length differs
        // from bitLen.
        val handle = findContainer {
            val cntTypeArr = IntArray(1)
            var ret = GetContainerType(it, cntTypeArr)
            if (ret != 0) {
                Log.e(THIS_FILE, "Get container:" + it + " type failed. Error $ret")
                return@findContainer false
            }
            // Type 1 is the only container type this filter accepts as RSA.
            if (cntTypeArr[0] != 1) {
                Log.e(THIS_FILE, "Container:" + it + " type ${cntTypeArr[0]} is NOT RSA container. Error")
                return@findContainer false
            }
            // The container is chosen by the bit length of its RSA public key
            val blobLen = IntArray(1)
            // Both export calls pass key tag 0. This first call, with a null buffer, only fills
            // blobLen; the second fills a pubkeyBlob of that size.
            ret = ExportPublicKey(it, 0 /*keytag*/, null, blobLen)
            if (ret != 0) {
                Log.e(THIS_FILE, "Export public key1 failed. Error $ret")
                return@findContainer false
            }
            val pubkeyBlob = ByteArray(blobLen[0])
            ret = ExportPublicKey(it, 0 /*keytag*/, pubkeyBlob, blobLen)
            if (ret != 0) {
                Log.e(THIS_FILE, "Export public key2 failed. Error $ret")
                return@findContainer false
            }
            // A null parse result rejects only this container and does not end the whole search.
            val rsaKeyBlob = pubkeyBlob.toRSAPubkeyBlob()
            if (rsaKeyBlob == null) {
                Log.e(THIS_FILE, "Parse rsa public key blob failed. Error $ret")
                return@findContainer false
            }
            Log.d(THIS_FILE, "Container $it RSA bit len ${rsaKeyBlob.bitLen}")
            // Example: when 2048 is requested, a container whose key reports bitLen 1024 fails
            // here, findContainer closes it, and the search moves on.
            return@findContainer rsaKeyBlob.bitLen == bitLen
        }
        // Stores the result, null included, under the requested length only; the other length's
        // cache is left as it was.
        when (bitLen) {
            1024 -> rsa1024Handle = handle
            2048 -> rsa2048Handle = handle
        }
        return handle
    }

    // Returns the first container in the first application whose type is 2 and caches it in
    // sm2Handle. Unlike getRSAHandle, this exports no key, so the container type alone decides the
    // match.
    private fun getSM2Handle(): SKFHandle? {
        if (sm2Handle != null) {
            return sm2Handle
        }
        val handle = findContainer {
            val cntTypeArr = IntArray(1)
            var ret = GetContainerType(it, cntTypeArr)
            if (ret != 0) {
                Log.e(THIS_FILE, "Get container:" + it + " type failed. Error $ret")
                return@findContainer false
            }
            if (cntTypeArr[0] != 2) {
                Log.e(THIS_FILE, "Container:" + it + " is NOT RSA container. Error")
                return@findContainer false
            }
            return@findContainer true
        }
        // Stores null on failure as well, so the next call searches again.
        sm2Handle = handle
        return handle
    }

    // Reads the first application name with the same two-call sizing as findContainer but does not
    // open it. Returns null on an enumeration error or an empty list.
    private fun getFirstApplication(): ByteArray? {
        val appNameLen = IntArray(1)
        // Here the size array starts at 0, while findContainer sets its size array to 1024 before
        // the sizing call.
        var ret = EnumApplication(null, appNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "EnumApplication1 failed. Error $ret")
            return null
        }
        val appNameArr = ByteArray(appNameLen[0])
        ret = EnumApplication(appNameArr, appNameLen)
        if (ret != 0) {
            Log.e(THIS_FILE, "EnumApplication2 failed. Error $ret")
            return null
        }
        if (appNameArr.skfSplit().isEmpty()) {
            return null
        }
        // skfSplit runs again on the same array, so it sees the same bytes the emptiness check
        // above just tested.
        return appNameArr.skfSplit()[0]
    }

    // Fid 00 xx: (xx - 40) / 7 selects the container, the remainder selects exchange (1..3) or sign (4..6)
    private fun XdjaDevDriver.Companion.getFidInfo(filterFidHead: ByteArray): XdjaFidInfo? {
        // Declared as a private extension on XdjaDevDriver's companion, so it is called as
        // XdjaDevDriver.getFidInfo yet can reach this instance's getRSAHandle and getSM2Handle.
        // Only fids whose first byte is 0 are accepted, and the array needs at least two bytes.
        if (filterFidHead[0] != 0.toByte()) {
            return null
        }
        // The second byte is a signed Byte, so values 0x80 and above are negative and are rejected
        // here, along with anything below 40 or above 109.
        if (filterFidHead[1] !in 40..109) {
            return null
        }
        // Example: a second byte of 0x31 (49) gives (49 - 40) / 7 = 1, which selects the RSA-2048
        // container, and (49 - 40) % 7 = 2, which makes it an exchange fid. A second byte of 40
        // gives remainder 0 and returns null.
        val containerId = (filterFidHead[1] - 40) / 7
        // 0x28 equals 40, so the remainder uses the same offset as containerId.
        val fidHead = (filterFidHead[1] - 0x28) % 7
        val fidType = when (fidHead) {
            in 1..3 -> {
                XdjaFidType.XdjaFidExch
            }
            in 4..6 -> {
                XdjaFidType.XdjaFidSign
            }
            else -> return null
        }
        // Ids 0 to 2 map to the three container kinds; ids 3 to 9, which come from second bytes 61
        // to 109, return null.
        val handle = when (containerId) {
            0 -> getRSAHandle(1024)
            1 -> getRSAHandle(2048)
            2 -> getSM2Handle()
            else -> null
        }
        // A resolved fid carries an open container handle, either opened by this lookup or taken
        // from a cache.
        return if (handle != null) {
            XdjaFidInfo(handle, fidType)
        } else {
            null
        }
    }

    // Builds a zero-terminated byte array for SKF PIN arguments: "1234" becomes five bytes, the
    // four characters followed by a zero byte.
    private fun toCStyleArr(str: String) =
        ByteArray(str.length + 1).also {
            System.arraycopy(str.toByteArray(), 0, it, 0, str.length)
        }

    // Opens the first application and checks the PIN against it through the SKF VerifyPIN wrapper.
    // Any role other than ADMIN_TYPE is checked as USER_TYPE. The retry count written into
    // retryCntArr is not returned, and a null pin throws NullPointerException at the !!.
    override fun verifyPIN(pin: String?, role: Int): Int {
        val firstApplication = getFirstApplication()
        if (firstApplication == null) {
            Log.e(THIS_FILE, "No application found")
            // A device with no readable application is reported as the converted SAR_UNKNOWNER
            // code.
            return SAR_UNKNOWNER.convertToCommon()
        }
        val appHandleArr = LongArray(1)
        var ret = OpenApplication(firstApplication, appHandleArr)
        if (ret != 0) {
            Log.e(THIS_FILE, "Open application failed. Error $ret")
            // The OpenApplication override has already converted ret, so it is returned unchanged.
            return ret
        }
        val retryCntArr = IntArray(1)
        ret = VerifyPIN(appHandleArr[0], if (role == ADMIN_TYPE) ADMIN_TYPE else USER_TYPE, toCStyleArr(pin!!), retryCntArr)
        return ret
    }


    // Signs with the container that getFidInfo resolves from pubkeyFid; prikeyFid and dataType are
    // not read. The data goes to the device's ECCSignData as given. On success, dataOut receives
    // 64 bytes and dataOutLen[0] is set to 64. A fid that does not resolve returns the converted
    // SAR_UNKNOWNER code.
    override fun SM2Sign(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, dataType: Int, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        // 先根据pubkeyFid找是哪个容器的
        val handle = XdjaDevDriver.getFidInfo(pubkeyFid!!)
        if (handle != null) {
            val eccSignatureBlob = EccSignatureBlob()
            var ret = ECCSignData(handle.skfHandle.cntHandle, dataInput!!, dataInputLen, eccSignatureBlob)
            if (ret != 0) {
                Log.e(THIS_FILE, "ECCSign data return $ret")
                return ret
            }
            // big end 32byte:32byte
            System.arraycopy(eccSignatureBlob.r, 32, dataOut, 0, 32)
            System.arraycopy(eccSignatureBlob.s, 32, dataOut, 32, 32)
            dataOutLen!![0] = 64
            return 0
        }

        return SAR_UNKNOWNER.convertToCommon()
    }

    // Signs on the device with the container resolved from prifid and passes dataIn and the
    // caller's output buffers straight to RSASignData; bits and dataType are not read. Unlike
    // SM2Sign, an unresolved fid returns SysError.E_NOT_IMP.
    override fun RSASign(bits: Int, prifid: ByteArray?, dataType: Int, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?): Int {
        Log.d(THIS_FILE, "Unused param dataType, use SKFSignData actually ")
        // 根据prifid找对应的容器
        val handle = XdjaDevDriver.getFidInfo(prifid!!)
        if (handle != null) {
            return RSASignData(handle.skfHandle.cntHandle, dataIn!!, inLen, dataOut, outLen!!)
        }
        return SysError.E_NOT_IMP
    }

    // Like most wrappers below, this hands one SKF call to skfDriver.execute under its own name.
    // The instance is looked up on each call, so a missing instance yields SAR_DEV_NOT_FOUND
    // instead of an exception. hKey is a key handle from an earlier SKF call such as SetSymmKey
    // and is passed through unchanged.
    override fun Encrypt(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray?, pulEncryptedLen: IntArray): Int {
        return skfDriver.execute("Encrypt") {
            return@execute getSkfInstance()?.Encrypt(hKey, pbData, ulDataLen, pbEncryptedData, pulEncryptedLen).convertToCommon()
        }
    }

    // In SKF order, this init call comes before Encrypt or the EncryptUpdate and EncryptFinal pair
    // on the same hKey.
    override fun EncryptInit(hKey: Long, EncryptParam: BlockCipherParam): Int {
        return skfDriver.execute("EncryptInit") {
            return@execute getSkfInstance()?.EncryptInit(hKey, EncryptParam).convertToCommon()
        }
    }

    // 不支持此接口
    override fun reset(): Int {
        return SysError.E_NOT_IMP
    }

    // Performs a raw RSA public-key operation in software through XDJACrypto rather than on the
    // device; pubkeyFid is not read. Before the call, the modulus is copied into XDJA_RSA_PUBKEY's
    // m according to the bit length.
    override fun RSAPubkeyCalc(pubkeyFid: ByteArray?, pubkey: RSAPubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        // 使用公钥做原始数据运算,进行 RSA 运算:enc^e mod n。可用于验签或加密的格式解析/填充一部分
        val xdjaRsaPubkey = com.ralvalor.xdjacrypto.XDJA_RSA_PUBKEY()
        xdjaRsaPubkey.bits = pubkey!!.bits
        xdjaRsaPubkey.e = pubkey.e
        // For 1024 bits, 128 bytes of pubkey.m go to offset 128 of xdjaRsaPubkey.m; for 2048 bits,
        // 256 bytes go to offset 0. Any other bits value takes the 2048 layout, so pubkey.m must
        // hold at least 128 or 256 bytes.
        System.arraycopy(pubkey.m, 0, xdjaRsaPubkey.m, when (xdjaRsaPubkey.bits) {
            1024 -> 128
            2048 -> 0
            else -> 0
        }, when (xdjaRsaPubkey.bits) {
            1024 -> 128
            2048 -> 256
            else -> 256
        })
        return XDJACrypto.getInstance().RSAPubKeyCalc(dataInput, dataInputLen, xdjaRsaPubkey, dataOut, dataOutLen)
    }

    // 不支持此接口
    override fun RSAPrikeyCalc(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        return SysError.E_NOT_IMP
    }

    // 不支持此接口
    override fun SM1Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // 不支持此接口
    override fun SM4Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // 不支持此接口
    override fun DES3Key(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun AESKey(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * SM2密钥协商功能
     */
    override fun SM2KeyGenInit(pubfid: ByteArray?, dataOut: ByteArray?, outLen: IntArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM2KeyGenCompute(pubfid: ByteArray?, prifid: ByteArray?, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?, dictFlag: Byte, keyFlag: Byte): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM2KeyGenVerify(dataIn: ByteArray?, inLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * 获取公钥
     */
    override fun readSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM2SignVerify(pubkeyFid: ByteArray?, dataType: Int, pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, sign: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // Encrypts in software through XDJACrypto, using only the x and y coordinates from sm2Pubkey;
    // pubkeyFid is ignored and no device call is made. A null sm2Pubkey throws
    // NullPointerException at the !!.
    override fun SM2Encrypt(pubkeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        val pubKey = SM2PublicKey().apply {
            // Sets a fixed bits value before the copies. Copying KEY_LEN_SM2 bytes of each
            // coordinate needs both source arrays and both SM2PublicKey fields to be at least that
            // long.
            this.bits = 32
            System.arraycopy(sm2Pubkey!!.x, 0, this.x, 0, SM2Pubkey.KEY_LEN_SM2)
            System.arraycopy(sm2Pubkey.y, 0, this.y, 0, SM2Pubkey.KEY_LEN_SM2)
        }
        val ret = XDJACrypto.getInstance().SM2PublicEncrypt(pubKey, dataInput, dataInputLen, dataOutput, dataOutputLen)
        Log.d(THIS_FILE, "SM2PublicEncrypt return $ret")
        return ret
    }

    override fun SM2Decrypt(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun generateRandom(randLen: Int, random: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun generateSM2Pair(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, sm2Prikey: SM2Prikey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun readRSAPubKey(fid: ByteArray?, rsaPubkey: RSAPubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeSM2Prikey(fid: ByteArray?, sm2Prikey: SM2Prikey?): Int {
        return SysError.E_NOT_IMP
    }

    // Exports the certificate of the container resolved from fid. A first call with no buffer
    // sizes the certificate, and a second call fills a buffer of that size. An unresolved fid
    // returns SysError.E_NOT_IMP.
    override fun readCert(fid: ByteArray?, cert: ByteArray?, certLen: IntArray?): Int {
        val xdjaHandle = XdjaDevDriver.getFidInfo(fid!!)
        if (xdjaHandle != null) {
            // Maps the fid kind onto ExportCertificate's sign flag: 1 for a sign fid, 0 for an
            // exchange fid.
            val skfCertType = when(xdjaHandle.type){
                XdjaFidType.XdjaFidSign -> 1
                XdjaFidType.XdjaFidExch -> 0
                else -> {return SysError.E_NOT_IMP}
            }
            var len = IntArray(1)
            var cerData:ByteArray?  = null
            var ret = ExportCertificate(xdjaHandle.skfHandle.cntHandle,skfCertType, cerData, len)
            if (ret != 0) {
                Log.e(THIS_FILE,"ExportCertificate1 failed error $ret")
                return ret
            }
            cerData = ByteArray(len[0])
            ret = ExportCertificate(xdjaHandle.skfHandle.cntHandle,skfCertType, cerData, len)
            if (ret != 0) {
                Log.e(THIS_FILE,"ExportCertificate2 failed error $ret")
                return ret
            }
            // Copies the len[0] bytes that the second call reported; a cert array shorter than
            // that throws IndexOutOfBoundsException, and certLen[0] receives the same length.
            System.arraycopy(cerData, 0, cert!!, 0, len[0])
            certLen!![0] = len[0]
            return ret
        }
        return SysError.E_NOT_IMP

    }

    /**
     * Skf不支持
     */
    override fun RSASignVerify(bits: Int, pubfid: ByteArray?, pubkey: XDJA_RSA_PUBKEY?, dataType: Int, dataIn: ByteArray?, inLen: Int, signatureData: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun getPINTryCount(role: Int): Int {
        return SysError.E_NOT_IMP
    }


    /**
     * 只获取序列号
     */
    override fun getDevInfo(xdja_devinfo: XDJA_DEVINFO?): Int {
        // Fills only fixed card type and version values plus the card id from getCardId(). No SKF
        // call is made here, and a null card id throws at the !!.
        xdja_devinfo!!.cardtype = 2304
        xdja_devinfo.cosver = "0000".toByteArray()
        xdja_devinfo.cardid = getCardId()!!.toByteArray()
        return 0
    }

    // Device-level wrappers like this one pass devHandle[0], so they depend on a prior successful
    // open(); before that, the handle value is 0.
    override fun GenExtRSAKey(ulBitsLen: Int, pBlob: RsaPrivateKeyBlob): Int {
            return skfDriver.execute("GenExtRSAKey") {
                return@execute getSkfInstance()?.GenExtRSAKey(devHandle[0],ulBitsLen,pBlob).convertToCommon()
            }
        }

    override fun ExtRSAPriKeyOperation(pRSAPriKeyBlob: RsaPrivateKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int {
        return skfDriver.execute("ExtRSAPriKeyOperation") {
            return@execute getSkfInstance()?.ExtRSAPriKeyOperation(devHandle[0],pRSAPriKeyBlob,pbInput,ulInputLen,pbOutput,pulOutputLen).convertToCommon()
        }
    }

    override fun ExtRSAPubKeyOperation(pRSAPubKeyBlob: RsaPublicKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int {
        return skfDriver.execute("ExtRSAPubKeyOperation") {
            return@execute getSkfInstance()?.ExtRSAPubKeyOperation(devHandle[0],pRSAPubKeyBlob,pbInput,ulInputLen,pbOutput,pulOutputLen).convertToCommon()
        }
    }

    override fun GetDevState(szDevName: ByteArray, pulDevState: IntArray): Int {
        return skfDriver.execute("GetDevState") {
            return@execute getSkfInstance()?.GetDevState(szDevName,pulDevState).convertToCommon()
        }
    }

    override fun EnumDev(bPresent: Int, szNameList: ByteArray?, pulSize: IntArray): Int {
        return skfDriver.execute("EnumDev") {
            return@execute getSkfInstance()?.EnumDev(bPresent, szNameList, pulSize).convertToCommon()
        }
    }

    // Application-level wrappers take the application handle from the caller, for example one
    // returned by OpenApplication, rather than a handle stored in this class.
    override fun UnblockPIN(hApplication: Long, szAdminPIN: ByteArray, szNewUserPIN: ByteArray, pulRetryCount: IntArray): Int {
        return skfDriver.execute("UnblockPIN") {
            return@execute getSkfInstance()?.UnblockPIN(hApplication, szAdminPIN, szNewUserPIN, pulRetryCount).convertToCommon()
        }
    }

    // Sends a raw command through the connected device handle; pbData receives the response and
    // pulDataLen its length.
    override fun Transmit(pbCommand: ByteArray, ulCommandLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int {
        return skfDriver.execute("Transmit") {
            return@execute getSkfInstance()?.Transmit(devHandle[0],pbCommand,ulCommandLen,pbData,pulDataLen).convertToCommon()
        }
    }

    override fun WaitForDevEvent(szDevName: ByteArray, pulDevNameLen: IntArray, pulEvent: IntArray): Int {
        return skfDriver.execute("WaitForDevEvent") {
            return@execute getSkfInstance()?.WaitForDevEvent(szDevName,pulDevNameLen,pulEvent).convertToCommon()
        }
    }

    override fun CancelWaitForDevEvent(): Int {
        return skfDriver.execute("CancelWaitForDevEvent") {
            return@execute getSkfInstance()?.CancelWaitForDevEvent().convertToCommon()
        }
    }

    override fun CreateApplication(szAppName: ByteArray, szAdminPin: ByteArray, dwAdminPinRetryCount: Int, szUserPin: ByteArray, dwUserPinRetryCount: Int, dwCreateFileRights: Int, phApplication: LongArray): Int {
        return skfDriver.execute("CreateApplication") {
            return@execute getSkfInstance()?.CreateApplication(devHandle[0],szAppName,szAdminPin,dwAdminPinRetryCount,szUserPin,dwUserPinRetryCount,dwCreateFileRights,phApplication).convertToCommon()
        }
    }

    // findContainer and getFirstApplication call this with a null szAppName to get the size of the
    // name list, then call it again with a buffer of that size.
    override fun EnumApplication(szAppName: ByteArray?, pulSize: IntArray): Int {
        return skfDriver.execute("EnumApplication") {
            return@execute getSkfInstance()?.EnumApplication(devHandle[0],szAppName,pulSize).convertToCommon()
        }
    }

    override fun DeleteApplication(szAppName: ByteArray): Int {
        return skfDriver.execute("DeleteApplication") {
            return@execute getSkfInstance()?.DeleteApplication(devHandle[0],szAppName).convertToCommon()
        }
    }

    override fun OpenApplication(szAppName: ByteArray, phApplication: LongArray): Int {
        return skfDriver.execute("OpenApplication") {
            return@execute getSkfInstance()?.OpenApplication(devHandle[0],szAppName,phApplication).convertToCommon()
        }
    }

    override fun CloseApplication(hApplication: Long): Int {
        return skfDriver.execute("CloseApplication") {
            return@execute getSkfInstance()?.CloseApplication(hApplication).convertToCommon()
        }
    }

    override fun CreateContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int {
        return skfDriver.execute("CreateContainer") {
            return@execute getSkfInstance()?.CreateContainer(hApplication,szContainerName,pbContainer).convertToCommon()
        }
    }

    // findContainer calls this for each candidate name; pbContainer[0] receives the handle that
    // the filters then inspect.
    override fun OpenContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int {
        return skfDriver.execute("OpenContainer") {
            return@execute getSkfInstance()?.OpenContainer(hApplication,szContainerName,pbContainer).convertToCommon()
        }
    }

    override fun EnumContainer(hApplication: Long, szContainerName: ByteArray?, pulSize: IntArray): Int {
        return skfDriver.execute("EnumContainer") {
            return@execute getSkfInstance()?.EnumContainer(hApplication,szContainerName,pulSize).convertToCommon()
        }
    }

    // findContainer closes each container that fails its filter through this wrapper; a matched
    // container stays open inside the SKFHandle it returns.
    override fun CloseContainer(hContainer: Long): Int {
        return skfDriver.execute("CloseContainer") {
            return@execute getSkfInstance()?.CloseContainer(hContainer).convertToCommon()
        }
    }

    override fun ExportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray?, pulCertLen: IntArray): Int {
        return skfDriver.execute("ExportCertificate") {
            return@execute getSkfInstance()?.ExportCertificate(hContainer,bSignFlag, pbCert, pulCertLen).convertToCommon()
        }
    }

    override fun DeleteContainer(hApplication: Long, szContainerName: ByteArray): Int {
        return skfDriver.execute("DeleteContainer") {
            return@execute getSkfInstance()?.DeleteContainer(hApplication,szContainerName).convertToCommon()
        }
    }

    override fun EnumFiles(hApplication: Long, szFileList: ByteArray?, pulSize: IntArray): Int {
        return skfDriver.execute("EnumFiles") {
            return@execute getSkfInstance()?.EnumFiles(hApplication, szFileList, pulSize).convertToCommon()
        }
    }

    override fun GetFileInfo(hApplication: Long, szFileName: ByteArray, pFileInfo: FileAttribute): Int {
        return skfDriver.execute("GetFileInfo") {
            return@execute getSkfInstance()?.GetFileInfo(hApplication,szFileName,pFileInfo).convertToCommon()
        }
    }

    override fun DeleteFile(hApplication: Long, szFileName: ByteArray): Int {
        return skfDriver.execute("DeleteFile") {
            return@execute getSkfInstance()?.DeleteFile(hApplication,szFileName).convertToCommon()
        }
    }

    override fun VerifyPIN(hApplication: Long, ulPINType: Int, szPIN: ByteArray, pulRetryCount: IntArray): Int {
        return skfDriver.execute("VerifyPIN") {
            return@execute getSkfInstance()?.VerifyPIN(hApplication,ulPINType,szPIN,pulRetryCount).convertToCommon()
        }
    }

    override fun GetPINInfo(hApplication: Long, ulPINType: Int, pulMaxRetryCount: IntArray, pulRemainRetryCount: IntArray, pbDefaultPin: IntArray): Int {
        return skfDriver.execute("GetPINInfo") {
            return@execute getSkfInstance()?.GetPINInfo(hApplication,ulPINType,pulMaxRetryCount,pulRemainRetryCount,pbDefaultPin).convertToCommon()
        }
    }

    override fun ChangePIN(hApplication: Long, ulPINType: Int, szOldPin: ByteArray, szNewPin: ByteArray, pulRetryCount: IntArray): Int {
        return skfDriver.execute("ChangePIN") {
            return@execute getSkfInstance()?.ChangePIN(hApplication,ulPINType,szOldPin,szNewPin,pulRetryCount).convertToCommon()
        }
    }

    // bSignFlag is passed as given; getRSAHandle passes 0 in both of its calls and parses the
    // resulting blob as an RSA public key.
    override fun ExportPublicKey(hContainer: Long, bSignFlag: Int, pbBlob: ByteArray?, pulBlobLen: IntArray): Int {
        return skfDriver.execute("ExportPublicKey") {
            return@execute getSkfInstance()?.ExportPublicKey(hContainer,bSignFlag, pbBlob, pulBlobLen).convertToCommon()
        }
    }

    override fun GenECCKeyPair(hContainer: Long, ulAlgId: Int, pBlob: EccPublicKeyBlob): Int {
        return skfDriver.execute("GenECCKeyPair") {
            return@execute getSkfInstance()?.GenECCKeyPair(hContainer,ulAlgId,pBlob).convertToCommon()
        }
    }

    override fun ImportECCKeyPair(hContainer: Long, pEenvlopedKeyBlob: EnvelopedKeyBlob): Int {
        return skfDriver.execute("ImportECCKeyPair") {
            return@execute getSkfInstance()?.ImportECCKeyPair(hContainer,pEenvlopedKeyBlob).convertToCommon()
        }
    }

    override fun ImportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray, ulCertLen: Int): Int {
        return skfDriver.execute("ImportCertificate") {
            return@execute getSkfInstance()?.ImportCertificate(hContainer,bSignFlag, pbCert, ulCertLen).convertToCommon()
        }
    }

    // SM2Sign calls this with the container handle that getFidInfo resolved, and pSignature
    // receives r and s.
    override fun ECCSignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return skfDriver.execute("ECCSignData") {
            return@execute getSkfInstance()?.ECCSignData(hContainer,pbData,ulDataLen,pSignature).convertToCommon()
        }
    }

    override fun ExtECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return skfDriver.execute("ExtECCVerify") {
            return@execute getSkfInstance()?.ExtECCVerify(devHandle[0],pECCPubKeyBlob, pbData, ulDataLen, pSignature).convertToCommon()
        }
    }

    override fun ECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return skfDriver.execute("ECCVerify") {
            return@execute getSkfInstance()?.ECCVerify(devHandle[0],pECCPubKeyBlob, pbData, ulDataLen, pSignature).convertToCommon()
        }
    }

    override fun ExtECCEncrypt(pECCPubkeyBlob: EccPublicKeyBlob, pbPlainText: ByteArray, ulPlainTextLen: Int, pCipherText: EccCipherBlob): Int {
        return skfDriver.execute("ExtECCEncrypt") {
            return@execute getSkfInstance()?.ExtECCEncrypt(devHandle[0],pECCPubkeyBlob, pbPlainText, ulPlainTextLen, pCipherText).convertToCommon()
        }
    }

    override fun ExtECCDecrypt(pECCPriKeyBlob: EccPrivateKeyBlob, pCipherText: EccCipherBlob, pbPlainText: ByteArray?, pulPlainTextLen: IntArray): Int {
        return skfDriver.execute("ExtECCDecrypt") {
            return@execute getSkfInstance()?.ExtECCDecrypt(devHandle[0],pECCPriKeyBlob, pCipherText, pbPlainText, pulPlainTextLen).convertToCommon()
        }
    }


    override fun ExtECCSign(pECCPriKeyBlob: EccPrivateKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int {
        return skfDriver.execute("ExtECCSign") {
            return@execute getSkfInstance()?.ExtECCSign(devHandle[0],pECCPriKeyBlob, pbData, ulDataLen, pSignature).convertToCommon()
        }
    }

    override fun GenerateAgreementDataWithECC(hContainer: Long, ulAlgId: Int, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phAgreementHandle: LongArray): Int {
        return skfDriver.execute("GenerateAgreementDataWithECC") {
            return@execute getSkfInstance()?.GenerateAgreementDataWithECC(hContainer,ulAlgId, pTempECCPubKeyBlob, pbID, ulIDLen, phAgreementHandle).convertToCommon()
        }
    }

    override fun GenerateAgreementDataAndKeyWithECC(hContainer: Long, ulAlgId: Int, pSponsorECCPubKeyBlob: EccPublicKeyBlob, pSponsorTempECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, pbSponsorID: ByteArray, ulSponsorIDLen: Int, phKeyHandle: LongArray): Int {
        return skfDriver.execute("GenerateAgreementDataAndKeyWithECC") {
            return@execute getSkfInstance()?.GenerateAgreementDataAndKeyWithECC(hContainer,ulAlgId, pSponsorECCPubKeyBlob, pSponsorTempECCPubKeyBlob, pTempECCPubKeyBlob, pbID, ulIDLen, pbSponsorID, ulSponsorIDLen, phKeyHandle).convertToCommon()
        }
    }

    override fun GenerateKeyWithECC(hAgreementHandle: Long, pECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phKeyHandle: LongArray): Int {
        return skfDriver.execute("GenerateKeyWithECC") {
            return@execute getSkfInstance()?.GenerateKeyWithECC(hAgreementHandle, pECCPubKeyBlob, pTempECCPubKeyBlob, pbID, ulIDLen, phKeyHandle).convertToCommon()
        }
    }

    override fun ImportSessionKey(hContainer: Long, ulAlgId: Int, pbWrapedData: ByteArray, ulWrapedLen: Int, phKey: LongArray): Int {
        return skfDriver.execute("ImportSessionKey") {
            return@execute getSkfInstance()?.ImportSessionKey(hContainer,ulAlgId,pbWrapedData,ulWrapedLen,phKey).convertToCommon()
        }
    }

    override fun ECCExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: EccPublicKeyBlob, pData: EccCipherBlob, phSessionKey: LongArray): Int {
        return skfDriver.execute("ECCExportSessionKey") {
            return@execute getSkfInstance()?.ECCExportSessionKey(hContainer, ulAlgId, pPubKey, pData, phSessionKey).convertToCommon()
        }
    }

    override fun RSAExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: RsaPublicKeyBlob, pbData: ByteArray, pulDataLen: IntArray, phSessionKey: LongArray): Int {
        return skfDriver.execute("RSAExportSessionKey") {
            return@execute getSkfInstance()?.RSAExportSessionKey(hContainer, ulAlgId, pPubKey, pbData, pulDataLen, phSessionKey).convertToCommon()
        }
    }

    // hHash comes from DigestInit, which ties the hash to the connected device.
    override fun Digest(hHash: Long, pbData: ByteArray, ulDataLen: Int, phHashData: ByteArray, pulHashLen: IntArray): Int {
        return skfDriver.execute("Digest") {
            return@execute getSkfInstance()?.Digest(hHash, pbData, ulDataLen, phHashData, pulHashLen).convertToCommon()
        }
    }

    // Returns E_NOT_IMP; hashing on this device goes through DigestInit, then Digest or
    // DigestUpdate and DigestFinal.
    override fun SM3(dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // RSASign routes here with the container handle resolved from a fid.
    override fun RSASignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray?, pulSignLen: IntArray): Int {
        return skfDriver.execute("RSASignData") {
            return@execute getSkfInstance()?.RSASignData(hContainer, pbData, ulDataLen, pbSignature, pulSignLen).convertToCommon()
        }
    }

    override fun RSAVerify(pRSAPubKeyBlob: RsaPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray, ulSignLen: Int): Int {
        return skfDriver.execute("RSAVerify") {
            return@execute getSkfInstance()?.RSAVerify(devHandle[0],pRSAPubKeyBlob, pbData, ulDataLen, pbSignature, ulSignLen).convertToCommon()
        }
    }

    override fun GenRSAKeyPair(hContainer: Long, ulBitsLen: Int, pBlob: RsaPublicKeyBlob): Int {
        return skfDriver.execute("GenRSAKeyPair") {
            return@execute getSkfInstance()?.GenRSAKeyPair(hContainer, ulBitsLen, pBlob).convertToCommon()
        }
    }

    override fun ImportRSAKeyPair(hContainer: Long, ulSymAlgId: Int, pbWrappedKey: ByteArray, ulWrappedKeyLen: Int, pbEncryptedData: ByteArray, ulEncryptedDataLen: Int): Int {
        return skfDriver.execute("ImportRSAKeyPair") {
            return@execute getSkfInstance()?.ImportRSAKeyPair(hContainer, ulSymAlgId, pbWrappedKey, ulWrappedKeyLen, pbEncryptedData, ulEncryptedDataLen).convertToCommon()
        }
    }

    override fun SetLabel(szLabel: ByteArray): Int {
        return skfDriver.execute("SetLabel") {
            return@execute getSkfInstance()?.SetLabel(devHandle[0],szLabel).convertToCommon()
        }
    }

    override fun ClearSecureState(hApplication: Long): Int {
        return skfDriver.execute("ClearSecureState") {
            return@execute getSkfInstance()?.ClearSecureState(hApplication).convertToCommon()
        }
    }

    override fun DevAuth(pbAuthData: ByteArray, ulLen: Int): Int {
        return skfDriver.execute("DevAuth") {
            return@execute getSkfInstance()?.DevAuth(devHandle[0], pbAuthData, ulLen).convertToCommon()
        }
    }

    override fun ChangeDevAuthKey(pbKeyValue: ByteArray, ulKeyLen: Int): Int {
        return skfDriver.execute("ChangeDevAuthKey") {
            return@execute getSkfInstance()?.ChangeDevAuthKey(devHandle[0], pbKeyValue, ulKeyLen).convertToCommon()
        }
    }

    override fun GenRandom(pbRandom: ByteArray, ulRandomLen: Int): Int {
        return skfDriver.execute("GenRandom") {
            return@execute getSkfInstance()?.GenRandom(devHandle[0],pbRandom, ulRandomLen).convertToCommon()
        }
    }

    // Unlike getDevInfo, this asks the device through devHandle[0] and fills pDevInfo from the SKF
    // layer.
    override fun GetDevInfo(pDevInfo: DevInfo): Int {
        return skfDriver.execute("GetDevInfo") {
            return@execute getSkfInstance()?.GetDevInfo(devHandle[0],pDevInfo).convertToCommon()
        }
    }

    override fun CreateFile(hApplication: Long, szFileName: ByteArray, ulFileSize: Int, ulReadRights: Int, ulWriteRights: Int): Int {
        return skfDriver.execute("CreateFile") {
            return@execute getSkfInstance()?.CreateFile(hApplication, szFileName, ulFileSize, ulReadRights, ulWriteRights).convertToCommon()
        }
    }

    override fun WriteFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, pbData: ByteArray, ulSize: Int): Int {
        return skfDriver.execute("WriteFile") {
            return@execute getSkfInstance()?.WriteFile(hApplication, szFileName, ulOfffset, pbData, ulSize).convertToCommon()
        }
    }

    override fun ReadFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, ulSize: Int, pbOutData: ByteArray, pulOutLen: IntArray): Int {
        return skfDriver.execute("ReadFile") {
            return@execute getSkfInstance()?.ReadFile(hApplication, szFileName, ulOfffset, ulSize, pbOutData, pulOutLen).convertToCommon()
        }
    }

    // Imports a raw key on the connected device; phKey[0] receives the handle that the EncryptInit
    // and DecryptInit families then take as hKey.
    override fun SetSymmKey(pbKey: ByteArray, ulAlgID: Int, phKey: LongArray): Int {
        return skfDriver.execute("SetSymmKey") {
            return@execute getSkfInstance()?.SetSymmKey(devHandle[0], pbKey, ulAlgID, phKey).convertToCommon()
        }
    }

    override fun Decrypt(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray?, pulDataLen: IntArray): Int {
        return skfDriver.execute("Decrypt") {
            return@execute getSkfInstance()?.Decrypt(hKey,pbEncryptedData, ulEncryptedLen, pbData, pulDataLen).convertToCommon()
        }
    }

    override fun DecryptInit(hKey: Long, EncryptParam: BlockCipherParam): Int {
        return skfDriver.execute("DecryptInit") {
            return@execute getSkfInstance()?.DecryptInit(hKey,EncryptParam).convertToCommon()
        }
    }

    override fun Mac(hMac: Long, pbData: ByteArray, ulDataLen: Int, pbMacData: ByteArray?, pulMacLen: IntArray): Int {
        return skfDriver.execute("Mac") {
            return@execute getSkfInstance()?.Mac(hMac, pbData, ulDataLen, pbMacData, pulMacLen).convertToCommon()
        }
    }

    override fun MacInit(hKey: Long, pMacParam: BlockCipherParam, phMac: LongArray): Int {
        return skfDriver.execute("MacInit") {
            return@execute getSkfInstance()?.MacInit(hKey, pMacParam, phMac).convertToCommon()
        }
    }

    // Releases handles such as those from SetSymmKey, DigestInit or MacInit; application and
    // container handles have their own close wrappers.
    override fun CloseHandle(hHandle: Long): Int {
        return skfDriver.execute("CloseHandle") {
            return@execute getSkfInstance()?.CloseHandle(hHandle).convertToCommon()
        }
    }

    // Runs against devHandle[0]; pPubKey and pucID are passed to the SKF layer unchanged.
    override fun DigestInit(ulAlgID: Int, pPubKey: EccPublicKeyBlob, pucID: ByteArray, ulIDLen: Int, phHash: LongArray): Int {
        return skfDriver.execute("DigestInit") {
            return@execute getSkfInstance()?.DigestInit(devHandle[0], ulAlgID, pPubKey, pucID, ulIDLen, phHash).convertToCommon()
        }
    }

    override fun DigestUpdate(hHash: Long, pbData: ByteArray, ulDataLen: Int): Int {
        return skfDriver.execute("DigestUpdate") {
            return@execute getSkfInstance()?.DigestUpdate(hHash, pbData, ulDataLen).convertToCommon()
        }
    }

    override fun DigestFinal(hHash: Long, pHashData: ByteArray?, pulHashLen: IntArray): Int {
        return skfDriver.execute("DigestFinal") {
            return@execute getSkfInstance()?.DigestFinal(hHash, pHashData, pulHashLen).convertToCommon()
        }
    }

    override fun MacUpdate(hMac: Long, pbData: ByteArray, ulDataLen: Int): Int {
        return skfDriver.execute("MacUpdate") {
            return@execute getSkfInstance()?.MacUpdate(hMac, pbData, ulDataLen).convertToCommon()
        }
    }

    override fun MacFinal(hMac: Long, pbMacData: ByteArray?, pulMacDataLen: IntArray): Int {
        return skfDriver.execute("MacFinal") {
            return@execute getSkfInstance()?.MacFinal(hMac, pbMacData, pulMacDataLen).convertToCommon()
        }
    }

    override fun EncryptUpdate(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int {
        return skfDriver.execute("EncryptUpdate") {
            return@execute getSkfInstance()?.EncryptUpdate(hKey, pbData, ulDataLen, pbEncryptedData, pulEncryptedLen).convertToCommon()
        }
    }

    override fun EncryptFinal(hKey: Long, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int {
        return skfDriver.execute("EncryptFinal") {
            return@execute getSkfInstance()?.EncryptFinal(hKey, pbEncryptedData, pulEncryptedLen).convertToCommon()
        }
    }

    override fun DecryptUpdate(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int {
        return skfDriver.execute("DecryptUpdate") {
            return@execute getSkfInstance()?.DecryptUpdate(hKey, pbEncryptedData, ulEncryptedLen, pbData, pulDataLen).convertToCommon()
        }
    }

    override fun DecryptFinal(hKey: Long, pbDecryptedData: ByteArray, pulDecryptedDataLen: IntArray): Int {
        return skfDriver.execute("DecryptFinal") {
            return@execute getSkfInstance()?.DecryptFinal(hKey, pbDecryptedData, pulDecryptedDataLen).convertToCommon()
        }
    }

    override fun importCert(certBean: CertBean?): Int {
        // The fid-style key generation, container and file methods from here on return
        // SysError.E_NOT_IMP; the SKF-style wrappers above cover the same device functions by
        // handle.
        return SysError.E_NOT_IMP
    }

    override fun genSignRSAKeyPair(containerId: Int, bits: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun genExchangeRSAKeyPair(containerId: Int, bits: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun genSignSM2KeyPair(ContainerID: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun genExchangeSM2KeyPair(containerId: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun createContainer(role: Int, pin: String?, containerId: Int, containerName: String?): Int {
        return SysError.E_NOT_IMP
    }

    override fun clearContainer(role: Int, pin: String?, containerId: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun createFile(file: XDJA_FILE?): Int {
        return SysError.E_NOT_IMP
    }

    override fun deleteFile(fid: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // Locks the device
    override fun GetContainerType(hContainer: Long, pulContainerType: IntArray): Int {
        // getRSAHandle and getSM2Handle read the container type through this wrapper inside their
        // findContainer filters.
        return skfDriver.execute("GetContainerType") {
            return@execute getSkfInstance()?.GetContainerType(hContainer, pulContainerType).convertToCommon()
        }
    }

    // Passes devHandle[0] and a fixed second argument to LockDev; unlock() calls UnlockDev with
    // the same device handle.
    override fun lock(): Int {
        return skfDriver.execute("lock") {
            return@execute getSkfInstance()?.LockDev(devHandle[0], 1).convertToCommon()
        }
    }

    // Unlocks the device
    override fun unlock(): Int {
        return skfDriver.execute("unlock") {
            return@execute getSkfInstance()?.UnlockDev(devHandle[0]).convertToCommon()
        }
    }

    override fun readFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SelectFile(fid: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportKey(type: Int, dataIn: ByteArray?, kID: Byte): Int {
        return SysError.E_NOT_IMP
    }

    // skf 接口暂不支持
    override fun SM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, kID: Byte, IV: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    // skf 接口暂不支持
    override fun TmpSM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, IV: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeCert(fid: ByteArray?, certBuf: ByteArray?, certLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    // Result of getFidInfo: the open application and container pair plus whether the fid named an
    // exchange slot or a sign slot.
    data class XdjaFidInfo(val skfHandle: SKFHandle, val type: XdjaFidType)

    // appHandle and cntHandle are the open handles that findContainer returns; SKFHandle only
    // carries them and does not close them.
    data class SKFHandle(val appHandle: Long, val cntHandle: Long)
}
