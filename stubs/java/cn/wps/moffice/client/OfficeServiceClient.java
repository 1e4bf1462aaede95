/*
 * Stands in for the office app's (WPS Office) cn.wps.moffice.client.OfficeServiceClient: what the
 * client app's bound service returns to the office app. A binder interface in AIDL style;
 * Stub.asInterface hands back the local object.
 */
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeServiceClient extends IInterface {
    OfficeAuthorization getAuthorization() throws RemoteException;

    OfficeEventListener getOfficeEventListener() throws RemoteException;

    abstract class Stub extends Binder implements OfficeServiceClient {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeServiceClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeServiceClient asInterface(IBinder binder) {
            return binder == null ? null : (OfficeServiceClient) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
