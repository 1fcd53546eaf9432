/*
 * Stand-in for XDJA's security-card JNI library: a simulated card bus. The host (test or example)
 * puts SimCards on the bus and takes them off; each call finds the card behind its handle and
 * does the work on it. Error codes are the card's (-1 no such handle, -97 no card, ...).
 */
package com.ralvalor.SafeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

public class JNIAPI {
    public static final int XKR_NO_HANDLE = -1;
    public static final int XKR_NO_KEY = -97;

    private static final List<SimCard> bus = new ArrayList<>();
    private static final Map<Long, SimCard> opened = new HashMap<>();
    private static final Map<SimCard, Long> lockedBy = new HashMap<>();
    private static long lastHandle;

    /** Host side: inserts a card into the bus. */
    public static synchronized void insertCard(SimCard card) {
        bus.add(card);
    }

    /** Host side: pulls a card out; its open handles stop working. */
    public static synchronized void removeCard(SimCard card) {
        bus.remove(card);
        opened.values().removeIf(c -> c == card);
        lockedBy.remove(card);
    }

    /** Host side: pulls every card out. */
    public static synchronized void removeAllCards() {
        for (SimCard card : new ArrayList<>(bus)) {
            removeCard(card);
        }
    }

    private static synchronized long open(SimCard card) {
        opened.put(++lastHandle, card);
        return lastHandle;
    }

    private static int on(long handle, ToIntFunction<SimCard> op) {
        SimCard card;
        synchronized (JNIAPI.class) {
            card = opened.get(handle);
        }
        try {
            return card == null ? XKR_NO_HANDLE : op.applyAsInt(card);
        } catch (IllegalArgumentException e) {
            return SimCard.XKR_INVALID_PARA; // a key or point the card cannot take
        }
    }

    public int EnumDev(int type, int[] count) {
        synchronized (JNIAPI.class) {
            count[0] = bus.size();
        }
        return 0;
    }

    public int OpenDev(int index, long[] handle) {
        SimCard card;
        synchronized (JNIAPI.class) {
            if (index < 0 || index >= bus.size()) {
                return XKR_NO_KEY;
            }
            card = bus.get(index);
        }
        handle[0] = open(card);
        return 0;
    }

    /** Opens the card that the given application name is bound to. */
    public int OpenDevByNameEx(byte[] name, long[] handle) {
        String app = new String(name);
        synchronized (JNIAPI.class) {
            for (SimCard card : bus) {
                if (app.equals(card.getName())) {
                    handle[0] = open(card);
                    return 0;
                }
            }
        }
        return XKR_NO_KEY;
    }

    public int CloseDev(long handle) {
        synchronized (JNIAPI.class) {
            SimCard card = opened.remove(handle);
            if (card == null) {
                return XKR_NO_HANDLE;
            }
            lockedBy.remove(card, handle);
        }
        return 0;
    }

    public int GetDevInfo(long handle, XDJA_DEVINFO info) {
        return on(handle, c -> {
            c.getDevInfo(info);
            return 0;
        });
    }

    public int CardReset(long handle) {
        return on(handle, c -> {
            c.reset();
            return 0;
        });
    }

    /** Takes the card for this handle alone; another handle's lock answers the lock-failed code. */
    public int LockDev(long handle) {
        return on(handle, c -> {
            synchronized (JNIAPI.class) {
                Long owner = lockedBy.putIfAbsent(c, handle);
                return owner == null || owner == handle ? 0 : -47;
            }
        });
    }

    public int UnlockDev(long handle) {
        return on(handle, c -> {
            synchronized (JNIAPI.class) {
                lockedBy.remove(c, handle);
                return 0;
            }
        });
    }

    public int VerifyPIN(long handle, int role, byte[] pin, int len) {
        return on(handle, c -> c.verifyPin(role, pin, len));
    }

    public int GetPinTryCount(long handle, int role) {
        return on(handle, c -> c.getPinTryCount(role));
    }

    public int SelectFile(long handle, byte[] fid) {
        return on(handle, c -> c.selectFile(fid));
    }

    public int ReadFile(long handle, byte[] fid, int pos, int len, byte[] out) {
        return on(handle, c -> c.readFile(fid, pos, len, out));
    }

    public int WriteFile(long handle, byte[] fid, int pos, int len, byte[] in) {
        return on(handle, c -> c.writeFile(fid, pos, len, in));
    }

    public int ReadCert(long handle, byte[] fid, byte[] cert, int[] len) {
        return on(handle, c -> c.readCert(fid, cert, len));
    }

    public int WriteCert(long handle, byte[] fid, byte[] cert, int len) {
        return on(handle, c -> c.writeCert(fid, cert, len));
    }

