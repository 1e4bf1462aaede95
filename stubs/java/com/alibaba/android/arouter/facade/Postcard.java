/*
 * Stands in for ARouter's Postcard (com.alibaba:arouter-api): what ARouter.build(path) returns,
 * carrying the extras given with with...(...) to the activity whose @Route path matches.
 */
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public final class Postcard {

    private final String path;
    private final Class<?> destination;
    private final Bundle extras = new Bundle();

    public Postcard(String path, Class<?> destination) {
        this.path = path;
        this.destination = destination;
    }

    public Postcard withBoolean(String key, boolean value) {
        extras.putBoolean(key, value);
        return this;
    }

    /** Starts the activity of this path; logs and returns null when no @Route has the path. */
    public Object navigation(Context context) {
        if (destination == null) {
            Log.w("ARouter", "There is no route matched, path = [" + path + "]");
            return null;
        }
        Intent intent = new Intent(context, destination);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return null;
    }
}
