/*
 * Carries download lifecycle events (started, progress, complete, failed) across a Binder
 * boundary. A receiver subclasses DownloadCallbackStub, whose onTransact unpacks each incoming
 * Parcel and calls the matching method. A sender gets the interface through asInterface: in the
 * same process that is the local object itself, otherwise a DownloadCallbackProxy that packs the
 * arguments and calls transact. Both sides must agree on DESCRIPTOR, on the transaction codes 1 to
 * 4, and on the order in which arguments are written and read.
 */
package download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloadCallback extends IInterface {
    void onDownloadComplete(String url) throws RemoteException;

    void onDownloadFailed(String url) throws RemoteException;

    void onDownloadProgress(String url, int index, int progress) throws RemoteException;

    void onDownloadStarted(String url) throws RemoteException;

    public static abstract class DownloadCallbackStub extends Binder implements DownloadCallback {
        /**
         * Interface token that every proxy call writes first and that enforceInterface checks in
         * onTransact; the stub also returns it for INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.dorrefen.fastsaver.IDownloadCallback";
        public DownloadCallbackStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // same-process callers of asInterface skip the proxy and the Parcel copying.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloadCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            // A null or non-matching local interface means the binder lives in another process, so
            // calls are marshalled through a proxy.
            if (local == null || !(local instanceof DownloadCallback)) {
                return new DownloadCallbackProxy(iBinder);
            }
            return (DownloadCallback) local;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes map to methods as 1 started, 2 complete, 3 progress and 4 failed; the proxy
            // below uses the same numbers, so renumbering one side alone would route events to the
            // wrong method.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // INTERFACE_TRANSACTION: reply with the interface descriptor
                                if (code == INTERFACE_TRANSACTION) {
                                    reply.writeString(DESCRIPTOR);
                                    return true;
                                }
                                return super.onTransact(code, data, reply, flags);
                            }
                            // Code 5 checks the token and consumes one string argument, but calls
                            // no method before replying.
                            data.enforceInterface(DESCRIPTOR);
                            data.readString();
                        } else {
                            data.enforceInterface(DESCRIPTOR);
                            onDownloadFailed(data.readString());
                        }
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the string and the two ints
                        // are read in the order the proxy writes url, index and progress.
                        onDownloadProgress(data.readString(), data.readInt(), data.readInt());
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    onDownloadComplete(data.readString());
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                onDownloadStarted(data.readString());
            }
            // The empty exception header tells the caller's readException that the call finished
            // normally.
            reply.writeNoException();
            return true;
        }

        public static final class DownloadCallbackProxy implements DownloadCallback {
            public IBinder mRemote;

            public DownloadCallbackProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDownloadStarted(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    data.writeString(url);
                    // Flag 0 makes this a blocking two-way call: the thread waits until the
                    // receiver's onTransact has run and filled reply.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows on this side any exception the receiver recorded in the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadComplete(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    data.writeString(url);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadFailed(String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    data.writeString(url);
                    // Failed uses code 4, not 3, because 3 is the progress transaction.
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadProgress(String url, int index, int progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadCallbackStub.DESCRIPTOR);
                    data.writeString(url);
                    data.writeInt(index);
                    data.writeInt(progress);
                    // Code 3 must match the progress branch in onTransact, which reads the two
                    // ints in this same order.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
