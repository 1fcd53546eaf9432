/*
 * Tests SkfDriver as a CryptoDevManager driver: listing the devices found in named libraries,
 * resolving device type and maker, PIN checks, signing through file ids mapped to containers,
 * reading certificates, operations done in software, and helper functions. setUp builds a
 * simulated token holding APP1 with an RSA-1024 container that has a signing certificate and an
 * SM2 container. No driver is registered at that point, so each test registers one with the
 * libraries it needs and opens the device by serial. A listener records the card ids of added
 * devices, and tearDown removes the listener and the driver and resets the simulated tokens.
 */
package com.ralvalor.cryptodev.driver.skf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvalor.SafeKey.SimCrypto;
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
import com.ralvalor.skf.ShadowSKFInstance;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkfDriverTest {
    /**
     * Also used by SkfApiTest, which builds its token under the same library and serial.
     */
    static final String LIB = "libsafekey.so";
    static final String SERIAL = "SN000001";

    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    /**
     * Filled by the listener; removals are not recorded.
     */
    private final List<String> added = new ArrayList<>();
    private final DeviceListener listener = new DeviceListener() {
        @Override
        public void onDeviceAdded(String driver, CryptoDevType devType, String cardId) {
            added.add(cardId);
        }

        @Override
        public void onDeviceRemoved(String driver, CryptoDevType devType, String cardId) {
        }
    };
    private SkfDriver driver;
    private ShadowSKFInstance.App app;
    private ShadowSKFInstance.Container rsa1024;
    private ShadowSKFInstance.Container sm2;

    /**
     * Runs the work queued on the manager's looper so its effects can be asserted.
     */
    void idle() {
        shadowOf(manager.getMyHandler().getLooper()).idle();
    }

    /** A driver for the libraries, its SKF calls run on the manager's thread. */
    static SkfDriver register(CryptoDevManager manager, String... libraries) {
        SkfDriver driver = new SkfDriver();
        // The executor and the libraries are set before registration, and the context before
        // registerDriver. The closing idle lets the listing queued at registration finish, so
        // devices can be counted as soon as this returns.
        driver.setExecutor(manager.getMyHandler());
        SkfDataInitKt.addLibraries(driver, libraries);
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.registerDriver(driver);
        shadowOf(manager.getMyHandler().getLooper()).idle();
        return driver;
    }

    @Before
    public void setUp() throws Exception {
        app = ShadowSKFInstance.addToken(LIB, "SimKey-1", SERIAL).addApplication("APP1", "admin123", "123456", 5);
        rsa1024 = app.addRsaContainer("RSA1024", 1024);
        // The certificate is built from the container's own signing key pair.
        rsa1024.signCert = XdjaKeyTest.certificate((KeyPair) rsa1024.signKey).getEncoded();
        sm2 = app.addSm2Container("SM2");
        manager.registerDeviceListener(listener);
    }

    @After
    public void tearDown() {
        manager.unregisterDeviceListener(listener);
        manager.unregisterDriver(SkfDriver.driverName);
        idle();
        ShadowSKFInstance.reset();
    }

    private CryptoInstance openDevice() {
        CryptoInstance key = manager.createInstance(SERIAL);
        assertEquals(0, key.open());
        return key;
    }

    private CryptoDevInfo info(String cardId) {
        return XdjaDevDriverTest.info(manager, cardId);
    }

    @Test
    public void listsTheDevicesOfNamedLibrariesAndReleasesThemOnDestroy() {
        ShadowSKFInstance.addToken("libZDSkfInseApi.so", "Haisi", "SN000002");
        // The missing library adds no devices, which leaves the count at 2. Type and maker follow
        // the library each device came from.
        driver = register(manager, LIB, "libmissing.so", "libZDSkfInseApi.so");
        assertEquals(2, manager.getDevCount());
        assertEquals(CryptoDevType.DEV_TYPE_Unknown, info(SERIAL).type);
        assertEquals(CryptoDevFactory.FACTORY_XDJA, info(SERIAL).factory);
        assertEquals(CryptoDevType.DEV_TYPE_Chip, info("SN000002").type);
        assertEquals(CryptoDevFactory.FACTORY_HAISI, info("SN000002").factory);
        manager.refresh();
        idle();
        // Once the refresh has been drained, each serial has been reported once, in library order.
        assertEquals(List.of(SERIAL, "SN000002"), added);
        assertEquals(2, manager.getDevCount());

        // Opening the device makes the driver track one device object; unregistering the driver
        // releases it.
        openDevice();
        assertEquals(1, driver.getCryptoDevs().size());
        manager.unregisterDriver(SkfDriver.driverName);
        idle();
        assertTrue(driver.getCryptoDevs().isEmpty());
    }

    @Test
    public void callersResolveTypeAndFactoryElseUnknown() {
        ShadowSKFInstance.addToken("libother.so", "Other", "SN000003");
        ShadowSKFInstance.addToken("libother.so", "Full", "SN000004000000000000000000000004"); // 32 bytes, no zero after
        driver = register(manager, "libother.so");
        assertEquals(CryptoDevType.DEV_TYPE_Unknown, info("SN000003").type);
        assertEquals(CryptoDevType.DEV_TYPE_Unknown, info("SN000004000000000000000000000004").type);
        assertEquals(CryptoDevFactory.FACTORY_UNKNOWN, info("SN000003").factory);
        // The resolvers take effect at the next refresh, replacing the unknown defaults.
        driver.setDevTypeResolver(devInfo -> CryptoDevType.DEV_TYPE_SimKey);
        driver.setDevFactoryResolver(devInfo -> CryptoDevFactory.FACTORY_ZTE);
        manager.refresh();
        idle();
        assertEquals(CryptoDevType.DEV_TYPE_SimKey, info("SN000003").type);
        assertEquals(CryptoDevFactory.FACTORY_ZTE, info("SN000003").factory);
    }

    @Test
    public void verifiesTheUserPin() {
        driver = register(manager, LIB);
        CryptoInstance key = openDevice();
        // Type 1 checks the user PIN and type 0 the admin PIN.
        assertEquals(0, key.verifyPIN("123456", 1));
        assertEquals(0, key.verifyPIN("admin123", 0));
        int ret = key.verifyPIN("000000", 1);
        assertEquals(SkfError.errorFromSKF(0x0A000024), ret);
        assertEquals("PIN incorrect", manager.getErrorText(ret));
        long[] hApp = new long[1];
        assertEquals(0, key.OpenApplication("APP1\0".getBytes(), hApp));
        int[] retry = new int[1];
        // Five tries, minus the wrong verifyPIN above, minus this wrong one, leaves 3.
        assertEquals(ret, key.VerifyPIN(hApp[0], 1, "111111\0".getBytes(), retry));
        assertEquals(3, retry[0]);
    }

    @Test
    public void signsWithTheContainerAKeyFidMapsTo() throws Exception {
        ShadowSKFInstance.Container rsa2048 = app.addRsaContainer("RSA2048", 2048);
        driver = register(manager, LIB);
        CryptoInstance key = openDevice();
        ECPublicKeyParameters pub = (ECPublicKeyParameters) ((AsymmetricCipherKeyPair) sm2.signKey).getPublic();
        byte[] e = SimCrypto.sm2Digest(pub, "skf data".getBytes(), 8);
        byte[] sig = new byte[64];
        int[] len = new int[1];
        // File-id index 2 maps to the SM2 container, and signing fails until the user PIN has been
        // verified.
        int ret = key.SM2Sign(IFid.Companion.getSignPubkeyFid().getFid(2), null, 2, e, 32, sig, len);
        assertEquals("User NOT login", manager.getErrorText(ret));
        assertEquals(0, key.verifyPIN("123456", 1));
        assertEquals(0, key.SM2Sign(IFid.Companion.getSignPubkeyFid().getFid(2), null, 2, e, 32, sig, len));
        assertTrue(SimCrypto.sm2VerifyDigest(pub, e, sig));

        byte[] data = "rsa data to sign".getBytes();
        for (int bits : new int[]{1024, 2048}) {
            ShadowSKFInstance.Container container = bits == 1024 ? rsa1024 : rsa2048;
            byte[] rsaSig = new byte[256];
            len[0] = rsaSig.length;
            // Index 0 maps to the 1024-bit container and index 1 to the 2048-bit one, giving
            // signatures of 128 and 256 bytes. NONEwithRSA checks the signature over the raw data
            // without a digest.
            assertEquals(0, key.RSASign(bits, IFid.Companion.getSignPrikeyFid().getFid(bits == 1024 ? 0 : 1), 1,
                    data, data.length, rsaSig, len));
            assertEquals(bits / 8, len[0]);
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(((KeyPair) container.signKey).getPublic());
            verifier.update(data);
            assertTrue(verifier.verify(Arrays.copyOf(rsaSig, len[0])));
        }
        // A file id that maps to no container returns the unknown error.
        assertEquals("Unknown error", manager.getErrorText(key.SM2Sign(new byte[]{0, (byte) 0xFF}, null, 2, e, 32, sig, len)));
    }

    @Test
    public void readsContainerCertificates() throws Exception {
        sm2.exchCert = XdjaKeyTest.certificate(XdjaKeyTest.rsaKeyPair()).getEncoded();
        driver = register(manager, LIB);
        CryptoInstance key = openDevice();
        assertArrayEquals(rsa1024.signCert, key.readCert(0, IFid.Companion.getSignCertFid()).getEncoded());
        assertArrayEquals(sm2.exchCert, key.readCert(2, IFid.Companion.getExchangeCertFid()).getEncoded());
        // Container 0 holds only a signing certificate, so reading its exchange certificate
        // reports not found.
        int ret = key.readCert(IFid.Companion.getExchangeCertFid().getFid(0), new byte[2048], new int[1]);
        assertEquals("Certificate NOT found error", manager.getErrorText(ret));
    }

    @Test
    public void locksAndWorksInSoftware() throws Exception {
        driver = register(manager, LIB);
        CryptoInstance key = openDevice();
        assertEquals(0, key.lock());
        assertEquals(0, key.unlock());

        RSAPublicKey rsa = (RSAPublicKey) ((KeyPair) rsa1024.exchKey).getPublic();
        // The modulus is set to 128 bytes and then zero-extended into a 256-byte field; the block
        // value 9 is below the modulus.
        RSAPubkey pubkey = new RSAPubkey(1024, Arrays.copyOf(SimCrypto.fixed(rsa.getModulus(), 128), 256), 65537);
        byte[] block = new byte[128];
        block[127] = 9;
        byte[] out = new byte[128];
        int[] len = new int[1];
        assertEquals(0, key.RSAPubkeyCalc(null, pubkey, block, 128, out, len));
        assertArrayEquals(SimCrypto.rsa(((KeyPair) rsa1024.exchKey).getPublic(), block, 128), out);

        AsymmetricCipherKeyPair exch = (AsymmetricCipherKeyPair) sm2.exchKey;
        ECPublicKeyParameters pub = (ECPublicKeyParameters) exch.getPublic();
        byte[] cipher = new byte[128];
        // The encryption happens in software, and the result decrypts with the container's
        // exchange private key.
        assertEquals(0, key.SM2Encrypt(null, new SM2Pubkey(SimCrypto.x(pub), SimCrypto.y(pub)), "plain".getBytes(), 5, cipher, len));
        assertEquals("plain", new String(SimCrypto.sm2Decrypt((ECPrivateKeyParameters) exch.getPrivate(), cipher, len[0])));
    }

    @Test
    public void namesSplitAtNulAndErrorsMapIntoTheSkfRange() {
        // Splitting stops at the empty entry made by the double NUL, and each name keeps its own
        // terminating NUL.
        List<byte[]> names = SkfDriverKt.skfSplit("dev1\0dev22\0\0".getBytes());
        assertEquals(2, names.size());
        assertArrayEquals("dev22\0".getBytes(), names.get(1));
        // 0x0A000024 maps to 5000 + 0x24, which is 5036, and maps back to the same SKF code; 0
        // stays 0.
        assertEquals(5000 + 0x24, SkfError.errorFromSKF(0x0A000024));
        assertEquals(0x0A000024, SkfError.errorToSKF(SkfError.errorFromSKF(0x0A000024)));
        assertEquals(0, SkfError.errorFromSKF(0));
        // No driver is registered in this test, so no info exists for the serial.
        assertNull(info(SERIAL));
    }
}
