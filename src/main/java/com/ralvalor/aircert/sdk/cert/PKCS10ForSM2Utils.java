/*
 * Builds a Base64 DER PKCS#10 certificate request for an SM2 key kept in a crypto-device
 * container, and the device does the signing. getP10RequestBC can first run generateSM2Keys, which
 * verifies the PIN, lets gensm2Keypair choose a sign or exchange pair from the SDK config, and
 * creates the container and retries once when generation reports it missing. SM2PubKey2PubKey
 * turns the device's X and Y into an uncompressed point. That point is wrapped with the DN into
 * request info, DER-encoded, signed on the device and assembled with an SM3WITHSM2 identifier.
 * checkP10 runs the reverse path, asking the device to verify a request's signature.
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
import com.ralvalor.cryptodev.devapi.SM2Pubkey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

public class PKCS10ForSM2Utils extends PKCS10Utils {

    private static final String TAG = "PKCS10ForSM2Utils";
    /**
     * Created eagerly at class load; getInstance rebuilds it only if the public field was set to
     * null.
     */
    public static PKCS10ForSM2Utils pkcs10ForSM2Utils = new PKCS10ForSM2Utils();

    public static PKCS10ForSM2Utils getInstance() {
        if (pkcs10ForSM2Utils == null) {
            pkcs10ForSM2Utils = new PKCS10ForSM2Utils();
        }
        return pkcs10ForSM2Utils;
    }

    /**
     * Returns the Base64 request on success. It returns "" for an empty DN, no device instance, an
     * unreadable public key or an encoding error, and "errorCode" plus error text when key
     * generation fails. It returns null when signing fails.
     */
    @Override
    public String getP10RequestBC(CryptoDevType type, int containerNum, String dn, boolean isApplyCert) {
        SdkLog.logi("PKCS10ForSM2Utils getP10RequestBC");
        if (TextUtils.isEmpty(dn)) {
            return "";
        }
        if (isApplyCert) {
            int keyResult = generateSM2Keys(type, containerNum);
            // -1 is let through because it is generateSM2Keys' own value when it finds no device
            // instance; the null check below then returns "".
            if (keyResult != 0 && keyResult != -1) {
                return "errorCode" + CryptoDevManager.getInstance().getErrorText(keyResult);
            }
        }
        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);
        if (cryptoInstance == null) {
            return "";
        }
        byte[] pub = SM2PubKey2PubKey(type, containerNum);
        if (pub == null) {
            SdkLog.loge("生成SM2公钥异常");
            return "";
        }

        ASN1ObjectIdentifier eccOID;
        eccOID = new ASN1ObjectIdentifier(XDJAAlgParams.OID_CURVE);
        ASN1ObjectIdentifier sm2OID = new ASN1ObjectIdentifier(XDJAAlgParams.OID_SM2);


        // The first OID fills the algorithm slot and the second the parameters slot; the 65 point
        // bytes become the BIT STRING content.
        SubjectPublicKeyInfo spi = new SubjectPublicKeyInfo(new AlgorithmIdentifier(eccOID, sm2OID), pub);

        X500Name x500Name = new X500Name(dn);

        CertificationRequestInfo cf1 = new CertificationRequestInfo(x500Name, spi, null);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        ASN1OutputStream derOutStream = ASN1OutputStream.create(outStream, ASN1Encoding.DER);
        try {
            derOutStream.writeObject(cf1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] certInfoBytes = outStream.toByteArray();
        // 64 bytes hold two 32-byte values; signDataLen is not read back, so the whole buffer
        // becomes the signature.
        byte[] signData = new byte[64];
        int[] signDataLen = new int[1];
        byte[][] keyPair = FidUtil.getKeyPairFid(type, containerNum);
        byte[] pubFid = keyPair[0];
        byte[] priFid = keyPair[1];
        int signResult = cryptoInstance.SM2Sign(pubFid, priFid, 1, certInfoBytes,
                certInfoBytes.length, signData, signDataLen);
        if (signResult != 0) {
            return null;
        }
        DERBitString dbs = new DERBitString(signData);
        AlgorithmIdentifier signIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find("SM3WITHSM2");
        CertificationRequest cr = new CertificationRequest(cf1, signIdentifier, dbs);
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(cr);

        // Only the final encoding sits in this try; an exception from the earlier steps, such as a
        // malformed DN in X500Name, propagates to the caller.
        try {
            byte[] buffer = request.getEncoded();
            String p10 = new String(Base64.encode(buffer));
            return p10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same flow as generateRSAKeys. It returns -1 with no device instance and the PIN error code
     * on a failed PIN; otherwise it returns the generation result. On a missing-container code it
     * creates the container and retries once, and it closes the instance on each path after
     * opening it.
     */
    private int generateSM2Keys(CryptoDevType type, int containerNum) {
        SdkLog.loge("PKCS10ForSM2Utils generateSM2Keys");
        int genSm2KeysPairResult = -1;

        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);

        if (cryptoInstance == null) {
            return genSm2KeysPairResult;
        }

        int pinResult = DeviceWrapper.verifyPin(type, containerNum, "");

        if (pinResult == 0) {
            genSm2KeysPairResult = gensm2Keypair(cryptoInstance, type, containerNum);

            if (genSm2KeysPairResult == 2030 || genSm2KeysPairResult == 2041) {  //容器不存在则创建
                int createContain = cryptoInstance.createContainer(CertHelper.getRole(containerNum), CertHelper.getPin(), containerNum, "");
                if (createContain != 0) {
                    cryptoInstance.close();
                    return genSm2KeysPairResult;
                }
                genSm2KeysPairResult = gensm2Keypair(cryptoInstance, type, containerNum);
            }
        } else {
            cryptoInstance.close();
            return pinResult;
        }

        cryptoInstance.close();
        return genSm2KeysPairResult;
    }


    /**
     * Chooses an exchange pair only when the configured algorithm's cert rule is SINGLE and the
     * cert type is set and differs from the signature type; all other cases get a sign pair.
     */
    private int gensm2Keypair(CryptoInstance cryptoInstance, CryptoDevType type, int containerNum) {
        SdkLog.logi("PKCS10ForSM2Utils genSM2KeyPair");
        int genSm2KeysPairResult;

        if (CertHelper.getCertRule(AirCertSdk.getsInstance().getAirCertConfig().getAlgType()).equals(CertRule.SINGLE)) {
            if (!TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())
                    && !AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)) {//单证交换
                genSm2KeysPairResult = cryptoInstance.genExchangeSM2KeyPair(containerNum);
            } else {
                genSm2KeysPairResult = cryptoInstance.genSignSM2KeyPair(containerNum);

            }
        } else {//双证，默认单证
            genSm2KeysPairResult = cryptoInstance.genSignSM2KeyPair(containerNum);
        }
        return genSm2KeysPairResult;
    }


    /**
     * Reads the key by the container's public file id and returns a 65-byte uncompressed point:
     * byte 0 is 0x04, and with 32-byte coordinates X fills bytes 1..32 and Y bytes 33..64. It
     * returns null with no device instance or a read error; a coordinate longer than 32 bytes
     * makes arraycopy throw.
     */
    public byte[] SM2PubKey2PubKey(CryptoDevType type, int containerNum) {
        SM2Pubkey pubKey = new SM2Pubkey();
        byte[][] pubFid = FidUtil.getKeyPairFid(type, containerNum);
        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);
        if (cryptoInstance == null) {
            return null;
        }
        int result = cryptoInstance.readSM2Pubkey(pubFid[0], pubKey);
        if (result != 0) {
            return null;
        }
        byte[] pub = new byte[65];
        // 0x04 is the SEC 1 marker for an uncompressed point with both X and Y present.
        pub[0] = 4;
        System.arraycopy(pubKey.getX(), 0, pub, 1, pubKey.getX().length);
        System.arraycopy(pubKey.getY(), 0, pub, pubKey.getX().length + 1, pubKey.getY().length);
        return pub;
    }


    /**
     * Decodes a Base64 request and re-encodes its request info to DER to recover the signed bytes.
     * It then asks the device to check the signature against the key taken from the request. Null
     * or empty input returns at once; the verify result stays in ret, nothing is returned, and
     * exceptions are only printed.
     */
    private void checkP10(CryptoDevType type, String p10) {
        if (p10 == null || p10.equals("")) {
            return;
        }

        try {
            byte[] bs = Base64.decode(p10);
            PKCS10CertificationRequest re = new PKCS10CertificationRequest(bs);
            CertificationRequest request = re.toASN1Structure();


            CertificationRequestInfo cerReqInfo = request.getCertificationRequestInfo();
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            ASN1OutputStream derOutStream = ASN1OutputStream.create(outStream, ASN1Encoding.DER);
            try {
                derOutStream.writeObject(cerReqInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] certInfoBytes = outStream.toByteArray();
            byte[] signature = re.getSignature();
            SubjectPublicKeyInfo info = re.getSubjectPublicKeyInfo();
            ASN1BitString keyInfo = info.getPublicKeyData();
            byte[] bytes = keyInfo.getBytes();
            byte[] x = new byte[32];
            byte[] y = new byte[32];
            // Offsets skip the leading 0x04, so X is bytes 1..32 and Y bytes 33..64 of the 65-byte
            // point.
            System.arraycopy(bytes, 1, x, 0, x.length);
            System.arraycopy(bytes, x.length + 1, y, 0, y.length);

            SM2Pubkey pubkey = new SM2Pubkey();
            pubkey.setX(x);
            pubkey.setY(y);

            byte[] pubFid = {0x00, 0x00};
            int ret = -1;
            CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);
            if (cryptoInstance != null) {
                ret = cryptoInstance.SM2SignVerify(pubFid, 1, pubkey, certInfoBytes,
                        certInfoBytes.length, signature);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
