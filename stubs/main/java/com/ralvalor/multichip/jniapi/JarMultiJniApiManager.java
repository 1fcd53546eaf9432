/*
 * Stand-in for XDJA's chip-manager client and the service behind it: the chips of a phone (type
 * 1 chip, 2 TF, 4 Bluetooth, 8 SIM, 16 local VHSM, 32 network VHSM), one SimChip binder each,
 * handed out as real JarJniApiProxy objects. The host adds and removes chips; a local VHSM that
 * was removed (its process stopped) starts again when a caller makes it. Errors: -10001 busy,
 * -10002 no such chip.
 */
package com.ralvalor.multichip.jniapi;

import android.content.Context;
import android.util.Pair;

import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.multichip.SimChip;
import com.ralvalor.multichip.param.JniApiParam;

import java.util.ArrayList;
import java.util.List;

public class JarMultiJniApiManager {
    public static final int E_BUSY = -10001;
    public static final int E_NO_CHIP = -10002;
    public static final int LOCAL_VHSM = 16;
    private static final JarMultiJniApiManager INSTANCE = new JarMultiJniApiManager();

    private final List<SimChip> chips = new ArrayList<>();
    private SimChip stoppedVhsm;
    private int busyAnswers;

    public static JarMultiJniApiManager getInstance() {
        return INSTANCE;
    }

    /** Host side: a chip joins; the status listeners hear of it. */
    public SimChip addChip(int chipType, SimCard card) {
        SimChip chip = new SimChip(chipType, card);
        synchronized (this) {
            chips.add(chip);
        }
        JarMultiChipStatusManager.getInstance().chipAdd(card.getCardId(), chipType);
        return chip;
    }

    /** Host side: a chip leaves (a local VHSM only stops); the status listeners hear of it. */
    public void removeChip(SimChip chip) {
        synchronized (this) {
            chips.remove(chip);
            if (chip.chipType == LOCAL_VHSM) {
                stoppedVhsm = chip;
            }
        }
        JarMultiChipStatusManager.getInstance().chipRemove(chip.chipType);
    }

    /** Host side: the next calls to make answer busy. */
    public synchronized void answerBusy(int times) {
        busyAnswers = times;
    }

    /** Host side: no chips at all. */
    public synchronized void removeAllChips() {
        chips.clear();
        stoppedVhsm = null;
        busyAnswers = 0;
    }

    synchronized SimChip addVhsm(SimCard card) {
        SimChip chip = new SimChip(LOCAL_VHSM, card);
        chips.add(chip);
        return chip;
    }

    /** Every chip but the local VHSM, which callers make by its type. */
    public synchronized Pair<Integer, List<JniApiParam>> getAll(Context context) {
        List<JniApiParam> all = new ArrayList<>();
        for (SimChip chip : chips) {
            if (chip.chipType != LOCAL_VHSM) {
                JniApiParam param = new JniApiParam();
                XDJA_DEVINFO info = new XDJA_DEVINFO();
                chip.getCard().getDevInfo(info);
                param.chipType = chip.chipType;
                param.other = String.valueOf(info.cardtype);
                param.cardId = chip.getCard().getCardId();
                all.add(param);
            }
        }
        return Pair.create(0, all);
    }

    public Pair<Integer, JarJniApiProxy> make(Context context, String cardId) {
        synchronized (this) {
            if (busyAnswers > 0) {
                busyAnswers--;
                return Pair.create(E_BUSY, null);
            }
            for (SimChip chip : chips) {
                if (chip.getCard().getCardId().equals(cardId)) {
                    return Pair.create(0, new JarJniApiProxy(context, chip, cardId, chip.chipType));
                }
            }
        }
        return Pair.create(E_NO_CHIP, null);
    }

    public Pair<Integer, JarJniApiProxy> make(Context context, int cardType) {
        SimChip restarted = null;
        synchronized (this) {
            if (busyAnswers > 0) {
                busyAnswers--;
                return Pair.create(E_BUSY, null);
            }
            if (cardType == LOCAL_VHSM && stoppedVhsm != null) {
                restarted = stoppedVhsm;
                stoppedVhsm = null;
                chips.add(restarted);
            }
        }
        if (restarted != null) {
            JarMultiChipStatusManager.getInstance().chipAdd(restarted.getCard().getCardId(), LOCAL_VHSM);
        }
        synchronized (this) {
            for (SimChip chip : chips) {
                if (chip.chipType == cardType) {
                    return Pair.create(0, new JarJniApiProxy(context, chip, chip.getCard().getCardId(), cardType));
                }
            }
        }
        return Pair.create(E_NO_CHIP, null);
    }
}
