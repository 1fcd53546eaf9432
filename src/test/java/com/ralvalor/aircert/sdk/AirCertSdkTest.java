/*
 * Exercises the AirCert SDK under Robolectric against simulated cards in the chip-manager service
 * and a simulated CA. setUp installs the Bouncy Castle provider and puts three cards into slots 1,
 * 2 and 8. Each test then calls start, which initialises the SDK with a config and idles the
 * manager's looper so the driver registration has run before any device call. Most tests go
 * through install, which generates a key pair and a P10 in container 0, has the CA issue it, and
 * imports the result. tearDown unregisters the driver and removes all chips, so each test begins
 * with fresh cards.
 */
package com.ralvalor.aircert.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.aircert.sdk.bean.CertApplyBean;
import com.ralvalor.aircert.sdk.bean.CertDetailInfoBean;
import com.ralvalor.aircert.sdk.bean.RevokedCertBean;
import com.ralvalor.aircert.sdk.bean.VerifyInfoBean;
import com.ralvalor.aircert.sdk.bean.WriteFailBean;
import com.ralvalor.aircert.sdk.cert.PKCS10ForRSAUtils;
import com.ralvalor.aircert.sdk.cert.PKCS10ForSM2Utils;
import com.ralvalor.aircert.sdk.config.AirCertConfig;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.device.CertHelper;
import com.ralvalor.aircert.sdk.device.DeviceCache;
import com.ralvalor.aircert.sdk.device.DeviceWrapper;
import com.ralvalor.aircert.sdk.device.NetVHSMHandle;
import com.ralvalor.aircert.sdk.device.OperateCertHelper;
import com.ralvalor.aircert.sdk.net.Params;
import com.ralvalor.aircert.sdk.util.FidUtil;
import com.ralvalor.ca.SimCa;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.Security;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AirCertSdkTest {
    /**
     * Card ID of the slot-1 chip, which device lookups and the device cache are expected to
     * return.
     */
    static final String CHIP = "AIRCERTCHIP000000000000000000001";
    static final String DN = "CN=Alice,O=Ralvalor";
    /**
     * File where the import writes the project label, read back here as 64 bytes.
     */
    static final byte[] LABEL_FID = {0x00, (byte) 0x9F};

    /**
     * The same singleton that AirCertSdk.init registers its driver on, so the test can idle its
     * looper.
     */
    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    private final JarMultiJniApiManager chips = JarMultiJniApiManager.getInstance();
    private final SimCa ca = new SimCa("AirCert test project");
    /**
     * Kept so the tests can read keys, certificates and files straight off the card and check what
     * the SDK wrote.
     */
    private SimCard chipCard;

    /**
     * Sets both PIN roles, 1 and 17, to the SDK's PIN with 5 tries;
     * containersHaveTheirFidsRolesAndCardTypes shows that container 0 uses role 1 and containers 4
     * and 6 use role 17.
     */
    static SimCard card(String cardId) {
        return new SimCard(cardId, 531, null).setPin(1, AirCertConstant.PIN, 5).setPin(17, AirCertConstant.PIN, 5);
    }

    private void start(int cardType, int algType, String certType, int container) {
        AirCertSdk.getsInstance().init(RuntimeEnvironment.getApplication(), new AirCertConfig(cardType, algType, certType, container));
        // Without idling, the registration queued on the manager's thread has not yet run when the
        // test continues.
        shadowOf(manager.getMyHandler().getLooper()).idle();
    }

    private void startSm2(String certType) {
        start(AirCertConstant.DEV_TYPE_CHIP, AirCertConstant.ALG_TYPE_SM2, certType, 0);
    }

    @Before
    public void setUp() {
        // Android's platform provides a "BC" provider, which the SDK looks up by name
        Security.removeProvider("BC");
        // Removing the provider first lets addProvider take effect, since it returns -1 and does
        // nothing when a provider named BC is already installed.
        Security.addProvider(new BouncyCastleProvider());
        chipCard = card(CHIP);
        // One card each for the chip, TF and SIM device types that
        // startFindsTheDeviceOfTheConfiguredType selects in turn.
        chips.addChip(1, chipCard);
        chips.addChip(2, card("AIRCERTTF00000000000000000000002"));
        chips.addChip(8, card("AIRCERTSIM0000000000000000000003"));
    }

    @After
    public void tearDown() {
        manager.unregisterDriver(ChipManagerDriver.driverName);
        // Idled so the unregistration has run before the chips are removed and the next test
        // registers again.
        shadowOf(manager.getMyHandler().getLooper()).idle();
        chips.removeAllChips();
    }

    private String p10() {
        // Passing true generates a fresh key pair in container 0 before building the request, so
        // every call replaces the previous key.
        return PKCS10ForSM2Utils.getInstance().getP10RequestBC(CryptoDevType.DEV_TYPE_Chip, 0, DN, true);
    }

    private byte[] sm2Point(byte[] fid) {
        XDJA_SM2_PUBKEY pub = new XDJA_SM2_PUBKEY();
        assertEquals(0, chipCard.readSm2PubKey(fid, pub));
        // Uncompressed SM2 point: 0x04, then 32 bytes of x and 32 bytes of y, 65 in all, the
        // layout of the public key data in requests and certificates.
        byte[] point = new byte[65];
        point[0] = 4;
        System.arraycopy(pub.x, 0, point, 1, 32);
        System.arraycopy(pub.y, 0, point, 33, 32);
        return point;
    }

    private static X509CertificateHolder certificate(String issued, int index) throws Exception {
        // Issued strings hold Base64 certificates joined by #; index 0 is the first certificate,
        // and index 1 is the second of a double certificate.
        return new X509CertificateHolder(Base64.decode(issued.split("#")[index]));
    }

    private static boolean sm2Verifies(X509CertificateHolder cert, String data, String base64Sig) {
        byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        // Bytes 1 to 32 and 33 to 64 of the point are x and y, skipping the 0x04 prefix.
        ECPublicKeyParameters key = SimCrypto.sm2Public(Arrays.copyOfRange(point, 1, 33), Arrays.copyOfRange(point, 33, 65));
        // data.length() counts characters, which equals the byte count only for ASCII text such as
        // the strings used here.
        return SimCrypto.sm2VerifyDigest(key, SimCrypto.sm2Digest(key, data.getBytes(), data.length()), Base64.decode(base64Sig));
    }

    private String install() throws Exception {
        startSm2(AirCertConstant.CERT_TYPE_SIGNATURE);
        // Installs a signature certificate into container 0 and returns the issued string for
        // later comparisons.
        String issued = ca.issue(p10());
        assertEquals(0, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, issued));
        return issued;
    }

    @Test
    public void startFindsTheDeviceOfTheConfiguredType() {
        startSm2(AirCertConstant.CERT_TYPE_SIGNATURE);
        // The chip is found through both the current device info and the device cache.
        assertEquals(CHIP, DeviceWrapper.getCurrentDevInfo().cardId);
        assertEquals(CHIP, DeviceCache.getsInstance().getCacheCryptoDevInfo().cardId);
        start(AirCertConstant.DEV_TYPE_TF_CARD, AirCertConstant.ALG_TYPE_SM2, "", 0);
        assertEquals(CryptoDevType.DEV_TYPE_SdCard, DeviceWrapper.getCurrentDevInfo().type);
        start(AirCertConstant.DEV_TYPE_SIM_CARD, AirCertConstant.ALG_TYPE_SM2, "", 0);
        assertEquals(CryptoDevType.DEV_TYPE_SimKey, DeviceWrapper.getCurrentDevInfo().type);
        start(AirCertConstant.DEV_TYPE_VHSM, AirCertConstant.ALG_TYPE_SM2, "", 0);
        // The VHSM device is a soft device whose card ID comes from NetVHSMHandle, not from a chip
        // slot.
        CryptoDevInfo vhsm = DeviceWrapper.getCurrentDevInfo();
        assertEquals(NetVHSMHandle.getNetVhsmCardId(RuntimeEnvironment.getApplication()), vhsm.cardId);
        assertTrue(vhsm.toString().contains("DEV_TYPE_Soft"));
        // The cache still names the chip after the TF, SIM and VHSM starts, so those starts do not
        // overwrite it.
        assertEquals(CHIP, DeviceCache.getsInstance().getCacheCryptoDevInfo().cardId);
    }

    @Test
    public void sm2RequestIsMadeAndSignedInTheContainer() throws Exception {
        startSm2(AirCertConstant.CERT_TYPE_SIGNATURE);
        String p10 = p10();
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(Base64.decode(p10));
        assertEquals(new X500Name(DN), request.getSubject());
        byte[] signPub = FidUtil.getKeyPairFid(CryptoDevType.DEV_TYPE_Chip, 0)[0];
        // The public key in the request must equal the key the card holds at the sign key fid of
        // container 0.
        assertArrayEquals(sm2Point(signPub), request.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        ca.issue(p10); // the CA checks the signature
        // Passing false reuses the existing key pair, so the public key is unchanged.
        String again = PKCS10ForSM2Utils.getInstance().getP10RequestBC(CryptoDevType.DEV_TYPE_Chip, 0, DN, false);
        assertArrayEquals(request.getSubjectPublicKeyInfo().getEncoded(),
                new PKCS10CertificationRequest(Base64.decode(again)).getSubjectPublicKeyInfo().getEncoded());

        // Changing the card's role-1 PIN makes the SDK's PIN wrong; with 5 tries set, one failure
        // leaves 4, and the result is errorCode plus the message instead of Base64.
        chipCard.setPin(1, "999999", 5);
        assertEquals("errorCodePIN码错误，还剩4次重试机会", p10());
    }

    @Test
    public void rsaRequestIsMadeAndSignedInTheContainer() throws Exception {
        start(AirCertConstant.DEV_TYPE_CHIP, AirCertConstant.ALG_TYPE_RSA, AirCertConstant.CERT_TYPE_SIGNATURE, 1);
        // RSA uses container 1 and its own P10 builder.
        String p10 = PKCS10ForRSAUtils.getInstance().getP10RequestBC(CryptoDevType.DEV_TYPE_Chip, 1, "CN=Bob", true);
        assertEquals(new X500Name("CN=Bob"), new PKCS10CertificationRequest(Base64.decode(p10)).getSubject());
        String issued = ca.issue(p10);
        assertEquals(0, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 1, issued));
        byte[] cert = new byte[2048];
        int[] len = new int[1];
        // The first cert fid of container 1 holds exactly the first issued certificate, and len[0]
        // gives the stored length.
        assertEquals(0, chipCard.readCert(FidUtil.getCertFid(1)[0], cert, len));
        assertArrayEquals(certificate(issued, 0).getEncoded(), Arrays.copyOf(cert, len[0]));
    }

    @Test
    public void installsSingleCertificatesWithTheProjectLabel() throws Exception {
        String issued = install();
        byte[] label = new byte[64];
        assertEquals(0, chipCard.readFile(LABEL_FID, 0, 64, label));
        assertEquals(ca.getLabel(), new String(label));
        // A string with the first certificate repeated ahead of the issued one is refused with -4,
        // and an empty string with -1.
        assertEquals(-4, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, issued.split("#")[0] + "#" + issued));
        assertEquals(-1, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, ""));

        // Restarting with the encryption certificate type installs into the same container, and
        // readCertInfo then reports that certificate's serial.
        startSm2(AirCertConstant.CERT_TYPE_ENCRYPTION);
        String exchange = ca.issue(p10());
        assertEquals(0, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, exchange));
        assertEquals(certificate(exchange, 0).getSerialNumber().toString(16), CertHelper.readCertInfo().getSn());
    }

    @Test
    public void installsTheSm2DoubleCertificate() throws Exception {
        start(AirCertConstant.DEV_TYPE_CHIP, AirCertConstant.ALG_TYPE_SM2_DOUBLE, "", 0);
        String issued = ca.issueDouble(p10());
        assertEquals(0, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, issued));
        // Cloned so the increment does not alter the array FidUtil returned. The exchange key sits
        // at the second cert fid plus one; for example, 00 30 would give 00 31.
        byte[] exchangePub = FidUtil.getCertFid(0)[1].clone();
        exchangePub[1]++;
        assertArrayEquals(certificate(issued, 1).getSubjectPublicKeyInfo().getPublicKeyData().getBytes(), sm2Point(exchangePub));
        // The serial reported is that of the first, signature certificate.
        assertEquals(certificate(issued, 0).getSerialNumber().toString(16), CertHelper.readCertInfo().getSn());
    }

    @Test
    public void readsAndVerifiesTheInstalledCertificate() throws Exception {
        String issued = install();
        CertDetailInfoBean info = CertHelper.readCertInfo();
        assertEquals(certificate(issued, 0).getSerialNumber().toString(16), info.getSn());
        // The certificate fid of container 0 is 00 2C.
        assertArrayEquals(new byte[]{0x00, 0x2C}, info.getCertId());
        assertTrue(CertHelper.verifyCertByRoot(CryptoDevType.DEV_TYPE_Chip, 0));

        // This CA has the root's name but a different random value, so its certificate imports yet
        // fails root verification; the check does not rely on the issuer name alone.
        SimCa other = new SimCa("other", new BigInteger(255, SimCrypto.RANDOM), new X500Name("CN=Ralvalor AirCert Root CA,O=Ralvalor"));
        assertEquals(0, new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, other.issue(p10())));
        assertFalse(CertHelper.verifyCertByRoot(CryptoDevType.DEV_TYPE_Chip, 0));
    }

    @Test
    public void signsWithTheContainerKeyAfterThePin() throws Exception {
        String issued = install();
        // signData returns a Base64 SM2 signature made with the container key, checked here
        // against the certificate's public key.
        String sign = new OperateCertHelper().signData(CryptoDevType.DEV_TYPE_Chip, 0, "data to sign");
        assertTrue(sm2Verifies(certificate(issued, 0), "data to sign", sign));
        assertEquals(0, DeviceWrapper.verifyPin(CryptoDevType.DEV_TYPE_Chip, 0, AirCertConstant.PIN));
        assertNotEquals(0, DeviceWrapper.verifyPin(CryptoDevType.DEV_TYPE_Chip, 0, "000000"));
    }

    @Test
    public void requestBeansCarryTheDeviceAndVerifiableSignatures() throws Exception {
        String issued = install();
        CertApplyBean apply = Params.getCertApplyBean("p10", "13800000000");
        assertEquals("p10", apply.getP10());
        // The chip card type is sent as 2, and the SM2 algorithm as 2.0.
        assertEquals("2", apply.getChipInfo().getCardType());
        VerifyInfoBean verify = Params.getVerifyInfoBean();
        assertEquals("2.0", verify.getCaAlg());
        assertEquals("2", verify.getChipInfo().getCardType());

        X509CertificateHolder cert = certificate(issued, 0);
        WriteFailBean writeFail = Params.getWriteFailBean(issued);
        assertEquals(cert.getSerialNumber().toString(16), writeFail.getInfo().getSn());
        // Each bean's sign verifies over its info's toString, so that text is what the SDK signs.
        assertTrue(sm2Verifies(cert, writeFail.getInfo().toString(), writeFail.getSign()));
        RevokedCertBean revoked = Params.getRevokedCertBean();
        assertEquals(cert.getSerialNumber().toString(16), revoked.getInfo().getSn());
        assertTrue(sm2Verifies(cert, revoked.getInfo().toString(), revoked.getSign()));
    }

    @Test
    public void deletesTheCertificateAndKeys() throws Exception {
        install();
        // Deleting removes both the certificate and the key pair of container 0, so the card read
        // fails.
        CertHelper.deleteCert();
        assertNull(CertHelper.readCertInfo());
        XDJA_SM2_PUBKEY pub = new XDJA_SM2_PUBKEY();
        assertNotEquals(0, chipCard.readSm2PubKey(FidUtil.getKeyPairFid(CryptoDevType.DEV_TYPE_Chip, 0)[0], pub));
    }

    @Test
    public void containersHaveTheirFidsRolesAndCardTypes() {
        startSm2(AirCertConstant.CERT_TYPE_SIGNATURE);
        assertArrayEquals(new byte[][]{{0x00, 0x33}, {0x00, 0x30}}, FidUtil.getCertFid(1));
        // No fids exist past container 6.
        assertNull(FidUtil.getCertFid(7));
        assertEquals(1, CertHelper.getRole(0));
        assertEquals(17, CertHelper.getRole(4));
        assertEquals(17, CertHelper.getRole(6));
        assertEquals(3, DeviceWrapper.convertCardType(CryptoDevType.DEV_TYPE_SdCard.getType()));
        assertEquals(7, DeviceWrapper.convertCardType(CryptoDevType.DEV_TYPE_Soft.getType()));
        // Device types without a mapping give -1.
        assertEquals(-1, DeviceWrapper.convertCardType(CryptoDevType.DEV_TYPE_BlueTooth.getType()));
        assertEquals(CryptoDevType.DEV_TYPE_SimKey, DeviceWrapper.getDeviceCryType(AirCertConstant.DEV_TYPE_SIM_CARD));
    }
}
