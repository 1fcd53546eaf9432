/*
 * Stand-in for Koal's certificate service (the app kl.cds), the binder KoalDriver binds. It holds
 * users under paths such as dev1/..., each with a PIN, an SM2 or RSA key pair and, when asked for,
 * a certificate of its key. The host (test or example) adds users and registers this binder for
 * COMPONENT with Robolectric. Calls the SDK does not make answer "not supported".
 */
package kl.cds.service;

import android.content.ComponentName;
import android.util.Base64;

import com.ralvalor.SafeKey.SimCrypto;

import koal.cert.tools.ByteBuf;
import koal.cert.tools.ICertManager;
import koal.cert.tools.ResultBean;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps users in insertion order by path, plus one logged-in user shared by all callers: a right
 * PIN sets it, a wrong PIN clears it, and an unknown path leaves it as it was. Both signing calls
 * go through sign, which needs a logged-in user whose key type matches the call (RSA for
 * SKF_NakedSignData, SM2 otherwise). It puts Base64 text in the buffer for SM2 but raw bytes for
 * RSA. Certificates from addUser are self-signed with the user's own key, with a serial one more
 * than the user count. Errors carry JSON detail with the code as eight hex digits.
 */
public class SimCertManager extends ICertManager.Stub {
    public static final ComponentName COMPONENT = new ComponentName("kl.cds", "kl.cds.service.CertManagerService");

    static final int SAR_NOTSUPPORTYETERR = 0x0A000003;
    static final int SAR_INVALIDPARAMERR = 0x0A000006;
    static final int SAR_KEYINFOTYPEERR = 0x0A000021;
    static final int SAR_PIN_INCORRECT = 0x0A000024;
    static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private static class User {
        final String pin;
        final KeyPair keys;
        final byte[] cert;

        User(String pin, KeyPair keys, byte[] cert) {
            this.pin = pin;
            this.keys = keys;
            this.cert = cert;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private User loggedIn;

    /** Host side: adds a user with its key pair (EC on sm2p256v1, or RSA) and, if asked, its certificate. */
    public synchronized void addUser(String path, String pin, KeyPair keys, boolean withCertificate) throws Exception {
        byte[] cert = null;
        if (withCertificate) {
            X500Name name = new X500Name("CN=" + path);
            String algorithm = keys.getPublic() instanceof RSAKey ? "SHA256WITHRSA" : "SM3WITHSM2";
            cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(users.size() + 1), new Date(),
                    new Date(System.currentTimeMillis() + 365 * 86400000L), name, keys.getPublic())
                    .build(new JcaContentSignerBuilder(algorithm).setProvider(BC).build(keys.getPrivate()))
                    .getEncoded();
        }
        users.put(path, new User(pin, keys, cert));
    }

    private static ResultBean error(int code, String message) {
        String detail = String.format(Locale.ROOT, "{\"error_code\":\"0x%08X\",\"message\":\"%s\"}", code, message);
        return new ResultBean(code, message, detail);
    }

    private static ResultBean ok() {
        return new ResultBean(0, "success", "");
    }

    @Override
    public synchronized List<String> SOF_GetUserList() {
        return new ArrayList<>(users.keySet());
    }

    @Override
    public synchronized ResultBean SOF_Login(String certPath, String strPin) {
        User user = users.get(certPath);
        if (user == null) {
            return error(SAR_INVALIDPARAMERR, "no such user");
        }
        if (!user.pin.equals(strPin)) {
            loggedIn = null;
            return error(SAR_PIN_INCORRECT, "PIN incorrect");
        }
        loggedIn = user;
        return ok();
    }

    @Override
    public synchronized String SOF_ExportUserCert(String certPath) {
        User user = users.get(certPath);
        return user == null || user.cert == null ? null : Base64.encodeToString(user.cert, Base64.NO_WRAP);
    }

    /** SM2 signature (SM3 with the default user id) of the logged-in user, DER, Base64 in the buffer. */
    @Override
    public synchronized ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) {
        return sign(plainText, signature, false);
    }

    /** PKCS#1 v1.5 signature of the data as given, no digest, by the logged-in user's RSA key. */
    @Override
    public synchronized ResultBean SKF_NakedSignData(byte[] plainText, ByteBuf signature) {
        return sign(plainText, signature, true);
    }

    private ResultBean sign(byte[] data, ByteBuf out, boolean rsa) {
        if (loggedIn == null) {
            return error(SAR_USER_NOT_LOGGED_IN, "user not logged in");
        }
        if (rsa != loggedIn.keys.getPrivate() instanceof RSAKey) {
            return error(SAR_KEYINFOTYPEERR, "key type error");
        }
        try {
            Signature signer = rsa ? Signature.getInstance("NONEwithRSA") : Signature.getInstance("SM3withSM2", BC);
            signer.initSign(loggedIn.keys.getPrivate(), SimCrypto.RANDOM);
            signer.update(data);
            byte[] sig = signer.sign();
            out.setByte(rsa ? sig : Base64.encode(sig, Base64.NO_WRAP));
            return ok();
        } catch (Exception e) {
            return error(SAR_INVALIDPARAMERR, e.toString());
        }
    }

    private static ResultBean notSupported() {
        return error(SAR_NOTSUPPORTYETERR, "not supported");
    }

    @Override
    public String SOF_ExportExChangeUserCert(String certPath) {
        return null;
    }

    @Override
    public String SOF_GetCertInfo(String b64cert, int type) {
        return null;
    }

    @Override
    public String SOF_GetCertInfoByOid(String b64cert, String oid) {
        return null;
    }

    @Override
    public ResultBean SOF_SetSignMethod(long signMethod) {
        return notSupported();
    }

    @Override
    public long SOF_GetSignMethod() {
        return 0;
    }

    @Override
    public ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signature) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_SignMessage(int isWithOrigin, byte[] plainText, ByteBuf signature) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_VerifySignedMessage(byte[] plainText, byte[] signature) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_SetEncryptMethod(long encryptMethod) {
        return notSupported();
    }

    @Override
    public long SOF_GetEncryptMethod() {
        return 0;
    }

    @Override
    public ResultBean _SOF_symmetricEnc(byte[] symmKey, byte[] plainText, String symmAlgName, byte[] iv, ByteBuf cipherText) {
        return notSupported();
    }

    @Override
    public ResultBean _SOF_symmetricDec(byte[] symmKey, byte[] cipherText, String symmAlgName, byte[] iv, ByteBuf plainText) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_EncryptData(String b64encCert, byte[] plainText, ByteBuf envelope) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_DecryptData(byte[] envelope, ByteBuf plainText) {
        return notSupported();
    }

    @Override
    public long SOF_SymInit(byte[] symmKey, String symmAlgName, byte[] iv, int padding) {
        return 0;
    }

    @Override
    public ResultBean SOF_SymUpdate(long hSymmKey, byte[] plainText, ByteBuf cipherText) {
        return notSupported();
    }

    @Override
    public ResultBean SOF_SymDoFinal(long hSymmKey, ByteBuf cipherText) {
        return notSupported();
    }
}
