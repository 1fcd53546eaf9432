/*
 * Stand-in for the SKF device library (libdalrolio_wrapper) behind com.dalrolio.SKFInstance: a
 * Robolectric shadow whose @Implementation methods stand in for the native ones. It simulates SKF
 * tokens (GM/T 0016) for the library names the host gives them under: devices with their DevInfo,
 * applications with admin and user PINs, files, containers (1 RSA, 2 ECC) with keys and
 * certificates. Work is done by BouncyCastle and the JDK (SimCrypto); errors are 002's SAR_* codes.
 * Integers in blobs are little-endian, coordinates and moduli right-aligned in their fields.
 */
package com.ralvalor.skf;

import static com.dalrolio.DalroLioCodeKt.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.dalrolio.SKFInstance;
import com.ralvalor.SafeKey.SimCrypto;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(SKFInstance.class)
public class ShadowSKFInstance {
    private static final Map<String, List<Token>> libraries = new HashMap<>();
    private static final Map<Long, Object> handles = new HashMap<>();
    private static final LinkedBlockingQueue<String[]> events = new LinkedBlockingQueue<>();
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static long lastHandle;

    private List<Token> tokens;

    /** A simulated SKF device. */
    public static class Token {
        public final String name;
        public final String serialNumber;
        public String label = "SimKey";
        public final Map<String, App> apps = new LinkedHashMap<>();
        public byte[] authKey = new byte[16];
        boolean locked;
        boolean authenticated;
        byte[] lastRandom = new byte[0];

        public Token(String name, String serialNumber) {
            this.name = name;
            this.serialNumber = serialNumber;
        }

        /** Host side: an application with its PINs and tries. */
        public App addApplication(String appName, String adminPin, String userPin, int tries) {
            App app = new App(adminPin, userPin, tries);
            apps.put(appName, app);
            return app;
        }
    }

    /** An application: PINs (0 admin, 1 user) and containers. */
    public static class App {
        final String[] pins;
        final int[] maxTries;
        final int[] tries;
        final boolean[] defaultPin = {true, true};
        final int createFileRights;
        int secureState;
        public final Map<String, Container> containers = new LinkedHashMap<>();
        final Map<String, File> files = new LinkedHashMap<>();

        App(String adminPin, String userPin, int tries) {
            this(adminPin, tries, userPin, tries, SECURE_ANYONE_ACCOUNT);
        }

        App(String adminPin, int adminTries, String userPin, int userTries, int createFileRights) {
            this.pins = new String[]{adminPin, userPin};
            this.maxTries = new int[]{adminTries, userTries};
            this.tries = new int[]{adminTries, userTries};
            this.createFileRights = createFileRights;
        }

        boolean allows(int rights) {
            return rights == SECURE_ANYONE_ACCOUNT || (rights & secureState) != 0;
        }

        boolean userLoggedIn() {
            return (secureState & SECURE_USER_ACCOUNT) != 0;
        }

        /** Host side: an RSA container with signing and exchange key pairs of the given size. */
        public Container addRsaContainer(String name, int bits) throws Exception {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(bits);
            Container container = new Container(this, 1);
            container.signKey = generator.generateKeyPair();
            container.exchKey = generator.generateKeyPair();
            containers.put(name, container);
            return container;
        }

        /** Host side: an ECC (SM2) container with signing and exchange key pairs. */
        public Container addSm2Container(String name) {
            Container container = new Container(this, 2);
            container.signKey = SimCrypto.sm2KeyPair();
            container.exchKey = SimCrypto.sm2KeyPair();
            containers.put(name, container);
            return container;
        }
    }

    /** A container: type 1 RSA (java.security.KeyPair) or 2 ECC (AsymmetricCipherKeyPair). */
    public static class Container {
        final App app;
        public int type;
        public Object signKey;
        public Object exchKey;
        public byte[] signCert;
        public byte[] exchCert;

        Container(App app, int type) {
            this.app = app;
            this.type = type;
        }

        Object key(int signFlag) {
            return signFlag != 0 ? signKey : exchKey;
        }
    }

    /** Host side: a device served by the library of that name. */
    public static synchronized Token addToken(String library, String name, String serialNumber) {
        Token token = new Token(name, serialNumber);
        libraries.computeIfAbsent(library, l -> new ArrayList<>()).add(token);
        return token;
    }

    /** Host side: no libraries, no devices. */
    public static synchronized void reset() {
        libraries.clear();
        handles.clear();
        events.clear();
    }

    /** Host side: a device of the library is plugged in; WaitForDevEvent reports it (event 1). */
    public static synchronized void plugIn(String library, Token token) {
        libraries.computeIfAbsent(library, l -> new ArrayList<>()).add(token);
        events.add(new String[]{token.name, "1"});
    }

    /** Host side: a device is pulled out; WaitForDevEvent reports it (event 2). */
    public static synchronized void pullOut(Token token) {
        for (List<Token> tokens : libraries.values()) {
            tokens.remove(token);
        }
        events.add(new String[]{token.name, "2"});
    }

    static synchronized long open(Object target) {
        handles.put(++lastHandle, target);
        return lastHandle;
    }

    @SuppressWarnings("unchecked")
    static synchronized <T> T get(long handle, Class<T> type) {
        Object target = handles.get(handle);
        return type.isInstance(target) ? (T) target : null;
    }

