/*
 * Defines a one-method Binder interface that sends an integer code and an optional bundle across
 * processes. The stub receives incoming transactions and calls its own send, while the proxy
 * writes the same layout and transacts to a remote binder. asInterface picks between them,
 * returning the local object when the binder lives in this process.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface yh0
extends IInterface {
    String DESCRIPTOR = "yh0";

    public void send(int code, Bundle bundle) throws RemoteException;

    public static abstract class Stub
    extends Binder
    implements yh0 {
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // same-process callers skip marshaling.
            this.attachInterface((IInterface)this, DESCRIPTOR);
        }

        public static yh0 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof yh0) {
                return (yh0)iInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // User transaction codes from the first to the last call code must carry the matching
            // interface token; system codes skip this check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // 1598968902 is the interface descriptor query transaction
            if (code != 1598968902) {
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                int value = data.readInt();
                // A following int of 0 means no bundle was written; any nonzero value means a
                // bundle is parceled next, mirroring the proxy's marker.
                Bundle bundle = data.readInt() != 0 ? (Bundle)Bundle.CREATOR.createFromParcel(data) : null;
                this.send(value, bundle);
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static final class Proxy
        implements yh0 {
            public final IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void send(int code, Bundle bundle) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(code);
                    if (bundle != null) {
                        parcel.writeInt(1);
                        bundle.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flag 1 makes this a one-way call: transact returns without waiting, and no
                    // reply parcel is used.
                    this.remote.transact(1, parcel, null, 1);
                    return;
                }
                finally {
                    parcel.recycle();
                }
            }
        }
    }
}
