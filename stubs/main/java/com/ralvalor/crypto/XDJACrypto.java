/*
 * Stand-in for XDJA's soft-crypto library: the calls the SDK makes, handed on to BouncyCastle and
 * the JDK through SimCrypto. 0 is success; errors use the XDJA card codes (-9 invalid parameter,
 * -8 output buffer too small, -50 verification failed).
 */
package com.ralvalor.crypto;

import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.xdjacrypto.SM2PublicKey;
import com.ralvalor.xdjacrypto.SM2Signature;
import com.ralvalor.xdjacrypto.XCT_CERT_INFO;
import com.ralvalor.xdjacrypto.XDJA_RSA_PUBKEY;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

public class XDJACrypto {
    private static final int INVALID_PARA = -9;
    private static final int OUTBUF_SIZE = -8;
    private static final int VERIFY_FAILED = -50;
    private static final XDJACrypto INSTANCE = new XDJACrypto();

    public static XDJACrypto getInstance() {
        return INSTANCE;
    }

    private static int put(byte[] data, byte[] out, int[] outLen) {
        if (out == null || out.length < data.length) {
            return OUTBUF_SIZE;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        if (outLen != null) {
            outLen[0] = data.length;
        }
        return 0;
    }

    /** Verifies an SM2 signature over raw data (SM3 with Z of the default user id). */
    public int SM2Verify(SM2PublicKey pub, byte[] data, int len, SM2Signature sig) {
        try {
            byte[] rs = Arrays.copyOf(sig.r, 64);
            System.arraycopy(sig.s, 0, rs, 32, 32);
            return SimCrypto.sm2VerifyDigest(SimCrypto.sm2Public(pub.x, pub.y),
                    SimCrypto.sm2Digest(SimCrypto.sm2Public(pub.x, pub.y), data, len), rs) ? 0 : VERIFY_FAILED;
        } catch (RuntimeException e) {
            return INVALID_PARA;
        }
    }

    /** SM2 encryption, output C1(04||x||y)||C2||C3. */
    public int SM2PublicEncrypt(SM2PublicKey pub, byte[] in, int len, byte[] out, int[] outLen) {
        try {
            return put(SimCrypto.sm2Encrypt(SimCrypto.sm2Public(pub.x, pub.y), in, len), out, outLen);
        } catch (Exception e) {
            return INVALID_PARA;
        }
    }

    /** Raw RSA public-key operation. */
    public int RSAPubKeyCalc(byte[] in, int len, XDJA_RSA_PUBKEY pub, byte[] out, int[] outLen) {
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, pub.m), BigInteger.valueOf(pub.e));
            return put(SimCrypto.rsa(KeyFactory.getInstance("RSA").generatePublic(spec), in, len), out, outLen);
        } catch (Exception e) {
            return INVALID_PARA;
        }
    }

    /** SM4 without padding; flag 1 encrypts, 0 decrypts; ECB, or CBC when an iv is given. */
    public int SM4New(byte[] key, int flag, byte[] in, int len, byte[] out, byte[] iv) {
        try {
            int mode = (iv != null ? 0x10 : 0) | (flag == 1 ? 0 : 1);
            return put(SimCrypto.cipher("SM4", Arrays.copyOf(key, 16), mode, iv, in, len), out, null);
        } catch (Exception e) {
            return INVALID_PARA;
        }
    }

    public int SM4(byte[] key, int flag, byte[] in, int len, byte[] out, byte[] iv) {
        return SM4New(key, flag, in, len, out, iv);
    }

    /** 0 when the certificate is signed by the CA certificate. */
    public int CaVerifyUerCert(byte[] ca, int caLen, byte[] cert, int certLen) {
        try {
            X509CertificateHolder caHolder = new X509CertificateHolder(Arrays.copyOf(ca, caLen));
            X509CertificateHolder holder = new X509CertificateHolder(Arrays.copyOf(cert, certLen));
            return holder.isSignatureValid(new JcaContentVerifierProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(caHolder)) ? 0 : VERIFY_FAILED;
        } catch (Exception e) {
            return INVALID_PARA;
        }
    }

    /** Reads the certificate's public key (04||x||y for SM2). */
    public int GetCertInfo(byte[] cert, int len, XCT_CERT_INFO info) {
        try {
            byte[] key = new X509CertificateHolder(Arrays.copyOf(cert, len))
                    .getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            info.pubkey_len = key.length;
            return put(key, info.pubkey, null);
        } catch (Exception e) {
            return INVALID_PARA;
        }
    }
}
