/*
 * Stands in for the office app's (WPS Office) cn.wps.moffice.client.OfficeAuthorization: the
 * client app's authorization for the office app. A binder interface in AIDL style; the office
 * app and the client here share one process, so Stub.asInterface hands back the local object.
 */
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeAuthorization extends IInterface {
    /** name[0] receives the authorization text; returns 0 when authorized. */
    int getAuthorization(String[] name) throws RemoteException;

    abstract class Stub extends Binder implements OfficeAuthorization {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeAuthorization";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeAuthorization asInterface(IBinder binder) {
            return binder == null ? null : (OfficeAuthorization) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
