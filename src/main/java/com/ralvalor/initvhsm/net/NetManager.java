/*
 * Talks to the virtual module server over TCP. getSocket opens a connection with a ten-second
 * connect and read timeout; send writes one request and reads back one framed reply. The caller
 * owns the socket and must close it, and both methods log a failure and return null.
 */
package com.ralvalor.initvhsm.net;

import android.content.Context;
import android.util.Log;

import com.ralvalor.initvhsm.utils.ConvertUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * 与虚拟模块服务器之间的TCP连接：一次请求一个连接，发送请求报文，读回一个完整的应答报文
 */
public class NetManager {

    private static final String TAG = "NetManager";
    /**
     * Ten seconds in milliseconds, used both for connecting and for each blocking read.
     */
    private static final int TIMEOUT = 10 * 1000;
    // 应答头："VHSM" + 命令(2) + 版本(4) + 序列号(4) + 数据长度(4, 小端)
    private static final int HEAD_LEN = 18;

    private final String ip;
    private final int port;

    private NetManager(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public static NetManager create(Context context, String ip, int port) {
        return new NetManager(ip, port);
    }

    /**
     * @return 连接好的socket，连接失败返回null
     */
    public Socket getSocket() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            return socket;
        } catch (IOException e) {
            Log.e(TAG, "connect " + ip + ":" + port + " failed: " + e);
            try {
                // Closed here because the caller never receives the socket when the connection
                // fails.
                socket.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }

    /**
     * 发送请求并读取一个完整的应答报文
     *
     * @return 应答报文，出错返回null
     */
    public byte[] send(Socket socket, byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[HEAD_LEN];
            in.readFully(head);
            // Bytes 14 to 17 hold the little-endian body length. For example, 10 00 00 00 gives
            // 16, so a 34-byte frame is returned with the header kept in front.
            int len = ConvertUtil.bytesToInt(Arrays.copyOfRange(head, 14, HEAD_LEN));
            byte[] frame = Arrays.copyOf(head, HEAD_LEN + len);
            // readFully blocks until len bytes arrive; an early end of stream or a timeout raises
            // IOException, and a negative len makes copyOf or readFully throw. Each case ends in
            // null.
            in.readFully(frame, HEAD_LEN, len);
            return frame;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "send failed: " + e);
            return null;
        }
    }
}
