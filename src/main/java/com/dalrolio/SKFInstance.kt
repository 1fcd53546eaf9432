/*
 * Declares the Kotlin side of a JNI bridge to an SKF-style security-device library: each operation
 * is an external function whose body lives in the native library loaded when an instance is built.
 * Calls chain through Long handles that earlier calls return in one-element LongArray
 * out-parameters: ConnectDev yields a device handle, OpenApplication or CreateApplication turn
 * that into an application handle, and OpenContainer or CreateContainer turn that into a container
 * handle. Key, hash, MAC and agreement handles come from later calls in the same way. Every
 * function returns an Int status, and any other results are written into arrays or blob objects
 * the caller supplies.
 */
package com.dalrolio

/**
 * SKF安全设备接口Wrapper Java Native Interface方法定义说明
 * 此类定义了对应的SKF安全文件接口中的函数，用于实现Android与安全设备加密级模块的交互。
 */
class SKFInstance {

    private var libName: String? = null

    /**
     * Takes the library name as a String, while every later call passes names as ByteArray, so the
     * caller chooses the text encoding of device, application, file and container names.
     */
    external fun init(libName: String): Int

    external fun destroy(): Int

    /**
     * Kotlin cannot pass an Int or Long by reference, so results come back through caller-made
     * one-element IntArray or LongArray values, as with pulDevNameLen and pulEvent here. The same
     * pattern holds throughout the class.
     */
    external fun WaitForDevEvent(
        szDevName: ByteArray,
        pulDevNameLen: IntArray,
        pulEvent: IntArray
    ): Int

    external fun CancelWaitForDevEvent(): Int

    /**
     * bPresent is an Int rather than a Boolean, so the TRUE (1) and FALSE (0) constants fit it.
     * szNameList is nullable, so a caller may pass no buffer, and pulSize carries the size in its
     * single element. The same nullable-buffer and IntArray pair recurs in the other Enum calls,
     * ExportCertificate, RSASignData, ExportPublicKey and the one-shot crypto calls.
     */
    external fun EnumDev(bPresent: Int, szNameList: ByteArray?, pulSize: IntArray): Int

    /**
     * The handle written into phDdev is the hDev that the device-level calls below take, and
     * DisConnectDev takes it back.
     */
    external fun ConnectDev(szName: ByteArray, phDdev: LongArray): Int

    external fun DisConnectDev(hDev: Long): Int

    external fun GetDevState(szDevName: ByteArray, pulDevState: IntArray): Int

    external fun SetLabel(hDev: Long, szLabel: ByteArray): Int

    /**
     * DevInfo is passed in by the caller, and the return is only a status, so any device data can
     * reach Kotlin only through that object's state.
     */
    external fun GetDevInfo(hDev: Long, pDevInfo: DevInfo): Int

    external fun LockDev(hDev: Long, ulTimeOut: Int): Int

    external fun UnlockDev(hDev: Long): Int

    /**
     * The command length is passed separately and is not read from pbCommand.size here. The reply
     * comes back in pbData, which the caller allocates, with its length in pulDataLen.
     */
    external fun Transmit(
        hDev: Long,
        pbCommand: ByteArray,
        ulCommandLen: Int,
        pbData: ByteArray,
        pulDataLen: IntArray
    ): Int

    external fun ChangeDevAuthKey(hDev: Long, pbKeyValue: ByteArray, ulKeyLen: Int): Int

    external fun DevAuth(hDev: Long, pbAuthData: ByteArray, ulLen: Int): Int

    external fun ChangePIN(
        hApplication: Long,
        ulPINType: Int,
        szOldPin: ByteArray,
        szNewPin: ByteArray,
        pulRetryCount: IntArray
    ): Int

    external fun GetPINInfo(
        hApplication: Long,
        ulPINType: Int,
        pulMaxRetryCount: IntArray,
        pulRemainRetryCount: IntArray,
        pbDefaultPin: IntArray
    ): Int

    /**
     * ulPINType takes ADMIN_TYPE (0) or USER_TYPE (1). For example, checking a user PIN is
     * VerifyPIN(hApp, USER_TYPE, pinBytes, IntArray(1)), with the retry count returned in that
     * array's only element.
     */
    external fun VerifyPIN(
        hApplication: Long,
        ulPINType: Int,
        szPIN: ByteArray,
        pulRetryCount: IntArray
    ): Int

    external fun UnblockPIN(
        hApplication: Long,
        szAdminPIN: ByteArray,
        szNewUserPIN: ByteArray,
        pulRetryCount: IntArray
    ): Int

    external fun ClearSecureState(hApplication: Long): Int

