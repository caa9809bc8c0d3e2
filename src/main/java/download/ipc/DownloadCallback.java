package download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {
    void onDownloadComplete(String str) throws RemoteException;

    void onDownloadFailed(String str) throws RemoteException;

    void onDownloadProgress(String str, int i, int i2) throws RemoteException;

    void onDownloadStarted(String str) throws RemoteException;

    /**
     * This is the receiving side of the callback channel. Incoming codes 1 to 4 map to started,
     * complete, progress and failed, matching the codes the proxy below sends.
     */
    public static abstract class DownloadCallbackStub extends Binder implements DownloadCallback {
        /**
         * This must match the token the proxy writes, or enforceInterface on this side rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.dorrefen.fastsaver.IDownloadCallback";
        public static final int defaultResult;

        static {
            defaultResult = 0;
        }

        public DownloadCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in this process comes back as the local object, and a remote one gets a proxy.
         * A null binder stays null.
         */
        public static DownloadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DownloadCallback)) {
                return new DownloadCallbackProxy(iBinder);
            }
            return (DownloadCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public final IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i != 4) {
                            if (i != 5) {
                                // INTERFACE_TRANSACTION: reply with the interface descriptor
                                if (i == 1598968902) {
                                    parcel2.writeString(DESCRIPTOR);
                                    return true;
                                }
                                return super.onTransact(i, parcel, parcel2, i2);
                            }
                            parcel.enforceInterface(DESCRIPTOR);
                            parcel.readString();
                        } else {
                            parcel.enforceInterface(DESCRIPTOR);
                            onDownloadFailed(parcel.readString());
                        }
                    } else {
                        parcel.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the string is read before the
                        // two ints. That matches the write order in the proxy's
                        // onDownloadProgress.
                        onDownloadProgress(parcel.readString(), parcel.readInt(), parcel.readInt());
                    }
                } else {
                    parcel.enforceInterface(DESCRIPTOR);
                    onDownloadComplete(parcel.readString());
                }
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                onDownloadStarted(parcel.readString());
            }
            // Every handled code replies with a success header, which the proxy's readException
            // then consumes.
            parcel2.writeNoException();
            return true;
        }

        /**
         * This is the sending side. Each method writes the token, then its arguments, then blocks
         * on transact with flag 0 until the receiver replies.
         */
        public static final class DownloadCallbackProxy implements DownloadCallback {
            public IBinder mRemote;

            public DownloadCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // download.ipc.DownloadCallback
            public void onDownloadStarted(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    obtain.writeString(str);
                    // readException follows every transact, so an exception written by the
                    // receiver is rethrown to the caller here.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0)) {
                        int result = DownloadCallbackStub.defaultResult;
                    }
                    obtain2.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // download.ipc.DownloadCallback
            public void onDownloadComplete(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (!this.mRemote.transact(2, obtain, obtain2, 0)) {
                        int result = DownloadCallbackStub.defaultResult;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // download.ipc.DownloadCallback
            public void onDownloadFailed(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    obtain.writeString(str);
                    if (!this.mRemote.transact(4, obtain, obtain2, 0)) {
                        int result = DownloadCallbackStub.defaultResult;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // download.ipc.DownloadCallback
            public void onDownloadProgress(String str, int i, int i2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The writes must stay in the order string, int, int, because the receiver
                    // reads them back by position, with no field names.
                    obtain.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    obtain.writeInt(i2);
                    // Code 3 means progress here and in onTransact. The other methods use 1, 2 and
                    // 4.
                    if (!this.mRemote.transact(3, obtain, obtain2, 0)) {
                        int result = DownloadCallbackStub.defaultResult;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
