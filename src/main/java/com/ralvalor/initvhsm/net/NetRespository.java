/*
 * Talks to a provisioning server for a virtual security module: each public operation builds a
 * request bean, runs it through sslConnectSend, and returns either an int code (0 on success) or a
 * Pair of code and payload. sslConnectSend opens a new socket for every call and first runs a
 * handshake. The handshake fetches the server certificate, verifies it against a CA certificate in
 * assets, SM2-encrypts a 16-byte random r with the device id, and expects the tag "success". The
 * same r then encrypts the request and decrypts the reply. The init, unlock and reset-PIN paths
 * write returned blobs into files found through NetVhsmFileUtil, and two static helpers write
 * SM4-encrypted, zero-padded config files. The verified certificate and its public key are cached
 * in static fields shared by every instance.
 */
package com.ralvalor.initvhsm.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvalor.crypto.XDJACrypto;
import com.ralvalor.initvhsm.net.bean.BindPersonParas;
import com.ralvalor.initvhsm.net.bean.CodeInfo;
import com.ralvalor.initvhsm.net.bean.DeviceInfo;
import com.ralvalor.initvhsm.net.bean.DeviceInformation;
import com.ralvalor.initvhsm.net.bean.Person;
import com.ralvalor.initvhsm.net.bean.PersonInfo;
import com.ralvalor.initvhsm.net.bean.RegistParas;
import com.ralvalor.initvhsm.net.bean.RegisterInfo;
import com.ralvalor.initvhsm.net.bean.TypeStatus;
import com.ralvalor.initvhsm.net.bean.VerifyCodeInfo;
import com.ralvalor.initvhsm.net.bean.request.BindPersonRequest;
import com.ralvalor.initvhsm.net.bean.request.GetCodeRequest;
import com.ralvalor.initvhsm.net.bean.request.GetIMEIRequest;
import com.ralvalor.initvhsm.net.bean.request.GetSSLCertRequest;
import com.ralvalor.initvhsm.net.bean.request.InitRequest;
import com.ralvalor.initvhsm.net.bean.request.NewRegisterRequest;
import com.ralvalor.initvhsm.net.bean.request.PersonRegistRequest;
import com.ralvalor.initvhsm.net.bean.request.QueryApplyStatusRequest;
import com.ralvalor.initvhsm.net.bean.request.QueryDeviceRequest;
import com.ralvalor.initvhsm.net.bean.request.ReInitApplyRequest;
import com.ralvalor.initvhsm.net.bean.request.ReInitRequest;
import com.ralvalor.initvhsm.net.bean.request.RegisterRequest;
import com.ralvalor.initvhsm.net.bean.request.RejectRequest;
import com.ralvalor.initvhsm.net.bean.request.Request;
import com.ralvalor.initvhsm.net.bean.request.ResetPinApplyRequest;
import com.ralvalor.initvhsm.net.bean.request.ResetPinRequest;
import com.ralvalor.initvhsm.net.bean.request.SendRRequest;
import com.ralvalor.initvhsm.net.bean.request.UnlockApplyRequest;
import com.ralvalor.initvhsm.net.bean.request.UnlockRequest;
import com.ralvalor.initvhsm.net.bean.request.VerifyCodeRequest;
import com.ralvalor.initvhsm.net.bean.response.BindPersonResponse;
import com.ralvalor.initvhsm.net.bean.response.GetCodeReponse;
import com.ralvalor.initvhsm.net.bean.response.GetIMEIResponse;
import com.ralvalor.initvhsm.net.bean.response.GetSSLCertResponse;
import com.ralvalor.initvhsm.net.bean.response.InitResponse;
import com.ralvalor.initvhsm.net.bean.response.NewRegisterResponse;
import com.ralvalor.initvhsm.net.bean.response.PersonRegistResponse;
import com.ralvalor.initvhsm.net.bean.response.QueryApplyStatusResponse;
import com.ralvalor.initvhsm.net.bean.response.QueryDeviceResponse;
import com.ralvalor.initvhsm.net.bean.response.ReInitApplyResponse;
import com.ralvalor.initvhsm.net.bean.response.ReInitResponse;
import com.ralvalor.initvhsm.net.bean.response.RegisterResponse;
import com.ralvalor.initvhsm.net.bean.response.RejectResponse;
import com.ralvalor.initvhsm.net.bean.response.ResetPinApplyResponse;
import com.ralvalor.initvhsm.net.bean.response.ResetPinResponse;
import com.ralvalor.initvhsm.net.bean.response.Response;
import com.ralvalor.initvhsm.net.bean.response.SendRResponse;
import com.ralvalor.initvhsm.net.bean.response.UnlockApplyResponse;
import com.ralvalor.initvhsm.net.bean.response.UnlockResponse;
import com.ralvalor.initvhsm.net.bean.response.VerifyCodeResponse;
import com.ralvalor.initvhsm.utils.EncDecData;
import com.ralvalor.initvhsm.utils.FileUtil;
import com.ralvalor.initvhsm.utils.LogUtil;
import com.ralvalor.initvhsm.utils.NetVhsmFileUtil;
import com.ralvalor.initvhsm.utils.RandomUtil;
import com.ralvalor.xdjacrypto.SM2PublicKey;
import com.ralvalor.xdjacrypto.XCT_CERT_INFO;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import okio.Buffer;

