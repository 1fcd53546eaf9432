/*
 * Adapts a Koal certificate-manager service to the CryptoInstance device interface, so one stored
 * certificate and its keys look like a crypto device. The constructor turns the device's hex card
 * id into certPath and keeps the driver as a KoalDriver. PIN login, certificate export, RSA naked
 * signing and SM2 signing go through that driver's certManager. A missing manager or a
 * RemoteException yields -1, and a service failure is turned into a numeric code from its JSON
 * detail and passed through ERROR_COVERT. RSA public-key operations, SM2 verification and SM2
 * encryption run locally through the XDJACrypto singleton and never touch the service.
 */
package com.ralvalor.cryptodev.driver.koal

import android.os.RemoteException
import android.util.Base64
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
import com.dalrolio.SAR_CERTNOTFOUNTERR
import com.ralvalor.SafeKey.XDJA_DEVINFO
import com.ralvalor.SafeKey.XDJA_FILE
import com.ralvalor.crypto.XDJACrypto
import com.ralvalor.cryptodev.CryptoDevInfo
import com.ralvalor.cryptodev.devapi.CryptoInstance
import com.ralvalor.cryptodev.devapi.RSAPubkey
import com.ralvalor.cryptodev.devapi.SM2Prikey
import com.ralvalor.cryptodev.devapi.SM2Pubkey
import com.ralvalor.cryptodev.driver.IDevDriver
import com.ralvalor.cryptodev.error.SysError
import com.ralvalor.cryptodev.util.StringUtil
import com.ralvalor.multichip.param.CertBean
import com.ralvalor.xdjacrypto.SM2PublicKey
import com.ralvalor.xdjacrypto.SM2Signature
import com.ralvalor.xdjacrypto.XDJA_RSA_PUBKEY

import java.util.Locale

import koal.cert.tools.ByteBuf
import koal.cert.tools.ICertManager
import koal.cert.tools.ResultBean

import org.json.JSONObject

/**
 * The superclass receives driver!!, so a null driver throws NullPointerException before init runs.
 * The cast in init then throws ClassCastException for any driver that is not a KoalDriver.
 */
class KoalKey(driver: IDevDriver?, devInfo: CryptoDevInfo) : CryptoInstance(driver!!, devInfo) {

    /**
     * The string handed to SOF_Login and SOF_ExportUserCert to pick the certificate. It is set
     * once in init and never changed.
     */
    private var certPath: String? = null
    /**
     * Source of certManager for every service-backed call. Each of those calls returns -1 when the
     * manager is null.
     */
    private var softDriver: KoalDriver? = null

    init {
        // cardId holds the certificate path as hex text. For example, "414243" decodes to the
        // bytes 0x41 0x42 0x43.
        val bytes = StringUtil.hexStringToByte(devInfo.cardId)
        // String(bytes) uses the platform default charset, so the example bytes become "ABC".
        certPath = String(bytes)
        softDriver = driver as KoalDriver
    }

    /**
     * Writes the code, message and detail to the debug log. It logs nothing when errorCode is 0,
     * so it is harmless on success.
     */
    private fun logError(resultBean: ResultBean) {
        if (resultBean.errorCode != 0)
            Log.d(THIS_FILE, String.format(Locale.CHINA, "failed!errorCode:%d message:%s detail:%s",
                    resultBean.errorCode,
                    resultBean.message,
                    resultBean.detail))
    }

    /**
     * open, close, reset, lock and unlock do no work and return 0. The service needs no call order
     * from this class, and callers always see success.
     */
    override fun open(): Int {
        return 0
    }

    override fun close(): Int {
        return 0
    }

    override fun reset(): Int {
        return 0
    }

    override fun lock(): Int {
        return 0
    }

    override fun unlock(): Int {
        return 0
    }

    /**
     * Fills a device-info record with fixed card type and COS version values plus the card id from
     * getCardId(). It throws if the record or the card id is null.
     */
    override fun getDevInfo(xdja_devinfo: XDJA_DEVINFO?): Int {
        xdja_devinfo!!.cardtype = 0x900
        xdja_devinfo.cosver = "0000".toByteArray()
        xdja_devinfo.cardid = getCardId()!!.toByteArray()
        return 0
    }

