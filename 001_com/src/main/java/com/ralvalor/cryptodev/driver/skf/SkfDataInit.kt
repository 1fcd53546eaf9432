package com.ralvalor.cryptodev.driver.skf

import kotlin.ExperimentalStdlibApi

@ExperimentalStdlibApi
internal fun SkfDriver.addLibrary(libName: String) = skfLibrarySet.add(libName)

@ExperimentalStdlibApi
internal fun SkfDriver.removeLibrary(libName: String) = skfLibrarySet.remove(libName)

@ExperimentalStdlibApi
internal fun SkfDriver.addLibraries(vararg libNames: String) {
    libNames.forEach { addLibrary(it) }
}

@ExperimentalStdlibApi
internal fun SkfDriver.removeLibraries(vararg libNames: String) = skfLibrarySet.removeAll(libNames)
