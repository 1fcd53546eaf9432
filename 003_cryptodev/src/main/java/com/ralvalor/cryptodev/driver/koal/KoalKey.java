/*
 * Adapts a certificate service reached through KoalDriver's ICertManager to the CryptoInstance
 * device interface, so callers can verify a PIN, export the user certificate and sign with RSA or
 * SM2 through the same calls used for other devices. The constructor decodes a certificate path
 * from the device's hex card id, and that path is the shared state passed to login and certificate
 * export. Signing calls go to the service and copy its result into the caller's buffers, while RSA
 * public-key math and SM2 encryption run locally through XDJACrypto. Service failures are turned
 * into return codes either by parsing a JSON detail string or by passing the code through
 * ERROR_COVERT, which remaps one fixed range. Many operations return fixed values: lifecycle hooks
 * and file access report 0, and most others return SysError.E_NOT_IMP.
 */
package com.ralvalor.cryptodev.driver.koal;

import android.content.Context;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.crypto.XDJACrypto;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.aspect.KeyInvokeTrace;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.error.SysError;
import com.ralvalor.cryptodev.util.StringUtil;
import com.ralvalor.multichip.param.CertBean;
import com.ralvalor.xdjacrypto.SM2PublicKey;
import com.ralvalor.xdjacrypto.SM2Signature;

import java.util.Locale;

import koal.cert.tools.ByteBuf;
import koal.cert.tools.ICertManager;
import koal.cert.tools.ResultBean;

public class KoalKey extends CryptoInstance {
    private static final String THIS_FILE = "KoalKey";

    /**
     * Bounds of the service error range that ERROR_COVERT hands to KoalError.errorFromKoal; the
     * span is 0x3E8, or 1000, codes above 0x0A000000.
     */
    private static final int ERROR_FROM_KOAL_START = 0x0A000000;
    private static final int ERROR_FROM_KOAL_END = 0x0A0003E8;

    /**
     * Same object as the driver given to the constructor, held under its concrete type so
     * getCertManager can be called. That call may return null, and every service-backed method
     * checks for it first and answers -1.
     */
    private KoalDriver softDriver = null;
    private Context context;

    /**
     * Set once in the constructor and passed as the certificate identifier to SOF_Login and
     * SOF_ExportUserCert.
     */
    private String certPath = null;

    public KoalKey(IDevDriver driver, CryptoDevInfo devInfo) {
        super(driver, devInfo);
        context = CryptoDevManager.getInstance().getContext();

        // the card id carries the hex-encoded certificate path
        certPath = new String(StringUtil.hexStringToByte(devInfo.getCardId()));

        // The cast throws ClassCastException if the driver is not a KoalDriver, so this class only
        // works with that driver.
        softDriver = (KoalDriver) driver;
    }

    /**
     * Writes the service's code, message and detail at debug level, and stays silent when the code
     * is 0.
     */
    private void logError(ResultBean result) {
        if (0 != result.getErrorCode()) {
            Log.d(THIS_FILE, String.format(Locale.CHINA,
                    "failed!errorCode:%d message:%s detail:%s",
                    result.getErrorCode(),
                    result.getMessage(),
                    result.getDetail()));
        }
    }

    /**
     * The lifecycle hooks report success without doing any work, so callers that open, lock or
     * reset before use carry on normally.
     */
    @Override
    public int open() {
        return 0;
    }

    @Override
    public int close() {
        return 0;
    }

    @Override
    public int reset() {
        return 0;
    }

    @Override
    public int lock() {
        return 0;
    }

    @Override
    public int unlock() {
        return 0;
    }

    @KeyInvokeTrace(desc = "获取设备信息")
    @Override
    public int getDevInfo(XDJA_DEVINFO xdja_devinfo) {
        // Fills fixed values instead of querying the service; cardid holds the getCardId string's
        // bytes in the platform default charset.
        xdja_devinfo.cardtype = 0x0900;
        xdja_devinfo.cosver = "0000".getBytes();
        xdja_devinfo.cardid = getCardId().getBytes();
        return 0;
    }

