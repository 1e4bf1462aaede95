/*
 * Stands in for the office app's (WPS Office) cn.wps.moffice.client.OfficeEventListener: the
 * office app asks the client app whether an action is allowed and lets it open, save and close
 * the documents. A binder interface in AIDL style; Stub.asInterface hands back the local object.
 */
package cn.wps.moffice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OfficeEventListener extends IInterface {
    boolean isActionAllowed(String path, ActionType actionType) throws RemoteException;

    /** The office app saves a document: its bytes come in through inputStream. Returns 0 or -1. */
    int onSaveFile(OfficeInputStream inputStream, String path) throws RemoteException;

    /** The office app opens a document: the client writes its bytes to outputStream. Returns 0 or -1. */
    int onOpenFile(String path, OfficeOutputStream outputStream) throws RemoteException;

    boolean isValidPackage(String packageName, String otherPackageName) throws RemoteException;

    int onCloseFile() throws RemoteException;

    abstract class Stub extends Binder implements OfficeEventListener {
        private static final String DESCRIPTOR = "cn.wps.moffice.client.OfficeEventListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeEventListener asInterface(IBinder binder) {
            return binder == null ? null : (OfficeEventListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
