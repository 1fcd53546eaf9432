package com.ralvalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvalor.SafeKey.JNIAPI;
import com.ralvalor.SafeKey.SimCard;
import com.ralvalor.aircert.sdk.AirCertSdk;
import com.ralvalor.aircert.sdk.cert.PKCS10ForSM2Utils;
import com.ralvalor.aircert.sdk.config.AirCertConfig;
import com.ralvalor.aircert.sdk.config.AirCertConstant;
import com.ralvalor.aircert.sdk.device.CertHelper;
import com.ralvalor.aircert.sdk.device.NetVHSMHandle;
import com.ralvalor.aircert.sdk.device.OperateCertHelper;
import com.ralvalor.ca.SimCa;
import com.ralvalor.cryptodev.CryptoDevFactory;
import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevManager;
import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.cryptodev.devapi.CryptoInstance;
import com.ralvalor.cryptodev.driver.chipmanager.ChipManagerDriver;
import com.ralvalor.cryptodev.driver.koal.KoalDriver;
import com.ralvalor.cryptodev.driver.skf.SkfDataInitKt;
import com.ralvalor.cryptodev.driver.skf.SkfDriver;
import com.ralvalor.cryptodev.driver.xdja.IFid;
import com.ralvalor.cryptodev.driver.xdja.XdjaDevDriver;
import com.ralvalor.initvhsm.utils.NetVhsmDeviceIdUtils;
import com.ralvalor.multichip.jniapi.JarMultiJniApiManager;
import com.ralvalor.skf.ShadowSKFInstance;
import com.ralvalor.vhsm.SimVhsmServer;

import kl.cds.service.SimCertManager;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;

