/*
 * Builds a Base64 DER PKCS#10 certificate request for a 2048-bit RSA key kept in a crypto-device
 * container, and the device does the signing. getP10RequestBC can first call generateRSAKeys,
 * which verifies the PIN and has genRSAKeyPair make a sign or exchange pair from the SDK config.
 * If generation reports a missing container, it creates the container and retries once. The public
 * key is then read by file id and wrapped with the DN into request info, which is DER-encoded,
 * signed on the device with the private-key file id and assembled into the final request.
 */
package com.ralvalor.aircert.sdk.cert;

import android.text.TextUtils;

import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.config.CertRule;
import com.ralvalor.aircert.sdk.config.XDJAAlgParams;
import com.ralvalor.aircert.sdk.device.CertHelper;
import com.ralvalor.aircert.sdk.device.DeviceWrapper;
import com.ralvalor.aircert.sdk.util.FidUtil;
import com.ralvalor.aircert.sdk.util.SdkLog;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;

public class PKCS10ForRSAUtils extends PKCS10Utils {

    /**
     * Created eagerly when the class loads; getInstance builds a new one only if this public field
     * has been set to null.
     */
    public static PKCS10ForRSAUtils pkcs10ForRSAUtils = new PKCS10ForRSAUtils();

    public static PKCS10ForRSAUtils getInstance() {
        if (pkcs10ForRSAUtils == null) {
            pkcs10ForRSAUtils = new PKCS10ForRSAUtils();
        }
        return pkcs10ForRSAUtils;
    }


    /**
     * Returns the Base64 request on success. It returns "" for an empty DN, no device instance or
     * any caught exception, "errorCode" plus error text when key generation fails, and plain error
     * text when the public key can't be read. It returns null when signing fails, so callers must
     * check every one of these cases.
     */
    @Override
    public String getP10RequestBC(CryptoDevType type, int containerNum, String dn, boolean isApplyCert) {
        if (TextUtils.isEmpty(dn)) {
            return "";
        }
        if (isApplyCert) {
            int keyResult = generateRSAKeys(type, containerNum);
            // -1 is generateRSAKeys' starting value, returned when it finds no device instance; it
            // is let through here, and the null check below then returns "".
            if (keyResult != 0 && keyResult != -1) {
                return "errorCode" + CryptoDevManager.getInstance().getErrorText(keyResult);
            }
        }
        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);
        if (cryptoInstance == null) {
            return "";
        }
        byte[][] keyPair = FidUtil.getKeyPairFid(type, containerNum);
        byte[] pubFid = keyPair[0];
        byte[] priFid = keyPair[1];

        RSAPubkey pubkey = new RSAPubkey();

        int result = cryptoInstance.readRSAPubKey(pubFid, pubkey);
        if (result != 0) {
            return CryptoDevManager.getInstance().getErrorText(result);
        }


