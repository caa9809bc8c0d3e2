/*
 * Lets a client register and unregister a DownloadCallback with a download service over Binder.
 * The client goes through asInterface and gets either the stub itself in the same process or a
 * DownloadBinderProxy, which sends the callback's binder in a Parcel. The service subclasses
 * DownloadBinderStub, whose onTransact turns that binder back into a DownloadCallback and calls
 * registerCallback or unregisterCallback. A static default implementation, which can be set only
 * once, receives calls that the remote binder reports as not handled.
 */
package download.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
    void registerCallback(DownloadCallback downloadCallback) throws RemoteException;

    void unregisterCallback(DownloadCallback downloadCallback) throws RemoteException;

    public static abstract class DownloadBinderStub extends Binder implements IDownloadService {
        private static final String DESCRIPTOR = "com.dorrefen.fastsaver.IDownloadBinder";
        /**
         * Transaction codes shared by proxy and stub: 1 registers a callback and 2 unregisters
         * one.
         */
        public static final int TRANSACTION_registerCallback = 1;
        public static final int TRANSACTION_unregisterCallback = 2;

        public DownloadBinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            // Without a matching local object the service is remote, so calls go through the
            // proxy.
            if (local == null || !(local instanceof IDownloadService)) {
                return new DownloadBinderProxy(iBinder);
            }
            return (IDownloadService) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_registerCallback) {
                if (code != TRANSACTION_unregisterCallback) {
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    if (code == INTERFACE_TRANSACTION) {
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                // asInterface returns null for a null binder, returns the original object when the
                // callback lives in this process, and otherwise wraps it in a
                // DownloadCallbackProxy, so the service can call back across processes.
                unregisterCallback(DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder()));
            } else {
                data.enforceInterface(DESCRIPTOR);
                registerCallback(DownloadCallback.DownloadCallbackStub.asInterface(data.readStrongBinder()));
            }
            reply.writeNoException();
            return true;
        }

        public static final class DownloadBinderProxy implements IDownloadService {
            /**
             * Process-wide fallback, installed by setDefaultImpl and read through getDefaultImpl.
             */
            public static IDownloadService defaultImpl;
            public IBinder mRemote;

            public DownloadBinderProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void registerCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadBinderStub.DESCRIPTOR);
                    // Only the callback's binder crosses the boundary; a null callback is sent as
                    // a null binder and arrives as null.
                    data.writeStrongBinder(downloadCallback != null ? downloadCallback.asBinder() : null);
                    // transact returns false when the receiver did not handle the code. In that
                    // case the call is replayed on the default implementation with the original
                    // callback, if one exists; otherwise the reply is read as usual.
                    if (!this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0) && DownloadBinderStub.getDefaultImpl() != null) {
                        DownloadBinderStub.getDefaultImpl().registerCallback(downloadCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DownloadBinderStub.DESCRIPTOR);
                    data.writeStrongBinder(downloadCallback != null ? downloadCallback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0) && DownloadBinderStub.getDefaultImpl() != null) {
                        DownloadBinderStub.getDefaultImpl().unregisterCallback(downloadCallback);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IDownloadService iDownloadService) {
            // Installation is one-time: once a default exists, any further call throws, even a
            // call with null.
            if (DownloadBinderProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            // A null argument leaves no default set and returns false, so a later call may still
            // install one.
            if (iDownloadService != null) {
                DownloadBinderProxy.defaultImpl = iDownloadService;
                return true;
            }
            return false;
        }

        public static IDownloadService getDefaultImpl() {
            return DownloadBinderProxy.defaultImpl;
        }
    }
}
