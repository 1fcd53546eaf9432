/*
 * Robolectric tests drive the XDJA driver through the shared CryptoDevManager singleton: card
 * listing, refresh, unregistering, instance sharing, PIN handling and SD card ejection. Each test
 * starts with two simulated cards inserted through JNIAPI and the driver registered. Manager work
 * is posted to its handler looper, so every registration, refresh or unregister is followed by
 * idle() before any assertion. tearDown unregisters the driver and removes every card, so the
 * singleton starts each test with nothing listed.
 */
package com.ralvalor.cryptodev.driver.xdja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.IDevStateListener;
import com.ralvalor.cryptodev.driver.koal.KoalDriver;

import kl.cds.service.SimCertManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XdjaDevDriverTest {
    static final String CHIP_ID = "CHIP0000000000000000000000000001";
    static final String TF_ID = "TFCARD00000000000000000000000002";

    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    private final XdjaDevDriver driver = new XdjaDevDriver();
    /**
     * Kept as a field so the eject test can remove this exact card. PIN 1 is given three tries, so
     * one wrong entry in opensCardAndVerifiesPin leaves 2.
     */
    private final SimCard tf = new SimCard(TF_ID, 512, null).setPin(1, "111111", 3);

    /**
     * Runs the tasks queued on the manager's handler looper, so posted driver and device-list work
     * has finished before the caller reads the manager's state.
     */
    public static void idle(CryptoDevManager manager) {
        shadowOf(manager.getMyHandler().getLooper()).idle();
    }

    @Before
    public void setUp() {
        // This card has type 531 and the app's package name, and the TF card has type 512 and no
        // package. The listing test expects them as Chip and SdCard.
        JNIAPI.insertCard(new SimCard(CHIP_ID, 531, RuntimeEnvironment.getApplication().getPackageName()));
        JNIAPI.insertCard(tf);
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.registerDriver(driver);
        // Registration is posted to the handler, so without idling the device list would still be
        // empty.
        idle(manager);
    }

    @After
    public void tearDown() {
        // The manager is a process-wide singleton, so the driver must be removed here or the next
        // test's registration would start from an already populated list.
        manager.unregisterDriver(XdjaDevDriver.driverName);
        idle(manager);
        JNIAPI.removeAllCards();
    }

    /** The listed device with that card id, or null. */
    public static CryptoDevInfo info(CryptoDevManager manager, String cardId) {
        // Linear scan over the current listing. It returns the first match or null, so callers
        // must check for null when a card may have gone.
        for (CryptoDevInfo info : manager.getCryptoDevInfos()) {
            if (info.cardId.equals(cardId)) {
                return info;
            }
        }
        return null;
    }

    private CryptoDevInfo info(String cardId) {
        return info(manager, cardId);
    }

    @Test
    public void listsCardsRefreshesAndUnregisters() {
        assertEquals(2, manager.getDevCount());
        CryptoDevInfo chip = info(CHIP_ID);
        assertEquals(CryptoDevType.DEV_TYPE_Chip, chip.type);
        assertEquals(CryptoDevFactory.FACTORY_XDJA, chip.factory);
        assertEquals("XDJADriver", chip.driver);
        assertEquals(CryptoDevType.DEV_TYPE_SdCard, info(TF_ID).type);

        // A refresh re-reads the inserted cards. It must neither duplicate nor drop the two
        // devices.
        manager.refresh();
        idle(manager);
        assertEquals(2, manager.getDevCount());

        manager.unregisterDriver(XdjaDevDriver.driverName);
        idle(manager);
        assertEquals(0, manager.getDevCount());
    }

    @Test
    public void destroyUnregistersEveryDriver() {
        // Binds a simulated SimCertManager service so that KoalDriver can connect when it is
        // registered.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                SimCertManager.COMPONENT, new SimCertManager());
        manager.registerDriver(new KoalDriver());
        idle(manager);

        // destroy must remove the devices of both registered drivers. Registering a new driver
        // afterwards shows the manager still works after destroy.
        manager.destroy();
        idle(manager);
        assertEquals(0, manager.getDevCount());

        manager.registerDriver(new XdjaDevDriver());
        idle(manager);
        assertEquals(2, manager.getDevCount());
    }

    @Test
    public void createsOneCountedInstancePerCard() {
        // With a second chip-type card present, lookups by driver name or factory plus
        // DEV_TYPE_Chip have two candidates. The test expects them to resolve to the CHIP_ID
        // instance.
        JNIAPI.insertCard(new SimCard("CHIP0000000000000000000000000003", 533, null));
        manager.refresh();
        idle(manager);
        CryptoInstance byId = manager.createInstance(CHIP_ID);
        assertNotNull(byId);
        assertSame(byId, manager.createInstance(XdjaDevDriver.driverName, CryptoDevType.DEV_TYPE_Chip));
        assertSame(byId, manager.createInstance(CryptoDevFactory.FACTORY_XDJA, CryptoDevType.DEV_TYPE_Chip));
        assertSame(byId, manager.createInstance(info(CHIP_ID)));
        // Four createInstance calls produced one shared instance, counted four times.
        assertEquals(1, driver.getCryptoDevs().size());

        // Four acquisitions minus three destroys leaves a count of 1, so the instance stays
        // registered. The fourth destroy drops it.
        for (int i = 0; i < 3; i++) {
            byId.destroy();
        }
        assertTrue(driver.getCryptoDevs().contains(byId));
        byId.destroy();
        assertFalse(driver.getCryptoDevs().contains(byId));
    }

    @Test
    public void opensCardAndVerifiesPin() {
        CryptoInstance card = manager.createInstance(TF_ID);
        assertEquals(0, card.open());
        XDJA_DEVINFO devInfo = new XDJA_DEVINFO();
        assertEquals(0, card.getDevInfo(devInfo));
        // The card id sits in the first 32 bytes of devInfo.cardid.
        assertEquals(TF_ID, new String(devInfo.cardid, 0, 32));
        assertEquals(512, devInfo.cardtype);

        assertEquals(0, card.verifyPIN("111111", 1));
        // A wrong PIN returns a manager-registered error code whose text reports the remaining
        // tries: 3 minus 1 = 2.
        int ret = card.verifyPIN("000000", 1);
        assertTrue(manager.isErrorRegistered(ret));
        assertEquals("PIN码错误，还剩2次重试机会", manager.getErrorText(ret));
        // getPINTryCount reports in the manager's error space, so it is mapped back with
        // errorToXdja to get the plain count 2.
        assertEquals(2, XdjaError.Companion.errorToXdja(card.getPINTryCount(1)));

        assertEquals(0, card.reset());
        assertEquals(0, card.lock());
        assertEquals(0, card.unlock());
        assertEquals(0, card.close());
    }

    private void eject() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///storage/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ejectedSdCardIsClosedReportedAndDropped() {
        CryptoInstance card = manager.createInstance(TF_ID);
        List<Integer> errors = new ArrayList<>();
        // Collects every error code delivered to this instance.
        card.addStateListener(errors::add);
        // This listener removes itself while the error is being dispatched, so the dispatch must
        // tolerate the listener list changing during notification.
        card.addStateListener(new IDevStateListener() {
            @Override
            public void onDevError(int errCode) {
                card.removeStateListener(this);
            }
        });
        assertEquals(0, card.open());
        // The card is still inserted, so this eject must not touch it.
        eject(); // another disk: the card stays open and in use
        assertEquals(0, card.getDevInfo(new XDJA_DEVINFO()));
        assertTrue(errors.isEmpty());

        // Only after the card is gone does the same eject broadcast close the instance. That
        // removal reports error 1005 once, drops the instance from the driver, and leaves only the
        // chip listed.
        JNIAPI.removeCard(tf);
        eject();

        assertEquals(List.of(1005), errors);
        assertFalse(driver.getCryptoDevs().contains(card));
        assertEquals(1, manager.getDevCount());
        assertEquals(CHIP_ID, manager.getCryptoDevInfos().get(0).cardId);
    }
}
