/*
 * Declares the device operations each concrete CryptoInstance must provide, alongside
 * CommonInterface. These cover PIN checks, certificate and key storage, RSA and SM2 signing,
 * verification and encryption, symmetric ciphers, digests, containers, files and random data.
 * Every method returns an int. Parameters typed int[], such as certLen, outLen and valueLen, let
 * an implementation hand a length back to the caller, since Java has no out-parameters. The key
 * arguments use the holder classes of this package, whose setters copy fixed-size buffers.
 */
package com.ralvalor.cryptodev.devapi;

import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.multichip.param.CertBean;

public interface XdjaCommonInterface {

    int verifyPIN(String pinBuf, int len);

    int getPINTryCount(int ret);

    int readCert(byte[] b, byte[] certId, int[] certLen);

    int RSAPrikeyCalc(byte[] certId, byte[] indta, int inLen, byte[] outdata, int[] outLen);

    /**
     * RSAPubkey always carries a 256-byte modulus buffer, whatever its bits value.
     */
    int RSAPubkeyCalc(byte[] pri, RSAPubkey pub, byte[] in, int inlen, byte[] out, int[] outlen);

    int SM2Sign(byte[] certId, byte[] indata, int inLen, byte[] id, int idLen, byte[] value, int[] valueLen);

    int RSASign(int type, byte[] certId, int bits, byte[] indata, int inLen, byte[] value, int[] valueLen);

    int SM2SignVerify(byte[] indata, int inLen, SM2Pubkey my_sm2key,
                      byte[] sign, int signLen, byte[] id);
    int RSASignVerify(int ret, byte[] certId, XDJA_RSA_PUBKEY my_rsapubkey, int inlen,
                      byte[] indata, int signLen, byte[] sign);

    /**
     * rdom is supplied by the caller, and genenum states how much of it the call concerns.
     */
    int generateRandom(int genenum, byte[] rdom);
    int writeCert(byte[] b, byte[] certId, int certLen);
    int SM4Key(byte[] keyId, byte[] in, int datalen, int crypto, byte[] out, byte[] iv);
    int SM2Decrypt(byte[] keyId, byte[] indata, int inLen, byte[] outdata, int[] outLen);
    int SM2Encrypt(byte[] keyId, SM2Pubkey sm2_pub_key, byte[] indata, int inLen,
                   byte[] outData, int[] outLen);
    /**
     * Takes caller-allocated RSAPubkey and RSAPrikey holders, whose internal arrays are 256 and
     * 128 bytes long.
     */
    int generateRSAPair(int bits, byte[] keyId, byte[] oldId, RSAPubkey pubkey, RSAPrikey prikey);
    /**
     * Takes caller-allocated SM2Pubkey and SM2Prikey holders; the private one holds
     * SM2Pubkey.KEY_LEN_SM2 bytes.
     */
    int generateSM2Pair(byte[] sigId, byte[] encId, SM2Pubkey pubkey, SM2Prikey prikey);
    int writeSM2Pubkey(byte[] certId, SM2Pubkey sm2pubkey);
    int writeSM2Prikey(byte[] certId,SM2Prikey sm2prikey);
    int readSM2Pubkey(byte[] certId, SM2Pubkey sm2Pubkey);
    int readRSAPubKey(byte[] certId, RSAPubkey rsaPubkey);
    int SM1Key(byte[] keyId, byte[] in, int datalen, int crypto, byte[] out, byte[] iv);
    int AESKey(byte[] byteKeyId, int mode, byte[] indata, int inLen, int enc,
               byte[] outdata, byte[] iv);
    int DES3Key(byte[] byteKeyId, int mode, byte[] indata, int inLen, int enc,
                byte[] outdata, byte[] iv);
    int importCert(CertBean certBean);
    int genSignSM2KeyPair(int csi);
    int genSignRSAKeyPair(int csi, int csl);
    int createContainer(int ct, String conName, int csl, String authCode);
    int clearContainer(int ct, String conName, int csl);
    int createFile(XDJA_FILE file);
    /**
     * off and len locate the byte range within the file named by fileId; readFile uses the same
     * pair.
     */
    int writeFile(byte[] fileId, int off, int len, byte[] data);
    int readFile(byte[] fileId, int off, int len, byte[] data);
    int deleteFile(byte[] fileId);
    int SM3(byte[] value, int len, byte[] digest);
}
