/*
 * Exposes a secure-element card service as Java methods, each forwarding one device command to a
 * remote IMultiJniApi binder and returning an int status where 0 means success. Each command first
 * resolves the binder through getBinder, which can rebuild it from the stored card id by asking
 * JarMultiJniApiManager for a fresh proxy; if no binder results, the command returns -97. Some
 * commands check their arguments locally and return -10000 before any binder lookup, and
 * exceptions from the remote side become -10001. binderDeathLink ties the shared binder field to
 * the remote process's lifetime and registers a Messenger so card-change messages update cardId on
 * the main thread. getCardId and getSn build higher-level results on top of GetDevInfo and
 * ReadCert.
 */
package com.ralvalor.multichip.jniapi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Pair;

import com.ralvalor.SafeKey.XDJA_DEVINFO;
import com.ralvalor.SafeKey.XDJA_DIR;
import com.ralvalor.SafeKey.XDJA_FILE;
import com.ralvalor.SafeKey.XDJA_KEY_ATTR;
import com.ralvalor.SafeKey.XDJA_RSA_PRIKEY;
import com.ralvalor.SafeKey.XDJA_RSA_PUBKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PARAM;
import com.ralvalor.SafeKey.XDJA_SM2_PRIKEY;
import com.ralvalor.SafeKey.XDJA_SM2_PUBKEY;
import com.ralvalor.multichip.IMultiJniApi;

import java.security.cert.X509Certificate;

public class JarJniApiProxy {

    /**
     * Remote interface that every command goes through. It can be null: the death recipient clears
     * it when the remote process dies, and getBinder then tries to replace it on the next call.
     */
    protected IMultiJniApi binder;
    /**
     * Card type fixed at construction and returned as-is by getCardType; nothing in this class
     * reads its value.
     */
    protected int cardType;
    /**
     * Application-level context when one exists; it is used only when getBinder asks the manager
     * for a replacement proxy.
     */
    private Context context;
    /**
     * Card id handed to the manager when the binder must be rebuilt. It is null when the protected
     * constructor is used, and the card-change handler overwrites it whenever a device-info
     * message arrives.
     */
    private String cardId;
    /**
     * Device handle sent as the first argument of every device command; it starts at 0 and no
     * method in this class assigns it.
     */
    private long handle = 0;

    /**
     * Builds a proxy without a card id and, unlike the public constructor, does not call
     * binderDeathLink, so no death recipient or card-change listener is registered for this
     * binder.
     */
    protected JarJniApiProxy(Context context, IMultiJniApi binder, int cardType) {
        this.context = context.getApplicationContext();
        // getApplicationContext can return null, so the given context is kept instead; context is
        // therefore null only if the argument's own context was.
        if (this.context == null) {
            this.context = context;
        }
        this.binder = binder;
        this.cardType = cardType;
    }

    /**
     * Needs a non-null binder to be useful: binderDeathLink calls asBinder on it at once, and any
     * failure there is only printed, leaving the proxy without death or card-change handling.
     */
    public JarJniApiProxy(Context context, IMultiJniApi binder, String cardId, int cardType) {
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.binder = binder;
        this.cardId = cardId;
        this.cardType = cardType;
        // Runs last, after cardId is stored, because the listener it registers may overwrite
        // cardId as soon as the remote side sends a message.
        binderDeathLink();
    }

