/*
 * Chooses algorithm, rule, role and PIN values from the global config, and reads and checks the
 * certificate stored in a device container. Every read goes through
 * DeviceWrapper.getCryptoInstance. It opens the device, reads the file that FidUtil picks for the
 * container, then closes the device. verifyCertByRoot parses that certificate and the root
 * certificate from the app assets with a BouncyCastle-backed factory. It accepts only when the
 * issuer matches the root's subject and the signature verifies.
 */
package com.ralvalor.aircert.sdk.device;

import android.text.TextUtils;

import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.bean.CertDetailInfoBean;
import com.ralvalor.aircert.sdk.config.AirCertConfig;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.config.AlgType;
import com.ralvalor.aircert.sdk.config.CertRule;
import com.ralvalor.aircert.sdk.config.XDJAAlgParams;
import com.ralvalor.aircert.sdk.util.FidUtil;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertHelper {

    /**
     * Returns a CA algorithm code, not a name. ALG_TYPE_RSA (3) gives "1.0". SM2 single, SM2
     * double and any other value fall back to SM2 and give "2.0".
     */
    public static String getAlgType() {
        String algType = "";
        String defAlgType = AlgType.getDefault();
        AirCertConfig airCertConfig = AirCertSdk.getsInstance().getAirCertConfig();
        if (airCertConfig.getAlgType() == AirCertConstant.ALG_TYPE_RSA){
            algType = "RSA";
        } else {
            algType = defAlgType;
        }
        return transAlgType(algType);
    }

    private static String transAlgType(String algType) {
        String type = "";
        // The match is case-sensitive, so anything other than exactly "RSA" maps to the SM2 code.
        if (algType.equals("RSA")) {
            type = XDJAAlgParams.CA_ALG_RSA;
        } else {
            type = XDJAAlgParams.CA_ALG_SM2;
        }
        return type;
    }

    /**
     * Only the SM2 double value selects the double rule; RSA (3) and SM2 single (1) both give the
     * single rule.
     */
    public static String getCertRule( @AirCertConstant.ALG_TYPE int algType) {
        String certRule = CertRule.SINGLE;
        if (algType == AirCertConstant.ALG_TYPE_SM2_DOUBLE) {
            certRule = CertRule.DOUBLE_CERT;
        }
        return certRule;
    }

    public static int getRole(int containerNo) {
        String strRole = String.valueOf(containerNo);
        int nRole;
        // 容器4和6使用角色17，其余使用角色1
        if (strRole.equals(String.valueOf(4)) || strRole.equals(String.valueOf(6))) {
            nRole = 17;
        } else {
            nRole = 1;
        }
        return nRole;
    }

    public static String getPin() {
        return AirCertConstant.PIN;
    }

    /**
     * Takes the device type from DeviceCache, which throws NullPointerException when no device is
     * found. The container number and certificate type come from the config.
     */
    public static CertDetailInfoBean readCertInfo() {
        return OperateCertHelper.readCertFromContainer(
                DeviceCache.getsInstance().getCacheCryptoDevInfo().getType()
                , AirCertSdk.getsInstance().getAirCertConfig().getContainerNum()
                , AirCertSdk.getsInstance().getAirCertConfig().getCertType());
    }


    /**
     * Looks the device up again through DeviceWrapper, waiting for any running scan, instead of
     * reading the DeviceCache value.
     */
    public static void deleteCert() {
        OperateCertHelper.clearContainer(DeviceWrapper.getCurrentDevInfo().getType()
                , AirCertSdk.getsInstance().getAirCertConfig().getContainerNum());
    }

    public static boolean verifyCertByRoot(CryptoDevType devType, int containerNo){
        try {
            BouncyCastleProvider prov = new BouncyCastleProvider();
            // The old "BC" provider is removed first because addProvider skips a provider whose
            // name is already installed; without this, the new instance would not be registered.
            Security.removeProvider("BC");
            Security.addProvider(prov);
            X509Certificate toCheckCert = getX509Certificate(readCertFromType(devType,containerNo), prov);
            // The root certificate file name comes from the config. If the asset is missing, open
            // throws, and the catch returns false.
            InputStream inputStream = AirCertSdk.getsInstance().getContext().getAssets().open(
                    AirCertSdk.getsInstance().getAirCertConfig().getRootCertName());
            X509Certificate cer_root = getX509Certificate(inputStream, prov);
            // Either parse can give null: the device cannot be opened, the read fails, or the
            // bytes are not a certificate. Any of these means not verified.
            if (toCheckCert == null || cer_root == null) {
                return false;
            }
            Principal princIssur = toCheckCert.getIssuerDN();
            Principal princsubject = cer_root.getSubjectDN();
            // A quick name check runs first. verify then throws on a bad signature, and the catch
            // turns that into false.
            if (princIssur.equals(princsubject)) {
                toCheckCert.verify(cer_root.getPublicKey());
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses one certificate from the stream with the given provider and closes the stream after a
     * successful parse. Returns null for a null stream or any parse error.
     */
    public static X509Certificate getX509Certificate(InputStream in,BouncyCastleProvider prov) {
        X509Certificate cert = null;
        if (in == null){
            return cert;
        }
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509",prov);
            cert = (X509Certificate) cf.generateCertificate(in);
            in.close();
            return cert;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cert;
    }

    /**
     * Reads the signing file fids[0] when the configured type is the signing label or empty, and
     * the encryption file fids[1] for the encryption label. Any other label reads nothing, so the
     * result stays -1 and the method returns null.
     */
    public static InputStream readCertFromType(CryptoDevType type, int containerNum) {
        byte[][] fids = FidUtil.getCertFid(containerNum);
        // Fixed 2048-byte buffer; len is the out-parameter for the length the device reports.
        byte[] certbuff = new byte[2048];
        int[] len = new int[1];
        int result = -1;
        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(type);
        if (cryptoInstance == null) {
            return null;
        }
        if (AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE) ||
                TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType()) ) {
            result = cryptoInstance.readCert(fids[0], certbuff, len);
        } else if (AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_ENCRYPTION)) {
            result = cryptoInstance.readCert(fids[1], certbuff, len);
        }
        // The instance is closed before the result is checked, so the device is released on
        // success and on failure alike.
        cryptoInstance.close();
        if (result == 0) {
            // The stream covers the whole buffer; the X.509 parser reads the certificate from its
            // start.
            return new ByteArrayInputStream(certbuff);
        }
        return null;
    }

}
