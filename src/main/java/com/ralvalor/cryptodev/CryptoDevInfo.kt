package com.ralvalor.cryptodev

import java.io.Serializable

/**
 * Identity is the four lateinit fields, so equals and hashCode read only those and throw if any is
 * unset.
 */
class CryptoDevInfo : Serializable, Cloneable {
    lateinit var cardId: String//设备序列号，相同却驱动的序列号不能相同
    lateinit var driver: String//驱动全类名
    lateinit var type: CryptoDevType//设备类型
    lateinit var factory: CryptoDevFactory//设备厂商
    /**
     * Not used by equals or hashCode, and not printed by toString.
     */
    var skfDevNameArr: ByteArray? = null
    var privateData: Any? = null

    /**
     * Reading any unset lateinit field here throws UninitializedPropertyAccessException.
     */
    override fun toString(): String {
        return "CryptoDevInfo{" +
                "cardId='" + cardId + '\'' + ", driver='" + driver + '\'' +
                ", type=" + type +
                ", factory=" + factory +
                ", privateData=" + privateData +
                '}'
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Object.clone makes a shallow copy, so the clone shares skfDevNameArr and privateData
        // with the original.
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        // A null or non-CryptoDevInfo argument yields false.
        val param = other as? CryptoDevInfo ?: return false
        if(this.cardId!=param.cardId||this.driver!=param.driver||this.type!=param.type
                ||this.factory!= param.factory){
            return false
        }
        else
        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        var result = cardId.hashCode()
        result = 31 * result + driver.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + factory.hashCode()
        return result
    }

}
