/*
 * Binder stub handed to the office app that exposes one DocAuthorization and one DocEventListener.
 * Both are built in the constructor from the same service argument, and each getter returns that
 * same instance on every call.
 */
package com.dravaria.document;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;
import cn.wps.moffice.client.OfficeEventListener;
import cn.wps.moffice.client.OfficeServiceClient;

final class DocServiceClient extends OfficeServiceClient.Stub {

	private DocAuthorization authorization = null;
	private DocEventListener eventListener =  null;

	public DocServiceClient(MOfficeClientService mOfficeClientService) {
        authorization = new DocAuthorization(mOfficeClientService);
        eventListener = new DocEventListener(mOfficeClientService);
    }

	public final OfficeAuthorization getAuthorization() throws RemoteException {
		return authorization;
	}

	public final OfficeEventListener getOfficeEventListener() throws RemoteException {
		return eventListener;
	}
}
