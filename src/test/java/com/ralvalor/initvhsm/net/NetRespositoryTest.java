/*
 * Robolectric tests run NetRespository and NetVHSMHandle against a SimVhsmServer on a local port.
 * They cover device initialisation, registration, recovery applications, SMS code binding,
 * rejection, IMEI lookup, channel checks and response-frame parsing. setUp sets the Android id to
 * a device the server knows and deletes the stored device files, so each test starts
 * uninitialised. Results are 0 for success or a server or channel error code, and some tests also
 * check the files init writes.
 */
package com.ralvalor.initvhsm.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;
import android.util.Pair;

import com.ralvalor.SafeKey.SimCrypto;
import com.ralvalor.aircert.sdk.device.NetVHSMHandle;
import com.ralvalor.initvhsm.net.bean.DeviceInfo;
import com.ralvalor.initvhsm.net.bean.DeviceInformation;
import com.ralvalor.initvhsm.net.bean.Person;
import com.ralvalor.initvhsm.net.bean.PersonInfo;
import com.ralvalor.initvhsm.net.bean.RegisterInfo;
import com.ralvalor.initvhsm.net.bean.TypeStatus;
import com.ralvalor.initvhsm.net.bean.response.QueryDeviceResponse;
import com.ralvalor.initvhsm.net.bean.response.SendRResponse;
import com.ralvalor.initvhsm.utils.NetVhsmCardIdUtil;
import com.ralvalor.initvhsm.utils.NetVhsmFileUtil;
import com.ralvalor.vhsm.SimVhsmServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetRespositoryTest {
    static final String DEV_ID = "a1b2c3d4e5f60718";

    private final Application app = RuntimeEnvironment.getApplication();
    private SimVhsmServer server;
    private NetRespository net;

    @Before
    public void setUp() throws Exception {
        // initVHSM reads the device id from ANDROID_ID, so this makes the handle act as DEV_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEV_ID);
        // Port 0 lets the server pick a free port. getPort returns the chosen one.
        server = new SimVhsmServer(0);
        server.addDevice(DEV_ID);
        net = NetRespository.create(app, "127.0.0.1", server.getPort());
        // Leftover files from an earlier test would make isNetVHSMCanUse true before init.
        for (File file : new File[]{NetVhsmFileUtil.getRandFile(app), NetVhsmFileUtil.getWboxFile(app),
                NetVhsmFileUtil.getKdatFile(app), NetVhsmFileUtil.getInitConfigFile(app)}) {
            file.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private String ipPort() {
        return "127.0.0.1:" + server.getPort();
    }

    @Test
    public void initialisesTheDeviceAndStoresTheServerAddress() throws Exception {
        assertFalse(NetVHSMHandle.isNetVHSMCanUse());
        assertTrue(NetVHSMHandle.initVHSM(app, ipPort()));
        assertTrue(NetVHSMHandle.isNetVHSMCanUse());
        // After init the wbox file holds 32 bytes.
        assertEquals(32, Files.readAllBytes(NetVhsmFileUtil.getWboxFile(app).toPath()).length);
        byte[] config = Files.readAllBytes(NetVhsmFileUtil.getInitConfigFile(app).toPath());
        // The stored config is SM4-encrypted under a fixed 16-byte key. Decrypting it must show
        // the server's ip and port as #-separated fields.
        byte[] plain = SimCrypto.cipher("SM4", "1234567812345678".getBytes(), 0x01, null, config, config.length);
        assertTrue(new String(plain).startsWith("ip=127.0.0.1#port=" + server.getPort() + "#"));
        // The card id is derived from the device id and is 32 characters long.
        assertEquals(NetVhsmCardIdUtil.getCardId(DEV_ID), NetVHSMHandle.getNetVhsmCardId(app));
        assertEquals(32, NetVHSMHandle.getNetVhsmCardId(app).length());
    }

    @Test
    public void refusedInitGivesTheServerCodeAndWritesNoFiles() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unknown0device01");
        assertFalse(NetVHSMHandle.initVHSM(app, ipPort()));
        // The server refuses the unknown id with E_UNKNOWN_DEVICE. Because init failed, none of
        // the device files may exist afterwards.
        assertEquals(SimVhsmServer.E_UNKNOWN_DEVICE, net.init("unknown0device01"));
        assertFalse(NetVhsmFileUtil.getRandFile(app).exists());
        assertFalse(NetVhsmFileUtil.getWboxFile(app).exists());
        assertFalse(NetVhsmFileUtil.getKdatFile(app).exists());
        // A repository aimed at port 1 instead of the simulated server returns -10005 from init.
        assertEquals(-10005, NetRespository.create(app, "127.0.0.1", 1).init(DEV_ID));
    }

    @Test
    public void registersTheDeviceAndItsPerson() {
        // addDevice alone lets init succeed, but a device query still reports the device as
        // unknown until it is registered.
        assertEquals(SimVhsmServer.E_UNKNOWN_DEVICE, net.queryDevice(DEV_ID).first.intValue());
        RegisterInfo info = new RegisterInfo();
        info.sn = DEV_ID;
        assertEquals(0, net.registerInfo(info));
        DeviceInformation device = new DeviceInformation();
        device.sn = "second0device002";
        // Registers a second device with an empty Person, which the later query finds by its
        // serial.
        assertEquals(0, net.registerInfo(device, new Person()));
        PersonInfo person = new PersonInfo();
        person.deviceSn = DEV_ID;
        assertEquals(0, net.registPersonInfo(person));
        assertTrue(server.isPersonRegistered(DEV_ID));

        Pair<Integer, DeviceInfo> queried = net.queryDevice("second0device002");
        assertEquals(0, queried.first.intValue());
        assertEquals("second0device002", queried.second.sn);
        // One reinit application is listed afterwards, with type 0x0c.
        assertEquals(0, net.reInitApply(DEV_ID));
        Pair<Integer, ArrayList<TypeStatus>> status = net.queryApplyStatus(DEV_ID);
        assertEquals(1, status.second.size());
        assertEquals(0x0c, status.second.get(0).type);
    }

    @Test
    public void recoversThroughApplications() throws Exception {
        // Each recovery call fails with E_NO_APPLICATION until its matching apply call has
        // succeeded.
        assertEquals(SimVhsmServer.E_NO_APPLICATION, net.reInit(DEV_ID));
        assertEquals(0, net.reInitApply(DEV_ID));
        assertEquals(0, net.reInit(DEV_ID));
        byte[] wbox = Files.readAllBytes(NetVhsmFileUtil.getWboxFile(app).toPath());

        assertEquals(SimVhsmServer.E_NO_APPLICATION, net.unlock(DEV_ID));
        assertEquals(0, net.unlockApply(DEV_ID));
        assertEquals(0, net.unlock(DEV_ID));
        byte[] unlocked = Files.readAllBytes(NetVhsmFileUtil.getWboxFile(app).toPath());
        // Each successful recovery rewrites the wbox file with different content.
        assertFalse(java.util.Arrays.equals(wbox, unlocked));

        assertEquals(0, net.resetPinApply(DEV_ID));
        assertEquals(0, net.resetPin(DEV_ID));
        assertFalse(java.util.Arrays.equals(unlocked, Files.readAllBytes(NetVhsmFileUtil.getWboxFile(app).toPath())));
    }

    @Test
    public void bindsAMobileWithTheTextedCode() {
        assertEquals(0, net.getCode(DEV_ID, "13800000000"));
        String code = server.codeSentTo("13800000000");
        assertNotNull(code);
        // Picks a wrong code that is sure to differ from the one the server sent.
        assertEquals(SimVhsmServer.E_WRONG_CODE, net.verifyCode(DEV_ID, "13800000000", code.equals("000000") ? "111111" : "000000"));
        assertEquals(0, net.verifyCode(DEV_ID, "13800000000", code));
        DeviceInformation device = new DeviceInformation();
        device.sn = DEV_ID;
        assertEquals(0, net.bindPerson(device, "13800000000", code));
        assertEquals("13800000000", server.boundMobile(DEV_ID));
    }

    @Test
    public void rejectsApplicationsListsImeisAndWritesTheImeiConfig() {
        assertEquals(SimVhsmServer.E_NO_APPLICATION, net.sendRejectRequest(DEV_ID, 0x0e));
        assertEquals(0, net.unlockApply(DEV_ID));
        assertEquals(0, net.sendRejectRequest(DEV_ID, 0x0e));
        // Rejecting the pending unlock application sets its status to 2.
        assertEquals(2, net.queryApplyStatus(DEV_ID).second.get(0).status);

        // Two IMEIs are stored under one identity number, and the lookup must return both in
        // order.
        server.addImeis("110101199001011234", "860000000000001", "860000000000002");
        Pair<Integer, String[]> imeis = net.getAllIMEIsFromIdentity(DEV_ID, "110101199001011234");
        assertArrayEquals(new String[]{"860000000000001", "860000000000002"}, imeis.second);

        assertEquals(0, NetRespository.initVhsmIMEICfgFile(app, DEV_ID, "860000000000001"));
        assertTrue(NetVhsmFileUtil.getIMEICfgFile(app).exists());
    }

    @Test
    public void channelChecksTheServerCertificateAndTheSendRTag() throws Exception {
        // A sendR answer that is not the expected tag fails with -10009, whether it is short or
        // 200 characters.
        server.answerSendRWith("failure");
        assertEquals(-10009, net.queryApplyStatus(DEV_ID).first.intValue());
        server.answerSendRWith("x".repeat(200));
        assertEquals(-10009, net.queryApplyStatus(DEV_ID).first.intValue());
        // A server certificate the client does not accept fails init with -10007.
        server.useForeignCertificate();
        assertEquals(-10007, net.init(DEV_ID));
    }

    @Test
    public void framesAreCheckedForCommandLengthAndErrors() {
        // The frame starts with "VHSM". Bytes 14..17 hold 9, matching the 9 bytes that follow:
        // "error" and then four bytes holding 7.
        byte[] frame = {'V', 'H', 'S', 'M', 0, 0x0A, 0x10, 0, 0, 1, 1, 2, 3, 4, 9, 0, 0, 0,
                'e', 'r', 'r', 'o', 'r', 7, 0, 0, 0};
        QueryDeviceResponse response = new QueryDeviceResponse();
        assertFalse(response.parse(frame));
        // The frame is reported as failed with the error code 7 it carries.
        assertEquals(7, response.getErrorCode());
        SendRResponse other = new SendRResponse();
        assertFalse(other.parse(frame));
        // A different response type rejects the same frame with -10002.
        assertEquals(-10002, other.getErrorCode());
        // Raising the declared length to 10 makes it exceed the 9 bytes present, and parsing fails
        // with -10001.
        frame[14] = 10;
        assertFalse(response.parse(frame));
        assertEquals(-10001, response.getErrorCode());
        // getOnlyData still returns the bytes after the header, starting with "error".
        assertArrayEquals("error".getBytes(), java.util.Arrays.copyOf(response.getOnlyData(frame), 5));
    }
}
