/*
 * Holds an error code and a message, both nullable and unset by default.
 */
package com.ralvalor.cryptodev.driver.koal

class KoalErrorDetail {
    var error_code: String? = null
    var message: String? = null
}