    /**
     * The PINs are ByteArray, while the retry counts and dwCreateFileRights are plain Ints. The
     * SECURE_ rights constants, such as SECURE_USER_ACCOUNT (0x10) or SECURE_ANYONE_ACCOUNT
     * (0xFF), are Ints of that kind. The new handle returns in phApplication, as with
     * OpenApplication.
     */
    external fun CreateApplication(
        hDev: Long,
        szAppName: ByteArray,
        szAdminPin: ByteArray,
        dwAdminPinRetryCount: Int,
        szUserPin: ByteArray,
        dwUserPinRetryCount: Int,
        dwCreateFileRights: Int,
        phApplication: LongArray
    ): Int

    external fun EnumApplication(
        hDev: Long,
        szAppName: ByteArray?,
        pulSize: IntArray
    ): Int

    external fun DeleteApplication(hDev: Long, szAppName: ByteArray): Int

    external fun OpenApplication(
        hDev: Long,
        szAppName: ByteArray,
        phApplication: LongArray
    ): Int

    external fun CloseApplication(hApplication: Long): Int

    external fun CreateFile(
        hApplication: Long,
        szFileName: ByteArray,
        ulFileSize: Int,
        ulReadRights: Int,
        ulWriteRights: Int
    ): Int

    external fun DeleteFile(hApplication: Long, szFileName: ByteArray): Int

    external fun EnumFiles(hApplication: Long, szFileList: ByteArray?, pulSize: IntArray): Int

    external fun GetFileInfo(
        hApplication: Long,
        szFileName: ByteArray,
        pFileInfo: FileAttribute
    ): Int

    /**
     * A Kotlin array cannot be resized from native code, so pbOutData must already exist.
     * ulOfffset (spelled as it stands) and ulSize pick the span, and pulOutLen carries the count
     * back.
     */
    external fun ReadFile(
        hApplication: Long,
        szFileName: ByteArray,
        ulOfffset: Int,
        ulSize: Int,
        pbOutData: ByteArray,
        pulOutLen: IntArray
    ): Int

    external fun WriteFile(
        hApplication: Long,
        szFileName: ByteArray,
        ulOfffset: Int,
        pbData: ByteArray,
        ulSize: Int
    ): Int

    external fun CreateContainer(
        hApplication: Long,
        szContainerName: ByteArray,
        pbContainer: LongArray
    ): Int

    external fun DeleteContainer(
        hApplication: Long,
        szContainerName: ByteArray
    ): Int

    external fun EnumContainer(
        hApplication: Long,
        szContainerName: ByteArray?,
        pulSize: IntArray
    ): Int

    external fun OpenContainer(
        hApplication: Long,
        szContainerName: ByteArray,
        pbContainer: LongArray
    ): Int

    external fun CloseContainer(hContainer: Long): Int

    external fun GetContainerType(hContainer: Long, pulContainerType: IntArray): Int

    /**
     * bSignFlag is an Int, matching the TRUE and FALSE constants, and ExportCertificate and
     * ExportPublicKey take it the same way.
     */
    external fun ImportCertificate(
        hContainer: Long,
        bSignFlag: Int,
        pbCert: ByteArray,
        ulCertLen: Int
    ): Int

    external fun ExportCertificate(
        hContainer: Long,
        bSignFlag: Int,
        pbCert: ByteArray?,
        pulCertLen: IntArray
    ): Int

    external fun GenRandom(
        hDev: Long,
        pbRandom: ByteArray,
        ulRandomLen: Int
    ): Int

    /**
     * Takes a device handle, not a container handle, and fills an RsaPrivateKeyBlob that the
     * caller holds. GenRSAKeyPair, by contrast, takes a container handle and gets back only an
     * RsaPublicKeyBlob.
     */
    external fun GenExtRSAKey(
        hDev: Long,
        ulBitsLen: Int,
        pBlob: RsaPrivateKeyBlob
    ): Int

    external fun GenRSAKeyPair(
        hContainer: Long,
        ulBitsLen: Int,
        pBlob: RsaPublicKeyBlob
    ): Int

    external fun ImportRSAKeyPair(
        hContainer: Long,
        ulSymAlgId: Int,
        pbWrappedKey: ByteArray,
        ulWrappedKeyLen: Int,
        pbEncryptedData: ByteArray,
        ulEncryptedDataLen: Int
    ): Int

    external fun RSASignData(
        hContainer: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        pbSignature: ByteArray?,
        pulSignLen: IntArray
    ): Int

    external fun RSAVerify(
        hDev: Long,
        pRSAPubKeyBlob: RsaPublicKeyBlob,
        pbData: ByteArray,
        ulDataLen: Int,
        pbSignature: ByteArray,
        ulSignLen: Int
    ): Int

