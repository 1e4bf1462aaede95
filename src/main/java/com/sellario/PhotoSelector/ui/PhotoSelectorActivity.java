/*
 * Picker screen: it reads the shared SelectionSpec, queries MediaStore for images on a background
 * thread, and shows them in a three-column grid whose thumbnails and previews are drawn by the
 * spec's ImageEngine. A tap toggles an item in mSelected, up to maxSelectable, and a long press
 * opens a full-screen preview. The apply button returns the selected file paths and the
 * original-image flag in the result Intent. mItems and mSelected are touched only on the UI
 * thread; the query thread hands its list over through runOnUiThread.
 */
package com.sellario.PhotoSelector.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.PhotoSelector.MimeType;
import com.sellario.PhotoSelector.SelectionSpec;
import com.sellario.PhotoSelector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 图片选择页面
 * 列出设备上的图片（MediaStore），点击选择/取消，长按预览，"完成"返回所选图片的路径
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Intent extra keys for the result: an ArrayList of file paths, and a boolean for the
     * original-image checkbox.
     */
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    private static final int SPAN_COUNT = 3;

    private SelectionSpec mSpec;
    private final List<Item> mItems = new ArrayList<>();
    /**
     * Keeps entries in the order they were tapped, and that order sets both the numbers shown in
     * countable mode and the order of the returned paths.
     */
    private final List<Item> mSelected = new ArrayList<>();
    private ItemAdapter mAdapter;
    private TextView mApply;
    private CheckBox mOriginal;
    private ImageView mPreview;
    private Drawable mPlaceholder;
    private int mCellSize;
    private int mThumbnailResize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpec = SelectionSpec.getInstance();
        // The default, unspecified, leaves orientation to the system.
        if (mSpec.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mSpec.orientation);
        }
        setContentView(R.layout.photoselector_activity);

        findViewById(R.id.photoselector_back).setOnClickListener(this);
        mApply = (TextView) findViewById(R.id.photoselector_apply);
        mApply.setOnClickListener(this);
        mOriginal = (CheckBox) findViewById(R.id.photoselector_original);
        mOriginal.setVisibility(mSpec.originalable ? View.VISIBLE : View.GONE);
        mPreview = (ImageView) findViewById(R.id.photoselector_preview);
        mPreview.setOnClickListener(this);

        // ImageEngine的resize交给ImageLoader的override，单位是dp
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Square cell edge in pixels: for example, 1080 / 3 = 360.
        mCellSize = dm.widthPixels / SPAN_COUNT;
        // Converted to dp for ImageEngine: 360 px x 0.5 / 3.0 density gives 60.
        mThumbnailResize = (int) (mCellSize * mSpec.thumbnailScale / dm.density);
        mPlaceholder = new ColorDrawable(getResources().getColor(R.color.photoselector_placeholder));

        GridView grid = (GridView) findViewById(R.id.photoselector_grid);
        grid.setNumColumns(SPAN_COUNT);
        mAdapter = new ItemAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        // Puts the apply button in its empty, disabled state before anything is selected.
        updateApply();
        loadImages();
    }

    /**
     * 后台查询MediaStore，完成后在主线程刷新列表
     */
    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because the content query can be slow.
                final List<Item> items = queryImages();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced on the UI thread, where the adapter reads it.
                        mItems.clear();
                        mItems.addAll(items);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private List<Item> queryImages() {
        List<Item> items = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        // A type filter is applied only when showSingleMediaType is set and the set is non-empty;
        // otherwise every image is listed.
        if (mSpec.showSingleMediaType && mSpec.mimeTypeSet != null && !mSpec.mimeTypeSet.isEmpty()) {
            StringBuilder in = new StringBuilder();
            selectionArgs = new String[mSpec.mimeTypeSet.size()];
            int i = 0;
            for (MimeType mimeType : mSpec.mimeTypeSet) {
                // Builds one placeholder per type: for example, {JPEG, PNG} gives MIME_TYPE IN
                // (?,?) with the arguments image/jpeg and image/png.
                in.append(i == 0 ? "?" : ",?");
                selectionArgs[i++] = mimeType.toString();
            }
            selection = MediaStore.Images.Media.MIME_TYPE + " IN (" + in + ")";
        }
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = null;
        try {
            // Newest images come first, sorted by DATE_ADDED descending.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
                    // The content Uri is built from the row id and is what ImageEngine loads,
                    // while the DATA path is what goes back to the caller.
                    items.add(new Item(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                            path, mimeType));
                }
            }
        } catch (Exception e) {
            // A query failure is logged and the items read so far are returned, which may be an
            // empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = mItems.get(position);
        // Matches by reference, because Item does not override equals; selected entries are the
        // same objects held in mItems.
        if (mSelected.contains(item)) {
            mSelected.remove(item);
        } else if (mSelected.size() >= mSpec.maxSelectable) {
            Toast.makeText(this, getString(R.string.photoselector_over_max, mSpec.maxSelectable),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(item);
        }
        mAdapter.notifyDataSetChanged();
        updateApply();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = mItems.get(position);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Preview size in dp: for example, 1080x1920 px at density 3 gives 360x640.
        int width = (int) (dm.widthPixels / dm.density);
        int height = (int) (dm.heightPixels / dm.density);
        // GIFs use the animated loader only when the engine reports support; otherwise they load
        // as still images.
        if (item.isGif() && mSpec.imageEngine.supportAnimatedGif()) {
            mSpec.imageEngine.loadGifImage(this, width, height, mPreview, item.uri);
        } else {
            mSpec.imageEngine.loadImage(this, width, height, mPreview, item.uri);
        }
        mPreview.setVisibility(View.VISIBLE);
        // Returning true consumes the press, so onItemClick does not also toggle the item.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photoselector_back) {
            onBackPressed();
        } else if (id == R.id.photoselector_preview) {
            mPreview.setVisibility(View.GONE);
        } else if (id == R.id.photoselector_apply) {
            ArrayList<String> paths = new ArrayList<>();
            for (Item item : mSelected) {
                paths.add(item.path);
            }
            Intent result = new Intent();
            result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
            // Reports the checkbox state even when the checkbox is hidden.
            result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, mOriginal.isChecked());
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open preview, and only a second press cancels and
        // finishes.
        if (mPreview.getVisibility() == View.VISIBLE) {
            mPreview.setVisibility(View.GONE);
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void updateApply() {
        int count = mSelected.size();
        // Apply is disabled while nothing is selected, so it cannot return an empty list.
        mApply.setEnabled(count > 0);
        mApply.setText(count > 0 ? getString(R.string.photoselector_apply_count, count)
                : getString(R.string.photoselector_apply));
    }

    private static class Item {
        final Uri uri;
        final String path;
        final String mimeType;

        Item(Uri uri, String path, String mimeType) {
            this.uri = uri;
            this.path = path;
            this.mimeType = mimeType;
        }

        boolean isGif() {
            // Compares the stored MIME string with image/gif; a null mimeType yields false.
            return MimeType.GIF.toString().equals(mimeType);
        }
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Item getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because the list reports no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photoselector_item, parent, false);
                // Square cells sized to a third of the screen width; recycled views keep these
                // params.
                convertView.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));
            }
            ImageView thumb = (ImageView) convertView.findViewById(R.id.photoselector_thumb);
            TextView check = (TextView) convertView.findViewById(R.id.photoselector_check);
            Item item = mItems.get(position);
            if (item.isGif() && mSpec.imageEngine.supportAnimatedGif()) {
                mSpec.imageEngine.loadGifThumbnail(PhotoSelectorActivity.this, mThumbnailResize, mPlaceholder, thumb, item.uri);
            } else {
                mSpec.imageEngine.loadThumbnail(PhotoSelectorActivity.this, mThumbnailResize, mPlaceholder, thumb, item.uri);
            }
            // The item's index in mSelected decides the badge: countable mode shows index + 1 (the
            // second pick shows 2), otherwise a check mark.
            int index = mSelected.indexOf(item);
            if (index < 0) {
                // Cleared explicitly because a recycled view may still show a previous item's
                // badge.
                check.setText("");
                check.setSelected(false);
            } else {
                check.setText(mSpec.countable ? String.valueOf(index + 1) : "\u2713");
                check.setSelected(true);
            }
            return convertView;
        }
    }
}
