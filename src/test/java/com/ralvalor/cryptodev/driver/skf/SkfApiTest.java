/*
 * Runs the SKF-style calls of a CryptoInstance against simulated tokens from ShadowSKFInstance
 * under Robolectric, covering device, PIN, application, file, container, RSA, ECC, agreement,
 * cipher, digest and MAC operations. Before each test, setUp builds a fresh token with application
 * APP1, registers the SKF driver on the shared manager, opens the instance and opens APP1; every
 * test reuses that application handle. Helpers hide the out-parameter style, where handles and
 * lengths come back in one-element arrays and names are NUL-terminated, and they assert a zero
 * return so a failing call stops the test at once. Failures are checked by turning returned codes
 * into the manager's error text.
 */
package com.ralvalor.cryptodev.driver.skf;

import static com.dalrolio.DalroLioCodeKt.SAR_FAIL;
import static com.dalrolio.DalroLioCodeKt.SECURE_ANYONE_ACCOUNT;
import static com.dalrolio.DalroLioCodeKt.SECURE_USER_ACCOUNT;
import static com.dalrolio.DalroLioCodeKt.SGD_SM3;
import static com.dalrolio.DalroLioCodeKt.SGD_SM4_CBC;
import static com.dalrolio.DalroLioCodeKt.SGD_SM4_ECB;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalrolio.BlockCipherParam;
import com.dalrolio.DevInfo;
import com.dalrolio.EccCipherBlob;
import com.dalrolio.EccPrivateKeyBlob;
import com.dalrolio.EccPublicKeyBlob;
import com.dalrolio.EccSignatureBlob;
import com.dalrolio.EnvelopedKeyBlob;
import com.dalrolio.FileAttribute;
import com.dalrolio.RsaPrivateKeyBlob;
import com.dalrolio.RsaPublicKeyBlob;
import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.skf.ShadowSKFInstance;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Robolectric supplies the Android looper behind the manager's handler, which the tests drain by
 * hand.
 */
@RunWith(RobolectricTestRunner.class)
public class SkfApiTest {
    /**
     * The manager is a process-wide singleton, so whatever one test registers stays unless
     * tearDown removes it.
     */
    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    /**
     * Kept so a test can add containers straight onto the simulated token, bypassing the API.
     */
    private ShadowSKFInstance.Token token;
    private CryptoInstance key;
    /**
     * APP1's handle from setUp, passed to every application-level call.
     */
    private long app;

    /**
     * SKF calls take C strings, so a NUL is appended: c("APP1") yields 5 bytes, the last one 0.
     * The bytes come from the platform default charset.
     */
    static byte[] c(String s) {
        return (s + "\0").getBytes();
    }

    /**
     * Lets assertions name the expected failure, such as "PIN incorrect", instead of a numeric
     * code.
     */
    private String text(int ret) {
        return manager.getErrorText(ret);
    }

    @Before
    public void setUp() {
        // The token must exist before the driver registers, because registration lists the devices
        // it finds. The application gets admin PIN admin123, user PIN 123456 and 5 retries, as the
        // PIN tests confirm.
        token = ShadowSKFInstance.addToken(SkfDriverTest.LIB, "SimKey-1", SkfDriverTest.SERIAL);
        token.addApplication("APP1", "admin123", "123456", 5);
        SkfDriverTest.register(manager, SkfDriverTest.LIB);
        // The instance is looked up by serial and must be opened before any application call.
        key = manager.createInstance(SkfDriverTest.SERIAL);
        assertEquals(0, key.open());
        long[] h = new long[1];
        assertEquals(0, key.OpenApplication(c("APP1"), h));
        app = h[0];
    }

    @After
    public void tearDown() {
        // Unregistering and then draining the looper lets the driver release its devices before
        // the simulated tokens are reset; otherwise the singleton would carry the driver into the
        // next test.
        manager.unregisterDriver(SkfDriver.driverName);
        shadowOf(manager.getMyHandler().getLooper()).idle();
        ShadowSKFInstance.reset();
    }

