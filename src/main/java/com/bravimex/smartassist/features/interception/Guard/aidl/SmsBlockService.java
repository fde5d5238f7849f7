/*
 * Defines a two-call binder interface, with a Stub that a server subclasses and a Proxy that
 * clients receive. A client passes a binder to asInterface, then calls isBlocked or setSettings.
 * The Proxy writes the interface token and the arguments into a parcel, transacts with the
 * matching code, then reads back any exception and the result. On the serving side, onTransact
 * checks the token, reads the same arguments in the same order, calls the subclass's method and
 * writes the reply. The token, the codes and the argument order must agree on both sides, or calls
 * are rejected or misread.
 */
package com.bravimex.smartassist.features.interception.Guard.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface SmsBlockService extends IInterface {
    abstract class Stub extends Binder implements SmsBlockService {
        private static final String DESCRIPTOR = "com.bravimex.interception.aidl.ISmsBlockService";
        /**
         * onTransact switches on the literals 1 and 2, so changing these numbers also means
         * changing those cases.
         */
        static final int TRANSACTION_isBlocked = 1;
        static final int TRANSACTION_setSettings = 2;

        private static class Proxy implements SmsBlockService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBlocked(String address) throws RemoteException {
                // Both parcels come from the pool and are returned in finally, so they are
                // recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(address);
                    remote.transact(TRANSACTION_isBlocked, data, reply, 0);
                    // Rethrows here any exception the remote method reported, before the result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSettings(Map settings) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The map is written untyped and the stub reads it back with readHashMap, so
                    // its keys and values must be types a Parcel can write.
                    data.writeMap(settings);
                    remote.transact(TRANSACTION_setSettings, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static SmsBlockService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }

            // If the binder lives in this process, the object itself is returned and calls skip
            // parceling; otherwise a Proxy wraps the binder.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return null != localInterface && localInterface instanceof SmsBlockService
                    ? (SmsBlockService) localInterface : new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;

            switch (code) {
                case 1: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);

                    int blocked = isBlocked(data.readString());

                    reply.writeNoException();
                    reply.writeInt(blocked);
                    result = true;
                    break;
                }

                case 2: {
                    data.enforceInterface(DESCRIPTOR);

                    setSettings(data.readHashMap(getClass().getClassLoader()));

                    reply.writeNoException();
                    result = true;
                    break;
                }

                // This code asks for the descriptor, which lets a client check which interface the
                // binder implements.
                case Stub.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    result = true;
                    break;
                }

                default: {
                    // Binder handles its own system codes and returns false for the rest.
                    result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }

            return result;
        }
    }

    int isBlocked(String phoneNumber) throws RemoteException;

    void setSettings(Map setting) throws RemoteException;
}
