/*
 * Adapts the generic crypto-instance interface to a native device library reached through JNIAPI.
 * open() enumerates the attached devices and keeps the handle of the one whose card id matches the
 * configured device info. Later calls pass that handle to the matching native function and
 * translate its return code with XdjaError.errorFromXdja. Static converters copy key material
 * between the generic RSA/SM2 key classes and the native key structs. Because handle starts at 0
 * and only open() sets it, open() must succeed before any device call is meaningful.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.util.Log;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PRIKEY;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPrikey;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.multichip.param.CertBean;

public class XdjaKey extends CryptoInstance {
    /**
     * Native device handle, assigned only when open() finds the matching card; close() does not
     * reset it.
     */
    private long handle = 0;
    private JNIAPI jniapi = new JNIAPI();
    private static final String THIS_FILE = "XdjaKey";

    /**
     * Returns null for a null key. Otherwise it copies exactly RSA_PUBKEY_MLEN bytes of modulus,
     * so getM() must supply at least that many bytes and the struct's m array must already hold as
     * many, or arraycopy throws.
     */
    static public XDJA_RSA_PUBKEY RSAPubkeyCovertToXdja(RSAPubkey pubkey) {
        if (pubkey == null) {
            return null;
        }
        XDJA_RSA_PUBKEY xdjaPubkey = new XDJA_RSA_PUBKEY();
        xdjaPubkey.bits = pubkey.getBits();
        xdjaPubkey.e = pubkey.getE();
        System.arraycopy(pubkey.getM(), 0, xdjaPubkey.m, 0, RSAPubkey.RSA_PUBKEY_MLEN);

        return xdjaPubkey;
    }

    /**
     * Hands the struct's bits, modulus and exponent to the RSAPubkey constructor; a null struct
     * yields null.
     */
    static public RSAPubkey RSAPubkeyCovertFromXdja(XDJA_RSA_PUBKEY xdjaKey) {
        if (xdjaKey == null) {
            return null;
        }
        RSAPubkey pubkey = new RSAPubkey(xdjaKey.bits, xdjaKey.m, xdjaKey.e);
        return pubkey;
    }

    /**
     * Returns null for a null key, so device calls taking a public key receive null for it.
     * Otherwise it copies KEY_LEN_SM2 bytes each of x and y into the struct's arrays.
     */
    static public XDJA_SM2_PUBKEY SM2PubkeyCovertToXdja(SM2Pubkey pubkey) {
        if (pubkey == null) {
            return null;
        }
        XDJA_SM2_PUBKEY xdjaPubkey = new XDJA_SM2_PUBKEY();

        System.arraycopy(pubkey.getX(), 0, xdjaPubkey.x, 0, SM2Pubkey.KEY_LEN_SM2);
        System.arraycopy(pubkey.getY(), 0, xdjaPubkey.y, 0, SM2Pubkey.KEY_LEN_SM2);

        return xdjaPubkey;
    }

    static public SM2Pubkey SM2PubkeyCovertFromXdja(XDJA_SM2_PUBKEY xdjaKey) {
        if (xdjaKey == null) {
            return null;
        }
        SM2Pubkey sm2Pubkey = new SM2Pubkey(xdjaKey.x, xdjaKey.y);
        return sm2Pubkey;
    }

    /**
     * Has no null check, so a null key throws before any native call. The d length is taken from
     * SM2Pubkey.KEY_LEN_SM2.
     */
    static public XDJA_SM2_PRIKEY SM2PrikeyCovertToXdja(SM2Prikey sm2Prikey) {
        XDJA_SM2_PRIKEY xdjaKey = new XDJA_SM2_PRIKEY();
        System.arraycopy(sm2Prikey.getD(), 0, xdjaKey.d, 0, SM2Pubkey.KEY_LEN_SM2);
        return xdjaKey;
    }

    static public SM2Prikey SM2PrikeyCovertFromXdja(XDJA_SM2_PRIKEY xdjaKey) {
        SM2Prikey key = new SM2Prikey(xdjaKey.d);
        return key;
    }

    XdjaKey(IDevDriver driver, CryptoDevInfo info) {
        super(driver, info);
    }

    @Override
    public int open() {
        // Single-element arrays act as out-parameters that the native calls fill.
        int[] count = new int[1];
        long[] handlex = new long[1];
        XDJA_DEVINFO devinfo = new XDJA_DEVINFO();
        int ret;
        // If enumeration fails, the mapped native code is returned at once and no device is
        // opened.
        ret = jniapi.EnumDev(0, count);
        if (ret != 0) {
            Log.d(THIS_FILE, "EnumDev faild. return " + ret);
            return XdjaError.errorFromXdja(ret);
        }

        // Each device is opened in turn. For example, with count 3, suppose device 0 opens but its
        // card id differs, so it is closed. Device 1 fails to open, so it is skipped. Device 2
        // matches, so its handle is kept and 0 is returned.
        for (int i = 0; i < count[0]; i++) {
            ret = jniapi.OpenDev(i, handlex);
            if (ret != 0) {
                Log.e(THIS_FILE, "OpenDev failed. index " + i + " return " + ret);
                continue;
            }

            // The same devinfo struct is reused for every device index.
            ret = jniapi.GetDevInfo(handlex[0], devinfo);
            if (ret == 0) {
                // The first 32 bytes of cardid are decoded with the platform default charset and
                // compared with equals. Any padding in those bytes must therefore match the
                // configured id exactly.
                String cardId = new String(devinfo.cardid, 0, 32);
                if (cardId.equals(devInfo.getCardId())) {
                    handle = handlex[0];
                    return 0;
                }
            }
            // Every device that opened but did not match is closed again, including one whose
            // GetDevInfo call failed.
            jniapi.CloseDev(handlex[0]);
        }
        // Reached only when no device's card id matched; a fixed code goes through the error
        // mapping.
        return XdjaError.errorFromXdja(-97);
    }

    @Override
    public int close() {
        int ret;
        ret = jniapi.CloseDev(handle);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int reset() {
        int ret;
        ret = jniapi.CardReset(handle);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int lock() {
        return XdjaError.errorFromXdja(jniapi.LockDev(handle));
    }

    @Override
    public int unlock() {
        return XdjaError.errorFromXdja(jniapi.UnlockDev(handle));
    }

    @Override
    public int verifyPIN(String pin, int role) {
        int ret;
        // The PIN bytes come from the default charset, but the length passed is pin.length(), a
        // char count. The two agree only when every char encodes to a single byte, as with ASCII
        // PINs.
        ret = jniapi.VerifyPIN(handle, role, pin.getBytes(), pin.length());
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int getPINTryCount(int role) {
        int ret;
        // The native result goes through the same error mapping as every other call. A try count
        // carried in it therefore reaches the caller only in whatever form errorFromXdja returns.
        ret = jniapi.GetPinTryCount(handle, role);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int readCert(byte[] fid, byte[] cert, int[] certLen) {
        int ret;
        // The native call fills the caller's cert buffer and writes the length into certLen[0].
        ret = jniapi.ReadCert(handle, fid, cert, certLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSAPrikeyCalc(byte[] prikeyFid, byte[] dataInput, int dataInputLen,
            byte[] dataOut, int[] dataOutLen) {

        int ret;
        ret = jniapi.RSAPriKeyCalc(handle, prikeyFid, dataInput, dataInputLen, dataOut, dataOutLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSAPubkeyCalc(byte[] pubkeyFid, RSAPubkey key, byte[] dataInput, int dataInputLen,
            byte[] dataOut, int[] dataOutLen) {

        int ret;
        // The generic key is converted first; a null key reaches the native call as null.
        ret = jniapi.RSAPubKeyCalc(handle, pubkeyFid, RSAPubkeyCovertToXdja(key), dataInput,
                dataInputLen, dataOut, dataOutLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Sign(byte[] pubkeyFid, byte[] prikeyFid, int dataType,
            byte[] dataInput, int dataInputLen, byte[] dataOut, int[] dataOutLen) {

        int ret;
        ret = jniapi.SM2Sign(handle, pubkeyFid, prikeyFid, dataType, dataInput, dataInputLen,
                dataOut, dataOutLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSASign(int bits, byte[] prifid, int dataType,
            byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {

        return 0;
    }

    @Override
    public int SM2SignVerify(byte[] pubkeyFid, int dataType, SM2Pubkey key,
            byte[] dataInput, int dataInputLen, byte[] sign) {

        int ret;
        // A null key is passed on as a null struct, as in SM2Encrypt and writeSM2Pubkey.
        ret = jniapi.SM2SignVerify(handle, pubkeyFid, dataType, SM2PubkeyCovertToXdja(key),
                dataInput, dataInputLen, sign);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSASignVerify(int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int m_Alg,
            byte[] dataIn, int dataLength, byte[] desCertData) {

        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int generateRandom(int randLen, byte[] random) {

        int ret;
        ret = jniapi.GenRandom(handle, randLen, random);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeCert(byte[] fid, byte[] certBuf, int certLen) {

        int ret;
        ret = jniapi.WriteCert(handle, fid, certBuf, certLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM4Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput,
            byte[] iv) {

        int ret;
        // Key, flag and iv pass straight to the native call. The caller must size dataOutput for
        // the result, since no length is returned.
        ret = jniapi.SM4KEY(handle, tmpKey, dataInput, dataInputLen, flag, dataOutput, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Decrypt(byte[] prikeyFid, byte[] dataInput, int dataInputLen, byte[] dataOutput,
            int[] dataOutputLen) {

        int ret;
        // dataOutputLen[0] receives the plaintext length from the native call.
        ret = jniapi.SM2Decrypt(handle, prikeyFid, dataInput, dataInputLen, dataOutput, dataOutputLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Encrypt(byte[] pubkeyFid, SM2Pubkey sm2Pubkey, byte[] dataInput, int dataInputLen,
            byte[] dataOutput, int[] dataOutputLen) {

        int ret;
        ret = jniapi.SM2Encrypt(handle, pubkeyFid, SM2PubkeyCovertToXdja(sm2Pubkey), dataInput, dataInputLen,
                dataOutput, dataOutputLen);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int generateRSAPair(int bits, byte[] pubkeyFid, byte[] prikeyFid, RSAPubkey rsaPubkey,
            RSAPrikey rsaPrikey) {
        int ret;
        XDJA_RSA_PUBKEY xdjaPubkey = new XDJA_RSA_PUBKEY();
        XDJA_RSA_PRIKEY xdjaPrikey = new XDJA_RSA_PRIKEY();
        // The native call fills fresh structs. They are copied out only on success, and only for
        // fids whose first two bytes are both zero. For example, with pubkeyFid {0,0} and
        // prikeyFid {1,2}, rsaPubkey is filled and rsaPrikey is left untouched. Both fids must
        // have at least two bytes.
        ret = jniapi.GenRSAKeyPair(handle, bits, pubkeyFid, prikeyFid, xdjaPubkey, xdjaPrikey);
        if (ret == 0) {
            if (pubkeyFid[0] == 0 && pubkeyFid[1] == 0) {
                rsaPubkey.setBits(xdjaPubkey.bits);
                rsaPubkey.setE(xdjaPubkey.e);
                rsaPubkey.setM(xdjaPubkey.m);
            }

            // Only bits, ce, dp, dq, q and p are copied into the private key object.
            if (prikeyFid[0] == 0 && prikeyFid[1] == 0) {
                rsaPrikey.setBits(xdjaPrikey.bits);
                rsaPrikey.setCe(xdjaPrikey.ce);
                rsaPrikey.setDp(xdjaPrikey.dp);
                rsaPrikey.setDq(xdjaPrikey.dq);
                rsaPrikey.setQ(xdjaPrikey.q);
                rsaPrikey.setP(xdjaPrikey.p);
            }
        }
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int generateSM2Pair(byte[] pubkeyFid, byte[] prikeyFid, SM2Pubkey sm2Pubkey,
            SM2Prikey sm2Prikey) {

        int ret;
        XDJA_SM2_PUBKEY xdjaPubkey = new XDJA_SM2_PUBKEY();
        XDJA_SM2_PRIKEY xdjaPrikey = new XDJA_SM2_PRIKEY();
        // Uses the same two-zero-byte fid rule as generateRSAPair to decide which caller objects
        // receive the generated x, y and d.
        ret = jniapi.GenSM2KeyPair(handle, pubkeyFid, prikeyFid, xdjaPubkey, xdjaPrikey);
        if ((ret == 0)) {
            if (pubkeyFid[0] == 0 && pubkeyFid[1] == 0) {
                sm2Pubkey.setX(xdjaPubkey.x);
                sm2Pubkey.setY(xdjaPubkey.y);
            }

            if (prikeyFid[0] == 0 && prikeyFid[1] == 0) {
                sm2Prikey.setD(xdjaPrikey.d);
            }
        }
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {

        int ret;
        ret = jniapi.WriteSm2PubKey(handle, fid, SM2PubkeyCovertToXdja(sm2Pubkey));
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeSM2Prikey(byte[] fid, SM2Prikey sm2Prikey) {

        int ret;
        // The private-key converter has no null check, so a null key throws here rather than
        // reaching the device.
        ret = jniapi.WriteSm2PriKey(handle, fid, SM2PrikeyCovertToXdja(sm2Prikey));
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int readSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {

        int ret;
        XDJA_SM2_PUBKEY xdjaPubkey = new XDJA_SM2_PUBKEY();
        // The caller's key object is changed only when the native read succeeds.
        ret = jniapi.ReadSm2PubKey(handle, fid, xdjaPubkey);
        if (ret == 0) {
            sm2Pubkey.setX(xdjaPubkey.x);
            sm2Pubkey.setY(xdjaPubkey.y);
        }
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int readRSAPubKey(byte[] fid, RSAPubkey rsaPubkey) {

        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int SM1Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag,
            byte[] dataOutput, byte[] iv) {
        int ret;
        ret = jniapi.SM1KEY(handle, tmpKey, dataInput, dataInputLen, flag, dataOutput, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int AESKey(byte[] tmpKey, int tmpKeyLen, byte[] dataInput, int dataInputLen, int flag,
            byte[] dataOutput, byte[] iv) {
        int ret;
        // Unlike SM1Key and SM4Key, the key length is passed explicitly, as it is in DES3Key.
        ret = jniapi.AESKEY(handle, tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int DES3Key(byte[] tmpKey, int tmpKeyLen, byte[] dataInput, int dataInputLen, int flag,
            byte[] dataOutput, byte[] iv) {
        int ret;
        ret = jniapi.DES3KEY(handle, tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int importCert(CertBean cert) {
        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int genSignSM2KeyPair(int ContainerID) {

        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int genSignRSAKeyPair(int ContainerID, int bits) {

        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int createContainer(int role, String pin, int containerId,
            String containerName) {

        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int clearContainer(int role, String pin, int containerId) {
        return 0;
    }

    @Override
    public int createFile(XDJA_FILE file) {
        return 0;
    }

    @Override
    public int writeFile(byte[] fid, int writePos, int writeLen, byte[] dataIn) {
        return 0;
    }

    @Override
    public int readFile(byte[] fid, int readPos, int readLen, byte[] dataOut) {
        return 0;
    }

    @Override
    public int deleteFile(byte[] fid) {
        return 0;
    }

    @Override
    public int SM3(byte[] dataIn, int inLen, byte[] dataOut) {
        return 0;
    }

}
