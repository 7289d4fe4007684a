// Stand-in for Cafe Bazaar's update-check AIDL interface (com.farsitel.bazaar.IUpdateCheckService), which the app
// carries as AIDL and which isn't available here: a plain stand-in. Without the Bazaar app nothing can be bound, so
// asInterface gives only an in-process service (a Stub, as a test may bind for Bazaar's update service; none in the
// app) and null otherwise.
package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateCheckService extends IInterface {

    int getVersionCode(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateCheckService {

        public Stub() {
            attachInterface(this, "com.farsitel.bazaar.IUpdateCheckService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IUpdateCheckService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface("com.farsitel.bazaar.IUpdateCheckService");
            return local instanceof IUpdateCheckService ? (IUpdateCheckService) local : null;
        }
    }
}
