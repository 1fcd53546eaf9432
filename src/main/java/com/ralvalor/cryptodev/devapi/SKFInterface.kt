/*
 * Declares the SKF device API as Kotlin methods. Every method returns an Int status code and hands
 * back its results through arrays that the caller supplies. Single-element IntArray and LongArray
 * parameters work as output slots for lengths, counts and handles. Long handles written by one
 * call, such as phApplication from CreateApplication or OpenApplication, are passed back to later
 * calls as hApplication. The blob and parameter types come from com.dalrolio.
 */
package com.ralvalor.cryptodev.devapi

import com.dalrolio.BlockCipherParam
import com.dalrolio.DevInfo
import com.dalrolio.EccCipherBlob
import com.dalrolio.EccPrivateKeyBlob
import com.dalrolio.EccPublicKeyBlob
import com.dalrolio.EccSignatureBlob
import com.dalrolio.EnvelopedKeyBlob
import com.dalrolio.FileAttribute
import com.dalrolio.RsaPrivateKeyBlob
import com.dalrolio.RsaPublicKeyBlob

/**
 * SKF 接口定义
 */
interface SKFInterface {

    /**
     * Reports through three outputs: the device name bytes, their length in pulDevNameLen[0], and
     * the event code in pulEvent[0].
     */
    fun WaitForDevEvent(szDevName: ByteArray, pulDevNameLen: IntArray, pulEvent: IntArray): Int

    /**
     * Takes no handle or name, so it is not tied to any particular wait call.
     */
    fun CancelWaitForDevEvent(): Int

    /****
     *
     * @param szNameList [out]
     * @param pulSize [in/out]
     */
    fun EnumDev(bPresent: Int, szNameList: ByteArray?, pulSize: IntArray): Int

    /**
     * 获取设备状态
     *
     * @param szDevName
     * 设备名称
     * @param pulDevState
     * 设备状态 SKF_DEV_PRESENT HAVE USB KEY SKF_DEV_ABSENT NO USB KEY
     */
    fun GetDevState(szDevName: ByteArray, pulDevState: IntArray): Int

    fun SetLabel(szLabel: ByteArray): Int

    fun GetDevInfo(pDevInfo: DevInfo): Int

    /**
     * Sends the first ulCommandLen bytes of pbCommand; the reply goes into pbData, with its length
     * in pulDataLen[0].
     */
    fun Transmit(pbCommand: ByteArray, ulCommandLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int

    fun ChangeDevAuthKey(pbKeyValue: ByteArray, ulKeyLen: Int): Int

    fun DevAuth(pbAuthData: ByteArray, ulLen: Int): Int

    /**
     * ChangePIN, VerifyPIN and UnblockPIN each return a retry count in pulRetryCount[0], and
     * ulPINType picks which PIN the first two act on.
     */
    fun ChangePIN(hApplication: Long, ulPINType: Int, szOldPin: ByteArray, szNewPin: ByteArray, pulRetryCount: IntArray): Int

    /**
     * Three outputs, each in element 0: the maximum retries, the remaining retries, and an int
     * default-PIN indicator.
     */
    fun GetPINInfo(hApplication: Long, ulPINType: Int, pulMaxRetryCount: IntArray, pulRemainRetryCount: IntArray, pbDefaultPin: IntArray): Int

    fun VerifyPIN(hApplication: Long, ulPINType: Int, szPIN: ByteArray, pulRetryCount: IntArray): Int

    fun UnblockPIN(hApplication: Long, szAdminPIN: ByteArray, szNewUserPIN: ByteArray, pulRetryCount: IntArray): Int

    fun ClearSecureState(hApplication: Long): Int

    /**
     * Takes separate retry limits for the admin PIN and the user PIN, and writes the new
     * application handle into phApplication[0].
     */
    fun CreateApplication(szAppName: ByteArray, szAdminPin: ByteArray, dwAdminPinRetryCount: Int, szUserPin: ByteArray, dwUserPinRetryCount: Int, dwCreateFileRights: Int, phApplication: LongArray): Int

    /**
     * Follows the EnumDev shape: a nullable name buffer paired with an in/out size in pulSize[0].
     */
    fun EnumApplication(szAppName: ByteArray?, pulSize: IntArray): Int

    fun DeleteApplication(szAppName: ByteArray): Int

    fun OpenApplication(szAppName: ByteArray, phApplication: LongArray): Int

    fun CloseApplication(hApplication: Long): Int

    fun CreateFile(hApplication: Long, szFileName: ByteArray, ulFileSize: Int, ulReadRights: Int, ulWriteRights: Int): Int

    fun DeleteFile(hApplication: Long, szFileName: ByteArray): Int

    fun EnumFiles(hApplication: Long, szFileList: ByteArray?, pulSize: IntArray): Int

    fun GetFileInfo(hApplication: Long, szFileName: ByteArray, pFileInfo: FileAttribute): Int

    /**
     * Reads from offset ulOfffset into pbOutData and reports the count in pulOutLen[0]; WriteFile
     * takes an offset but has no output length.
     */
    fun ReadFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, ulSize: Int, pbOutData: ByteArray, pulOutLen: IntArray): Int

