/*
 * Revocation request: the info part is signed, its Base64 signature goes into sign, and the card
 * type is carried as an int.
 */
package com.ralvalor.aircert.sdk.bean;

/**
 * 吊销证书请求
 */
public class RevokedCertBean {

    private InfoBean info;
    private int cardType;
    private String sign;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public static class InfoBean {

        private String reason;
        private String sn;
        private long time;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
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
            // Builds the exact text that is signed and later verified, so field order, quoting and
            // the unquoted time must not change. For example, reason r, sn 1a and time 5 give
            // {"reason":"r","sn":"1a","time":5}.
            return "{\"reason\":\"" + reason + "\",\"sn\":\"" + sn + "\",\"time\":" + time + "}";
        }
    }
}
