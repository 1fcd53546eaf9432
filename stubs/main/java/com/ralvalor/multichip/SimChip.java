/*
 * Stand-in for one chip behind XDJA's chip-manager service: the binder that a JarJniApiProxy talks
 * to, doing the work on a simulated card (SimCard), the same card model as the XDJA card bus.
 * Calls whose algorithm or protocol is not public answer XKR_NOT_SUPPORT. The host can change the
 * card in the chip; every proxy that asked for it hears of the change (what=1, the new XDJA_DEVINFO).
 */
package com.ralvalor.multichip;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_DIR;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_KEY_ATTR;
import com.ralvalor.SafeKey.XDJA_RSA_PRIKEY;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PARAM;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;

import org.bouncycastle.crypto.engines.SM2Engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimChip implements IMultiJniApi {
    public final int chipType;
    private volatile SimCard card;
    private final Binder binder = new Binder();
    private final List<Messenger> cardListeners = new ArrayList<>();

    public SimChip(int chipType, SimCard card) {
        this.chipType = chipType;
        this.card = card;
    }

    public SimCard getCard() {
        return card;
    }

    /** Host side: another card in this chip; the proxies that listen hear of it. */
    public void changeCard(SimCard newCard) throws RemoteException {
        card = newCard;
        XDJA_DEVINFO info = new XDJA_DEVINFO();
        newCard.getDevInfo(info);
        for (Messenger messenger : new ArrayList<>(cardListeners)) {
            messenger.send(Message.obtain(null, 1, info));
        }
    }

    private static int put(byte[] data, byte[] out, int[] outLen) {
        if (out == null || out.length < data.length) {
            return SimCard.XKR_OUTBUF_SIZE;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        outLen[0] = data.length;
        return 0;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    @Override
    public Bundle callMethod(Bundle extras) {
        Bundle result = new Bundle();
        if ("SetCardChangeListener".equals(extras.getString("method"))) {
            synchronized (cardListeners) {
                cardListeners.add(new Messenger(extras.getBinder("Binder")));
            }
            result.putInt("ret", 0);
        } else {
            result.putInt("ret", SimCard.XKR_NOT_SUPPORT);
        }
        return result;
    }

    @Override
    public int GetVersion(byte[] verion, int[] ver_len) {
        return put(card.getVersion().getBytes(), verion, ver_len);
    }

    @Override
    public int LockDev(long handle) {
        return 0;
    }

    @Override
    public int UnlockDev(long handle) {
        return 0;
    }

    @Override
    public int Transmit(long handle, byte[] cmd, int cmdLen, byte[] dataOut, int[] outLen) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int GetDevInfo(long handle, XDJA_DEVINFO devInfo) {
        card.getDevInfo(devInfo);
        return 0;
    }

    @Override
    public int ActivateCard(long handle, byte[] param, int paramLen) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int GetActivateState(long handle) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int ChangePIN(long handle, int pinRole, byte[] oldPin, int oldLen, byte[] newPin, int newLen) {
        return card.changePin(pinRole, oldPin, oldLen, newPin, newLen);
    }

    @Override
    public int GetPinTryCount(long handle, int pinRole) {
        return card.getPinTryCount(pinRole);
    }

    @Override
    public int VerifyPIN(long handle, int pinRole, byte[] pin, int pinLen) {
        return card.verifyPin(pinRole, pin, pinLen);
    }

    @Override
    public int UnlockPIN(long handle, int id, byte[] key, int keyLen, byte[] newPin, int newLen) {
        return card.unlockPin(id, key, keyLen, newPin, newLen);
    }

    @Override
    public int ReloadPIN(long handle, int pinRole, byte[] key, int keyLen, byte[] newPin, int newLen) {
        return card.unlockPin(pinRole, key, keyLen, newPin, newLen);
    }

    @Override
    public int CardReset(long handle) {
        card.reset();
        return 0;
    }

    @Override
    public int CreateDir(long handle, XDJA_DIR dir) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SelectFile(long handle, byte[] fid) {
        return card.selectFile(fid);
    }

    @Override
    public int GetDirSize(long handle, int[] size) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int DeleteFile(long handle, byte[] fid) {
        return card.deleteFile(fid);
    }

    @Override
    public int CreateFile(long handle, XDJA_FILE file) {
        return card.createFile(file);
    }

    @Override
    public int GetFileInfo(long handle, byte[] fid, XDJA_FILE file) {
        return card.getFileInfo(fid, file);
    }

    @Override
    public int ReadFile(long handle, byte[] fid, int readPos, int readLen, byte[] dataOut) {
        return card.readFile(fid, readPos, readLen, dataOut);
    }

    @Override
    public int WriteFile(long handle, byte[] fid, int writePos, int writeLen, byte[] dataIn) {
        return card.writeFile(fid, writePos, writeLen, dataIn);
    }

    @Override
    public int ReadRsaPubKey(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubKey) {
        return card.readRsaPubKey(pubfid, pubKey);
    }

    @Override
    public int WriteRsaPubKey(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubKey) {
        return card.writeRsaPubKey(pubfid, pubKey);
    }

    @Override
    public int WriteRsaPriKey(long handle, byte[] prifid, XDJA_RSA_PRIKEY priKey) {
        return card.writeRsaPriKey(prifid, priKey);
    }

    @Override
    public int ReadSm2PubKey(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubKey) {
        return card.readSm2PubKey(pubfid, pubKey);
    }

    @Override
    public int WriteSm2PubKey(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubKey) {
        return card.writeSm2PubKey(pubfid, pubKey);
    }

    @Override
    public int WriteSm2PriKey(long handle, byte[] prifid, XDJA_SM2_PRIKEY priKey) {
        return card.writeSm2PriKey(prifid, priKey);
    }

    @Override
    public int ReadCert(long handle, byte[] fid, byte[] certBuf, int[] certLen) {
        return card.readCert(fid, certBuf, certLen);
    }

    @Override
    public int WriteCert(long handle, byte[] fid, byte[] certBuf, int certLen) {
        return card.writeCert(fid, certBuf, certLen);
    }

    @Override
    public int GenRandom(long handle, int len, byte[] random) {
        return card.genRandom(len, random);
    }

    @Override
    public int DESKEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return card.cipher("DES", tmpKey, 8, dataIn, inLen, flag, dataOut, IV);
    }

    @Override
    public int DES3KEY(long handle, byte[] tmpKey, int tmpkeyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return card.cipher("DESede", tmpKey, tmpkeyLen, dataIn, inLen, flag, dataOut, IV);
    }

    @Override
    public int AESKEY(long handle, byte[] tmpKey, int keyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return card.cipher("AES", tmpKey, keyLen, dataIn, inLen, flag, dataOut, IV);
    }

    @Override
    public int CreateKey(long handle, XDJA_KEY_ATTR keyAttr) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int ImportKey(long handle, int type, byte[] dataIn, byte kID) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SM1(long handle, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte kID, byte[] IV) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int ImportTmpKey(long handle, byte[] tmpKey) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int TmpSM1(long handle, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SM1KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SSF33(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SM4KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return card.cipher("SM4", tmpKey, 16, dataIn, inLen, flag, dataOut, IV);
    }

    @Override
    public int SM4KEYEx(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        // key: 16 bytes of key, then 16 of IV
        return card.cipher("SM4", tmpKey, 16, dataIn, inLen, flag, dataOut, Arrays.copyOfRange(tmpKey, 16, 32));
    }

    @Override
    public int SM6KEY(long handle, byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int GenRSAKeyPair(long handle, int bits, byte[] pubfid, byte[] prifid, XDJA_RSA_PUBKEY pubkey, XDJA_RSA_PRIKEY prikey) {
        return card.genRsaKeyPair(bits, pubfid, prifid, pubkey, prikey);
    }

    @Override
    public int RSAPubKeyCalc(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        return card.rsaPubKeyCalc(pubfid, pubkey, dataIn, inLen, dataOut, outLen);
    }

    @Override
    public int RSAPriKeyCalc(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        return card.rsaPriKeyCalc(prifid, dataIn, inLen, dataOut, outLen);
    }

    @Override
    public int RSAPriKeyCalcEx(long handle, byte[] pin, int pinLen, int pinRole, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        int ret = card.verifyPin(pinRole, pin, pinLen);
        return ret != 0 ? ret : card.rsaPriKeyCalc(prifid, dataIn, inLen, dataOut, outLen);
    }

    @Override
    public int RSASign(long handle, int bits, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen) {
        return card.rsaSign(prifid, datatype, datain, inLen, dataOut, OutLen);
    }

    @Override
    public int RSASignVerify(long handle, int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int datatype, byte[] datain, int inLen, byte[] signatureData) {
        return card.rsaSignVerify(pubfid, pubkey, datatype, datain, inLen, signatureData);
    }

    @Override
    public int PackEnvelope(long handle, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int alg, byte[] dataOut, int[] OutLen) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int UnpackEnvelope(long handle, byte[] prifid, int alg, byte[] dataIn, int InLen) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int KeyDisperse(long handle, int keyId, byte[] keyParam, int keyParamLen) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int SetSM2Id(long handle, byte[] sm2Id, int inLen) {
        return card.setSm2Id(sm2Id, inLen);
    }

    @Override
    public int GetSM2Id(long handle, byte[] sm2Id, int[] outLen) {
        return card.getSm2Id(sm2Id, outLen);
    }

    @Override
    public int SetSM2Param(long handle, XDJA_SM2_PARAM param) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int GetSM2Param(long handle, XDJA_SM2_PARAM param) {
        return SimCard.XKR_NOT_SUPPORT;
    }

    @Override
    public int GenSM2KeyPair(long handle, byte[] pubfid, byte[] prifid, XDJA_SM2_PUBKEY pubkey, XDJA_SM2_PRIKEY prikey) {
        return card.genSm2KeyPair(pubfid, prifid, pubkey, prikey);
    }

    @Override
    public int SM2Encrypt(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        return card.sm2Encrypt(pubfid, pubkey, dataIn, inLen, dataOut, OutLen);
    }

    @Override
    public int SM2EncryptGM(long handle, byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        return card.sm2Encrypt(pubfid, pubkey, dataIn, inLen, dataOut, OutLen, SM2Engine.Mode.C1C3C2);
    }

    @Override
    public int SM2Decrypt(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        return card.sm2Decrypt(prifid, dataIn, inLen, dataOut, OutLen);
    }

    @Override
    public int SM2DecryptGM(long handle, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        return card.sm2Decrypt(prifid, dataIn, inLen, dataOut, OutLen, SM2Engine.Mode.C1C3C2);
    }

    @Override
    public int SM2Sign(long handle, byte[] pubfid, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen) {
        return card.sm2Sign(pubfid, prifid, datatype, datain, inLen, dataOut, OutLen);
    }

    @Override
    public int SM2SignVerify(long handle, byte[] pubfid, int datatype, XDJA_SM2_PUBKEY pubkey, byte[] datain, int inLen, byte[] signatureData) {
        return card.sm2SignVerify(pubfid, datatype, pubkey, datain, inLen, signatureData);
    }

    @Override
    public int SHA1(long handle, byte[] dataIn, int inLen, byte[] dataOut) {
        return card.sha1(dataIn, inLen, dataOut);
    }

    @Override
    public int SM3(long handle, byte[] dataIn, int inLen, byte[] dataOut) {
        return card.sm3(dataIn, inLen, dataOut);
    }

    @Override
    public int SM2KeyGenInit(long handle, byte[] pubfid, byte[] dataOut, int[] OutLen) {
        return card.sm2KeyGenInit(pubfid, dataOut, OutLen);
    }

    @Override
    public int SM2KeyGenCompute(long handle, byte[] pubfid, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen, byte dictFlag, byte keyFlag) {
        return card.sm2KeyGenCompute(pubfid, prifid, dataIn, inLen, dataOut, OutLen, dictFlag, keyFlag);
    }

    @Override
    public int SM2KeyGenVerify(long handle, byte[] dataIn, int inLen) {
        return card.sm2KeyGenVerify(dataIn, inLen);
    }

    @Override
    public int ActivateCardByURL(long handle, String url) {
        return SimCard.XKR_NOT_SUPPORT;
    }
}
