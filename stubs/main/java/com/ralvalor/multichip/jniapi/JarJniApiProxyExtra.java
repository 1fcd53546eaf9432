/*
 * Stand-in for XDJA's chip-manager client: container work made of JarJniApiProxy calls. A
 * container's keys and certificates sit under the FIDs of Arithmetic.convertToFid; the container
 * exists once createContainer has made its files (the card answers "file not found" before).
 */
package com.ralvalor.multichip.jniapi;

import android.util.Pair;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.multichip.param.CertBean;

import java.util.Arrays;

public class JarJniApiProxyExtra {
    private static final int SIGN = 0;
    private static final int EXCHANGE = 3;
    private static final int FILE_EXISTS = -23;

    private static int verifyPin(JarJniApiProxy proxy, int role, String pin) {
        return proxy.VerifyPIN(role, pin.getBytes(), pin.length());
    }

    private static byte[] fid(int container, int usage, int item) {
        return Arithmetic.convertToFid(container, usage + item);
    }

    private static int genSM2KeyPair(JarJniApiProxy proxy, int container, int usage) {
        int ret = proxy.SelectFile(fid(container, usage, 1));
        return ret != 0 ? ret : proxy.GenSM2KeyPair(fid(container, usage, 0), fid(container, usage, 1), new XDJA_SM2_PUBKEY(), null);
    }

    private static int genRSAKeyPair(JarJniApiProxy proxy, int container, int usage, int bits) {
        int ret = proxy.SelectFile(fid(container, usage, 1));
        return ret != 0 ? ret : proxy.GenRSAKeyPair(bits, fid(container, usage, 0), fid(container, usage, 1), new XDJA_RSA_PUBKEY(), null);
    }

    public static int genSignSM2KeyPair(JarJniApiProxy proxy, int container) {
        return genSM2KeyPair(proxy, container, SIGN);
    }

    public static int genExchangeSM2KeyPair(JarJniApiProxy proxy, int container) {
        return genSM2KeyPair(proxy, container, EXCHANGE);
    }

    public static int genSignRSAKeyPair(JarJniApiProxy proxy, int container, int bits) {
        return genRSAKeyPair(proxy, container, SIGN, bits);
    }

    public static int genExchangeRSAKeyPair(JarJniApiProxy proxy, int container, int bits) {
        return genRSAKeyPair(proxy, container, EXCHANGE, bits);
    }

    /** Makes the container's six files (keys and certificates) under the role's PIN. */
    public static int createContainer(JarJniApiProxy proxy, int role, String pin, int container, String name) {
        int ret = verifyPin(proxy, role, pin);
        for (int type = 0; type < 6 && ret == 0; type++) {
            XDJA_FILE file = new XDJA_FILE();
            file.id = Arithmetic.convertToFid(container, type);
            file.type = 1;
            file.room = type % 3 == 2 ? 2048 : 512;
            ret = proxy.CreateFile(file);
            ret = ret == FILE_EXISTS ? 0 : ret;
        }
        return ret;
    }

    /** Deletes the container's keys, certificates and files under the role's PIN. */
    public static int clearContainer(JarJniApiProxy proxy, int role, String pin, int container) {
        int ret = verifyPin(proxy, role, pin);
        for (int type = 0; type < 6 && ret == 0; type++) {
            proxy.DeleteFile(Arithmetic.convertToFid(container, type));
        }
        return ret;
    }

    private static int writeCert(JarJniApiProxy proxy, CertBean bean, int usage, byte[] cert) {
        return cert == null ? 0 : proxy.WriteCert(fid(bean.container, usage, 2), cert, cert.length);
    }

    /** Writes the certificates of the bean; for the SM2 double certificate also the exchange key pair. */
    public static Pair<Integer, String> importCert(JarJniApiProxy proxy, CertBean bean) {
        int ret = verifyPin(proxy, bean.role, bean.pin);
        if (ret == 0) {
            ret = writeCert(proxy, bean, SIGN, bean.signCert);
        }
        if (ret == 0) {
            ret = writeCert(proxy, bean, EXCHANGE, bean.encCert);
        }
        if (ret == 0 && bean.encKeyPair != null) {
            ret = importEnvelopedKeyPair(proxy, bean.container, bean.encKeyPair);
        }
        return Pair.create(ret, ret == 0 ? "" : "import certificate failed: " + ret);
    }

    private static int uint32(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /**
     * ENVELOPEDKEYBLOB (little-endian): version, symmetric algorithm, bits, the private key (32 bytes
     * right-aligned in 64) under SM4-ECB, the public key blob (bits, x[64], y[64]) and the SM4 key in
     * an ECCCIPHERBLOB (x[64], y[64], hash[32], length, cipher) to the container's signing key.
     */
    private static int importEnvelopedKeyPair(JarJniApiProxy proxy, int container, byte[] blob) {
        int cipherAt = 12 + 64 + 132;
        if (blob.length < cipherAt + 164) {
            return -9;
        }
        int cipherLen = uint32(blob, cipherAt + 160);
        byte[] c1c2c3 = new byte[65 + cipherLen + 32];
        c1c2c3[0] = 4;
        System.arraycopy(blob, cipherAt + 32, c1c2c3, 1, 32);
        System.arraycopy(blob, cipherAt + 96, c1c2c3, 33, 32);
        System.arraycopy(blob, cipherAt + 164, c1c2c3, 65, cipherLen);
        System.arraycopy(blob, cipherAt + 128, c1c2c3, 65 + cipherLen, 32);
        byte[] key = new byte[cipherLen];
        int ret = proxy.SM2Decrypt(fid(container, SIGN, 1), c1c2c3, c1c2c3.length, key, new int[1]);
        byte[] pri = new byte[64];
        if (ret == 0) {
            ret = proxy.SM4KEY(Arrays.copyOf(key, 16), Arrays.copyOfRange(blob, 12, 76), 64, 0x01, pri, null);
        }
        XDJA_SM2_PRIKEY priKey = new XDJA_SM2_PRIKEY();
        priKey.d = Arrays.copyOfRange(pri, 32, 64);
        XDJA_SM2_PUBKEY pubKey = new XDJA_SM2_PUBKEY();
        pubKey.x = Arrays.copyOfRange(blob, 76 + 4 + 32, 76 + 4 + 64);
        pubKey.y = Arrays.copyOfRange(blob, 76 + 4 + 96, 76 + 4 + 128);
        if (ret == 0) {
            ret = proxy.WriteSm2PubKey(fid(container, EXCHANGE, 0), pubKey);
        }
        return ret == 0 ? proxy.WriteSm2PriKey(fid(container, EXCHANGE, 1), priKey) : ret;
    }
}
