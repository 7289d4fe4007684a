// Stand-in for the stores' in-app billing AIDL interface (com.android.vending.billing.IInAppBillingService, billing
// API v3), which Cafe Bazaar (com.farsitel.bazaar) and Myket (ir.mservices.market) serve from their apps and which the
// app's billing clients (com.bridetia.iab.bazaar.BazaarIabHelper, com.bridetia.iab.myket.IabHelper) bind; the stores
// aren't available here: a plain stand-in with only the calls the clients make. There is no remote proxy, so
// Stub.asInterface gives the in-process service (StoreBillingService's binder) and null for any other binder.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
