/*
 * Declares a Binder interface that relays a set of certificate and cryptography operations (user
 * listing, login, certificate export and inspection, signing and verifying, symmetric and envelope
 * encryption) between processes as Parcel transactions. A client gets an instance through
 * Stub.asInterface. In the service's own process that is the Stub object itself. Elsewhere it is a
 * Proxy that writes the interface token and arguments, calls transact with a fixed code and reads
 * the reply. On the service side Stub.onTransact checks the token, reads the arguments in the same
 * order, calls the abstract methods a subclass supplies, and writes back an exception header, the
 * result and any ByteBuf output, each object preceded by an int presence flag. A single
 * process-wide fallback set through setDefaultImpl is used only when transact returns false.
 */
package koal.cert.tools;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because, through a Proxy, each call is a blocking Binder
 * transaction that can fail in transport. Results that are objects may be null, and the wire
 * format carries that null as a presence flag of 0.
 */
public interface ICertManager extends IInterface
{
    // No-op implementation: every call returns null or 0.
    public static class Default implements ICertManager {
        /**
         * A null returned here reaches a remote caller as null, because Parcel.writeStringList
         * writes a length of -1 for a null list and createStringArrayList turns that back into
         * null.
         */
        public List<String> SOF_GetUserList() throws RemoteException {
            return null;
        }

        /**
         * When this instance is the registered default, a Proxy whose transact failed returns this
         * null straight to the caller, so callers must handle a null ResultBean.
         */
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

        /**
         * Returns 0 rather than failing; a caller that receives 0 cannot tell this from a real
         * value of 0 from a service.
         */
        public long SOF_GetSignMethod() throws RemoteException {
            return 0L;
        }

        /**
         * Leaves signature untouched. When this object is the registered default, Proxy passes it
         * the caller's own buffer, so the buffer keeps whatever it held before the call.
         */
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

        /**
         * The long from SOF_SymInit carries no presence flag, so a 0 here is indistinguishable
         * from a 0 produced by a service.
         */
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

