/*
 * Extension helpers that add or remove library names in an SkfDriver's skfLibrarySet, one at a
 * time or several at once. The single-name calls return the collection's add or remove result.
 */
package com.ralvalor.cryptodev.driver.skf

import kotlin.ExperimentalStdlibApi

@ExperimentalStdlibApi
fun SkfDriver.addLibrary(libName: String) = skfLibrarySet.add(libName)

@ExperimentalStdlibApi
fun SkfDriver.removeLibrary(libName: String) = skfLibrarySet.remove(libName)

@ExperimentalStdlibApi
fun SkfDriver.addLibraries(vararg libNames: String) {
    libNames.forEach { addLibrary(it) }
}

@ExperimentalStdlibApi
fun SkfDriver.removeLibraries(vararg libNames: String) = skfLibrarySet.removeAll(libNames)