    public Pair<Integer, String> getCardId() {
        // A fresh device-info object is filled by GetDevInfo. Any non-zero status, such as -97
        // when no binder is reachable, is returned with an empty string, for example Pair(-97,
        // "").
        XDJA_DEVINFO DEVINFO = new XDJA_DEVINFO();
        int ret = GetDevInfo(DEVINFO);
        if (ret == 0) {
            // Takes exactly the first 32 bytes of cardid and decodes them with the platform
            // default charset, so any trailing padding bytes in that range stay in the returned
            // string.
            String cardId = new String(DEVINFO.cardid, 0, 32);
            return Pair.create(ret, cardId);
        }
        return Pair.create(ret, "");
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Turns a container number and a cert type into the certificate's serial number as lowercase
     * hex. It reads the certificate with ReadCert and parses it as X.509. The pair carries 0 with
     * the hex string, or an error status with an empty string.
     */
    public Pair<Integer, String> getSn(int containNo, int certType) {
        int ret = 0;
        // Only types 1 and 2 are accepted, and they are remapped before the fid is built: 1
        // becomes 2 and 2 becomes 5. Any other value, for example 3, returns (-10000, "") without
        // touching the device.
        if (certType == 1) {
            certType = 2;
        } else if (certType == 2) {
            certType = 5;
        } else {
            return Pair.create(-10000, "");
        }

        byte[] CertID = Arithmetic.convertToFid(containNo, certType);
        // 2048 bytes is exactly the minimum ReadCert accepts; a smaller buffer would make ReadCert
        // return -10000.
        byte[] Cert = new byte[2048];
        // Only element 0 is used; ReadCert's length result is read from cCertLen[0].
        int[] cCertLen = new int[2];
        ret = ReadCert(CertID, Cert, cCertLen);
        // A ReadCert failure, including -97 or -10000, is passed straight back to the caller with
        // an empty string.
        if (ret != 0) {
            return Pair.create(ret, "");
        }

        // The parse uses only the first cCertLen[0] bytes of the buffer. A null result, meaning
        // the bytes did not yield a certificate, is reported as -10004.
        X509Certificate x509 = Arithmetic.getX509Certificate(Cert, cCertLen[0]);

        if (x509 != null) {
            // BigInteger.toByteArray gives the minimal two's-complement form, so a serial of 0x80
            // comes out as {0x00, 0x80} and ends up as "0080".
            byte[] sn = x509.getSerialNumber().toByteArray();
            // The serial bytes are copied over the front of the certificate buffer, which is no
            // longer needed after parsing, and cCertLen[0] is reused to hold the serial's length.
            System.arraycopy(sn, 0, Cert, 0, sn.length);
            cCertLen[0] = sn.length;

            String stringSn = "";

            // Each byte is formatted as two hex digits; %x on a negative Byte prints its unsigned
            // value, so {0x01, (byte) 0xAB} becomes "01ab".
            for (int i = 0; i < cCertLen[0]; i++) {
                stringSn = stringSn + String.format("%02x", Cert[i]);
            }

            return Pair.create(ret, stringSn);
        } else {
            return Pair.create(-10004, "");
        }
    }

    public int GetVersion(byte[] verion, int[] ver_len) {
        try {
            // Shared by every forwarding method: a null result from getBinder returns -97.
            // Otherwise the remote status is returned unchanged, and any exception becomes -10001
            // through handleException.
            if (getBinder() == null) {
                return -97;
            }
            return binder.GetVersion(verion, ver_len);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*******************************************************************************
     * 功能描述：独占接口：锁定设备
     * 返回值：0 表示成功，其它表示不同的错误
     *******************************************************************************/
    public int LockDev() {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Sends the same handle field that UnlockDev sends.
            return binder.LockDev(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     * 功能描述：独占接口：解锁设备
     * 返回值：0 表示成功，其它表示不同的错误
     *******************************************************************************/
    public int UnlockDev() {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Sends the same handle field that LockDev used.
            return binder.UnlockDev(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*******************************************************************************
     *  功能描述：发送自定义数据到SE
     *  入参：CmdData 业务数据包
     *      CmdDataSize 业务数据包长度
     *  输出：OutData 输出数据缓冲区
     *      OutLen 输出数据长度
     *  返回值：0 表示成功，其它表示不同的错误
     *******************************************************************************/
    public int Transmit(byte[] cmd, int cmdLen, byte[] dataOut, int[] outLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Nothing is checked locally; the consistency of cmdLen with cmd, and the size of
            // dataOut and outLen, are left to the remote side.
            return binder.Transmit(handle, cmd, cmdLen, dataOut, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /********************************************************************
     描述: 获取设备信息
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int GetDevInfo(XDJA_DEVINFO devInfo) {
        // This argument check runs before getBinder, so a null devInfo yields -10000 even when no
        // binder is available. The same order applies wherever a method validates arguments first.
        if (devInfo == null) return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.GetDevInfo(handle, devInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*******************************************************************
     描述: 卡片激活
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int ActivateCard(byte[] param, int paramLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // param and paramLen are forwarded unchecked.
            return binder.ActivateCard(handle, param, paramLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*****************************************************************************************
     描述: 获取卡片的激活状态
     返回值：0 表示成功，其它表示不同的错误
     ******************************************************************************************/
    public int GetActivateState() {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The remote result is returned unchanged; no status is interpreted here.
            return binder.GetActivateState(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：修改PIN码
     入参：Role PIN码编号
     OldPin 原PIN码
     OldPinLen 原PIN码长度
     NewPin 新PIN码
     NewPinLen 新PIN码长度
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ChangePIN(int pinRole, byte[] oldPin, int oldLen, byte[] newPin, int newLen) {
        // Rejects null PIN arrays or arrays shorter than their stated lengths with -10000. For
        // example, a 6-byte oldPin with oldLen 8 fails here without contacting the device.
        if (oldPin == null || oldPin.length < oldLen || newPin == null || newPin.length < newLen)
            return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.ChangePIN(handle, pinRole, oldPin, oldLen, newPin, newLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*******************************************************************************
     描述: 获取PIN可重试次数
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int GetPinTryCount(int pinRole) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The returned int comes straight from the remote call; this class does not separate
            // counts from error codes.
            return binder.GetPinTryCount(handle, pinRole);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*******************************************************************************
     描述: 验证PIN码 PinRole 1-充值PIN 2-管理员 3- 用户PIN
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int VerifyPIN(int pinRole, byte[] pin, int pinLen) {
        // Same length rule as ChangePIN: a 4-byte pin with pinLen 6 returns -10000 locally.
        if (pin == null || pin.length < pinLen)
            return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.VerifyPIN(handle, pinRole, pin, pinLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述: 在PIN码尝试次数为0时，输入挑战数+重装密钥 解锁PIN码
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int UnlockPIN(int id, byte[] key, int keyLen, byte[] newPin, int newLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Unlike VerifyPIN and ChangePIN, the key and new PIN are not checked locally before
            // forwarding.
            return binder.UnlockPIN(handle, id, key, keyLen, newPin, newLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述: 使用重装密钥 重设PIN码
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ReloadPIN(int pinRole, byte[] key, int keyLen, byte[] newPin, int newLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Forwarded without local checks, like UnlockPIN.
            return binder.ReloadPIN(handle, pinRole, key, keyLen, newPin, newLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：复位SE
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int CardReset() {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Only the handle is sent.
            return binder.CardReset(handle);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：创建目录
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int CreateDir(XDJA_DIR dir) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The directory object is forwarded without a null check.
            return binder.CreateDir(handle, dir);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：选择文件
     输入参数：pszFid	要打开的文件ID
     输出参数：无
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int SelectFile(byte[] fid) {
        // A null fid returns -10000 before any binder lookup.
        if (fid == null)
            return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SelectFile(handle, fid);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：获取当前DF下可用空间
     输入参数：无
     输出参数：pulDirSize	表示当前DF下可用空间，单位为字节
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int GetDirSize(int[] size) {

        try {
            if (getBinder() == null) {
                return -97;
            }
            // The size array is forwarded as given and is not checked for null or length.
            return binder.GetDirSize(handle, size);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：删除文件
     输入参数：在选定某个DF文件的情况下，pszFid为DF下的某个文件，即在相对路径下删除文件为单字节的文件id；
     若在删除非当前选定的DF下的文件，则需要填写绝对路径的fid；若未选定文件的情况下，删除DF，则需为DF的绝对路径
     输出参数：无
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int DeleteFile(byte[] fid) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Unlike SelectFile, a null fid is not rejected locally and is passed on to the
            // binder.
            return binder.DeleteFile(handle, fid);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：创建文件
     输入参数：pstFileInfo	文件属性
     输出参数：无
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int CreateFile(XDJA_FILE file) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The file object is forwarded without local validation.
            return binder.CreateFile(handle, file);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：读取文件属性
     输入参数：pszFid	文件ID，此参数可以填写指定文件ID读取指定文件属性,，在相对路径下为单字节文件ID，绝对路径为多字节文件ID，
     当pszFid[0]和pszFid[1]为0x00情况下，则读取当前选定的文件的属性。
     输出参数：pstFileInfo	文件属性
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int GetFileInfo(byte[] fid, XDJA_FILE file) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // fid and file are forwarded unchecked.
            return binder.GetFileInfo(handle, fid, file);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：读取二进制文件
     输入参数：pszFid	读取文件的文件ID，若为0x00 0x00，SDK会读取当前文件；否则，SDK会读取指定文件，
     指定文件在同一 DF下，可以使用相对ID，否则需写入文件的绝对id 为两个字节
     ulOffset 读取的起始偏移量，读取rk、ek文件或者flash 时，ulOffset 似乎不起作用，默认从文件头开始读
     ulReadSize 读取的文件长度
     输出参数：pvBuf 读取的内容
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int ReadFile(byte[] fid, int readPos, int readLen, byte[] dataOut) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // readPos, readLen and dataOut are not compared locally, so buffer sizing is left to
            // the remote side.
            return binder.ReadFile(handle, fid, readPos, readLen, dataOut);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }


    /*******************************************************************************
     描述：写二进制文件
     输入参数：pszFid	写入文件的文件ID，若为0x00 0x00，SDK会写入当前文件；否则，SDK会写入指定文件，
     指定文件在同一 DF下，可以使用相对ID，否则需写入文件的绝对id 为两个字节
     ulOffset 写入的起始偏移量，写入rk、ek文件或者flash 时，ulOffset 似乎不起作用，默认从文件头开始读
     ulWriteSize 写入的文件长度
     pvBuffer 写入的内容
     输出参数：无
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int WriteFile(byte[] fid, int writePos, int writeLen, byte[] dataIn) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // writePos, writeLen and dataIn are forwarded without a local bounds check.
            return binder.WriteFile(handle, fid, writePos, writeLen, dataIn);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：读取RSA公钥
     入参：Pubfid 公钥存放目录的FID
     入参：Pubinfo RSA公钥格式
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ReadRsaPubKey(byte[] pubfid, XDJA_RSA_PUBKEY pubKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The fid and key object are forwarded unchecked.
            return binder.ReadRsaPubKey(handle, pubfid, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：装载RSA公钥
     入参：Pubfid 公钥存放目录的FID
     入参：Pubinfo 前三字节0x30 0x81 len 为固定的公钥结构长度，后面跟随公钥的E和M
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int WriteRsaPubKey(byte[] pubfid, XDJA_RSA_PUBKEY pubKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The fid and key object are forwarded unchecked.
            return binder.WriteRsaPubKey(handle, pubfid, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：装载RSA私钥
     入参：PriFid  私钥存放目录的FID
     入参：PriKey  私钥结构
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int WriteRsaPriKey(byte[] prifid, XDJA_RSA_PRIKEY priKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The private key object is forwarded unchecked.
            return binder.WriteRsaPriKey(handle, prifid, priKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：读取SM2公钥
     入参：Pubfid 公钥存放目录的FID
     入参：Pubinfo ECC公钥格式。
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ReadSm2PubKey(byte[] pubfid, XDJA_SM2_PUBKEY pubKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The fid and key object are forwarded unchecked.
            return binder.ReadSm2PubKey(handle, pubfid, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：装载SM2公钥
     入参：Pubfid 公钥存放目录的FID
     入参：Pubinfo ECC公钥格式。
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int WriteSm2PubKey(byte[] pubfid, XDJA_SM2_PUBKEY pubKey) {

        try {
            if (getBinder() == null) {
                return -97;
            }
            // The fid and key object are forwarded unchecked.
            return binder.WriteSm2PubKey(handle, pubfid, pubKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：装载SM2私钥
     入参：PriFid  私钥存放目录的FID
     入参：PriKey  私钥结构
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int WriteSm2PriKey(byte[] prifid, XDJA_SM2_PRIKEY priKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The private key object is forwarded unchecked.
            return binder.WriteSm2PriKey(handle, prifid, priKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：读取证书的fid,，其中，证书fid推算方式为E9rr或E9er，110_1021_00_rr(er)，那么对应的证书fid为：111_1031_rr_rr(er)
     入参：fid 证书路径
     出参：证书数据 目前只考虑10K证书，暂不支持（考虑兼容旧的卡） buffer不得小于2k
     出参：证书长度
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int ReadCert(byte[] fid, byte[] certBuf, int[] certLen) {
        // certBuf must hold at least 2048 bytes, so a 1024-byte buffer returns -10000. certLen is
        // not checked here.
        if (fid == null || certBuf == null || certBuf.length < 2048) {
            return -10000;
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.ReadCert(handle, fid, certBuf, certLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     描述：写证书的fid,，其中，证书fid推算方式为E9rr或E9er，110_1021_00_rr(er)，那么对应的证书fid为：111_1031_rr_rr(er)
     入参：fid 证书路径
     出参：证书数据
     入参：证书长度 目前只考虑10K证书，暂不支持（考虑兼容旧的卡）
     返回值：0 表示成功，非0 表示不同的错误
     *************************************************************************************/
    public int WriteCert(byte[] fid, byte[] certBuf, int certLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // certLen is not compared with certBuf's length before forwarding.
            return binder.WriteCert(handle, fid, certBuf, certLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：获取随机数
     入参：Len表示获取随机数的字节个数
     入参：Random调用方分配的随机数缓冲区
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int GenRandom(int len, byte[] random) {
        // Only a null buffer is rejected; len is not compared with random.length.
        if (random == null) return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.GenRandom(handle, len, random);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：计算32BYTE字节MDK派生密钥
     入参：TmpKey 输入密钥
     入参：DataIn 输入数据
     入参：InLen    输入数据长度
     入参：Flag 加解密模式
     出：DataOut 输出数据
     入参：IV 初始化参数
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int DESKEY(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // A null IV is replaced with a zero-length array, so the remote call always receives
            // an array. The other cipher methods below do the same.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.DESKEY(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：计算64BYTE字节MDK派生密钥
     入参：TmpKey 输入密钥
     入参：TmpKeyLen    输入密钥长度
     入参：DataIn 输入数据
     入参：InLen    输入数据长度
     入参：Flag 加解密模式
     出：DataOut 输出数据
     入参：IV 初始化参数
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int DES3KEY(byte[] tmpKey, int tmpkeyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution as DESKEY; the key, data and lengths are forwarded
            // unchecked.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.DES3KEY(handle, tmpKey, tmpkeyLen, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：使用AES密钥加解密
     入参：TmpKey 输入密钥
     入参：KeyLen 密钥长度
     入参：DataIn 输入数据
     入参：InLen    输入数据长度
     入参：Flag 加解密模式
     出参：DataOut 加解密后数据
     入参：IV 初始化参数
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int AESKEY(byte[] tmpKey, int keyLen, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution; keyLen is not compared with tmpKey's length.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.AESKEY(handle, tmpKey, keyLen, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：创建密钥，若成功则密钥存在kmb上
     注意：目前只支持速锐版本
     入参：KeyAttr 密钥属性
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int CreateKey(XDJA_KEY_ATTR keyAttr) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The key attribute object is forwarded without local checks.
            return binder.CreateKey(handle, keyAttr);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：在kmb上导入密钥
     注意：目前只支持速锐版本
     入参：keyType 密钥类型（目前只支持SM1密钥）
     入参：dataIn 密钥值
     入参：kID 密钥id
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ImportKey(int type, byte[] dataIn, byte kID) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The key id is passed as a single byte together with the type and key bytes.
            return binder.ImportKey(handle, type, dataIn, kID);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }


    /********************************************************************
     功能描述：SM1加解密接口
     入参：入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数，Flag为0x10或0x11时必须为16字节
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM1(byte[] dataIn, int inLen, int flag, byte[] dataOut, byte kID, byte[] IV) {
        // dataIn and dataOut must each hold at least inLen bytes. For inLen 32, a 16-byte dataOut
        // returns -10000.
        if (dataIn == null || dataIn.length < inLen || dataOut == null || dataOut.length < inLen)
            return -10000;
        // For flags 0x10 and 0x11 the IV must be exactly 16 bytes, so an 8-byte or null IV returns
        // -10000. Other flag values accept any IV, including null.
        if (flag == 0x11 || flag == 0x10) {
            if (IV == null || IV.length != 16) return -10000;
        }
        // At this point a null IV is only possible with the other flag values; it is replaced with
        // an empty array before forwarding.
        if (IV == null) {
            IV = new byte[0];
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM1(handle, dataIn, inLen, flag, dataOut, kID, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*******************************************************************************
     功能描述：导入临时密钥
     注意：目前只支持速锐版本
     入参：TmpKey 长度为：1个字节的密钥长度，密钥长度为16、24、32，使用CSP为16，ftk为32
     返回值：0 表示成功，其它表示不同的错误
     *************************************************************************************/
    public int ImportTmpKey(byte[] tmpKey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The key bytes are forwarded without a length check.
            return binder.ImportTmpKey(handle, tmpKey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SM1加解密接口
     注意：密钥使用导入的临时密钥
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int TmpSM1(byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution as the other cipher calls; no length checks are made on
            // dataIn or dataOut.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.TmpSM1(handle, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SM1加解密接口
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数，Flag为0x10或0x11时必须为16字节
     TmpKey SM1加解密密钥
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM1KEY(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        // Applies the same buffer and IV rules as SM1, with tmpKey unchecked; for example, flag
        // 0x11 with a 12-byte IV returns -10000.
        if (dataIn == null || dataIn.length < inLen || dataOut == null || dataOut.length < inLen)
            return -10000;
        if (flag == 0x11 || flag == 0x10) {
            if (IV == null || IV.length != 16) return -10000;
        }
        if (IV == null) {
            IV = new byte[0];
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM1KEY(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SSF33加解密
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数
     TmpKey SSF33加解密密钥16个字节
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SSF33(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution; the key length is not checked here.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.SSF33(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SM4加解密接口
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数
     TmpKey SM4加解密密钥,16个字节
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM4KEY(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution; the key and buffers are forwarded unchecked.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.SM4KEY(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SM4加解密接口
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数
     TmpKey SM4加解密密钥,32个字节(前16个字节是密钥，后16个字节是初始化向量IV)
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM4KEYEx(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution as SM4KEY; tmpKey is forwarded whatever its length.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.SM4KEYEx(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：SM6加解密接口
     入参：DataIn 输入数据
     InLen       输入数据长度，需为16的倍数
     Flag 加解密模式
     IV 初始化参数
     TmpKey SM6加解密密钥,32个字节(前16个字节是密钥，后16个字节是初始化向量IV)
     注意：目前只支持速锐版本
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM6KEY(byte[] tmpKey, byte[] dataIn, int inLen, int flag, byte[] dataOut, byte[] IV) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Same null-IV substitution; no local buffer checks.
            if (IV == null) {
                IV = new byte[0];
            }
            return binder.SM6KEY(handle, tmpKey, dataIn, inLen, flag, dataOut, IV);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：产生RSA的临时公私钥，输出公私钥指定目录的公私钥FID，主要用于将RSA公私钥进行密钥分割使用
     入参：Bits 密钥位数，目前只支持2048
     出参：PubFid 返回存放公钥的FID
     出参：PriFid 返回存放私钥的FID
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int GenRSAKeyPair(int bits, byte[] pubfid, byte[] prifid, XDJA_RSA_PUBKEY pubkey, XDJA_RSA_PRIKEY prikey) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // bits is forwarded unchecked; the key objects and fid arrays go to the remote call as
            // given.
            return binder.GenRSAKeyPair(handle, bits, pubfid, prifid, pubkey, prikey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：用公钥加密数据，可根据PubFid直接读取，也可根据传入的PubInfo进行操作
     入参：InLen 输入数据长度，需不大于（公钥长度/8-11）
     入参：PubFid 存放公钥的FID
     入参：PubInfo 入参公钥
     出参：DataOut 返回加密后的数据
     出参：OutLen 返回加密后数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int RSAPubKeyCalc(byte[] pubfid, XDJA_RSA_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        // Rejects null arrays and a dataIn shorter than inLen with -10000; dataOut's size is not
        // compared with anything.
        if (pubfid == null || dataIn == null || dataIn.length < inLen
                || dataOut == null || outLen == null) return -10000;
        // pubfid needs at least two bytes, since this check runs before the try. Zero in both of
        // the first two bytes means the key must come from pubkey, so {0x00, 0x00} with a null
        // pubkey returns -10000. Any other fid, such as {0x00, 0x01}, gets a blank key object, so
        // the remote call never receives null.
        if (pubfid[0] == 0 && pubfid[1] == 0) {
            if (pubkey == null) return -10000;
        } else {
            if (pubkey == null) pubkey = new XDJA_RSA_PUBKEY();
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.RSAPubKeyCalc(handle, pubfid, pubkey, dataIn, inLen, dataOut, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：根据PriFid私钥进行RSA加密
     入参：InLen 输入数据长度，需不大于（公钥长度/8-11）
     入参：PriFid 存放私钥的FID
     出参：DataOut 返回加密后的数据
     出参：OutLen 返回加密后数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int RSAPriKeyCalc(byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] outLen) {
        // Rejects null arrays or a dataIn shorter than inLen with -10000 before any binder lookup.
        if (prifid == null || dataIn == null || dataIn.length < inLen || dataOut == null || outLen == null)
            return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.RSAPriKeyCalc(handle, prifid, dataIn, inLen, dataOut, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /****************************************************************************
     功能描述：用RSA私钥加密数据
     入参：Pin 用户PIN码
     入参：PinLen  PIN码长度
     入参：PinRole 用户PIN码类型，可以使用用户PIN（3）或管理员PIN（2）
     入参：PriFid 存放私钥的FID
     入参：InLen 输入数据长度，需不大于（公钥长度/8-11）
     出参：DataOut 返回加密后的数据
     出参：OutLen 返回加密后数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int RSAPriKeyCalcEx(byte[] pin, int pinLen, int pinRole, byte[] prifid, byte[] dataIn, int inLen
            , byte[] dataOut, int[] outLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // No local checks: the PIN, fid and buffers are forwarded as given.
            return binder.RSAPriKeyCalcEx(handle, pin, pinLen, pinRole, prifid, dataIn, inLen, dataOut, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：RSA签名
     入参：Bits 密钥长度：2048（4B）、1024（4B）
     入参：PriFid  私钥存放目录的FID
     入参：DataType 待签名数据类型（source 明文签名1，hash 值签名2）
     入参：DataIn 待签名数据
     入参：InLen 待签名数据长度
     出参：DataOut 签名值
     出参：OutLen 签名值长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int RSASign(int bits, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // bits and datatype are forwarded unchecked, and dataOut's size is not verified here.
            return binder.RSASign(handle, bits, prifid, datatype, datain, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：RSA验签
     入参：Bits 密钥长度：2048（4B）、1024（4B）
     入参：PubFid  公钥存放目录的FID
     入参：PubKey 入参公钥
     入参：DataType 待签名数据类型（source 明文签名1，hash 值签名2）
     入参：DataIn 待签名数据
     入参：InLen 待签名数据长度
     入参：SignatureData 签名值
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int RSASignVerify(int bits, byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int datatype, byte[] datain, int inLen, byte[] signatureData) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // pubkey may be null here, because this method does not apply the zero-fid rule.
            return binder.RSASignVerify(handle, bits, pubfid, pubkey, datatype, datain, inLen, signatureData);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：支持RSA公钥对产生的数字信封
     入参：PubFid存放公钥的FID
     入参：PubKey 入参公钥
     入参：Alg      暂时未使用,填0
     出参：DataOut 产生的数字信封数据
     出参：OutLen  产生的数字信封数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int PackEnvelope(byte[] pubfid, XDJA_RSA_PUBKEY pubkey, int alg, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // alg and the output buffers are forwarded unchecked.
            return binder.PackEnvelope(handle, pubfid, pubkey, alg, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：根据RSA私钥解开数字信封
     入参：prifid  存放对应私钥的FID
     入参：alg     暂时未使用,填0
     入参：DataIn  数字信封数据
     入参：DataLen 数字信封数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int UnpackEnvelope(byte[] prifid, int alg, byte[] dataIn, int InLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The envelope bytes and InLen are forwarded without a length comparison.
            return binder.UnpackEnvelope(handle, prifid, alg, dataIn, InLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：密钥分散
     入参：keyId       密钥id
     入参：keyParam    分散参数
     入参：keyParamLen 分散参数长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int KeyDisperse(int keyId, byte[] keyParam, int keyParamLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // keyParamLen is not compared with keyParam's length.
            return binder.KeyDisperse(handle, keyId, keyParam, keyParamLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：设置 SM2ID
     入参：sm2Id   sm2Id
     入参：inLen   sm2Id长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SetSM2Id(byte[] sm2Id, int inLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // inLen is forwarded unchecked.
            return binder.SetSM2Id(handle, sm2Id, inLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }


    /************************************************************************
     功能描述：获取 SM2ID
     入参：sm2Id   sm2Id
     入参：outLen  sm2Id长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int GetSM2Id(byte[] sm2Id, int[] outLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The output array and its length holder are forwarded unchecked.
            return binder.GetSM2Id(handle, sm2Id, outLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：设置临时SM2 参数
     入参：param   SM2参数
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SetSM2Param(XDJA_SM2_PARAM param) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The parameter object is forwarded without a null check.
            return binder.SetSM2Param(handle, param);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：获取临时SM2 参数
     出参：param   SM2参数
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int GetSM2Param(XDJA_SM2_PARAM param) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The parameter object is forwarded without a null check.
            return binder.GetSM2Param(handle, param);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：产生SM2公私钥对，输出到指定的文件目录，主要用于产生SM2的临时密钥进行分割。如果不想保存在本地可选择用XDJA_GenEccKeyPair接口产生密钥对。
     入参：PubFidIn 先使用该目录下的ID
     入参：PriFidIn 先使用该目录下的ID
     出参：PubFidOut 返回存放公钥的FID
     出参：PriFidOut 返回存放私钥的FID
     出参：PubKey生成的SM2密钥对，如果不需，可传NULL
     出参：PriKey生成的SM2密钥对，如果不需，可传NULL
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int GenSM2KeyPair(byte[] pubfid, byte[] prifid, XDJA_SM2_PUBKEY pubkey, XDJA_SM2_PRIKEY prikey) {
        // Applies the zero-fid rule to each side on its own. Both fids must be non-null with at
        // least two bytes, because these checks run before the try. For example, pubfid {0,0} with
        // a given pubkey and prifid {0x01,0x02} with a null prikey gets a blank prikey and
        // proceeds.
        if (pubfid[0] == 0 && pubfid[1] == 0) {
            if (pubkey == null) return -10000;
        } else {
            if (pubkey == null) pubkey = new XDJA_SM2_PUBKEY();
        }
        if (prifid[0] == 0 && prifid[1] == 0) {
            if (prikey == null) return -10000;
        } else {
            if (prikey == null) prikey = new XDJA_SM2_PRIKEY();
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.GenSM2KeyPair(handle, pubfid, prifid, pubkey, prikey);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：使用SM2公钥进行加密
     入参：PubFid 存放公钥的FID
     入参：PubInfo 入参公钥
     入参：InData 输入数据
     入参：InLen 输入数据长度
     输出：OutData 输出加密后数据
     输出：OutLen 输出加密后数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM2Encrypt(byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        // Caps inLen at 155 and requires dataOut to hold at least inLen + 97 bytes. For example,
        // inLen 155 needs 252 bytes of output, and inLen 156 returns -10000.
        if (pubfid == null || dataIn == null || dataIn.length < inLen || inLen > 155
                || dataOut == null || dataOut.length < inLen + 97 || OutLen == null) return -10000;
        // Same zero-fid rule as RSAPubKeyCalc: a zero fid requires a caller key, and any other fid
        // gets a blank key object.
        if (pubfid[0] == 0 && pubfid[1] == 0) {
            if (pubkey == null) return -10000;
        } else {
            if (pubkey == null) pubkey = new XDJA_SM2_PUBKEY();
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM2Encrypt(handle, pubfid, pubkey, dataIn, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     *此接口和SM2Encrypt用途相同，输出数据格式为C1C3C2。
     *************************************************************************/
    public int SM2EncryptGM(byte[] pubfid, XDJA_SM2_PUBKEY pubkey, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Unlike SM2Encrypt, nothing is validated or substituted locally, so a null pubkey or
            // a short dataOut goes straight to the remote call.
            return binder.SM2EncryptGM(handle, pubfid, pubkey, dataIn, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /*************************************************************************
     功能描述：SM2私钥解密
     入参：PriFid  私钥存放目录的FID
     入参：InData 输入数据
     入参：InLen 输入数据长度
     输出：OutData 输出解密后数据
     输出：OutLen 输出解密后数据长度
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM2Decrypt(byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The ciphertext and output buffers are forwarded unchecked.
            return binder.SM2Decrypt(handle, prifid, dataIn, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     * 此接口和SM2Decrypt用途相同，输入数据格式为C1C3C2。
     *************************************************************************/
    public int SM2DecryptGM(byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // No local checks, like SM2Decrypt.
            return binder.SM2DecryptGM(handle, prifid, dataIn, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：SM2签名
     输入：PubFid  公钥存放目录的FID，DataType为0x01时，PubFid需为有效的Fid
     输入：PriFid  私钥存放目录的FID
     输入：DataType  待签名数据类型（source 明文签名1，hash 值签名2）
     输入：DataIn    待签名数据
     输入：InLen     待签名数据长度
     输出：PacketData 签名数据
     输出：DataLen    签名长度：64
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM2Sign(byte[] pubfid, byte[] prifid, int datatype, byte[] datain, int inLen, byte[] dataOut, int[] OutLen) {
        // With datatype 1 a null pubfid is rejected. With any other datatype a null pubfid becomes
        // an empty array, so the remote call always gets an array.
        if (datatype == 0x01) {
            if (pubfid == null) return -10000;
        } else {
            if (pubfid == null) pubfid = new byte[0];
        }
        // dataOut must hold at least 64 bytes, so a 32-byte dataOut returns -10000 even when every
        // other argument is valid.
        if (prifid == null || datain == null || datain.length < inLen || dataOut == null ||
                dataOut.length < 64 || OutLen == null) return -10000;
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM2Sign(handle, pubfid, prifid, datatype, datain, inLen, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /************************************************************************
     功能描述：SM2验签
     输入：PubFid  公钥存放目录的FID
     DataType  为0x01时，PubKey.XCoordinate PubKey.YCoordinate Ctx Id字段为0
     输入：PubKey  入参公钥
     输入：DataType  待签名数据类型（source 明文签名1，hash 值签名2）
     输入：DataIn    待签名数据
     输入：InLen     待签名数据长度
     输入：SignData 签名
     返回值：0 表示成功，其它表示不同的错误
     *********************************************************************/
    public int SM2SignVerify(byte[] pubfid, int datatype, XDJA_SM2_PUBKEY pubkey, byte[] datain, int inLen, byte[] signatureData) {
        // Checks only the arrays and that dataIn holds inLen bytes; the size of signatureData is
        // not checked.
        if (pubfid == null || datain == null || datain.length < inLen || signatureData == null)
            return -10000;
        // The zero-fid rule here does not depend on datatype: {0,0} with a null pubkey returns
        // -10000 whatever datatype is.
        if (pubfid[0] == 0 && pubfid[1] == 0) {
            if (pubkey == null) return -10000;
        } else {
            if (pubkey == null) pubkey = new XDJA_SM2_PUBKEY();
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM2SignVerify(handle, pubfid, datatype, pubkey, datain, inLen, signatureData);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*********************************************************************
     * 此接口和GM_SHA1 接口用途相同
     **********************************************************************/
    public int SHA1(byte[] dataIn, int inLen, byte[] dataOut) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Unlike SM3, no local null or size checks are made on the buffers.
            return binder.SHA1(handle, dataIn, inLen, dataOut);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /*********************************************************************
     * 此接口和GM_SM3 接口用途相同
     **********************************************************************/
    public int SM3(byte[] dataIn, int inLen, byte[] dataOut) {
        // dataOut must hold at least 32 bytes, so a 20-byte output buffer returns -10000 before
        // the binder is looked up.
        if (dataIn == null || dataIn.length < inLen || dataOut == null || dataOut.length < 32) {
            return -10000;
        }
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.SM3(handle, dataIn, inLen, dataOut);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /********************************************************************
     功能描述：生成SM2密钥协商的发起方数据，输出密钥协商的发起方数据，相当于XDIJA_SGT_OUTPUT
     您需要：自行基于密钥协商发起方数据，进行比特级的转换，转换为32byte的数据相当于XDJA_SGT_FERKEYSHARE
     入参：PubFid 存放目录的FID
     出参：DataOut 生成的密钥协商的发起方数据
     出参：OutLen 生成的密钥协商的发起方数据长度
     返回值：0 表示成功，其它表示不同的错误
     **********************************************************************/
    public int SM2KeyGenInit(byte[] pubfid, byte[] dataOut, int[] OutLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // The fid and output buffers are forwarded unchecked.
            return binder.SM2KeyGenInit(handle, pubfid, dataOut, OutLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /******************************************************************************
     功能描述：生成SM2密钥协商的响应方数据，输出密钥协商的响应方数据，基于转换后的发起方数据相当于XDJA_SGT_FERKEYSHARE
     您需要：自行基于密钥协商响应方数据，进行比特级的转换，转换后的数据相当于XDJA_SGT_OUTPUT
     入参：PubFid 公钥存放目录的FID
     入参：PriFid 私钥存放目录的FID
     入参：DataIn 基于密钥协商发起方放的数据，进行比特级转换后得到的数据，
     相当于XDJA_SGT_FERKEYSHARE           InLen    输入数据长度，需为32byte
     出参：DataOut 生成的密钥协商的响应方数据
     入参：OutLen 生成的密钥协商的响应方数据长度
     入参：DicFlag 密钥协商中的flag，供用户使用，用来判断是哪种算法。如：
     双向密钥协商时，若OutLen为48表示S1和S2的各16个字节，
     若OutLen为64表示S1和S2的各32个字节，
     主要用于协商函数中生成的密钥的长度或种类
     调用方需要注意此值是否是想要的值。是否可用，需调用方进行有效的判断
     入参：KeyFlag 密钥协商中的flag，供用户使用，用来判断是哪种算法。
     此参数涉及到国密算法密钥协商中的dicflag。仅供用户使用

     来判断使用什么模式，单向模式、双向模式、DH模式、或自定义模式。
     返回值：0 表示成功，其它表示不同的错误
     ******************************************************************************/
    public int SM2KeyGenCompute(byte[] pubfid, byte[] prifid, byte[] dataIn, int inLen, byte[] dataOut, int[] OutLen,
                                byte dictFlag, byte keyFlag) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // Both flag bytes are forwarded unchanged; inLen is not checked locally.
            return binder.SM2KeyGenCompute(handle, pubfid, prifid, dataIn, inLen, dataOut, OutLen, dictFlag, keyFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /***************************************************************************
     功能描述：验证SM2协商方数据，输出密钥协商同一验证
     入参：DataIn 基于密钥协商发起方放的数据，进行比特级转换后得到的数据，
     相当于XDJA_SGT_OUTPUT           InLen    输入数据长度，需为96byte
     返回值：0 表示成功，其它表示不同的错误
     ***************************************************************************/
    public int SM2KeyGenVerify(byte[] dataIn, int inLen) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            // inLen is not compared with dataIn's length before forwarding.
            return binder.SM2KeyGenVerify(handle, dataIn, inLen);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }
    }

    /**
     * Sends the URL string unchanged with the handle; follows the shared -97 and -10001 handling.
     */
    public int ActivateCardByURL(String url) {
        try {
            if (getBinder() == null) {
                return -97;
            }
            return binder.ActivateCardByURL(handle, url);
        } catch (Exception e) {
            e.printStackTrace();
            return handleException(e);
        }

    }

    /**
     * Generic keyed call. Failures are encoded in a new Bundle under "ret": -97 when there is no
     * binder, and -10001 when the call throws. On success the remote Bundle is returned as-is, and
     * this class does not read it.
     */
    public Bundle callMethod(Bundle extras) {
        try {
            if (getBinder() == null) {
                Bundle bundle = new Bundle();
                bundle.putInt("ret", -97);
                return bundle;
            }
            return binder.callMethod(extras);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putInt("ret", -10001);
            return bundle;
        }
    }

    /**
     * Every caught exception maps to the same -10001, so callers cannot tell exception kinds apart
     * by the return value.
     */
    private int handleException(Exception e) {
        e.printStackTrace();
        return -10001;
    }

    /**
     * Rebuilds the binder only when the field is null. It asks the manager singleton to make a
     * proxy for the current cardId and borrows that proxy's binder only if the pair is non-null
     * and its status is 0. Any other status is dropped and null is returned, which callers turn
     * into -97.
     */
    protected IMultiJniApi getBinder() {
        if (binder == null) {
            Pair<Integer, JarJniApiProxy> pair = JarMultiJniApiManager.getInstance().make(context, cardId);
            if (pair != null) {
                if (pair.first == 0) {
                    binder = pair.second.binder;
                    // The borrowed binder gets its own death recipient and listener registration,
                    // so a later death is caught again.
                    binderDeathLink();
                }
            }
        }
        return binder;
    }


    /**
     * Does two things in order: it registers a death recipient that clears the binder field, then
     * sends the remote side a Messenger for card-change notices. An exception in either step is
     * printed and swallowed, so the proxy keeps working without those hooks.
     */
    private void binderDeathLink() {
        try {
            binder.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Clearing the field makes the next command go through getBinder to rebuild
                    // it, instead of calling a dead binder.
                    binder = null;
                }
            }, 0x01);

            // The Messenger wraps the main-thread handler below, so messages the remote side sends
            // to this binder arrive in handleMessage.
            Messenger messenger = new Messenger(handler);
            Bundle bundle = new Bundle();
            // The request uses the callMethod channel: "method" names the operation and "Binder"
            // carries the Messenger's binder. The returned Bundle is ignored.
            bundle.putString("method", "SetCardChangeListener");
            bundle.putBinder("Binder", messenger.getBinder());
            binder.callMethod(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper and reacts only to messages whose what is 1; it ignores all others.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // obj is taken as a device-info object, and cardId becomes the whole cardid array
                // decoded with the default charset. Unlike getCardId, it is not cut to 32 bytes.
                // getBinder uses the new id on its next rebuild.
                XDJA_DEVINFO info = (XDJA_DEVINFO) msg.obj;
                cardId = new String(info.cardid);
            }
        }
    };

}
