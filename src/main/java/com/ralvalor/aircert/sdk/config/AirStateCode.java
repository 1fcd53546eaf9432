/*
 * Collects the integer result codes the SDK reports, grouped by operation: network, revocation,
 * certificate checks, application and common codes. The values are not contiguous, so new codes
 * must be checked against all existing ones.
 */
package com.ralvalor.aircert.sdk.config;

public class AirStateCode {
    //网络异常
    public static final int ERROR_CODE_NET = 0x194;// 404
    /**
     * 下载证书相关返回码
     */
    //吊销成功
    public static final int ERROR_CODE_REVOKE_SUCCESS = 1;
    //吊销失败
    public static final int ERROR_CODE_REVOKE_ERROR = 2;

    /**
     * 校验证书相关返回码
     */
    //证书正常
    public static final int ERROR_CODE_CERT_NORMAL = 3;
    //本地无证书
    public static final int ERROR_CODE_CERT_LOCAL_UN_EXIST = 21;
    //证书有问题 错误证书(失效、篡改、不匹配)
    public static final int ERROR_CODE_CERT_ERROR = 22;
    //本地证书signatur错误 无法验证
    public static final int ERROR_CODE_ROOT_CERT_UN_MATCH = 23;

    /**
     * Value 4 does not clash with any other code here, including the server-side empty code 4261
     * further down.
     */
    public static final int ERROR_CODE_CERT_EMPTY = 4;

    /**
     * 申请证书相关返回码
     */
    // 服务有没有该用户
    public static final int ERROR_CODE_IDENTITY = 43;

    /**
     * 通用返回码
     */
    // 卡已存在
    public static final int ERROR_CODE_CARD_EXIST = 0x1061;

    /**
     * 证书不存在（服务端的）
     */
    public static final int ERROR_CODE_SERVER_CERT_EMPTY = 4261;
}
