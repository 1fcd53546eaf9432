/*
 * Tests the certificate-service driver through CryptoDevManager, with a SimCertManager registered
 * as the service behind SimCertManager.COMPONENT so that binding connects in-process. register()
 * optionally seeds users, installs the driver and then settles both loopers; each device's card id
 * is the hex of a user path, which user() rebuilds to create instances. Users under dev1 are
 * listed as soft devices while the dev2 user is not, and signing or private-key operations need a
 * prior verifyPIN. tearDown removes the listener and driver so the singleton manager holds no
 * devices for the next test.
 */
package com.ralvalor.cryptodev.driver.koal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.os.Looper;
import android.util.Base64;

import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.DeviceListener;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.driver.xdja.IFid;
import com.ralvalor.cryptodev.exception.CryptoDevException;
import com.ralvalor.cryptodev.util.StringUtil;

import kl.cds.service.SimCertManager;
import koal.cert.tools.ByteBuf;
import koal.cert.tools.ResultBean;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KoalDriverTest {
    /**
     * User paths; the matching card id is the hex of each path's bytes.
     */
    static final String SM2_USER = "dev1/sm2user";
    static final String RSA_USER = "dev1/rsauser";
    static final String NO_CERT_USER = "dev1/nocert";

    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SimCertManager service = new SimCertManager();
    /**
     * Each added device is recorded as "<driver> <type> <card id>".
     */
    private final List<String> added = new ArrayList<>();
    private final DeviceListener listener = new DeviceListener() {
        @Override
        public void onDeviceAdded(String driver, CryptoDevType devType, String cardId) {
            added.add(driver + " " + devType + " " + cardId);
        }

        @Override
        public void onDeviceRemoved(String driver, CryptoDevType devType, String cardId) {
        }
    };
    /**
     * Generated keys kept so results can be checked in software with BouncyCastle.
     */
    private KeyPair sm2Keys;
    private KeyPair rsaKeys;

    /**
     * Software EC key pair on the sm2p256v1 curve from the BouncyCastle provider.
     */
    static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /**
     * Two rounds over the manager's looper and the main looper, so messages that one looper's work
     * posts to the other also run before the test continues.
     */
    private void settle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(manager.getMyHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The last addUser argument decides whether the user has a certificate: NO_CERT_USER is the
     * only one given false and the only one whose certificate read fails.
     */
    private void register(boolean withUsers) throws Exception {
        if (withUsers) {
            sm2Keys = sm2KeyPair();
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(1024);
            rsaKeys = rsa.generateKeyPair();
            service.addUser(SM2_USER, "123456", sm2Keys, true);
            service.addUser(RSA_USER, "654321", rsaKeys, true);
            service.addUser(NO_CERT_USER, "111111", sm2KeyPair(), false);
            service.addUser("dev2/elsewhere", "111111", sm2KeyPair(), true);
        }
        // The service must be registered for the component before registerDriver, or the driver's
        // bind would find nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(SimCertManager.COMPONENT, service);
        manager.setContext(app);
        manager.registerDeviceListener(listener);
        manager.registerDriver(new KoalDriver());
        settle();
    }

    @After
    public void tearDown() {
        manager.unregisterDeviceListener(listener);
        manager.unregisterDriver(KoalDriver.Companion.getDRIVER_NAME());
        settle();
    }

    private CryptoInstance user(String path) {
        return manager.createInstance(StringUtil.bytesToHexString(path.getBytes()));
    }

    @Test
    public void listsDev1UsersAsSoftDevicesAndRebindsAfterDisconnect() throws Exception {
        register(true);
        assertEquals(3, manager.getDevCount());
        String cardId = StringUtil.bytesToHexString(SM2_USER.getBytes());
        CryptoDevInfo info = manager.getCryptoDevInfos().get(0);
        assertEquals(cardId, info.cardId);
        assertEquals(CryptoDevType.DEV_TYPE_Soft, info.type);
        assertEquals(CryptoDevFactory.FACTORY_KOAL, info.factory);
        assertEquals(3, added.size());
        assertEquals("KoalKey DEV_TYPE_Soft " + cardId, added.get(0));

        // A disconnect empties the device list at once, without settling; settling rebinds and all
        // three come back.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(SimCertManager.COMPONENT);
        assertEquals(0, manager.getDevCount());
        settle();
        assertEquals(3, manager.getDevCount());

        // Unregistering the driver must unbind the same connection it bound.
        manager.unregisterDriver(KoalDriver.Companion.getDRIVER_NAME());
        shadowOf(manager.getMyHandler().getLooper()).idle();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void emptyUserListGivesNoDevice() throws Exception {
        register(false);
        assertEquals(0, manager.getDevCount());
    }

    @Test
    public void logsInWithTheUserPin() throws Exception {
        register(true);
        CryptoInstance key = user(SM2_USER);
        assertEquals(0, key.verifyPIN("123456", 1));
        int ret = key.verifyPIN("000000", 1);
        assertEquals(KoalError.errorFromKoal(0x0A000024), ret);
        assertEquals("PIN不正确", manager.getErrorText(ret));
    }

    @Test
    public void exportsTheUserCertificate() throws Exception {
        register(true);
        assertArrayEquals(sm2Keys.getPublic().getEncoded(),
                user(SM2_USER).readCert(0, IFid.Companion.getSignCertFid()).getPublicKey().getEncoded());
        CryptoInstance noCert = user(NO_CERT_USER);
        int ret = noCert.readCert(new byte[2], new byte[2048], new int[1]);
        assertEquals("证书未发现", manager.getErrorText(ret));
        assertThrows(CryptoDevException.class, () -> noCert.readCert(0, IFid.Companion.getSignCertFid()));
    }

    @Test
    public void signsWithTheLoggedInUserAndEncryptsInSoftware() throws Exception {
        register(true);
        CryptoInstance key = user(SM2_USER);
        byte[] data = "sign me".getBytes();
        byte[] sig = new byte[64];
        int[] sigLen = new int[1];
        assertEquals("用户没有登录", manager.getErrorText(key.SM2Sign(null, null, 1, data, data.length, sig, sigLen)));
        assertEquals(0, key.verifyPIN("123456", 1));
        boolean shortInteger = false; // until r or s is a DER INTEGER under 32 bytes (1 in 128)
        // Each signature is plain 64-byte r||s checked with BouncyCastle; a zero first byte of r
        // or s chance is about 2/256 per try, so 3000 tries miss it with chance near
        // (127/128)^3000 ≈ 7e-11.
        for (int i = 0; i < 3000 && !shortInteger; i++) {
            assertEquals(0, key.SM2Sign(null, null, 1, data, data.length, sig, sigLen));
            SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
            verifier.init(false, PublicKeyFactory.createKey(sm2Keys.getPublic().getEncoded()));
            verifier.update(data, 0, data.length);
            assertTrue(verifier.verifySignature(Arrays.copyOf(sig, sigLen[0])));
            shortInteger = sig[0] == 0 || sig[32] == 0;
        }
        assertTrue(shortInteger);

        // SM2Pubkey takes X and Y each as 32 unsigned bytes; the driver encrypts in software, and
        // BouncyCastle's SM2Engine in its default mode must decrypt the result to the original
        // data.
        ECPublicKeyParameters pub = (ECPublicKeyParameters) PublicKeyFactory.createKey(sm2Keys.getPublic().getEncoded());
        SM2Pubkey sm2Pubkey = new SM2Pubkey(BigIntegers.asUnsignedByteArray(32, pub.getQ().getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(32, pub.getQ().getAffineYCoord().toBigInteger()));
        byte[] cipher = new byte[data.length + 97];
        int[] cipherLen = new int[1];
        assertEquals(0, key.SM2Encrypt(null, sm2Pubkey, data, data.length, cipher, cipherLen));
        SM2Engine engine = new SM2Engine();
        engine.init(false, (ECPrivateKeyParameters) PrivateKeyFactory.createKey(sm2Keys.getPrivate().getEncoded()));
        assertArrayEquals(data, engine.processBlock(cipher, 0, cipherLen[0]));

        // The signature left from the loop verifies with the public key, and one flipped bit makes
        // verification fail.
        assertEquals(0, key.SM2SignVerify(null, 1, sm2Pubkey, data, data.length, sig));
        sig[5] ^= 1;
        assertNotEquals(0, key.SM2SignVerify(null, 1, sm2Pubkey, data, data.length, sig));
    }

    @Test
    public void signFailuresAreNotReportedAsSignatures() throws Exception {
        register(true);
        // One-element array so the anonymous service can return a value the test changes later.
        ResultBean[] answer = {new ResultBean(0x0A000001, "failed", "no detail")};
        // Replaces the bound service by calling onServiceConnected with this override;
        // SOF_SignData fills the output with the Base64 of the input whatever the answer code.
        SimCertManager failing = new SimCertManager() {
            @Override
            public ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) {
                signature.setByte(Base64.encode(plainText, Base64.NO_WRAP));
                return answer[0];
            }

            @Override
            public ResultBean SKF_NakedSignData(byte[] plainText, ByteBuf signature) {
                return answer[0];
            }
        };
        shadowOf(app).getBoundServiceConnections().get(0).onServiceConnected(SimCertManager.COMPONENT, failing);
        byte[] data = "sign me".getBytes();
        // A failing service code reaches both the SM2 and RSA private operations as the
        // errorFromKoal mapping of that code.
        int failed = KoalError.errorFromKoal(0x0A000001);
        assertEquals(failed, user(SM2_USER).SM2Sign(null, null, 1, data, data.length, new byte[64], new int[1]));
        assertEquals(failed, user(RSA_USER).RSAPrikeyCalc(null, new byte[128], 128, new byte[128], new int[1]));
        answer[0] = new ResultBean(0, "success", ""); // the data comes back, not a DER signature
        assertNotEquals(0, user(SM2_USER).SM2Sign(null, null, 1, data, data.length, new byte[64], new int[1]));
    }

    @Test
    public void rsaPrivateOperationUndoneByTheSoftwarePublicOperation() throws Exception {
        register(true);
        CryptoInstance key = user(RSA_USER);
        byte[] block = new byte[128]; // PKCS#1 type 1 block over MD5||SHA-1 (36 bytes)
        // Index 0 stays 0, index 1 is 1, indices 2 to 90 are 0xFF, index 91 stays 0 as separator,
        // and indices 92 to 127 are 36 bytes of 0x5A.
        Arrays.fill(block, 2, 128 - 37, (byte) 0xFF);
        block[1] = 1;
        Arrays.fill(block, 128 - 36, 128, (byte) 0x5A);
        byte[] sig = new byte[128];
        int[] len = new int[1];
        assertEquals("用户没有登录", manager.getErrorText(key.RSAPrikeyCalc(null, block, 128, sig, len)));
        assertEquals(0, key.verifyPIN("654321", 1));
        assertEquals(0, key.RSAPrikeyCalc(null, block, 128, sig, len));

        RSAPublicKey rsa = (RSAPublicKey) rsaKeys.getPublic();
        // The 128-byte unsigned modulus is copied into a 256-byte array, zero-filled at the end,
        // and given with 1024 bits and the exponent; the public operation on the signature must
        // give back the original block.
        byte[] m = Arrays.copyOf(BigIntegers.asUnsignedByteArray(128, rsa.getModulus()), 256);
        RSAPubkey pubkey = new RSAPubkey(1024, m, rsa.getPublicExponent().intValue());
        byte[] out = new byte[128];
        assertEquals(0, key.RSAPubkeyCalc(null, pubkey, sig, len[0], out, len));
        assertArrayEquals(block, out);
    }
}