/**
 * 网络数据仓库
 */
public class NetRespository {

    /**
     * Log tag for the instance methods; the static config helpers log under their own tags.
     */
    public static final String TAG = "NetTag";
    private Context context;
    /**
     * Built from the ip and port given to create and supplies the socket and send call for every
     * exchange; null on instances made by the no-arg constructor.
     */
    private NetManager netManager;

    /**
     * Used only by the static config helpers, which call getConfigStr or getIMEIConfigStr; context
     * and netManager stay null, so no network or file method that reads them may be called on such
     * an instance.
     */
    private NetRespository() {

    }

    /**
     * Each repository owns one NetManager bound to ip and port; context is kept for the asset read
     * and the file paths.
     */
    private NetRespository(Context context, String ip, int port) {
        this.context = context;
        netManager = NetManager.create(context, ip, port);
    }

    /**
     * A null context or a null or empty ip throws NullPointerException; port is passed on
     * unchecked. LogUtil receives the context before the NetManager is built.
     */
    public static NetRespository create(Context context, String ip, int port) {
        if (context == null || TextUtils.isEmpty(ip)) {
            throw new NullPointerException("Param is null!");
        }
        LogUtil.setContext(context);
        return new NetRespository(context, ip, port);
    }

    /**
     * 查询设备
     *
     * @param deviceId
     * @return
     */
    public Pair<Integer, DeviceInfo> queryDevice(String deviceId) {
        // A null or empty id returns (-10003, null) without touching the network; every failure of
        // the exchange pairs its code with null, and only a zero code carries the DeviceInfo.
        if (TextUtils.isEmpty(deviceId))
            return Pair.create(-10003, null);
        QueryDeviceRequest requestData = new QueryDeviceRequest(deviceId);
        QueryDeviceResponse responseData = new QueryDeviceResponse();
        Pair<Integer, QueryDeviceResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        if (pair.first != 0) {
            return Pair.create(pair.first, null);
        }
        QueryDeviceResponse queryDeviceResponse = pair.second;
        return Pair.create(0, queryDeviceResponse.deviceInfo);
    }

    /**
     * 提交注册信息
     *
     * @param registerInfo
     * @return
     */
    public int registerInfo(RegisterInfo registerInfo) {
        // The info's sn is the identity sent in the handshake and must be non-null, since
        // getEncryptR calls getBytes on it; the reply is parsed but only the code is returned.
        if (registerInfo == null)
            return -10003;
        RegisterRequest requestData = new RegisterRequest(registerInfo);
        RegisterResponse responseData = new RegisterResponse();
        Pair<Integer, RegisterResponse> pair = sslConnectSend(registerInfo.sn, requestData, responseData);
        return pair.first;
    }

    /**
     * 提交注册信息
     *
     * @param deviceInformation
     * @param person
     * @return
     */
    public int registerInfo(DeviceInformation deviceInformation, Person person) {
        // Wraps device and person into one RegistParas; the device's sn is the handshake identity,
        // with the same non-null requirement as the other overload.
        if (deviceInformation == null || person == null) {
            return -10003;
        }
        RegistParas registParas = new RegistParas();
        registParas.device = deviceInformation;
        registParas.person = person;
        NewRegisterRequest requestData = new NewRegisterRequest(registParas);
        NewRegisterResponse responseData = new NewRegisterResponse();
        Pair<Integer, NewRegisterResponse> pair = sslConnectSend(deviceInformation.sn, requestData, responseData);
        return pair.first;
    }

    /**
     * 连接服务器，请求虚拟模块命令以及文件
     *
     * @param deviceId
     * @return
     */
    public int init(String deviceId) {
        // No argument check here; initPri rejects an empty id before any network call.
        InitRequest requestData = new InitRequest(deviceId);
        InitResponse responseData = new InitResponse();
        return initPri(deviceId, requestData, responseData);

    }

