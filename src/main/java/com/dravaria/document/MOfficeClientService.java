/*
 * Service that gives every binding client the one DocServiceClient binder. The binder is created
 * in onCreate, so each onBind on this instance returns the same object.
 */
package com.dravaria.document;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 供WPS绑定的服务: 返回文档权限与文档读写的回调(DocServiceClient)
 */
public class MOfficeClientService extends Service {

    private DocServiceClient serviceClient;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceClient = new DocServiceClient(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceClient;
    }
}
