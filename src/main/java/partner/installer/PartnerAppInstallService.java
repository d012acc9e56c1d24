/*
 * Binder interface to a separate installer service that takes APK content URIs and answers with an
 * int status. The nested proxy marshals each call into a Parcel with the interface descriptor and
 * its arguments. It then sends a numbered transaction (1 getVersion, 2 installSingle, 3
 * installMultiple), rethrows any exception the service reported, and reads the int result. Parcels
 * are obtained for each call and recycled in finally, and the service side must use the same
 * descriptor and transaction codes.
 */
package partner.installer;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PartnerAppInstallService extends IInterface {

    /**
     * Sends all URIs in one call, and the installer uses it whenever the service reports version 2
     * or higher.
     */
    int installMultiple(Uri[] uris) throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * Sends one URI, and the installer uses it only when the service version is below 2.
     */
    int installSingle(Uri uri) throws RemoteException;

    abstract class PartnerInstallStub extends Binder implements PartnerAppInstallService {
        public static final int defaultCode;

        static {
            defaultCode = 0;
        }

        public static final class PartnerInstallProxy implements PartnerAppInstallService {

            /**
             * Binder that every call transacts on, and asBinder returns it unchanged.
             */
            public final IBinder remote;

            public PartnerInstallProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // PartnerAppInstallService
            public final int installMultiple(Uri[] uris) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The descriptor lets the receiving side reject a parcel meant for another
                    // interface, so it must equal the string the service checks.
                    data.writeInterfaceToken("com.orange.update.IPartnerAppInstallService");
                    // writeTypedArray writes the length and then each Uri, and a null array is
                    // written as length -1.
                    data.writeTypedArray(uris, 0);
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int i = defaultCode;
                    }
                    // readException rethrows an exception that the service wrote into the reply,
                    // so the int is read only after a normal return.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both parcels return to the pool even when the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // PartnerAppInstallService
            public final int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.orange.update.IPartnerAppInstallService");
                    // getVersion sends no arguments beyond the descriptor.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int i = defaultCode;
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // PartnerAppInstallService
            public final int installSingle(Uri uri) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.orange.update.IPartnerAppInstallService");
                    // A leading 1 or 0 tells the service whether a Uri follows, so a null argument
                    // can be told apart from a value.
                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int i = defaultCode;
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
