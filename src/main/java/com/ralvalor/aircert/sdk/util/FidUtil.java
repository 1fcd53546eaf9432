/*
 * Maps a container number from 0 to 6 to the two-byte file IDs used for that container's
 * certificates and key pair. getCertFid returns a fixed pair of signing and encryption certificate
 * IDs for each container. getKeyPairFid chooses between two public/private ID pairs for each
 * container, using the certificate rule derived from the configured algorithm type together with
 * the configured certificate type. Both methods return null for any container number outside 0 to
 * 6, so callers must check the result.
 */
package com.ralvalor.aircert.sdk.util;

import android.text.TextUtils;

import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.config.CertRule;
import com.ralvalor.aircert.sdk.device.CertHelper;
import com.ralvalor.cryptodev.CryptoDevType;

public class FidUtil {

    /**
     * 获取容器对应的证书区fid
     * @param containerNum 容器号 0-6
     * @return 返回证书fid数组信息 长度为2   [[签名证书fid], [加密证书fid]]
     */
    public static byte[][] getCertFid(int containerNum) {
        // The inner arrays allocated here are replaced by each branch's own arrays, so every
        // returned row is a fresh two-byte array.
        byte[][] certFid = new byte[2][2];
        byte[] enc_fid;
        byte[] sign_fid;
        //0,1,2,3,4,5,6
        if (0 == containerNum) {
            sign_fid = new byte[]{0x00, 0x2C};
            enc_fid = new byte[]{0x00, 0x29};
            // Row 0 always holds the signing certificate ID and row 1 the encryption one, and
            // callers index by that order.
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (1 == containerNum) {
            // Each container's IDs sit 7 above the previous container's: container 1 gives 0x0033
            // and 0x0030, after container 0's 0x002C and 0x0029.
            sign_fid = new byte[]{0x00, 0x33};
            enc_fid = new byte[]{0x00, 0x30};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (2 == containerNum) {
            sign_fid = new byte[]{0x00, 0x3A};
            enc_fid = new byte[]{0x00, 0x37};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (3 == containerNum) {
            sign_fid = new byte[]{0x00, 0x41};
            enc_fid = new byte[]{0x00, 0x3E};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (4 == containerNum) {
            sign_fid = new byte[]{0x00, 0x48};
            enc_fid = new byte[]{0x00, 0x45};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (5 == containerNum) {
            sign_fid = new byte[]{0x00, 0x4F};
            enc_fid = new byte[]{0x00, 0x4C};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else if (6 == containerNum) {
            // For example, container 6 returns {0x00,0x56} for signing and {0x00,0x53} for
            // encryption.
            sign_fid = new byte[]{0x00, 0x56};
            enc_fid = new byte[]{0x00, 0x53};
            certFid[0] = sign_fid;
            certFid[1] = enc_fid;
        } else {
            // Negative numbers and anything above 6 return null rather than throwing.
            return null;
        }
        return certFid;
    }

    /**
     * 获取容器对应的密钥区fid
     * @param cardType 卡片类型
     * @param containerNum 容器号 0-6
     * @return 返回密钥对fid数组信息 长度为2   [[公钥fid],[私钥fid]]
     */
    public static byte[][] getKeyPairFid(CryptoDevType cardType, int containerNum) {
        // Row 0 is the public key ID and row 1 the private key ID.
        byte[][] keyPairFid = new byte[2][2];
        byte[] sign_pub_fid;
        byte[] sign_pri_fid;

        // The rule comes from the configured algorithm type via CertHelper.getCertRule and is
        // compared against CertRule.SINGLE in each in-range branch.
        String type = CertHelper.getCertRule(AirCertSdk.getsInstance().getAirCertConfig().getAlgType());

        // An empty certificate type is treated the same as the signature type in the checks below.
        String certType = AirCertSdk.getsInstance().getAirCertConfig().getCertType();

        if (0 == containerNum) {
            // Under the SINGLE rule the pair depends on the certificate type. Under any other rule
            // the signature-type pair is always used.
            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    // Signature-type pair for container 0: public 0x002D and private 0x002E.
                    sign_pub_fid = new byte[]{0x00, 0x2D};
                    sign_pri_fid = new byte[]{0x00, 0x2E};
                } else {
                    // Any other certificate type under SINGLE gets the lower pair, 0x002A and
                    // 0x002B for container 0.
                    sign_pub_fid = new byte[]{0x00, 0x2A};
                    sign_pri_fid = new byte[]{0x00, 0x2B};
                }
            } else {
                // For rules other than SINGLE the certificate type is not consulted, and the same
                // pair as the signature case is returned.
                sign_pub_fid = new byte[]{0x00, 0x2D};
                sign_pri_fid = new byte[]{0x00, 0x2E};
            }

            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;
        } else if (1 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    // Same layout as container 0, shifted by 7: 0x0034 and 0x0035 for the
                    // signature case, 0x0031 and 0x0032 otherwise.
                    sign_pub_fid = new byte[]{0x00, 0x34};
                    sign_pri_fid = new byte[]{0x00, 0x35};
                } else {
                    sign_pub_fid = new byte[]{0x00, 0x31};
                    sign_pri_fid = new byte[]{0x00, 0x32};
                }
            } else {
                sign_pub_fid = new byte[]{0x00, 0x34};
                sign_pri_fid = new byte[]{0x00, 0x35};
            }

            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;

        } else if (2 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    sign_pub_fid = new byte[]{0x00, 0x3B};
                    sign_pri_fid = new byte[]{0x00, 0x3C};
                } else {
                    sign_pub_fid = new byte[]{0x00, 0x38};
                    sign_pri_fid = new byte[]{0x00, 0x39};
                }
            } else {
                sign_pub_fid = new byte[]{0x00, 0x3B};
                sign_pri_fid = new byte[]{0x00, 0x3C};
            }
            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;

        } else if (3 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    sign_pub_fid = new byte[]{0x00, 0x42};
                    sign_pri_fid = new byte[]{0x00, 0x43};
                } else {
                    sign_pub_fid = new byte[]{0x00, 0x3F};
                    sign_pri_fid = new byte[]{0x00, 0x40};
                }
            } else {
                sign_pub_fid = new byte[]{0x00, 0x42};
                sign_pri_fid = new byte[]{0x00, 0x43};
            }
            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;
        } else if (4 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    sign_pub_fid = new byte[]{0x00, 0x49};
                    sign_pri_fid = new byte[]{0x00, 0x4A};
                } else {
                    // Worked case: container 4 with the SINGLE rule and a non-empty, non-signature
                    // certificate type lands here and returns {0x00,0x46} and {0x00,0x47}.
                    sign_pub_fid = new byte[]{0x00, 0x46};
                    sign_pri_fid = new byte[]{0x00, 0x47};
                }
            } else {
                sign_pub_fid = new byte[]{0x00, 0x49};
                sign_pri_fid = new byte[]{0x00, 0x4A};
            }

            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;
        } else if (5 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    sign_pub_fid = new byte[]{0x00, 0x50};
                    sign_pri_fid = new byte[]{0x00, 0x51};
                } else {
                    sign_pub_fid = new byte[]{0x00, 0x4D};
                    sign_pri_fid = new byte[]{0x00, 0x4E};
                }
            } else {
                sign_pub_fid = new byte[]{0x00, 0x50};
                sign_pri_fid = new byte[]{0x00, 0x51};
            }

            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;
        } else if (6 == containerNum) {

            if (type.equals(CertRule.SINGLE)) {
                if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE) || TextUtils.isEmpty(certType)) {
                    sign_pub_fid = new byte[]{0x00, 0x57};
                    sign_pri_fid = new byte[]{0x00, 0x58};
                } else {
                    sign_pub_fid = new byte[]{0x00, 0x54};
                    sign_pri_fid = new byte[]{0x00, 0x55};
                }
            } else {
                // Container 6 under a rule other than SINGLE returns {0x00,0x57} and {0x00,0x58},
                // the last pair in the table.
                sign_pub_fid = new byte[]{0x00, 0x57};
                sign_pri_fid = new byte[]{0x00, 0x58};
            }
            keyPairFid[0] = sign_pub_fid;
            keyPairFid[1] = sign_pri_fid;
        } else {
            // Out-of-range container numbers return null here too, after the configuration values
            // above have already been read.
            return null;
        }
        return keyPairFid;
    }

}