    public int GenSM2KeyPair(long handle, byte[] pubFid, byte[] priFid, XDJA_SM2_PUBKEY pub, XDJA_SM2_PRIKEY pri) {
        return on(handle, c -> c.genSm2KeyPair(pubFid, priFid, pub, pri));
    }

    public int WriteSm2PubKey(long handle, byte[] fid, XDJA_SM2_PUBKEY pub) {
        return on(handle, c -> c.writeSm2PubKey(fid, pub));
    }

    public int WriteSm2PriKey(long handle, byte[] fid, XDJA_SM2_PRIKEY pri) {
        return on(handle, c -> c.writeSm2PriKey(fid, pri));
    }

    public int ReadSm2PubKey(long handle, byte[] fid, XDJA_SM2_PUBKEY pub) {
        return on(handle, c -> c.readSm2PubKey(fid, pub));
    }

    public int SM2Sign(long handle, byte[] pubFid, byte[] priFid, int dataType, byte[] in, int len, byte[] out, int[] outLen) {
        return on(handle, c -> c.sm2Sign(pubFid, priFid, dataType, in, len, out, outLen));
    }

    public int SM2SignVerify(long handle, byte[] pubFid, int dataType, XDJA_SM2_PUBKEY pub, byte[] in, int len, byte[] sig) {
        return on(handle, c -> c.sm2SignVerify(pubFid, dataType, pub, in, len, sig));
    }

    public int SM2Encrypt(long handle, byte[] fid, XDJA_SM2_PUBKEY pub, byte[] in, int len, byte[] out, int[] outLen) {
        return on(handle, c -> c.sm2Encrypt(fid, pub, in, len, out, outLen));
    }

    public int SM2Decrypt(long handle, byte[] fid, byte[] in, int len, byte[] out, int[] outLen) {
        return on(handle, c -> c.sm2Decrypt(fid, in, len, out, outLen));
    }

    public int RSAPubKeyCalc(long handle, byte[] fid, XDJA_RSA_PUBKEY pub, byte[] in, int len, byte[] out, int[] outLen) {
        return on(handle, c -> c.rsaPubKeyCalc(fid, pub, in, len, out, outLen));
    }

    public int RSAPriKeyCalc(long handle, byte[] fid, byte[] in, int len, byte[] out, int[] outLen) {
        return on(handle, c -> c.rsaPriKeyCalc(fid, in, len, out, outLen));
    }

    public int GenRandom(long handle, int len, byte[] out) {
        return on(handle, c -> c.genRandom(len, out));
    }

    public int SM3(long handle, byte[] in, int len, byte[] out) {
        return on(handle, c -> c.sm3(in, len, out));
    }

    public int SM4KEY(long handle, byte[] key, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        return on(handle, c -> c.cipher("SM4", key, 16, in, len, flag, out, iv));
    }

    public int AESKEY(long handle, byte[] key, int keyLen, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        return on(handle, c -> c.cipher("AES", key, keyLen, in, len, flag, out, iv));
    }

    public int DES3KEY(long handle, byte[] key, int keyLen, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        return on(handle, c -> c.cipher("DESede", key, keyLen, in, len, flag, out, iv));
    }

    public int SM2KeyGenInit(long handle, byte[] pubFid, byte[] out, int[] outLen) {
        return on(handle, c -> c.sm2KeyGenInit(pubFid, out, outLen));
    }

    public int SM2KeyGenCompute(long handle, byte[] pubFid, byte[] priFid, byte[] in, int len, byte[] out, int[] outLen,
                                byte dictFlag, byte keyFlag) {
        return on(handle, c -> c.sm2KeyGenCompute(pubFid, priFid, in, len, out, outLen, dictFlag, keyFlag));
    }

    public int SM2KeyGenVerify(long handle, byte[] in, int len) {
        return on(handle, c -> c.sm2KeyGenVerify(in, len));
    }

    // SM1 has no public algorithm: the simulated card does not support it
    public int SM1KEY(long handle, byte[] key, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        return on(handle, c -> SimCard.XKR_NOT_SUPPORT);
    }

    public int TmpSM1(long handle, byte[] in, int len, int flag, byte[] out, byte[] iv) {
        return on(handle, c -> SimCard.XKR_NOT_SUPPORT);
    }

    public int SM1(long handle, byte[] in, int len, int flag, byte[] out, byte kID, byte[] iv) {
        return on(handle, c -> SimCard.XKR_NOT_SUPPORT);
    }

    public int ImportKey(long handle, int type, byte[] in, byte kID) {
        return on(handle, c -> SimCard.XKR_NOT_SUPPORT);
    }
}
