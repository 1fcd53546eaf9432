/*
 * Adapts a native device library (JNIAPI) to the CryptoInstance interface. open() enumerates the
 * attached devices, opens each one and keeps the handle of the device whose 32-byte card id equals
 * the configured one. Most later operations pass that stored handle to the matching JNIAPI call
 * and map the native return code through XdjaError.errorFromXdja. The static converters copy key
 * fields between the devapi key classes and the XDJA_* structures used by the native calls.
 * Several operations return 0 or a mapped -98 without reaching the device.
 */
package com.ralvalor.cryptodev.driver.xdja;

import android.util.Log;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.multichip.param.CertBean;

public class XdjaKey extends CryptoInstance {

    private static final String THIS_FILE = "XdjaKey";
    /**
     * Stays 0 until open() finds a matching device, and close() does not reset it, so calls made
     * before a successful open() pass 0 to the native layer.
     */
    private long handle = 0;
    private JNIAPI jniapi = new JNIAPI();

    XdjaKey(IDevDriver driver, CryptoDevInfo info) {
        super(driver, info);
    }

    /**
     * Copies bits and e, and exactly RSAPubkey.RSA_PUBKEY_MLEN bytes of the modulus, so getM()
     * must hold at least that many bytes or System.arraycopy throws; a null key gives null, which
     * RSAPubkeyCalc then hands to the native call as is.
     */
    public static XDJA_RSA_PUBKEY RSAPubkeyCovertToXdja(RSAPubkey pubkey) {
        if (pubkey == null) {
            return null;
        }
        XDJA_RSA_PUBKEY xdja_rsa_pubkey = new XDJA_RSA_PUBKEY();
        xdja_rsa_pubkey.bits = pubkey.getBits();
        xdja_rsa_pubkey.e = pubkey.getE();
        System.arraycopy(pubkey.getM(), 0, xdja_rsa_pubkey.m, 0, RSAPubkey.RSA_PUBKEY_MLEN);
        return xdja_rsa_pubkey;
    }

    /**
     * Passes the structure's bits, m and e straight to the RSAPubkey constructor; no fixed length
     * is applied here.
     */
    public static RSAPubkey RSAPubkeyCovertFromXdja(XDJA_RSA_PUBKEY rsa_pubkey) {
        if (rsa_pubkey == null) {
            return null;
        }
        return new RSAPubkey(rsa_pubkey.bits, rsa_pubkey.m, rsa_pubkey.e);
    }

    /**
     * Copies SM2Pubkey.KEY_LEN_SM2 bytes of each coordinate, so X and Y must each be at least that
     * long; a null key gives null.
     */
    public static XDJA_SM2_PUBKEY SM2PubkeyCovertToXdja(SM2Pubkey pubkey) {
        if (pubkey == null) {
            return null;
        }
        XDJA_SM2_PUBKEY xdja_sm2_pubkey = new XDJA_SM2_PUBKEY();
        System.arraycopy(pubkey.getX(), 0, xdja_sm2_pubkey.x, 0, SM2Pubkey.KEY_LEN_SM2);
        System.arraycopy(pubkey.getY(), 0, xdja_sm2_pubkey.y, 0, SM2Pubkey.KEY_LEN_SM2);
        return xdja_sm2_pubkey;
    }

    public static SM2Pubkey SM2PubkeyCovertFromXdja(XDJA_SM2_PUBKEY sm2_pubkey) {
        if (sm2_pubkey == null) {
            return null;
        }
        return new SM2Pubkey(sm2_pubkey.x, sm2_pubkey.y);
    }

    /**
     * The argument must be non-null, since it is dereferenced with no check, and getD() must hold
     * at least KEY_LEN_SM2 bytes.
     */
    public static XDJA_SM2_PRIKEY SM2PrikeyCovertToXdja(SM2Prikey sm2Prikey) {
        XDJA_SM2_PRIKEY xdja_sm2_prikey = new XDJA_SM2_PRIKEY();
        System.arraycopy(sm2Prikey.getD(), 0, xdja_sm2_prikey.d, 0, SM2Pubkey.KEY_LEN_SM2);
        return xdja_sm2_prikey;
    }

    /**
     * The argument must be non-null; d goes to the SM2Prikey constructor unchanged.
     */
    public static SM2Prikey SM2PrikeyCovertFromXdja(XDJA_SM2_PRIKEY sm2_prikey) {
        return new SM2Prikey(sm2_prikey.d);
    }


