/*
 * Stand-in for an XDJA security card, the device behind XDJA's JNI library and the chip-manager
 * service: a card id and type, PIN roles with try counts, and the files and keys it holds under
 * their FIDs. What a card holds stays across open and close. The host (test or example) makes
 * cards and puts them on the bus of JNIAPI.
 */
package com.ralvalor.SafeKey;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SimCard {
    // XDJA card error codes
    public static final int XKR_NO_ROLE = -6;
    public static final int XKR_DATAIN_SIZE = -7;
    public static final int XKR_OUTBUF_SIZE = -8;
    public static final int XKR_INVALID_PARA = -9;
    public static final int XKR_PASSWORD = -10;
    public static final int XKR_KEY_LOCKED = -16;
    public static final int XKR_FILE_NOT_EXIST = -20;
    public static final int XKR_NO_FILE_SPACE = -21;
    public static final int XKR_FILE_EXIST = -23;
    public static final int XKR_NOT_FIND_DATA = -42;
    public static final int XKR_KEY_NOT_EXIST = -32;
    public static final int XKR_DECRYPT_FAIL = -41;
    public static final int XKR_SIGN_VERIFY = -50;
    public static final int XKR_NOT_SUPPORT = -98;

    private final String cardId;
    private final int cardType;
    private final String name;
    private final Map<Integer, int[]> tries = new HashMap<>();
    private final Map<Integer, String> pins = new HashMap<>();
    private final Set<Integer> verified = new HashSet<>();
    private final Map<Integer, byte[]> files = new HashMap<>();
    private final Map<Integer, Object> keys = new HashMap<>();
    private final Map<Integer, XDJA_FILE> created = new HashMap<>();
    private final Map<Integer, String> unlockKeys = new HashMap<>();
    private byte[] sm2Id = SimCrypto.DEFAULT_ID;
    private AsymmetricCipherKeyPair agreementKey;
    private byte[] expectedConfirmation;

    /**
     * @param cardId   32 characters, as the driver reads them
     * @param cardType XDJA card type (256 USB key, 512/528 TF card, 531/533/535 chip ...)
     * @param name     the application name OpenDevByNameEx opens this card for, or null
     */
    public SimCard(String cardId, int cardType, String name) {
        this.cardId = cardId;
        this.cardType = cardType;
        this.name = name;
    }

    /** Host side: gives the card a PIN role with its number of tries. */
    public synchronized SimCard setPin(int role, String pin, int maxTries) {
        pins.put(role, pin);
        tries.put(role, new int[]{maxTries, maxTries});
        return this;
    }

    /** Host side: the key that unlocks or reloads the role's PIN. */
    public synchronized SimCard setUnlockKey(int role, String key) {
        unlockKeys.put(role, key);
        return this;
    }

    public String getCardId() {
        return cardId;
    }

    public String getName() {
        return name;
    }

    public synchronized void getDevInfo(XDJA_DEVINFO info) {
        byte[] id = cardId.getBytes();
        System.arraycopy(id, 0, info.cardid, 0, Math.min(id.length, info.cardid.length));
        // The COS version is a fixed string here, and getVersion gives the same text, where a real
        // card reports the version of the operating system it runs.
        byte[] cos = "SIM-COS 1.0".getBytes();
        System.arraycopy(cos, 0, info.cosver, 0, Math.min(cos.length, info.cosver.length));
        info.cardtype = cardType;
    }

    /** Ends the security state: every verified role must verify again. */
    public synchronized void reset() {
        verified.clear();
    }

    /** @return 0, the tries left after a wrong PIN, or an error code */
    public synchronized int verifyPin(int role, byte[] pin, int len) {
        int[] t = tries.get(role);
        if (t == null) {
            return XKR_NO_ROLE;
        }
        if (t[1] == 0) {
            return XKR_KEY_LOCKED;
        }
        if (pin != null && len <= pin.length && pins.get(role).equals(new String(pin, 0, len))) {
            t[1] = t[0];
            verified.add(role);
            return 0;
        }
        t[1]--;
        verified.remove(role);
        return t[1] == 0 ? XKR_KEY_LOCKED : t[1];
    }

    /** @return the tries left for the role, or an error code */
    public synchronized int getPinTryCount(int role) {
        int[] t = tries.get(role);
        return t == null ? XKR_NO_ROLE : t[1];
    }

    public synchronized boolean isVerified(int role) {
        return verified.contains(role);
    }

    /** Host side: puts an RSA key pair on the card under two FIDs (the card makes no RSA keys). */
    public synchronized SimCard putRsaKeyPair(byte[] pubFid, byte[] priFid, KeyPair pair) {
        keys.put(fid(pubFid), pair.getPublic());
        keys.put(fid(priFid), pair.getPrivate());
        return this;
    }

    static int fid(byte[] fid) {
        return fid == null || fid.length < 2 ? 0 : (fid[0] & 0xff) << 8 | (fid[1] & 0xff);
    }

    private <T> T key(byte[] fid, Class<T> type) {
        Object key = keys.get(fid(fid));
        return type.isInstance(key) ? type.cast(key) : null;
    }

    /** The key passed in when the FID is 00 00, else the one stored under it. */
    private ECPublicKeyParameters sm2Public(byte[] fid, XDJA_SM2_PUBKEY given) {
        if (fid(fid) == 0) {
            return given == null ? null : SimCrypto.sm2Public(given.x, given.y);
        }
        return key(fid, ECPublicKeyParameters.class);
    }

    private static int put(byte[] data, byte[] out, int[] outLen) {
        if (out == null || out.length < data.length) {
            return XKR_OUTBUF_SIZE;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        if (outLen != null) {
            outLen[0] = data.length;
        }
        return 0;
    }

    public synchronized int selectFile(byte[] fid) {
        return files.containsKey(fid(fid)) ? 0 : XKR_FILE_NOT_EXIST;
    }

    public synchronized int readFile(byte[] fid, int pos, int len, byte[] out) {
        byte[] file = files.get(fid(fid));
        if (file == null) {
            return XKR_FILE_NOT_EXIST;
        }
        if (pos < 0 || len < 0 || pos + len > file.length) {
            return XKR_NOT_FIND_DATA;
        }
        if (out == null || out.length < len) {
            return XKR_OUTBUF_SIZE;
        }
        System.arraycopy(file, pos, out, 0, len);
        return 0;
    }

    /** Writes into the file, making it or growing it as needed. */
    public synchronized int writeFile(byte[] fid, int pos, int len, byte[] in) {
        if (fid(fid) == 0 || pos < 0 || in == null || len < 0 || len > in.length) {
            return XKR_INVALID_PARA;
        }
        XDJA_FILE info = created.get(fid(fid));
        if (info != null && pos + len > info.room) {
            return XKR_NO_FILE_SPACE;
        }
        byte[] file = files.getOrDefault(fid(fid), new byte[0]);
        if (file.length < pos + len) {
            file = Arrays.copyOf(file, pos + len);
        }
        System.arraycopy(in, 0, file, pos, len);
        files.put(fid(fid), file);
        return 0;
    }

    public synchronized int writeCert(byte[] fid, byte[] cert, int len) {
        if (fid(fid) == 0 || cert == null || len <= 0 || len > cert.length) {
            return XKR_INVALID_PARA;
        }
        files.put(fid(fid), Arrays.copyOf(cert, len));
        return 0;
    }

    public synchronized int readCert(byte[] fid, byte[] cert, int[] len) {
        byte[] file = files.get(fid(fid));
        return file == null || file.length == 0 ? XKR_FILE_NOT_EXIST : put(file, cert, len);
    }

    /** Makes an SM2 key pair, kept under the FIDs; a FID of 00 00 hands that key out instead. */
    public synchronized int genSm2KeyPair(byte[] pubFid, byte[] priFid, XDJA_SM2_PUBKEY pub, XDJA_SM2_PRIKEY pri) {
        AsymmetricCipherKeyPair pair = SimCrypto.sm2KeyPair();
        ECPublicKeyParameters p = (ECPublicKeyParameters) pair.getPublic();
        if (pub != null) {
            pub.x = SimCrypto.x(p);
            pub.y = SimCrypto.y(p);
        } else if (fid(pubFid) == 0) {
            return XKR_INVALID_PARA;
        }
        if (fid(priFid) == 0) {
            if (pri == null) {
                return XKR_INVALID_PARA;
            }
            pri.d = SimCrypto.fixed(((ECPrivateKeyParameters) pair.getPrivate()).getD(), 32);
        } else {
            keys.put(fid(priFid), pair.getPrivate());
        }
        if (fid(pubFid) != 0) {
            keys.put(fid(pubFid), p);
        }
        return 0;
    }

    public synchronized int writeSm2PubKey(byte[] fid, XDJA_SM2_PUBKEY pub) {
        if (fid(fid) == 0 || pub == null) {
            return XKR_INVALID_PARA;
        }
        keys.put(fid(fid), SimCrypto.sm2Public(pub.x, pub.y));
        return 0;
    }

    public synchronized int writeSm2PriKey(byte[] fid, XDJA_SM2_PRIKEY pri) {
        if (fid(fid) == 0 || pri == null) {
            return XKR_INVALID_PARA;
        }
        keys.put(fid(fid), SimCrypto.sm2Private(pri.d));
        return 0;
    }

    public synchronized int readSm2PubKey(byte[] fid, XDJA_SM2_PUBKEY pub) {
        ECPublicKeyParameters p = key(fid, ECPublicKeyParameters.class);
        if (p == null) {
            return XKR_KEY_NOT_EXIST;
        }
        pub.x = SimCrypto.x(p);
        pub.y = SimCrypto.y(p);
        return 0;
    }

    /** The digest an SM2 signature covers: dataType 1 raw data (SM3 with Z), 2 the digest itself. */
    private byte[] sm2Digest(ECPublicKeyParameters pub, int dataType, byte[] in, int len) {
        if (dataType == 1 && pub != null && len <= in.length) {
            return SimCrypto.sm2Digest(pub, sm2Id, in, len);
        }
        return dataType == 2 && len == 32 ? Arrays.copyOf(in, 32) : null;
    }

    public synchronized int sm2Sign(byte[] pubFid, byte[] priFid, int dataType, byte[] in, int len, byte[] out, int[] outLen) {
        ECPrivateKeyParameters pri = key(priFid, ECPrivateKeyParameters.class);
        if (pri == null) {
            return XKR_KEY_NOT_EXIST;
        }
        ECPublicKeyParameters pub = key(pubFid, ECPublicKeyParameters.class);
        if (dataType == 1 && pub == null) {
            return XKR_KEY_NOT_EXIST;
        }
        byte[] e = sm2Digest(pub, dataType, in, len);
        return e == null ? XKR_INVALID_PARA : put(SimCrypto.sm2SignDigest(pri, e), out, outLen);
    }

    public synchronized int sm2SignVerify(byte[] pubFid, int dataType, XDJA_SM2_PUBKEY given, byte[] in, int len, byte[] sig) {
        ECPublicKeyParameters pub = sm2Public(pubFid, given);
        if (pub == null) {
            return fid(pubFid) == 0 ? XKR_INVALID_PARA : XKR_KEY_NOT_EXIST;
        }
        byte[] e = sm2Digest(pub, dataType, in, len);
        if (e == null || sig == null || sig.length < 64) {
            return XKR_INVALID_PARA;
        }
        return SimCrypto.sm2VerifyDigest(pub, e, sig) ? 0 : XKR_SIGN_VERIFY;
    }

    public synchronized int sm2Encrypt(byte[] fid, XDJA_SM2_PUBKEY given, byte[] in, int len, byte[] out, int[] outLen) {
        return sm2Encrypt(fid, given, in, len, out, outLen, SM2Engine.Mode.C1C2C3);
    }

    /** SM2 encryption; mode C1C2C3 as the card gives it, or C1C3C2 (GM/T 0009) for the GM calls. */
    public synchronized int sm2Encrypt(byte[] fid, XDJA_SM2_PUBKEY given, byte[] in, int len, byte[] out, int[] outLen,
                                       SM2Engine.Mode mode) {
        ECPublicKeyParameters pub = sm2Public(fid, given);
        if (pub == null) {
            return fid(fid) == 0 ? XKR_INVALID_PARA : XKR_KEY_NOT_EXIST;
        }
        try {
            return put(SimCrypto.sm2Encrypt(pub, in, len, mode), out, outLen);
        } catch (Exception e) {
            return XKR_INVALID_PARA;
        }
    }

    public synchronized int sm2Decrypt(byte[] fid, byte[] in, int len, byte[] out, int[] outLen) {
        return sm2Decrypt(fid, in, len, out, outLen, SM2Engine.Mode.C1C2C3);
    }

    public synchronized int sm2Decrypt(byte[] fid, byte[] in, int len, byte[] out, int[] outLen, SM2Engine.Mode mode) {
        ECPrivateKeyParameters pri = key(fid, ECPrivateKeyParameters.class);
        if (pri == null) {
            return XKR_KEY_NOT_EXIST;
        }
        try {
            return put(SimCrypto.sm2Decrypt(pri, in, len, mode), out, outLen);
        } catch (Exception e) {
            return XKR_DECRYPT_FAIL;
        }
    }

    public synchronized int rsaPubKeyCalc(byte[] fid, XDJA_RSA_PUBKEY given, byte[] in, int len, byte[] out, int[] outLen) {
        if (fid(fid) == 0 && given == null) {
            return XKR_INVALID_PARA;
        }
        try {
            Key pub = fid(fid) == 0 ? rsaPublic(given) : key(fid, RSAPublicKey.class);
            return pub == null ? XKR_KEY_NOT_EXIST : put(SimCrypto.rsa(pub, in, len), out, outLen);
        } catch (GeneralSecurityException e) {
            return XKR_DATAIN_SIZE;
        }
    }

    public synchronized int rsaPriKeyCalc(byte[] fid, byte[] in, int len, byte[] out, int[] outLen) {
        RSAPrivateKey pri = key(fid, RSAPrivateKey.class);
        try {
            return pri == null ? XKR_KEY_NOT_EXIST : put(SimCrypto.rsa(pri, in, len), out, outLen);
        } catch (GeneralSecurityException e) {
            return XKR_DATAIN_SIZE;
        }
    }

    public int genRandom(int len, byte[] out) {
        if (out == null || len < 0 || out.length < len) {
            return XKR_OUTBUF_SIZE;
        }
        byte[] random = new byte[len];
        SimCrypto.RANDOM.nextBytes(random);
        System.arraycopy(random, 0, out, 0, len);
        return 0;
    }

    public int sm3(byte[] in, int len, byte[] out) {
        if (in == null || len < 0 || len > in.length) {
            return XKR_INVALID_PARA;
        }
        return put(SimCrypto.sm3(Arrays.copyOf(in, len)), out, null);
    }

    /** SM4, AES or DESede without padding; flag 0x00/0x01 ECB encrypt/decrypt, 0x10/0x11 CBC. */
    public int cipher(String algorithm, byte[] key, int keyLen, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        if (key == null || keyLen > key.length || in == null || len > in.length) {
            return XKR_INVALID_PARA;
        }
        try {
            return put(SimCrypto.cipher(algorithm, Arrays.copyOf(key, keyLen), flag, iv, in, len), out, null);
        } catch (Exception e) {
            return XKR_DATAIN_SIZE;
        }
    }

    /** Key agreement, first step: a temporary SM2 key pair; out is its public key x||y. */
    public synchronized int sm2KeyGenInit(byte[] pubFid, byte[] out, int[] outLen) {
        agreementKey = SimCrypto.sm2KeyPair();
        ECPublicKeyParameters p = (ECPublicKeyParameters) agreementKey.getPublic();
        byte[] data = new byte[64];
        System.arraycopy(SimCrypto.x(p), 0, data, 0, 32);
        System.arraycopy(SimCrypto.y(p), 0, data, 32, 32);
        return put(data, out, outLen);
    }

    /**
     * Key agreement, second step, with this card's key pair under the FIDs and the other side's
     * public key and temporary public key (x||y each) in dataIn. dictFlag 1: this card began the
     * agreement. outLen in: 48 for a 16-byte key, 64 for a 32-byte key; out: the key followed by
     * this side's 32-byte confirmation, which the other side checks with SM2KeyGenVerify.
     */
    public synchronized int sm2KeyGenCompute(byte[] pubFid, byte[] priFid, byte[] in, int len, byte[] out, int[] outLen,
                                             byte dictFlag, byte keyFlag) {
        ECPrivateKeyParameters pri = key(priFid, ECPrivateKeyParameters.class);
        if (pri == null || agreementKey == null) {
            return pri == null ? XKR_KEY_NOT_EXIST : XKR_INVALID_PARA;
        }
        if (in == null || len != 128 || in.length < 128 || outLen == null) {
            return XKR_DATAIN_SIZE;
        }
        int keyLen = outLen[0] == 64 ? 32 : 16;
        boolean initiator = dictFlag == 1;
        byte[] k = SimCrypto.sm2Agree(initiator, pri, (ECPrivateKeyParameters) agreementKey.getPrivate(),
                SimCrypto.sm2Public(Arrays.copyOfRange(in, 0, 32), Arrays.copyOfRange(in, 32, 64)),
                SimCrypto.sm2Public(Arrays.copyOfRange(in, 64, 96), Arrays.copyOfRange(in, 96, 128)), keyLen + 64);
        int own = initiator ? keyLen : keyLen + 32;
        expectedConfirmation = Arrays.copyOfRange(k, initiator ? keyLen + 32 : keyLen, initiator ? keyLen + 64 : keyLen + 32);
        byte[] data = Arrays.copyOf(k, keyLen + 32);
        System.arraycopy(k, own, data, keyLen, 32);
        agreementKey = null;
        return put(data, out, outLen);
    }

    /** Key agreement, last step: checks the other side's confirmation. */
    public synchronized int sm2KeyGenVerify(byte[] in, int len) {
        if (expectedConfirmation == null || in == null || len != 32) {
            return XKR_INVALID_PARA;
        }
        return Arrays.equals(expectedConfirmation, Arrays.copyOf(in, 32)) ? 0 : XKR_SIGN_VERIFY;
    }

    /**
     * Gives a fixed string in this stub, where a real card reports its own COS version.
     */
    public String getVersion() {
        return "SIM-COS 1.0";
    }

    /** Makes a file of the given size and rights; its FID must be free. */
    public synchronized int createFile(XDJA_FILE file) {
        if (file == null || fid(file.id) == 0) {
            return XKR_INVALID_PARA;
        }
        if (files.containsKey(fid(file.id))) {
            return XKR_FILE_EXIST;
        }
        XDJA_FILE info = new XDJA_FILE();
        info.id = Arrays.copyOf(file.id, 2);
        info.type = file.type;
        info.room = file.room;
        info.read_Acl = file.read_Acl;
        info.write_Acl = file.write_Acl;
        created.put(fid(file.id), info);
        files.put(fid(file.id), new byte[0]);
        return 0;
    }

    /** Deletes the file or key under the FID. */
    public synchronized int deleteFile(byte[] fid) {
        boolean found = files.remove(fid(fid)) != null;
        found |= keys.remove(fid(fid)) != null;
        created.remove(fid(fid));
        return found ? 0 : XKR_FILE_NOT_EXIST;
    }

    public synchronized int getFileInfo(byte[] fid, XDJA_FILE out) {
        byte[] file = files.get(fid(fid));
        if (file == null) {
            return XKR_FILE_NOT_EXIST;
        }
        XDJA_FILE info = created.get(fid(fid));
        out.id = Arrays.copyOf(fid, 2);
        out.type = info == null ? 1 : info.type;
        out.room = info == null ? file.length : info.room;
        out.read_Acl = info == null ? 0 : info.read_Acl;
        out.write_Acl = info == null ? 0 : info.write_Acl;
        return 0;
    }

    public synchronized int changePin(int role, byte[] oldPin, int oldLen, byte[] newPin, int newLen) {
        int ret = verifyPin(role, oldPin, oldLen);
        if (ret == 0) {
            pins.put(role, new String(newPin, 0, newLen));
        }
        return ret;
    }

    /** Sets a new PIN with the role's unlock key and gives back all its tries. */
    public synchronized int unlockPin(int role, byte[] key, int keyLen, byte[] newPin, int newLen) {
        String unlockKey = unlockKeys.get(role);
        if (unlockKey == null || !tries.containsKey(role)) {
            return XKR_NO_ROLE;
        }
        if (key == null || keyLen > key.length || !unlockKey.equals(new String(key, 0, keyLen))) {
            return XKR_PASSWORD;
        }
        pins.put(role, new String(newPin, 0, newLen));
        int[] t = tries.get(role);
        t[1] = t[0];
        return 0;
    }

    public synchronized int setSm2Id(byte[] id, int len) {
        if (id == null || len <= 0 || len > id.length || len > 8191) {
            return XKR_INVALID_PARA;
        }
        sm2Id = Arrays.copyOf(id, len);
        return 0;
    }

    public synchronized int getSm2Id(byte[] out, int[] outLen) {
        return put(sm2Id, out, outLen);
    }

    static RSAPublicKey rsaPublic(XDJA_RSA_PUBKEY pub) throws GeneralSecurityException {
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, pub.m), BigInteger.valueOf(pub.e)));
    }

    private static void fill(RSAPublicKey key, XDJA_RSA_PUBKEY pub) {
        pub.bits = key.getModulus().bitLength();
        pub.e = key.getPublicExponent().intValue();
        pub.m = SimCrypto.fixed(key.getModulus(), 256);
    }

    /** Makes an RSA key pair, kept under the FIDs; a private-key FID of 00 00 hands the key out instead. */
    public synchronized int genRsaKeyPair(int bits, byte[] pubFid, byte[] priFid, XDJA_RSA_PUBKEY pub, XDJA_RSA_PRIKEY pri) {
        if (bits != 1024 && bits != 2048) {
            return XKR_INVALID_PARA;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits, SimCrypto.RANDOM);
            KeyPair pair = generator.generateKeyPair();
            if (pub != null) {
                fill((RSAPublicKey) pair.getPublic(), pub);
            }
            if (fid(priFid) == 0) {
                if (pri == null) {
                    return XKR_INVALID_PARA;
                }
                RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
                pri.bits = bits;
                pri.p = SimCrypto.fixed(k.getPrimeP(), 128);
                pri.q = SimCrypto.fixed(k.getPrimeQ(), 128);
                pri.dp = SimCrypto.fixed(k.getPrimeExponentP(), 128);
                pri.dq = SimCrypto.fixed(k.getPrimeExponentQ(), 128);
                pri.ce = SimCrypto.fixed(k.getCrtCoefficient(), 128);
            } else {
                keys.put(fid(priFid), pair.getPrivate());
            }
            if (fid(pubFid) != 0) {
                keys.put(fid(pubFid), pair.getPublic());
            }
            return 0;
        } catch (GeneralSecurityException e) {
            return XKR_INVALID_PARA;
        }
    }

    public synchronized int readRsaPubKey(byte[] fid, XDJA_RSA_PUBKEY pub) {
        RSAPublicKey key = key(fid, RSAPublicKey.class);
        if (key == null) {
            return XKR_KEY_NOT_EXIST;
        }
        fill(key, pub);
        return 0;
    }

    public synchronized int writeRsaPubKey(byte[] fid, XDJA_RSA_PUBKEY pub) {
        try {
            keys.put(fid(fid), rsaPublic(pub));
            return 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            return XKR_INVALID_PARA;
        }
    }

    /** Writes a private key given in CRT form (the public exponent is worked out from dp). */
    public synchronized int writeRsaPriKey(byte[] fid, XDJA_RSA_PRIKEY pri) {
        try {
            BigInteger p = new BigInteger(1, pri.p);
            BigInteger q = new BigInteger(1, pri.q);
            BigInteger dp = new BigInteger(1, pri.dp);
            BigInteger e = dp.modInverse(p.subtract(BigInteger.ONE));
            BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
            keys.put(fid(fid), KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(p.multiply(q), e, d,
                    p, q, dp, new BigInteger(1, pri.dq), new BigInteger(1, pri.ce))));
            return 0;
        } catch (GeneralSecurityException | ArithmeticException e) {
            return XKR_INVALID_PARA;
        }
    }

    /** PKCS#1 v1.5 signature input: dataType 1 the data (SHA-1 taken), 2 its SHA-1 digest. */
    private static byte[] digestInfo(int dataType, byte[] in, int len) throws GeneralSecurityException {
        byte[] hash = dataType == 1 ? MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(in, len))
                : dataType == 2 && len == 20 ? Arrays.copyOf(in, 20) : null;
        if (hash == null) {
            throw new GeneralSecurityException("data type");
        }
        byte[] prefix = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};
        byte[] info = Arrays.copyOf(prefix, 35);
        System.arraycopy(hash, 0, info, 15, 20);
        return info;
    }

    public synchronized int rsaSign(byte[] priFid, int dataType, byte[] in, int len, byte[] out, int[] outLen) {
        RSAPrivateKey pri = key(priFid, RSAPrivateKey.class);
        if (pri == null) {
            return XKR_KEY_NOT_EXIST;
        }
        try {
            Signature signer = Signature.getInstance("NONEwithRSA");
            signer.initSign(pri);
            signer.update(digestInfo(dataType, in, len));
            return put(signer.sign(), out, outLen);
        } catch (GeneralSecurityException e) {
            return XKR_INVALID_PARA;
        }
    }

    public synchronized int rsaSignVerify(byte[] pubFid, XDJA_RSA_PUBKEY given, int dataType, byte[] in, int len, byte[] sig) {
        try {
            RSAPublicKey pub = fid(pubFid) == 0 ? (given == null ? null : rsaPublic(given)) : key(pubFid, RSAPublicKey.class);
            if (pub == null) {
                return fid(pubFid) == 0 ? XKR_INVALID_PARA : XKR_KEY_NOT_EXIST;
            }
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(pub);
            verifier.update(digestInfo(dataType, in, len));
            return verifier.verify(Arrays.copyOf(sig, (pub.getModulus().bitLength() + 7) / 8)) ? 0 : XKR_SIGN_VERIFY;
        } catch (GeneralSecurityException e) {
            return XKR_SIGN_VERIFY;
        }
    }

    public int sha1(byte[] in, int len, byte[] out) {
        try {
            return put(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(in, len)), out, null);
        } catch (GeneralSecurityException e) {
            return XKR_INVALID_PARA;
        }
    }
}