    @KeyInvokeTrace(desc = "验证PIN码")
    @Override
    public int verifyPIN(String pin, int role) {
        int ret = -1;
        ResultBean result = null;
        ICertManager certManage = softDriver.getCertManager();
        if (null == certManage) {
            return ret;
        }

        try {
            // A RemoteException leaves result null, so the method returns -1 with no conversion.
            result = certManage.SOF_Login(certPath, pin);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if(null != result) {
            Log.d(THIS_FILE, "Koal cert verify pin return " + result.getErrorCode());
            ret = result.getErrorCode();

            if(result.getErrorCode() != 0)
                logError(result);

            // On a failed login, the detail string is read as JSON, and its error_code, a hex
            // string with a two-character prefix, replaces the raw code; for example "0x0A00001C"
            // loses "0x" and parses to 0x0A00001C. A missing or malformed detail throws inside the
            // try, and the raw code is kept.
            if(ret != 0x0){
                try {
                    String detail =  result.getDetail();
                    Gson gson = new Gson();
                    KoalErrorDetail  errorDetail = gson.fromJson(detail,KoalErrorDetail.class);
                    ret = Integer.valueOf(errorDetail.getError_code().substring(2),16   );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both a parsed code and a raw code go through ERROR_COVERT here; 0 stays 0.
            ret = ERROR_COVERT(ret);
        }

        return ret;
    }

    /**
     * Returns 0 for every role without asking the service.
     */
    @Override
    public int getPINTryCount(int role) {
        return 0;
    }

    /**
     * File access reports success but leaves data untouched.
     */
    @Override
    public int readFile(byte[] fid, int pos, int len, byte[] data) {
        return 0;
    }

    @Override
    public int writeFile(byte[] fid, int pos, int len, byte[] data) {
        return 0;
    }

    @KeyInvokeTrace(desc = "读取设备证书")
    @Override
    public int readCert(byte[] fid, byte[] cert, int[] certLen) {
        int ret = 0;
        String retb64cert = null;
        ICertManager certManage = softDriver.getCertManager();
        if (null == certManage) {
            return -1;
        }

        try {
            // fid is not used; the service exports the certificate for certPath as Base64 text.
            retb64cert = certManage.SOF_ExportUserCert(certPath);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (retb64cert == null) {
            // A missing certificate, including one lost to a RemoteException, becomes this fixed
            // in-range code mapped through ERROR_COVERT.
            return ERROR_COVERT(0x0A00001C);
        }

        byte[] retb64cert_ASN1 = Base64.decode(retb64cert, Base64.DEFAULT);

        // The caller must size cert for the whole decoded DER certificate, or arraycopy throws
        // IndexOutOfBoundsException.
        certLen[0] = retb64cert_ASN1.length;
        System.arraycopy(retb64cert_ASN1, 0, cert, 0, retb64cert_ASN1.length);

        return ret;
    }

    /**
     * Like most key generation, key reading, file, container and symmetric cipher methods in this
     * class, writing a certificate returns SysError.E_NOT_IMP without touching its arguments.
     */
    @Override
    public int writeCert(byte[] fid, byte[] certBuf, int certLen) {
        return SysError.E_NOT_IMP;
    }

    @KeyInvokeTrace(desc = "RSA私钥运算")
    @Override
    public int RSAPrikeyCalc(byte[] prikeyFid, byte[] dataInput, int dataInputLen, byte[] dataOut, int[] dataOutLen) {
        int ret = -1;
        ResultBean result = null;
        ICertManager certManage = softDriver.getCertManager();
        if (null == certManage) {
            return ret;
        }

        try {
            // only the trailing 36 bytes of the input are signed
            byte[] pInBuf = new byte[36];
            // dataInputLen must be at least 36 or arraycopy throws IndexOutOfBoundsException,
            // which this method does not catch; prikeyFid is not passed to the service.
            System.arraycopy(dataInput, dataInputLen - 36, pInBuf, 0, 36);

            ByteBuf localSignDataByte = new ByteBuf();
            result = certManage.SKF_NakedSignData(pInBuf, localSignDataByte);
            if (0 != result.getErrorCode()) {
                logError(result);

                try {
                    String detail =  result.getDetail();
                    Gson gson = new Gson();
                    KoalErrorDetail errorDetail = gson.fromJson(detail, KoalErrorDetail.class);
                    // Unlike verifyPIN, a code parsed from the JSON detail is returned without
                    // ERROR_COVERT. The raw code is converted only when parsing fails.
                    ret = Integer.valueOf(errorDetail.getError_code().substring(2),16   );
                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ERROR_COVERT(result.getErrorCode());
            }

            // The service's signature bytes are copied as they are, with no Base64 decoding,
            // unlike SM2Sign.
            byte[] retSignData = localSignDataByte.getByte();

            dataOutLen[0] = retSignData.length;
            System.arraycopy(retSignData, 0, dataOut, 0, retSignData.length);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ret;
    }

    @KeyInvokeTrace(desc = "RSA公钥运算")
    @Override
    public int RSAPubkeyCalc(byte[] pubkeyFid, RSAPubkey pubkey, byte[] dataInput, int dataInputLen, byte[] dataOut, int[] dataOutLen) {
        // Runs locally: the public key is rebuilt in XDJACrypto's own struct, copying exactly
        // RSA_PUBKEY_MLEN modulus bytes, and pubkeyFid is ignored.
        com.ralvalor.xdjacrypto.XDJA_RSA_PUBKEY rsaPubkey = new com.ralvalor.xdjacrypto.XDJA_RSA_PUBKEY();
        rsaPubkey.bits = pubkey.getBits();
        rsaPubkey.e = pubkey.getE();
        System.arraycopy(pubkey.getM(), 0, rsaPubkey.m, 0, RSAPubkey.RSA_PUBKEY_MLEN);

        int ret = XDJACrypto.getInstance().RSAPubKeyCalc(dataInput, dataInputLen, rsaPubkey, dataOut, dataOutLen);
        return ret;
    }

    @Override
    public int RSASign(int bits, byte[] prifid, int dataType, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int RSASignVerify(int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int dataType, byte[] dataIn, int inLen, byte[] signatureData) {
        return SysError.E_NOT_IMP;
    }

    /**
     * Reads a DER SEQUENCE of two INTEGERs, r then s, from the start of sign_asn1 and stores each
     * right-aligned in 32 bytes. It returns 0 on success, or -1 after logging when a tag or the
     * size of the length field does not match. signlen_asn1 is never read, so reads are bounded
     * only by the array.
     */
    private int decode_asn1_ECC_SIGN(byte[] sign_asn1,int signlen_asn1,SM2Signature ecc_sign){
        int pos = 0;
        if(sign_asn1[pos++] != 0x30){
            Log.e(THIS_FILE,"decode asn1 type for ECC_SIGN error");
            return -1;
        }

        // len counts the bytes of the SEQUENCE length field, which are stepped over without
        // reading the length value itself.
        int len = 1;
        if(sign_asn1[pos] > 0x80){
            len = sign_asn1[pos] - 0x80;
            pos++;
        }


        if(len > 0x02){
            Log.e(THIS_FILE,"decode asn1 length for ECC_SIGN error");
            return -1;
        }

        pos += len;

        if(sign_asn1[pos++] != 0x02){
            Log.e(THIS_FILE,"decode asn1 type for ECC_SIGN r error");
            return -1;
        }

        // INTEGER of up to 33 bytes (a leading 0x00 when the high bit is set, fewer when it starts with zeros)
        int rLen = sign_asn1[pos++];
        // Worked cases: with rLen 33, copying starts at pos+1 and fills destination 0..31, so the
        // sign byte is dropped; with rLen 31, 31 bytes land at destination offset 1.
        System.arraycopy(sign_asn1, pos + Math.max(0, rLen - 32), ecc_sign.r, Math.max(0, 32 - rLen), Math.min(32, rLen));
        pos += rLen;

        if(sign_asn1[pos++] != 0x02){
            Log.e(THIS_FILE,"decode asn1 type for ECC_SIGN s error");
            return -1;
        }

        int sLen = sign_asn1[pos++];
        // s is placed into ecc_sign.s the same way r was placed into ecc_sign.r.
        System.arraycopy(sign_asn1, pos + Math.max(0, sLen - 32), ecc_sign.s, Math.max(0, 32 - sLen), Math.min(32, sLen));
        pos += sLen;

        return 0;
    }

    @KeyInvokeTrace(desc = "SM2签名")
    @Override
    public int SM2Sign(byte[] pubkeyFid, byte[] prikeyFid, int dataType, byte[] dataInput, int dataInputLen, byte[] dataOut, int[] dataOutLen) {
        int ret = -1;
        ResultBean result = null;
        ICertManager certManage = softDriver.getCertManager();
        if (null == certManage) {
            return ret;
        }

        try {
            // Copies exactly dataInputLen bytes so the service sees no trailing buffer space.
            // dataType and both fids are not passed on.
            byte[] pInBuf = new byte[dataInputLen];
            System.arraycopy(dataInput, 0, pInBuf, 0, dataInputLen);

            ByteBuf localSignDataByte = new ByteBuf();
            result = certManage.SOF_SignData(pInBuf, localSignDataByte);
            if (0 != result.getErrorCode()) {
                logError(result);

                try {
                    String detail =  result.getDetail();
                    Gson gson = new Gson();
                    KoalErrorDetail  errorDetail = gson.fromJson(detail,KoalErrorDetail.class);
                    ret = Integer.valueOf(errorDetail.getError_code().substring(2),16   );
                    return ret;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ERROR_COVERT(result.getErrorCode());
            }

            // SOF_SignData produces Base64 text of a DER signature, so it is decoded before the
            // ASN.1 parse.
            byte[] retSignData = Base64.decode(localSignDataByte.getByte(),Base64.DEFAULT);

            SM2Signature ecc_sign = new SM2Signature();
            ret = decode_asn1_ECC_SIGN(retSignData,retSignData.length,ecc_sign);
            Log.d(THIS_FILE, "Decode asn1 ecc sign return " + ret);
            if (ret != 0) {
                return ret;
            }

            // output is the raw 32-byte r followed by the 32-byte s
            System.arraycopy(ecc_sign.r, 0, dataOut, 0, 32);
            System.arraycopy(ecc_sign.s, 0, dataOut, 32, 32);

            dataOutLen[0] = 64;
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Reached only after a RemoteException; the service gave no result to convert.
        return -1;
    }

    @Override
    public int SM2SignVerify(byte[] pubkeyFid, int dataType, SM2Pubkey pubkey, byte[] dataInput, int dataInputLen, byte[] sign) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int generateRandom(int randLen, byte[] random) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int genSignRSAKeyPair(int ContainerID, int bits) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int genExchangeRSAKeyPair(int containerId, int bits) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int generateSM2Pair(byte[] pubkeyFid, byte[] prikeyFid, SM2Pubkey sm2Pubkey, SM2Prikey sm2Prikey) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int writeSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int writeSM2Prikey(byte[] fid, SM2Prikey sm2Prikey) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int SM1Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int AESKey(byte[] tmpKey, int tmpKeyLen, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int SM4Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int DES3Key(byte[] tmpKey, int tmpKeyLen, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        return SysError.E_NOT_IMP;
    }

    @KeyInvokeTrace(desc = "SM2加密")
    @Override
    public int SM2Encrypt(byte[] pubkeyFid, SM2Pubkey sm2Pubkey, byte[] dataInput, int dataInputLen, byte[] dataOutput, int[] dataOutputLen) {
        //SM2加密接口
        //dataInput       源数据
        //dataInputLen    源数据长度(byte格式)
        //dataOutput      密文
        //dataOutputLen   密文数据长度

        SM2PublicKey pubkey = new SM2PublicKey();
        // Runs locally through XDJACrypto, copying KEY_LEN_SM2 bytes of each coordinate into the
        // library's key struct; pubkeyFid is ignored.
        pubkey.bits = 32;
        System.arraycopy(sm2Pubkey.getX(), 0, pubkey.x, 0, SM2Pubkey.KEY_LEN_SM2);
        System.arraycopy(sm2Pubkey.getY(), 0, pubkey.y, 0, SM2Pubkey.KEY_LEN_SM2);

        int ret = XDJACrypto
                .getInstance().SM2PublicEncrypt(pubkey, dataInput, dataInputLen, dataOutput, dataOutputLen);
        Log.d(THIS_FILE, "SM2PublicEncrypt return " + ret);

        return ret;
    }

    @Override
    public int SM2Decrypt(byte[] prikeyFid, byte[] dataInput, int dataInputLen, byte[] dataOutput, int[] dataOutputLen) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int SM3(byte[] dataInput, int dataInputLen, byte[] dataOutput) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int genExchangeSM2KeyPair(int containerId) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int genSignSM2KeyPair(int ContainerID) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int readRSAPubKey(byte[] fid, RSAPubkey rsaPubkey) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int readSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int createFile(XDJA_FILE file) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int deleteFile(byte[] fid) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int createContainer(int role, String pin, int containerId, String containerName) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int clearContainer(int role, String pin, int containerId) {
        return SysError.E_NOT_IMP;
    }

    @Override
    public int importCert(CertBean certBean) {
        return SysError.E_NOT_IMP;
    }

    /**
     * Example: 0x0A00001C lies in the Koal range and is remapped by KoalError.errorFromKoal, while
     * -1 or any code below 0x0A000000 comes back unchanged. SysError.inRange decides whether the
     * two bounds count as inside.
     */
    private static int ERROR_COVERT(int errCode) {
        if (0 == errCode) {
            return errCode;
        }

        if (SysError.inRange(errCode, ERROR_FROM_KOAL_START, ERROR_FROM_KOAL_END)) {
            return KoalError.errorFromKoal(errCode);
        } else {
            return errCode;
        }
    }

}
