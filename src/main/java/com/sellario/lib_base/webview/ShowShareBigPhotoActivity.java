/*
 * Hosts the image viewer full screen. onCreate reads the "images" list and "current" path extras,
 * builds a ShowSharePhotoView from them and uses its view as the content. Activity results are
 * forwarded to that view, and onViewDestroy undoes the full-screen flag, sets RESULT_OK and lets
 * the view clean up.
 */
package com.sellario.lib_base.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellario.AGUI.arch.AGUIBaseActivity;

import java.util.ArrayList;

public class ShowShareBigPhotoActivity extends AGUIBaseActivity {

	private ShowSharePhotoView photoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The "images" extra must hold an ArrayList of String paths or URLs in page order, and
		// "current" names the entry to open on.
		ArrayList<String> imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("images");
		String currentPath = getIntent().getStringExtra("current");
		photoView = new ShowSharePhotoView(this, imagePaths, currentPath);
		this.setContentView(photoView.getView());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		photoView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initEvent() {

	}

	@Override
	public void widgetOnClick(View v) {

	}

	@Override
	public void onClickRetry() {

	}

    @Override
    public void onViewDestroy() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Masks out the FLAG_FULLSCREEN bit set in onCreate while keeping the window's other
        // flags.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);

        // 退出时候清除布局无限制标记
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		setResult(Activity.RESULT_OK);
        photoView.onViewDestroy();
    }
}