    external fun RSAExportSessionKey(
        hContainer: Long,
        ulAlgId: Int,
        pPubKey: RsaPublicKeyBlob,
        pbData: ByteArray,
        pulDataLen: IntArray,
        phSessionKey: LongArray
    ): Int

    external fun ExtRSAPubKeyOperation(
        hDev: Long,
        pRSAPubKeyBlob: RsaPublicKeyBlob,
        pbInput: ByteArray,
        ulInputLen: Int,
        pbOutput: ByteArray?,
        pulOutputLen: IntArray
    ): Int

    external fun ExtRSAPriKeyOperation(
        hDev: Long,
        pRSAPriKeyBlob: RsaPrivateKeyBlob,
        pbInput: ByteArray,
        ulInputLen: Int,
        pbOutput: ByteArray?,
        pulOutputLen: IntArray
    ): Int

    external fun GenECCKeyPair(
        hContainer: Long,
        ulAlgId: Int,
        pBlob: EccPublicKeyBlob
    ): Int

    /**
     * Unlike ImportRSAKeyPair, which takes a wrapped key and encrypted data as raw byte arrays
     * with lengths, this call takes the whole import as one EnvelopedKeyBlob object.
     */
    external fun ImportECCKeyPair(
        hContainer: Long,
        pEenvlopedKeyBlob: EnvelopedKeyBlob
    ): Int

    external fun ECCSignData(
        hContainer: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        pSignature: EccSignatureBlob
    ): Int

    external fun ECCVerify(
        hDev: Long,
        pECCPubKeyBlob: EccPublicKeyBlob,
        pbData: ByteArray,
        ulDataLen: Int,
        pSignature: EccSignatureBlob
    ): Int

    external fun ECCExportSessionKey(
        hContainer: Long,
        ulAlgId: Int,
        pPubKey: EccPublicKeyBlob,
        pData: EccCipherBlob,
        phSessionKey: LongArray
    ): Int

    external fun ExtECCEncrypt(
        hDev: Long,
        pECCPubkeyBlob: EccPublicKeyBlob,
        pbPlainText: ByteArray,
        ulPlainTextLen: Int,
        pCipherText: EccCipherBlob
    ): Int

    external fun ExtECCDecrypt(
        hDev: Long,
        pECCPriKeyBlob: EccPrivateKeyBlob,
        pCipherText: EccCipherBlob,
        pbPlainText: ByteArray?,
        pulPlainTextLen: IntArray
    ): Int

    external fun ExtECCSign(
        hDev: Long,
        pECCPriKeyBlob: EccPrivateKeyBlob,
        pbData: ByteArray,
        ulDataLen: Int,
        pSignature: EccSignatureBlob
    ): Int

    external fun ExtECCVerify(
        hDev: Long,
        pECCPubKeyBlob: EccPublicKeyBlob,
        pbData: ByteArray,
        ulDataLen: Int,
        pSignature: EccSignatureBlob
    ): Int

    /**
     * The handle returned in phAgreementHandle is the hAgreementHandle that GenerateKeyWithECC
     * takes, so on this side the two run in that order. GenerateAgreementDataAndKeyWithECC instead
     * yields a key handle in one call from the sponsor's two public keys and IDs.
     */
    external fun GenerateAgreementDataWithECC(
        hContainer: Long,
        ulAlgId: Int,
        pTempECCPubKeyBlob: EccPublicKeyBlob,
        pbID: ByteArray,
        ulIDLen: Int,
        phAgreementHandle: LongArray
    ): Int

    external fun GenerateAgreementDataAndKeyWithECC(
        hContainer: Long,
        ulAlgId: Int,
        pSponsorECCPubKeyBlob: EccPublicKeyBlob,
        pSponsorTempECCPubKeyBlob: EccPublicKeyBlob,
        pTempECCPubKeyBlob: EccPublicKeyBlob,
        pbID: ByteArray,
        ulIDLen: Int,
        pbSponsorID: ByteArray,
        ulSponsorIDLen: Int,
        phKeyHandle: LongArray
    ): Int

    external fun GenerateKeyWithECC(
        hAgreementHandle: Long,
        pECCPubKeyBlob: EccPublicKeyBlob,
        pTempECCPubKeyBlob: EccPublicKeyBlob,
        pbID: ByteArray,
        ulIDLen: Int,
        phKeyHandle: LongArray
    ): Int

    /**
     * Returns the key as raw bytes in pbBlob rather than filling a typed blob object, so the
     * caller parses them.
     */
    external fun ExportPublicKey(
        hContainer: Long,
        bSignFlag: Int,
        pbBlob: ByteArray?,
        pulBlobLen: IntArray
    ): Int

