/* Stand-in for XDJA's chip-manager client: tells its listeners when the service adds or removes a chip. */
package com.ralvalor.multichip.jniapi;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JarMultiChipStatusManager {
    private static final JarMultiChipStatusManager INSTANCE = new JarMultiChipStatusManager();
    private final List<MultiChipStatusListener> listeners = new CopyOnWriteArrayList<>();

    public interface MultiChipStatusListener {
        void chipAdd(String cardId, int type);

        void chipRemove(int type);

        void serviceDeath();

        void serviceStart();
    }

    public static JarMultiChipStatusManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(Context context, MultiChipStatusListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(MultiChipStatusListener listener) {
        listeners.remove(listener);
    }

    void chipAdd(String cardId, int type) {
        for (MultiChipStatusListener listener : listeners) {
            listener.chipAdd(cardId, type);
        }
    }

    void chipRemove(int type) {
        for (MultiChipStatusListener listener : listeners) {
            listener.chipRemove(type);
        }
    }
}
