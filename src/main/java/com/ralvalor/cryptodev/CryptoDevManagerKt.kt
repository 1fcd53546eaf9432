/*
 * Holds the process-wide string label set, which defaults to the StringCHN resources.
 */
@file:JvmName("CryptoDevManagerKt")

package com.ralvalor.cryptodev

import com.ralvalor.cryptodev.resource.StringCHN
import com.ralvalor.cryptodev.resource.StringLabels

var STRINGRES: StringLabels = StringCHN