    external fun ImportSessionKey(
        hContainer: Long,
        ulAlgId: Int,
        pbWrapedData: ByteArray,
        ulWrapedLen: Int,
        phKey: LongArray
    ): Int

    /**
     * For example, with ulAlgID SGD_SM4_CBC (0x402), the key handle comes back in phKey. That
     * handle, or one from ImportSessionKey, is the hKey that EncryptInit, DecryptInit and MacInit
     * take.
     */
    external fun SetSymmKey(
        hDev: Long,
        pbKey: ByteArray,
        ulAlgID: Int,
        phKey: LongArray
    ): Int

    /**
     * Encrypt, EncryptUpdate and EncryptFinal take only the same hKey and no cipher parameters of
     * their own, so mode data such as an IV can enter only through this BlockCipherParam.
     * Decryption follows the same shape with DecryptInit.
     */
    external fun EncryptInit(
        hKey: Long,
        blockCipherParam: BlockCipherParam
    ): Int

    /**
     * The output buffer is nullable here but not in EncryptUpdate or EncryptFinal, so only the
     * one-shot call can be made without an output array. Decrypt mirrors this.
     */
    external fun Encrypt(
        hKey: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        pbEncryptedData: ByteArray?,
        pulEncryptedLen: IntArray
    ): Int

    external fun EncryptUpdate(
        hKey: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        pbEncryptedData: ByteArray,
        pulEncryptedLen: IntArray
    ): Int

    external fun EncryptFinal(
        hKey: Long,
        pbEncryptedData: ByteArray,
        pulEncryptedLen: IntArray
    ): Int

    external fun DecryptInit(
        hKey: Long,
        blockCipherParam: BlockCipherParam
    ): Int

    external fun Decrypt(
        hKey: Long,
        pbEncryptedData: ByteArray,
        ulEncryptedLen: Int,
        pbData: ByteArray?,
        pulDataLen: IntArray
    ): Int

    external fun DecryptUpdate(
        hKey: Long,
        pbEncryptedData: ByteArray,
        ulEncryptedLen: Int,
        pbData: ByteArray,
        pulDataLen: IntArray
    ): Int

    external fun DecryptFinal(
        hKey: Long,
        pbDecryptedData: ByteArray,
        pulDecryptedDataLen: IntArray
    ): Int

    /**
     * Besides ulAlgID (SGD_SM3 is 1, SGD_SHA256 is 4), this takes an EccPublicKeyBlob and an ID
     * with its length. The hash handle written to phHash is the hHash that Digest, DigestUpdate
     * and DigestFinal take.
     */
    external fun DigestInit(
        hDev: Long,
        ulAlgID: Int,
        pPubKey: EccPublicKeyBlob,
        pucID: ByteArray,
        ulIDLen: Int,
        phHash: LongArray
    ): Int

    external fun Digest(
        hHash: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        phHashData: ByteArray,
        pulHashLen: IntArray
    ): Int

    external fun DigestUpdate(
        hHash: Long,
        pbData: ByteArray,
        ulDataLen: Int
    ): Int

    external fun DigestFinal(
        hHash: Long,
        pHashData: ByteArray?,
        pulHashLen: IntArray
    ): Int

    /**
     * Unlike EncryptInit, this returns a new handle in phMac. Mac, MacUpdate and MacFinal take
     * that hMac, not the key handle.
     */
    external fun MacInit(
        hKey: Long,
        pMacParam: BlockCipherParam,
        phMac: LongArray
    ): Int

    external fun Mac(
        hMac: Long,
        pbData: ByteArray,
        ulDataLen: Int,
        pbMacData: ByteArray?,
        pulMacLen: IntArray
    ): Int

    external fun MacUpdate(
        hMac: Long,
        pbData: ByteArray,
        ulDataLen: Int
    ): Int

    external fun MacFinal(
        hMac: Long,
        pbMacData: ByteArray?,
        pulMacDataLen: IntArray
    ): Int

    /**
     * Hash, MAC, key and agreement handles have no dedicated close function in this class, unlike
     * devices, applications and containers. This call takes a bare Long handle of any of those
     * kinds.
     */
    external fun CloseHandle(hHandle: Long): Int

    /**
     * Takes one of the Int status codes the other calls return, such as SAR_PIN_INCORRECT
     * (0x0A000024).
     */
    external fun PrintError(error: Int): Int

    /**
     * Runs on every construction, after libName's initializer, so the native library is loaded
     * before any external function on the new instance can be reached. If it cannot be found, the
     * constructor throws UnsatisfiedLinkError. A repeat load of the same name in the same class
     * loader is ignored.
     */
    init {
        // On Android, "dalrolio_wrapper" maps to the file libdalrolio_wrapper.so.
        System.loadLibrary("dalrolio_wrapper")
    }
}