    /**
     * 连接服务器，请求虚拟模块命令以及文件(重新初始化)
     *
     * @param deviceId
     * @return
     */
    public int reInit(String deviceId) {
        // The ReInitResponse is passed where initPri takes an InitResponse, so it is a subtype and
        // shares the four blob getters.
        ReInitRequest requestData = new ReInitRequest(deviceId);
        ReInitResponse responseData = new ReInitResponse();
        return initPri(deviceId, requestData, responseData);
    }

    /**
     * Shared by init and reInit: one exchange, then four blobs written in a fixed order (rand,
     * wbox, kdat, then the init config file). The first failing write stops the sequence and
     * returns -10004, and a network failure returns its own code. Both failure paths call
     * delAllInitFile, which removes the rand, wbox and kdat files.
     */
    private int initPri(String deviceId, Request requestData, InitResponse responseData) {
        if (TextUtils.isEmpty(deviceId) || context == null) {
            Log.e(TAG, "deviceId is null!");
            return -10003;
        }

        File randFile = NetVhsmFileUtil.getRandFile(context.getApplicationContext());
        File wboxFile = NetVhsmFileUtil.getWboxFile(context.getApplicationContext());
        File kdatFile = NetVhsmFileUtil.getKdatFile(context.getApplicationContext());
        File donaFile = NetVhsmFileUtil.getInitConfigFile(context.getApplicationContext());

        // parse fills responseData inside sslConnectSend, and on success the same object comes
        // back as pair.second.
        Pair<Integer, InitResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        if (pair.first != 0) {
            delAllInitFile(context);
            return pair.first;
        }
        responseData = pair.second;
        int ret = FileUtil.writeToFile(randFile, responseData.getRandData());
        if (ret != 0) {
            delAllInitFile(context);
            return -10004;
        }
        ret = FileUtil.writeToFile(wboxFile, responseData.getWboxData());
        if (ret != 0) {
            delAllInitFile(context);
            return -10004;
        }
        ret = FileUtil.writeToFile(kdatFile, responseData.getKdatData());
        if (ret != 0) {
            delAllInitFile(context);
            return -10004;
        }
        ret = FileUtil.writeToFile(donaFile, responseData.getDonaData());
        if (ret != 0) {
            delAllInitFile(context);
            return -10004;
        }
        return 0;
    }

    /**
     * Deletes the rand, wbox and kdat files when their paths resolve; a missing file or a failed
     * delete is ignored, since File.delete only returns false.
     */
    private void delAllInitFile(Context context) {
        File randFile = NetVhsmFileUtil.getRandFile(context.getApplicationContext());
        File wboxFile = NetVhsmFileUtil.getWboxFile(context.getApplicationContext());
        File kdatFile = NetVhsmFileUtil.getKdatFile(context.getApplicationContext());

        if (randFile != null) {
            randFile.delete();
        }
        if (wboxFile != null) {
            wboxFile.delete();
        }
        if (kdatFile != null) {
            kdatFile.delete();
        }
    }

    /**
     * 连接服务器，请求再次初始化虚拟模块申请命令
     *
     * @param deviceId
     * @return
     */
    public int reInitApply(String deviceId) {
        // Only the server's code is returned; no local files change for this apply step.
        if (TextUtils.isEmpty(deviceId)) {
            Log.e(TAG, "deviceId is null!");
            return -10003;
        }

        ReInitApplyRequest requestData = new ReInitApplyRequest(deviceId);
        ReInitApplyResponse responseData = new ReInitApplyResponse();
        Pair<Integer, ReInitApplyResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        return pair.first;
    }

    /**
     * 查询申请业务状态
     *
     * @param deviceId
     * @return
     */
    public Pair<Integer, ArrayList<TypeStatus>> queryApplyStatus(String deviceId) {
        // On success the list comes from the parsed response; every failure returns a null list,
        // so callers must test the code first.
        if (TextUtils.isEmpty(deviceId)) {
            return Pair.create(-10003, null);
        }
        QueryApplyStatusRequest requestData = new QueryApplyStatusRequest(deviceId);
        QueryApplyStatusResponse responseData = new QueryApplyStatusResponse();
        Pair<Integer, QueryApplyStatusResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        if (pair.first != 0) {
            return Pair.create(pair.first, null);
        }
        QueryApplyStatusResponse queryApplyStatusResponse = pair.second;
        return Pair.create(0, queryApplyStatusResponse.getTypeStatusList());
    }

