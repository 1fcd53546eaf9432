/*
 * Builds the request beans the SDK sends for identity verification, certificate application,
 * write-failure reporting and revocation. Each builder reads the crypto device info held in
 * DeviceCache and turns its type into a card type with DeviceWrapper.convertCardType. The two
 * signed requests also pass the configured container number to OperateCertHelper, which reads the
 * serial number or signs with that container. The class keeps no state of its own. Every builder
 * expects the cache to already hold a CryptoDevInfo, because its type is read without a null
 * check.
 */
package com.ralvalor.aircert.sdk.net;

import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.bean.CertApplyBean;
import com.ralvalor.aircert.sdk.bean.CertDetailInfoBean;
import com.ralvalor.aircert.sdk.bean.RevokedCertBean;
import com.ralvalor.aircert.sdk.bean.VerifyInfoBean;
import com.ralvalor.aircert.sdk.bean.WriteFailBean;
import com.ralvalor.aircert.sdk.device.CertHelper;
import com.ralvalor.aircert.sdk.device.DeviceCache;
import com.ralvalor.aircert.sdk.device.DeviceWrapper;
import com.ralvalor.aircert.sdk.device.OperateCertHelper;
import com.ralvalor.aircert.sdk.util.DeviceUtil;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.initvhsm.utils.NetVhsmDeviceIdUtils;

public class Params {
    /**
     * 虚拟安全密码模块标志，1：为虚拟安全模块类型
     */
    public static final String REQUEST_PARAM_ONLINE_VHSM = "1";

    /**
     * @return 校验证书时所需要的参数
     */
    public static VerifyInfoBean getVerifyInfoBean() {

        // Only the algorithm, an ID-card part with just the sex field filled, and the chip part
        // are set here.
        VerifyInfoBean verifyInfoBean = new VerifyInfoBean();
        verifyInfoBean.setCaAlg(CertHelper.getAlgType());
        /** 身份信息 参数类*/
        VerifyInfoBean.IdCardInfoBean idCardInfoBean = new VerifyInfoBean.IdCardInfoBean();
        idCardInfoBean.setSex(1);

        verifyInfoBean.setIdCardInfo(idCardInfoBean);
        /** 芯片信息 参数类*/
        VerifyInfoBean.ChipInfoBean chipInfoBean = new VerifyInfoBean.ChipInfoBean();
        CryptoDevInfo cryptoDevInfo = DeviceCache.getsInstance().getCacheCryptoDevInfo();
        // The raw device type is mapped through convertCardType and sent as its decimal string
        // form.
        chipInfoBean.setCardType(String.valueOf(DeviceWrapper.convertCardType(cryptoDevInfo.getType().getType())));

        //软设备通过NetVhsmDeviceIdUtils 去读取设备ID
        if (cryptoDevInfo.getType().getType() == CryptoDevType.DEV_TYPE_Soft.getType()){
            // Soft devices are flagged as an online virtual module and identified by the ID from
            // NetVhsmDeviceIdUtils, read with the SDK context, instead of the handset IMEI.
            chipInfoBean.setVhsmType(REQUEST_PARAM_ONLINE_VHSM);
            chipInfoBean.setImei(NetVhsmDeviceIdUtils.getDevId(AirCertSdk.getsInstance().getContext()));
        } else {
            // Any other device type sends the handset IMEI and leaves the virtual module flag
            // unset.
            chipInfoBean.setImei(DeviceUtil.getIMEI());
        }
        verifyInfoBean.setChipInfo(chipInfoBean);

        return verifyInfoBean;
    }

