/*
 * Stand-in for XDJA's chip-manager client: the interface of one chip's binder, as
 * JarJniApiProxy calls it (handle first; the proxy always passes 0).
 */
package com.ralvalor.multichip;

import android.os.Bundle;
import android.os.IInterface;

import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_DIR;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_KEY_ATTR;
import com.ralvalor.SafeKey.XDJA_RSA_PRIKEY;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PARAM;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;

public interface IMultiJniApi extends IInterface {
    int GetVersion(byte[] verion, int[] ver_len);

    int LockDev(long handle);

    int UnlockDev(long handle);

    int Transmit(long handle, byte[] cmd, int cmdLen, byte[] dataOut, int[] outLen);

    int GetDevInfo(long handle, XDJA_DEVINFO devInfo);

    int ActivateCard(long handle, byte[] param, int paramLen);

    int GetActivateState(long handle);

    int ChangePIN(long handle, int pinRole, byte[] oldPin, int oldLen, byte[] newPin, int newLen);

    int GetPinTryCount(long handle, int pinRole);

    int VerifyPIN(long handle, int pinRole, byte[] pin, int pinLen);

    int UnlockPIN(long handle, int id, byte[] key, int keyLen, byte[] newPin, int newLen);

    int ReloadPIN(long handle, int pinRole, byte[] key, int keyLen, byte[] newPin, int newLen);

    int CardReset(long handle);

    int CreateDir(long handle, XDJA_DIR dir);

    int SelectFile(long handle, byte[] fid);

    int GetDirSize(long handle, int[] size);

    int DeleteFile(long handle, byte[] fid);

    int CreateFile(long handle, XDJA_FILE file);

    int GetFileInfo(long handle, byte[] fid, XDJA_FILE file);

    int ReadFile(long handle, byte[] fid, int readPos, int readLen, byte[] dataOut);

    int WriteFile(long handle, byte[] fid, int writePos, int writeLen, byte[] dataIn);

    int ReadRsaPubKey(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubKey);

    int WriteRsaPubKey(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubKey);

    int WriteRsaPriKey(long handle, byte[] prifid, XDJA_RSA_PRIKEY priKey);

    int ReadSm2PubKey(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubKey);

    int WriteSm2PubKey(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubKey);

    int WriteSm2PriKey(long handle, byte[] prifid, XDJA_SM2_PRIKEY priKey);

    int ReadCert(long handle, byte[] fid, byte[] certBuf, int[] certLen);

    int WriteCert(long handle, byte[] fid, byte[] certBuf, int certLen);

    int GenRandom(long handle, int len, byte[] random);

    int DESKEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int DES3KEY(long handle, byte[] tmpKey, int tmpkeyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int AESKEY(long handle, byte[] tmpKey, int keyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int CreateKey(long handle, XDJA_KEY_ATTR keyAttr);

    int ImportKey(long handle, int type, byte[] dataIn, byte kID);

    int SM1(long handle, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte kID, byte[] IV);

    int ImportTmpKey(long handle, byte[] tmpKey);

    int TmpSM1(long handle, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int SM1KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int SSF33(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int SM4KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int SM4KEYEx(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int SM6KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV);

    int GenRSAKeyPair(long handle, int bits, byte[] pubfid, byte[] prifid, XDJA_RSA_PUBKEY pubkey, XDJA_RSA_PRIKEY prikey);

    int RSAPubKeyCalc(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen);

    int RSAPriKeyCalc(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen);

    int RSAPriKeyCalcEx(long handle, byte[] pin, int pinLen, int pinRole, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen);

    int RSASign(long handle, int bits, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen);

    int RSASignVerify(long handle, int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int datatype, byte[] datain, int inLen, byte[] signatureData);

    int PackEnvelope(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int alg, byte[] dataOut, int[] OutLen);

    int UnpackEnvelope(long handle, byte[] prifid, int alg, byte[] dataIn, int InLen);

    int KeyDisperse(long handle, int keyId, byte[] keyParam, int keyParamLen);

    int SetSM2Id(long handle, byte[] sm2Id, int inLen);

    int GetSM2Id(long handle, byte[] sm2Id, int[] outLen);

    int SetSM2Param(long handle, XDJA_SM2_PARAM param);

    int GetSM2Param(long handle, XDJA_SM2_PARAM param);

    int GenSM2KeyPair(long handle, byte[] pubfid, byte[] prifid, XDJA_SM2_PUBKEY pubkey, XDJA_SM2_PRIKEY prikey);

    int SM2Encrypt(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen);

    int SM2EncryptGM(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen);

    int SM2Decrypt(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen);

    int SM2DecryptGM(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen);

    int SM2Sign(long handle, byte[] pubfid, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen);

    int SM2SignVerify(long handle, byte[] pubfid, int datatype, XDJA_SM2_PUBKEY pubkey, byte[] datain, int inLen, byte[] signatureData);

    int SHA1(long handle, byte[] dataIn, int inLen, byte[] dataOut);

    int SM3(long handle, byte[] dataIn, int inLen, byte[] dataOut);

    int SM2KeyGenInit(long handle, byte[] pubfid, byte[] dataOut, int[] OutLen);

    int SM2KeyGenCompute(long handle, byte[] pubfid, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen, byte dictFlag, byte keyFlag);

    int SM2KeyGenVerify(long handle, byte[] dataIn, int inLen);

    int ActivateCardByURL(long handle, String url);

    Bundle callMethod(Bundle extras);
}
