/*
 * Fluent builder for one selection: each setter writes straight into the shared SelectionSpec
 * singleton and returns this, and forResult launches the picker activity, which reads that same
 * spec. The constructor resets the spec, so starting a new choose() chain discards the settings of
 * any earlier one.
 */
package com.sellario.PhotoSelector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sellario.PhotoSelector.engine.ImageEngine;
import com.sellario.PhotoSelector.ui.PhotoSelectorActivity;

import java.util.Set;

/**
 * Function: 链式设置选择参数，forResult打开选择页面
 */
public final class SelectionCreator {

    private final PhotoSelector mPhotoSelector;
    private final SelectionSpec mSelectionSpec;

    SelectionCreator(PhotoSelector photoSelector, Set<MimeType> mimeTypes) {
        mPhotoSelector = photoSelector;
        // Resets every field to its default (for example, maxSelectable 1 and thumbnailScale 0.5)
        // before the media types are stored.
        mSelectionSpec = SelectionSpec.getCleanInstance();
        mSelectionSpec.mimeTypeSet = mimeTypes;
    }

    /**
     * 只显示所选的媒体类型
     */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSelectionSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * true：选中项显示序号；false：显示勾选
     */
    public SelectionCreator countable(boolean countable) {
        mSelectionSpec.countable = countable;
        return this;
    }

    /**
     * Once this many items are selected, tapping another one shows a notice instead of selecting
     * it.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        mSelectionSpec.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * 是否显示"原图"选项
     */
    public SelectionCreator originalEnable(boolean enable) {
        mSelectionSpec.originalable = enable;
        return this;
    }

    /**
     * 选择页面的屏幕方向，ActivityInfo.SCREEN_ORIENTATION_*
     */
    public SelectionCreator restrictOrientation(int orientation) {
        mSelectionSpec.orientation = orientation;
        return this;
    }

    /**
     * 缩略图相对于格子大小的比例，(0,1]
     */
    public SelectionCreator thumbnailScale(float scale) {
        // For example, on a 1080-pixel-wide screen at density 3 with scale 0.5, cells are 360 px
        // and thumbnails are requested at 60.
        mSelectionSpec.thumbnailScale = scale;
        return this;
    }

    /**
     * This must be set before forResult, because the picker calls it for every thumbnail and
     * preview.
     */
    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mSelectionSpec.imageEngine = imageEngine;
        return this;
    }

    /**
     * 打开选择页面，结果由PhotoSelector.obtainPathResult读取
     */
    public void forResult(int requestCode) {
        Activity activity = mPhotoSelector.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        // Launching through the fragment sends the result to the fragment's onActivityResult
        // instead of the activity's.
        Fragment fragment = mPhotoSelector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
