/* Stand-in for XDJA's chip-manager client: FID and certificate helpers. */
package com.ralvalor.multichip.jniapi;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class Arithmetic {
    /**
     * The FID of a container's key or certificate, in the layout of XdjaDevDriver.xdja_fid_array
     * (seven FIDs a container from 00 29: exchange certificate, public, private key, then signing).
     * @param type 0 signing public key, 1 signing private key, 2 signing certificate,
     *             3 exchange public key, 4 exchange private key, 5 exchange certificate
     */
    public static byte[] convertToFid(int containNo, int type) {
        int slot = (type < 3 ? 3 : 0) + new int[]{1, 2, 0}[type % 3];
        return new byte[]{0, (byte) (0x29 + 7 * containNo + slot)};
    }

    public static X509Certificate getX509Certificate(byte[] cert, int len) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert, 0, len));
        } catch (Exception e) {
            return null;
        }
    }
}
