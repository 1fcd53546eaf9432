/*
 * Plain mutable holder for a certificate application: a request string and an identity number at
 * the top level, plus two nested holders for chip details and mobile-terminal details. Each field
 * is a reference that is set and read through its own accessor pair with no checks, so every field
 * is null until its setter runs, and empty strings pass through unchanged.
 */
package com.ralvalor.aircert.sdk.bean;

public class CertApplyBean {

    private String p10;
    private String identityNo;
    /**
     * Stored by reference, so changes made later through the same ChipInfoBean object are visible
     * via getChipInfo, and setting null detaches it.
     */
    private ChipInfoBean chipInfo;
    private MobileInfoBean mobileInfo;

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public ChipInfoBean getChipInfo() {
        return chipInfo;
    }

    public void setChipInfo(ChipInfoBean chipInfo) {
        this.chipInfo = chipInfo;
    }

    public MobileInfoBean getMobileInfo() {
        return mobileInfo;
    }

    public void setMobileInfo(MobileInfoBean mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    /**
     * Static nested, so instances are built on their own and joined to a CertApplyBean only
     * through setChipInfo; its five strings have no format checks.
     */
    public static class ChipInfoBean {

        private String cardType;
        private String imei;
        private String imsi;
        private String phone;
        private String vhsmType;

        public String getCardType() {
            return cardType;
        }

        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        public String getImei() {
            return imei;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public String getImsi() {
            return imsi;
        }

        public void setImsi(String imsi) {
            this.imsi = imsi;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getVhsmType() {
            return vhsmType;
        }

        public void setVhsmType(String vhsmType) {
            this.vhsmType = vhsmType;
        }
    }

    /**
     * Static nested like ChipInfoBean and attached the same way, through setMobileInfo; it carries
     * four unvalidated strings.
     */
    public static class MobileInfoBean {

        private String commType;
        private String osType;
        private String terminalBand;
        private String terminalType;

        public String getCommType() {
            return commType;
        }

        public void setCommType(String commType) {
            this.commType = commType;
        }

        public String getOsType() {
            return osType;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public String getTerminalBand() {
            return terminalBand;
        }

        public void setTerminalBand(String terminalBand) {
            this.terminalBand = terminalBand;
        }

        public String getTerminalType() {
            return terminalType;
        }

        public void setTerminalType(String terminalType) {
            this.terminalType = terminalType;
        }
    }
}