    /**
     * PIN type 1 is the user PIN. Writes to user-protected files and key generation fail with
     * "User NOT login" until this runs.
     */
    private void login() {
        assertEquals(0, key.VerifyPIN(app, 1, c("123456"), new int[1]));
    }

    private long container(String name) {
        long[] h = new long[1];
        assertEquals(0, key.CreateContainer(app, c(name), h));
        return h[0];
    }

    /**
     * An exported ECC public key is 132 bytes: 4 bytes ahead of the coordinates, then 64-byte X at
     * 4..68 and 64-byte Y at 68..132.
     */
    private static EccPublicKeyBlob eccBlob(byte[] exported) {
        EccPublicKeyBlob blob = new EccPublicKeyBlob();
        blob.setBitLen(256);
        blob.setXCoordinate(Arrays.copyOfRange(exported, 4, 68));
        blob.setYCoordinate(Arrays.copyOfRange(exported, 68, 132));
        return blob;
    }

    /**
     * signFlag 1 selects the signing key and 0 the exchange key, as the ECC test shows by
     * comparing each against its source.
     */
    private EccPublicKeyBlob exportEcc(long container, int signFlag) {
        byte[] blob = new byte[132];
        assertEquals(0, key.ExportPublicKey(container, signFlag, blob, new int[]{132}));
        return eccBlob(blob);
    }

