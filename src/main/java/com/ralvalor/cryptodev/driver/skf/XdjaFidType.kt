/*
 * Classifies an XDJA FID as signing, exchange, or invalid.
 */
package com.ralvalor.cryptodev.driver.skf

enum class XdjaFidType {
    /** FID用于签名 */
    XdjaFidSign,
    /** FID用于加密 */
    XdjaFidExch,
    /** 无效类型 */
    XdjaInvalidType
}
