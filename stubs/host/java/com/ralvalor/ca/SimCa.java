/*
 * Stand-in for a certificate authority (none can be had here): checks a P10 (SM2 signatures as r||s,
 * as the SDK's PKCS10ForSM2Utils makes them, or RSA) and issues certificates from its SM2 root, whose
 * certificate ships as the asset root.cer, in the strings OperateCertHelper.importCert reads:
 * "cert#label" and, for the SM2 double certificate, "sign#enc#encKeyPair#label", where the exchange
 * key pair the CA makes is enveloped to the applicant's signing key in the SKF ENVELOPEDKEYBLOB
 * layout (com.dalrolio.EnvelopedKeyBlob). Project labels are 64 characters.
 */
package com.ralvalor.ca;

import com.ralvalor.SafeKey.SimCrypto;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.Date;

public class SimCa {
    private static final int SGD_SM4_ECB = 0x00000401;
    // The root of the asset root.cer: its private key and name
    private static final String ROOT_KEY = "7230a8dbee1f3bf2bb26eaa2bf689ec1c173602b0b13f247aa841e7ca02a9139";
    private static final X500Name ROOT = new X500Name("CN=Ralvalor AirCert Root CA,O=Ralvalor");
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final String label;
    private final BigInteger issuerKey;
    private final X500Name issuer;

    /** A CA with the asset's root, labelling its certificates for the project. */
    public SimCa(String project) {
        this(project, new BigInteger(ROOT_KEY, 16), ROOT);
    }

    /** A CA of its own (not the asset's root). */
    public SimCa(String project, BigInteger issuerKey, X500Name issuer) {
        this.label = Hex.toHexString(SimCrypto.sm3(project.getBytes()));
        this.issuerKey = issuerKey;
        this.issuer = issuer;
    }

    public String getLabel() {
        return label;
    }

    private static String b64(byte[] bytes) {
        return Base64.toBase64String(bytes);
    }

    /** A certificate for the P10's subject and key; refuses a P10 whose signature does not verify. */
    public String issue(String p10) throws Exception {
        PKCS10CertificationRequest request = check(p10);
        return b64(certificate(request.getSubject(), request.getSubjectPublicKeyInfo())) + "#" + label;
    }

    /** SM2 double certificate: signing (the P10's key) and exchange (a key pair the CA makes and envelopes). */
    public String issueDouble(String p10) throws Exception {
        PKCS10CertificationRequest request = check(p10);
        byte[] point = request.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        ECPublicKeyParameters signKey = SimCrypto.sm2Public(Arrays.copyOfRange(point, 1, 33), Arrays.copyOfRange(point, 33, 65));
        AsymmetricCipherKeyPair exchange = SimCrypto.sm2KeyPair();
        byte[] exchangePoint = ((ECPublicKeyParameters) exchange.getPublic()).getQ().getEncoded(false);
        SubjectPublicKeyInfo exchangeInfo = new SubjectPublicKeyInfo(request.getSubjectPublicKeyInfo().getAlgorithm(), exchangePoint);
        return b64(certificate(request.getSubject(), request.getSubjectPublicKeyInfo())) + "#"
                + b64(certificate(request.getSubject(), exchangeInfo)) + "#" + b64(envelope(signKey, exchange)) + "#" + label;
    }

    private static PKCS10CertificationRequest check(String p10) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(p10));
        byte[] info = request.toASN1Structure().getCertificationRequestInfo().getEncoded(ASN1Encoding.DER);
        byte[] signature = request.getSignature();
        boolean valid;
        if (signature.length == 64) {
            byte[] point = request.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            ECPublicKeyParameters key = SimCrypto.sm2Public(Arrays.copyOfRange(point, 1, 33), Arrays.copyOfRange(point, 33, 65));
            valid = SimCrypto.sm2VerifyDigest(key, SimCrypto.sm2Digest(key, info, info.length), signature);
        } else {
            valid = request.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC)
                    .build(request.getSubjectPublicKeyInfo()));
        }
        if (!valid) {
            throw new IllegalArgumentException("the P10 signature does not verify");
        }
        return request;
    }

    private byte[] certificate(X500Name subject, SubjectPublicKeyInfo key) throws Exception {
        PrivateKey signer = KeyFactory.getInstance("EC", BC).generatePrivate(
                new ECPrivateKeySpec(issuerKey, ECNamedCurveTable.getParameterSpec("sm2p256v1")));
        return new X509v3CertificateBuilder(issuer, new BigInteger(64, SimCrypto.RANDOM), new Date(),
                new Date(System.currentTimeMillis() + 365 * 86400000L), subject, key)
                .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(signer)).getEncoded();
    }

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