    /**
     * @param request p10请求
     * @return 申请证书时所需要的参数
     */
    public static CertApplyBean getCertApplyBean(String request, String phone) {
        /** certApplyBean 证书申请参数类*/
        CertApplyBean certApplyBean = new CertApplyBean();

        // The caller's P10 request string is passed through unchanged.
        certApplyBean.setP10(request);

        CertApplyBean.ChipInfoBean chipInfoBean = new CertApplyBean.ChipInfoBean();
        // Unlike the verification request, this one always sends IMEI and IMSI from DeviceUtil,
        // whatever the device type.
        chipInfoBean.setCardType(String.valueOf(DeviceWrapper.convertCardType(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType().getType())));
        chipInfoBean.setImei(DeviceUtil.getIMEI());
        chipInfoBean.setImsi(DeviceUtil.getIMSI());
        chipInfoBean.setPhone(phone);
        certApplyBean.setChipInfo(chipInfoBean);

        CertApplyBean.MobileInfoBean mobileInfoBean = new CertApplyBean.MobileInfoBean();
        // The operator value from DeviceUtil is sent as its string form.
        mobileInfoBean.setCommType(String.valueOf(DeviceUtil.getOperator()));
        mobileInfoBean.setTerminalBand(DeviceUtil.getBrand());
        mobileInfoBean.setTerminalType("1");
        certApplyBean.setMobileInfo(mobileInfoBean);
        // The same phone argument fills both the chip phone field and the identity number.
        certApplyBean.setIdentityNo(phone);

        return certApplyBean;
    }

    /**
     * @return 证书写入失败上报时所需要的参数
     */
    public static WriteFailBean getWriteFailBean(String cert) {
        /** writeFailBean 写入失败参数类*/
        WriteFailBean writeFailBean = new WriteFailBean();
        WriteFailBean.InfoBean infoBean = new WriteFailBean.InfoBean();

        // One helper instance serves both the serial-number lookup and the signing below.
        OperateCertHelper operateCertHelper = new OperateCertHelper();
        //根据证书获取sn
        String sn = operateCertHelper.getSn(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType(), AirCertSdk.getsInstance().getAirCertConfig().getContainerNum(), cert);
        infoBean.setSn(sn);
        infoBean.setStatus("1");
        // Time is sent as epoch milliseconds taken when the bean is built.
        infoBean.setTime(System.currentTimeMillis());
        writeFailBean.setInfo(infoBean);

        // The signature covers infoBean.toString() only after sn, status and time are set.
        // Changing the info after this line would leave the sign computed over the earlier text.
        String sign = operateCertHelper.signData(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType(), AirCertSdk.getsInstance().getAirCertConfig().getContainerNum(), infoBean.toString());
        writeFailBean.setSign(sign);
        int cardType = DeviceWrapper.convertCardType(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType().getType());
        // Here the card type is sent as a string, while the revocation request takes it as an int.
        writeFailBean.setCardType(String.valueOf(cardType));
        return writeFailBean;
    }

    /**
     * 吊销证书请求参数
     */
    public static RevokedCertBean getRevokedCertBean(){
        CertDetailInfoBean certDetailInfoBean = CertHelper.readCertInfo();

        RevokedCertBean certBean = new RevokedCertBean();
        RevokedCertBean.InfoBean infoBean = new RevokedCertBean.InfoBean();
        //吊销原因
        infoBean.setReason("");
        // readCertInfo may yield null, and the serial number then falls back to an empty string
        // rather than failing.
        infoBean.setSn((certDetailInfoBean != null ? certDetailInfoBean.getSn() : ""));
        infoBean.setTime(System.currentTimeMillis());
        certBean.setInfo(infoBean);
        int cardType = DeviceWrapper.convertCardType(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType().getType());
        certBean.setCardType(cardType);
        OperateCertHelper operateCertHelper = new OperateCertHelper();
        // As in the write-failure report, signing happens after all info fields are set, so the
        // sign matches the info sent.
        String sign = operateCertHelper.signData(DeviceCache.getsInstance().getCacheCryptoDevInfo().getType(), AirCertSdk.getsInstance().getAirCertConfig().getContainerNum(),  infoBean.toString());
        certBean.setSign(sign);
        return certBean;
    }

}