    /**
     * 申请解锁PIN
     *
     * @param deviceId
     * @return
     */
    public int unlockApply(String deviceId) {
        // deviceId is not checked here; it must be non-null because getEncryptR calls getBytes on
        // it.
        UnlockApplyRequest requestData = new UnlockApplyRequest(deviceId);
        UnlockApplyResponse responseData = new UnlockApplyResponse();
        Pair<Integer, UnlockApplyResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        return pair.first;
    }

    /**
     * 解锁pin码
     *
     * @param deviceId
     * @return
     */
    public int unlock(String deviceId) {
        // Two steps: a successful exchange, then the returned wbox replaces the stored wbox file.
        // A network failure leaves the existing file as it was.
        UnlockRequest requestData = new UnlockRequest(deviceId);
        UnlockResponse responseData = new UnlockResponse();
        Pair<Integer, UnlockResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        if (pair.first != 0) {
            return pair.first;
        }
        UnlockResponse unlockResponse = pair.second;
        // context comes from create; on an instance from the no-arg constructor this line would
        // throw NullPointerException.
        File file = NetVhsmFileUtil.getWboxFile(context.getApplicationContext());
        int ret = FileUtil.writeToFile(file, unlockResponse.getWbox());
        // A failed write deletes the wbox file and returns FileUtil's own non-zero code rather
        // than -10004.
        if (ret != 0) {
            file.delete();
            return ret;
        }
        return ret;
    }

    /**
     * 重置PIN码申请
     *
     * @param deviceId
     * @return
     */
    public int resetPinApply(String deviceId) {
        // Same pattern as unlockApply: code only, no file writes, and a non-null id is required.
        ResetPinApplyRequest requestData = new ResetPinApplyRequest(deviceId);
        ResetPinApplyResponse responseData = new ResetPinApplyResponse();
        Pair<Integer, ResetPinApplyResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        return pair.first;
    }

    /**
     * 重置PIN码
     *
     * @param deviceId
     * @return
     */
    public int resetPin(String deviceId) {
        // Mirrors unlock: the new wbox from the reply overwrites the stored one, and a failed
        // write removes the file and returns the writer's code.
        ResetPinRequest requestData = new ResetPinRequest(deviceId);
        ResetPinResponse responseData = new ResetPinResponse();
        Pair<Integer, ResetPinResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        if (pair.first != 0) {
            return pair.first;
        }
        ResetPinResponse resetPinResponse = pair.second;
        File file = NetVhsmFileUtil.getWboxFile(context.getApplicationContext());
        int ret = FileUtil.writeToFile(file, resetPinResponse.getWbox());
        if (ret != 0) {
            file.delete();
            return ret;
        }
        return ret;
    }

    /**
     * Static so it can run before any repository exists; the bare instance is used only for
     * getConfigStr, which touches no fields. An unresolved path or a failed encryption returns
     * -10004.
     */
    public static int initVhsmlibFile(Context context, String ip, int port) {
        NetRespository instance = new NetRespository();
        File configFile = NetVhsmFileUtil.getInitConfigFile(context);
        if (configFile == null) {
            Log.e("VhsmInit", "config create fail");
            return -10004;
        }
        // Any earlier copy, which a past successful run left read-only, is removed before the
        // fresh write.
        if (configFile.exists()) {
            configFile.delete();
        }
        byte[] configStr = instance.getConfigStr(ip, port);
        if (configStr == null) {
            Log.e("VhsmInit", "getConfigStr is null");
            return -10004;
        }
        int ret = FileUtil.writeToFile(configFile, configStr);
        // The file is made read-only only after a complete write; a failed write returns
        // FileUtil's code and leaves the file writable.
        if (ret == 0) {
            configFile.setReadOnly();
        }
        return ret;
    }

    /**
     * Same flow as initVhsmlibFile, but the plaintext is the imei and the SM4 key is the androidId
     * bytes; an unresolved path returns -10011 here instead of -10004.
     */
    public static int initVhsmIMEICfgFile(Context context, String androidId, String imei) {
        NetRespository instance = new NetRespository();
        File configFile = NetVhsmFileUtil.getIMEICfgFile(context);
        if (configFile == null) {
            Log.e("VhsmInit", "config create fail");
            return -10011;
        }
        if (configFile.exists()) {
            configFile.delete();
        }
        byte[] configStr = instance.getIMEIConfigStr(androidId, imei);
        if (configStr == null) {
            Log.e("VhsmInit", "getConfigStr is null");
            return -10004;
        }
        int ret = FileUtil.writeToFile(configFile, configStr);
        if (ret == 0) {
            configFile.setReadOnly();
        }
        return ret;
    }

