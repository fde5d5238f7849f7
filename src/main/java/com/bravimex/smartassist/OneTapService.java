/*
 * Defines a Binder IPC interface with four calls: one that starts something and three that return
 * a status, a cache size and a clean size. Stub is the service-side base: its onTransact reads a
 * transaction code, checks the interface token, calls the matching method of the subclass and
 * writes the result into the reply parcel. Proxy is the client side: it writes the token into a
 * parcel, sends it with the matching code, then reads back an exception header and the result.
 * asInterface chooses between a same-process object and a Proxy. Both sides must agree on the
 * descriptor string and the transaction codes.
 */
package com.bravimex.smartassist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OneTapService extends IInterface {

    void init() throws RemoteException;

    int getStatus() throws RemoteException;

    long getCacheSize() throws RemoteException;

    long getCleanSize() throws RemoteException;

    abstract class Stub extends Binder implements OneTapService {
        /**
         * A null binder gives null. queryLocalInterface returns the service object itself when it
         * lives in this process under this descriptor, so calls skip parceling; otherwise the
         * binder is wrapped in a Proxy.
         */
        public static OneTapService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.bravimex.smartassist.IOneTapAidlInterface");
            if (((iin != null) && (iin instanceof OneTapService))) {
                return ((OneTapService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query by writing the interface name, so a caller can check
                // which interface the binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.bravimex.smartassist.IOneTapAidlInterface");
                    return true;
                }
                case TRANSACTION_start: {
                    // enforceInterface checks the token the Proxy wrote first and throws
                    // SecurityException on a mismatch, before any service code runs.
                    data.enforceInterface("com.bravimex.smartassist.IOneTapAidlInterface");
                    this.init();
                    // The reply carries the no-exception header first and then the result, which
                    // is the order in which the Proxy reads them.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface("com.bravimex.smartassist.IOneTapAidlInterface");
                    int _result = this.getStatus();
                    // Status reply: the header, then one int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStartTime: {
                    data.enforceInterface("com.bravimex.smartassist.IOneTapAidlInterface");
                    long _result = this.getCacheSize();
                    // Cache-size reply: the header, then one long.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_getDuration: {
                    data.enforceInterface("com.bravimex.smartassist.IOneTapAidlInterface");
                    long _result = this.getCleanSize();
                    // Clean-size reply: the header, then one long.
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }
            }
            // Codes not handled above go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements OneTapService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravimex.smartassist.IOneTapAidlInterface");
                    // Flags 0 makes the call synchronous, so it blocks until the reply comes back;
                    // readException rethrows an exception the service reported.
                    remote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravimex.smartassist.IOneTapAidlInterface");
                    remote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    // Reads the int only after the exception header, in the order the Stub wrote
                    // them.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCacheSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravimex.smartassist.IOneTapAidlInterface");
                    remote.transact(Stub.TRANSACTION_getStartTime, _data, _reply, 0);
                    _reply.readException();
                    // Reads a long after the header, matching the Stub's writeLong for this code.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getCleanSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.bravimex.smartassist.IOneTapAidlInterface");
                    remote.transact(Stub.TRANSACTION_getDuration, _data, _reply, 0);
                    _reply.readException();
                    // Reads a long after the header, matching the Stub's writeLong for this code.
                    return _reply.readLong();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION: start maps to init, getState to getStatus,
         * getStartTime to getCacheSize and getDuration to getCleanSize. Changing a number on one
         * side only sends calls to the wrong method.
         */
        static final int TRANSACTION_start = Binder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getState = Binder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getStartTime = Binder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getDuration = Binder.FIRST_CALL_TRANSACTION + 3;

    }
}