    @Override
    public int open() {
        int i, ret;
        // Arrays of length one serve as out-parameters that the native calls fill, here the device
        // count and the opened handle.
        int[] dev_cnt = new int[1];
        long[] dev_handle = new long[1];
        XDJA_DEVINFO xdja_devinfo = new XDJA_DEVINFO();

        //translate cardid to handle
        ret = jniapi.EnumDev(0, dev_cnt);
        if (ret != 0) {
            Log.d(THIS_FILE, "EnumDev faild. return " + ret);
            return XdjaError.errorFromXdja(ret);
        }
        // Devices that fail to open are skipped, and devices that fail GetDevInfo or have a
        // different card id are closed again. The search stops at the first match, whose handle is
        // the only one left open.
        for (i = 0; i < dev_cnt[0]; i++) {
            ret = jniapi.OpenDev(i, dev_handle);
            if (ret != 0) {
                Log.e(THIS_FILE, "OpenDev failed. index " + i + " return " + ret);
                continue;
            }

            //check sn
            ret = jniapi.GetDevInfo(dev_handle[0], xdja_devinfo);
            if (ret != 0) {
                jniapi.CloseDev(dev_handle[0]);
                continue;
            }
            // Decodes the first 32 bytes of cardid with the platform default charset. Any padding
            // within those bytes stays in the string, so getCardId() must match all 32 characters.
            String sn = new String(xdja_devinfo.cardid, 0, 32);
            if (sn.equals(devInfo.getCardId())) {
                handle = dev_handle[0];
                return 0;
            } else {
                jniapi.CloseDev(dev_handle[0]);
            }
        }
        // Reached when no device matched, including when EnumDev reports zero devices.
        return XdjaError.errorFromXdja(-97);
    }

    @Override
    public int close() {
        // Closes the stored handle; handle keeps its old value afterwards.
        return XdjaError.errorFromXdja(jniapi.CloseDev(handle));
    }