    /**
     * 申请验证码
     *
     * @param deviceId
     * @param mobile
     * @return
     */
    public int getCode(String deviceId, String mobile) {
        // Both values must be non-empty; the id is both the handshake identity and the id field of
        // the code request.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mobile)) {
            Log.e(TAG, "deviceId  or mobile is null!");
            return -10003;
        }

        CodeInfo codeInfo = new CodeInfo();
        codeInfo.id = deviceId;
        codeInfo.mobile = mobile;

        GetCodeRequest requestData = new GetCodeRequest(codeInfo);
        GetCodeReponse responseData = new GetCodeReponse();
        Pair<Integer, GetCodeReponse> pair = sslConnectSend(deviceId, requestData, responseData);
        return pair.first;
    }

    /**
     * 设备绑定
     *
     * @param deviceInformation
     * @param mobile
     * @param code
     * @return
     */
    public int bindPerson(DeviceInformation deviceInformation, String mobile, String code) {
        // The device bean's sn is the handshake identity, while the device info, mobile and code
        // travel inside the encrypted request.
        if (deviceInformation == null || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            return -10003;
        }
        BindPersonParas bindPersonParas = new BindPersonParas();
        bindPersonParas.device = deviceInformation;
        bindPersonParas.mobile = mobile;
        bindPersonParas.code = code;
        BindPersonRequest requestData = new BindPersonRequest(bindPersonParas);
        BindPersonResponse responseData = new BindPersonResponse();
        Pair<Integer, BindPersonResponse> pair = sslConnectSend(deviceInformation.sn, requestData, responseData);
        return pair.first;
    }

    /**
     * 验证验证码
     *
     * @param deviceId
     * @param mobile
     * @param code
     * @return
     */
    public int verifyCode(String deviceId, String mobile, String code) {
        // All three values must be non-empty; the id is both the handshake identity and a field of
        // the verification bean.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code)) {
            Log.e(TAG, "deviceId  or  mobile or code is null!");
            return -10003;
        }
        VerifyCodeInfo verifyCodeInfo = new VerifyCodeInfo();
        verifyCodeInfo.id = deviceId;
        verifyCodeInfo.mobile = mobile;
        verifyCodeInfo.code = code;

        VerifyCodeRequest requestData = new VerifyCodeRequest(verifyCodeInfo);
        VerifyCodeResponse responseData = new VerifyCodeResponse();
        Pair<Integer, VerifyCodeResponse> pair = sslConnectSend(deviceId, requestData, responseData);
        return pair.first;
    }

    /**
     * 用户注册
     *
     * @param personInfo
     * @return
     */
    public int registPersonInfo(PersonInfo personInfo) {
        // Only a null bean is rejected; its deviceSn must still be non-null, because it becomes
        // the handshake identity.
        if (personInfo == null) {
            Log.e(TAG, "sn,name or mobile is null!");
            return -10003;
        }
        PersonRegistRequest requestData = new PersonRegistRequest(personInfo);
        PersonRegistResponse responseData = new PersonRegistResponse();
        Pair<Integer, PersonRegistResponse> pair = sslConnectSend(personInfo.deviceSn, requestData, responseData);
        return pair.first;
    }

    /**
     * 审核不通过消息
     *
     * @param applyType 申请类型
     * @param deviceId  设备Id
     * @return
     */
    public int sendRejectRequest(String deviceId, int applyType) {
        // applyType goes to RejectRequest unchanged; neither argument is checked locally.
        RejectRequest rejectRequest = new RejectRequest(deviceId, applyType);
        RejectResponse responseData = new RejectResponse();
        Pair<Integer, RejectResponse> pair = sslConnectSend(deviceId, rejectRequest, responseData);
        return pair.first;
    }

    /**
     * 通过身份证获取所有绑定的设备IMEI
     *
     * @param deviceId
     * @param identity
     * @return Pair<错误码,IMEI数组>
     */
    public Pair<Integer, String[]> getAllIMEIsFromIdentity(String deviceId, String identity) {
        // Every failure path of sslConnectSend pairs its code with a null response, which the
        // check below catches; on success the IMEI array comes from the parsed response.
        GetIMEIRequest getIMEIRequest = new GetIMEIRequest(identity);
        GetIMEIResponse responseData = new GetIMEIResponse();
        Pair<Integer, GetIMEIResponse> pair = sslConnectSend(deviceId, getIMEIRequest, responseData);
        if (pair.second == null) {
            return Pair.create(pair.first, null);
        }
        return Pair.create(pair.first, pair.second.getAllIMEIs());
    }

    /**
     * Reads the bundled CA certificate in 256-byte chunks. An IOException is printed and whatever
     * was read so far is returned, possibly an empty array; the stream is closed whenever it was
     * opened.
     */
    private byte[] readRootCertFromAssets() {
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The CA file name is fixed and read through context, so this needs an instance built
            // by create.
            bis = new BufferedInputStream(context.getAssets().open("SubCa_sm2.cer"));

            int readLen;
            byte[] buffer = new byte[256];
            // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
            while ((readLen = bis.read(buffer)) > 0) {
                bos.write(buffer, 0, readLen);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }
            }
        }

        return bos.toByteArray();
    }

    /**
     * ssl握手 验证证书
     *
     * @param socket
     * @return int resultCode
     * byte[] r
     */
    private Pair<Integer, byte[]> sslConnect(Socket socket, String deviceId) {

        // Steps run in order: certificate, verification, then r. Each failure returns its code
        // with a null payload. The 16-byte r is returned only when the server's decrypted tag
        // reads success, and any other tag gives -10009.
        Pair<Integer, byte[]> pair = getSSLCert(socket);
        if (pair.first != 0)
            return Pair.create(pair.first, null);
        byte[] cert = pair.second;

        //验证证书,获取公钥
        Pair<Integer, SM2PublicKey> verifyCertPair = verifyCertAndGetPubKey(cert);
        // A verification failure returns before r is generated or anything more is sent.
        if (verifyCertPair.first != 0) {
            return Pair.create(verifyCertPair.first, null);
        }

        //公钥加密r
        SM2PublicKey sm2PublicKey = verifyCertPair.second;
        // r serves twice: it is sent SM2-encrypted with the device id, and it is the key
        // EncDecData uses for the rest of this connection.
        byte[] r = RandomUtil.getRandomFromDevRandom(16);
        pair = sendR(socket, sm2PublicKey, r, deviceId);
        if (pair.first != 0) {
            return Pair.create(pair.first, null);
        }

        byte[] tag = pair.second;
        // Decoded with the platform default charset and compared exactly, so any difference in
        // case or extra bytes fails the handshake.
        String result = new String(tag);
        if (result.equals("success")) {
            return Pair.create(0, r);
        }
        return Pair.create(-10009, null);
    }

    /**
     * 计算r(sm2加密r和id拼接串)
     *
     * @param sm2PublicKey
     * @return int errCode
     * byte[] reslutR
     */
    private Pair<Integer, byte[]> getEncryptR(SM2PublicKey sm2PublicKey, byte[] r, String deviceId) {
        // The plaintext is r followed by the id bytes in the default charset; 16 bytes of r and a
        // 6-character ASCII id give 22 bytes. readByteArray drains the okio buffer into one array.
        Buffer buffer = new Buffer();
        buffer.write(r);
        buffer.write(deviceId.getBytes());

        //公钥加密
        byte[] source = buffer.readByteArray();
        // Output space is a fixed 256 bytes, and the library reports the real ciphertext length in
        // encLen[0], which trims the result; a non-zero library code is passed straight back.
        byte[] encrypted = new byte[256];
        int[] encLen = new int[1];
        int ret = XDJACrypto.getInstance().SM2PublicEncrypt(sm2PublicKey, source, source.length, encrypted, encLen);
        if (ret != 0) {
            return Pair.create(ret, null);
        }
        byte[] encR = Arrays.copyOf(encrypted, encLen[0]);
        return Pair.create(0, encR);
    }

    /**
     * 获取证书
     *
     * @return
     */
    public Pair<Integer, byte[]> getSSLCert(Socket socket) {
        // A plain exchange on the given socket: no session key exists yet, so the request goes out
        // unencrypted. A false parse returns the response's own error code.
        GetSSLCertRequest getSSLCertRequest = new GetSSLCertRequest();
        byte[] receiveBuffer = netManager.send(socket, getSSLCertRequest.toBytes());

        //接收数据
        GetSSLCertResponse getSSLCertResponse = new GetSSLCertResponse();
        boolean parse = getSSLCertResponse.parse(receiveBuffer);
        if (!parse) {
            return Pair.create(getSSLCertResponse.getErrorCode(), null);
        }
        return Pair.create(0, getSSLCertResponse.getCert());
    }

    /**
     * 发送R
     *
     * @return
     */
    public Pair<Integer, byte[]> sendR(Socket socket, SM2PublicKey sm2PublicKey, byte[] r, String deviceId) {
        // Encrypts r with the id, sends it, then decrypts the reply's trailing payload with r
        // itself before parsing the tag.
        Pair<Integer, byte[]> pair = getEncryptR(sm2PublicKey, r, deviceId);
        if (pair.first != 0) {
            return Pair.create(pair.first, null);
        }
        byte[] encryptR = pair.second;
        //发送加密后的R
        SendRRequest sendRRequest = new SendRRequest(encryptR);
        SendRResponse sendRResponse = new SendRResponse();

        byte[] receiveBuffer = netManager.send(socket, sendRRequest.toBytes());
        // getOnlyData picks out the encrypted payload; the rebuild below treats it as the last
        // encData.length bytes of the frame, preceded by a 4-byte length.
        byte[] encData = sendRResponse.getOnlyData(receiveBuffer);

        pair = EncDecData.decData(r, encData);
        if (pair.first != 0) {
            return Pair.create(pair.first, null);
        }

        //用解密后的数据替换报文中的密文及其长度
        Buffer b = new Buffer();
        // Keeps everything before the length and payload: a 100-byte frame with a 48-byte payload
        // keeps its first 48 bytes. The plaintext length is then written as a little-endian int,
        // followed by the plaintext, so parse reads a frame that is no longer encrypted.
        b.write(Arrays.copyOf(receiveBuffer, receiveBuffer.length - encData.length - 4));
        b.writeIntLe(pair.second.length);
        b.write(pair.second);

        //接收数据
        boolean parse = sendRResponse.parse(b.readByteArray());
        // A false parse returns whatever error code the response recorded.
        if (!parse) {
            return Pair.create(sendRResponse.getErrorCode(), null);
        }
        return Pair.create(0, sendRResponse.getTag());
    }


    /**
     * 配置文件加密
     *
     * @param ip
     * @param port
     * @return
     */
    private byte[] getConfigStr(String ip, int port) {
        // Locale.ROOT keeps the port in ASCII digits whatever the device locale is. An 8-character
        // ip with port 8443 gives 22 bytes, which dataFill pads to 32.
        String vhsmStr = String.format(Locale.ROOT, "ip=%s#port=%d#", ip, port);
        byte[] data = vhsmStr.getBytes();
        byte[] obuf = dataFill(data);
        byte[] oi = new byte[obuf.length];

        byte[] key = getFlag();
        byte[] iv = null;
        int flag = 1;
        // flag 1 and a null iv are passed as they stand; the output buffer matches the padded
        // input length, so no trimming follows.
        int ret = XDJACrypto.getInstance().SM4New(key, flag, obuf, obuf.length, oi, iv);
        Log.e("VhsmInit", "config enc fail ret: " + ret);
        if (ret != 0) {
            return null;
        }
        return oi;
    }

    /**
     * 配置文件加密
     *
     * @param key
     * @param imei
     * @return
     */
    private byte[] getIMEIConfigStr(String key, String imei) {
        // A null imei or key throws here through getBytes. The key length is whatever the
        // androidId string encodes to.
        byte[] data = imei.getBytes();
        byte[] obuf = dataFill(data);
        byte[] oi = new byte[obuf.length];

        byte[] keyStr = key.getBytes();
        int flag = 1;
        // Uses SM4 rather than the SM4New call in getConfigStr, with the same flag and a null iv;
        // a non-zero result returns null.
        int ret = XDJACrypto.getInstance().SM4(keyStr, flag, obuf, obuf.length, oi, null);
        Log.e("IMEIConfig", "config enc fail ret: " + ret);
        if (ret != 0) {
            return null;
        }
        return oi;
    }

    /**
     * 数据填充，满足数据为16的倍数
     *
     * @param data
     * @return
     */
    private byte[] dataFill(byte[] data) {
        // Zero-pads to the next multiple of 16. Input that is already aligned, including an empty
        // array, comes back as the same array; 21 bytes give padLen 5, then 11 bytes of padding
        // and a 32-byte result.
        int padLen = data.length % 16;
        if (padLen == 0) {
            return data;
        }
        padLen = 16 - padLen;
        int length = data.length + padLen;
        byte[] obuf = new byte[length];
        Arrays.fill(obuf, (byte) 0);
        System.arraycopy(data, 0, obuf, 0, data.length);
        return obuf;
    }

    /**
     * Builds 16 ASCII bytes by appending the digits 1 through 8 twice; getConfigStr uses them as
     * its SM4 key.
     */
    private byte[] getFlag() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            sb.append(i);
        }
        for (int i = 1; i <= 8; i++) {
            sb.append(i);
        }
        return sb.toString().getBytes();
    }


    /**
     * 发送请求
     *
     * @param deviceId
     * @param requestData
     * @param responseData
     * @param <T>
     * @param <S>
     * @return
     */
    private <T extends Request, S extends Response> Pair<Integer, S> sslConnectSend(String deviceId,
                                                                                    T requestData,
                                                                                    S responseData) {
        // Each exchange uses a new socket, closed in finally on every return path, so the
        // handshake and r never outlive one request. A null socket gives -10005 before any I/O.
        Socket socket = netManager.getSocket();
        if (socket == null) {
            return Pair.create(-10005, null);
        }
        try {
            Pair<Integer, byte[]> pair = sslConnect(socket, deviceId);
            if (pair.first != 0) {
                return Pair.create(pair.first, null);
            }
            //验证证书成功后，将随机数r保存下来，用于请求数据加密
            byte[] r = pair.second;

            // getData is encrypted with r, then toBytesUseEncData wraps the ciphertext in the
            // request's frame.
            pair = EncDecData.encData(r, requestData.getData());
            if (pair.first != 0) {
                return Pair.create(pair.first, null);
            }
            //拼接数据，发送请求
            byte[] params = requestData.toBytesUseEncData(pair.second);
            byte[] receiveBuffer = netManager.send(socket, params);
            //返回数据出错处理
            byte[] encData = responseData.getOnlyData(receiveBuffer);
            // A reply with no payload to extract returns -10001 before decryption is tried.
            if (encData == null) {
                return Pair.create(-10001, null);
            }

            pair = EncDecData.decData(r, encData);
            if (pair.first != 0) {
                return Pair.create(pair.first, null);
            }
            // Same rebuild as in sendR: the header is kept, then the little-endian plaintext
            // length, then the plaintext, so parse sees an unencrypted frame.
            Buffer b = new Buffer();
            b.write(Arrays.copyOf(receiveBuffer, receiveBuffer.length - encData.length - 4));
            b.writeIntLe(pair.second.length);
            b.write(pair.second);

            //接收数据
            boolean parse = responseData.parse(b.readByteArray());
            if (!parse) {
                return Pair.create(responseData.getErrorCode(), null);
            }

            // On success the caller's own responseData object is returned, now filled by parse.
            return Pair.create(0, responseData);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static cache of the last certificate that passed verification, shared by every instance in
     * the process.
     */
    private static byte[] rightCert = null;
    /**
     * Public key taken from that certificate; the cache is used only when both fields are set.
     */
    private static SM2PublicKey sm2PubKey = null;

    /**
     * Returns the cached key when the server sends byte-for-byte the same certificate. Otherwise
     * it verifies against the asset CA (-10007 on failure), reads the certificate info (-10008 on
     * failure) and normalises the key to 64 bytes.
     */
    private Pair<Integer, SM2PublicKey> verifyCertAndGetPubKey(byte[] cert) {
        if (Arrays.equals(cert, rightCert) && sm2PubKey != null) {
            return Pair.create(0, sm2PubKey);
        }
        //验证证书
        byte[] cabuf = readRootCertFromAssets();
        int ret = XDJACrypto.getInstance().CaVerifyUerCert(cabuf, cabuf.length, cert, cert.length);
        if (ret != 0) {
            return Pair.create(-10007, null);
        }
        XCT_CERT_INFO certInfo = new XCT_CERT_INFO();
        ret = XDJACrypto.getInstance().GetCertInfo(cert, cert.length, certInfo);
        if (ret != 0) {
            return Pair.create(-10008, null);
        }
        // The certificate is cached once verification and info extraction succeed, before the key
        // length is checked.
        rightCert = Arrays.copyOf(cert, cert.length);
        byte[] pubkey;
        // A length of 65 drops the first byte and 64 is used as it is. A length of 63 is copied
        // one position right into a zeroed array, gaining a leading zero byte. Any other length
        // returns -10008.
        if (certInfo.pubkey_len == 65) {
            // 去掉首字节
            pubkey = Arrays.copyOfRange(certInfo.pubkey, 1, 65);
        } else if (certInfo.pubkey_len == 64) {
            pubkey = Arrays.copyOf(certInfo.pubkey, 64);
        } else if (certInfo.pubkey_len == 63) {
            pubkey = new byte[64];
            System.arraycopy(certInfo.pubkey, 0, pubkey, 1, 63);
        } else {
            return Pair.create(-10008, null);
        }

        // The 64 bytes split into x (first 32) and y (last 32); the copies need x and y to be
        // arrays of at least 32 bytes.
        sm2PubKey = new SM2PublicKey();
        sm2PubKey.bits = 256;
        System.arraycopy(pubkey, 0, sm2PubKey.x, 0, 32);
        System.arraycopy(pubkey, 32, sm2PubKey.y, 0, 32);
        return Pair.create(0, sm2PubKey);
    }

}
