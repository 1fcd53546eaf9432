/*
 * Stand-in for the network virtual-HSM server: a loopback server (127.0.0.1, the port the host
 * gives, 0 for any free one) speaking NetRespository's protocol. Frames are "vhsm"|command|version|
 * serial|length (u32 LE)|data, answered "VHSM"|the same command|...; 0x0018 hands out the server's
 * SM2 certificate, issued by the sub-CA of the asset SubCa_sm2.cer; 0x0019 takes the session key r
 * SM2-encrypted with the device id; every later exchange is encrypted under r (SM4-ECB, PKCS#7).
 * It keeps per-device state; an unknown device, a wrong code or a missing application gets the
 * error frame ("error" + code, i32 LE). The host provisions devices, reads the SMS codes it would
 * have sent and gives identities their IMEIs.
 */
package com.ralvalor.vhsm;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralvalor.SafeKey.SimCrypto;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimVhsmServer implements Closeable {
    public static final int E_UNKNOWN_DEVICE = 1;
    public static final int E_WRONG_CODE = 2;
    public static final int E_NO_APPLICATION = 3;
    public static final int E_BAD_REQUEST = 4;

    // The sub-CA of the asset SubCa_sm2.cer: its private key and name
    private static final String SUB_CA_KEY = "a3d6e85bace07337ba41ea5c677f3dfe81ed83bf0c976e951b11d992b02dc358";
    private static final X500Name SUB_CA = new X500Name("CN=Ralvalor VHSM SubCA,O=Ralvalor");
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /** What the server knows of one device. */
    static class Device {
        boolean registered;
        int wboxVersion;
        final Map<Integer, Integer> applications = new LinkedHashMap<>();
        String code;
        String codeMobile;
        String boundMobile;
        boolean personRegistered;
    }

    private final ServerSocket server;
    private final KeyPair key;
    private final byte[] secret = new byte[32];
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, List<String>> imeis = new HashMap<>();
    private byte[] certificate;
    private String tag = "success";

    public SimVhsmServer(int port) throws Exception {
        SimCrypto.RANDOM.nextBytes(secret);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        key = generator.generateKeyPair();
        certificate = issue(new BigInteger(SUB_CA_KEY, 16), SUB_CA);
        server = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "sim-vhsm-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Host side: a device the server may initialise. */
    public synchronized void addDevice(String devId) {
        devices.computeIfAbsent(devId, id -> new Device());
    }

    /** Host side: the code the server would have texted to the mobile, or null. */
    public synchronized String codeSentTo(String mobile) {
        for (Device device : devices.values()) {
            if (mobile.equals(device.codeMobile)) {
                return device.code;
            }
        }
        return null;
    }

    public synchronized String boundMobile(String devId) {
        Device device = devices.get(devId);
        return device == null ? null : device.boundMobile;
    }

    public synchronized boolean isPersonRegistered(String devId) {
        Device device = devices.get(devId);
        return device != null && device.personRegistered;
    }

    /** Host side: the IMEIs of the devices bound to an identity. */
    public synchronized void addImeis(String identity, String... imeiList) {
        imeis.computeIfAbsent(identity, i -> new ArrayList<>()).addAll(Arrays.asList(imeiList));
    }

    /** Host side: a server certificate that another CA (not the sub-CA) issued. */
    public void useForeignCertificate() throws Exception {
        certificate = issue(new BigInteger(255, SimCrypto.RANDOM), new X500Name("CN=Foreign CA"));
    }

    /** Host side: the tag the server answers to SendR ("success" normally). */
    public void answerSendRWith(String tag) {
        this.tag = tag;
    }

    private byte[] issue(BigInteger issuerKey, X500Name issuer) throws Exception {
        PrivateKey signer = KeyFactory.getInstance("EC", BC).generatePrivate(
                new ECPrivateKeySpec(issuerKey, ECNamedCurveTable.getParameterSpec("sm2p256v1")));
        return new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(System.nanoTime()), new Date(),
                new Date(System.currentTimeMillis() + 86400000L), new X500Name("CN=127.0.0.1,O=Ralvalor VHSM"), key.getPublic())
                .build(new JcaContentSignerBuilder("SM3WITHSM2").setProvider(BC).build(signer)).getEncoded();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (Exception e) {
                // a closed connection ends the exchange
            }
        }
    }

    private void serve(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        byte[] r = null;
        while (true) {
            byte[] head = new byte[18];
            in.readFully(head);
            byte[] data = new byte[ByteBuffer.wrap(head, 14, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
            in.readFully(data);
            int command = (head[4] & 0xff) << 8 | (head[5] & 0xff);
            byte[] answer;
            if (command == 0x18) {
                answer = concat("cert".getBytes(), le16(certificate.length), certificate);
            } else if (command == 0x19) {
                ByteBuffer b = ByteBuffer.wrap(data, 1, data.length - 1).order(ByteOrder.LITTLE_ENDIAN);
                byte[] enc = new byte[b.getInt()];
                b.get(enc);
                byte[] plain = SimCrypto.sm2Decrypt(SimCrypto.sm2Private(SimCrypto.fixed(((ECPrivateKey) key.getPrivate()).getS(), 32)),
                        enc, enc.length);
                r = Arrays.copyOf(plain, 16);
                answer = encrypt(r, concat("tag".getBytes(), new byte[]{(byte) tag.length()}, tag.getBytes()));
            } else {
                answer = encrypt(r, handle(command, decrypt(r, data)));
            }
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write("VHSM".getBytes());
            frame.write(head, 4, 10);
            frame.write(le32(answer.length));
            frame.write(answer);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private static byte[] encrypt(byte[] r, byte[] plain) throws Exception {
        int pad = 16 - plain.length % 16;
        byte[] in = Arrays.copyOf(plain, plain.length + pad);
        Arrays.fill(in, plain.length, in.length, (byte) pad);
        return SimCrypto.cipher("SM4", r, 0x00, null, in, in.length);
    }

    private static byte[] decrypt(byte[] r, byte[] cipher) throws Exception {
        byte[] out = SimCrypto.cipher("SM4", r, 0x01, null, cipher, cipher.length);
        return Arrays.copyOf(out, out.length - out[out.length - 1]);
    }

    static byte[] le16(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    static byte[] le32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] error(int code) {
        return concat("error".getBytes(), le32(code));
    }

    /** The value of a field written as name | u8 length | bytes. */
    static String field(byte[] data, String name) {
        int at = name.length();
        return new String(data, at + 1, data[at] & 0xff);
    }

    /** A block the server makes for the device, e.g. its white-box or key data. */
    private byte[] block(String devId, String name, int version) {
        return SimCrypto.sm3(secret, devId.getBytes(), name.getBytes(), le32(version));
    }

    private byte[] initBlocks(String devId, Device device) {
        byte[] rand = new byte[32];
        SimCrypto.RANDOM.nextBytes(rand);
        byte[] wbox = block(devId, "wbox", device.wboxVersion);
        byte[] kdat = block(devId, "kdat", 0);
        byte[] dona = block(devId, "dona", 0);
        return concat("rand".getBytes(), le32(rand.length), rand, "wbox".getBytes(), le32(wbox.length), wbox,
                "kdat".getBytes(), le32(kdat.length), kdat, "dona".getBytes(), le32(dona.length), dona);
    }

    private synchronized byte[] handle(int command, byte[] data) {
        switch (command) {
            case 0x0b:
            case 0x13:
            case 0x12:
            case 0x14:
            case 0x17:
                return handleJson(command, new Gson().fromJson(new String(data), JsonObject.class));
            case 0x1b: {
                List<String> list = imeis.getOrDefault(field(data, "identity"), new ArrayList<>());
                byte[] joined = String.join("&&", list).getBytes();
                return concat("imei".getBytes(), le32(joined.length), joined);
            }
            case 0x1a: {
                String id = field(data, "id");
                int type = ByteBuffer.wrap(data, 3 + id.length() + 5, 4).getInt();
                Device device = devices.get(id);
                if (device == null || !device.applications.containsKey(type)) {
                    return error(E_NO_APPLICATION);
                }
                device.applications.put(type, 2);
                return "ok".getBytes();
            }
            default:
                break;
        }
        String id = field(data, "id");
        Device device = devices.get(id);
        if (device == null) {
            return error(E_UNKNOWN_DEVICE);
        }
        switch (command) {
            case 0x01:
                return initBlocks(id, device);
            case 0x0a:
                return device.registered ? ("{\"sn\":\"" + id + "\"}").getBytes() : error(E_UNKNOWN_DEVICE);
            case 0x0c:
            case 0x0e:
            case 0x15:
                device.applications.put(command, 0);
                return "ok".getBytes();
            case 0x11: {
                StringBuilder json = new StringBuilder("[");
                for (Map.Entry<Integer, Integer> e : device.applications.entrySet()) {
                    json.append(json.length() > 1 ? "," : "").append("{\"type\":").append(e.getKey())
                            .append(",\"status\":").append(e.getValue()).append('}');
                }
                return json.append(']').toString().getBytes();
            }
            case 0x0d:
            case 0x0f:
            case 0x16: {
                // the answer to an application: reInit after 0x0c, unlock after 0x0e, resetPin after 0x15
                int applied = command == 0x0d ? 0x0c : command == 0x0f ? 0x0e : 0x15;
                if (!Integer.valueOf(0).equals(device.applications.get(applied))) {
                    return error(E_NO_APPLICATION);
                }
                device.applications.put(applied, 1);
                if (command == 0x0d) {
                    return initBlocks(id, device);
                }
                byte[] wbox = block(id, "wbox", ++device.wboxVersion);
                return concat("wbox".getBytes(), le32(wbox.length), wbox);
            }
            default:
                return error(E_BAD_REQUEST);
        }
    }

    private byte[] handleJson(int command, JsonObject json) {
        String sn = json.has("sn") ? json.get("sn").getAsString()
                : json.has("id") ? json.get("id").getAsString()
                : json.has("deviceSn") ? json.get("deviceSn").getAsString()
                : json.has("device") ? json.getAsJsonObject("device").get("sn").getAsString() : null;
        if (sn == null) {
            return error(E_BAD_REQUEST);
        }
        Device device = devices.computeIfAbsent(sn, id -> new Device());
        switch (command) {
            case 0x0b:
                device.registered = true;
                return "ok".getBytes();
            case 0x17:
                device.personRegistered = true;
                return "ok".getBytes();
            case 0x12:
                device.code = String.format("%06d", SimCrypto.RANDOM.nextInt(1000000));
                device.codeMobile = json.get("mobile").getAsString();
                return "ok".getBytes();
            default: {
                // 0x14 verifies the code, 0x13 binds the mobile with it
                String mobile = json.get("mobile").getAsString();
                if (device.code == null || !device.code.equals(json.get("code").getAsString())
                        || !mobile.equals(device.codeMobile)) {
                    return error(E_WRONG_CODE);
                }
                if (command == 0x13) {
                    device.boundMobile = mobile;
                }
                return "ok".getBytes();
            }
        }
    }
}