        /**
         * Returns no binder, so an instance of this class cannot itself be sent across processes
         * or wrapped by asInterface.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * Base class for the service side: a subclass implements the interface methods, and Binder
     * calls onTransact with each incoming transaction. The static helpers convert between an
     * IBinder and this interface for clients.
     */
    public static abstract class Stub extends Binder implements ICertManager{
        /**
         * Serves as the interface token written by Proxy and checked by enforceInterface, as the
         * key for queryLocalInterface, and as the answer to INTERFACE_TRANSACTION. Both processes
         * must use the identical string, or every call fails the token check.
         */
        private static final String DESCRIPTOR = "koal.cert.tools.ICertManager";
        /**
         * The codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, and Proxy sends these
         * same constants. A peer built with a different numbering would run the wrong method on
         * arguments laid out for another one.
         */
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


        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on this
         * binder in the same process returns it and asInterface can skip the Parcel round trip.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null, so callers must check the result before use.
         */
        public static ICertManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in the
            // caller's process; for a binder from another process it returns null.
            IInterface query = iBinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test also sends a local object attached under this descriptor but not
            // implementing ICertManager to the Proxy path, so the cast below cannot fail.
            if (query == null || !(query instanceof ICertManager)) {
                // Each call wraps the remote binder in a new Proxy; proxies keep no state of their
                // own apart from the shared static default.
                return new koal.cert.tools.ICertManager.Stub.Proxy(iBinder);
            }
            // In the same process the caller gets the implementation itself, so arguments,
            // including ByteBuf out-parameters, are passed by reference and not copied through a
            // Parcel.
            return (ICertManager) query;
        }
        public IBinder asBinder() {
            return this;
        }
        /**
         * Each case reads arguments in exactly the order the matching Proxy method writes them and
         * writes the reply in the order Proxy reads it. Changing either side alone shifts every
         * later field. Returning true marks the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These three locals are shared by several cases; each case assigns them before use,
            // so no value carries over from one case to another.
            ByteBuf byteBuf;
            ResultBean _result;
            ByteBuf byteBuf2;
            switch (code) {
                case TRANSACTION_SOF_GetUserList:
                    // enforceInterface reads the token that Proxy wrote with writeInterfaceToken
                    // and throws SecurityException on a mismatch, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result2 = SOF_GetUserList();
                    // writeNoException must come before the payload, because Proxy calls
                    // readException first and only then reads the result.
                    reply.writeNoException();
                    reply.writeStringList(_result2);
                    return true;
                case TRANSACTION_SOF_Login:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString becomes
                    // certPath and the second strPin, matching the order Proxy writes them.
                    _result = SOF_Login(data.readString(), data.readString());
                    reply.writeNoException();
                    // A flag of 1 followed by the object, or 0 alone, lets Proxy return null for a
                    // missing result. The second argument 1 is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_SOF_ExportUserCert:
                    data.enforceInterface(DESCRIPTOR);
                    String _result3 = SOF_ExportUserCert(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;
                case TRANSACTION_SOF_ExportExChangeUserCert:
                    data.enforceInterface(DESCRIPTOR);
                    String _result4 = SOF_ExportExChangeUserCert(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                case TRANSACTION_SOF_GetCertInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // The string is read before the int, matching Proxy's writeString(b64cert)
                    // then writeInt(type); reversing either side would misread both values.
                    String _result5 = SOF_GetCertInfo(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result5);
                    return true;
                case TRANSACTION_SOF_GetCertInfoByOid:
                    data.enforceInterface(DESCRIPTOR);
                    String _result6 = SOF_GetCertInfoByOid(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(_result6);
                    return true;
                case TRANSACTION_SOF_SetSignMethod:
                    data.enforceInterface(DESCRIPTOR);
                    // The long is read with readLong to match Proxy's writeLong; a writeInt on one
                    // side and readLong on the other would consume the wrong number of bytes.
                    _result = SOF_SetSignMethod(data.readLong());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_SOF_GetSignMethod:
                    data.enforceInterface(DESCRIPTOR);
                    // A long result goes into the reply directly, with no presence flag, because a
                    // primitive cannot be null.
                    long _result7 = SOF_GetSignMethod();
                    reply.writeNoException();
                    reply.writeLong(_result7);
                    return true;
                case TRANSACTION_SOF_SignData:
                    data.enforceInterface(DESCRIPTOR);
                    // The input array is read into a local first, so the read order is fixed
                    // regardless of how the call below lists its arguments.
                    byte[] _arg0 = data.createByteArray();
                    // The service gets a fresh ByteBuf for the output. Whatever the client's
                    // buffer held is never sent, so signature works only as an out-parameter.
                    byteBuf2 = new ByteBuf();
                    _result = SOF_SignData(_arg0, byteBuf2);
                    reply.writeNoException();
                    // The ResultBean is written first and the buffer second. Proxy reads the two
                    // flags in this same order, so swapping them would make Proxy parse one object
                    // as the other.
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
                case TRANSACTION_SOF_VerifySignedData:
                    data.enforceInterface(DESCRIPTOR);
                    // The three reads happen left to right: the certificate string, then the plain
                    // data, then the signature bytes, as Proxy writes them.
                    _result = SOF_VerifySignedData(data.readString(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_SOF_SignMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // isWithOrigin is read as an int before the data array, mirroring Proxy's
                    // writeInt then writeByteArray.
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
                case TRANSACTION_SOF_VerifySignedMessage:
                    data.enforceInterface(DESCRIPTOR);
                    // Both arrays come from the request and there is no output buffer, so the
                    // reply holds only the exception header and the ResultBean flag and object.
                    _result = SOF_VerifySignedMessage(data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_SOF_SetEncryptMethod:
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
                case TRANSACTION_SOF_GetEncryptMethod:
                    data.enforceInterface(DESCRIPTOR);
                    // Like SOF_GetSignMethod, the value is written as a bare long.
                    long _result8 = SOF_GetEncryptMethod();
                    reply.writeNoException();
                    reply.writeLong(_result8);
                    return true;
                case TRANSACTION__SOF_symmetricEnc:
                    data.enforceInterface(DESCRIPTOR);
                    // The order is key, input data, algorithm name, then iv. The algorithm name
                    // sits between byte arrays, so its position matters for both ends.
                    byte[] _arg03 = data.createByteArray();
                    byte[] _arg12 = data.createByteArray();
                    String _arg2 = data.readString();
                    byte[] _arg3 = data.createByteArray();
                    // As with the other operations, the output buffer starts empty on the service
                    // side; only its contents after the call travel back.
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
                case TRANSACTION__SOF_symmetricDec:
                    data.enforceInterface(DESCRIPTOR);
                    // Creating the buffer before reading the arguments has no effect on parsing,
                    // because the ByteBuf constructor reads nothing from data.
                    byteBuf = new ByteBuf();
                    // The four reads run left to right in the same order as in symmetricEnc: key,
                    // input, algorithm name, iv.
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
                case TRANSACTION_SOF_EncryptData:
                    data.enforceInterface(DESCRIPTOR);
                    byteBuf2 = new ByteBuf();
                    // The certificate string is read before the data array, matching Proxy's
                    // SOF_EncryptData; the envelope comes back only through byteBuf2.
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
                case TRANSACTION_SOF_DecryptData:
                    data.enforceInterface(DESCRIPTOR);
                    // Only the envelope bytes come from the request; the decrypted output travels
                    // back in byteBuf after the ResultBean.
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
                case TRANSACTION_SOF_SymInit:
                    data.enforceInterface(DESCRIPTOR);
                    // The arguments are read in the order key, algorithm name, iv, padding int,
                    // and the returned long is written bare. Its value passes between the
                    // processes unchanged.
                    long _result9 = SOF_SymInit(data.createByteArray(), data.readString(), data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeLong(_result9);
                    return true;
                case TRANSACTION_SOF_SymUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    byteBuf2 = new ByteBuf();
                    // The long is read before the array, matching Proxy's writeLong(hSymmKey) then
                    // writeByteArray(plainText).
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
                case TRANSACTION_SOF_SymDoFinal:
                    data.enforceInterface(DESCRIPTOR);
                    // Only a long arrives for this call; any output is returned in byteBuf2.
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
                case TRANSACTION_SKF_NakedSignData:
                    data.enforceInterface(DESCRIPTOR);
                    // Same layout as SOF_SignData: one input array in, then a ResultBean flag and
                    // object followed by a buffer flag and buffer.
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
                // Binder's standard descriptor query is answered with DESCRIPTOR alone, without
                // enforceInterface, because the caller does not send a token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Binder.onTransact handles the other system codes and returns false for an
                    // unknown one; a remote Proxy then sees transact return false and may use the
                    // default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation for a binder in another process: each method packs its
         * arguments, makes one synchronous transact call and unpacks the reply. It holds only the
         * remote binder.
         */
        private static class Proxy implements ICertManager {

