/*
 * Adapts the CryptoInstance device operations to a JNI proxy bound to one card, forwarding buffers
 * and file ids to the chip and passing each returned status through ERROR_COVERT. open must
 * succeed first: it asks the shared JarMultiJniApiManager for a proxy for the card id in devInfo
 * and stores it in jarJniApiProxy, which the device methods use. Key wrappers are converted to
 * SafeKey structures through XdjaKey before a call. Generated or read keys come back in fresh
 * SafeKey structures whose fields are copied into the caller's objects only on success. Container,
 * certificate-import and container key-generation calls go through JarJniApiProxyExtra static
 * helpers with the same proxy.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import android.content.Context;
import android.util.Pair;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PRIKEY;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPrikey;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.IDevDriver;
import com.ralvalor.cryptodev.driver.xdja.XdjaError;
import com.ralvalor.cryptodev.driver.xdja.XdjaKey;
import com.ralvalor.cryptodev.error.SysError;
import com.ralvalor.multichip.jniapi.JarJniApiProxy;
import com.ralvalor.multichip.jniapi.JarJniApiProxyExtra;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.CertBean;

public class ChipManagerKey extends CryptoInstance {

    private static final String THIS_FILE = "ChipManagerKey";

    /**
     * Lower bound of the status range that ERROR_COVERT hands to ChipManagerError. The upper bound
     * is ERROR_FROM_CM_END, so a code such as -10500 falls inside it.
     */
    private static final int ERROR_FROM_CM_BEGIN = -11000;

    private static final int ERROR_FROM_CM_END = -9999;

    private Context context = null;
    /**
     * Taken from the manager's singleton when the instance is built, so every ChipManagerKey asks
     * the same manager for its proxy.
     */
    private JarMultiJniApiManager jniApiManager = JarMultiJniApiManager.getInstance();

    /**
     * Stays null until open succeeds, so calling any device method before that throws
     * NullPointerException.
     */
    private JarJniApiProxy jarJniApiProxy;

    public ChipManagerKey(IDevDriver driver, CryptoDevInfo devInfo) {
        super(driver, devInfo);

        // The context is read once here and later passed to the manager in open.
        context = CryptoDevManager.getInstance().getContext();
    }

    @Override
    public int open() {

        // The pair holds a status in first and, when that status is 0, the proxy in second.
        Pair<Integer, JarJniApiProxy> jniProxyPair = jniApiManager.make(context, devInfo.getCardId());
        if (jniProxyPair.first == 0) {
            jarJniApiProxy = jniProxyPair.second;
            return 0;
        } else {
            // On failure the stored proxy is left unchanged, and the manager's status is mapped
            // like any device status.
            return ERROR_COVERT(jniProxyPair.first);
        }
    }

    @Override
    public int close() {
        // Nothing is released here, so the proxy kept from open stays in place and later calls
        // still go through it.
        return 0;
    }

    @Override
    public int reset() {
        return 0;
    }

    @Override
    public int lock() {
        // Returns 0 without examining anything from LockDev; unlock below does the same.
        jarJniApiProxy.LockDev();
        return 0;
    }

    @Override
    public int unlock() {
        jarJniApiProxy.UnlockDev();
        return 0;
    }

    @Override
    public int verifyPIN(String pin, int role) {
        // The length passed is the character count, which equals the byte array length only when
        // each character encodes to one byte. For example, "1234" gives 4 bytes and length 4.
        int ret = jarJniApiProxy.VerifyPIN(role, pin.getBytes(), pin.length());
        return ERROR_COVERT(ret);
    }

    @Override
    public int getPINTryCount(int role) {
        // Unlike the other calls, this result skips ERROR_COVERT, so a raw count or raw device
        // code reaches the caller.
        return jarJniApiProxy.GetPinTryCount(role);
    }

    @Override
    public int readCert(byte[] fid, byte[] cert, int[] certLen) {
        int ret = jarJniApiProxy.ReadCert(fid, cert, certLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int RSAPrikeyCalc(byte[] prikeyFid, byte[] dataInput, int dataInputLen,
            byte[] dataOut, int[] dataOutLen) {
        int ret = jarJniApiProxy.RSAPriKeyCalc(prikeyFid, dataInput, dataInputLen, dataOut, dataOutLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int RSAPubkeyCalc(byte[] pubkeyFid, RSAPubkey pubkey, byte[] dataInput,
            int dataInputLen, byte[] dataOut, int[] dataOutLen) {
        // The caller's pubkey object is changed here: its exponent is set to 65537 before
        // conversion, whatever value it held before.
        pubkey.setE(65537);
        int ret =  jarJniApiProxy.RSAPubKeyCalc(pubkeyFid, XdjaKey.RSAPubkeyCovertToXdja(pubkey),
                dataInput, dataInputLen, dataOut, dataOutLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM2Sign(byte[] pubkeyFid, byte[] prikeyFid, int dataType, byte[] dataInput,
            int dataInputLen, byte[] dataOut, int[] dataOutLen) {
        int ret = jarJniApiProxy.SM2Sign(pubkeyFid, prikeyFid, dataType, dataInput, dataInputLen, dataOut,dataOutLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int RSASign(int bits, byte[] prifid, int dataType, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        int ret = jarJniApiProxy.RSASign(bits, prifid, dataType, dataIn, inLen, dataOut, outLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM2SignVerify(byte[] pubkeyFid, int dataType, SM2Pubkey pubkey,
            byte[] dataInput, int dataInputLen, byte[] sign) {
        int ret =  jarJniApiProxy.SM2SignVerify(pubkeyFid, dataType, XdjaKey.SM2PubkeyCovertToXdja(pubkey),
                dataInput, dataInputLen, sign);
        return ERROR_COVERT(ret);
    }

    @Override
    public int RSASignVerify(int bits,byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int dataType, byte[] dataIn,
            int inLen, byte[] signatureData) {
        // The public key is already a SafeKey structure here, so it goes to the proxy without
        // XdjaKey conversion.
        return ERROR_COVERT(jarJniApiProxy.RSASignVerify(bits,pubfid,pubkey, dataType, dataIn, inLen, signatureData));
    }

    @Override
    public int generateRandom(int randLen, byte[] random) {
        int ret = jarJniApiProxy.GenRandom(randLen, random);
        return ERROR_COVERT(ret);
    }

    @Override
    public int writeCert(byte[] fid, byte[] certBuf, int certLen) {
        int ret = jarJniApiProxy.WriteCert(fid, certBuf, certLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM4Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag,
            byte[] dataOutput, byte[] iv) {
        int ret = jarJniApiProxy.SM4KEY(tmpKey, dataInput, dataInputLen, flag, dataOutput, iv);
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM2Decrypt(byte[] prikeyFid, byte[] dataInput, int dataInputLen,
            byte[] dataOutput, int[] dataOutputLen) {
        int ret = jarJniApiProxy.SM2Decrypt(prikeyFid, dataInput ,dataInputLen, dataOutput, dataOutputLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM2Encrypt(byte[] pubkeyFid, SM2Pubkey sm2Pubkey,
            byte[] dataInput, int dataInputLen, byte[] dataOutput, int[] dataOutputLen) {
        int ret = jarJniApiProxy.SM2Encrypt(pubkeyFid, XdjaKey.SM2PubkeyCovertToXdja(sm2Pubkey), dataInput,
                dataInputLen, dataOutput, dataOutputLen);
        return ERROR_COVERT(ret);
    }

    @Override
    public int generateRSAPair(int bits, byte[] pubkeyFid, byte[] prikeyFid,
            RSAPubkey rsaPubkey, RSAPrikey rsaPrikey) {
        // Empty SafeKey structures that the proxy fills with the generated key parts.
        XDJA_RSA_PUBKEY xdja_rsa_pubkey = new XDJA_RSA_PUBKEY();
        XDJA_RSA_PRIKEY xdja_rsa_prikey = new XDJA_RSA_PRIKEY();

        int ret = jarJniApiProxy.GenRSAKeyPair(bits, pubkeyFid, prikeyFid, xdja_rsa_pubkey, xdja_rsa_prikey);
        // Public parts are copied back only when the call succeeded and the first two fid bytes
        // are both zero. For any other fid the caller's RSAPubkey is left untouched. Because &&
        // short-circuits, pubkeyFid is indexed only after success, and it then needs at least two
        // bytes.
        if (ret == 0 && pubkeyFid[0] == 0 && pubkeyFid[1] == 0) {
            rsaPubkey.setBits(xdja_rsa_pubkey.bits);
            rsaPubkey.setE(xdja_rsa_pubkey.e);
            rsaPubkey.setM(xdja_rsa_pubkey.m);
        }
        // The same rule applies to the private key: fields are copied only when prikeyFid starts
        // with two zero bytes. For a fid starting 0x00 0x01 nothing is copied, even on success.
        if (ret == 0 && prikeyFid[0] == 0 && prikeyFid[1] == 0) {
            rsaPrikey.setBits(xdja_rsa_prikey.bits);
            rsaPrikey.setCe(xdja_rsa_prikey.ce);
            rsaPrikey.setDp(xdja_rsa_prikey.dp);
            rsaPrikey.setDq(xdja_rsa_prikey.dq);
            rsaPrikey.setQ(xdja_rsa_prikey.q);
            rsaPrikey.setP(xdja_rsa_prikey.p);
        }

        return ERROR_COVERT(ret);
    }

    @Override
    public int generateSM2Pair(byte[] pubkeyFid, byte[] prikeyFid,
            SM2Pubkey sm2Pubkey, SM2Prikey sm2Prikey) {
        XDJA_SM2_PUBKEY xdja_sm2_pubkey = new XDJA_SM2_PUBKEY();
        XDJA_SM2_PRIKEY xdja_sm2_prikey = new XDJA_SM2_PRIKEY();

        int ret = jarJniApiProxy.GenSM2KeyPair(pubkeyFid,prikeyFid, xdja_sm2_pubkey, xdja_sm2_prikey);
        // Like the RSA case, the x and y coordinates reach sm2Pubkey only for a zero first two
        // bytes of pubkeyFid after success.
        if (ret == 0 && pubkeyFid[0] == 0 && pubkeyFid[1] == 0) {
            sm2Pubkey.setX(xdja_sm2_pubkey.x);
            sm2Pubkey.setY(xdja_sm2_pubkey.y);
        }
        // d reaches sm2Prikey only under the same zero-fid rule applied to prikeyFid.
        if (ret == 0 && prikeyFid[0] == 0 && prikeyFid[1] == 0) {
            sm2Prikey.setD(xdja_sm2_prikey.d);
        }
        return ERROR_COVERT(ret);
    }

    @Override
    public int writeSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {
        int ret = jarJniApiProxy.WriteSm2PubKey(fid, XdjaKey.SM2PubkeyCovertToXdja(sm2Pubkey));
        return ERROR_COVERT(ret);
    }

    @Override
    public int writeSM2Prikey(byte[] fid, SM2Prikey sm2Prikey) {
        int ret = jarJniApiProxy.WriteSm2PriKey(fid, XdjaKey.SM2PrikeyCovertToXdja(sm2Prikey));
        return ERROR_COVERT(ret);
    }

    @Override
    public int readSM2Pubkey(byte[] fid, SM2Pubkey sm2Pubkey) {
        XDJA_SM2_PUBKEY xdja_sm2_pubkey = new XDJA_SM2_PUBKEY();

        int ret = jarJniApiProxy.ReadSm2PubKey(fid, xdja_sm2_pubkey);
        // sm2Pubkey is filled only on success, so on error it keeps whatever values the caller
        // passed in.
        if (ret == 0) {
            sm2Pubkey.setX(xdja_sm2_pubkey.x);
            sm2Pubkey.setY(xdja_sm2_pubkey.y);
        }
        return ERROR_COVERT(ret);
    }

    @Override
    public int readRSAPubKey(byte[] fid, RSAPubkey rsaPubkey) {
        XDJA_RSA_PUBKEY xdja_rsa_pubkey = new XDJA_RSA_PUBKEY();

        int ret = jarJniApiProxy.ReadRsaPubKey(fid, xdja_rsa_pubkey);
        // The bits, exponent and modulus are copied only on success, so a failed read leaves
        // rsaPubkey as it was.
        if (ret == 0) {
            rsaPubkey.setBits(xdja_rsa_pubkey.bits);
            rsaPubkey.setE(xdja_rsa_pubkey.e);
            rsaPubkey.setM(xdja_rsa_pubkey.m);
        }
        return ERROR_COVERT(ret);
    }

    @Override
    public int SM1Key(byte[] tmpKey, byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput,
            byte[] iv) {

        int ret = jarJniApiProxy.SM1KEY(tmpKey, dataInput, dataInputLen, flag, dataOutput, iv);
        return ERROR_COVERT(ret);
    }

    @Override
    public int AESKey(byte[] tmpKey, int tmpKeyLen,
            byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        int  ret = jarJniApiProxy.AESKEY(tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv);
        return ERROR_COVERT(ret);
    }

    @Override
    public int DES3Key(byte[] tmpKey, int tmpKeyLen,
            byte[] dataInput, int dataInputLen, int flag, byte[] dataOutput, byte[] iv) {
        int ret = jarJniApiProxy.DES3KEY(tmpKey, tmpKeyLen, dataInput, dataInputLen, flag, dataOutput, iv);
        return ERROR_COVERT(ret);
    }

    @Override
    public int importCert(CertBean certBean) {
        // Only the status in first is returned. The string in second is dropped.
        Pair<Integer, String> pair = JarJniApiProxyExtra.importCert(jarJniApiProxy, certBean);
        return ERROR_COVERT(pair.first);
    }

    @Override
    public int genSignSM2KeyPair(int containerID) {
        // The container id selects where the helper creates the SM2 signing pair. No key material
        // comes back to the caller.
        int ret = JarJniApiProxyExtra.genSignSM2KeyPair(jarJniApiProxy, containerID);
        return ERROR_COVERT(ret);
    }

    @Override
    public int genSignRSAKeyPair(int ContainerID, int bits) {
        int ret = JarJniApiProxyExtra.genSignRSAKeyPair(jarJniApiProxy, ContainerID, bits);
        return ERROR_COVERT(ret);
    }

    @Override
    public int createContainer(int role, String pin, int containerId, String containerName) {
        int ret = JarJniApiProxyExtra.createContainer(jarJniApiProxy, role, pin, containerId, containerName);
        return ERROR_COVERT(ret);
    }

    @Override
    public int clearContainer(int role, String pin, int containerId) {
        int ret = JarJniApiProxyExtra.clearContainer(jarJniApiProxy, role, pin, containerId);
        return ERROR_COVERT(ret);
    }

    @Override
    public int createFile(XDJA_FILE file) {
        // This call and the file calls below forward their arguments unchanged; only the status is
        // mapped.
        return ERROR_COVERT(jarJniApiProxy.CreateFile(file));
    }

    @Override
    public int writeFile(byte[] fid, int writePos, int writeLen, byte[] dataIn) {
        return ERROR_COVERT(jarJniApiProxy.WriteFile(fid, writePos, writeLen, dataIn));
    }

    @Override
    public int readFile(byte[] fid, int readPos, int readLen, byte[] dataOut) {
        return ERROR_COVERT(jarJniApiProxy.ReadFile(fid, readPos, readLen, dataOut));
    }

    @Override
    public int deleteFile(byte[] fid) {
        return ERROR_COVERT(jarJniApiProxy.DeleteFile(fid));
    }

    @Override
    public int SM3(byte[] dataIn, int inLen, byte[] dataOut) {
        return ERROR_COVERT(jarJniApiProxy.SM3(dataIn, inLen, dataOut));
    }

    /**
     * 本库协助方法，按需转换各类错误码
     */
    private static int ERROR_COVERT(int errCode) {

        // Success passes through untouched, so no range check ever sees 0.
        if (errCode == 0) {
            return errCode;
        }

        // The chip-manager range is checked before the Xdja range, so it takes any code both
        // ranges would claim. For example, -10500 goes to ChipManagerError.
        if (SysError.inRange(errCode, ERROR_FROM_CM_BEGIN, ERROR_FROM_CM_END)) {
            return ChipManagerError.errorFromCM(errCode);
        }

        // Codes outside the chip-manager range are tested next against the Xdja range and
        // translated by XdjaError.
        if (XdjaError.inXdjaErrorRange(errCode)) {
            return XdjaError.errorFromXdja(errCode);
        }

        // Codes matching neither range, including positive ones, are returned unchanged.
        return errCode;
    }
}
