/*
 * Adapts a card-based crypto device, reached through the native JNIAPI bindings, to the
 * CryptoInstance interface. open() must run first: it enumerates the attached devices and keeps
 * the one whose card id matches this instance's devInfo, storing its native handle in `handle`.
 * Every other device call passes that handle straight to JNIAPI. Most calls translate the native
 * status through XdjaError.errorFromXdja, but the key-agreement, SM1 and SelectFile/ImportKey
 * group returns raw native codes, and the SKF-style overloads never touch the device. The
 * companion object converts devapi key objects to and from the XDJA structures by copying
 * fixed-length arrays.
 */
package com.ralvalor.cryptodev.driver.xdja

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
import com.ralvalor.SafeKey.JNIAPI
import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.SafeKey.XDJA_FILE
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.devapi.RSAPubkey
import com.ralvalor.cryptodev.devapi.SM2Prikey
import com.ralvalor.cryptodev.devapi.SM2Pubkey
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.error.SysError
import com.ralvalor.multichip.param.CertBean

/**
 * Both constructor arguments are declared nullable but are forced with !!, so passing null for
 * either throws NullPointerException before any device is touched.
 */
class XdjaKey(driver: IDevDriver?, devInfo: CryptoDevInfo?) : CryptoInstance(driver!!, devInfo!!) {
    /**
     * Every native call in this class goes through this single JNIAPI instance, which is created
     * with the object.
     */
    private val jniapi = JNIAPI()
    /**
     * Native device handle, 0 until open() finds the matching card. No method checks it, so
     * calling any device method before a successful open() passes 0 to the native layer.
     */
    private var handle: Long = 0L

    override fun open(): Int {
        // ret is reassigned by each native call below; only the last value matters for the early
        // returns.
        var ret = 0
        // Single-element arrays act as out-parameters: the native layer writes the device count
        // into cnt[0] and the opened handle into hDev[0].
        val cnt = IntArray(1)
        val hDev = LongArray(1)
        // One info struct is reused for every device in the loop; GetDevInfo overwrites it on each
        // pass.
        val info = XDJA_DEVINFO()
        // A failed enumeration is returned at once, mapped through errorFromXdja, without trying
        // to open anything.
        ret = jniapi.EnumDev(0, cnt)
        if (ret != 0) {
            Log.d(THIS_FILE, "EnumDev faild. return $ret")
            return XdjaError.errorFromXdja(ret)
        }
        // Devices are tried in index order 0 until cnt[0]; if the count is 0 the loop body never
        // runs and the -97 mapping below is returned.
        for (i in 0 until cnt[0]) {
            // A device that fails to open is logged and skipped, so one bad device does not stop
            // the search through the rest.
            ret = jniapi.OpenDev(i, hDev)
            if (ret != 0) {
                Log.e(THIS_FILE, "OpenDev failed. index $i return $ret")
                continue
            }
            ret = jniapi.GetDevInfo(hDev[0], info)
            if (ret != 0) {
                // The device opened but its info could not be read, so it is closed before moving
                // on rather than left open.
                jniapi.CloseDev(hDev[0])
                continue
            }
            // Exactly the first 32 bytes of cardid are decoded with the platform default charset,
            // so cardid must hold at least 32 bytes or this throws. Any padding inside those 32
            // bytes becomes part of the string, so devInfo.cardId must match it character for
            // character.
            val sn = String(info.cardid, 0, 32)
            if (sn == devInfo.cardId) {
                // The first match wins: its handle is kept open and the method returns 0, so
                // devices at later indexes are never opened.
                handle = hDev[0]
                return 0
            }
            // Non-matching devices are closed so that only the selected card stays open.
            jniapi.CloseDev(hDev[0])
        }
        // Reached only when no enumerated device both opened, reported its info and matched the
        // card id.
        return XdjaError.errorFromXdja(-97)
    }

    override fun close(): Int {
        // handle keeps its old value after closing, so any later call without a new open() still
        // passes the closed handle.
        val ret = jniapi.CloseDev(handle)
        return XdjaError.errorFromXdja(ret)
    }

    override fun reset(): Int {
        val ret = jniapi.CardReset(handle)
        return XdjaError.errorFromXdja(ret)
    }

