/*
 * Stand-in for a certificate authority (none can be had here): issues certificates and, for an SM2
 * double certificate, envelopes the exchange key pair to the applicant's signing key in the SKF
 * ENVELOPEDKEYBLOB layout (com.dalrolio.EnvelopedKeyBlob).
 */
package com.ralvalor.ca;

import com.ralvalor.SafeKey.SimCrypto;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SimCa {
    private static final int SGD_SM4_ECB = 0x00000401;

    private static void uint32(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    private static void field64(ByteArrayOutputStream out, byte[] value) {
        out.write(new byte[64 - value.length], 0, 64 - value.length);
        out.write(value, 0, value.length);
    }

    /** The exchange key pair under a fresh SM4 key, the SM4 key SM2-encrypted to the signing key. */
    public static byte[] envelope(ECPublicKeyParameters signKey, AsymmetricCipherKeyPair exchange) throws Exception {
        byte[] sm4Key = new byte[16];
        SimCrypto.RANDOM.nextBytes(sm4Key);
        byte[] pri = SimCrypto.fixed(((ECPrivateKeyParameters) exchange.getPrivate()).getD(), 64);
        byte[] c1c2c3 = SimCrypto.sm2Encrypt(signKey, sm4Key, 16);
        ECPublicKeyParameters pub = (ECPublicKeyParameters) exchange.getPublic();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        uint32(out, 1);
        uint32(out, SGD_SM4_ECB);
        uint32(out, 256);
        out.write(SimCrypto.cipher("SM4", sm4Key, 0x00, null, pri, 64));
        uint32(out, 256);
        field64(out, SimCrypto.x(pub));
        field64(out, SimCrypto.y(pub));
        field64(out, Arrays.copyOfRange(c1c2c3, 1, 33));
        field64(out, Arrays.copyOfRange(c1c2c3, 33, 65));
        out.write(c1c2c3, c1c2c3.length - 32, 32);
        uint32(out, 16);
        out.write(c1c2c3, 65, 16);
        return out.toByteArray();
    }
}