    /**
     * Parses the detail text of a failed ResultBean. getString throws JSONException when either
     * key is missing or the text is not JSON. Every caller wraps this in a catch of Exception and
     * falls back to errorCode.
     */
    private fun toKoalErrorDetail(json: String): KoalErrorDetail{
        val jsonObj = JSONObject(json)
        var retData = KoalErrorDetail()
        retData.error_code = jsonObj.getString("error_code")
        retData.message = jsonObj.getString("message")
        return retData
    }

    /**
     * Logs in to the certificate at certPath with the given PIN; role is not used. It returns -1
     * when the manager is absent or the remote call fails. Otherwise it returns the service error,
     * preferably taken from the JSON detail, mapped by ERROR_COVERT, or 0 on success.
     */
    override fun verifyPIN(pin: String?, role: Int): Int {
        val iCertManager = softDriver!!.certManager ?: return -1
        var resultBean: ResultBean? = null
        try {
            resultBean = iCertManager.SOF_Login(certPath, pin)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        // resultBean stays null only when SOF_Login threw RemoteException.
        if(resultBean == null) return -1
        Log.d(THIS_FILE, "Koal cert verify pin return " + resultBean.errorCode)
        var errCode: Int = resultBean.errorCode
        if(resultBean.errorCode != 0) {
            logError(resultBean)
            try {
                // error_code is hex text with a two-character prefix. For example, "0x0A000010"
                // loses "0x", and "0A000010" parses to 0x0A000010. That value lies in the Koal
                // range, so ERROR_COVERT maps it. If parsing throws, errCode keeps
                // resultBean.errorCode.
                errCode = toKoalErrorDetail(resultBean.detail).error_code!!.substring(2).toInt(16)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ERROR_COVERT(errCode)
    }

    /**
     * Returns 0 without asking the service, whatever the role.
     */
    override fun getPINTryCount(role: Int): Int {
        return 0
    }

    override fun readFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeFile(fid: ByteArray?, pos: Int, len: Int, data: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Exports the user certificate as Base64 and writes the decoded DER bytes into cert. fid is
     * not consulted.
     */
    override fun readCert(fid: ByteArray?, cert: ByteArray?, certLen: IntArray?): Int {
        val iCertManager = softDriver!!.certManager ?: return -1
        var certB64: String? = null
        try {
            certB64 = iCertManager.SOF_ExportUserCert(certPath)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        // A null export, from a RemoteException or from the service itself, is reported as
        // certificate-not-found.
        if (certB64 == null) return ERROR_COVERT(SAR_CERTNOTFOUNTERR)
        val certBuf = Base64.decode(certB64, Base64.DEFAULT)
        // certLen[0] is set before the copy. The copy throws if cert is shorter than the decoded
        // certificate.
        certLen!![0] = certBuf.size
        System.arraycopy(certBuf, 0, cert, 0, certBuf.size)
        return 0
    }

    /**
     * Raw RSA private-key signing through SKF_NakedSignData; prikeyFid is not consulted. The
     * signature is copied into dataOut unchanged, not Base64-decoded as SM2Sign does.
     */
    override fun RSAPrikeyCalc(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        val iCertManager = softDriver!!.certManager ?: return -1
        var errCode = -1
        try {
            // only the trailing 36 bytes of the input are signed
            val data = ByteArray(20 + 16)
            // dataInputLen must be at least 36. A shorter length gives a negative source offset,
            // and the ArrayIndexOutOfBoundsException is not caught here. With dataInputLen 128,
            // bytes 92..127 are copied.
            System.arraycopy(dataInput, dataInputLen - (20 + 16), data, 0, 20 + 16)
            val signData = ByteBuf()
            val resultBean: ResultBean = iCertManager.SKF_NakedSignData(data, signData)
            if(resultBean.errorCode != 0) {
                logError(resultBean)
                try {
                    // Same hex parsing as in verifyPIN. On success it returns the mapped code at
                    // once; a parse failure falls through to the raw errorCode below.
                    errCode = toKoalErrorDetail(resultBean.detail).error_code!!.substring(2).toInt(16)
                    return ERROR_COVERT(errCode)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return ERROR_COVERT(resultBean.errorCode)
            }
            // dataOut must be at least as long as the signature, or the copy throws.
            val outData: ByteArray = signData.byte
            dataOutLen!![0] = outData.size
            System.arraycopy(outData, 0, dataOut, 0, outData.size)
            return 0
        } catch (e: RemoteException) {
            e.printStackTrace()
            // errCode is reassigned only on the failure path, which returns before this point, so
            // a RemoteException yields -1.
            return errCode
        }
    }

    /**
     * Local RSA public-key operation via XDJACrypto; the Koal service is not used. pubkey.m is
     * copied into an XDJA_RSA_PUBKEY, with its placement chosen by key size.
     */
    override fun RSAPubkeyCalc(pubkeyFid: ByteArray?, pubkey: RSAPubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        val rsaPubkey: XDJA_RSA_PUBKEY = XDJA_RSA_PUBKEY()
        rsaPubkey.bits = pubkey!!.bits
        rsaPubkey.e = pubkey.e
        // For 1024-bit keys, the 128 modulus bytes land at offsets 128..255 of rsaPubkey.m. For
        // 2048 and every other size, 256 bytes are copied to offset 0.
        val m = when (rsaPubkey.bits) {
            1024 -> 128
            2048 -> 0
            else -> 0
        }
        val mSize = when (rsaPubkey.bits) {
            1024 -> 128
            2048 -> 256
            else -> 256
        }
        // pubkey.m must hold at least mSize bytes, and rsaPubkey.m must have room for offset m
        // plus mSize.
        System.arraycopy(pubkey.m, 0, rsaPubkey.m, m, mSize)
        val xdjaCrypto = XDJACrypto.getInstance()
        // The XDJACrypto return code is passed through without ERROR_COVERT.
        return xdjaCrypto.RSAPubKeyCalc(dataInput, dataInputLen, rsaPubkey, dataOut, dataOutLen)
    }

    // extracts r and s from a DER-encoded SM2 signature
    private fun decode_asn1_ECC_SIGN(asn1: ByteArray, asn1len: Int, sm2Signature: SM2Signature): Int {
        // p is a read cursor into asn1. Each check reads one tag or length byte and advances past
        // it.
        var len = 0
        var p = 0
        // The outer DER tag must be SEQUENCE (0x30); anything else returns -1 before r or s is
        // touched.
        if (asn1[p++] != 0x30.toByte()) {
            Log.e(THIS_FILE, "decode asn1 type for ECC_SIGN error")
            return -1
        }
        // For a short-form length, len stays 1, and p += len below skips the single length byte.
        // An SM2 signature of two integers of at most 33 bytes fits in short form.
        len = 1
        if (asn1[p] > 0x80){
            len = asn1[p] - 0x80
            p++
        }
        if (len > 2){
            Log.e(THIS_FILE, "decode asn1 length for ECC_SIGN error")
            return -1
        }
        p += len
        // The first element must be an INTEGER tag (0x02); it holds r.
        if (asn1[p++] != 0x02.toByte()){
            Log.e(THIS_FILE, "decode asn1 type for ECC_SIGN r error")
            return -1
        }
        // INTEGER of up to 33 bytes (a leading 0x00 when the high bit is set, fewer when it starts with zeros)
        val rLen = asn1[p++].toInt()
        // The value is right-aligned into the 32-byte field. With rLen 33, the copy starts one
        // byte in, dropping the leading 0x00, and writes 32 bytes at offset 0. With rLen 31, it
        // copies 31 bytes to offset 1.
        System.arraycopy(asn1, p + maxOf(0, rLen - 32), sm2Signature.r, maxOf(0, 32 - rLen), minOf(32, rLen))
        p += rLen
        if (asn1[p++] != 0x02.toByte()){
            Log.e(THIS_FILE, "decode asn1 type for ECC_SIGN s error")
            return -1
        }
        // INTEGER of up to 33 bytes (a leading 0x00 when the high bit is set, fewer when it starts with zeros)
        val sLen = asn1[p++].toInt()
        // s is handled exactly like r. For example, sLen 32 copies all 32 bytes to offset 0.
        System.arraycopy(asn1, p + maxOf(0, sLen - 32), sm2Signature.s, maxOf(0, 32 - sLen), minOf(32, sLen))
        p += sLen
        return 0
    }

    /**
     * Signs the input through SOF_SignData. The Base64 DER signature from the service is turned
     * into a fixed 64-byte r||s value in dataOut, and dataOutLen[0] is set to 64.
     */
    override fun SM2Sign(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, dataType: Int, dataInput: ByteArray?, dataInputLen: Int, dataOut: ByteArray?, dataOutLen: IntArray?): Int {
        val iCertManager = softDriver!!.certManager ?: return -1
        try {
            // Copies exactly dataInputLen bytes, so dataInput must be at least that long.
            val data = ByteArray(dataInputLen)
            System.arraycopy(dataInput, 0, data, 0, dataInputLen)
            val signData = ByteBuf()
            val resultBean: ResultBean = iCertManager.SOF_SignData(data, signData)
            if(resultBean.errorCode != 0) {
                logError(resultBean)
                try {
                    // Parses the hex error_code from the JSON detail. If that fails, the raw
                    // errorCode is mapped instead.
                    return ERROR_COVERT(toKoalErrorDetail(resultBean.detail).error_code!!.substring(2).toInt(16))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return ERROR_COVERT(resultBean.errorCode)
            }
            // The service returns Base64 text in the ByteBuf, so it is decoded before the DER
            // parse.
            val outData: ByteArray = Base64.decode(signData.byte, Base64.DEFAULT)
            val sm2Signature = SM2Signature()
            val ret: Int = decode_asn1_ECC_SIGN(outData, outData.size, sm2Signature)
            Log.d(THIS_FILE, "Decode asn1 ecc sign return $ret")
            // A DER parse failure returns -1 directly, without ERROR_COVERT.
            if (ret != 0) return ret
            // r fills bytes 0..31 and s fills 32..63, the layout SM2SignVerify reads back. dataOut
            // must hold 64 bytes.
            System.arraycopy(sm2Signature.r, 0, dataOut, 0, 32)
            System.arraycopy(sm2Signature.s, 0, dataOut, 32, 32)
            dataOutLen!![0] = 64
            return 0
        } catch (e: RemoteException) {
            e.printStackTrace()
            return -1
        }
    }

    override fun RSASign(bits: Int, prifid: ByteArray?, dataType: Int, dataIn: ByteArray?, inLen: Int, dataOut: ByteArray?, outLen: IntArray?): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Verifies an SM2 signature locally through XDJACrypto, using the caller's key rather than the
     * stored certificate. pubkeyFid and dataType are not consulted.
     */
    override fun SM2SignVerify(pubkeyFid: ByteArray?, dataType: Int, pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, sign: ByteArray?): Int {
        val pubKey = SM2PublicKey()
        System.arraycopy(pubkey!!.x, 0, pubKey.x, 0, SM2Pubkey.KEY_LEN_SM2)
        System.arraycopy(pubkey.y, 0, pubKey.y, 0, SM2Pubkey.KEY_LEN_SM2)
        val signature = SM2Signature()
        // sign is read as r in bytes 0..31 and s in 32..63, so it must hold at least 64 bytes.
        System.arraycopy(sign, 0, signature.r, 0, 32)
        System.arraycopy(sign, 32, signature.s, 0, 32)
        return XDJACrypto.getInstance().SM2Verify(pubKey, dataInput, dataInputLen, signature)
    }

    override fun generateRandom(randLen: Int, random: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeCert(fid: ByteArray?, certBuf: ByteArray?, certLen: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM4Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM2Decrypt(prikeyFid: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Encrypts locally with the caller's SM2 public key through XDJACrypto; pubkeyFid is not
     * consulted.
     */
    override fun SM2Encrypt(pubkeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?, dataOutputLen: IntArray?): Int {
        val pubKey = SM2PublicKey()
        pubKey.bits = 32
        System.arraycopy(sm2Pubkey!!.x, 0, pubKey.x, 0, SM2Pubkey.KEY_LEN_SM2)
        System.arraycopy(sm2Pubkey.y, 0, pubKey.y, 0, SM2Pubkey.KEY_LEN_SM2)
        val xdjaCrypto: XDJACrypto = XDJACrypto.getInstance()
        val ret = xdjaCrypto.SM2PublicEncrypt(pubKey, dataInput, dataInputLen, dataOutput, dataOutputLen)
        Log.d(THIS_FILE, "SM2PublicEncrypt return $ret")
        // The XDJACrypto result is logged and returned without ERROR_COVERT.
        return ret
    }

    override fun genExchangeRSAKeyPair(containerId: Int, bits: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun generateSM2Pair(pubkeyFid: ByteArray?, prikeyFid: ByteArray?, sm2Pubkey: SM2Pubkey?, sm2Prikey: SM2Prikey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun writeSM2Prikey(fid: ByteArray?, sm2Prikey: SM2Prikey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun readSM2Pubkey(fid: ByteArray?, sm2Pubkey: SM2Pubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun readRSAPubKey(fid: ByteArray?, rsaPubkey: RSAPubkey?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM1Key(tmpKey: ByteArray?, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun AESKey(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun DES3Key(tmpKey: ByteArray?, tmpKeyLen: Int, dataInput: ByteArray?, dataInputLen: Int, flag: Int, dataOutput: ByteArray?, iv: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM3(dataInput: ByteArray?, dataInputLen: Int, dataOutput: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun importCert(certBean: CertBean?): Int {
        return SysError.E_NOT_IMP
    }

    override fun genSignSM2KeyPair(ContainerID: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun genExchangeSM2KeyPair(containerId: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun genSignRSAKeyPair(containerId: Int, bits: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun createContainer(role: Int, pin: String?, containerId: Int, containerName: String?): Int {
        return SysError.E_NOT_IMP
    }

    override fun clearContainer(role: Int, pin: String?, containerId: Int): Int {
        return SysError.E_NOT_IMP
    }

    override fun RSASignVerify(bits: Int, pubfid: ByteArray?, pubkey: com.ralvalor.SafeKey.XDJA_RSA_PUBKEY?, dataType: Int, dataIn: ByteArray?, inLen: Int, signatureData: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun createFile(file: XDJA_FILE?): Int {
        return SysError.E_NOT_IMP
    }

    override fun deleteFile(fid: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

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
     * Shared constants and the error mapping used by every service-backed method.
     */
    companion object {
        private const val THIS_FILE = "KoalKey"
        /**
         * Codes from 0xa000000 to 0xa0003e8, a span of 1000, are treated as Koal service errors.
         */
        private const val ERROR_FROM_KOAL_START = 0xa000000
        private const val ERROR_FROM_KOAL_END = 0xa0003e8
        /**
         * 0 stays 0. A code in the Koal range goes through KoalError.errorFromKoal; for example,
         * 0x0A000010 is mapped there. Any other code, such as -1 or an XDJACrypto code, is
         * returned unchanged.
         */
        private fun ERROR_COVERT(errCode: Int): Int {
            return if(errCode == 0) errCode
            else if(SysError.inRange(errCode, ERROR_FROM_KOAL_START, ERROR_FROM_KOAL_END)) KoalError.errorFromKoal(errCode)
            else errCode
        }
    }

    override fun TmpSM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, IV: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SelectFile(fid: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun SM1(dataIn: ByteArray?, inLen: Int, flag: Int, dataOut: ByteArray?, kID: Byte, IV: ByteArray?): Int {
        return SysError.E_NOT_IMP
    }

    override fun ImportKey(type: Int, dataIn: ByteArray?, kID: Byte): Int {
        return SysError.E_NOT_IMP
    }

    /**
     * Returns SysError.E_NOT_IMP without reading its arguments or writing any output array. Every
     * handle-based method from here to the end of the class does the same, so callers get a status
     * code rather than an exception.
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

    /**
     * No method in this class issues a handle, because Open, Create and Init calls all return
     * E_NOT_IMP. Any handle passed here did not come from this class.
     */
    override fun CloseHandle(hHandle: Long): Int {
        return SysError.E_NOT_IMP
    }
}
