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
        /**
         * The stub and the proxy must use the same string, because enforceInterface rejects any
         * incoming parcel whose interface token differs.
         */
        private static final String DESCRIPTOR = "com.dorrefen.fastsaver.IDownloadBinder";
        public static final int TRANSACTION_registerCallback = 1;
        public static final int TRANSACTION_unregisterCallback = 2;

        public DownloadBinderStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder in this process comes back as the local object itself, so calls skip parceling.
         * Any other binder is wrapped in a proxy, and a null binder yields null.
         */
        public static IDownloadService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDownloadService)) {
                return new DownloadBinderProxy(iBinder);
            }
            return (IDownloadService) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Codes 1 and 2 must stay in step with the codes the proxy passes to transact. Unknown
            // codes go to Binder's default handling.
            if (i != 1) {
                if (i != 2) {
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    if (i == 1598968902) {
                        parcel2.writeString(DESCRIPTOR);
                        return true;
                    }
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                parcel.enforceInterface(DESCRIPTOR);
                unregisterCallback(DownloadCallback.DownloadCallbackStub.asInterface(parcel.readStrongBinder()));
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                registerCallback(DownloadCallback.DownloadCallbackStub.asInterface(parcel.readStrongBinder()));
            }
            // The success header is written only after the call returns normally, so the caller's
            // readException has something to consume.
            parcel2.writeNoException();
            return true;
        }

        public static final class DownloadBinderProxy implements IDownloadService {
            public static IDownloadService defaultImpl;
            public IBinder mRemote;

            public DownloadBinderProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // download.ipc.IDownloadService
            public void registerCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DownloadBinderStub.DESCRIPTOR);
                    obtain.writeStrongBinder(downloadCallback != null ? downloadCallback.asBinder() : null);
                    // Flag 0 makes the call wait for the reply. transact returns false when the
                    // receiver did not handle the code. Only then, and only if a default
                    // implementation is set, is the call served locally.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0) && DownloadBinderStub.getDefaultImpl() != null) {
                        DownloadBinderStub.getDefaultImpl().registerCallback(downloadCallback);
                    } else {
                        obtain2.readException();
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // download.ipc.IDownloadService
            public void unregisterCallback(DownloadCallback downloadCallback) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DownloadBinderStub.DESCRIPTOR);
                    obtain.writeStrongBinder(downloadCallback != null ? downloadCallback.asBinder() : null);
                    if (!this.mRemote.transact(2, obtain, obtain2, 0) && DownloadBinderStub.getDefaultImpl() != null) {
                        DownloadBinderStub.getDefaultImpl().unregisterCallback(downloadCallback);
                    } else {
                        obtain2.readException();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Once a default is stored, any further call throws, whatever the argument. Passing null
         * stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IDownloadService iDownloadService) {
            if (DownloadBinderProxy.defaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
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