    /**
     * A one-shot Init plus Encrypt or Decrypt. The buffer is data.length + 16 to leave room for
     * one padding block, len goes in as capacity and comes back as the bytes written, and the
     * result is trimmed to that. Padding 0 needs whole 16-byte blocks; with padding 1, 20 bytes
     * grow to 32.
     */
    private byte[] crypt(long hKey, boolean encrypt, int padding, byte[] data) {
        BlockCipherParam param = new BlockCipherParam();
        param.setPaddingType(padding);
        param.setIVLen(16);
        byte[] out = new byte[data.length + 16];
        int[] len = {out.length};
        if (encrypt) {
            assertEquals(0, key.EncryptInit(hKey, param));
            assertEquals(0, key.Encrypt(hKey, data, data.length, out, len));
        } else {
            assertEquals(0, key.DecryptInit(hKey, param));
            assertEquals(0, key.Decrypt(hKey, data, data.length, out, len));
        }
        return Arrays.copyOf(out, len[0]);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Turns a raw key value into a key handle for the given algorithm.
     */
    private long symmKey(byte[] value, int algId) {
        long[] h = new long[1];
        assertEquals(0, key.SetSymmKey(value, algId, h));
        return h[0];
    }

    @Test
    public void deviceLabelAuthenticationStateAndEvents() throws Exception {
        assertEquals(0, key.SetLabel(c("MyToken")));
        DevInfo info = new DevInfo();
        assertEquals(0, key.GetDevInfo(info));
        assertEquals("MyToken", ShadowSKFInstance.cString(info.getLabel()));

        // The device challenge is 8 random bytes, widened with zeros to one 16-byte block and
        // encrypted in ECB under a key handle built from the value passed here.
        byte[] random = new byte[8];
        assertEquals(0, key.GenRandom(random, 8));
        byte[] auth = crypt(symmKey(new byte[16], SGD_SM4_ECB), true, 0, Arrays.copyOf(random, 16));
        assertEquals(0, key.DevAuth(auth, 16));
        // After the auth key is changed, the same response is refused.
        assertEquals(0, key.ChangeDevAuthKey(new byte[16], 16));
        assertEquals("Failed", text(key.DevAuth(auth, 16)));

        int[] state = new int[1];
        // GetDevState succeeds for an unknown name too; only the state value tells present (1)
        // from absent (0).
        assertEquals(0, key.GetDevState(c("SimKey-1"), state));
        assertEquals(1, state[0]);
        assertEquals(0, key.GetDevState(c("Absent"), state));
        assertEquals(0, state[0]);

        // The token is plugged in before the wait, so WaitForDevEvent returns at once with the new
        // name and event 1.
        ShadowSKFInstance.plugIn(SkfDriverTest.LIB, new ShadowSKFInstance.Token("SimKey-2", "SN000009"));
        byte[] name = new byte[64];
        int[] event = new int[1];
        assertEquals(0, key.WaitForDevEvent(name, new int[]{64}, event));
        assertEquals("SimKey-2", ShadowSKFInstance.cString(name));
        assertEquals(1, event[0]);

        int[] waited = new int[1];
        // This wait blocks, so it runs on its own thread. The sleep gives it time to start before
        // the cancel, and the join is capped at 5 seconds so a missed cancel cannot hang the
        // suite. The cancelled wait returns SAR_FAIL mapped into the driver's range.
        Thread waiter = new Thread(() -> waited[0] = key.WaitForDevEvent(new byte[64], new int[]{64}, new int[1]));
        waiter.start();
        Thread.sleep(100);
        assertEquals(0, key.CancelWaitForDevEvent());
        waiter.join(5000);
        assertEquals(SkfError.errorFromSKF(SAR_FAIL), waited[0]);
        assertEquals("Unsupported service", text(key.Transmit(new byte[4], 4, new byte[4], new int[1])));
    }

    @Test
    public void pinInfoChangeUnblockAndClearSecureState() {
        int[] max = new int[1];
        int[] remain = new int[1];
        int[] isDefault = new int[1];
        // A fresh application reports 5 maximum tries and the default-PIN flag set.
        assertEquals(0, key.GetPINInfo(app, 1, max, remain, isDefault));
        assertEquals(5, max[0]);
        assertEquals(1, isDefault[0]);
        assertEquals(0, key.ChangePIN(app, 1, c("123456"), c("654321"), new int[1]));
        // A wrong PIN costs one try, so remaining drops from 5 to 4. The earlier change also
        // clears the default flag.
        assertEquals("PIN incorrect", text(key.VerifyPIN(app, 1, c("123456"), new int[1])));
        assertEquals(0, key.GetPINInfo(app, 1, max, remain, isDefault));
        assertEquals(4, remain[0]);
        assertEquals(0, isDefault[0]);

        int[] retry = new int[1];
        // A wrong admin PIN leaves the retry output at 4. A correct unblock sets the user PIN to
        // 111111, and logging in with it restores remaining to 5.
        assertEquals("PIN incorrect", text(key.UnblockPIN(app, c("wrong"), c("111111"), retry)));
        assertEquals(4, retry[0]);
        assertEquals(0, key.UnblockPIN(app, c("admin123"), c("111111"), retry));
        assertEquals(0, key.VerifyPIN(app, 1, c("111111"), retry));
        assertEquals(0, key.GetPINInfo(app, 1, max, remain, isDefault));
        assertEquals(5, remain[0]);

        long con = container("C");
        // The container is created while logged in. Once the secure state is cleared, key
        // generation in it is refused.
        assertEquals(0, key.ClearSecureState(app));
        assertEquals("User NOT login", text(key.GenECCKeyPair(con, 0x00020100, new EccPublicKeyBlob())));
    }

    @Test
    public void applicationsAreCreatedListedOpenedClosedAndDeleted() {
        long[] h = new long[1];
        // The duplicate name is refused even though its access rights differ.
        assertEquals(0, key.CreateApplication(c("APP2"), c("adm"), 3, c("usr"), 3, SECURE_ANYONE_ACCOUNT, h));
        assertEquals("Application already exists", text(key.CreateApplication(c("APP2"), c("adm"), 3, c("usr"), 3, 0xFF, h)));
        int[] size = new int[1];
        // Two-call pattern: a null buffer asks only for the size, then a buffer of that size is
        // filled. The list holds NUL-separated names, here APP1 and APP2.
        assertEquals(0, key.EnumApplication(null, size));
        byte[] names = new byte[size[0]];
        assertEquals(0, key.EnumApplication(names, size));
        assertEquals(2, SkfDriverKt.skfSplit(names).size());
        assertEquals(0, key.CloseApplication(h[0]));
        assertEquals(0, key.OpenApplication(c("APP2"), h));
        assertEquals(0, key.DeleteApplication(c("APP2")));
        assertEquals("Application NOT exists", text(key.OpenApplication(c("APP2"), h)));
    }

    @Test
    public void filesHaveSizesAndRights() {
        // Anyone may read f1, but writing needs the user; GetFileInfo reports those write rights
        // back.
        assertEquals(0, key.CreateFile(app, c("f1"), 16, SECURE_ANYONE_ACCOUNT, SECURE_USER_ACCOUNT));
        assertEquals("File already exists", text(key.CreateFile(app, c("f1"), 16, 0xFF, 0xFF)));
        byte[] list = new byte[64];
        assertEquals(0, key.EnumFiles(app, list, new int[]{64}));
        assertEquals("f1", ShadowSKFInstance.cString(list));
        assertEquals("Invalid handle", text(key.EnumFiles(-1, list, new int[]{64})));
        FileAttribute attribute = new FileAttribute();
        assertEquals(0, key.GetFileInfo(app, c("f1"), attribute));
        assertEquals(16, attribute.getFileSize());
        assertEquals(SECURE_USER_ACCOUNT, attribute.getWriteRights());

        byte[] data = "hello".getBytes();
        assertEquals("User NOT login", text(key.WriteFile(app, c("f1"), 2, data, 5)));
        login();
        // Offset 2 plus 5 bytes fits in the 16-byte file.
        assertEquals(0, key.WriteFile(app, c("f1"), 2, data, 5));
        byte[] out = new byte[5];
        int[] len = new int[1];
        assertEquals(0, key.ReadFile(app, c("f1"), 2, 5, out, len));
        assertArrayEquals(data, out);
        // Offset 12 plus 5 bytes reaches 17, past the 16-byte size.
        assertEquals("Input data len error", text(key.ReadFile(app, c("f1"), 12, 5, out, len)));
        assertEquals(0, key.DeleteFile(app, c("f1")));
        assertEquals("File NOT exists", text(key.GetFileInfo(app, c("f1"), attribute)));
    }

    @Test
    public void containersHoldKeysAndCertificates() throws Exception {
        login();
        long con = container("C1");
        int[] type = new int[1];
        // A new container reports type 0; after the ECC pair is generated it reports 2.
        assertEquals(0, key.GetContainerType(con, type));
        assertEquals(0, type[0]);
        assertEquals(0, key.GenECCKeyPair(con, 0x00020100, new EccPublicKeyBlob()));
        assertEquals(0, key.GetContainerType(con, type));
        assertEquals(2, type[0]);
        byte[] cert = com.ralvalor.cryptodev.driver.xdja.XdjaKeyTest.certificate(
                com.ralvalor.cryptodev.driver.xdja.XdjaKeyTest.rsaKeyPair()).getEncoded();
        // Slot 1 takes the certificate. Export first asks for the size with a null buffer; slot 0
        // stays empty and reports not found.
        assertEquals(0, key.ImportCertificate(con, 1, cert, cert.length));
        int[] len = new int[1];
        assertEquals(0, key.ExportCertificate(con, 1, null, len));
        byte[] out = new byte[len[0]];
        assertEquals(0, key.ExportCertificate(con, 1, out, len));
        assertArrayEquals(cert, out);
        assertEquals("Certificate NOT found error", text(key.ExportCertificate(con, 0, null, len)));

        byte[] names = new byte[64];
        assertEquals(0, key.EnumContainer(app, names, new int[]{64}));
        assertEquals("C1", ShadowSKFInstance.cString(names));
        assertEquals(0, key.CloseContainer(con));
        long[] h = new long[1];
        assertEquals(0, key.OpenContainer(app, c("C1"), h));
        assertEquals(0, key.DeleteContainer(app, c("C1")));
        // Once deleted, the container can no longer be opened, and the failure is the generic one.
        assertEquals("Failed", text(key.OpenContainer(app, c("C1"), h)));
    }

    /**
     * Serializes a private key blob for ImportRSAKeyPair: 8 zero bytes, then the eight fields in
     * the order listed, then trailing zeros. The whole stream is encrypted in ECB without padding,
     * so its length must be a multiple of 16.
     */
    private static byte[] bytes(RsaPrivateKeyBlob blob) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[8], 0, 8);
        for (byte[] field : new byte[][]{blob.getModulus(), blob.getPublicExponent(), blob.getPrivateExponent(), blob.getPrime1(),
                blob.getPrime2(), blob.getPrime1Exponent(), blob.getPrime2Exponent(), blob.getCoefficient()}) {
            out.write(field, 0, field.length);
        }
        out.write(new byte[4], 0, 4); // zero padding to the SM4 block size
        return out.toByteArray();
    }

    @Test
    public void rsaKeysSignaturesRawOperationsAndWrappedKeys() throws Exception {
        login();
        long con = container("R");
        RsaPublicKeyBlob pub = new RsaPublicKeyBlob();
        // A 1024-bit key gives 128-byte signatures, which fixes the buffer sizes below.
        assertEquals(0, key.GenRSAKeyPair(con, 1024, pub));
        byte[] data = "to sign".getBytes();
        byte[] sig = new byte[128];
        int[] len = {128};
        assertEquals(0, key.RSASignData(con, data, data.length, sig, len));
        assertEquals(0, key.RSAVerify(pub, data, data.length, sig, 128));
        // Changing one bit of the data makes verification fail.
        data[0] ^= 1;
        assertEquals("RSA decrypt error", text(key.RSAVerify(pub, data, data.length, sig, 128)));

        RsaPrivateKeyBlob ext = new RsaPrivateKeyBlob();
        assertEquals(0, key.GenExtRSAKey(1024, ext));
        RsaPublicKeyBlob extPub = new RsaPublicKeyBlob();
        extPub.setModulus(ext.getModulus());
        extPub.setPublicExponent(ext.getPublicExponent());
        byte[] block = new byte[128];
        // The raw block has the value 5, below any 1024-bit modulus, so a public operation
        // followed by the private one gives the block back.
        block[127] = 5;
        byte[] cipher = new byte[128];
        byte[] plain = new byte[128];
        assertEquals(0, key.ExtRSAPubKeyOperation(extPub, block, 128, cipher, new int[]{128}));
        assertEquals(0, key.ExtRSAPriKeyOperation(ext, cipher, 128, plain, new int[]{128}));
        assertArrayEquals(block, plain);

        // the external key pair becomes the exchange key: session key RSA-wrapped to the signing key
        byte[] wrapped = new byte[128];
        long[] hSession = new long[1];
        // A new session key is wrapped to the container's signing public key, and its handle is
        // also returned. The external private key is encrypted under that session key, so the
        // import unwraps it with the signing private key and installs the pair as the exchange
        // key.
        assertEquals(0, key.RSAExportSessionKey(con, SGD_SM4_ECB, pub, wrapped, new int[]{128}, hSession));
        byte[] encrypted = crypt(hSession[0], true, 0, bytes(ext));
        assertEquals(0, key.ImportRSAKeyPair(con, SGD_SM4_ECB, wrapped, 128, encrypted, encrypted.length));
        byte[] exported = new byte[268];
        assertEquals(0, key.ExportPublicKey(con, 0, exported, new int[]{268}));
        // An exported RSA public key is 268 bytes, with the modulus at 8..264. The equality holds
        // only if the blob's modulus field is 256 bytes long.
        assertArrayEquals(ext.getModulus(), Arrays.copyOfRange(exported, 8, 264));

        // a session key wrapped to the exchange key comes back through ImportSessionKey
        assertEquals(0, key.RSAExportSessionKey(con, SGD_SM4_ECB, extPub, wrapped, new int[]{128}, hSession));
        long[] hImported = new long[1];
        assertEquals(0, key.ImportSessionKey(con, SGD_SM4_ECB, wrapped, 128, hImported));
        byte[] text = "sixteen byte msg".getBytes();
        // The 16-byte message fits one block without padding. Decrypting with the imported handle
        // what the exporting handle encrypted proves both hold the same key.
        assertArrayEquals(text, crypt(hImported[0], false, 0, crypt(hSession[0], true, 0, text)));
    }

    @Test
    public void eccKeysSignaturesEncryptionAndEnvelopes() throws Exception {
        login();
        long con = container("E");
        EccPublicKeyBlob signPub = new EccPublicKeyBlob();
        assertEquals(0, key.GenECCKeyPair(con, 0x00020100, signPub));
        assertArrayEquals(signPub.getXCoordinate(), exportEcc(con, 1).getXCoordinate());
        // A 32-byte value signed as a ready-made digest. Changing a second byte makes verification
        // fail.
        byte[] e = new byte[32];
        e[0] = 1;
        EccSignatureBlob sig = new EccSignatureBlob();
        assertEquals(0, key.ECCSignData(con, e, 32, sig));
        assertEquals(0, key.ECCVerify(signPub, e, 32, sig));
        e[1] = 1;
        assertEquals("Hash NOT equal error", text(key.ECCVerify(signPub, e, 32, sig)));

        AsymmetricCipherKeyPair external = SimCrypto.sm2KeyPair();
        EccPrivateKeyBlob pri = new EccPrivateKeyBlob();
        pri.setPrivateKey(SimCrypto.fixed(((ECPrivateKeyParameters) external.getPrivate()).getD(), 64));
        EccPublicKeyBlob pub = new EccPublicKeyBlob();
        ECPublicKeyParameters externalPub = (ECPublicKeyParameters) external.getPublic();
        // The external pair's scalar and coordinates go into the 64-byte blob fields for the Ext
        // calls, which use keys held outside the token.
        pub.setXCoordinate(SimCrypto.fixed(new java.math.BigInteger(1, SimCrypto.x(externalPub)), 64));
        pub.setYCoordinate(SimCrypto.fixed(new java.math.BigInteger(1, SimCrypto.y(externalPub)), 64));
        assertEquals(0, key.ExtECCSign(pri, e, 32, sig));
        assertEquals(0, key.ExtECCVerify(pub, e, 32, sig));
        EccCipherBlob cipher = new EccCipherBlob();
        assertEquals(0, key.ExtECCEncrypt(pub, "ecc plain".getBytes(), 9, cipher));
        byte[] plain = new byte[16];
        int[] len = {16};
        // The 16-byte buffer is larger than needed; len comes back as 9.
        assertEquals(0, key.ExtECCDecrypt(pri, cipher, plain, len));
        assertEquals("ecc plain", new String(plain, 0, len[0]));

        // the external pair as the exchange key, enveloped to the signing key
        byte[] sm4 = new byte[16];
        sm4[3] = 3;
        EnvelopedKeyBlob envelope = new EnvelopedKeyBlob();
        envelope.setUlSymmAlgID(SGD_SM4_ECB);
        envelope.setUlBits(256);
        // The 64-byte private key is four whole blocks, so ECB needs no padding.
        envelope.setCbEncryptedPriKey(crypt(symmKey(sm4, SGD_SM4_ECB), true, 0, pri.getPrivateKey()));
        envelope.setPubKey(pub);
        // The SM4 key itself is encrypted to the signing public key, so ImportECCKeyPair recovers
        // it with the signing private key and installs the pair as the exchange key.
        assertEquals(0, key.ExtECCEncrypt(signPub, sm4, 16, envelope.getEccCipherBlob()));
        assertEquals(0, key.ImportECCKeyPair(con, envelope));
        assertArrayEquals(pub.getXCoordinate(), exportEcc(con, 0).getXCoordinate());

        EccCipherBlob wrapped = new EccCipherBlob();
        long[] hSession = new long[1];
        assertEquals(0, key.ECCExportSessionKey(con, SGD_SM4_ECB, pub, wrapped, hSession));
        // ImportSessionKey takes the cipher blob as one byte run: X, Y and hash, then the cipher
        // length 16 as four bytes with the low byte first, then the cipher bytes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(wrapped.getXCoordinate());
        bytes.write(wrapped.getYCoordinate());
        bytes.write(wrapped.getHash());
        bytes.write(new byte[]{16, 0, 0, 0});
        bytes.write(wrapped.getCipher());
        long[] hImported = new long[1];
        assertEquals(0, key.ImportSessionKey(con, SGD_SM4_ECB, bytes.toByteArray(), bytes.size(), hImported));
        byte[] text = "sixteen byte msg".getBytes();
        assertArrayEquals(text, crypt(hImported[0], false, 0, crypt(hSession[0], true, 0, text)));
    }

    @Test
    public void twoContainersAgreeOnASessionKey() {
        // Both containers are given SM2 keys directly on the simulated token, so no login or key
        // generation is needed.
        ShadowSKFInstance.App hostApp = token.apps.get("APP1");
        hostApp.addSm2Container("A");
        hostApp.addSm2Container("B");
        long[] a = new long[1];
        long[] b = new long[1];
        assertEquals(0, key.OpenContainer(app, c("A"), a));
        assertEquals(0, key.OpenContainer(app, c("B"), b));
        byte[] idA = "alice@ralvalor".getBytes();
        byte[] idB = "bob@ralvalor".getBytes();

        EccPublicKeyBlob tempA = new EccPublicKeyBlob();
        long[] agreement = new long[1];
        // Three steps: A makes a temporary key and an agreement handle; B takes A's exchange and
        // temporary public keys and returns its own temporary key plus a key handle; A completes
        // with B's keys. Each side's ID has to be given the same way at both ends.
        assertEquals(0, key.GenerateAgreementDataWithECC(a[0], SGD_SM4_CBC, tempA, idA, idA.length, agreement));
        EccPublicKeyBlob tempB = new EccPublicKeyBlob();
        long[] keyB = new long[1];
        assertEquals(0, key.GenerateAgreementDataAndKeyWithECC(b[0], SGD_SM4_CBC, exportEcc(a[0], 0), tempA, tempB,
                idB, idB.length, idA, idA.length, keyB));
        long[] keyA = new long[1];
        assertEquals(0, key.GenerateKeyWithECC(agreement[0], exportEcc(b[0], 0), tempB, idB, idB.length, keyA));
        // The text is 32 bytes, two whole CBC blocks, so no padding is used.
        byte[] text = "agreed on a key, chained in CBC.".getBytes();
        assertArrayEquals(text, crypt(keyB[0], false, 0, crypt(keyA[0], true, 0, text)));
        // An agreement handle the token never issued is refused.
        assertEquals("Invalid handle", text(key.GenerateKeyWithECC(12345, tempA, tempB, idB, idB.length, keyA)));
    }

    @Test
    public void symmetricCiphersWholeAndInParts() {
        long h = symmKey("0123456789abcdef".getBytes(), SGD_SM4_CBC);
        byte[] data = "twenty bytes of data".getBytes();
        // With padding type 1, 20 bytes become two 16-byte blocks, 32 bytes.
        byte[] cipher = crypt(h, true, 1, data);
        assertEquals(32, cipher.length);
        assertArrayEquals(data, crypt(h, false, 1, cipher));

        BlockCipherParam param = new BlockCipherParam();
        param.setPaddingType(1);
        assertEquals(0, key.EncryptInit(h, param));
        byte[] out = new byte[32];
        int[] len = {32};
        // The input is split 12 + 8 across updates. The parts plus the final output must equal the
        // one-shot ciphertext, however the cipher buffers partial blocks.
        assertEquals(0, key.EncryptUpdate(h, data, 12, out, len));
        int first = len[0];
        byte[] rest = new byte[32];
        int[] restLen = {32};
        assertEquals(0, key.EncryptUpdate(h, Arrays.copyOfRange(data, 12, 20), 8, rest, restLen));
        byte[] last = new byte[32];
        int[] lastLen = {32};
        assertEquals(0, key.EncryptFinal(h, last, lastLen));
        byte[] joined = concat(concat(Arrays.copyOf(out, first), Arrays.copyOf(rest, restLen[0])), Arrays.copyOf(last, lastLen[0]));
        assertArrayEquals(cipher, joined);
        assertEquals(0, key.DecryptInit(h, param));
        assertEquals(0, key.DecryptUpdate(h, cipher, 32, out, len));
        assertEquals(0, key.DecryptFinal(h, last, lastLen));
        assertArrayEquals(data, concat(Arrays.copyOf(out, len[0]), Arrays.copyOf(last, lastLen[0])));
        // 17 bytes is not a whole number of blocks, which the padded decrypt reports as a padding
        // error.
        assertEquals("Decrypt padding error", text(key.Decrypt(h, new byte[17], 17, new byte[32], new int[]{32})));
    }

    @Test
    public void digestsAndMacsWholeAndInParts() throws Exception {
        long[] h = new long[1];
        // Without a public key or ID (length 0) this is a plain SM3 digest; the expected value is
        // the digest of "abc".
        assertEquals(0, key.DigestInit(SGD_SM3, new EccPublicKeyBlob(), new byte[0], 0, h));
        byte[] digest = new byte[32];
        int[] len = {32};
        assertEquals(0, key.Digest(h[0], "abc".getBytes(), 3, digest, len));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(digest));

        // with an SM2 key and id, the digest is what an SM2 signature over the data signs
        login();
        long con = container("S");
        EccPublicKeyBlob pub = new EccPublicKeyBlob();
        assertEquals(0, key.GenECCKeyPair(con, 0x00020100, pub));
        byte[] id = "1234567812345678".getBytes();
        byte[] message = "message digest".getBytes();
        // With a public key and ID, the digest covers that key and ID as well as the data, so the
        // token's signature over it checks out with the BouncyCastle SM2 verifier over the raw
        // message and the same ID. The message goes in as 7 + 7 bytes.
        assertEquals(0, key.DigestInit(SGD_SM3, pub, id, 16, h));
        assertEquals(0, key.DigestUpdate(h[0], message, 7));
        assertEquals(0, key.DigestUpdate(h[0], Arrays.copyOfRange(message, 7, 14), 7));
        assertEquals(0, key.DigestFinal(h[0], digest, len));
        EccSignatureBlob sig = new EccSignatureBlob();
        assertEquals(0, key.ECCSignData(con, digest, 32, sig));
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        // Each 64-byte coordinate field holds its 32-byte value in the upper half, 32..64.
        verifier.init(false, new ParametersWithID(SimCrypto.sm2Public(Arrays.copyOfRange(pub.getXCoordinate(), 32, 64),
                Arrays.copyOfRange(pub.getYCoordinate(), 32, 64)), id));
        verifier.update(message, 0, message.length);
        // r and s come from the upper halves of their fields and are joined as r||s, the 64-byte
        // form PlainDSAEncoding reads.
        byte[] rs = Arrays.copyOfRange(sig.getR(), 32, 64);
        rs = Arrays.copyOf(rs, 64);
        System.arraycopy(sig.getS(), 32, rs, 32, 32);
        assertTrue(verifier.verifySignature(rs));

        long k = symmKey("0123456789abcdef".getBytes(), SGD_SM4_ECB);
        BlockCipherParam param = new BlockCipherParam();
        long[] mac = new long[1];
        byte[] data = "thirty-two bytes of MAC message!".getBytes();
        byte[] whole = new byte[16];
        assertEquals(0, key.MacInit(k, param, mac));
        assertEquals(0, key.Mac(mac[0], data, 32, whole, new int[]{16}));
        byte[] cbc = crypt(symmKey("0123456789abcdef".getBytes(), SGD_SM4_CBC), true, 0, data);
        // The MAC over the two blocks equals the last block of the CBC ciphertext that crypt
        // produces under the same key value.
        assertArrayEquals(Arrays.copyOfRange(cbc, 16, 32), whole);
        assertEquals(0, key.MacInit(k, param, mac));
        assertEquals(0, key.MacUpdate(mac[0], data, 16));
        assertEquals(0, key.MacUpdate(mac[0], Arrays.copyOfRange(data, 16, 32), 16));
        byte[] parts = new byte[16];
        assertEquals(0, key.MacFinal(mac[0], parts, new int[]{16}));
        assertArrayEquals(whole, parts);
        // A closed MAC handle is refused by later updates, and closing it again fails.
        assertEquals(0, key.CloseHandle(mac[0]));
        assertEquals("Invalid handle", text(key.MacUpdate(mac[0], data, 16)));
        assertNotEquals(0, key.CloseHandle(mac[0]));
    }
}
