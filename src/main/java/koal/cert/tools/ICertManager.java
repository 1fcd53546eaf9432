package koal.cert.tools;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICertManager extends IInterface
{
    // No-op implementation: every call returns null or 0.
    public static class Default implements ICertManager {
        public List<String> SOF_GetUserList() throws RemoteException {
            return null;
        }

        public ResultBean SOF_Login(String certPath, String strPin) throws RemoteException {
            return null;
        }

        public String SOF_ExportUserCert(String certPath) throws RemoteException {
            return null;
        }

        public String SOF_ExportExChangeUserCert(String certPath) throws RemoteException {
            return null;
        }

        public String SOF_GetCertInfo(String b64cert, int type) throws RemoteException {
            return null;
        }

        public String SOF_GetCertInfoByOid(String b64cert, String oid) throws RemoteException {
            return null;
        }

        public ResultBean SOF_SetSignMethod(long SignMethod) throws RemoteException {
            return null;
        }

        public long SOF_GetSignMethod() throws RemoteException {
            return 0L;
        }

        public ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) throws RemoteException {
            return null;
        }

        public ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signature) throws RemoteException {
            return null;
        }

        public ResultBean SOF_SignMessage(int isWithOrigin, byte[] plainText, ByteBuf signature) throws RemoteException {
            return null;
        }

        public ResultBean SOF_VerifySignedMessage(byte[] plainText, byte[] signature) throws RemoteException {
            return null;
        }

        public ResultBean SOF_SetEncryptMethod(long encryptMethod) throws RemoteException {
            return null;
        }

        public long SOF_GetEncryptMethod() throws RemoteException {
            return 0L;
        }

        public ResultBean _SOF_symmetricEnc(byte[] SymmKey, byte[] plainText, String symmAlgName, byte[] iv, ByteBuf cipherText) throws RemoteException {
            return null;
        }

        public ResultBean _SOF_symmetricDec(byte[] SymmKey, byte[] cipherText, String symmAlgName, byte[] iv, ByteBuf plainText) throws RemoteException {
            return null;
        }

        public ResultBean SOF_EncryptData(String b64encCert, byte[] plainText, ByteBuf envelope) throws RemoteException {
            return null;
        }

        public ResultBean SOF_DecryptData(byte[] envelope, ByteBuf plainText) throws RemoteException {
            return null;
        }

        public long SOF_SymInit(byte[] SymmKey, String symmAlgName, byte[] iv, int padding) throws RemoteException {
            return 0L;
        }

        public ResultBean SOF_SymUpdate(long hSymmKey, byte[] plainText, ByteBuf cipherText) throws RemoteException {
            return null;
        }

        public ResultBean SOF_SymDoFinal(long hSymmKey, ByteBuf cipherText) throws RemoteException {
            return null;
        }

        public ResultBean SKF_NakedSignData(byte[] plainText, ByteBuf signature) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements ICertManager{
        private static final String DESCRIPTOR = "koal.cert.tools.ICertManager";
        static final int TRANSACTION_SOF_GetUserList = 1;
        static final int TRANSACTION_SOF_Login = 2;
        static final int TRANSACTION_SOF_ExportUserCert = 3;
        static final int TRANSACTION_SOF_ExportExChangeUserCert = 4;
        static final int TRANSACTION_SOF_GetCertInfo = 5;
        static final int TRANSACTION_SOF_GetCertInfoByOid = 6;
        static final int TRANSACTION_SOF_SetSignMethod = 7;
        static final int TRANSACTION_SOF_GetSignMethod = 8;
        static final int TRANSACTION_SOF_SignData = 9;
        static final int TRANSACTION_SOF_VerifySignedData = 10;
        static final int TRANSACTION_SOF_SignMessage = 11;
        static final int TRANSACTION_SOF_VerifySignedMessage = 12;
        static final int TRANSACTION_SOF_SetEncryptMethod = 13;
        static final int TRANSACTION_SOF_GetEncryptMethod = 14;
        static final int TRANSACTION__SOF_symmetricEnc = 15;
        static final int TRANSACTION__SOF_symmetricDec = 16;
        static final int TRANSACTION_SOF_EncryptData = 17;
        static final int TRANSACTION_SOF_DecryptData = 18;
        static final int TRANSACTION_SOF_SymInit = 19;
        static final int TRANSACTION_SOF_SymUpdate = 20;
        static final int TRANSACTION_SOF_SymDoFinal = 21;
        static final int TRANSACTION_SKF_NakedSignData = 22;


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        public static ICertManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface query = iBinder.queryLocalInterface(DESCRIPTOR);
            if (query == null || !(query instanceof ICertManager)) {
                return new koal.cert.tools.ICertManager.Stub.Proxy(iBinder);
            }
            return (ICertManager) query;
        }
        public IBinder asBinder() {
            return this;
        }
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ByteBuf byteBuf;
            ResultBean _result;
            ByteBuf byteBuf2;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result2 = SOF_GetUserList();
                    reply.writeNoException();
                    reply.writeStringList(_result2);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    _result = SOF_Login(data.readString(), data.readString());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = SOF_ExportUserCert(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    String _result4 = SOF_ExportExChangeUserCert(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    String _result5 = SOF_GetCertInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    String _result6 = SOF_GetCertInfoByOid(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result6);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    _result = SOF_SetSignMethod(data.readLong());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    long _result7 = SOF_GetSignMethod();
                    reply.writeNoException();
                    reply.writeLong(_result7);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    byteBuf2 = new ByteBuf();
                    _result = SOF_SignData(_arg0, byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    _result = SOF_VerifySignedData(data.readString(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg02 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    byteBuf = new ByteBuf();
                    _result = SOF_SignMessage(_arg02, _arg1, byteBuf);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf != null) {
                        reply.writeInt(1);
                        byteBuf.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    _result = SOF_VerifySignedMessage(data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    _result = SOF_SetEncryptMethod(data.readLong());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 14:
                    data.enforceInterface(DESCRIPTOR);
                    long _result8 = SOF_GetEncryptMethod();
                    reply.writeNoException();
                    reply.writeLong(_result8);
                    return true;
                case 15:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg03 = data.createByteArray();
                    byte[] _arg12 = data.createByteArray();
                    String _arg2 = data.readString();
                    byte[] _arg3 = data.createByteArray();
                    byteBuf2 = new ByteBuf();
                    _result = _SOF_symmetricEnc(_arg03, _arg12, _arg2, _arg3, byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 16:
                    data.enforceInterface(DESCRIPTOR);
                    byteBuf = new ByteBuf();
                    _result = _SOF_symmetricDec(data.createByteArray(), data.createByteArray(), data.readString(), data.createByteArray(), byteBuf);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf != null) {
                        reply.writeInt(1);
                        byteBuf.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 17:
                    data.enforceInterface(DESCRIPTOR);
                    byteBuf2 = new ByteBuf();
                    _result = SOF_EncryptData(data.readString(), data.createByteArray(), byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 18:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg04 = data.createByteArray();
                    byteBuf = new ByteBuf();
                    _result = SOF_DecryptData(_arg04, byteBuf);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf != null) {
                        reply.writeInt(1);
                        byteBuf.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 19:
                    data.enforceInterface(DESCRIPTOR);
                    long _result9 = SOF_SymInit(data.createByteArray(), data.readString(), data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result9);
                    return true;
                case 20:
                    data.enforceInterface(DESCRIPTOR);
                    byteBuf2 = new ByteBuf();
                    _result = SOF_SymUpdate(data.readLong(), data.createByteArray(), byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 21:
                    data.enforceInterface(DESCRIPTOR);
                    long _arg05 = data.readLong();
                    byteBuf2 = new ByteBuf();
                    _result = SOF_SymDoFinal(_arg05, byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 22:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg06 = data.createByteArray();
                    byteBuf2 = new ByteBuf();
                    _result = SKF_NakedSignData(_arg06, byteBuf2);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    if (byteBuf2 != null) {
                        reply.writeInt(1);
                        byteBuf2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICertManager {

            private IBinder mRemote;

            public static ICertManager sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public List<String> SOF_GetUserList() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(1, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.createStringArrayList();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetUserList();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_Login(String certPath, String strPin) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(certPath);
                    obtain.writeString(strPin);
                    boolean transact = this.mRemote.transact(2, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_Login(certPath, strPin);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String SOF_ExportUserCert(String certPath) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(certPath);
                    boolean transact = this.mRemote.transact(3, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_ExportUserCert(certPath);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String SOF_ExportExChangeUserCert(String certPath) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(certPath);
                    boolean transact = this.mRemote.transact(4, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_ExportExChangeUserCert(certPath);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String SOF_GetCertInfo(String b64cert, int type) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(b64cert);
                    obtain.writeInt(type);
                    boolean transact = this.mRemote.transact(5, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetCertInfo(b64cert, type);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String SOF_GetCertInfoByOid(String b64cert, String oid) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(b64cert);
                    obtain.writeString(oid);
                    boolean transact = this.mRemote.transact(6, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetCertInfoByOid(b64cert, oid);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SetSignMethod(long SignMethod) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeLong(SignMethod);
                    boolean transact = this.mRemote.transact(7, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SetSignMethod(SignMethod);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public long SOF_GetSignMethod() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(8, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetSignMethod();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(plainText);
                    boolean transact = this.mRemote.transact(9, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            signature.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SignData(plainText, signature);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signMsg) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(b64cert);
                    obtain.writeByteArray(plainText);
                    obtain.writeByteArray(signMsg);
                    boolean transact = this.mRemote.transact(10, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_VerifySignedData(b64cert, plainText, signMsg);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SignMessage(int isWithOrigin, byte[] inData, ByteBuf outData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(isWithOrigin);
                    obtain.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(11, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            outData.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SignMessage(isWithOrigin, inData, outData);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_VerifySignedMessage(byte[] inData, byte[] outData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(inData);
                    obtain.writeByteArray(outData);
                    boolean transact = this.mRemote.transact(12, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_VerifySignedMessage(inData, outData);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SetEncryptMethod(long encryptMethod) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeLong(encryptMethod);
                    boolean transact = this.mRemote.transact(13, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SetEncryptMethod(encryptMethod);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public long SOF_GetEncryptMethod() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(14, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetEncryptMethod();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean _SOF_symmetricEnc(byte[] SymmKey, byte[] plainText, String symmAlgName, byte[] iv, ByteBuf cipherText) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(SymmKey);
                    obtain.writeByteArray(plainText);
                    obtain.writeString(symmAlgName);
                    obtain.writeByteArray(iv);
                    boolean transact = this.mRemote.transact(15, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            cipherText.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl()._SOF_symmetricEnc(SymmKey, plainText, symmAlgName, iv, cipherText);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean _SOF_symmetricDec(byte[] SymmKey, byte[] cipherText, String symmAlgName, byte[] iv, ByteBuf plainText) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(SymmKey);
                    obtain.writeByteArray(cipherText);
                    obtain.writeString(symmAlgName);
                    obtain.writeByteArray(iv);
                    boolean transact = this.mRemote.transact(16, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            plainText.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl()._SOF_symmetricDec(SymmKey, cipherText, symmAlgName, iv, plainText);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_EncryptData(String b64cert, byte[] inData, ByteBuf envelope) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(b64cert);
                    obtain.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(17, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            envelope.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_EncryptData(b64cert, inData, envelope);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_DecryptData(byte[] envelope, ByteBuf outData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(envelope);
                    boolean transact = this.mRemote.transact(18, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            outData.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_DecryptData(envelope, outData);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public long SOF_SymInit(byte[] SymmKey, String symmAlgName, byte[] iv, int padding) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(SymmKey);
                    obtain.writeString(symmAlgName);
                    obtain.writeByteArray(iv);
                    obtain.writeInt(padding);
                    boolean transact = this.mRemote.transact(19, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymInit(SymmKey, symmAlgName, iv, padding);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SymUpdate(long hSymmKey, byte[] plainText, ByteBuf cipherText) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeLong(hSymmKey);
                    obtain.writeByteArray(plainText);
                    boolean transact = this.mRemote.transact(20, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            cipherText.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymUpdate(hSymmKey, plainText, cipherText);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SOF_SymDoFinal(long hSymmKey, ByteBuf cipherText) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeLong(hSymmKey);
                    boolean transact = this.mRemote.transact(21, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            cipherText.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymDoFinal(hSymmKey, cipherText);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public ResultBean SKF_NakedSignData(byte[] inData, ByteBuf signedData) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(22, obtain, obtain2, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        ResultBean _result = obtain2.readInt() != 0 ? (ResultBean) ResultBean.CREATOR.createFromParcel(obtain2) : null;
                        if (obtain2.readInt() != 0) {
                            signedData.readFromParcel(obtain2);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SKF_NakedSignData(inData, signedData);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(ICertManager iCertManager) {
            if (Proxy.sDefaultImpl != null || iCertManager == null) {
                return false;
            }
            Proxy.sDefaultImpl = iCertManager;
            return true;
        }

        public static ICertManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    List<String> SOF_GetUserList() throws RemoteException;

    ResultBean SOF_Login(String certPath, String strPin) throws RemoteException;

    String SOF_ExportUserCert(String certPath) throws RemoteException;

    String SOF_ExportExChangeUserCert(String certPath) throws RemoteException;

    String SOF_GetCertInfo(String b64cert, int type) throws RemoteException;

    String SOF_GetCertInfoByOid(String b64cert, String oid) throws RemoteException;

    ResultBean SOF_SetSignMethod(long SignMethod) throws RemoteException;

    long SOF_GetSignMethod() throws RemoteException;

    ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) throws RemoteException;

    ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signature) throws RemoteException;

    ResultBean SOF_SignMessage(int isWithOrigin, byte[] plainText, ByteBuf signature) throws RemoteException;

    ResultBean SOF_VerifySignedMessage(byte[] plainText, byte[] signature) throws RemoteException;

    ResultBean SOF_SetEncryptMethod(long encryptMethod) throws RemoteException;

    long SOF_GetEncryptMethod() throws RemoteException;

    ResultBean _SOF_symmetricEnc(byte[] SymmKey,byte[] plainText,String symmAlgName,byte[] iv,ByteBuf cipherText) throws RemoteException;

    ResultBean _SOF_symmetricDec(byte[] SymmKey,byte[] cipherText,String symmAlgName,byte[] iv,ByteBuf plainText) throws RemoteException;

    ResultBean SOF_EncryptData(String b64encCert, byte[] plainText, ByteBuf envelope) throws RemoteException;

    ResultBean SOF_DecryptData(byte[] envelope, ByteBuf plainText) throws RemoteException;

    long SOF_SymInit(byte[] SymmKey,String symmAlgName,byte[] iv,int padding) throws RemoteException;

    ResultBean SOF_SymUpdate(long hSymmKey,byte[] plainText,ByteBuf cipherText) throws RemoteException;

    ResultBean SOF_SymDoFinal(long hSymmKey,ByteBuf cipherText) throws RemoteException;

    ResultBean SKF_NakedSignData(byte[] plainText, ByteBuf signature) throws RemoteException;

}