    @Override
    public int reset() {
        return XdjaError.errorFromXdja(jniapi.CardReset(handle));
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
    public int getDevInfo(XDJA_DEVINFO info) {
        int ret = jniapi.GetDevInfo(handle, info);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int verifyPIN(String pin, int role) {
        // Sends the default-charset bytes but the character count as the length. These agree only
        // when every character encodes to one byte, e.g. "123456" gives 6 bytes and length 6.
        int ret = jniapi.VerifyPIN(handle, role, pin.getBytes(), pin.length());
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int getPINTryCount(int role) {
        int ret = jniapi.GetPinTryCount(handle, role);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int createFile(XDJA_FILE file) {
        // Returns success without creating anything on the device; deleteFile does the same.
        return 0;
    }

    @Override
    public int readFile(byte[] fid, int offset, int len, byte[] buf) {
        int ret = jniapi.ReadFile(handle, fid, offset, len, buf);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeFile(byte[] fid, int offset, int len, byte[] buf) {
        int ret = jniapi.WriteFile(handle, fid, offset, len, buf);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int deleteFile(byte[] fid) {
        return 0;
    }

    @Override
    public int readCert(byte[] fid, byte[] buf, int[] len) {
        int ret = jniapi.ReadCert(handle, fid, buf, len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSAPrikeyCalc(byte[] fid, byte[] in, int in_len, byte[] out, int[] out_len) {
        int ret = jniapi.RSAPriKeyCalc(handle, fid, in, in_len, out, out_len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int RSAPubkeyCalc(byte[] fid, RSAPubkey pubkey, byte[] in, int in_len, byte[] out, int[] out_len) {
        // The public key is converted first, so a null pubkey reaches the native call as null.
        int ret = jniapi.RSAPubKeyCalc(handle, fid, RSAPubkeyCovertToXdja(pubkey), in, in_len, out, out_len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Sign(byte[] uid, byte[] fid, int type, byte[] in, int in_len, byte[] out, int[] out_len) {
        int ret = jniapi.SM2Sign(handle, uid, fid, type, in, in_len, out, out_len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2SignVerify(byte[] fid, int type, SM2Pubkey pubkey, byte[] in, int in_len, byte[] sign) {
        // A null pubkey reaches the native verify call as null, as in SM2Encrypt.
        int ret = jniapi.SM2SignVerify(handle, fid, type, SM2PubkeyCovertToXdja(pubkey), in, in_len, sign);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int generateRandom(int len, byte[] data) {
        int ret = jniapi.GenRandom(handle, len, data);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeCert(byte[] uid, byte[] buf, int len) {
        int ret;

        ret = jniapi.WriteCert(handle, uid, buf, len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM4Key(byte[] fid, byte[] in, int inlen, int mode, byte[] out, byte[] iv) {
        int ret = jniapi.SM4KEY(handle, fid, in, inlen, mode, out, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM1Key(byte[] fid, byte[] in, int inlen, int mode, byte[] out, byte[] iv) {
        int ret = jniapi.SM1KEY(handle, fid, in, inlen, mode, out, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int AESKey(byte[] fid, int fid_len, byte[] in, int inlen, int mode, byte[] out, byte[] iv) {
        int ret = jniapi.AESKEY(handle, fid, fid_len, in, inlen, mode, out, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int DES3Key(byte[] fid, int fid_len, byte[] in, int inlen, int mode, byte[] out, byte[] iv) {
        int ret = jniapi.DES3KEY(handle, fid, fid_len, in, inlen, mode, out, iv);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM3(byte[] in, int in_len, byte[] out) {
        int ret = jniapi.SM3(handle, in, in_len, out);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Decrypt(byte[] fid, byte[] in, int in_len, byte[] out, int[] out_len) {
        int ret = jniapi.SM2Decrypt(handle, fid, in, in_len, out, out_len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int SM2Encrypt(byte[] fid, SM2Pubkey pubkey, byte[] in, int in_len, byte[] out, int[] out_len) {
        int ret;

        ret = jniapi.SM2Encrypt(handle, fid, SM2PubkeyCovertToXdja(pubkey), in, in_len, out, out_len);
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int importCert(CertBean cert_info) {
        // Returns the mapped -98 code without touching the device. The same code comes from
        // genSignSM2KeyPair, genSignRSAKeyPair, readRSAPubKey, createContainer and RSASignVerify.
        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int genExchangeSM2KeyPair(int containerId) {
        // Returns success without generating a key; genExchangeRSAKeyPair does the same.
        return 0;
    }

    @Override
    public int genExchangeRSAKeyPair(int containerId, int bits) {
        return 0;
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
    public int readSM2Pubkey(byte[] fid, SM2Pubkey pubkey) {
        int ret;
        XDJA_SM2_PUBKEY xdja_sm2_pubkey = new XDJA_SM2_PUBKEY();

        // The caller's pubkey is filled only after a zero return; on failure it is left as it was.
        ret = jniapi.ReadSm2PubKey(handle, fid, xdja_sm2_pubkey);
        if (ret != 0) {
            return XdjaError.errorFromXdja(ret);
        }
        pubkey.setX(xdja_sm2_pubkey.x);
        pubkey.setY(xdja_sm2_pubkey.y);
        // ret is 0 at this point, so this returns the mapping of success.
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int readRSAPubKey(byte[] fid, RSAPubkey pubkey) {
        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int writeSM2Pubkey(byte[] fid, SM2Pubkey pubkey) {
        int ret;

        ret = jniapi.WriteSm2PubKey(handle, fid, SM2PubkeyCovertToXdja(pubkey));
        return XdjaError.errorFromXdja(ret);
    }

    @Override
    public int writeSM2Prikey(byte[] fid, SM2Prikey prikey) {
        int ret;

        ret = jniapi.WriteSm2PriKey(handle, fid, SM2PrikeyCovertToXdja(prikey));
        return XdjaError.errorFromXdja(ret);
    }

    /**
     * Generates an SM2 key pair. The key values are handed back only
     * when the corresponding fid is 0x0000.
     */
    @Override
    public  int generateSM2Pair(byte[] uid, byte[] fid, SM2Pubkey sm2Pubkey, SM2Prikey sm2Prikey) {
        int ret;
        XDJA_SM2_PUBKEY xdja_sm2_pubkey = new XDJA_SM2_PUBKEY();
        XDJA_SM2_PRIKEY xdja_sm2_prikey = new XDJA_SM2_PRIKEY();
        // The native call fills both temporary structures; what is copied back into the caller's
        // objects depends on the checks below.
        ret = jniapi.GenSM2KeyPair(handle, uid, fid, xdja_sm2_pubkey, xdja_sm2_prikey);
        // The public key is copied back only on success and when the first two bytes of uid are
        // both zero, so uid needs at least two bytes. For example, uid {0x00,0x00,...} copies X
        // and Y, while uid {0x00,0x01,...} leaves sm2Pubkey untouched.
        if (ret == 0 && uid[0] == 0 && uid[1] == 0) {
            sm2Pubkey.setX(xdja_sm2_pubkey.x);
            sm2Pubkey.setY(xdja_sm2_pubkey.y);
        }
        // The private value is copied back only on success and when fid starts with two zero
        // bytes. For example, fid {0x00,0x00} fills d, while fid {0x00,0x01} does not; fid also
        // needs at least two bytes.
        if (ret == 0 && fid[0] == 0 && fid[1] == 0) {
            sm2Prikey.setD(xdja_sm2_prikey.d);
        }
        return XdjaError.errorFromXdja(ret);
    }


    @Override
    public int createContainer(int role, String pin, int containerId, String containerName) {
        return XdjaError.errorFromXdja(-98);
    }

    @Override
    public int clearContainer(int role, String pin, int containerId) {
        // Returns success without clearing anything on the device.
        return 0;
    }

    @Override
    public int RSASign(int bits, byte[] prifid, int dataType, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        // Returns success without producing a signature, so dataOut and outLen are left as the
        // caller passed them.
        return 0;
    }

    @Override
    public int RSASignVerify(int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int dataType, byte[] dataIn, int inLen, byte[] signatureData) {
        return XdjaError.errorFromXdja(-98);
    }
}
