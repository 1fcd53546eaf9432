/*
 * Robolectric tests that drive ChipManagerDriver through the singleton CryptoDevManager against
 * the simulated chip service JarMultiJniApiManager. setUp adds two simulated chips, each test
 * calls register() to install the driver, and idle() then runs the manager's handler looper so
 * device-list changes posted there are applied before assertions. Listener callbacks are recorded
 * as strings in events, so tests can check which devices were announced and in what order. Because
 * manager and service are shared singletons, tearDown unregisters the listener and driver, clears
 * the soft-disable flag and removes every simulated chip, leaving a clean state for the next test.
 */
package com.ralvalor.cryptodev.driver.chipmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.ca.SimCa;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.DeviceListener;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.xdja.IFid;
import com.ralvalor.cryptodev.driver.xdja.XdjaDevDriverTest;
import com.ralvalor.cryptodev.driver.xdja.XdjaKeyTest;
import com.ralvalor.multichip.SimChip;
import com.ralvalor.multichip.jniapi.JarJniApiProxy;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.multichip.param.CertBean;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChipManagerDriverTest {
    /**
     * Card ids share one 32-character form and differ only in their tails, so lookups by id never
     * collide; the later test ids keep the same form.
     */
    static final String CHIP = "CHIP0000000000000000000000000001";
    static final String TF = "TFCARD00000000000000000000000002";
    /**
     * Two-byte file id passed to SM2SignVerify in calls that also supply the public key object
     * directly, as in sm2OnTheChipAndInSoftware.
     */
    static final byte[] ZERO = {0, 0};
    /**
     * File ids of the sign key pair at index 0; the chip key-generation, sign, encrypt and raw RSA
     * calls below all address the key through these two ids.
     */
    static final byte[] SIGN_PUB = IFid.Companion.getSignPubkeyFid().getFid(0);
    static final byte[] SIGN_PRI = IFid.Companion.getSignPrikeyFid().getFid(0);

    /**
     * Both are process-wide singletons, so state left by one test would leak into the next unless
     * tearDown undoes it.
     */
    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    private final JarMultiJniApiManager service = JarMultiJniApiManager.getInstance();
    /**
     * Filled by listener in callback order as "added <id>" or "removed <id>".
     */
    private final List<String> events = new ArrayList<>();
    private final DeviceListener listener = new DeviceListener() {
        @Override
        public void onDeviceAdded(String driver, CryptoDevType devType, String cardId) {
            events.add("added " + cardId);
        }

        @Override
        public void onDeviceRemoved(String driver, CryptoDevType devType, String cardId) {
            events.add("removed " + cardId);
        }
    };
    /**
     * Handle of the slot-1 chip, kept so pinManagementAndCardChangeThroughTheProxy can swap its
     * card.
     */
    private SimChip chip;

    /**
     * Every simulated card gets PIN 1 = "111111" with 5 tries and unlock key 1 = "12345678"; the
     * PIN tests depend on these values, e.g. one wrong try leaves 4 and UnlockPIN succeeds only
     * with "12345678".
     */
    static SimCard card(String cardId, int cardType) {
        return new SimCard(cardId, cardType, null).setPin(1, "111111", 5).setUnlockKey(1, "12345678");
    }

    /**
     * Runs every message queued on the manager's handler looper; registration and chip add/remove
     * updates reach the device list there, so counts read before idling can be stale.
     */
    private void idle() {
        shadowOf(manager.getMyHandler().getLooper()).idle();
    }

    /**
     * The context is set and the listener registered before the driver, so the initial
     * device-added callbacks are already recorded in events.
     */
    private void register() {
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.registerDeviceListener(listener);
        manager.registerDriver(new ChipManagerDriver());
        idle();
    }

    /**
     * Returns null when no listed device has that id, which the removal tests assert on.
     */
    private CryptoDevInfo info(String cardId) {
        return XdjaDevDriverTest.info(manager, cardId);
    }

    /**
     * Opens a new instance for the card and fails the test unless open returns 0.
     */
    private CryptoInstance open(String cardId) {
        CryptoInstance instance = manager.createInstance(cardId);
        assertEquals(0, instance.open());
        return instance;
    }

    @Before
    public void setUp() {
        // Baseline for every test: a chip in slot 1 and a card in slot 2, giving two listed chips
        // once the driver is registered.
        chip = service.addChip(1, card(CHIP, 531));
        service.addChip(2, card(TF, 0x900));
    }

    @After
    public void tearDown() {
        manager.unregisterDeviceListener(listener);
        manager.setDisableSoft(false);
        manager.unregisterDriver(ChipManagerDriver.driverName);
        idle();
        service.removeAllChips();
    }

    @Test
    public void listsChipsByTypeAndFactoryWithTheLocalVhsm() {
        service.addChip(4, card("BLUE0000000000000000000000000003", 531));
        service.addChip(8, card("SIM00000000000000000000000000004", 531));
        service.addChip(32, card("NETVHSM0000000000000000000000005", 531));
        register();
        assertEquals(6, manager.getDevCount());
        assertEquals(CryptoDevType.DEV_TYPE_Chip, info(CHIP).type);
        assertEquals(CryptoDevFactory.FACTORY_XDJA, info(CHIP).factory);
        assertEquals(CryptoDevType.DEV_TYPE_SdCard, info(TF).type);
        assertEquals(CryptoDevFactory.FACTORY_HAISI, info(TF).factory);
        assertEquals(CryptoDevType.DEV_TYPE_BlueTooth, info("BLUE0000000000000000000000000003").type);
        assertEquals(CryptoDevType.DEV_TYPE_SimKey, info("SIM00000000000000000000000000004").type);
        assertEquals(CryptoDevType.DEV_TYPE_Soft, info("NETVHSM0000000000000000000000005").type);
        assertNotEquals(null, manager.createInstance(CryptoDevFactory.FACTORY_XDJA, CryptoDevType.DEV_TYPE_Soft));
        // A device info for another driver with an unknown card id still yields an instance from
        // getInstance, but open fails with the same text as a missing device.
        CryptoDevInfo other = new CryptoDevInfo();
        other.cardId = "OTHER000000000000000000000000006";
        other.driver = "XDJADriver";
        other.type = CryptoDevType.DEV_TYPE_Soft;
        other.factory = CryptoDevFactory.FACTORY_XDJA;
        assertEquals("设备不存在!", manager.getErrorText(new ChipManagerDriver().getInstance(other).open()));

        // After the driver is unregistered the list is empty and a newly added chip is not picked
        // up, so the count stays 0.
        manager.unregisterDriver(ChipManagerDriver.driverName);
        idle();
        service.addChip(1, card("CHIP0000000000000000000000000009", 531));
        assertEquals(0, manager.getDevCount());
    }

    @Test
    public void noLocalVhsmWhenSoftIsDisabled() {
        // Must be set before register(): with soft disabled only the two setUp chips are listed
        // and no soft instance can be created.
        manager.setDisableSoft(true);
        register();
        assertEquals(2, manager.getDevCount());
        assertNull(manager.createInstance(CryptoDevFactory.FACTORY_XDJA, CryptoDevType.DEV_TYPE_Soft));
    }

    @Test
    public void addedChipIsListedAfterBusyAnswersAndRemovalDropsEveryMatch() {
        register();
        // A second listener that unregisters itself while a removal is being dispatched; events
        // must still get both removal callbacks afterwards.
        manager.registerDeviceListener(new DeviceListener() {
            @Override
            public void onDeviceAdded(String driver, CryptoDevType devType, String cardId) {
            }

            @Override
            public void onDeviceRemoved(String driver, CryptoDevType devType, String cardId) {
                manager.unregisterDeviceListener(this);
            }
        });
        String sim1 = "SIM00000000000000000000000000001";
        String sim2 = "SIM00000000000000000000000000002";
        service.answerBusy(1);
        SimChip first = service.addChip(8, card(sim1, 531));
        service.addChip(8, card(sim2, 531));
        idle();
        assertEquals(5, manager.getDevCount());
        assertEquals(List.of("added " + sim1, "added " + sim2), events);

        // Only the first chip is removed, yet both slot-8 entries disappear: 5 drops to 3 and
        // neither id can be found.
        service.removeChip(first);
        idle();
        assertEquals(3, manager.getDevCount());
        assertNull(info(sim1));
        assertNull(info(sim2));
        assertTrue(events.containsAll(List.of("removed " + sim1, "removed " + sim2)));
    }

    @Test
    public void removedSoftChipComesBack() throws Exception {
        String vhsmId = "VHSM0000000000000000000000000016";
        SimChip vhsm = service.addChip(16, card(vhsmId, 0x800));
        register();
        assertEquals(CryptoDevType.DEV_TYPE_Soft, info(vhsmId).type);
        service.removeChip(vhsm);
        assertNull(info(vhsmId));
        // Its return is awaited with real sleeps, up to 100 × 50 ms = 5 s, instead of by idling
        // the looper.
        for (int i = 0; i < 100 && info(vhsmId) == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(CryptoDevType.DEV_TYPE_Soft, info(vhsmId).type);
    }

    @Test
    public void pinFilesAndCertificatesOnTheChip() throws Exception {
        register();
        CryptoInstance key = open(CHIP);
        assertEquals(0, key.verifyPIN("111111", 1));
        int ret = key.verifyPIN("000000", 1);
        assertEquals("PIN码错误，还剩4次重试机会", manager.getErrorText(ret));
        assertEquals(4, key.getPINTryCount(1));

        // A 16-byte file: writing 3 bytes at offset 4 fits (ends at 7), but 8 bytes at offset 10
        // would end at 18 > 16 and gets the no-space error.
        XDJA_FILE file = new XDJA_FILE();
        file.id = new byte[]{0x00, 0x10};
        file.room = 16;
        assertEquals(0, key.createFile(file));
        assertEquals(0, key.SelectFile(file.id));
        assertEquals(0, key.writeFile(file.id, 4, 3, "abc".getBytes()));
        byte[] out = new byte[3];
        assertEquals(0, key.readFile(file.id, 4, 3, out));
        assertEquals("abc", new String(out));
        assertEquals("文件无足够空间", manager.getErrorText(key.writeFile(file.id, 10, 8, new byte[8])));
        assertEquals(0, key.deleteFile(file.id));
        assertEquals("文件不存在", manager.getErrorText(key.SelectFile(file.id)));

        // The certificate is written under sign-cert index 2 and read back through the same index,
        // and must equal the original.
        X509Certificate cert = XdjaKeyTest.certificate(XdjaKeyTest.rsaKeyPair());
        byte[] der = cert.getEncoded();
        assertEquals(0, key.writeCert(IFid.Companion.getSignCertFid().getFid(2), der, der.length));
        assertEquals(cert, key.readCert(2, IFid.Companion.getSignCertFid()));
    }

    @Test
    public void sm2OnTheChipAndInSoftware() {
        register();
        CryptoInstance key = open(CHIP);
        assertEquals(0, key.generateSM2Pair(SIGN_PUB, SIGN_PRI, null, null));
        byte[] data = "chip data".getBytes();
        byte[] sig = new byte[64];
        assertEquals(0, key.SM2Sign(SIGN_PUB, SIGN_PRI, 1, data, data.length, sig, new int[1]));
        assertEquals(0, key.SM2SignVerify(SIGN_PUB, 1, null, data, data.length, sig));
        SM2Pubkey pub = new SM2Pubkey();
        assertEquals(0, key.readSM2Pubkey(SIGN_PUB, pub));
        assertEquals(0, key.SM2SignVerify(ZERO, 1, pub, data, data.length, sig));
        // Flipping one signature bit must make verification fail with its mapped error text.
        sig[5] ^= 1;
        assertEquals("签名验证失败", manager.getErrorText(key.SM2SignVerify(ZERO, 1, pub, data, data.length, sig)));

        // 97 bytes of room over the plaintext: a 65-byte uncompressed point plus a 32-byte hash in
        // SM2 ciphertext; len receives the actual ciphertext length and then the decrypted length.
        byte[] cipher = new byte[data.length + 97];
        int[] len = new int[1];
        assertEquals(0, key.SM2Encrypt(SIGN_PUB, null, data, data.length, cipher, len));
        byte[] plain = new byte[len[0]];
        assertEquals(0, key.SM2Decrypt(SIGN_PRI, cipher, len[0], plain, len));
        assertArrayEquals(data, Arrays.copyOf(plain, len[0]));
    }

    @Test
    public void rsaRandomHashAndCiphersOnTheChip() {
        register();
        CryptoInstance key = open(CHIP);
        assertEquals(0, key.createContainer(1, "111111", 0, ""));
        assertEquals(0, key.genSignRSAKeyPair(0, 1024));
        RSAPubkey pub = new RSAPubkey();
        assertEquals(0, key.readRSAPubKey(SIGN_PUB, pub));
        assertEquals(1024, pub.getBits());
        // Block with only the last byte set, so as a number it is far below any 1024-bit modulus;
        // the raw public then private operation must give it back unchanged.
        byte[] block = new byte[128];
        block[127] = 7;
        byte[] cipher = new byte[128];
        byte[] plain = new byte[128];
        int[] len = new int[1];
        assertEquals(0, key.RSAPubkeyCalc(SIGN_PUB, null, block, 128, cipher, len));
        assertEquals(0, key.RSAPrikeyCalc(SIGN_PRI, cipher, 128, plain, len));
        assertArrayEquals(block, plain);
        byte[] data = "rsa data".getBytes();
        byte[] sig = new byte[128];
        // Signature over the data must verify, and changing one data bit must make verification
        // return nonzero.
        assertEquals(0, key.RSASign(1024, SIGN_PRI, 1, data, data.length, sig, len));
        assertEquals(0, key.RSASignVerify(1024, SIGN_PUB, null, 1, data, data.length, sig));
        data[0] ^= 1;
        assertNotEquals(0, key.RSASignVerify(1024, SIGN_PUB, null, 1, data, data.length, sig));

        // Eight random bytes are checked only to be not all zero, which a working generator fails
        // with chance 2^-64.
        byte[] random = new byte[8];
        assertEquals(0, key.generateRandom(8, random));
        assertFalse(Arrays.equals(new byte[8], random));
        byte[] digest = new byte[32];
        assertEquals(0, key.SM3("abc".getBytes(), 3, digest));
        // Expected value is the standard SM3 digest of "abc".
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(digest));
        byte[] text = "sixteen byte msg".getBytes();
        byte[] key24 = "0123456789abcdef01234567".getBytes();
        byte[] out = new byte[16];
        byte[] back = new byte[16];
        // Each cipher is checked as a round trip with the same 24-byte key: the second call, with
        // the next mode value, must restore the 16-byte text.
        assertEquals(0, key.SM4Key(key24, text, 16, 0x00, out, null));
        assertEquals(0, key.SM4Key(key24, out, 16, 0x01, back, null));
        assertArrayEquals(text, back);
        assertEquals(0, key.AESKey(key24, 24, text, 16, 0x10, out, new byte[16]));
        assertEquals(0, key.AESKey(key24, 24, out, 16, 0x11, back, new byte[16]));
        assertArrayEquals(text, back);
        assertEquals(0, key.DES3Key(key24, 24, text, 16, 0x00, out, null));
        assertEquals(0, key.DES3Key(key24, 24, out, 16, 0x01, back, null));
        assertArrayEquals(text, back);
    }

    @Test
    public void containerKeysAndCertificatesFromCertBeans() throws Exception {
        register();
        CryptoInstance key = open(CHIP);
        assertEquals(2030, key.genSignSM2KeyPair(0));
        assertEquals(0, key.createContainer(1, "111111", 0, ""));
        assertEquals(0, key.genSignSM2KeyPair(0));
        assertEquals(0, key.genExchangeSM2KeyPair(0));
        assertEquals(0, key.genExchangeRSAKeyPair(0, 1024));

        X509Certificate sign = XdjaKeyTest.certificate(XdjaKeyTest.rsaKeyPair());
        // Importing a single sign certificate makes its serial readable through the service proxy
        // as the hex of BigInteger.toByteArray, which keeps a leading 00 byte when the top bit is
        // set.
        assertEquals(0, key.importCert(CertBean.createSingleSM2SignCert(1, "111111", 0, sign.getEncoded())));
        JarJniApiProxy proxy = service.make(RuntimeEnvironment.getApplication(), CHIP).second;
        assertEquals(Hex.toHexString(sign.getSerialNumber().toByteArray()), proxy.getSn(0, 1).second);

        SM2Pubkey signPub = new SM2Pubkey();
        assertEquals(0, key.readSM2Pubkey(SIGN_PUB, signPub));
        // The envelope carries an exchange key pair encrypted to the chip's sign public key; after
        // the double-certificate import, the exchange public X must match and the exchange private
        // id must decrypt data encrypted to that pair in software.
        AsymmetricCipherKeyPair exchange = SimCrypto.sm2KeyPair();
        byte[] envelope = SimCa.envelope(SimCrypto.sm2Public(signPub.getX(), signPub.getY()), exchange);
        byte[] enc = XdjaKeyTest.certificate(XdjaKeyTest.rsaKeyPair()).getEncoded();
        assertEquals(0, key.importCert(CertBean.createDoubleSM2CertSkf(1, "111111", 0, sign.getEncoded(), enc, envelope)));
        byte[] exchPub = IFid.Companion.getExchangePubkeyFid().getFid(0);
        SM2Pubkey read = new SM2Pubkey();
        assertEquals(0, key.readSM2Pubkey(exchPub, read));
        assertArrayEquals(SimCrypto.x((ECPublicKeyParameters) exchange.getPublic()), read.getX());
        byte[] cipher = SimCrypto.sm2Encrypt((ECPublicKeyParameters) exchange.getPublic(), "secret".getBytes(), 6);
        byte[] plain = new byte[cipher.length];
        int[] len = new int[1];
        assertEquals(0, key.SM2Decrypt(IFid.Companion.getExchPrikeyFid().getFid(0), cipher, cipher.length, plain, len));
        assertEquals("secret", new String(plain, 0, len[0]));
        assertEquals(enc.length, key.readCert(0, IFid.Companion.getExchangeCertFid()).getEncoded().length);

        // Clearing the container removes its sign certificate, so reading it gives the
        // file-not-found text.
        assertEquals(0, key.clearContainer(1, "111111", 0));
        assertEquals("文件不存在", manager.getErrorText(key.readCert(IFid.Companion.getSignCertFid().getFid(0), new byte[2048], new int[1])));
    }

    @Test
    public void pinManagementAndCardChangeThroughTheProxy() throws Exception {
        JarJniApiProxy proxy = service.make(RuntimeEnvironment.getApplication(), CHIP).second;
        assertEquals(0, proxy.ChangePIN(1, "111111".getBytes(), 6, "222222".getBytes(), 6));
        assertEquals(0, proxy.VerifyPIN(1, "222222".getBytes(), 6));
        // Five wrong tries use up all 5 set by card(), so even the correct PIN then returns -16.
        for (int i = 0; i < 5; i++) {
            proxy.VerifyPIN(1, "000000".getBytes(), 6);
        }
        assertEquals(-16, proxy.VerifyPIN(1, "222222".getBytes(), 6));
        // A wrong unlock key returns -10; the right one sets PIN 333333, and ReloadPIN sets 444444
        // and restores the count to 5.
        assertEquals(-10, proxy.UnlockPIN(1, "00000000".getBytes(), 8, "333333".getBytes(), 6));
        assertEquals(0, proxy.UnlockPIN(1, "12345678".getBytes(), 8, "333333".getBytes(), 6));
        assertEquals(0, proxy.VerifyPIN(1, "333333".getBytes(), 6));
        assertEquals(0, proxy.ReloadPIN(1, "12345678".getBytes(), 8, "444444".getBytes(), 6));
        assertEquals(5, proxy.GetPinTryCount(1));

        String newId = "CHIP0000000000000000000000000077";
        // The card swap is delivered on the main looper, so it is idled before both the proxy's
        // private cardId field (read by reflection) and getCardId are checked for the new id.
        chip.changeCard(card(newId, 531));
        shadowOf(Looper.getMainLooper()).idle();
        Field cardId = JarJniApiProxy.class.getDeclaredField("cardId");
        cardId.setAccessible(true);
        assertEquals(newId, cardId.get(proxy));
        assertEquals(newId, proxy.getCardId().second);
    }

    @Test
    public void chipManagerErrorsHaveTheirTexts() {
        register();
        CryptoInstance key = manager.createInstance(CHIP);
        service.removeAllChips();
        int ret = key.open();
        assertEquals(ChipManagerError.errorFromCM(-10002), ret);
        assertEquals("设备不存在!", manager.getErrorText(ret));
        // A code with no text of its own gets a generic text that embeds the raw code.
        assertEquals("芯片管家错误-10001请查阅芯片管家接口文档", manager.getErrorText(ChipManagerError.errorFromCM(-10001)));
    }
}
