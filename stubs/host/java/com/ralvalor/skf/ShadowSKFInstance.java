/*
 * Stand-in for the SKF device library (libdalrolio_wrapper) behind com.dalrolio.SKFInstance: a
 * Robolectric shadow whose @Implementation methods stand in for the native ones. It simulates SKF
 * tokens (GM/T 0016) for the library names the host gives them under: devices with their DevInfo,
 * applications with admin and user PINs, files, containers (1 RSA, 2 ECC) with keys and
 * certificates. Work is done by BouncyCastle and the JDK (SimCrypto); errors are 002's SAR_* codes.
 * Integers in blobs are little-endian, coordinates and moduli right-aligned in their fields.
 */
package com.ralvalor.skf;

import static com.dalrolio.DalroLioCodeKt.SAR_APPLICATION_NOT_EXISTS;
import static com.dalrolio.DalroLioCodeKt.SAR_BUFFER_TOO_SMALL;
import static com.dalrolio.DalroLioCodeKt.SAR_CERTNOTFOUNTERR;
import static com.dalrolio.DalroLioCodeKt.SAR_FAIL;
import static com.dalrolio.DalroLioCodeKt.SAR_INDATALENERR;
import static com.dalrolio.DalroLioCodeKt.SAR_INVALIDHANDLEERR;
import static com.dalrolio.DalroLioCodeKt.SAR_KEYNOTFOUNTERR;
import static com.dalrolio.DalroLioCodeKt.SAR_OK;
import static com.dalrolio.DalroLioCodeKt.SAR_PIN_INCORRECT;
import static com.dalrolio.DalroLioCodeKt.SAR_PIN_LOCKED;
import static com.dalrolio.DalroLioCodeKt.SAR_USER_NOT_LOGGED_IN;

import com.dalrolio.DevInfo;
import com.dalrolio.EccSignatureBlob;
import com.dalrolio.SKFInstance;
import com.ralvalor.SafeKey.SimCrypto;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(SKFInstance.class)
public class ShadowSKFInstance {
    private static final Map<String, List<Token>> libraries = new HashMap<>();
    private static final Map<Long, Object> handles = new HashMap<>();
    private static long lastHandle;

    private List<Token> tokens;

    /** A simulated SKF device. */
    public static class Token {
        public final String name;
        public final String serialNumber;
        public String label = "SimKey";
        public final Map<String, App> apps = new LinkedHashMap<>();
        boolean locked;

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
        boolean userLoggedIn;
        public final Map<String, Container> containers = new LinkedHashMap<>();

        App(String adminPin, String userPin, int tries) {
            this.pins = new String[]{adminPin, userPin};
            this.maxTries = new int[]{tries, tries};
            this.tries = new int[]{tries, tries};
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

    static String cString(byte[] bytes) {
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
            app.userLoggedIn |= ulPINType == 1;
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
        if (!container.app.userLoggedIn) {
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
}
