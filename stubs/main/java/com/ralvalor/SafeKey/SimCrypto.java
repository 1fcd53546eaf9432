/*
 * Part of the stand-ins for XDJA's card and crypto libraries: the algorithms that the simulated
 * devices run, handed on to BouncyCastle (SM2, SM3, SM4) and the JDK (RSA, AES, DESede, SHA).
 * SM2 signatures are r||s (32 bytes each) over SM3(Z||M) with the default user id; SM2 ciphertext
 * is C1(04||x||y)||C2||C3, as XDJA's cards give it.
 */
package com.ralvalor.SafeKey;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.agreement.SM2KeyExchange;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.params.SM2KeyExchangePrivateParameters;
import org.bouncycastle.crypto.params.SM2KeyExchangePublicParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SimCrypto {
    public static final ECDomainParameters SM2;
    public static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
    public static final SecureRandom RANDOM = new SecureRandom();
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    static {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
    }

    private SimCrypto() {
    }

    public static AsymmetricCipherKeyPair sm2KeyPair() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(SM2, RANDOM));
        return generator.generateKeyPair();
    }

    public static ECPublicKeyParameters sm2Public(byte[] x, byte[] y) {
        ECPoint point = SM2.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y));
        return new ECPublicKeyParameters(point, SM2);
    }

    public static ECPrivateKeyParameters sm2Private(byte[] d) {
        return new ECPrivateKeyParameters(new BigInteger(1, d), SM2);
    }

    public static byte[] fixed(BigInteger value, int len) {
        return BigIntegers.asUnsignedByteArray(len, value);
    }

    public static byte[] x(ECPublicKeyParameters pub) {
        return fixed(pub.getQ().normalize().getAffineXCoord().toBigInteger(), 32);
    }

    public static byte[] y(ECPublicKeyParameters pub) {
        return fixed(pub.getQ().normalize().getAffineYCoord().toBigInteger(), 32);
    }

    public static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /** The SM3 digest e = SM3(Z || M) that an SM2 signature over raw data signs. */
    public static byte[] sm2Digest(ECPublicKeyParameters pub, byte[] data, int len) {
        return sm2Digest(pub, DEFAULT_ID, data, len);
    }

    public static byte[] sm2Digest(ECPublicKeyParameters pub, byte[] id, byte[] data, int len) {
        return sm3(sm2Z(pub, id), Arrays.copyOf(data, len));
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA), the SM2 signature preprocessing. */
    public static byte[] sm2Z(ECPublicKeyParameters pub, byte[] id) {
        byte[] entl = {(byte) (id.length * 8 >> 8), (byte) (id.length * 8)};
        return sm3(entl, id, fixed(SM2.getCurve().getA().toBigInteger(), 32),
                fixed(SM2.getCurve().getB().toBigInteger(), 32),
                fixed(SM2.getG().getAffineXCoord().toBigInteger(), 32),
                fixed(SM2.getG().getAffineYCoord().toBigInteger(), 32), x(pub), y(pub));
    }

    /** SM2 signature r||s over a 32-byte digest. */
    public static byte[] sm2SignDigest(ECPrivateKeyParameters key, byte[] e) {
        BigInteger n = SM2.getN();
        BigInteger d = key.getD();
        BigInteger h = new BigInteger(1, e);
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger r = h.add(SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() != 0) {
                byte[] sig = new byte[64];
                System.arraycopy(fixed(r, 32), 0, sig, 0, 32);
                System.arraycopy(fixed(s, 32), 0, sig, 32, 32);
                return sig;
            }
        }
    }

    public static boolean sm2VerifyDigest(ECPublicKeyParameters pub, byte[] e, byte[] sig) {
        BigInteger n = SM2.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, 32, 64));
        if (r.signum() == 0 || s.signum() == 0 || r.compareTo(n) >= 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = SM2.getG().multiply(s).add(pub.getQ().multiply(t)).normalize();
        return new BigInteger(1, e).add(point.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    /** SM2 encryption, output C1||C2||C3 (97 + len bytes). */
    public static byte[] sm2Encrypt(ECPublicKeyParameters pub, byte[] in, int len) throws InvalidCipherTextException {
        return sm2Encrypt(pub, in, len, SM2Engine.Mode.C1C2C3);
    }

    public static byte[] sm2Encrypt(ECPublicKeyParameters pub, byte[] in, int len, SM2Engine.Mode mode)
            throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(mode);
        engine.init(true, new ParametersWithRandom(pub, RANDOM));
        return engine.processBlock(in, 0, len);
    }

    public static byte[] sm2Decrypt(ECPrivateKeyParameters key, byte[] in, int len) throws InvalidCipherTextException {
        return sm2Decrypt(key, in, len, SM2Engine.Mode.C1C2C3);
    }

    public static byte[] sm2Decrypt(ECPrivateKeyParameters key, byte[] in, int len, SM2Engine.Mode mode)
            throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(mode);
        engine.init(false, key);
        return engine.processBlock(in, 0, len);
    }

    /**
     * SM2 key exchange (GM/T 0003.3) with the default user ids: the first len bytes of the KDF
     * output, the same on both sides when one is the initiator and the other the responder.
     */
    public static byte[] sm2Agree(boolean initiator, ECPrivateKeyParameters own, ECPrivateKeyParameters ownTemp,
                                  ECPublicKeyParameters other, ECPublicKeyParameters otherTemp, int len) {
        return sm2Agree(initiator, own, ownTemp, DEFAULT_ID, other, otherTemp, DEFAULT_ID, len);
    }

    public static byte[] sm2Agree(boolean initiator, ECPrivateKeyParameters own, ECPrivateKeyParameters ownTemp, byte[] ownId,
                                  ECPublicKeyParameters other, ECPublicKeyParameters otherTemp, byte[] otherId, int len) {
        SM2KeyExchange exchange = new SM2KeyExchange();
        exchange.init(new ParametersWithID(new SM2KeyExchangePrivateParameters(initiator, own, ownTemp), ownId));
        return exchange.calculateKey(len * 8,
                new ParametersWithID(new SM2KeyExchangePublicParameters(other, otherTemp), otherId));
    }

    /**
     * Block cipher without padding. flag: 0x00 ECB encrypt, 0x01 ECB decrypt, 0x10 CBC encrypt,
     * 0x11 CBC decrypt.
     * @param algorithm SM4, AES or DESede
     */
    public static byte[] cipher(String algorithm, byte[] key, int flag, byte[] iv, byte[] in, int len)
            throws GeneralSecurityException {
        boolean cbc = (flag & 0x10) != 0;
        Cipher cipher = algorithm.equals("SM4")
                ? Cipher.getInstance("SM4/" + (cbc ? "CBC" : "ECB") + "/NoPadding", BC)
                : Cipher.getInstance(algorithm + "/" + (cbc ? "CBC" : "ECB") + "/NoPadding");
        int mode = (flag & 0x01) != 0 ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
        SecretKeySpec spec = new SecretKeySpec(key, algorithm);
        if (cbc) {
            cipher.init(mode, spec, new IvParameterSpec(iv, 0, cipher.getBlockSize()));
        } else {
            cipher.init(mode, spec);
        }
        return cipher.doFinal(in, 0, len);
    }

    /** Raw RSA: input as a number below the modulus, output as long as the modulus. */
    public static byte[] rsa(Key key, byte[] in, int len) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(in, 0, len);
    }
}