    public static String cString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end);
    }

    /** A NUL-separated list ending in a double NUL; a null buffer asks for the size. */
    static int nameList(Iterable<String> names, byte[] out, int[] size) {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (String name : names) {
            list.write(name.getBytes(), 0, name.length());
            list.write(0);
        }
        list.write(0);
        return put(list.toByteArray(), out, size);
    }

    static int put(byte[] data, byte[] out, int[] len) {
        if (out == null) {
            len[0] = data.length;
            return SAR_OK;
        }
        if (out.length < data.length || len[0] < data.length) {
            len[0] = data.length;
            return SAR_BUFFER_TOO_SMALL;
        }
        System.arraycopy(data, 0, out, 0, data.length);
        len[0] = data.length;
        return SAR_OK;
    }

    static void uint32(ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    static byte[] rsaPublicBlob(RSAPublicKey key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        uint32(out, 0x00010000);
        uint32(out, key.getModulus().bitLength());
        out.write(SimCrypto.fixed(key.getModulus(), 256), 0, 256);
        out.write(SimCrypto.fixed(key.getPublicExponent(), 4), 0, 4);
        return out.toByteArray();
    }

    static byte[] eccPublicBlob(ECPublicKeyParameters key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        uint32(out, 256);
        out.write(new byte[32], 0, 32);
        out.write(SimCrypto.x(key), 0, 32);
        out.write(new byte[32], 0, 32);
        out.write(SimCrypto.y(key), 0, 32);
        return out.toByteArray();
    }

    /**
     * Only library names registered through addToken or plugIn are found here, and no native
     * library is loaded. Any other name gives SAR_FAIL and leaves this instance with no token
     * list.
     */
    @Implementation
    protected int init(String libName) {
        synchronized (ShadowSKFInstance.class) {
            tokens = libraries.get(libName);
        }
        return tokens == null ? SAR_FAIL : SAR_OK;
    }

    @Implementation
    protected int destroy() {
        tokens = null;
        return SAR_OK;
    }

    @Implementation
    protected int PrintError(int error) {
        return SAR_OK;
    }

    /**
     * bPresent is ignored here, so every token registered under the library is listed. In the SKF
     * call, true lists only the devices that are present and false lists all supported ones.
     */
    @Implementation
    protected int EnumDev(int bPresent, byte[] szNameList, int[] pulSize) {
        List<String> names = new ArrayList<>();
        for (Token token : tokens) {
            names.add(token.name);
        }
        return nameList(names, szNameList, pulSize);
    }

    @Implementation
    protected int ConnectDev(byte[] szName, long[] phDev) {
        for (Token token : tokens) {
            if (token.name.equals(cString(szName))) {
                phDev[0] = open(token);
                return SAR_OK;
            }
        }
        return SAR_FAIL;
    }

    @Implementation
    protected int DisConnectDev(long hDev) {
        synchronized (ShadowSKFInstance.class) {
            return handles.remove(hDev) instanceof Token ? SAR_OK : SAR_INVALIDHANDLEERR;
        }
    }

    @Implementation
    protected int GetDevInfo(long hDev, DevInfo info) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        // Apart from the label and serial number, the device information here is fixed.
        // Manufacturer, issuer, versions, algorithm capabilities and space are constants, and free
        // space does not shrink as files and keys are added. A real token reports its own values.
        info.getVersion().setMajor((byte) 1);
        info.setManufacturer(Arrays.copyOf("Ralvalor simulated token".getBytes(), 64));
        info.setIssuer(Arrays.copyOf("Ralvalor".getBytes(), 64));
        info.setLabel(Arrays.copyOf(token.label.getBytes(), 32));
        info.setSerialNumber(Arrays.copyOf(token.serialNumber.getBytes(), 32));
        info.getHwVerison().setMajor((byte) 1);
        info.getFirmwareVersion().setMajor((byte) 1);
        info.setAlgSymCap(0x00000401 | 0x00000402);
        info.setAlgAsymCap(0x00010000 | 0x00020100);
        info.setAlgHashCap(0x00000001);
        info.setDevAuthAlgId(0x00000401);
        info.setTotalSpace(65536);
        info.setFreeSpace(65536);
        info.setMaxECCBufferSize(1024);
        info.setMaxBufferSize(4096);
        return SAR_OK;
    }

    @Implementation
    protected int LockDev(long hDev, int ulTimeOut) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        // ulTimeOut is ignored, and the locked flag stops no other caller here. On a real device,
        // SKF_LockDev gives the caller exclusive use of the device.
        token.locked = true;
        return SAR_OK;
    }

    @Implementation
    protected int UnlockDev(long hDev) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        token.locked = false;
        return SAR_OK;
    }

    @Implementation
    protected int EnumApplication(long hDev, byte[] szAppName, int[] pulSize) {
        Token token = get(hDev, Token.class);
        return token == null ? SAR_INVALIDHANDLEERR : nameList(token.apps.keySet(), szAppName, pulSize);
    }

    @Implementation
    protected int OpenApplication(long hDev, byte[] szAppName, long[] phApplication) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        App app = token.apps.get(cString(szAppName));
        if (app == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        phApplication[0] = open(app);
        return SAR_OK;
    }

    @Implementation
    protected int VerifyPIN(long hApplication, int ulPINType, byte[] szPIN, int[] pulRetryCount) {
        App app = get(hApplication, App.class);
        if (app == null || ulPINType < 0 || ulPINType > 1) {
            return SAR_INVALIDHANDLEERR;
        }
        if (app.tries[ulPINType] == 0) {
            pulRetryCount[0] = 0;
            return SAR_PIN_LOCKED;
        }
        if (app.pins[ulPINType].equals(cString(szPIN))) {
            app.tries[ulPINType] = app.maxTries[ulPINType];
            app.secureState |= ulPINType == 1 ? SECURE_USER_ACCOUNT : SECURE_ADM_ACCOUNT;
            return SAR_OK;
        }
        pulRetryCount[0] = --app.tries[ulPINType];
        return app.tries[ulPINType] == 0 ? SAR_PIN_LOCKED : SAR_PIN_INCORRECT;
    }

    @Implementation
    protected int EnumContainer(long hApplication, byte[] szContainerName, int[] pulSize) {
        App app = get(hApplication, App.class);
        return app == null ? SAR_INVALIDHANDLEERR : nameList(app.containers.keySet(), szContainerName, pulSize);
    }

    @Implementation
    protected int OpenContainer(long hApplication, byte[] szContainerName, long[] pbContainer) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        Container container = app.containers.get(cString(szContainerName));
        if (container == null) {
            return SAR_FAIL;
        }
        pbContainer[0] = open(container);
        return SAR_OK;
    }

    @Implementation
    protected int CloseContainer(long hContainer) {
        synchronized (ShadowSKFInstance.class) {
            return handles.remove(hContainer) instanceof Container ? SAR_OK : SAR_INVALIDHANDLEERR;
        }
    }

    @Implementation
    protected int GetContainerType(long hContainer, int[] pulContainerType) {
        Container container = get(hContainer, Container.class);
        if (container == null) {
            return SAR_INVALIDHANDLEERR;
        }
        pulContainerType[0] = container.type;
        return SAR_OK;
    }

    @Implementation
    protected int ExportPublicKey(long hContainer, int bSignFlag, byte[] pbBlob, int[] pulBlobLen) {
        Container container = get(hContainer, Container.class);
        if (container == null) {
            return SAR_INVALIDHANDLEERR;
        }
        Object key = container.key(bSignFlag);
        if (key instanceof KeyPair) {
            return put(rsaPublicBlob((RSAPublicKey) ((KeyPair) key).getPublic()), pbBlob, pulBlobLen);
        }
        if (key instanceof AsymmetricCipherKeyPair) {
            return put(eccPublicBlob((ECPublicKeyParameters) ((AsymmetricCipherKeyPair) key).getPublic()), pbBlob, pulBlobLen);
        }
        return SAR_KEYNOTFOUNTERR;
    }

    /** The container's signing key for a private-key operation: the user must have logged in. */
    private static int signer(Container container, Class<?> type) {
        if (container == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (!container.app.userLoggedIn()) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        return type.isInstance(container.signKey) ? SAR_OK : SAR_KEYNOTFOUNTERR;
    }

    /** SM2 signature of a 32-byte digest (the SM2-preprocessed hash), r and s in 64-byte fields. */
    @Implementation
    protected int ECCSignData(long hContainer, byte[] pbData, int ulDataLen, EccSignatureBlob pSignature) {
        Container container = get(hContainer, Container.class);
        int ret = signer(container, AsymmetricCipherKeyPair.class);
        if (ret != SAR_OK) {
            return ret;
        }
        if (ulDataLen != 32) {
            return SAR_INDATALENERR;
        }
        byte[] rs = SimCrypto.sm2SignDigest((ECPrivateKeyParameters) ((AsymmetricCipherKeyPair) container.signKey).getPrivate(),
                Arrays.copyOf(pbData, 32));
        pSignature.setR(new byte[64]);
        System.arraycopy(rs, 0, pSignature.getR(), 32, 32);
        pSignature.setS(new byte[64]);
        System.arraycopy(rs, 32, pSignature.getS(), 32, 32);
        return SAR_OK;
    }

    /** PKCS#1 v1.5 signature of the data as given; a null buffer asks for the size. */
    @Implementation
    protected int RSASignData(long hContainer, byte[] pbData, int ulDataLen, byte[] pbSignature, int[] pulSignLen) {
        Container container = get(hContainer, Container.class);
        int ret = signer(container, KeyPair.class);
        if (ret != SAR_OK) {
            return ret;
        }
        try {
            Signature signer = Signature.getInstance("NONEwithRSA");
            signer.initSign(((KeyPair) container.signKey).getPrivate());
            signer.update(pbData, 0, ulDataLen);
            return put(signer.sign(), pbSignature, pulSignLen);
        } catch (Exception e) {
            return SAR_INDATALENERR;
        }
    }

    @Implementation
    protected int ExportCertificate(long hContainer, int bSignFlag, byte[] pbCert, int[] pulCertLen) {
        Container container = get(hContainer, Container.class);
        if (container == null) {
            return SAR_INVALIDHANDLEERR;
        }
        byte[] cert = bSignFlag != 0 ? container.signCert : container.exchCert;
        return cert == null ? SAR_CERTNOTFOUNTERR : put(cert, pbCert, pulCertLen);
    }

    // ---- the rest of the SKF API ----

    static class File {
        final byte[] data;
        final int readRights;
        final int writeRights;

        File(int size, int readRights, int writeRights) {
            this.data = new byte[size];
            this.readRights = readRights;
            this.writeRights = writeRights;
        }
    }

    /** A session key, and the cipher that EncryptInit/DecryptInit started with it. */
    static class SymKey {
        final int algId;
        final byte[] key;
        Cipher cipher;

        SymKey(int algId, byte[] key) {
            this.algId = algId;
            this.key = key;
        }
    }

    static class Mac {
        final SymKey key;
        final byte[] iv;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Mac(SymKey key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }
    }

    static class Agreement {
        final Container container;
        final AsymmetricCipherKeyPair temp;
        final byte[] id;
        final int algId;

        Agreement(Container container, AsymmetricCipherKeyPair temp, byte[] id, int algId) {
            this.container = container;
            this.temp = temp;
            this.id = id;
            this.algId = algId;
        }
    }

    /** Symmetric algorithm of an SGD_* id: JCE name, mode, key length; null when not supported. */
    static Object[] algorithm(int algId) {
        switch (algId) {
            case SGD_SM4_ECB: return new Object[]{"SM4", "ECB", 16};
            case SGD_SM4_CBC: return new Object[]{"SM4", "CBC", 16};
            case SGD_SM4_MAC: return new Object[]{"SM4", "CBC", 16};
            case SGD_3DES_ECB: return new Object[]{"DESede", "ECB", 16};
            case SGD_3DES_CBC: return new Object[]{"DESede", "CBC", 16};
            case SGD_3DES24_ECB: return new Object[]{"DESede", "ECB", 24};
            case SGD_3DES24_CBC: return new Object[]{"DESede", "CBC", 24};
            case SGD_AES_ECB: return new Object[]{"AES", "ECB", 16};
            case SGD_AES_CBC: return new Object[]{"AES", "CBC", 16};
            default: return null;
        }
    }

    static Cipher cipher(SymKey key, int mode, int padding, byte[] iv) throws Exception {
        Object[] alg = algorithm(key.algId);
        String name = alg[0] + "/" + alg[1] + "/" + (padding == 1 ? "PKCS5Padding" : "NoPadding");
        Cipher cipher = alg[0].equals("SM4") ? Cipher.getInstance(name, BC) : Cipher.getInstance(name);
        SecretKeySpec spec = new SecretKeySpec(key.key, (String) alg[0]);
        if (alg[1].equals("CBC")) {
            cipher.init(mode, spec, new IvParameterSpec(iv, 0, cipher.getBlockSize()));
        } else {
            cipher.init(mode, spec);
        }
        return cipher;
    }

    static int newKey(int algId, byte[] key, long[] phKey) {
        Object[] alg = algorithm(algId);
        if (alg == null) {
            return SAR_NOSUPPORTYETERR;
        }
        if (key.length < (Integer) alg[2]) {
            return SAR_KEYINFOTYPRERR;
        }
        phKey[0] = open(new SymKey(algId, Arrays.copyOf(key, (Integer) alg[2])));
        return SAR_OK;
    }

    static int keyLength(int algId) {
        Object[] alg = algorithm(algId);
        return alg == null ? 16 : (Integer) alg[2];
    }

    static ECPublicKeyParameters eccPublic(EccPublicKeyBlob blob) {
        return SimCrypto.sm2Public(Arrays.copyOfRange(blob.getXCoordinate(), 32, 64), Arrays.copyOfRange(blob.getYCoordinate(), 32, 64));
    }

    static void fill(EccPublicKeyBlob blob, ECPublicKeyParameters key) {
        blob.setBitLen(256);
        blob.setXCoordinate(SimCrypto.fixed(new BigInteger(1, SimCrypto.x(key)), 64));
        blob.setYCoordinate(SimCrypto.fixed(new BigInteger(1, SimCrypto.y(key)), 64));
    }

    static RSAPublicKey rsaPublic(RsaPublicKeyBlob blob) throws Exception {
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, blob.getModulus()), new BigInteger(1, blob.getPublicExponent())));
    }

    static void fill(RsaPublicKeyBlob blob, RSAPublicKey key) {
        blob.setAlgID(SGD_RSA);
        blob.setBitLen(key.getModulus().bitLength());
        blob.setModulus(SimCrypto.fixed(key.getModulus(), 256));
        blob.setPublicExponent(SimCrypto.fixed(key.getPublicExponent(), 4));
    }

    static RSAPrivateKey rsaPrivate(RsaPrivateKeyBlob blob) throws Exception {
        BigInteger n = new BigInteger(1, blob.getModulus());
        BigInteger e = new BigInteger(1, blob.getPublicExponent());
        return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(n, e,
                new BigInteger(1, blob.getPrivateExponent()), new BigInteger(1, blob.getPrime1()),
                new BigInteger(1, blob.getPrime2()), new BigInteger(1, blob.getPrime1Exponent()),
                new BigInteger(1, blob.getPrime2Exponent()), new BigInteger(1, blob.getCoefficient())));
    }

    static void fill(RsaPrivateKeyBlob blob, RSAPrivateCrtKey key) {
        blob.setAlgID(SGD_RSA);
        blob.setBitLen(key.getModulus().bitLength());
        blob.setModulus(SimCrypto.fixed(key.getModulus(), 256));
        blob.setPublicExponent(SimCrypto.fixed(key.getPublicExponent(), 4));
        blob.setPrivateExponent(SimCrypto.fixed(key.getPrivateExponent(), 256));
        blob.setPrime1(SimCrypto.fixed(key.getPrimeP(), 128));
        blob.setPrime2(SimCrypto.fixed(key.getPrimeQ(), 128));
        blob.setPrime1Exponent(SimCrypto.fixed(key.getPrimeExponentP(), 128));
        blob.setPrime2Exponent(SimCrypto.fixed(key.getPrimeExponentQ(), 128));
        blob.setCoefficient(SimCrypto.fixed(key.getCrtCoefficient(), 128));
    }

    /** RSAPRIVATEKEYBLOB as bytes: algId, bits, n[256], e[4], d[256], p, q, dp, dq, qinv [128 each]. */
    public static RsaPrivateKeyBlob rsaPrivateBlob(byte[] b) {
        RsaPrivateKeyBlob blob = new RsaPrivateKeyBlob();
        int[] at = {8};
        blob.setModulus(next(b, at, 256));
        blob.setPublicExponent(next(b, at, 4));
        blob.setPrivateExponent(next(b, at, 256));
        blob.setPrime1(next(b, at, 128));
        blob.setPrime2(next(b, at, 128));
        blob.setPrime1Exponent(next(b, at, 128));
        blob.setPrime2Exponent(next(b, at, 128));
        blob.setCoefficient(next(b, at, 128));
        return blob;
    }

    private static byte[] next(byte[] b, int[] at, int len) {
        at[0] += len;
        return Arrays.copyOfRange(b, at[0] - len, at[0]);
    }

    /** ECC cipher as an ECCCIPHERBLOB: C1 x and y (64-byte fields), C3 hash, C2 length and bytes. */
    static void fill(EccCipherBlob blob, byte[] c1c2c3) {
        int c2 = c1c2c3.length - 97;
        blob.setXCoordinate(SimCrypto.fixed(new BigInteger(1, Arrays.copyOfRange(c1c2c3, 1, 33)), 64));
        blob.setYCoordinate(SimCrypto.fixed(new BigInteger(1, Arrays.copyOfRange(c1c2c3, 33, 65)), 64));
        blob.setHash(Arrays.copyOfRange(c1c2c3, 65 + c2, 97 + c2));
        blob.setCipherLen(c2);
        blob.setCipher(Arrays.copyOfRange(c1c2c3, 65, 65 + c2));
    }

    static byte[] c1c2c3(EccCipherBlob blob) {
        int c2 = blob.getCipherLen();
        byte[] out = new byte[97 + c2];
        out[0] = 4;
        System.arraycopy(blob.getXCoordinate(), 32, out, 1, 32);
        System.arraycopy(blob.getYCoordinate(), 32, out, 33, 32);
        System.arraycopy(blob.getCipher(), 0, out, 65, c2);
        System.arraycopy(blob.getHash(), 0, out, 65 + c2, 32);
        return out;
    }

    /** An ECCCIPHERBLOB given as bytes (x[64], y[64], hash[32], length, cipher). */
    static EccCipherBlob eccCipherBlob(byte[] b) {
        EccCipherBlob blob = new EccCipherBlob();
        blob.setXCoordinate(Arrays.copyOfRange(b, 0, 64));
        blob.setYCoordinate(Arrays.copyOfRange(b, 64, 128));
        blob.setHash(Arrays.copyOfRange(b, 128, 160));
        blob.setCipherLen((b[160] & 0xff) | (b[161] & 0xff) << 8 | (b[162] & 0xff) << 16 | (b[163] & 0xff) << 24);
        blob.setCipher(Arrays.copyOfRange(b, 164, 164 + blob.getCipherLen()));
        return blob;
    }

    static ECPrivateKeyParameters eccPrivate(Object keyPair) {
        return keyPair instanceof AsymmetricCipherKeyPair
                ? (ECPrivateKeyParameters) ((AsymmetricCipherKeyPair) keyPair).getPrivate() : null;
    }

    static ECPublicKeyParameters eccPublic(Object keyPair) {
        return (ECPublicKeyParameters) ((AsymmetricCipherKeyPair) keyPair).getPublic();
    }

    @Implementation
    protected int GetDevState(byte[] szDevName, int[] pulDevState) {
        pulDevState[0] = DEV_ABSENT_STATE;
        for (Token token : tokens) {
            if (token.name.equals(cString(szDevName))) {
                pulDevState[0] = DEV_PRESENT_STATE;
            }
        }
        return SAR_OK;
    }

    /**
     * Waits for a device of any library to be plugged in (event 1) or pulled out (event 2). While
     * it waits, the calling thread's looper keeps serving, so that a CancelWaitForDevEvent sent
     * through the same executor reaches it; a cancelled wait answers SAR_FAIL.
     */
    @Implementation
    protected int WaitForDevEvent(byte[] szDevName, int[] pulDevNameLen, int[] pulEvent) throws InterruptedException {
        while (true) {
            String[] event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                if (event[0] == null) {
                    return SAR_FAIL;
                }
                pulEvent[0] = Integer.parseInt(event[1]);
                return put(Arrays.copyOf(event[0].getBytes(), event[0].length() + 1), szDevName, pulDevNameLen);
            }
            if (Looper.myLooper() != null) {
                shadowOf(Looper.myLooper()).idle();
            }
        }
    }

    @Implementation
    protected int CancelWaitForDevEvent() {
        events.add(new String[]{null, "0"});
        return SAR_OK;
    }

    @Implementation
    protected int SetLabel(long hDev, byte[] szLabel) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (cString(szLabel).length() > 32) {
            return SAR_INDATALENERR;
        }
        token.label = cString(szLabel);
        return SAR_OK;
    }

    @Implementation
    protected int GenRandom(long hDev, byte[] pbRandom, int ulRandomLen) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        byte[] random = new byte[ulRandomLen];
        SimCrypto.RANDOM.nextBytes(random);
        System.arraycopy(random, 0, pbRandom, 0, ulRandomLen);
        token.lastRandom = random;
        return SAR_OK;
    }

    /** Device authentication: the last random from GenRandom, zero-padded to 16 bytes, under SM4-ECB with the device key. */
    @Implementation
    protected int DevAuth(long hDev, byte[] pbAuthData, int ulLen) throws Exception {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        byte[] expected = SimCrypto.cipher("SM4", token.authKey, 0x00, null, Arrays.copyOf(token.lastRandom, 16), 16);
        token.authenticated = ulLen == 16 && Arrays.equals(expected, Arrays.copyOf(pbAuthData, 16));
        token.lastRandom = new byte[0];
        return token.authenticated ? SAR_OK : SAR_FAIL;
    }

    @Implementation
    protected int ChangeDevAuthKey(long hDev, byte[] pbKeyValue, int ulKeyLen) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (!token.authenticated || ulKeyLen != 16) {
            return token.authenticated ? SAR_INDATALENERR : SAR_FAIL;
        }
        token.authKey = Arrays.copyOf(pbKeyValue, 16);
        return SAR_OK;
    }

    @Implementation
    protected int Transmit(long hDev, byte[] pbCommand, int ulCommandLen, byte[] pbData, int[] pulDataLen) {
        // This always answers SAR_NOSUPPORTYETERR and writes no output. On a real token, Transmit
        // passes the command to the device and returns the device's answer.
        return SAR_NOSUPPORTYETERR;
    }

    @Implementation
    protected int GetPINInfo(long hApplication, int ulPINType, int[] pulMaxRetryCount, int[] pulRemainRetryCount, int[] pbDefaultPin) {
        App app = get(hApplication, App.class);
        if (app == null || ulPINType < 0 || ulPINType > 1) {
            return SAR_INVALIDHANDLEERR;
        }
        pulMaxRetryCount[0] = app.maxTries[ulPINType];
        pulRemainRetryCount[0] = app.tries[ulPINType];
        pbDefaultPin[0] = app.defaultPin[ulPINType] ? 1 : 0;
        return SAR_OK;
    }

    @Implementation
    protected int ChangePIN(long hApplication, int ulPINType, byte[] szOldPin, byte[] szNewPin, int[] pulRetryCount) {
        int ret = VerifyPIN(hApplication, ulPINType, szOldPin, pulRetryCount);
        if (ret == SAR_OK) {
            App app = get(hApplication, App.class);
            app.pins[ulPINType] = cString(szNewPin);
            app.defaultPin[ulPINType] = false;
        }
        return ret;
    }

    @Implementation
    protected int UnblockPIN(long hApplication, byte[] szAdminPIN, byte[] szNewUserPIN, int[] pulRetryCount) {
        int ret = VerifyPIN(hApplication, 0, szAdminPIN, pulRetryCount);
        if (ret == SAR_OK) {
            App app = get(hApplication, App.class);
            app.pins[1] = cString(szNewUserPIN);
            app.tries[1] = app.maxTries[1];
        }
        return ret;
    }

    @Implementation
    protected int ClearSecureState(long hApplication) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        app.secureState = 0;
        return SAR_OK;
    }

    @Implementation
    protected int CreateApplication(long hDev, byte[] szAppName, byte[] szAdminPin, int dwAdminPinRetryCount, byte[] szUserPin,
                                    int dwUserPinRetryCount, int dwCreateFileRights, long[] phApplication) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (token.apps.containsKey(cString(szAppName))) {
            return SAR_APPLICATION_EXISTS;
        }
        App app = new App(cString(szAdminPin), dwAdminPinRetryCount, cString(szUserPin), dwUserPinRetryCount, dwCreateFileRights);
        token.apps.put(cString(szAppName), app);
        phApplication[0] = open(app);
        return SAR_OK;
    }

    @Implementation
    protected int DeleteApplication(long hDev, byte[] szAppName) {
        Token token = get(hDev, Token.class);
        if (token == null) {
            return SAR_INVALIDHANDLEERR;
        }
        return token.apps.remove(cString(szAppName)) == null ? SAR_APPLICATION_NOT_EXISTS : SAR_OK;
    }

    @Implementation
    protected int CloseApplication(long hApplication) {
        synchronized (ShadowSKFInstance.class) {
            return handles.remove(hApplication) instanceof App ? SAR_OK : SAR_INVALIDHANDLEERR;
        }
    }

    @Implementation
    protected int CreateFile(long hApplication, byte[] szFileName, int ulFileSize, int ulReadRights, int ulWriteRights) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (!app.allows(app.createFileRights)) {
            return SAR_NOCREATEFILE_RIGHT;
        }
        if (app.files.containsKey(cString(szFileName))) {
            return SAR_FILE_ALREADY_EXIST;
        }
        app.files.put(cString(szFileName), new File(ulFileSize, ulReadRights, ulWriteRights));
        return SAR_OK;
    }

    @Implementation
    protected int DeleteFile(long hApplication, byte[] szFileName) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        return app.files.remove(cString(szFileName)) == null ? SAR_FILE_NOT_EXIST : SAR_OK;
    }

    @Implementation
    protected int EnumFiles(long hApplication, byte[] szFileList, int[] pulSize) {
        App app = get(hApplication, App.class);
        return app == null ? SAR_INVALIDHANDLEERR : nameList(app.files.keySet(), szFileList, pulSize);
    }

    @Implementation
    protected int GetFileInfo(long hApplication, byte[] szFileName, FileAttribute pFileInfo) {
        App app = get(hApplication, App.class);
        File file = app == null ? null : app.files.get(cString(szFileName));
        if (file == null) {
            return app == null ? SAR_INVALIDHANDLEERR : SAR_FILE_NOT_EXIST;
        }
        pFileInfo.setFileName(Arrays.copyOf(cString(szFileName).getBytes(), 32));
        pFileInfo.setFileSize(file.data.length);
        pFileInfo.setReadRights(file.readRights);
        pFileInfo.setWriteRights(file.writeRights);
        return SAR_OK;
    }

    @Implementation
    protected int ReadFile(long hApplication, byte[] szFileName, int ulOffset, int ulSize, byte[] pbOutData, int[] pulOutLen) {
        App app = get(hApplication, App.class);
        File file = app == null ? null : app.files.get(cString(szFileName));
        if (file == null) {
            return app == null ? SAR_INVALIDHANDLEERR : SAR_FILE_NOT_EXIST;
        }
        if (!app.allows(file.readRights)) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        if (ulOffset < 0 || ulSize < 0 || ulOffset + ulSize > file.data.length) {
            return SAR_INDATALENERR;
        }
        pulOutLen[0] = pbOutData.length;
        return put(Arrays.copyOfRange(file.data, ulOffset, ulOffset + ulSize), pbOutData, pulOutLen);
    }

    @Implementation
    protected int WriteFile(long hApplication, byte[] szFileName, int ulOffset, byte[] pbData, int ulSize) {
        App app = get(hApplication, App.class);
        File file = app == null ? null : app.files.get(cString(szFileName));
        if (file == null) {
            return app == null ? SAR_INVALIDHANDLEERR : SAR_FILE_NOT_EXIST;
        }
        if (!app.allows(file.writeRights)) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        if (ulOffset < 0 || ulSize < 0 || ulSize > pbData.length || ulOffset + ulSize > file.data.length) {
            return SAR_INDATALENERR;
        }
        System.arraycopy(pbData, 0, file.data, ulOffset, ulSize);
        return SAR_OK;
    }

    @Implementation
    protected int CreateContainer(long hApplication, byte[] szContainerName, long[] pbContainer) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (app.containers.containsKey(cString(szContainerName))) {
            return SAR_FAIL;
        }
        Container container = new Container(app, 0);
        app.containers.put(cString(szContainerName), container);
        pbContainer[0] = open(container);
        return SAR_OK;
    }

    @Implementation
    protected int DeleteContainer(long hApplication, byte[] szContainerName) {
        App app = get(hApplication, App.class);
        if (app == null) {
            return SAR_INVALIDHANDLEERR;
        }
        return app.containers.remove(cString(szContainerName)) == null ? SAR_FAIL : SAR_OK;
    }

    @Implementation
    protected int ImportCertificate(long hContainer, int bSignFlag, byte[] pbCert, int ulCertLen) {
        Container container = get(hContainer, Container.class);
        if (container == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (bSignFlag != 0) {
            container.signCert = Arrays.copyOf(pbCert, ulCertLen);
        } else {
            container.exchCert = Arrays.copyOf(pbCert, ulCertLen);
        }
        return SAR_OK;
    }

    /** A signing key pair in the container, which becomes an RSA container. */
    @Implementation
    protected int GenRSAKeyPair(long hContainer, int ulBitsLen, RsaPublicKeyBlob pBlob) throws Exception {
        Container container = get(hContainer, Container.class);
        if (container == null || !container.app.userLoggedIn()) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_USER_NOT_LOGGED_IN;
        }
        if (ulBitsLen != 1024 && ulBitsLen != 2048) {
            return SAR_MODULUSLENERR;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(ulBitsLen);
        KeyPair pair = generator.generateKeyPair();
        container.type = 1;
        container.signKey = pair;
        fill(pBlob, (RSAPublicKey) pair.getPublic());
        return SAR_OK;
    }

    @Implementation
    protected int GenExtRSAKey(long hDev, int ulBitsLen, RsaPrivateKeyBlob pBlob) throws Exception {
        if (ulBitsLen != 1024 && ulBitsLen != 2048) {
            return SAR_MODULUSLENERR;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(ulBitsLen);
        fill(pBlob, (RSAPrivateCrtKey) generator.generateKeyPair().getPrivate());
        return SAR_OK;
    }

    @Implementation
    protected int RSAVerify(long hDev, RsaPublicKeyBlob pRSAPubKeyBlob, byte[] pbData, int ulDataLen, byte[] pbSignature, int ulSignLen) {
        try {
            Signature verifier = Signature.getInstance("NONEwithRSA");
            verifier.initVerify(rsaPublic(pRSAPubKeyBlob));
            verifier.update(pbData, 0, ulDataLen);
            return verifier.verify(Arrays.copyOf(pbSignature, ulSignLen)) ? SAR_OK : SAR_RSADECERR;
        } catch (Exception e) {
            return SAR_RSADECERR;
        }
    }

    @Implementation
    protected int ExtRSAPubKeyOperation(long hDev, RsaPublicKeyBlob pRSAPubKeyBlob, byte[] pbInput, int ulInputLen,
                                        byte[] pbOutput, int[] pulOutputLen) {
        try {
            return put(SimCrypto.rsa(rsaPublic(pRSAPubKeyBlob), pbInput, ulInputLen), pbOutput, pulOutputLen);
        } catch (Exception e) {
            return SAR_RSAENCERR;
        }
    }

    @Implementation
    protected int ExtRSAPriKeyOperation(long hDev, RsaPrivateKeyBlob pRSAPriKeyBlob, byte[] pbInput, int ulInputLen,
                                        byte[] pbOutput, int[] pulOutputLen) {
        try {
            return put(SimCrypto.rsa(rsaPrivate(pRSAPriKeyBlob), pbInput, ulInputLen), pbOutput, pulOutputLen);
        } catch (Exception e) {
            return SAR_RSADECERR;
        }
    }

    /**
     * An exchange key pair for an RSA container: the session key RSA-encrypted (PKCS#1) to the
     * container's signing key, then the RSAPRIVATEKEYBLOB bytes under that key, zero-padded.
     */
    @Implementation
    protected int ImportRSAKeyPair(long hContainer, int ulSymAlgId, byte[] pbWrappedKey, int ulWrappedKeyLen,
                                   byte[] pbEncryptedData, int ulEncryptedDataLen) {
        Container container = get(hContainer, Container.class);
        if (container == null || !(container.signKey instanceof KeyPair)) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_KEYNOTFOUNTERR;
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, ((KeyPair) container.signKey).getPrivate());
            SymKey key = new SymKey(ulSymAlgId, rsa.doFinal(pbWrappedKey, 0, ulWrappedKeyLen));
            byte[] plain = cipher(key, Cipher.DECRYPT_MODE, 0, new byte[16]).doFinal(pbEncryptedData, 0, ulEncryptedDataLen);
            RSAPrivateCrtKey pri = (RSAPrivateCrtKey) rsaPrivate(rsaPrivateBlob(plain));
            PublicKey pub = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(pri.getModulus(), pri.getPublicExponent()));
            container.exchKey = new KeyPair(pub, pri);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_RSADECERR;
        }
    }

    /** A new session key, returned RSA-encrypted (PKCS#1) to the given public key, and its handle. */
    @Implementation
    protected int RSAExportSessionKey(long hContainer, int ulAlgId, RsaPublicKeyBlob pPubKey, byte[] pbData, int[] pulDataLen,
                                      long[] phSessionKey) {
        try {
            byte[] key = new byte[keyLength(ulAlgId)];
            SimCrypto.RANDOM.nextBytes(key);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, rsaPublic(pPubKey));
            int ret = put(rsa.doFinal(key), pbData, pulDataLen);
            return ret != SAR_OK || pbData == null ? ret : newKey(ulAlgId, key, phSessionKey);
        } catch (Exception e) {
            return SAR_RSAENCERR;
        }
    }

    /** A signing key pair in the container, which becomes an ECC container. */
    @Implementation
    protected int GenECCKeyPair(long hContainer, int ulAlgId, EccPublicKeyBlob pBlob) {
        Container container = get(hContainer, Container.class);
        if (container == null || !container.app.userLoggedIn()) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_USER_NOT_LOGGED_IN;
        }
        container.type = 2;
        container.signKey = SimCrypto.sm2KeyPair();
        fill(pBlob, eccPublic(container.signKey));
        return SAR_OK;
    }

    /** The exchange key pair of an ENVELOPEDKEYBLOB: its session key is SM2-encrypted to the signing key. */
    @Implementation
    protected int ImportECCKeyPair(long hContainer, EnvelopedKeyBlob pEnvelopedKeyBlob) {
        Container container = get(hContainer, Container.class);
        ECPrivateKeyParameters signKey = container == null ? null : eccPrivate(container.signKey);
        if (signKey == null) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_KEYNOTFOUNTERR;
        }
        try {
            byte[] c1c2c3 = c1c2c3(pEnvelopedKeyBlob.getEccCipherBlob());
            SymKey key = new SymKey(pEnvelopedKeyBlob.getUlSymmAlgID(), SimCrypto.sm2Decrypt(signKey, c1c2c3, c1c2c3.length));
            byte[] pri = cipher(key, Cipher.DECRYPT_MODE, 0, new byte[16]).doFinal(pEnvelopedKeyBlob.getCbEncryptedPriKey());
            ECPublicKeyParameters pub = eccPublic(pEnvelopedKeyBlob.getPubKey());
            container.exchKey = new AsymmetricCipherKeyPair(pub, SimCrypto.sm2Private(Arrays.copyOfRange(pri, 32, 64)));
            return SAR_OK;
        } catch (Exception e) {
            return SAR_DECRYPTPADERR;
        }
    }

    /** Verifies an SM2 signature over a 32-byte digest. */
    @Implementation
    protected int ECCVerify(long hDev, EccPublicKeyBlob pECCPubKeyBlob, byte[] pbData, int ulDataLen, EccSignatureBlob pSignature) {
        if (ulDataLen != 32) {
            return SAR_INDATALENERR;
        }
        byte[] rs = Arrays.copyOfRange(pSignature.getR(), 32, 64);
        rs = Arrays.copyOf(rs, 64);
        System.arraycopy(pSignature.getS(), 32, rs, 32, 32);
        return SimCrypto.sm2VerifyDigest(eccPublic(pECCPubKeyBlob), Arrays.copyOf(pbData, 32), rs) ? SAR_OK : SAR_HASHNOTEQUALERR;
    }

    @Implementation
    protected int ExtECCVerify(long hDev, EccPublicKeyBlob pECCPubKeyBlob, byte[] pbData, int ulDataLen, EccSignatureBlob pSignature) {
        return ECCVerify(hDev, pECCPubKeyBlob, pbData, ulDataLen, pSignature);
    }

    @Implementation
    protected int ExtECCSign(long hDev, EccPrivateKeyBlob pECCPriKeyBlob, byte[] pbData, int ulDataLen, EccSignatureBlob pSignature) {
        if (ulDataLen != 32) {
            return SAR_INDATALENERR;
        }
        byte[] rs = SimCrypto.sm2SignDigest(SimCrypto.sm2Private(Arrays.copyOfRange(pECCPriKeyBlob.getPrivateKey(), 32, 64)),
                Arrays.copyOf(pbData, 32));
        pSignature.setR(SimCrypto.fixed(new BigInteger(1, Arrays.copyOf(rs, 32)), 64));
        pSignature.setS(SimCrypto.fixed(new BigInteger(1, Arrays.copyOfRange(rs, 32, 64)), 64));
        return SAR_OK;
    }

    @Implementation
    protected int ExtECCEncrypt(long hDev, EccPublicKeyBlob pECCPubkeyBlob, byte[] pbPlainText, int ulPlainTextLen, EccCipherBlob pCipherText) {
        try {
            fill(pCipherText, SimCrypto.sm2Encrypt(eccPublic(pECCPubkeyBlob), pbPlainText, ulPlainTextLen));
            return SAR_OK;
        } catch (Exception e) {
            return SAR_INDATAERR;
        }
    }

    @Implementation
    protected int ExtECCDecrypt(long hDev, EccPrivateKeyBlob pECCPriKeyBlob, EccCipherBlob pCipherText, byte[] pbPlainText,
                                int[] pulPlainTextLen) {
        try {
            byte[] c1c2c3 = c1c2c3(pCipherText);
            ECPrivateKeyParameters key = SimCrypto.sm2Private(Arrays.copyOfRange(pECCPriKeyBlob.getPrivateKey(), 32, 64));
            return put(SimCrypto.sm2Decrypt(key, c1c2c3, c1c2c3.length), pbPlainText, pulPlainTextLen);
        } catch (Exception e) {
            return SAR_INDATAERR;
        }
    }

    /** A new session key, returned SM2-encrypted to the given public key, and its handle. */
    @Implementation
    protected int ECCExportSessionKey(long hContainer, int ulAlgId, EccPublicKeyBlob pPubKey, EccCipherBlob pData, long[] phSessionKey) {
        try {
            byte[] key = new byte[keyLength(ulAlgId)];
            SimCrypto.RANDOM.nextBytes(key);
            fill(pData, SimCrypto.sm2Encrypt(eccPublic(pPubKey), key, key.length));
            return newKey(ulAlgId, key, phSessionKey);
        } catch (Exception e) {
            return SAR_INDATAERR;
        }
    }

    /** A session key wrapped to the container's exchange key: an ECCCIPHERBLOB, or RSA PKCS#1. */
    @Implementation
    protected int ImportSessionKey(long hContainer, int ulAlgId, byte[] pbWrapedData, int ulWrapedLen, long[] phKey) {
        Container container = get(hContainer, Container.class);
        if (container == null || container.exchKey == null) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_KEYNOTFOUNTERR;
        }
        try {
            byte[] key;
            if (container.exchKey instanceof KeyPair) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, ((KeyPair) container.exchKey).getPrivate());
                key = rsa.doFinal(pbWrapedData, 0, ulWrapedLen);
            } else {
                byte[] c1c2c3 = c1c2c3(eccCipherBlob(pbWrapedData));
                key = SimCrypto.sm2Decrypt(eccPrivate(container.exchKey), c1c2c3, c1c2c3.length);
            }
            return newKey(ulAlgId, key, phKey);
        } catch (Exception e) {
            return SAR_INDATAERR;
        }
    }

    /** Key agreement, sponsor side: a temporary key pair; the agreement handle keeps it. */
    @Implementation
    protected int GenerateAgreementDataWithECC(long hContainer, int ulAlgId, EccPublicKeyBlob pTempECCPubKeyBlob, byte[] pbID,
                                               int ulIDLen, long[] phAgreementHandle) {
        Container container = get(hContainer, Container.class);
        if (container == null || eccPrivate(container.exchKey) == null) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_KEYNOTFOUNTERR;
        }
        Agreement agreement = new Agreement(container, SimCrypto.sm2KeyPair(), Arrays.copyOf(pbID, ulIDLen), ulAlgId);
        fill(pTempECCPubKeyBlob, eccPublic(agreement.temp));
        phAgreementHandle[0] = open(agreement);
        return SAR_OK;
    }

    /** Key agreement, responder side (the container's exchange key): its temporary key and the session key. */
    @Implementation
    protected int GenerateAgreementDataAndKeyWithECC(long hContainer, int ulAlgId, EccPublicKeyBlob pSponsorECCPubKeyBlob,
                                                     EccPublicKeyBlob pSponsorTempECCPubKeyBlob, EccPublicKeyBlob pTempECCPubKeyBlob,
                                                     byte[] pbID, int ulIDLen, byte[] pbSponsorID, int ulSponsorIDLen, long[] phKeyHandle) {
        Container container = get(hContainer, Container.class);
        if (container == null || eccPrivate(container.exchKey) == null) {
            return container == null ? SAR_INVALIDHANDLEERR : SAR_KEYNOTFOUNTERR;
        }
        AsymmetricCipherKeyPair temp = SimCrypto.sm2KeyPair();
        fill(pTempECCPubKeyBlob, eccPublic(temp));
        byte[] key = SimCrypto.sm2Agree(false, eccPrivate(container.exchKey), eccPrivate(temp), Arrays.copyOf(pbID, ulIDLen),
                eccPublic(pSponsorECCPubKeyBlob), eccPublic(pSponsorTempECCPubKeyBlob), Arrays.copyOf(pbSponsorID, ulSponsorIDLen),
                keyLength(ulAlgId));
        return newKey(ulAlgId, key, phKeyHandle);
    }

    /** Key agreement, sponsor side again: the session key from the responder's public and temporary keys. */
    @Implementation
    protected int GenerateKeyWithECC(long hAgreementHandle, EccPublicKeyBlob pECCPubKeyBlob, EccPublicKeyBlob pTempECCPubKeyBlob,
                                     byte[] pbID, int ulIDLen, long[] phKeyHandle) {
        Agreement agreement = get(hAgreementHandle, Agreement.class);
        if (agreement == null) {
            return SAR_INVALIDHANDLEERR;
        }
        byte[] key = SimCrypto.sm2Agree(true, eccPrivate(agreement.container.exchKey), eccPrivate(agreement.temp), agreement.id,
                eccPublic(pECCPubKeyBlob), eccPublic(pTempECCPubKeyBlob), Arrays.copyOf(pbID, ulIDLen), keyLength(agreement.algId));
        return newKey(agreement.algId, key, phKeyHandle);
    }

    @Implementation
    protected int SetSymmKey(long hDev, byte[] pbKey, int ulAlgID, long[] phKey) {
        return get(hDev, Token.class) == null ? SAR_INVALIDHANDLEERR : newKey(ulAlgID, pbKey, phKey);
    }

    private static int start(long hKey, BlockCipherParam param, int mode) {
        SymKey key = get(hKey, SymKey.class);
        if (key == null) {
            return SAR_INVALIDHANDLEERR;
        }
        try {
            key.cipher = cipher(key, mode, param.getPaddingType(), param.getIV());
            return SAR_OK;
        } catch (Exception e) {
            return SAR_INVALIDPARAMERR;
        }
    }

    /** One step of a started cipher: update, or the final step; a null buffer asks for the size. */
    private static int step(long hKey, byte[] in, int len, byte[] out, int[] outLen, boolean last) {
        SymKey key = get(hKey, SymKey.class);
        if (key == null || key.cipher == null) {
            return key == null ? SAR_INVALIDHANDLEERR : SAR_NOTINITIALIZEERR;
        }
        if (out == null) {
            outLen[0] = key.cipher.getOutputSize(len);
            return SAR_OK;
        }
        try {
            byte[] result = last ? key.cipher.doFinal(in, 0, len) : key.cipher.update(in, 0, len);
            outLen[0] = out.length;
            return put(result == null ? new byte[0] : result, out, outLen);
        } catch (Exception e) {
            return SAR_DECRYPTPADERR;
        }
    }

    @Implementation
    protected int EncryptInit(long hKey, BlockCipherParam param) {
        return start(hKey, param, Cipher.ENCRYPT_MODE);
    }

    @Implementation
    protected int Encrypt(long hKey, byte[] pbData, int ulDataLen, byte[] pbEncryptedData, int[] pulEncryptedLen) {
        return step(hKey, pbData, ulDataLen, pbEncryptedData, pulEncryptedLen, true);
    }

    @Implementation
    protected int EncryptUpdate(long hKey, byte[] pbData, int ulDataLen, byte[] pbEncryptedData, int[] pulEncryptedLen) {
        return step(hKey, pbData, ulDataLen, pbEncryptedData, pulEncryptedLen, false);
    }

    @Implementation
    protected int EncryptFinal(long hKey, byte[] pbEncryptedData, int[] pulEncryptedLen) {
        return step(hKey, new byte[0], 0, pbEncryptedData, pulEncryptedLen, true);
    }

    @Implementation
    protected int DecryptInit(long hKey, BlockCipherParam param) {
        return start(hKey, param, Cipher.DECRYPT_MODE);
    }

    @Implementation
    protected int Decrypt(long hKey, byte[] pbEncryptedData, int ulEncryptedLen, byte[] pbData, int[] pulDataLen) {
        return step(hKey, pbEncryptedData, ulEncryptedLen, pbData, pulDataLen, true);
    }

    @Implementation
    protected int DecryptUpdate(long hKey, byte[] pbEncryptedData, int ulEncryptedLen, byte[] pbData, int[] pulDataLen) {
        return step(hKey, pbEncryptedData, ulEncryptedLen, pbData, pulDataLen, false);
    }

    @Implementation
    protected int DecryptFinal(long hKey, byte[] pbDecryptedData, int[] pulDecryptedDataLen) {
        return step(hKey, new byte[0], 0, pbDecryptedData, pulDecryptedDataLen, true);
    }

    /** SM3 (with the SM2 preprocessing Z when a public key and id are given), SHA-1 or SHA-256. */
    @Implementation
    protected int DigestInit(long hDev, int ulAlgID, EccPublicKeyBlob pPubKey, byte[] pucID, int ulIDLen, long[] phHash) {
        Digest digest = ulAlgID == SGD_SM3 ? new SM3Digest() : ulAlgID == SGD_SHA1 ? new SHA1Digest()
                : ulAlgID == SGD_SHA256 ? new SHA256Digest() : null;
        if (digest == null) {
            return SAR_NOSUPPORTYETERR;
        }
        if (ulAlgID == SGD_SM3 && pPubKey != null && pPubKey.getBitLen() != 0 && ulIDLen > 0) {
            byte[] z = SimCrypto.sm2Z(eccPublic(pPubKey), Arrays.copyOf(pucID, ulIDLen));
            digest.update(z, 0, z.length);
        }
        phHash[0] = open(digest);
        return SAR_OK;
    }

    @Implementation
    protected int Digest(long hHash, byte[] pbData, int ulDataLen, byte[] pbHashData, int[] pulHashLen) {
        int ret = DigestUpdate(hHash, pbData, ulDataLen);
        return ret != SAR_OK ? ret : DigestFinal(hHash, pbHashData, pulHashLen);
    }

    @Implementation
    protected int DigestUpdate(long hHash, byte[] pbData, int ulDataLen) {
        Digest digest = get(hHash, Digest.class);
        if (digest == null) {
            return SAR_INVALIDHANDLEERR;
        }
        digest.update(pbData, 0, ulDataLen);
        return SAR_OK;
    }

    @Implementation
    protected int DigestFinal(long hHash, byte[] pHashData, int[] pulHashLen) {
        Digest digest = get(hHash, Digest.class);
        if (digest == null) {
            return SAR_INVALIDHANDLEERR;
        }
        if (pHashData == null) {
            pulHashLen[0] = digest.getDigestSize();
            return SAR_OK;
        }
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        pulHashLen[0] = pHashData.length;
        return put(out, pHashData, pulHashLen);
    }

    /** CBC-MAC with the session key's algorithm and the IV of the parameter. */
    @Implementation
    protected int MacInit(long hKey, BlockCipherParam pMacParam, long[] phMac) {
        SymKey key = get(hKey, SymKey.class);
        if (key == null) {
            return SAR_INVALIDHANDLEERR;
        }
        phMac[0] = open(new Mac(key, Arrays.copyOf(pMacParam.getIV(), 16)));
        return SAR_OK;
    }

    @Implementation
    protected int Mac(long hMac, byte[] pbData, int ulDataLen, byte[] pbMacData, int[] pulMacLen) {
        int ret = MacUpdate(hMac, pbData, ulDataLen);
        return ret != SAR_OK ? ret : MacFinal(hMac, pbMacData, pulMacLen);
    }

    @Implementation
    protected int MacUpdate(long hMac, byte[] pbData, int ulDataLen) {
        Mac mac = get(hMac, Mac.class);
        if (mac == null) {
            return SAR_INVALIDHANDLEERR;
        }
        mac.data.write(pbData, 0, ulDataLen);
        return SAR_OK;
    }

    @Implementation
    protected int MacFinal(long hMac, byte[] pbMacData, int[] pulMacDataLen) {
        Mac mac = get(hMac, Mac.class);
        if (mac == null) {
            return SAR_INVALIDHANDLEERR;
        }
        byte[] data = mac.data.toByteArray();
        try {
            int algId = mac.key.algId;
            SymKey cbc = new SymKey(algorithm(algId)[1].equals("CBC") ? algId : (algId & ~1) | 2, mac.key.key);
            Cipher cipher = cipher(cbc, Cipher.ENCRYPT_MODE, 0, mac.iv);
            if (data.length == 0 || data.length % cipher.getBlockSize() != 0) {
                return SAR_INDATALENERR;
            }
            byte[] out = cipher.doFinal(data);
            int block = cipher.getBlockSize();
            return put(Arrays.copyOfRange(out, out.length - block, out.length), pbMacData, pulMacDataLen);
        } catch (Exception e) {
            return SAR_MACLENERR;
        }
    }

    @Implementation
    protected int CloseHandle(long hHandle) {
        synchronized (ShadowSKFInstance.class) {
            return handles.remove(hHandle) == null ? SAR_INVALIDHANDLEERR : SAR_OK;
        }
    }
}
