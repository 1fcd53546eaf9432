/*
 * Certificate verification request carrying the CA algorithm plus two nested parts, identity data
 * and chip data. In the SM2 chip test, Params.getVerifyInfoBean fills caAlg with 2.0 and the chip
 * card type with 2.
 */
package com.ralvalor.aircert.sdk.bean;

/**
 * 校验证书请求
 */
public class VerifyInfoBean {

    private String caAlg;
    private IdCardInfoBean idCardInfo;
    /**
     * The nested beans are plain holders; nothing in this class creates them, so unset parts stay
     * null.
     */
    private ChipInfoBean chipInfo;

    public String getCaAlg() {
        return caAlg;
    }

    public void setCaAlg(String caAlg) {
        this.caAlg = caAlg;
    }

    public IdCardInfoBean getIdCardInfo() {
        return idCardInfo;
    }

    public void setIdCardInfo(IdCardInfoBean idCardInfo) {
        this.idCardInfo = idCardInfo;
    }

    public ChipInfoBean getChipInfo() {
        return chipInfo;
    }

    public void setChipInfo(ChipInfoBean chipInfo) {
        this.chipInfo = chipInfo;
    }

    /**
     * 身份信息
     */
    public static class IdCardInfoBean {

        private int sex;

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }

    /**
     * 芯片信息
     */
    public static class ChipInfoBean {

        /**
         * Card type is a string here, unlike the int cardType of RevokedCertBean; the chip setup
         * in the tests yields 2.
         */
        private String cardType;
        private String vhsmType;
        private String imei;

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getVhsmType() {
            return vhsmType;
        }

        public void setVhsmType(String vhsmType) {
            this.vhsmType = vhsmType;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }
    }
}
