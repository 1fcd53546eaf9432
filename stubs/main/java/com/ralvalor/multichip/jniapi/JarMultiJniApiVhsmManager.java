/* Stand-in for XDJA's chip-manager client: makes the default local VHSM, a soft chip with a new card. */
package com.ralvalor.multichip.jniapi;

import android.content.Context;
import android.util.Pair;

import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.multichip.SimChip;
import com.ralvalor.multichip.param.JniApiParam;

import org.bouncycastle.util.encoders.Hex;

public class JarMultiJniApiVhsmManager {
    public static final String DEFAULT_PIN = "111111";
    private static final JarMultiJniApiVhsmManager INSTANCE = new JarMultiJniApiVhsmManager();

    public static JarMultiJniApiVhsmManager getInstance() {
        return INSTANCE;
    }

    /** A VHSM with user roles 1 and 17, PIN 111111. */
    public Pair<Integer, Pair<JniApiParam, JarJniApiProxy>> createDefaultVhsm(Context context) {
        byte[] id = new byte[16];
        SimCrypto.RANDOM.nextBytes(id);
        SimCard card = new SimCard(Hex.toHexString(id).toUpperCase(), 0x800, null)
                .setPin(1, DEFAULT_PIN, 10).setPin(17, DEFAULT_PIN, 10);
        SimChip chip = JarMultiJniApiManager.getInstance().addVhsm(card);
        JniApiParam param = new JniApiParam();
        param.chipType = chip.chipType;
        param.cardId = card.getCardId();
        return Pair.create(0, Pair.create(param, new JarJniApiProxy(context, chip, card.getCardId(), chip.chipType)));
    }
}
