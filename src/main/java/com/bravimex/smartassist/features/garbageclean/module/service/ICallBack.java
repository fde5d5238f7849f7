/*
 * Carries progress events from a cleaning service to a listener across processes: the Proxy packs
 * each call into a Parcel behind the interface token, and the Stub on the receiving side checks
 * the token, reads the arguments back in the same order and calls the abstract method. In the same
 * process asInterface hands back the listener itself, so no Parcel is built. The Parcel layout and
 * the transaction codes are the wire contract, so a change must be made on both sides at once.
 */
package com.bravimex.smartassist.features.garbageclean.module.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback a cleaning service reports to. Both sides must agree on the descriptor string
 * and on the transaction numbers below.
 */
public interface ICallBack extends IInterface {

    /** Scan results are ready. */
    void onStart() throws RemoteException;

    /**
     * Carries one int; its meaning is set by the service that sends it.
     */
    void onStateChanged(int state) throws RemoteException;

    /** Running total of the scan. */
    void onSizeUpdate(long size) throws RemoteException;

    /** Clean finished. */
    void onFinish() throws RemoteException;

    /**
     * The three values travel in this order, and the Stub reads them back in the same order.
     */
    void onStatsUpdate(long total, long system, long uninstall) throws RemoteException;

    /** Clean progress and the path just cleaned. */
    void onMessage(int progress, String path) throws RemoteException;

    abstract class Stub extends Binder implements ICallBack {
        private static final String DESCRIPTOR =
                "com.bravimex.smartassist.features.garbageclean.module.service.ICallBack";

        /**
         * Registers this object under the descriptor, so queryLocalInterface can return it to
         * same-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the local implementation and skips marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICallBack) {
                return (ICallBack) iin;
            }
            // Any other binder is wrapped so calls on it are marshalled through transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // This code answers the descriptor query without an interface check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStart:
                    // Checks the token that Proxy.obtain wrote first; a mismatch throws
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    onStart();
                    break;
                case TRANSACTION_onStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onStateChanged(data.readInt());
                    break;
                case TRANSACTION_onSizeUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    onSizeUpdate(data.readLong());
                    break;
                case TRANSACTION_onFinish:
                    data.enforceInterface(DESCRIPTOR);
                    onFinish();
                    break;
                case TRANSACTION_onStatsUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads match the write order
                    // total, system, uninstall.
                    onStatsUpdate(data.readLong(), data.readLong(), data.readLong());
                    break;
                case TRANSACTION_onMessage:
                    data.enforceInterface(DESCRIPTOR);
                    onMessage(data.readInt(), data.readString());
                    break;
                default:
                    // Unknown codes fall to Binder, which answers its standard ones and returns
                    // false otherwise.
                    return super.onTransact(code, data, reply, flags);
            }
            // Proxy.call reads this header with readException before returning.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICallBack {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStart() throws RemoteException {
                // onStart and onFinish send the token alone.
                call(TRANSACTION_onStart, obtain());
            }

            @Override
            public void onStateChanged(int state) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(state);
                call(TRANSACTION_onStateChanged, data);
            }

            @Override
            public void onSizeUpdate(long size) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(size);
                call(TRANSACTION_onSizeUpdate, data);
            }

            @Override
            public void onFinish() throws RemoteException {
                call(TRANSACTION_onFinish, obtain());
            }

            @Override
            public void onStatsUpdate(long total, long system, long uninstall) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(total);
                data.writeLong(system);
                data.writeLong(uninstall);
                call(TRANSACTION_onStatsUpdate, data);
            }

            @Override
            public void onMessage(int progress, String path) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(progress);
                data.writeString(path);
                call(TRANSACTION_onMessage, data);
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                // The token goes in before any argument, matching the enforceInterface check that
                // opens every handled case.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Blocking two-way call; readException rethrows what the other side raised. */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes a two-way call: the caller blocks until the Stub has run the
                    // method and replied.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels are recycled even when transact throws; data comes from the
                    // caller, so it must not be used after this call.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /** Codes are positional, counting from FIRST_CALL_TRANSACTION. */
        static final int TRANSACTION_onStart = Binder.FIRST_CALL_TRANSACTION + 0;
        /**
         * Inserting or reordering a method shifts these numbers, and a peer built with the old
         * numbers would then run the wrong method.
         */
        static final int TRANSACTION_onStateChanged = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSizeUpdate = Binder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onFinish = Binder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onStatsUpdate = Binder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onMessage = Binder.FIRST_CALL_TRANSACTION + 5;
    }
}
