/*
 * Shows a list of image paths or URLs as swipeable pages, with an "n/total" counter and a save
 * action. initView installs SamplPagerAdapter and opens on the entry equal to currentPath. Each
 * page loads its URL into a PhotoView tagged "img_" plus its position, and saveCurrentImage uses
 * that tag to find the visible photo and write its drawing cache as a JPEG under
 * GlobalValue.saveDir.
 */
package com.sellario.lib_base.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sellario.AGUI.arch.AGUIBaseView;
import com.sellario.ImageLib.loader.ImageLoadListener;
import com.sellario.ImageLib.loader.ImageLoader;
import com.sellario.lib_base.FileUtil;
import com.sellario.lib_base.GlobalValue;
import com.sellario.lib_base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器
 * 支持查看已经下载到本地的图片。
 * 支持查看web下载链接的图片。
 */
public class ShowSharePhotoView extends AGUIBaseView {
    private ViewPager viewPager;

    private List<String> imagePaths;

    /**
     * Used only to choose the starting page. It must be non-null, because findCurrentIndex calls
     * equals on it.
     */
    private String currentPath;

    private List<String> cachedPaths;

    TextView pageIndexText;

    private ImageButton saveButton;

    Dialog dialog;

    public ShowSharePhotoView(Activity activity, List<String> imagePaths, String currentPath) {
        super(activity);
        this.imagePaths = imagePaths;
        this.currentPath = currentPath;
        this.cachedPaths = new ArrayList<>();

        layoutInflater();
    }

    /**
     * 查找当前显示的图片index
     */
    private int findCurrentIndex() {
        // A linear scan that returns the first matching index, so duplicates resolve to the
        // earliest. No match, or an empty list, gives 0. With paths [a, b, c] and current "b", it
        // returns 1 and the counter reads "2/3".
        for (int i=0; i<imagePaths.size(); i++) {
            String imgPath = imagePaths.get(i);
            if (this.currentPath.equals(imgPath)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public int attachLayoutId() {
        return R.layout.workshare_show_photo;
    }

    @Override
    public void initView() {
        saveButton = (ImageButton) findViewById(R.id.saveButton);
        viewPager = (ViewPager) findViewById(R.id.photoViewPager);
        pageIndexText = (TextView) findViewById(R.id.posText);
        pageIndexText.setText((findCurrentIndex() + 1) + "/" + imagePaths.size());
        viewPager.setAdapter(new SamplPagerAdapter());
        // Keeps three pages on each side of the current one built, so their tagged views stay
        // findable by saveCurrentImage.
        viewPager.setOffscreenPageLimit(3);
        // Runs after setAdapter so the pager has pages to move to. The same index drives the
        // counter set above.
        viewPager.setCurrentItem(findCurrentIndex(), true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // Both buttons share this view as their listener, so their clicks arrive in widgetOnClick,
        // which tells them apart by id.
        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.saveButton).setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so selecting position 4 of 10 shows "5/10".
                pageIndexText.setText((position + 1) + "/" + imagePaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void widgetOnClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        } else if (v.getId() == R.id.saveButton) {
            saveCurrentImage();
        }
    }

    @Override
    public void onClickRetry() {

    }

    @Override
    public void onViewDestroy() {

    }


    /**
     * 保存当前图片
     */
    private String saveCurrentImage() {
        int position = viewPager.getCurrentItem();
        // The tag comes from createPageView. If the current page's view is not in the pager, the
        // lookup gives null and nothing is saved.
        ImageView view = (ImageView) viewPager.findViewWithTag("img_" + position);
        String path = "";
        if(view != null){
            view.setDrawingCacheEnabled(true);
            FileOutputStream stream = null;
            try {
                path = GlobalValue.saveDir + System.currentTimeMillis() + ".jpeg";
                Bitmap bitmap = view.getDrawingCache();
                File file = new File(path);
                stream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                FileUtil.scanPathToMediaLib(path);
                stream.flush();
                stream.close();
                showToast("已成功保存："+path, 3);
            } catch (Exception e) {
                showToast("保存图片失败", 4);
                path = "";
            } finally {
                // Closes the stream when an exception skipped the close inside try. Closing again
                // after success has no effect on a FileOutputStream.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return path;
    }

    /**
     * Builds each page on demand. instantiateItem returns the page view itself, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    class SamplPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public SamplPagerAdapter() {
            inflater = context.getLayoutInflater();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        public View createPageView(ViewGroup container, int position) {
            final View view = inflater.inflate(R.layout.item_pager_image, container, false);
            final PhotoView imageView = (PhotoView) view.findViewById(R.id.image);
            final ImageView normalImage = (ImageView) view.findViewById(R.id.normalImage);
            // The placeholder is shown first and hidden only when the load succeeds. On failure it
            // stays, and only the progress bar goes away.
            normalImage.setVisibility(View.VISIBLE);

            imageView.setTag("img_"+position);
            final ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loading);
            // PagerAdapter requires instantiateItem to add the page to the container itself; the
            // pager does not add the returned object.
            container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            String url = imagePaths.get(position);
            Log.v("TTTT",position+"-----0000000000--path---"+url);
    		if(!TextUtils.isEmpty(url)){
	            // Both Exception and Error thrown while starting the load are caught, so the page
	            // is still returned with its listeners attached.
	            try {
	                loadingBar.setVisibility(View.VISIBLE);
	                ImageLoader.getHelper().with(context).url(url).dontAnimate().addListener(new ImageLoadListener() {
	                    @Override
	                    public void onResourceReady() {
	                        loadingBar.setVisibility(View.GONE);
	                        normalImage.setVisibility(View.GONE);
	                    }
	
	                    @Override
	                    public void onLoadFailed(String errMsg) {
	                        loadingBar.setVisibility(View.GONE);
	                    }
	                }).into(imageView);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } catch (Error error) {
	
	            }
    		}else{
    			// An empty or null URL skips loading and hides both the placeholder and the
    			// spinner, leaving a blank page.
    			normalImage.setVisibility(View.GONE);
    			loadingBar.setVisibility(View.GONE);
    		}

            imageView.setOnViewTapListener(new OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                	// A single tap calls finish(), the same action as the back button.
                	finish();
                }
            });
            
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    View contentView = LayoutInflater.from(context).inflate(R.layout.long_click_menu_for_big_photo,	null);
                    // 设置按钮的点击事件
                    contentView.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            saveCurrentImage();
                        }
                    });
                    
                    // A new dialog is built on every long press, and touching outside it cancels
                    // it.
                    dialog = new Dialog(context, R.style.Theme_dialog);
                    dialog.setContentView(contentView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    return false;
                }
            });

            return view;
        }

    }
}