/**
 * A caller of the Security SDK, run under Robolectric with the stand-ins of stubs/:
 * mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The host's part: a security chip on the simulated card bus, user PIN (role 1) 111111.
        JNIAPI.insertCard(new SimCard("XDJA0000000000000000000000000001", 531, null).setPin(1, "111111", 5));

        // The caller's part.
        CryptoDevManager manager = CryptoDevManager.getInstance();
        manager.setContext(RuntimeEnvironment.getApplication());
        manager.registerDriver(new XdjaDevDriver());
        shadowOf(manager.getMyHandler().getLooper()).idle(); // registration runs on the manager's thread

        System.out.println("Cards: " + manager.getDevCount());
        for (CryptoDevInfo info : manager.getCryptoDevInfos()) {
            System.out.println("  " + info.cardId + " " + info.type.getComment() + " " + info.factory + " " + info.driver);
        }

        CryptoInstance card = manager.createInstance(manager.getCryptoDevInfos().get(0));
        System.out.println("open: " + card.open());
        int ret = card.verifyPIN("111111", 1);
        System.out.println("verifyPIN 111111: " + ret + " " + manager.getErrorText(ret));
        ret = card.verifyPIN("123456", 1);
        System.out.println("verifyPIN 123456: " + ret + " " + manager.getErrorText(ret));

        // SM2 on the card: a key pair in container 0, a signature over the data, its verification.
        byte[] pub = IFid.Companion.getSignPubkeyFid().getFid(0);
        byte[] pri = IFid.Companion.getSignPrikeyFid().getFid(0);
        byte[] data = "hello".getBytes();
        byte[] sig = new byte[64];
        System.out.println("generateSM2Pair: " + card.generateSM2Pair(pub, pri, null, null));
        System.out.println("SM2Sign: " + card.SM2Sign(pub, pri, 1, data, data.length, sig, new int[1]));
        System.out.println("SM2SignVerify: " + card.SM2SignVerify(pub, 1, null, data, data.length, sig));
        card.close();
        card.destroy();
        manager.unregisterDriver(XdjaDevDriver.driverName);

        // Koal soft certificates. The host's part: Koal's certificate service with one SM2 user.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        SimCertManager koalService = new SimCertManager();
        koalService.addUser("dev1/user", "123456", generator.generateKeyPair(), true);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SimCertManager.COMPONENT, koalService);
        // The caller's part.
        manager.registerDriver(new KoalDriver());
        shadowOf(manager.getMyHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle(); // the service connects on the main thread
        CryptoInstance soft = manager.createInstance(CryptoDevFactory.FACTORY_KOAL, CryptoDevType.DEV_TYPE_Soft);
        System.out.println("Koal user " + soft.getCardId() + " verifyPIN: " + soft.verifyPIN("123456", 1));
        System.out.println("Koal SM2Sign: " + soft.SM2Sign(null, null, 1, data, data.length, sig, new int[1]));
        manager.unregisterDriver(KoalDriver.Companion.getDRIVER_NAME());

        // The chip manager. The host's part: a TF card in the chip-manager service.
        JarMultiJniApiManager.getInstance().addChip(2, new SimCard("TF000000000000000000000000000002", 512, null).setPin(1, "111111", 5));
        // The caller's part: the TF card and the local VHSM (a soft device) are listed.
        manager.registerDriver(new ChipManagerDriver());
        shadowOf(manager.getMyHandler().getLooper()).idle();
        for (CryptoDevInfo info : manager.getCryptoDevInfos()) {
            System.out.println("  " + info.cardId + " " + info.type.getComment() + " " + info.factory + " " + info.driver);
        }
        CryptoInstance tf = manager.createInstance(ChipManagerDriver.driverName, CryptoDevType.DEV_TYPE_SdCard);
        System.out.println("TF open: " + tf.open() + ", verifyPIN: " + tf.verifyPIN("111111", 1));
        manager.unregisterDriver(ChipManagerDriver.driverName);

        // SKF keys. The host's part: an SKF token of the library libsafekey.so with an SM2 container.
        ShadowSKFInstance.addToken("libsafekey.so", "SimKey-1", "SKF0001").addApplication("APP1", "admin123", "123456", 5)
                .addSm2Container("SM2");
        // The caller's part: name the library, run the SKF calls on the manager's thread, register.
        SkfDriver skf = new SkfDriver();
        SkfDataInitKt.addLibrary(skf, "libsafekey.so");
        skf.setExecutor(manager.getMyHandler());
        manager.registerDriver(skf);
        shadowOf(manager.getMyHandler().getLooper()).idle();
        CryptoInstance token = manager.createInstance("SKF0001");
        System.out.println("SKF open: " + token.open() + ", verifyPIN: " + token.verifyPIN("123456", 1));
        byte[] digest = new byte[32]; // SKF signs the SM3 digest of the data
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        sm3.doFinal(digest, 0);
        System.out.println("SKF SM2Sign: " + token.SM2Sign(IFid.Companion.getSignPubkeyFid().getFid(2), null, 2, digest, 32, sig, new int[1]));
        manager.unregisterDriver(SkfDriver.driverName);

        // AirCert. The host's part: a security chip in the chip-manager service, a CA for the project.
        JarMultiJniApiManager.getInstance().addChip(1, new SimCard("CHIP0000000000000000000000000001", 531, null)
                .setPin(1, AirCertConstant.PIN, 5));
        SimCa ca = new SimCa("Example project");
        // The caller's part: start the SDK on the chip, apply for an SM2 certificate, install and check it.
        AirCertSdk.getsInstance().init(RuntimeEnvironment.getApplication(),
                new AirCertConfig(AirCertConstant.DEV_TYPE_CHIP, AirCertConstant.ALG_TYPE_SM2, AirCertConstant.CERT_TYPE_SIGNATURE, 0));
        shadowOf(manager.getMyHandler().getLooper()).idle();
        String p10 = PKCS10ForSM2Utils.getInstance().getP10RequestBC(CryptoDevType.DEV_TYPE_Chip, 0, "CN=Example,O=Ralvalor", true);
        System.out.println("AirCert importCert: " + new OperateCertHelper().importCert(CryptoDevType.DEV_TYPE_Chip, 0, ca.issue(p10))
                + ", serial " + CertHelper.readCertInfo().getSn()
                + ", issued by the root: " + CertHelper.verifyCertByRoot(CryptoDevType.DEV_TYPE_Chip, 0));
        manager.unregisterDriver(ChipManagerDriver.driverName);

        // The network virtual HSM. The host's part: a VHSM server on loopback that knows this device.
        try (SimVhsmServer server = new SimVhsmServer(0)) {
            server.addDevice(NetVhsmDeviceIdUtils.getDevId(RuntimeEnvironment.getApplication()));
            // The caller's part: initialise the device with the server at "ip:port".
            boolean init = NetVHSMHandle.initVHSM(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
            System.out.println("VHSM init: " + init + ", usable: " + NetVHSMHandle.isNetVHSMCanUse()
                    + ", card id " + NetVHSMHandle.getNetVhsmCardId(RuntimeEnvironment.getApplication()));
        }
    }
}
