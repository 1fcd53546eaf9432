/*
 * Holds an SKF version of two signed bytes, printed as major.minor.
 */
package com.dalrolio

/**
 * SKF 版本结构：主版本号、次版本号各一个字节
 */
class Version {
    var major: Byte = 0
    var minor: Byte = 0

    override fun toString(): String {
        return "$major.$minor"
    }
}
