/*
 * Report of a certificate that could not be written to the device: the info part is signed, its
 * Base64 signature is stored in sign, and the card type is a string.
 */
package com.ralvalor.aircert.sdk.bean;

/**
 * 证书写入失败上报
 */
public class WriteFailBean {

    private InfoBean info;
    private String sign;
    private String cardType;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public static class InfoBean {

        private String sn;
        private String status;
        private long time;

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * 被签名的文本，格式固定
         */
        @Override
        public String toString() {
            // Exact signed text with a fixed field order. For example, sn 1a, status s and time 5
            // give {"sn":"1a","status":"s","time":5}; any change to the format breaks verification
            // of existing signatures.
            return "{\"sn\":\"" + sn + "\",\"status\":\"" + status + "\",\"time\":" + time + "}";
        }
    }
}
