/*
 * A Binder that acts as its own IInterface under a descriptor and passes incoming transactions to
 * onTransactOther once its own checks are done.
 */
package app.eval;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {
    public BinderStub(String str) {
        attachInterface(this, str);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean z = false;
        if (i > 16777215) {
            z = super.onTransact(i, parcel, parcel2, i2);
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        // If the base class handled a high code, onTransactOther is skipped; for low codes z stays
        // false, so onTransactOther always runs after the token check.
        return z || onTransactOther(i, parcel, parcel2);
    }

    public boolean onTransactOther(int i, Parcel parcel, Parcel parcel2) throws RemoteException {
        throw null;
    }
}