        try {
            String modulusBase64 = Base64.toBase64String(pubkey
                    .getM());
            byte[] publicKeyByte = Base64.decode(modulusBase64);
            // fromUnsignedByteArray keeps the modulus positive even when its first byte has the
            // top bit set, e.g. a leading 0xC3 that a signed BigInteger would read as negative.
            BigInteger bigIntModulus = BigIntegers
                    .fromUnsignedByteArray(publicKeyByte);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus,
                    BigInteger.valueOf(pubkey.getE()));
            // Needs the Bouncy Castle provider registered under "BC"; if it isn't, the exception
            // lands in the catch below and the method returns "".
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "BC");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);



            SubjectPublicKeyInfo spi = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());

            X500Name x500Name = new X500Name(dn);

            CertificationRequestInfo cf = new CertificationRequestInfo(x500Name, spi, null);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // DER gives one exact byte encoding, so the bytes the device signs are the same ones
            // embedded in the request.
            ASN1OutputStream derOutStream = ASN1OutputStream.create(outStream, ASN1Encoding.DER);
            try {
                derOutStream.writeObject(cf);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] certInfoBytes = outStream.toByteArray();
            // 2048 bits / 8 = 256 bytes, the RSA signature length for this key size; signDataLen
            // is not read back, so all 256 bytes become the signature.
            byte[] signData = new byte[256];
            int[] signDataLen = new int[1];

             int signResult = cryptoInstance.RSASign(XDJAAlgParams.RSA_KEY_LEN_2048, priFid, 1, certInfoBytes,
                    certInfoBytes.length, signData, signDataLen);

            if (signResult != 0) {
                return null;
            }

            DERBitString dbs = new DERBitString(signData);
            String signAlg="SHA1WITHRSA";
             AlgorithmIdentifier signIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(signAlg);
             CertificationRequest cr = new CertificationRequest(cf,signIdentifier,dbs);
             PKCS10CertificationRequest request =  new PKCS10CertificationRequest(cr);

            byte[] buffer = request.getEncoded();
            String p10 = new String(Base64.encode(buffer));
            SdkLog.loge("RSA_P10请求字符串 ： " + p10);

            // Re-parses the finished request only to log its public key; if that parse throws, the
            // catch makes the method return "" even though p10 was built.
            if (!TextUtils.isEmpty(p10)) {
                PublicKey key = getPublicKeyFromP10( p10);
                if (key != null) {
                    byte[] pub = key.getEncoded();
                    String publicKeyBase64 = new String(Base64.encode(pub));
                    SdkLog.loge("RSA公钥:" + publicKeyBase64);
                }
            }

            return p10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts either PEM text or bare Base64: it strips the header and footer lines, real CR/LF
     * characters and also literal backslash-r and backslash-n sequences before decoding.
     */
    private static PublicKey getPublicKeyFromP10(String p10) throws Exception {
        String P10_HEAD = "-----BEGIN CERTIFICATE REQUEST-----";
        String P10_TAIL = "-----END CERTIFICATE REQUEST-----";

        p10 = p10.replace(P10_TAIL, "").replace(P10_HEAD, "");
        p10 = p10.replace("\r", "").replace("\n", "");
        p10 = p10.replace("\\r", "").replace("\\n", "");
        PKCS10CertificationRequest certRequest = new PKCS10CertificationRequest(Base64.decode(p10));
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider("BC");
        PublicKey publicKey = converter.getPublicKey(certRequest.getSubjectPublicKeyInfo());

        return publicKey;
    }



    /**
     * Returns -1 when no device instance is found, the PIN error code when verification fails, and
     * otherwise the generation result; the instance it opens is closed on each path. If creating
     * the container fails, the earlier generation code is returned, not the creation code.
     */
    private int generateRSAKeys(CryptoDevType type, int containerNum) {
        int genRsaKeysPairResult = -1;


        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);

        if (cryptoInstance == null) {
            return genRsaKeysPairResult;
        }

        int pinResult = DeviceWrapper.verifyPin(type, containerNum, "");

        if (pinResult == 0) {
            genRsaKeysPairResult = genRSAKeyPair(cryptoInstance, type, containerNum);

            if (genRsaKeysPairResult == 2030 || genRsaKeysPairResult == 2041) {  //容器不存在则创建
                int createContain = cryptoInstance.createContainer(CertHelper.getRole(containerNum), CertHelper.getPin(), containerNum, "");
                if (createContain != 0) {
                    cryptoInstance.close();
                    return genRsaKeysPairResult;
                }
                genRsaKeysPairResult = genRSAKeyPair(cryptoInstance, type, containerNum);
            }
        } else {
            cryptoInstance.close();
            return pinResult;
        }

        cryptoInstance.close();
        return genRsaKeysPairResult;
    }

    /**
     * Generates an exchange pair only when the cert rule for the configured algorithm is SINGLE
     * and the configured cert type is non-empty and differs from the signature type; every other
     * case, including a non-SINGLE rule, gets a sign pair, both 2048-bit.
     */
    private int genRSAKeyPair(CryptoInstance cryptoInstance, CryptoDevType type, int containerNum) {
        int genRsaKeysPairResult = -1;

        if (CertHelper.getCertRule(AirCertSdk.getsInstance().getAirCertConfig().getAlgType()).equals(CertRule.SINGLE)) {
            if (!TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())
                    && !AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)) {//单证交换
                genRsaKeysPairResult = cryptoInstance.genExchangeRSAKeyPair(containerNum, XDJAAlgParams.RSA_KEY_LEN_2048);
            } else {
                genRsaKeysPairResult = cryptoInstance.genSignRSAKeyPair(containerNum, XDJAAlgParams.RSA_KEY_LEN_2048);

            }
        } else {//双证，默认单证
            genRsaKeysPairResult = cryptoInstance.genSignRSAKeyPair(containerNum, XDJAAlgParams.RSA_KEY_LEN_2048);
        }
        return genRsaKeysPairResult;
    }
}
