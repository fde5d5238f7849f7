/*
 * Carries commands from a client to the one-app clean service, with ICallBack listeners for its
 * progress. The Proxy writes the token and at most one argument, a package name for cleanPath or a
 * callback binder for the two callback calls, then blocks on transact; the Stub checks the token
 * once, dispatches by code and replies with the exception header plus 1 or 0 for isCleaning. The
 * codes and this layout form the contract both sides must share.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the one-app clean service: cleanPath scans the named package, startClean
 * cleans what it found, stopClean cancels the scan and isCleaning reports a running scan.
 */
public interface ISpecialCleanService extends IInterface {

    boolean isCleaning() throws RemoteException;

    void startClean() throws RemoteException;

    void stopClean() throws RemoteException;

    void cleanPath(String packageName) throws RemoteException;

    void registerCallBack(ICallBack callBack) throws RemoteException;

    void unregisterCallBack(ICallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements ISpecialCleanService {
        private static final String DESCRIPTOR =
                "com.bravimex.smartassist.features.garbageclean.module.service.ISpecialCleanService";

        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface can return it to
            // same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISpecialCleanService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the local implementation and skips marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISpecialCleanService) {
                return (ISpecialCleanService) iin;
            }
            // A remote binder is wrapped so each call goes through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the six of this interface go to Binder before any token check, so the
            // default branch below is reached by unregisterCallBack alone.
            if (code < TRANSACTION_isCleaning || code > TRANSACTION_unregisterCallBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Written back only for isCleaning; the other codes reply with the header alone.
            boolean result = false;
            switch (code) {
                case TRANSACTION_isCleaning:
                    result = isCleaning();
                    break;
                case TRANSACTION_startClean:
                    startClean();
                    break;
                case TRANSACTION_stopClean:
                    stopClean();
                    break;
                case TRANSACTION_cleanPath:
                    // Reads the one string the Proxy wrote after the token for cleanPath; a null
                    // name written there reads back as null.
                    cleanPath(data.readString());
                    break;
                case TRANSACTION_registerCallBack:
                    // A same-process binder becomes the listener itself, a remote one a Proxy, and
                    // null stays null.
                    registerCallBack(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unregisterCallBack(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            // The exception header goes before the result, because the proxy reads it first.
            reply.writeNoException();
            if (code == TRANSACTION_isCleaning) {
                // Example: while a scan runs the reply is the header and then 1, which the Proxy's
                // != 0 test turns into true.
                reply.writeInt(result ? 1 : 0);
            }
            return true;
        }

        private static class Proxy implements ISpecialCleanService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isCleaning() throws RemoteException {
                return call(TRANSACTION_isCleaning, null, null) != 0;
            }

            @Override
            public void startClean() throws RemoteException {
                call(TRANSACTION_startClean, null, null);
            }

            @Override
            public void stopClean() throws RemoteException {
                call(TRANSACTION_stopClean, null, null);
            }

            @Override
            public void cleanPath(String packageName) throws RemoteException {
                // The package name is passed through unchanged; call writes it for this code
                // alone.
                call(TRANSACTION_cleanPath, packageName, null);
            }

            @Override
            public void registerCallBack(ICallBack callBack) throws RemoteException {
                // Callback calls leave the name argument null, since call ignores it for these
                // codes.
                call(TRANSACTION_registerCallBack, null, callBack);
            }

            @Override
            public void unregisterCallBack(ICallBack callBack) throws RemoteException {
                call(TRANSACTION_unregisterCallBack, null, callBack);
            }

            /** Blocking two-way call; returns the int result of isCleaning, 0 for the others. */
            private int call(int code, String packageName, ICallBack callBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The else-if keeps the layout to at most one argument: a string for
                    // cleanPath, a binder for register and unregister (the two highest codes),
                    // nothing for the rest.
                    if (code == TRANSACTION_cleanPath) {
                        data.writeString(packageName);
                    } else if (code >= TRANSACTION_registerCallBack) {
                        // A null callback is sent as a null binder.
                        data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // The header is read first, matching the Stub's write order, then the int for
                    // isCleaning.
                    return code == TRANSACTION_isCleaning ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /** Codes are positional, counting from FIRST_CALL_TRANSACTION. */
        static final int TRANSACTION_isCleaning = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_startClean = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stopClean = Binder.FIRST_CALL_TRANSACTION + 2;
        /**
         * cleanPath sits between stopClean and registerCallBack; moving any method renumbers the
         * ones after it on both sides.
         */
        static final int TRANSACTION_cleanPath = Binder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerCallBack = Binder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterCallBack = Binder.FIRST_CALL_TRANSACTION + 5;
    }
}
