/*
 * Parses a '#'-separated certificate bundle string into Base64-decoded certificates, an optional
 * key pair and a project label, imports them into a crypto device container, then writes the label
 * into a fixed device file. importCert runs splitCertStr, builds a CertBean from the algorithm
 * type, cert rule and configured cert type, imports it, and only then calls writeProjectLabel,
 * which calls createFile first. Reading runs the other way: readCertFromContainer picks a slot,
 * readCertFromFid and readCertBytes pull raw bytes, and readBytesToCert parses them as X.509.
 * Every method reads its settings from the AirCertSdk singleton config rather than from its
 * arguments.
 */
package com.ralvalor.aircert.sdk.device;

import android.text.TextUtils;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.bean.CertDetailInfoBean;
import com.ralvalor.aircert.sdk.cert.CertSKF;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.config.CertRule;
import com.ralvalor.aircert.sdk.config.XDJAAlgParams;
import com.ralvalor.aircert.sdk.util.FidUtil;
import com.ralvalor.aircert.sdk.util.SdkLog;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.multichip.param.CertBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.bouncycastle.util.encoders.Base64;

/**
 * 证书注入
 */
public class OperateCertHelper {

    /**
     * Returns -1 for an empty bundle or no device instance, and -4 when the piece count does not
     * fit the cert rule. A nonzero device code from the import or the label write is returned
     * unchanged, and 0 means both steps succeeded.
     */
    public int importCert(CryptoDevType cryptoMode, int containerNum, String certStr) {
        String certType = AirCertSdk.getsInstance().getAirCertConfig().getCertType();
        String certRule = CertHelper.getCertRule(
                AirCertSdk.getsInstance().getAirCertConfig().getAlgType());

        CertSKF certSKF = splitCertStr(cryptoMode, containerNum, certStr);
        if (certSKF == null)
            return -1;

        // splitCertStr sets error code 4 when the count of '#' pieces is not 2 under SINGLE or 4
        // under DOUBLE_CERT. This check runs before the PIN, role or device instance is fetched.
        if (certSKF.getErrorCode() == 4) {
            return -4;
        }

        String pin = CertHelper.getPin();
        // The role comes from the container number in the SDK config, while the certificate is
        // stored into the containerNum passed in.
        int role = CertHelper.getRole(
                AirCertSdk.getsInstance().getAirCertConfig().getContainerNum());

        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(cryptoMode);
        if (cryptoInstance == null)
            return -1;
        CertBean certBean = null;
        // In the RSA branch only the SINGLE rule builds a bean, so under DOUBLE_CERT certBean
        // stays null when it reaches importCert.
        if (CertHelper.getAlgType().equals(XDJAAlgParams.CA_ALG_RSA)) {
            switch (CertHelper.getCertRule(
                    AirCertSdk.getsInstance().getAirCertConfig().getAlgType())) {
                case CertRule.SINGLE:
                    // The exchange certificate is used only when the configured type is non-empty
                    // and not the signature type. An empty type falls back to the signing
                    // certificate, which matches splitCertStr putting a two-piece bundle's
                    // certificate in the sign slot in that case.
                    if (!AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)
                            && !TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())) {
                        certBean = CertBean.createSingleRSAExchangeCert(role, pin, containerNum, certSKF.getEnCodeCert());
                    } else {
                        certBean = CertBean.createSingleRSASignCert(role, pin, containerNum, certSKF.getSignCert());
                    }
                    break;
                case CertRule.DOUBLE_CERT:
                    break;
            }
        } else {
            switch (CertHelper.getCertRule(
                    AirCertSdk.getsInstance().getAirCertConfig().getAlgType())) {
                case CertRule.SINGLE:
                    if (!AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)
                            && !TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())) {
                        certBean = CertBean.createSingleSM2ExchangeCert(role, pin, containerNum, certSKF.getEnCodeCert());
                    } else {
                        certBean = CertBean.createSingleSM2SignCert(role, pin, containerNum, certSKF.getSignCert());
                    }
                    break;
                case CertRule.DOUBLE_CERT:
                    // The double SM2 bean takes pieces 0, 1 and 2 of a four-piece bundle: the sign
                    // certificate, the encryption certificate and the decoded key pair.
                    certBean = CertBean.createDoubleSM2CertSkf(role, pin, containerNum, certSKF.getSignCert(), certSKF.getEnCodeCert(), certSKF.getKeyPair());
                    break;
            }

        }
        // The label is written only after the certificates were imported successfully.
        int ret = cryptoInstance.importCert(certBean);
        if (ret != 0)
            return ret;
        ret = writeProjectLabel(cryptoMode, certSKF.getProjectLabel());
        if (ret != 0)
            return ret;

        return 0;
    }


    /**
     * Writes the label into file 0x009F, which must be the same id that createFile creates. The
     * label text is turned into bytes with the platform default charset.
     */
    private int writeProjectLabel(CryptoDevType mode, String labStr) {
        byte[] fid = new byte[]{0x00, (byte) 0x9F};

        CryptoInstance instance = DeviceWrapper.getCryptoInstance(mode);
        if (instance == null)
            return -1;
        byte[] labelBytes = labStr.getBytes();
        int ret = -1;
        // Any createFile result other than 0 or 0x7f1 leaves ret at -1, so the label is skipped
        // and importCert reports -1.
        int createRet = createFile(mode);
        // 0x7f1: the label file already exists
        if (createRet == 0x00 || createRet == 0x7f1) {
            ret = instance.writeFile(fid, 0x00, 0x40, labelBytes);
        }
        return ret;

    }

    /**
     * Describes the label file with id 0x009F, room 0x200, type 1 and ACL byte 0xf1 for both
     * reading and writing, then asks the device to create it.
     */
    private int createFile(CryptoDevType mode) {
        int ret;
        final byte[] labFid = new byte[]{0x00, (byte) 0x9F};
        final XDJA_FILE xdjaFile = new XDJA_FILE();
        xdjaFile.read_Acl = (byte) 0xf1;
        xdjaFile.write_Acl = (byte) 0xf1;
        xdjaFile.room = 0x200;
        xdjaFile.type = 0x1;
        xdjaFile.id = labFid;
        CryptoInstance instance = DeviceWrapper.getCryptoInstance(mode);
        if (instance == null)
            return -1;
        ret = instance.createFile(xdjaFile);
        return ret;
    }


    /**
     * Returns null only for an empty string, and otherwise always returns a CertSKF, even when its
     * error code is set. It makes no device call, so cryptoMode and containerNum play no part in
     * the result.
     */
    private CertSKF splitCertStr(CryptoDevType cryptoMode, int containerNum, String certStr) {
        if (certStr.equals("") || certStr.length() <= 0) {
            return null;
        }
        String CERT_HEAD = "-----BEGIN CERTIFICATE-----";
        String CERT_TAIL = "-----END CERTIFICATE-----";
        // Removes the PEM markers, then real CR/LF characters, then literal backslash-r and
        // backslash-n sequences, so escaped text such as "MIIB\\nABC#proj" becomes "MIIBABC#proj".
        certStr = certStr.replace(CERT_HEAD, "").replace(CERT_TAIL, "");
        certStr = certStr.replace("\r", "").replace("\n", "");
        certStr = certStr.replace("\\r", "").replace("\\n", "");
        // String.split drops trailing empty pieces, so "AAA#" yields one piece and falls through
        // to the default case with no field set. "AAA#proj" yields ["AAA", "proj"].
        String[] resultArr = certStr.split("#");

        CertSKF certSKF = new CertSKF();

        String algType = CertHelper.getCertRule(
                AirCertSdk.getsInstance().getAirCertConfig().getAlgType());
        // A wrong piece count only flags error code 4: parsing still continues, so for example a
        // three-piece bundle under SINGLE still fills the fields of case 3.
        if ((algType.equals(CertRule.SINGLE) && resultArr.length != 2)
                || (algType.equals(CertRule.DOUBLE_CERT) && resultArr.length != 4)) {
            certSKF.setErrorCode(4);
        }

        switch (resultArr.length) {
            case 2:
                // Where the single certificate goes depends on the configured cert type. A type
                // that is neither empty, signature nor encryption leaves both certificate slots
                // empty and sets only the label.
                if (!TextUtils.isEmpty(resultArr[0])) {
                    if (TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())
                            || AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)) {
                        certSKF.setSignCert(Base64.decode(resultArr[0].getBytes()));
                    } else {
                        if (AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_ENCRYPTION)) {
                            certSKF.setEnCodeCert(Base64.decode(resultArr[0].getBytes()));
                        }
                    }
                }
                if (!TextUtils.isEmpty(resultArr[1])) {
                    certSKF.setProjectLabel(resultArr[1]);
                }
                certSKF.setLen(2);
                break;
            // Three pieces are read as sign certificate, encryption certificate and label, with no
            // key pair.
            case 3:
                if (!TextUtils.isEmpty(resultArr[0])) {
                    certSKF.setSignCert(Base64.decode(resultArr[0].getBytes()));
                }
                if (!TextUtils.isEmpty(resultArr[1])) {
                    certSKF.setEnCodeCert(Base64.decode(resultArr[1].getBytes()));
                }
                if (!TextUtils.isEmpty(resultArr[2])) {
                    certSKF.setProjectLabel(resultArr[2]);
                }
                certSKF.setLen(3);
                break;
            case 4:
                if (!TextUtils.isEmpty(resultArr[0])) {
                    certSKF.setSignCert(Base64.decode(resultArr[0].getBytes()));
                }
                if (!TextUtils.isEmpty(resultArr[1])) {
                    certSKF.setEnCodeCert(Base64.decode(resultArr[1].getBytes()));
                }

                if (!TextUtils.isEmpty(resultArr[2])) {
                    certSKF.setKeyPair(Base64.decode(resultArr[2].getBytes()));
                }

                if (!TextUtils.isEmpty(resultArr[3])) {
                    certSKF.setProjectLabel(resultArr[3]);
                }
                certSKF.setLen(4);
                break;
            default:
                break;
        }
        return certSKF;
    }

    /**
     * Parses the bundle locally without touching the device and returns the chosen certificate's
     * serial number as lowercase hex with no leading zeros, for example serial 255 gives "ff". It
     * returns "" for an empty bundle or when the certificate is missing or cannot be parsed.
     */
    public String getSn(CryptoDevType cryptoMode, int containerNum, String certStr) {
        CertSKF certSKF = splitCertStr(cryptoMode, containerNum, certStr);
        if (certSKF == null)
            return "";

        // Index 0 is the signature certificate slot and index 1 the encryption slot, the same
        // pairing that readCertFromContainer uses.
        byte[][] fidCert = FidUtil.getCertFid(containerNum);
        CertDetailInfoBean certDetailInfoBean;
        if (AirCertSdk.getsInstance().getAirCertConfig().getCertType().equals(AirCertConstant.CERT_TYPE_SIGNATURE)
                || TextUtils.isEmpty(AirCertSdk.getsInstance().getAirCertConfig().getCertType())) {
            byte[] signCode = certSKF.getSignCert();
            int signCodeCertLen = 0;
            if (signCode != null)
                signCodeCertLen = signCode.length;

            // The length is wrapped in a one-element array because CertDetailInfoBean stores the
            // certificate length as int[].
            int signLen[] = new int[]{signCodeCertLen};
            certDetailInfoBean = readBytesToCert(fidCert[0], signCode, signLen);
        } else {
            byte[] enCodeCert = certSKF.getEnCodeCert();
            int enCodeCertLen = 0;
            if (enCodeCert != null)
                enCodeCertLen = enCodeCert.length;
            int enCodeLen[] = new int[]{enCodeCertLen};
            certDetailInfoBean = readBytesToCert(fidCert[1], enCodeCert, enCodeLen);
        }
        if (certDetailInfoBean == null)
            return "";

        return certDetailInfoBean.getSn();
    }

    /**
     * 开发者在读取某一具体装置上传入的证书后，将证书转化为证书bean
     *
     * @param certFid 证书文件fid
     * @return 证书bean 若读取失败则返回null
     */
    private static CertDetailInfoBean readBytesToCert(byte[] certFid,
                                                      byte[] certBytes,
                                                      int[] certLen) {
        // certFid must hold at least two bytes, because its first two bytes are copied into the
        // bean's certificate id below.
        if (certBytes == null || certFid.length == 0 || certBytes.length == 0 || certLen.length == 0)
            return null;
        CertDetailInfoBean certDetailInfo = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
            ByteArrayInputStream bin = new ByteArrayInputStream(certBytes);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // The factory reads one certificate from the start of the stream, so the zero padding
            // after it in the 2048-byte buffer from readCertFromFid is left unread.
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bin);
            certDetailInfo = new CertDetailInfoBean();
            // Both the X500Principal and DN getters return full distinguished-name strings, so the
            // Org and Cn fields hold whole DNs rather than single attributes.
            certDetailInfo.setIssuerOrg(cert.getIssuerX500Principal().getName());
            certDetailInfo.setIssuerCn(cert.getIssuerDN().getName());
            certDetailInfo.setSubjectOrg(cert.getSubjectX500Principal().getName());
            certDetailInfo.setSubjectCn(cert.getSubjectDN().getName());
            certDetailInfo.setAlg(cert.getSigAlgName());
            certDetailInfo.setVer(cert.getVersion());
            System.arraycopy(certFid, 0, certDetailInfo.getCertId(), 0, 2);
            // The validity range is stored as text in the form "yyyy.MM.dd - yyyy.MM.dd", with the
            // raw dates kept separately next to it.
            certDetailInfo.setIndate(formatter.format(cert.getNotBefore())
                    + " - " + formatter.format(cert.getNotAfter()));
            certDetailInfo.setNotBefore(cert.getNotBefore());
            certDetailInfo.setNotAfter(cert.getNotAfter());
            certDetailInfo.setSn(cert.getSerialNumber().toString(16));
            certDetailInfo.setCertLen(certLen);

            bin.close();
            return certDetailInfo;
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 使用签名密钥进行签名数据
     *
     * @param cryptoMode   装置类型
     * @param containerNum 容器号
     * @param inData       待签名的信息
     * @return 签名后的结果 char base64 String
     */

    public String signData(CryptoDevType cryptoMode, int containerNum, String inData) {
        // Returns null for empty input or when there is no device instance. It returns "errorCode"
        // plus the error text when the PIN check fails, "" when signing fails, and Base64 text of
        // the signature on success.
        if (inData.equals(""))
            return null;

        // The first fid is passed as the public-key argument of SM2Sign, and the second fid is the
        // signing key for both algorithms.
        byte[][] keyPairFid = FidUtil.getKeyPairFid(cryptoMode, containerNum);


        byte[] signPubKeyFid = keyPairFid[0];
        byte[] signPriKeyFid = keyPairFid[1];
        byte dataSign[];
        int SignLen[] = new int[1];

        //开始准备签名所需的数据信息
        byte[] reader = inData.getBytes();// 待签名的信息

        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(cryptoMode);
        if (cryptoInstance == null) {
            SdkLog.loge("待签名信息 cryptoInstance = null");
            return null;
        }
        int ret = DeviceWrapper.verifyPin(cryptoMode, containerNum, "");
        if (ret != 0)
            return "errorCode" + CryptoDevManager.getInstance().getErrorText(ret);

        if (CertHelper.getAlgType().equals(XDJAAlgParams.CA_ALG_RSA)) {
            // With 2048-bit RSA the buffer is 2048 / 8 = 256 bytes, while the SM2 buffer is 64
            // bytes. In both cases the device reports the real length in SignLen[0].
            dataSign = new byte[RSA_ALG_BITS / 8];
            ret = cryptoInstance.RSASign(RSA_ALG_BITS, signPriKeyFid, 0x01, reader, reader.length, dataSign, SignLen);
        } else {
            dataSign = new byte[64];
            ret = cryptoInstance.SM2Sign(signPubKeyFid, signPriKeyFid, 0x01,
                    reader, reader.length, dataSign, SignLen);
        }
        // The signature is cut to the length the device reported before ret is checked, and the
        // Base64 result is built from those trimmed bytes only.
        byte[] signData = new byte[SignLen[0]];
        System.arraycopy(dataSign, 0, signData, 0, signData.length);
        if (ret == 0) {
            byte[] base64Sign = Base64.encode(signData);
            return new String(base64Sign);
        }
        return "";
    }


    /**
     * 从装置中读取证书，此处如果输入的是签名证书，则返回签名证书，
     * 如果输入的是加密证书则返回加密证书，
     * 如果输入其他类型则返回该容器中的任意一种证书
     *
     * @param dev      装置类型
     * @param certType 证书类型
     * @return 如果未读取到证书，则返回null
     */
    public static CertDetailInfoBean readCertFromContainer(
            CryptoDevType dev,
            int containerNo,
            String certType) {

        // The signature type reads slot 0 and the encryption type reads slot 1. Any other type
        // tries slot 0 first and falls back to slot 1 only if slot 0 gives nothing.
        byte[] certFid = null;
        byte[][] fidCerts = FidUtil.getCertFid(containerNo);
        if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE)) {
            certFid = fidCerts[0];
            return readCertFromFid(dev, certFid);
        } else if (certType.equals(AirCertConstant.CERT_TYPE_ENCRYPTION)) {
            certFid = fidCerts[1];
            return readCertFromFid(dev, certFid);
        } else {
            CertDetailInfoBean certDetailInfoBean;
            certDetailInfoBean = readCertFromFid(dev, fidCerts[0]);
            if (certDetailInfoBean == null)
                certDetailInfoBean = readCertFromFid(dev, fidCerts[1]);
            return certDetailInfoBean;
        }
    }


    /**
     * 读取证书，返回证书bean
     *
     * @param dev     装置类型
     * @param certFid 证书存储的指定位置
     * @return 证书bean 若读取失败则返回null
     */
    private static CertDetailInfoBean readCertFromFid(CryptoDevType dev, byte[] certFid) {
        // The 2048-byte buffer caps how large a stored certificate can be. The device fills the
        // buffer and sets certLen[0] to the length it wrote.
        byte[] pubCerBytes = new byte[2048];
        int[] certLen = new int[1];
        // readCertBytes hands back the same buffer or null, and here that result only serves as a
        // success flag.
        byte[] resultCode = readCertBytes(dev, certFid, pubCerBytes, certLen);
        if (resultCode == null)
            return null;
        return readBytesToCert(certFid, pubCerBytes, certLen);
    }

    private static byte[] readCertBytes(CryptoDevType dev,
                                        byte[] certFid,
                                        byte[] signPubCerBytes,
                                        int[] certLen) {
        int outerRet;
        CryptoInstance cryptoInstance = DeviceWrapper.getCryptoInstance(dev);
        if (cryptoInstance == null)
            return null;
        outerRet = cryptoInstance.readCert(certFid, signPubCerBytes, certLen);
        // The instance is closed right after the read, whatever the result, before the return code
        // is checked.
        cryptoInstance.close();

        if (outerRet != 0)
            return null;

        return signPubCerBytes;
    }

    /**
     * Verifies the PIN for the role derived from containerNum and clears the container only if
     * that check returns 0. It returns -1 when there is no device instance, and otherwise the
     * verify or clear result.
     */
    public static int clearContainer(CryptoDevType dev, int containerNum) {
        CryptoInstance mCryptoInstance = DeviceWrapper.getCryptoInstance(dev);
        if (mCryptoInstance == null)
            return -1;
        int ret;
        int role = CertHelper.getRole(containerNum);
        String pin = CertHelper.getPin();
        ret = mCryptoInstance.verifyPIN(pin, role);
        if (ret == 0) {
            ret = mCryptoInstance.clearContainer(role, pin, containerNum);
        }
        return ret;
    }

    /**
     * The RSA key size in bits, used both to size the signature buffer and as the first argument
     * to RSASign.
     */
    private static final int RSA_ALG_BITS = 2048;
}
