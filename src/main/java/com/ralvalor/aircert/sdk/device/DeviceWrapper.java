/*
 * Connects the SDK config to the crypto device manager. It maps the configured card type to a
 * driver device type, finds the matching device info, opens device instances, and reads and parses
 * certificates from container files. Device lookups and instance creation first block until the
 * manager's scan ends. Each read opens an instance through getCryptoInstance, calls readCert and
 * closes it. readCertFromContainer picks the file by certificate type, and readBytesToCert turns
 * the bytes into a CertDetailInfoBean. The VHSM card type skips scanning and builds its device
 * info locally.
 */
package com.ralvalor.aircert.sdk.device;

import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.bean.CertDetailInfoBean;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.util.FidUtil;
import com.ralvalor.aircert.sdk.util.SdkLog;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;
import com.ralvalor.cryptodev.driver.xdja.XdjaDevExtraInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceWrapper {

    /**
     * For VHSM, returns a locally built soft device. Otherwise it scans and looks up the map by
     * the driver type code of the configured card, returning null when no device, or none of that
     * type, is found. For example, card type 2 (TF card) maps to DEV_TYPE_SdCard, whose getType()
     * key selects the SD card entry.
     */
    public static CryptoDevInfo getCurrentDevInfo() {
        if (AirCertSdk.getsInstance().getAirCertConfig().getCardType() == AirCertConstant.DEV_TYPE_VHSM ) {
            return getVhsmCryptoDev();
        } else {
            Map<Integer, CryptoDevInfo> map = getDevInfo();
            if (map == null ||map.size()==0){
                return null;
            }
            return map.get(DeviceWrapper.getDeviceCryType(AirCertSdk.getsInstance().getAirCertConfig().getCardType()).getType());
        }
    }

    /**
     * Builds the descriptor without scanning: the card ID comes from NetVHSMHandle, with the
     * chip-manager driver, the soft device type, and the extra info that setType returns as
     * private data.
     */
    public static CryptoDevInfo getVhsmCryptoDev() {
        CryptoDevInfo cryptoDevInfo = new CryptoDevInfo();
        cryptoDevInfo.setCardId(NetVHSMHandle.getNetVhsmCardId(AirCertSdk.getsInstance().getContext()));
        cryptoDevInfo.setDriver(ChipManagerDriver.DRIVER_NAME);
        cryptoDevInfo.setType(CryptoDevType.DEV_TYPE_Soft);
        cryptoDevInfo.setFactory(CryptoDevFactory.FACTORY_XDJA);
        XdjaDevExtraInfo extraInfo = new XdjaDevExtraInfo();
        cryptoDevInfo.setPrivateData(extraInfo.setType(0x20));
        return cryptoDevInfo;
    }

    /**
     * Unknown codes fall back to the soft type, as VHSM does, so a bad config value does not throw
     * here.
     */
    public static CryptoDevType getDeviceCryType(@AirCertConstant.DEV_TYPE int type) {
        CryptoDevType cryptoDevType;
        switch (type) {
            case AirCertConstant.DEV_TYPE_CHIP:
                cryptoDevType = CryptoDevType.DEV_TYPE_Chip;
                break;
            case AirCertConstant.DEV_TYPE_SIM_CARD:
                cryptoDevType = CryptoDevType.DEV_TYPE_SimKey;
                break;
            case AirCertConstant.DEV_TYPE_TF_CARD:
                cryptoDevType = CryptoDevType.DEV_TYPE_SdCard;
                break;
            case AirCertConstant.DEV_TYPE_VHSM:
                cryptoDevType = CryptoDevType.DEV_TYPE_Soft;
                break;
            default:
                cryptoDevType = CryptoDevType.DEV_TYPE_Soft;
                break;
        }
        return cryptoDevType;

    }

    /**
     * Keys the map by each type's integer code. If two devices share a type, the later one in the
     * list replaces the earlier one. Returns an empty map, never null, when nothing is found.
     */
    public static Map<Integer, CryptoDevInfo> getDevInfo() {

        //等待扫描设备
        scanningDevice();

        Map<Integer, CryptoDevInfo> mapDevice = new HashMap<>();
        List<CryptoDevInfo> listDev = getDeviceList();

        if (listDev != null && listDev.size() > 0) {
            for (CryptoDevInfo info : listDev) {
                switch (info.getType()) {
                    case DEV_TYPE_SdCard:
                        mapDevice.put(CryptoDevType.DEV_TYPE_SdCard.getType(), info);
                        break;
                    case DEV_TYPE_Chip:
                        mapDevice.put(CryptoDevType.DEV_TYPE_Chip.getType(), info);
                        break;
                    case DEV_TYPE_SimKey:
                        mapDevice.put(CryptoDevType.DEV_TYPE_SimKey.getType(), info);
                        break;
                    case DEV_TYPE_Soft:
                        mapDevice.put(CryptoDevType.DEV_TYPE_Soft.getType(), info);
                        break;
                    // Device types other than these four are left out of the map.
                    default:
                        break;
                }
            }

            return mapDevice;
        }
        return mapDevice;
    }

    /**
     * 扫描设备： 进程一直等扫描，设备扫描一直找不到， 应用就一直等着返回
     */
    private static void scanningDevice() {
        // Polls every 100 ms while the manager is scanning, with no timeout, so callers block
        // until the scan ends.
        boolean b = CryptoDevManager.getInstance().isScanning();
        while (b) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // The catch clears the interrupt flag, so it is set again here to keep the
                // interruption visible to the caller; the loop then stops waiting early.
                Thread.currentThread().interrupt();
                break;
            }
            b = CryptoDevManager.getInstance().isScanning();
        }
    }

    private static List<CryptoDevInfo> getDeviceList() {
        List<CryptoDevInfo> listDev = CryptoDevManager.getInstance().getCryptoDevInfos();
        // An empty list becomes null here; getDevInfo treats null and empty the same way.
        if (listDev.size() <= 0) {
            return null;
        }
        return listDev;
    }

    /**
     * The signing label reads fids[0] and the encryption label reads fids[1]. Any other type tries
     * signing first and falls back to encryption only when that gives null. Unlike the helpers
     * around it, this is an instance method.
     */
    public CertDetailInfoBean readCertFromContainer(CryptoDevType type, int containerNum) {
        //读取证书
        String certType = AirCertSdk.getsInstance().getAirCertConfig().getCertType();
        byte[] fid = null;
        byte[][] fids = FidUtil.getCertFid(containerNum);
        if (certType.equals(AirCertConstant.CERT_TYPE_SIGNATURE)) {
            fid = fids[0];
            return readCertFromFid(type, fid);
        } else if (certType.equals(AirCertConstant.CERT_TYPE_ENCRYPTION)) {
            fid = fids[1];
            return readCertFromFid(type, fid);
        } else {
            CertDetailInfoBean certDetailInfoBean = readCertFromFid(type, fids[0]);
            if (certDetailInfoBean == null) {
                certDetailInfoBean = readCertFromFid(type, fids[1]);
            }
            return certDetailInfoBean;
        }
    }

    /**
     * Returns null when the device cannot be opened or readCert fails. Parsing uses certbuff,
     * which readCertBytes fills in place; the returned reference is that same array.
     */
    private CertDetailInfoBean readCertFromFid(CryptoDevType type, byte[] fid) {
        byte[] certbuff = new byte[2048];
        byte[] certBytes = null;
        int[] len = new int[1];
        certBytes = readCertBytes(type, fid, certbuff, len);
        if (certBytes == null) {
            return null;
        }
        return readBytesToCert(fid, certbuff, len);
    }

    /**
     * Opens a new instance, reads fid into the caller's buffer with len as the out-parameter, and
     * closes the instance before checking the result. Returns the buffer when the result is zero
     * and null otherwise.
     */
    public byte[] readCertBytes(CryptoDevType type, byte[] fid, byte[] certbuff, int[] len) {
        CryptoInstance cryptoInstance = getCryptoInstance(type);
        if (cryptoInstance == null) {
            return null;
        }
        int result = cryptoInstance.readCert(fid, certbuff, len);
        cryptoInstance.close();
        if (result != 0) {
            return null;
        }
        return certbuff;
    }

    private CertDetailInfoBean readBytesToCert(byte[] fid, byte[] certbuff, int[] len) {
        // Empty arrays mean there is nothing to parse. fid must also hold at least two bytes,
        // because the certificate ID is copied from its first two bytes.
        if (fid.length == 0 || certbuff.length == 0 || len.length == 0) {
            return null;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            ByteArrayInputStream bin = new ByteArrayInputStream(certbuff);
            // Uses the platform's default X.509 provider, unlike CertHelper, which passes a
            // BouncyCastle instance.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(bin);
            CertDetailInfoBean certDetailInfo = new CertDetailInfoBean();
            certDetailInfo.setIssuerOrg(cert.getIssuerX500Principal().getName());
            certDetailInfo.setIssuerCn(cert.getIssuerDN().getName());
            certDetailInfo.setSubjectOrg(cert.getSubjectX500Principal().getName());
            certDetailInfo.setSubjectCn(cert.getSubjectDN().getName());
            certDetailInfo.setAlg(cert.getSigAlgName());
            certDetailInfo.setVer(cert.getVersion());

            // 证书ID取自fid前两字节
            System.arraycopy(fid, 0, certDetailInfo.getCertId(), 0, 2);

            // Validity is shown as "yyyy.MM.dd - yyyy.MM.dd", and the raw dates are also kept
            // below.
            certDetailInfo.setIndate(formatter.format(cert.getNotBefore())
                    + " - " + formatter.format(cert.getNotAfter()));
            certDetailInfo.setNotBefore(cert.getNotBefore());
            certDetailInfo.setNotAfter(cert.getNotAfter());
            // The serial number is stored as lowercase hex without leading zeros; for example, 255
            // becomes "ff".
            certDetailInfo.setSn(cert.getSerialNumber().toString(16));
            // Passes on the one-element len array filled by the device read.
            certDetailInfo.setCertLen(len);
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
     * Waits for scanning, creates an instance through the chip-manager driver and opens it.
     * Returns null if creation throws, gives null, or open returns non-zero. A returned instance
     * is already open; every caller in this document closes it after one operation.
     */
    public static CryptoInstance getCryptoInstance(CryptoDevType type) {
        //等待扫描设备
        scanningDevice();

        CryptoInstance cryptoDev;
        try {
            cryptoDev = CryptoDevManager.getInstance().createInstance(ChipManagerDriver.DRIVER_NAME, type);
        } catch (Exception e) {
            SdkLog.loge("220 DeviceWrapper getCryptoInstance : " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        if (cryptoDev == null) {
            return null;
        }
        int result = cryptoDev.open();
        if (result != 0) {
            return null;
        }
        return cryptoDev;
    }


    /**
     * Maps 0→3, 1→2, 3→6 and 5→7; every other input, including 2 and 4, returns -1.
     */
    public static int convertCardType(int type) {
        switch (type) {
            case 0:
                return 3;
            case 1:
                return 2;
            case 3:
                return 6;
            case 5:
                return 7;
        }
        return -1;
    }
    /**
     * Returns -1 when the device cannot be opened, otherwise the device's verifyPIN result. An
     * empty pin falls back to the default PIN. The role is 17 for containers 4 and 6 and 1 for all
     * others, so container 2 verifies with role 1.
     */
    public static int verifyPin(CryptoDevType type, int containerNo, String pin){
        CryptoInstance cryptoInstance = getCryptoInstance(type);
        if (cryptoInstance == null){
            return -1;
        }
        if (pin.isEmpty()){
            pin = CertHelper.getPin();
        }
        int result = cryptoInstance.verifyPIN(pin, CertHelper.getRole(containerNo));
        cryptoInstance.close();
        return result;
    }
}
