/*
 * Binder stub for the office app's authorization query; it writes an empty string into slot 0 of
 * the caller's array and returns 0.
 */
package com.dravaria.document;

import android.os.RemoteException;

import cn.wps.moffice.client.OfficeAuthorization;

final class DocAuthorization extends OfficeAuthorization.Stub {

	public DocAuthorization(MOfficeClientService mOfficeClientService) {
	}

	public final int getAuthorization(String[] name) throws RemoteException {
		name[0] = "";
		return 0;
	}

}