    override fun lock(): Int {
        val ret = jniapi.LockDev(handle)
        return XdjaError.errorFromXdja(ret)
    }

    override fun unlock(): Int {
        val ret = jniapi.UnlockDev(handle)
        return XdjaError.errorFromXdja(ret)
    }

    override fun getDevInfo(xdja_devinfo: XDJA_DEVINFO?): Int {
        // The caller's struct is filled by the native call; it is passed through as given,
        // including null.
        val ret = jniapi.GetDevInfo(handle, xdja_devinfo)
        return XdjaError.errorFromXdja(ret)
    }

    override fun verifyPIN(pin: String?, role: Int): Int {
        // pin!! throws on null. The length passed is pin.length, the character count, which equals
        // the byte count of toByteArray() only when every character encodes to one byte, as with
        // ASCII digits.
        val ret = jniapi.VerifyPIN(handle, role, pin!!.toByteArray(), pin.length)
        return XdjaError.errorFromXdja(ret)
    }

    override fun getPINTryCount(role: Int): Int {
        // The native result is passed through errorFromXdja like every other status here, so
        // callers receive the mapped value rather than the raw native one.
        val ret = jniapi.GetPinTryCount(handle, role)
        return XdjaError.errorFromXdja(ret)
    }

    override fun readFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        // pos and len go to the native layer unchanged; nothing here checks them against the size
        // of data.
        val ret = jniapi.ReadFile(handle, fid, pos, len, data)
        return XdjaError.errorFromXdja(ret)
    }

    override fun writeFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        val ret = jniapi.WriteFile(handle, fid, pos, len, data)
        return XdjaError.errorFromXdja(ret)
    }

    override fun readCert(fid: ByteArray?, cert: ByteArray?, certLen: IntArray?): Int {
        // certLen is a single-element array, the same out-parameter form open() uses for the
        // device count.
        val ret = jniapi.ReadCert(handle, fid, cert, certLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun RSAPrikeyCalc(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int,
                               dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        val ret = jniapi.RSAPriKeyCalc(handle, prikeyFid, dataInput, dataInputLen, dataOut, dataOutLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun RSAPubkeyCalc(pubkeyFid: ByteArray?, pubkey: RSAPubkey?, dataInput: ByteArray?,
                               dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        // A null pubkey converts to null and is passed on as null, so the device-held key named by
        // pubkeyFid can be used without supplying an explicit key.
        val p = RSAPubkeyCovertToXdja(pubkey)
        val ret = jniapi.RSAPubKeyCalc(handle, pubkeyFid, p, dataInput, dataInputLen, dataOut, dataOutLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun SM2Sign(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, dataType: Int, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        // Both key file ids and dataType go to the native layer unchanged; dataOutLen is an
        // out-parameter array.
        val ret = jniapi.SM2Sign(handle, pubkeyFid, prikeyFid, dataType, dataInput, dataInputLen, dataOut, dataOutLen)
        return XdjaError.errorFromXdja(ret)
    }


    override fun SM2SignVerify(pubkeyFid: ByteArray?, dataType: Int, pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, sign: ByteArray?): Int {
        // Same null rule as RSAPubkeyCalc: a null SM2Pubkey reaches the native call as null.
        val p = SM2PubkeyCovertToXdja(pubkey)
        val ret = jniapi.SM2SignVerify(handle, pubkeyFid, dataType, p, dataInput, dataInputLen, sign)
        return XdjaError.errorFromXdja(ret)
    }

    override fun generateRandom(randLen: Int, random: ByteArray?): Int {
        // random is passed as given; nothing here checks that it holds randLen bytes.
        val ret = jniapi.GenRandom(handle, randLen, random)
        return XdjaError.errorFromXdja(ret)
    }

    override fun writeCert(fid: ByteArray?, certBuf: ByteArray?, certLen: Int): Int {
        val ret = jniapi.WriteCert(handle, fid, certBuf, certLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun SM4Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        // SM4 and SM1 calls take no key length, unlike AESKey and DES3Key below, which pass
        // tmpKeyLen; flag and iv go through unchanged.
        val ret = jniapi.SM4KEY(handle, tmpKey, dataInput, dataInputLen, flag, dataOutput, iv)
        return XdjaError.errorFromXdja(ret)
    }

    override fun SM2Decrypt(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        val ret = jniapi.SM2Decrypt(handle, prikeyFid, dataInput, dataInputLen, dataOutput, dataOutputLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun SM2Encrypt(pubkeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        // Converts the caller's key to the XDJA layout by copying KEY_LEN_SM2 bytes of x and y, or
        // passes null when no key is given.
        val pubkey = SM2PubkeyCovertToXdja(sm2Pubkey)
        val ret = jniapi.SM2Encrypt(handle, pubkeyFid, pubkey, dataInput, dataInputLen, dataOutput, dataOutputLen)
        return XdjaError.errorFromXdja(ret)
    }

    override fun generateSM2Pair(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, sm2Prikey: SM2Prikey?): Int {
        // Fresh structs receive the generated key; they are copied out to the caller's objects
        // only under the conditions below.
        val pub = XDJA_SM2_PUBKEY()
        val pri = XDJA_SM2_PRIKEY()
        val ret = jniapi.GenSM2KeyPair(handle, pubkeyFid, prikeyFid, pub, pri)
        // The public half is copied out only on success and only when pubkeyFid begins with two
        // zero bytes; for example {0x00, 0x00} fills sm2Pubkey, while {0x00, 0x01} leaves it
        // untouched. Because && short-circuits, pubkeyFid!! is evaluated only after ret == 0, so a
        // null fid throws only on success. A null sm2Pubkey is skipped silently.
        if (ret == 0 && pubkeyFid!![0] == 0x0.toByte() && pubkeyFid[1] == 0x0.toByte()) {
            sm2Pubkey?.setX(pub.x)
            sm2Pubkey?.setY(pub.y)
        }
        // The same two-zero-byte test applies to prikeyFid, but sm2Prikey!! throws if the caller
        // passed null while this condition holds.
        if (ret == 0 && prikeyFid!![0] == 0x0.toByte() && prikeyFid[1] == 0x0.toByte()) {
            sm2Prikey!!.d = pri.d
        }
        return XdjaError.errorFromXdja(ret)
    }

    override fun writeSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        // Unlike the public-key converters, SM2PrikeyCovertToXdja in writeSM2Prikey forces its
        // argument with !!, so a null private key throws there instead of reaching the native
        // layer.
        val key = SM2PubkeyCovertToXdja(sm2Pubkey)
        val ret = jniapi.WriteSm2PubKey(handle, fid, key)
        return XdjaError.errorFromXdja(ret)
    }

    override fun writeSM2Prikey(fid: ByteArray?, sm2Prikey: SM2Prikey?): Int {
        val key = SM2PrikeyCovertToXdja(sm2Prikey)
        val ret = jniapi.WriteSm2PriKey(handle, fid, key)
        return XdjaError.errorFromXdja(ret)
    }

    override fun readSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        val pub = XDJA_SM2_PUBKEY()
        // The key is read into a fresh struct, and sm2Pubkey is updated only when the read
        // succeeds; on failure the caller's object keeps its previous contents.
        val ret = jniapi.ReadSm2PubKey(handle, fid, pub)
        if (ret == 0) {
            sm2Pubkey?.setX(pub.x)
            sm2Pubkey?.setY(pub.y)
        }
        return XdjaError.errorFromXdja(ret)
    }

    override fun readRSAPubKey(fid: ByteArray?, rsaPubkey: RSAPubkey?): Int {
        // No native call is made; the result is always the mapping of -98, whatever fid and
        // rsaPubkey hold.
        return XdjaError.errorFromXdja(-98)
    }

    override fun SM1Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        val ret = jniapi.SM1KEY(handle, tmpKey, dataInput, dataInputLen, flag, dataOutput, iv)
        return XdjaError.errorFromXdja(ret)
    }

    override fun AESKey(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        // tmpKeyLen is passed explicitly here and in DES3Key, since those calls take a key length
        // while the SM1 and SM4 calls do not.
        val ret = jniapi.AESKEY(handle, tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv)
        return XdjaError.errorFromXdja(ret)
    }

    override fun DES3Key(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        val ret = jniapi.DES3KEY(handle, tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv)
        return XdjaError.errorFromXdja(ret)
    }

    override fun SM3(dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?): Int {
        // The digest is computed through the device handle and written into dataOutput, which the
        // caller supplies.
        val ret = jniapi.SM3(handle, dataInput, dataInputLen, dataOutput)
        return XdjaError.errorFromXdja(ret)
    }

    override fun RSASign(bits: Int, prifid: ByteArray?, dataType: Int, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?): Int {
        return 0
    }

    override fun createFile(file: XDJA_FILE?): Int {
        return 0
    }

    override fun deleteFile(fid: ByteArray?): Int {
        return 0
    }

    override fun importCert(certBean: CertBean?): Int {
        // This method, genSignSM2KeyPair, genSignRSAKeyPair, createContainer and RSASignVerify all
        // return the mapping of -98 without calling the device.
        return XdjaError.errorFromXdja(-98)
    }

    override fun genSignSM2KeyPair(ContainerID: Int): Int {
        return XdjaError.errorFromXdja(-98)
    }

    override fun genExchangeSM2KeyPair(containerId: Int): Int {
        return 0
    }

    override fun genSignRSAKeyPair(ContainerID: Int, bits: Int): Int {
        return XdjaError.errorFromXdja(-98)
    }

    override fun genExchangeRSAKeyPair(containerId: Int, bits: Int): Int {
        return 0
    }

    override fun createContainer(role: Int, pin: String?, containerId: Int, containerName: String?): Int {
        return XdjaError.errorFromXdja(-98)
    }

    override fun clearContainer(role: Int, pin: String?, containerId: Int): Int {
        return 0
    }

    override fun RSASignVerify(bits: Int, pubfid: ByteArray?, pubkey: XDJA_RSA_PUBKEY?, dataType: Int, dataIn: ByteArray?, inLen: Int, signatureData: ByteArray?): Int {
        return XdjaError.errorFromXdja(-98)
    }

    override fun SM2KeyGenInit(pubfid: ByteArray?, dataOut: ByteArray?, outLen: IntArray?): Int {
        // From here to ImportKey the native return value is passed back raw, not through
        // errorFromXdja, so callers see native status codes from these methods.
        return jniapi.SM2KeyGenInit(handle, pubfid, dataOut, outLen)
    }

    override fun SM2KeyGenCompute(pubfid: ByteArray?, prifid: ByteArray?, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?, dictFlag: Byte, keyFlag: Byte): Int {
        // dictFlag and keyFlag are passed as single bytes; pubfid and prifid name the files the
        // native computation uses.
        return jniapi.SM2KeyGenCompute(handle, pubfid, prifid, dataIn, inLen, dataOut, outLen, dictFlag, keyFlag)
    }

    override fun SM2KeyGenVerify(dataIn: ByteArray?, inLen: Int): Int {
        // Takes only input data and its length; the result is just the raw native status.
        return jniapi.SM2KeyGenVerify(handle, dataIn, inLen)
    }

    override fun TmpSM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, IV: ByteArray?): Int {
        return jniapi.TmpSM1(handle, dataIn, inLen, flag, dataOut, IV)
    }

    override fun SelectFile(fid: ByteArray?): Int {
        // Returns the raw native status of selecting fid on the open device.
        return jniapi.SelectFile(handle, fid)
    }

    override fun SM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, kID: Byte, IV: ByteArray?): Int {
        // kID is a single-byte key identifier passed unchanged, as it is in ImportKey.
        return jniapi.SM1(handle, dataIn, inLen, flag, dataOut, kID, IV)
    }

    override fun ImportKey(type: Int, dataIn: ByteArray?, kID: Byte): Int {
        // Returns the raw native status; type and kID are forwarded unchanged.
        return jniapi.ImportKey(handle, type, dataIn, kID)
    }

    // SKF interface: not implemented by this driver, every call returns SysError.E_NOT_IMP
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

    /**
     * Different from getDevInfo(XDJA_DEVINFO) above, which does query the device; this DevInfo
     * overload does not.
     */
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

    override fun ChangePIN(hApplication: Long, ulPINType: Int, szOldPin: ByteArray, szNewPin: ByteArray, pulRetryCount: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    override fun GetPINInfo(hApplication: Long, ulPINType: Int, pulMaxRetryCount: IntArray, pulRemainRetryCount: IntArray, pbDefaultPin: IntArray): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * The lowercase verifyPIN(pin, role) above is the one that reaches the device; this SKF
     * overload with an application handle does not.
     */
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

    /**
     * File reads that reach the device go through readFile(fid, pos, len, data) above, which takes
     * a file id rather than an application handle and file name.
     */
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
     * Random bytes from the device come from generateRandom above; this overload returns
     * E_NOT_IMP.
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

    override fun CloseHandle(hHandle: Long): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Conversion helpers are in the companion so they work without an opened device or a XdjaKey
     * instance.
     */
    companion object {
        /**
         * Log tag used by open().
         */
        private const val THIS_FILE = "XdjaKey"

        /**
         * Returns null for null input; otherwise builds a new XDJA struct from the caller's key.
         */
        fun RSAPubkeyCovertToXdja(pubkey: RSAPubkey?): XDJA_RSA_PUBKEY? {
            if (pubkey == null) {
                return null
            }

            val temp = XDJA_RSA_PUBKEY()
            // bits and e are assigned directly; only the modulus is copied element by element
            // below.
            temp.bits = pubkey.bits
            temp.e = pubkey.e
            // Copies exactly RSA_PUBKEY_MLEN bytes of the modulus into the struct's own array, so
            // pubkey.m and temp.m must each hold at least that many bytes or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(pubkey.m, 0, temp.m, 0, RSAPubkey.RSA_PUBKEY_MLEN)

            return temp
        }

        fun RSAPubkeyCovertFromXdja(rsa_pubkey: XDJA_RSA_PUBKEY?): RSAPubkey? {
            // The reverse direction hands the struct's m to the RSAPubkey constructor instead of
            // copying it here.
            return if (rsa_pubkey == null) null else RSAPubkey(rsa_pubkey.bits, rsa_pubkey.m, rsa_pubkey.e)
        }

        fun SM2PubkeyCovertToXdja(pubkey: SM2Pubkey?): XDJA_SM2_PUBKEY? {
            if (pubkey == null) {
                return null
            }

            val temp = XDJA_SM2_PUBKEY()
            // Copies KEY_LEN_SM2 bytes of each coordinate into the struct's arrays; either source
            // shorter than that throws IndexOutOfBoundsException.
            System.arraycopy(pubkey.x, 0, temp.x, 0, SM2Pubkey.KEY_LEN_SM2)
            System.arraycopy(pubkey.y, 0, temp.y, 0, SM2Pubkey.KEY_LEN_SM2)

            return temp
        }

        fun SM2PubkeyCovertFromXdja(sm2_pubkey: XDJA_SM2_PUBKEY?): SM2Pubkey? {
            // Passes the struct's x and y arrays to the SM2Pubkey constructor without copying them
            // here.
            return if (sm2_pubkey == null) null else SM2Pubkey(sm2_pubkey.x, sm2_pubkey.y)
        }

        /**
         * Unlike the other converters this takes a nullable key but has no null branch:
         * sm2Prikey!! throws on null.
         */
        fun SM2PrikeyCovertToXdja(sm2Prikey: SM2Prikey?): XDJA_SM2_PRIKEY {
            val pri = XDJA_SM2_PRIKEY()
            // The private scalar length is taken from SM2Pubkey.KEY_LEN_SM2, the same constant
            // used for each public coordinate, so d must hold at least that many bytes.
            System.arraycopy(sm2Prikey!!.d, 0, pri.d, 0, SM2Pubkey.KEY_LEN_SM2)
            return pri
        }

        fun SM2PrikeyCovertFromXdja(sm2_prikey: XDJA_SM2_PRIKEY): SM2Prikey {
            // Parameter is non-null, so no null branch is needed; d is passed to the SM2Prikey
            // constructor as is.
            return SM2Prikey(sm2_prikey.d)
        }
    }
}
