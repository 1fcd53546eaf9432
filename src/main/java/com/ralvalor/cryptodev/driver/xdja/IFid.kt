/*
 * Maps a container index to the two-byte identifier of one stored object in that container.
 * XDJA_FID_ARRAY holds ten containers, indices 0 to 9. Each container has an encryption row and a
 * signature row of three bytes each, ordered certificate, public key, private key. Each of the six
 * IFid objects fixes a row and a column, and on every call builds a new array whose first byte is
 * 0 and whose second byte is the table entry. A containerId outside 0 to 9 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.ralvalor.cryptodev.driver.xdja

interface IFid {

    fun getFid(containerId: Int): ByteArray

    companion object {
        /**
         * Indexed as [containerId][0 encryption, 1 signature][0 certificate, 1 public key, 2
         * private key]; the inner byte arrays are mutable, so writing into one changes every later
         * lookup.
         */
        val XDJA_FID_ARRAY = arrayOf(arrayOf(byteArrayOf(0x29, 0x2A, 0x2B), // 加密证书    加密公钥   加密密钥
                byteArrayOf(0x2C, 0x2D, 0x2E)),
                // 签名证书   签名公钥   签名密钥
                arrayOf(byteArrayOf(0x30, 0x31, 0x32),
                        byteArrayOf(0x33, 0x34, 0x35)),
                arrayOf(byteArrayOf(0x37, 0x38, 0x39),
                        byteArrayOf(0x3A, 0x3B, 0x3C)),
                arrayOf(byteArrayOf(0x3E, 0x3F, 0x40),
                        byteArrayOf(0x41, 0x42, 0x43)),
                arrayOf(byteArrayOf(0x45, 0x46, 0x47),
                        byteArrayOf(0x48, 0x49, 0x4A)),
                arrayOf(byteArrayOf(0x4C, 0x4D, 0x4E),
                        byteArrayOf(0x4F, 0x50, 0x51)),
                arrayOf(byteArrayOf(0x53, 0x54, 0x55),
                        byteArrayOf(0x56, 0x57, 0x58)),
                arrayOf(byteArrayOf(0x5A, 0x5B, 0x5C),
                        byteArrayOf(0x5D, 0x5E, 0x5F)),
                arrayOf(byteArrayOf(0x61, 0x62, 0x63),
                        byteArrayOf(0x64, 0x65, 0x66)),
                arrayOf(byteArrayOf(0x68, 0x69, 0x6A),
                        byteArrayOf(0x6B, 0x6C, 0x6D)))

        /**
         * Encryption certificate, column 0 of row 0: getFid(1) returns {0x00, 0x30}.
         */
        val ExchangeCertFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][0][0]
                return fid
            }
        }

        /**
         * The private key sits in column 2 and the public key in column 1, so this object and
         * ExchangePubkeyFid differ only in that index.
         */
        val ExchPrikeyFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][0][2]
                return fid
            }
        }

        val ExchangePubkeyFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][0][1]
                return fid
            }
        }

        /**
         * Signature objects use row 1: getFid(0) returns {0x00, 0x2C}.
         */
        val SignCertFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][1][0]
                return fid
            }
        }

        val SignPubkeyFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][1][1]
                return fid
            }
        }

        val SignPrikeyFid: IFid = object : IFid {
            override fun getFid(containerId: Int): ByteArray {
                val fid = ByteArray(2)
                fid[0] = 0
                fid[1] = XDJA_FID_ARRAY[containerId][1][2]
                return fid
            }
        }
    }
}