    fun WriteFile(hApplication: Long, szFileName: ByteArray, ulOfffset: Int, pbData: ByteArray, ulSize: Int): Int

    /**
     * pbContainer is a LongArray that receives the container handle in element 0, as in
     * OpenContainer.
     */
    fun CreateContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int

    fun DeleteContainer(hApplication: Long, szContainerName: ByteArray): Int

    fun EnumContainer(hApplication: Long, szContainerName: ByteArray?, pulSize: IntArray): Int

    fun OpenContainer(hApplication: Long, szContainerName: ByteArray, pbContainer: LongArray): Int

    fun CloseContainer(hContainer: Long): Int

    fun GetContainerType(hContainer: Long, pulContainerType: IntArray): Int

    /**
     * bSignFlag is passed as an Int; ExportCertificate takes the same flag plus a nullable buffer
     * with an in/out length.
     */
    fun ImportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray, ulCertLen: Int): Int

    fun ExportCertificate(hContainer: Long, bSignFlag: Int, pbCert: ByteArray?, pulCertLen: IntArray): Int

    fun GenRandom(pbRandom: ByteArray, ulRandomLen: Int): Int

    /**
     * Takes no container and fills a full RsaPrivateKeyBlob, whereas GenRSAKeyPair takes
     * hContainer and fills only a RsaPublicKeyBlob.
     */
    fun GenExtRSAKey(ulBitsLen: Int, pBlob: RsaPrivateKeyBlob): Int

    fun GenRSAKeyPair(hContainer: Long, ulBitsLen: Int, pBlob: RsaPublicKeyBlob): Int

    fun ImportRSAKeyPair(hContainer: Long, ulSymAlgId: Int, pbWrappedKey: ByteArray, ulWrappedKeyLen: Int, pbEncryptedData: ByteArray, ulEncryptedDataLen: Int): Int

    fun RSASignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray?, pulSignLen: IntArray): Int

    fun RSAVerify(pRSAPubKeyBlob: RsaPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pbSignature: ByteArray, ulSignLen: Int): Int

    /**
     * Gives two outputs: wrapped bytes in pbData with their length in pulDataLen[0], and a session
     * key handle in phSessionKey[0].
     */
    fun RSAExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: RsaPublicKeyBlob, pbData: ByteArray, pulDataLen: IntArray, phSessionKey: LongArray): Int

    /**
     * The Ext operations take key blobs directly instead of container handles, and their output
     * buffers are nullable, paired with an in/out length.
     */
    fun ExtRSAPubKeyOperation(pRSAPubKeyBlob: RsaPublicKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int

    fun ExtRSAPriKeyOperation(pRSAPriKeyBlob: RsaPrivateKeyBlob, pbInput: ByteArray, ulInputLen: Int, pbOutput: ByteArray?, pulOutputLen: IntArray): Int

    /**
     * ECC key generation, signing and session key export use blob objects instead of byte arrays
     * and lengths.
     */
    fun GenECCKeyPair(hContainer: Long, ulAlgId: Int, pBlob: EccPublicKeyBlob): Int

    fun ImportECCKeyPair(hContainer: Long, pEenvlopedKeyBlob: EnvelopedKeyBlob): Int

    fun ECCSignData(hContainer: Long, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int

    fun ECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int

    fun ECCExportSessionKey(hContainer: Long, ulAlgId: Int, pPubKey: EccPublicKeyBlob, pData: EccCipherBlob, phSessionKey: LongArray): Int

    fun ExtECCEncrypt(pECCPubkeyBlob: EccPublicKeyBlob, pbPlainText: ByteArray, ulPlainTextLen: Int, pCipherText: EccCipherBlob): Int

    fun ExtECCDecrypt(pECCPriKeyBlob: EccPrivateKeyBlob, pCipherText: EccCipherBlob, pbPlainText: ByteArray?, pulPlainTextLen: IntArray): Int

    fun ExtECCSign(pECCPriKeyBlob: EccPrivateKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int

    fun ExtECCVerify(pECCPubKeyBlob: EccPublicKeyBlob, pbData: ByteArray, ulDataLen: Int, pSignature: EccSignatureBlob): Int

    /**
     * Writes phAgreementHandle[0], which GenerateKeyWithECC later takes as hAgreementHandle;
     * GenerateAgreementDataAndKeyWithECC produces a key handle in a single call.
     */
    fun GenerateAgreementDataWithECC(hContainer: Long, ulAlgId: Int, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phAgreementHandle: LongArray): Int

    fun GenerateAgreementDataAndKeyWithECC(hContainer: Long, ulAlgId: Int, pSponsorECCPubKeyBlob: EccPublicKeyBlob, pSponsorTempECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, pbSponsorID: ByteArray, ulSponsorIDLen: Int, phKeyHandle: LongArray): Int

    fun GenerateKeyWithECC(hAgreementHandle: Long, pECCPubKeyBlob: EccPublicKeyBlob, pTempECCPubKeyBlob: EccPublicKeyBlob, pbID: ByteArray, ulIDLen: Int, phKeyHandle: LongArray): Int

    /**
     * Unlike GenRSAKeyPair and GenECCKeyPair, this returns the key as raw bytes with an in/out
     * length rather than as a blob.
     */
    fun ExportPublicKey(hContainer: Long, bSignFlag: Int, pbBlob: ByteArray?, pulBlobLen: IntArray): Int

    fun ImportSessionKey(hContainer: Long, ulAlgId: Int, pbWrapedData: ByteArray, ulWrapedLen: Int, phKey: LongArray): Int

    /**
     * Turns raw key bytes into a handle in phKey[0], as ImportSessionKey does from wrapped data.
     */
    fun SetSymmKey(pbKey: ByteArray, ulAlgID: Int, phKey: LongArray): Int

    /**
     * Encrypt, EncryptUpdate and EncryptFinal take the same hKey given here; only Encrypt accepts
     * a null output buffer.
     */
    fun EncryptInit(hKey: Long, param: BlockCipherParam): Int

    fun Encrypt(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray?, pulEncryptedLen: IntArray): Int

    fun EncryptUpdate(hKey: Long, pbData: ByteArray, ulDataLen: Int, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int

    fun EncryptFinal(hKey: Long, pbEncryptedData: ByteArray, pulEncryptedLen: IntArray): Int

    /**
     * The decrypt methods mirror the encrypt set: the same hKey throughout, and a nullable output
     * only in Decrypt.
     */
    fun DecryptInit(hKey: Long, param: BlockCipherParam): Int

    fun Decrypt(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray?, pulDataLen: IntArray): Int

    fun DecryptUpdate(hKey: Long, pbEncryptedData: ByteArray, ulEncryptedLen: Int, pbData: ByteArray, pulDataLen: IntArray): Int

    fun DecryptFinal(hKey: Long, pbDecryptedData: ByteArray, pulDecryptedDataLen: IntArray): Int

    /**
     * Takes an ECC public key and an ID along with the algorithm, and writes the hash handle into
     * phHash[0] for Digest, DigestUpdate and DigestFinal.
     */
    fun DigestInit(ulAlgID: Int, pPubKey: EccPublicKeyBlob, pucID: ByteArray, ulIDLen: Int, phHash: LongArray): Int

    fun Digest(hHash: Long, pbData: ByteArray, ulDataLen: Int, phHashData: ByteArray, pulHashLen: IntArray): Int

    fun DigestUpdate(hHash: Long, pbData: ByteArray, ulDataLen: Int): Int

    fun DigestFinal(hHash: Long, pHashData: ByteArray?, pulHashLen: IntArray): Int

    /**
     * Turns a key handle and BlockCipherParam into a MAC handle in phMac[0], which the Mac methods
     * take as hMac.
     */
    fun MacInit(hKey: Long, pMacParam: BlockCipherParam, phMac: LongArray): Int

    fun Mac(hMac: Long, pbData: ByteArray, ulDataLen: Int, pbMacData: ByteArray?, pulMacLen: IntArray): Int

    fun MacUpdate(hMac: Long, pbData: ByteArray, ulDataLen: Int): Int

    fun MacFinal(hMac: Long, pbMacData: ByteArray?, pulMacDataLen: IntArray): Int

    /**
     * Takes any Long handle; applications and containers also have their own CloseApplication and
     * CloseContainer.
     */
    fun CloseHandle(hHandle: Long): Int
}
