package com.farsitel.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Bazaar app store's update-check interface (the class its AIDL file generates):
 * the store's service answers the version code it offers for a package. Stub is the service side;
 * asInterface gives the caller the service that the bound binder holds.
 */
public interface IUpdateCheckService extends IInterface {

    long getVersionCode(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateCheckService {
        private static final String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUpdateCheckService asInterface(IBinder obj) {
            return obj == null ? null : (IUpdateCheckService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