            /**
             * The binder received by asInterface; it is assigned once in the constructor and used
             * for every call.
             */
            private IBinder mRemote;

            /**
             * Static, so a single fallback is shared by every Proxy in the process. It is written
             * only through Stub.setDefaultImpl, which refuses to replace it once set.
             */
            public static ICertManager sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder, not this wrapper, so passing the result back to
             * asInterface gives a new Proxy for the same service.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token each method writes; it is not read by any shown method.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Every Proxy method follows this pattern: obtain two Parcels, write the token and
             * arguments, transact with flag 0 (a blocking call that waits for the reply), then
             * read the exception header and result.
             */
            public List<String> SOF_GetUserList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the other side did not handle the code, for
                    // example when a service built without this method falls through to
                    // Binder.onTransact.
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_GetUserList, _data, _reply, 0);
                    // The reply is parsed if the call was handled, or if no default is registered.
                    // Example: transact true gives the remote list; transact false with no default
                    // still reads the reply; transact false with a default calls the default.
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception the service side recorded in the
                        // reply header; on success it consumes the header so the payload can be
                        // read.
                        _reply.readException();
                        return _reply.createStringArrayList();
                    }
                    // The fallback runs in this process with the original arguments; no Parcel
                    // data reaches it.
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetUserList();
                } finally {
                    // The finally block returns both Parcels to the pool even if transact or
                    // readException throws; they must not be used after recycle.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_Login(String certPath, String strPin) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // certPath is written before strPin; Stub reads the two strings in that same
                    // order, so the order may not change on one side alone.
                    _data.writeString(certPath);
                    _data.writeString(strPin);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_Login, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Reads the presence flag Stub wrote; a 0 yields null, any other value
                        // means a ResultBean follows and is built from the reply.
                        return _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_Login(certPath, strPin);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String SOF_ExportUserCert(String certPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(certPath);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_ExportUserCert, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_ExportUserCert(certPath);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String SOF_ExportExChangeUserCert(String certPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(certPath);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_ExportExChangeUserCert, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_ExportExChangeUserCert(certPath);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String SOF_GetCertInfo(String b64cert, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(b64cert);
                    // The int follows the string, which is the order Stub's readString then
                    // readInt expects.
                    _data.writeInt(type);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_GetCertInfo, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetCertInfo(b64cert, type);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String SOF_GetCertInfoByOid(String b64cert, String oid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(b64cert);
                    _data.writeString(oid);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_GetCertInfoByOid, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readString();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetCertInfoByOid(b64cert, oid);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SetSignMethod(long SignMethod) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Written as a long to match Stub's readLong.
                    _data.writeLong(SignMethod);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SetSignMethod, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SetSignMethod(SignMethod);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long SOF_GetSignMethod() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_GetSignMethod, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // A bare long follows the header; there is no flag, so this cannot be
                        // null.
                        return _reply.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetSignMethod();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the input array is sent. The signature buffer is not written, so the
                    // service never sees its prior contents.
                    _data.writeByteArray(plainText);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SignData, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The ResultBean flag and object are read before the buffer flag, the
                        // order in which Stub wrote them.
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        // signature must be non-null: when the service returns a buffer (flag
                        // non-zero), its contents are read into the caller's object in place, and
                        // a null signature would throw NullPointerException here.
                        if (_reply.readInt() != 0) {
                            signature.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    // The default receives the caller's buffer directly and fills it, if at all,
                    // in this process.
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SignData(plainText, signature);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(b64cert);
                    _data.writeByteArray(plainText);
                    // Both arrays are written after the certificate string, in the order Stub
                    // passes them: plainText, then signMsg.
                    _data.writeByteArray(signMsg);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_VerifySignedData, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_VerifySignedData(b64cert, plainText, signMsg);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SignMessage(int isWithOrigin, byte[] inData, ByteBuf outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // isWithOrigin is sent as a plain int; this layer gives it no meaning beyond
                    // relaying it.
                    _data.writeInt(isWithOrigin);
                    _data.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SignMessage, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            // The returned buffer is read into outData in place, so outData must
                            // be non-null whenever the service sends a buffer.
                            outData.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SignMessage(isWithOrigin, inData, outData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_VerifySignedMessage(byte[] inData, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(inData);
                    // outData here is an input array sent to the service, not an output; no reply
                    // buffer is read for this call.
                    _data.writeByteArray(outData);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_VerifySignedMessage, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_VerifySignedMessage(inData, outData);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SetEncryptMethod(long encryptMethod) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(encryptMethod);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SetEncryptMethod, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                    } else {
                        return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SetEncryptMethod(encryptMethod);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long SOF_GetEncryptMethod() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_GetEncryptMethod, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return _reply.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_GetEncryptMethod();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean _SOF_symmetricEnc(byte[] SymmKey, byte[] plainText, String symmAlgName, byte[] iv, ByteBuf cipherText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(SymmKey);
                    _data.writeByteArray(plainText);
                    // The algorithm name is written between the plaintext and the iv; Stub reads
                    // the same positions.
                    _data.writeString(symmAlgName);
                    _data.writeByteArray(iv);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION__SOF_symmetricEnc, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            // cipherText is an out-parameter filled from the reply; it must be
                            // non-null when the service sends a buffer.
                            cipherText.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl()._SOF_symmetricEnc(SymmKey, plainText, symmAlgName, iv, cipherText);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean _SOF_symmetricDec(byte[] SymmKey, byte[] cipherText, String symmAlgName, byte[] iv, ByteBuf plainText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(SymmKey);
                    _data.writeByteArray(cipherText);
                    _data.writeString(symmAlgName);
                    _data.writeByteArray(iv);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION__SOF_symmetricDec, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            // plainText receives the decrypted output in place; its earlier
                            // contents are not sent to the service.
                            plainText.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl()._SOF_symmetricDec(SymmKey, cipherText, symmAlgName, iv, plainText);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_EncryptData(String b64cert, byte[] inData, ByteBuf envelope) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(b64cert);
                    // Only the certificate string and the input data go out; the envelope is
                    // filled from the reply.
                    _data.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_EncryptData, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            envelope.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_EncryptData(b64cert, inData, envelope);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_DecryptData(byte[] envelope, ByteBuf outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(envelope);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_DecryptData, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            // outData is filled from the reply only when the buffer flag is
                            // non-zero; otherwise it is left as it was.
                            outData.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_DecryptData(envelope, outData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public long SOF_SymInit(byte[] SymmKey, String symmAlgName, byte[] iv, int padding) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(SymmKey);
                    _data.writeString(symmAlgName);
                    _data.writeByteArray(iv);
                    // padding is written last as an int, after the iv, matching Stub's final
                    // readInt.
                    _data.writeInt(padding);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SymInit, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // The long from the service is returned unchanged; this class does not
                        // track or check it.
                        return _reply.readLong();
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymInit(SymmKey, symmAlgName, iv, padding);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SymUpdate(long hSymmKey, byte[] plainText, ByteBuf cipherText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // hSymmKey is sent first as a long, then the input array.
                    _data.writeLong(hSymmKey);
                    _data.writeByteArray(plainText);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SymUpdate, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            cipherText.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymUpdate(hSymmKey, plainText, cipherText);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SOF_SymDoFinal(long hSymmKey, ByteBuf cipherText) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Only the long is sent; no input data accompanies this call.
                    _data.writeLong(hSymmKey);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SOF_SymDoFinal, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            // cipherText receives the service's buffer in place and must be
                            // non-null when a buffer is returned.
                            cipherText.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SOF_SymDoFinal(hSymmKey, cipherText);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public ResultBean SKF_NakedSignData(byte[] inData, ByteBuf signedData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Same reply layout as SOF_SignData: ResultBean flag and object, then buffer
                    // flag and buffer.
                    _data.writeByteArray(inData);
                    boolean transact = this.mRemote.transact(Stub.TRANSACTION_SKF_NakedSignData, _data, _reply, 0);
                    if (transact || koal.cert.tools.ICertManager.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        ResultBean _result = _reply.readInt() != 0 ? ResultBean.CREATOR.createFromParcel(_reply) : null;
                        if (_reply.readInt() != 0) {
                            signedData.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    return koal.cert.tools.ICertManager.Stub.getDefaultImpl().SKF_NakedSignData(inData, signedData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The first non-null value wins. Example: setDefaultImpl(a) returns true, a later
         * setDefaultImpl(b) returns false and a stays; setDefaultImpl(null) always returns false
         * and changes nothing. The field has no lock, so concurrent first calls are not ordered.
         */
        public static boolean setDefaultImpl(ICertManager iCertManager) {
            if (Proxy.sDefaultImpl != null || iCertManager == null) {
                return false;
            }
            Proxy.sDefaultImpl = iCertManager;
            return true;
        }

        /**
         * May return null when nothing was registered; Proxy checks for null before using it.
         */
        public static ICertManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Through a Proxy the list is rebuilt from the reply; a null written by the service comes back
     * as null.
     */
    List<String> SOF_GetUserList() throws RemoteException;

    /**
     * Both strings are sent as they are; this layer does not change either value.
     */
    ResultBean SOF_Login(String certPath, String strPin) throws RemoteException;

    String SOF_ExportUserCert(String certPath) throws RemoteException;

    String SOF_ExportExChangeUserCert(String certPath) throws RemoteException;

    String SOF_GetCertInfo(String b64cert, int type) throws RemoteException;

    String SOF_GetCertInfoByOid(String b64cert, String oid) throws RemoteException;

    ResultBean SOF_SetSignMethod(long SignMethod) throws RemoteException;

    long SOF_GetSignMethod() throws RemoteException;

    /**
     * signature is an output only: across processes its earlier contents are not sent, and the
     * service's buffer is read into it after the call.
     */
    ResultBean SOF_SignData(byte[] plainText, ByteBuf signature) throws RemoteException;

    ResultBean SOF_VerifySignedData(String b64cert, byte[] plainText, byte[] signature) throws RemoteException;

    /**
     * Same out-parameter rule as SOF_SignData; isWithOrigin is relayed as a plain int.
     */
    ResultBean SOF_SignMessage(int isWithOrigin, byte[] plainText, ByteBuf signature) throws RemoteException;

    ResultBean SOF_VerifySignedMessage(byte[] plainText, byte[] signature) throws RemoteException;

    ResultBean SOF_SetEncryptMethod(long encryptMethod) throws RemoteException;

    long SOF_GetEncryptMethod() throws RemoteException;

    /**
     * cipherText is output only; the key, input, algorithm name and iv are sent in that order.
     */
    ResultBean _SOF_symmetricEnc(byte[] SymmKey,byte[] plainText,String symmAlgName,byte[] iv,ByteBuf cipherText) throws RemoteException;

    ResultBean _SOF_symmetricDec(byte[] SymmKey,byte[] cipherText,String symmAlgName,byte[] iv,ByteBuf plainText) throws RemoteException;

    /**
     * envelope is output only; the certificate string and plainText are the inputs.
     */
    ResultBean SOF_EncryptData(String b64encCert, byte[] plainText, ByteBuf envelope) throws RemoteException;

    ResultBean SOF_DecryptData(byte[] envelope, ByteBuf plainText) throws RemoteException;

    /**
     * Returns a bare long with no presence flag.
     */
    long SOF_SymInit(byte[] SymmKey,String symmAlgName,byte[] iv,int padding) throws RemoteException;

    /**
     * hSymmKey is a plain long relayed as given; cipherText is filled from the reply.
     */
    ResultBean SOF_SymUpdate(long hSymmKey,byte[] plainText,ByteBuf cipherText) throws RemoteException;

    ResultBean SOF_SymDoFinal(long hSymmKey,ByteBuf cipherText) throws RemoteException;

    /**
     * Through a Proxy this has the same out-parameter behavior as SOF_SignData.
     */
    ResultBean SKF_NakedSignData(byte[] plainText, ByteBuf signature) throws RemoteException;

}
