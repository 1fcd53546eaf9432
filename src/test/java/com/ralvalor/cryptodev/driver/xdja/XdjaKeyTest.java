/*
 * Robolectric tests run file, certificate, SM2, RSA, random, SM3, symmetric cipher and SM2
 * key-agreement calls against a simulated XDJA card through CryptoInstance. Two simulated cards
 * are inserted and the driver is registered. The first card is opened in setUp and shared by the
 * tests as card. Results are checked as 0 for success or by the manager's error text for each
 * failure case. tearDown unregisters the driver and removes every card, so each test starts from
 * empty cards.
 */
package com.ralvalor.cryptodev.driver.xdja;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.devapi.RSAPubkey;
import com.ralvalor.cryptodev.devapi.SM2Prikey;
import com.ralvalor.cryptodev.devapi.SM2Pubkey;
import com.ralvalor.cryptodev.exception.CryptoDevException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class XdjaKeyTest {
    /**
     * Two-byte file ids. FILE_FID is written by the file test, EMPTY_FID is never written, and
     * ZERO_FID is passed where a call takes its key from an argument rather than from a card file.
     */
    static final byte[] FILE_FID = {0x00, 0x10};
    static final byte[] EMPTY_FID = {0x00, 0x11};
    static final byte[] ZERO_FID = {0x00, 0x00};
    /**
     * The first sign key-pair slot, used by the SM2 and error tests.
     */
    static final byte[] PUB = IFid.Companion.getSignPubkeyFid().getFid(0);
    static final byte[] PRI = IFid.Companion.getSignPrikeyFid().getFid(0);

    private final CryptoDevManager manager = CryptoDevManager.getInstance();
    private final SimCard simCard = new SimCard("CARD0000000000000000000000000001", 531, null);
    private CryptoInstance card;

    /**
     * Fails the test unless open returns 0, so callers always get an opened instance.
     */
    private CryptoInstance open(String cardId) {
        CryptoInstance instance = manager.createInstance(cardId);
        assertEquals(0, instance.open());
        return instance;
    }

    @Before
    public void setUp() {
        JNIAPI.insertCard(simCard);
        JNIAPI.insertCard(new SimCard("CARD0000000000000000000000000002", 531, null));
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.registerDriver(new XdjaDevDriver());
        XdjaDevDriverTest.idle(manager);
        // Every test except key agreement works on this opened first card.
        card = open(simCard.getCardId());
    }

    @After
    public void tearDown() {
        manager.unregisterDriver(XdjaDevDriver.driverName);
        XdjaDevDriverTest.idle(manager);
        JNIAPI.removeAllCards();
    }

    /**
     * Self-signed certificate valid for one day from now: 86400000 ms = 24 h. It gives writeCert
     * and readCert real DER to round-trip.
     */
    public static X509Certificate certificate(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=card test");
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    /**
     * A fresh 2048-bit RSA pair per call. The RSA test relies on its 256-byte modulus.
     */
    public static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void writesAndReadsFiles() {
        byte[] data = "file content".getBytes();
        assertEquals(0, card.writeFile(FILE_FID, 0, data.length, data));
        // Closing and reopening shows the written file persists on the card beyond one session.
        assertEquals(0, card.close());
        assertEquals(0, card.open());
        byte[] out = new byte[data.length];
        assertEquals(0, card.readFile(FILE_FID, 0, data.length, out));
        assertArrayEquals(data, out);
        byte[] tail = new byte[7];
        // "file content" is 12 bytes. Offset 5 with length 7 reads bytes 5..11, which spell
        // "content".
        assertEquals(0, card.readFile(FILE_FID, 5, 7, tail));
        assertEquals("content", new String(tail));

        // Reading a never-written file id reports a missing-file error.
        int ret = card.readFile(EMPTY_FID, 0, 1, new byte[1]);
        assertEquals("文件不存在", manager.getErrorText(ret));
        // Offset 5 plus length 8 is 13, past the 12 stored bytes, so the read fails with the
        // offset error.
        assertEquals("文件偏移地址超出，即未找到数据", manager.getErrorText(card.readFile(FILE_FID, 5, 8, new byte[8])));
        // Asking for 4 bytes into a 2-byte buffer fails with the buffer-size error before any data
        // is copied.
        assertEquals("指定的数据接收缓冲区大小不合适", manager.getErrorText(card.readFile(FILE_FID, 0, 4, new byte[2])));
    }

    @Test
    public void writesAndReadsCertificates() throws Exception {
        X509Certificate cert = certificate(rsaKeyPair());
        byte[] der = cert.getEncoded();
        assertEquals(0, card.writeCert(IFid.Companion.getSignCertFid().getFid(0), der, der.length));
        assertEquals(cert, card.readCert(0, IFid.Companion.getSignCertFid()));
        // Only index 0 of the sign-certificate id was written, so reading index 1 throws rather
        // than returning a code.
        assertThrows(CryptoDevException.class, () -> card.readCert(1, IFid.Companion.getSignCertFid()));
    }

    @Test
    public void signsVerifiesEncryptsAndDecryptsWithSm2() {
        // Generates the pair into the card's PUB and PRI files. A null private-key object is
        // accepted here.
        assertEquals(0, card.generateSM2Pair(PUB, PRI, new SM2Pubkey(), null));
        byte[] data = "to be signed".getBytes();
        // SM2 signatures are 64 bytes. A 32-byte buffer fails, as the error test shows.
        byte[] sig = new byte[64];
        int[] sigLen = new int[1];
        assertEquals(0, card.SM2Sign(PUB, PRI, 1, data, data.length, sig, sigLen));
        assertEquals(64, sigLen[0]);
        assertEquals(0, card.SM2SignVerify(PUB, 1, null, data, data.length, sig));
        SM2Pubkey pub = new SM2Pubkey();
        assertEquals(0, card.readSM2Pubkey(PUB, pub));
        // With ZERO_FID the public key comes from the pub argument, so the same signature verifies
        // without a card file.
        assertEquals(0, card.SM2SignVerify(ZERO_FID, 1, pub, data, data.length, sig));
        // Flipping one bit of the signed data must make verification fail.
        data[0] ^= 1;
        assertEquals("签名验证失败", manager.getErrorText(card.SM2SignVerify(PUB, 1, null, data, data.length, sig)));

        // The buffer is 97 bytes larger than the input; cipherLen returns the length actually
        // used.
        byte[] cipher = new byte[data.length + 97];
        int[] cipherLen = new int[1];
        assertEquals(0, card.SM2Encrypt(ZERO_FID, pub, data, data.length, cipher, cipherLen));
        byte[] plain = new byte[cipherLen[0]];
        int[] plainLen = new int[1];
        // Decrypting with the private key file gives back the (modified) data, trimmed to
        // plainLen.
        assertEquals(0, card.SM2Decrypt(PRI, cipher, cipherLen[0], plain, plainLen));
        assertArrayEquals(data, Arrays.copyOf(plain, plainLen[0]));
    }

    @Test
    public void writesSm2KeysMadeOffTheCard() {
        SM2Pubkey pub = new SM2Pubkey();
        SM2Prikey pri = new SM2Prikey(new byte[32]);
        // With ZERO_FID for both files, the pair is returned only through pub and pri, and the
        // test then writes it to the exchange key slots.
        assertEquals(0, card.generateSM2Pair(ZERO_FID, ZERO_FID, pub, pri));
        byte[] pubFid = IFid.Companion.getExchangePubkeyFid().getFid(0);
        byte[] priFid = IFid.Companion.getExchPrikeyFid().getFid(0);
        assertEquals(0, card.writeSM2Pubkey(pubFid, pub));
        assertEquals(0, card.writeSM2Prikey(priFid, pri));
        SM2Pubkey read = new SM2Pubkey();
        assertEquals(0, card.readSM2Pubkey(pubFid, read));
        assertArrayEquals(pub.getX(), read.getX());
        assertArrayEquals(pub.getY(), read.getY());

        byte[] sig = new byte[64];
        assertEquals(0, card.SM2Sign(pubFid, priFid, 1, new byte[]{1, 2, 3}, 3, sig, new int[1]));
        // A signature made on the card with the written private key verifies against the off-card
        // public key, so both halves were stored as one pair.
        assertEquals(0, card.SM2SignVerify(ZERO_FID, 1, pub, new byte[]{1, 2, 3}, 3, sig));
    }

    @Test
    public void rsaPublicThenPrivateOperationGivesTheInput() throws Exception {
        byte[] pubFid = IFid.Companion.getExchangePubkeyFid().getFid(1);
        byte[] priFid = IFid.Companion.getExchPrikeyFid().getFid(1);
        // The key pair is placed straight into the simulated card's files.
        simCard.putRsaKeyPair(pubFid, priFid, rsaKeyPair());
        byte[] data = new byte[256];
        // Leading zeros with a last byte of 42 keep the value below any 2048-bit modulus, so raw
        // public-then-private calculation must return it unchanged.
        data[255] = 42;
        byte[] cipher = new byte[256];
        int[] len = new int[1];
        assertEquals(0, card.RSAPubkeyCalc(pubFid, null, data, 256, cipher, len));
        assertEquals(256, len[0]);
        assertFalse(Arrays.equals(data, cipher));
        byte[] plain = new byte[256];
        assertEquals(0, card.RSAPrikeyCalc(priFid, cipher, 256, plain, len));
        assertArrayEquals(data, plain);
    }

    @Test
    public void randomHashAndSymmetricCiphers() {
        byte[] r1 = new byte[16];
        byte[] r2 = new byte[16];
        assertEquals(0, card.generateRandom(16, r1));
        assertEquals(0, card.generateRandom(16, r2));
        // Two draws of 16 random bytes are expected to differ.
        assertFalse(Arrays.equals(r1, r2));
        byte[] short1 = new byte[4];
        assertEquals(0, card.generateRandom(3, short1));
        // Requesting 3 bytes fills only indexes 0..2, so index 3 keeps its initial 0.
        assertEquals(0, short1[3]);

        byte[] digest = new byte[32];
        assertEquals(0, card.SM3("abc".getBytes(), 3, digest));
        // SM3 of "abc" must give this fixed 32-byte digest.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", Hex.toHexString(digest));

        byte[] data = "0123456789abcdef0123456789abcdef".getBytes();
        byte[] key = "key of 24 bytes for 3DES".getBytes();
        byte[] iv = new byte[16];
        byte[] cipher = new byte[32];
        byte[] plain = new byte[32];
        // Each cipher runs twice: the first call's output is fed to the second call with the other
        // mode value and must give back the input. SM4 and 3DES share one 16-byte IV array.
        assertEquals(0, card.SM4Key(key, data, 32, 0x10, cipher, iv));
        assertEquals(0, card.SM4Key(key, cipher, 32, 0x11, plain, iv));
        assertArrayEquals(data, plain);
        // AESKey takes a key length, so 16 uses the first 16 bytes of the 24-byte key. The IV is
        // null for these mode values.
        assertEquals(0, card.AESKey(key, 16, data, 32, 0x00, cipher, null));
        assertEquals(0, card.AESKey(key, 16, cipher, 32, 0x01, plain, null));
        assertArrayEquals(data, plain);
        assertEquals(0, card.DES3Key(key, 24, data, 32, 0x10, cipher, iv));
        // The first byte must change, so the 3DES call did not just copy its input.
        assertNotEquals(data[0], cipher[0]);
        assertEquals(0, card.DES3Key(key, 24, cipher, 32, 0x11, plain, iv));
        assertArrayEquals(data, plain);
    }

    @Test
    public void twoCardsAgreeOnOneSm2Key() {
        CryptoInstance other = open("CARD0000000000000000000000000002");
        byte[][] sides = new byte[2][];
        CryptoInstance[] cards = {card, other};
        byte[][] statics = new byte[2][];
        byte[][] temps = new byte[2][];
        for (int i = 0; i < 2; i++) {
            SM2Pubkey pub = new SM2Pubkey();
            // Each card stores its own static pair in PUB and PRI. Its public half is read back to
            // give the peer 64 bytes of X then Y.
            assertEquals(0, cards[i].generateSM2Pair(PUB, PRI, null, null));
            assertEquals(0, cards[i].readSM2Pubkey(PUB, pub));
            statics[i] = concat(pub.getX(), pub.getY());
            temps[i] = new byte[64];
            // SM2KeyGenInit writes a 64-byte temporary public point into temps[i].
            assertEquals(0, cards[i].SM2KeyGenInit(PUB, temps[i], new int[1]));
        }
        for (int i = 0; i < 2; i++) {
            sides[i] = new byte[48];
            int[] len = {48};
            // The peer input is 128 bytes: the other card's static public key, then its temporary
            // point.
            byte[] peer = concat(statics[1 - i], temps[1 - i]);
            // Asks for 128 key bits and gets 48 bytes back. The role byte is 1 for the first card
            // and 0 for the second, so the two sides take opposite roles.
            assertEquals(0, cards[i].SM2KeyGenCompute(PUB, PRI, peer, 128, sides[i], len, (byte) (i == 0 ? 1 : 0), (byte) 0));
            assertEquals(48, len[0]);
        }
        // The first 16 bytes (128 bits) are the agreed key and must match on both cards.
        assertArrayEquals(Arrays.copyOf(sides[0], 16), Arrays.copyOf(sides[1], 16));
        // Bytes 16..47 of one side's result are the check value that the other card verifies.
        assertEquals(0, card.SM2KeyGenVerify(Arrays.copyOfRange(sides[1], 16, 48), 32));
        assertEquals(0, other.SM2KeyGenVerify(Arrays.copyOfRange(sides[0], 16, 48), 32));
        // A card must reject its own check value. Only the peer's value verifies.
        assertNotEquals(0, other.SM2KeyGenVerify(Arrays.copyOfRange(sides[1], 16, 48), 32));
    }

    /**
     * Returns a followed by b in a new array. Neither input is changed.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    @Test
    public void missingKeysWrongInputAndSm1AnswerCardErrors() {
        byte[] data = {1, 2, 3};
        // ZERO_FID with a null public key leaves verification with no key, which is reported as a
        // parameter error.
        assertEquals("接口参数错误", manager.getErrorText(card.SM2SignVerify(ZERO_FID, 1, null, data, 3, new byte[64])));
        // Signing before any pair exists in PUB and PRI reports a missing key.
        assertEquals("密钥不存在", manager.getErrorText(card.SM2Sign(PUB, PRI, 1, data, 3, new byte[64], new int[1])));
        assertEquals(0, card.generateSM2Pair(PUB, PRI, null, null));
        // A 32-byte signature buffer is too small for the 64-byte SM2 signature.
        assertEquals("指定的数据接收缓冲区大小不合适", manager.getErrorText(card.SM2Sign(PUB, PRI, 1, data, 3, new byte[32], new int[1])));
        // PRI holds the SM2 private key, so an RSA private calculation on it finds no RSA key.
        assertEquals("密钥不存在", manager.getErrorText(card.RSAPrikeyCalc(PRI, data, 3, new byte[256], new int[1])));
        assertEquals("暂不支持", manager.getErrorText(card.SM1Key(new byte[16], new byte[16], 16, 0, new byte[16], null)));
        // TmpSM1 returns its raw code -98 rather than a manager error code.
        assertEquals(-98, card.TmpSM1(new byte[16], 16, 0, new byte[16], null));
    }
}
