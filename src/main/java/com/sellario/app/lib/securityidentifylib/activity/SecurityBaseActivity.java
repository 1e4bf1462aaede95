/*
 * Base activity for the gesture password screens; it tints the status bar from GesturePwdParams
 * before a subclass builds its views. The color resource is applied first and the color string
 * second, so the string wins when both are set; each is followed by
 * StatusBarHelper.applyStatusBarStyle. Both static helpers branch on API level. From Lollipop on,
 * they set the window's status bar color directly, and from M on they also ask for light status
 * bar icons. On KitKat they make the bar translucent and paint a tint view through
 * SystemBarTintManager. Below KitKat they change nothing.
 */
package com.sellario.app.lib.securityidentifylib.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sellario.XlogLib.XjjLogManagerUtil;
import com.sellario.app.lib.securityidentifylib.config.GesturePwdParams;
import com.sellario.app.lib.securityidentifylib.helper.StatusBarHelper;

public class SecurityBaseActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置状态栏颜色
		if (GesturePwdParams.statusBarColorRes != -1) {
			// -1 means no color resource is configured.
			setStatusBarColor2(SecurityBaseActivity.this, GesturePwdParams.statusBarColorRes);
			
			StatusBarHelper.applyStatusBarStyle(this);
		}
		if (!TextUtils.isEmpty(GesturePwdParams.statusBarColorString)) {
			setStatusBarColorString(SecurityBaseActivity.this, GesturePwdParams.statusBarColorString);
			
			StatusBarHelper.applyStatusBarStyle(this);
		}
	}

	/**
	 * 设置状态栏颜色（颜色资源ID）
	 */
	public static void setStatusBarColor2(Activity activity, int colorID) {
		// Any exception, such as an unknown resource id, is logged and swallowed, so the screen
		// still opens with its default status bar.
		try {
			// 5.0以上修改statusbar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.setStatusBarColor(activity.getResources().getColor(
						colorID));
				// The window must draw system bar backgrounds for setStatusBarColor to take
				// visible effect.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					// Sets the visibility flags to exactly the light-status-bar flag (dark icons),
					// replacing any flags set earlier rather than adding to them.
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// The bar is made translucent first so that the tint view SystemBarTintManager
				// draws behind it shows through.
				setTranslucentStatusBar(activity);

				SystemBarTintManager tintManager = new SystemBarTintManager(
						activity);

				tintManager.setStatusBarTintEnabled(true);

				tintManager.setStatusBarTintResource(colorID);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			XjjLogManagerUtil.e("SecurityBaseActivity", "setStatusBarColor() ex[" + ex.getMessage() + "]");
		}
	}
	
	/**
	 * 设置状态栏颜色（颜色字符串）
	 */
	public static void setStatusBarColorString(Activity activity, String color) {
		try {
			// 5.0以上修改statusbar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; anything else
				// throws, and the catch below handles it.
				window.setStatusBarColor(Color.parseColor(color));
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					window.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatusBar(activity);

				SystemBarTintManager tintManager = new SystemBarTintManager(
						activity);

				tintManager.setStatusBarTintEnabled(true);

				tintManager.setStatusBarTintColor(Color.parseColor(color));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			XjjLogManagerUtil.e("SecurityBaseActivity", "setStatusBarColor() ex[" + ex.getMessage() + "]");
		}
	}
	
	/**
	 * 将状态栏设为透明
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static void setTranslucentStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat, FLAG_TRANSLUCENT_STATUS lets content extend under the status bar.
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
