/*
 * Entry point of the image picker: from() captures the host activity or fragment, choose() starts
 * configuring a selection, and obtainPathResult reads the chosen file paths back from the result
 * Intent. Hosts are held through weak references, so a pending selector does not keep them alive.
 */
package com.sellario.PhotoSelector;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.sellario.PhotoSelector.ui.PhotoSelectorActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

/**
 * Function: 图片选择入口
 * PhotoSelector.from(activity).choose(MimeType.ofImage())...forResult(requestCode)
 */
public final class PhotoSelector {

    private final WeakReference<Activity> mContext;
    private final WeakReference<Fragment> mFragment;

    private PhotoSelector(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static PhotoSelector from(Activity activity) {
        return new PhotoSelector(activity, null);
    }

    public static PhotoSelector from(Fragment fragment) {
        // The activity is taken at this moment, so a fragment that is not yet attached yields null
        // and forResult then does nothing.
        return new PhotoSelector(fragment.getActivity(), fragment);
    }

    /**
     * 选择页面返回的图片路径
     */
    public static List<String> obtainPathResult(Intent data) {
        // data must not be null, and the result is null when the extra is absent.
        return data.getStringArrayListExtra(PhotoSelectorActivity.EXTRA_RESULT_SELECTION_PATH);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    @Nullable
    Activity getActivity() {
        return mContext.get();
    }

    @Nullable
    Fragment getFragment() {
        return mFragment.get();
    }
}
