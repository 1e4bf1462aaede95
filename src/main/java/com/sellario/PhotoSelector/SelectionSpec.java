/*
 * Holds the options of the current selection in one lazily created, process-wide instance.
 * getCleanInstance restores the defaults before a new configuration, while getInstance returns the
 * instance as is for the picker to read.
 */
package com.sellario.PhotoSelector;

import android.content.pm.ActivityInfo;

import com.sellario.PhotoSelector.engine.ImageEngine;

import java.util.Set;

/**
 * Function: 一次选择的配置，由SelectionCreator写入，选择页面读取
 */
public final class SelectionSpec {

    public Set<MimeType> mimeTypeSet;
    public boolean showSingleMediaType;
    public boolean countable;
    public int maxSelectable;
    public int orientation;
    public float thumbnailScale;
    public ImageEngine imageEngine;
    public boolean originalable;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static SelectionSpec getCleanInstance() {
        SelectionSpec selectionSpec = getInstance();
        selectionSpec.reset();
        return selectionSpec;
    }

    private void reset() {
        mimeTypeSet = null;
        showSingleMediaType = false;
        countable = false;
        maxSelectable = 1;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        thumbnailScale = 0.5f;
        imageEngine = null;
        originalable = false;
    }

    /**
     * The holder class is initialized on the first call to getInstance, which creates the instance
     * once under the JVM's class-initialization lock.
     */
    private static final class InstanceHolder {
        private static final SelectionSpec INSTANCE = new SelectionSpec();
    }
}
