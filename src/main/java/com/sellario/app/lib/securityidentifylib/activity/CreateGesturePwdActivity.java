/*
 * Screen where the user sets a new gesture password by drawing it twice on the 3×3
 * LockPatternView. The pattern listener runs a two-step flow kept in isFirstInput. A first drawing
 * of at least four cells is stored in chosenPattern and as a string, and the preview grid lights
 * up those cells. A second drawing whose string matches is saved through SecurityIdentifySp, the
 * gesture password is marked enabled, and the screen finishes with RESULT_OK. A short first
 * drawing or a mismatch shows an error and clears the view after two seconds. Theme values from
 * GesturePwdParams override the layout defaults, and the back icon leaves without saving anything.
 */
package com.sellario.app.lib.securityidentifylib.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellario.app.lib.securityidentifylib.R;
import com.sellario.app.lib.securityidentifylib.config.GesturePwdParams;
import com.sellario.app.lib.securityidentifylib.utils.LockPatternUtils;
import com.sellario.app.lib.securityidentifylib.utils.SecurityIdentifySp;
import com.sellario.app.lib.securityidentifylib.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class CreateGesturePwdActivity extends SecurityBaseActivity implements View.OnClickListener{

	private Context context;
	
	private RelativeLayout titleBar;
	private ImageView backIcon;
	private TextView titleText;
	
	protected TextView headerText;
	private LockPatternView lockPatternView;
	private Toast toast;

	private final String tag = "CreateGesturePwdActivity";
	protected List<LockPatternView.Cell> chosenPattern = null;

	/**
	 * Indexed [row][column] so that a Cell's getRow()/getColumn() address its preview view
	 * directly; initPreviewGrid replaces this array with the views found in the layout.
	 */
	private View[][] previewViews = new View[3][3];

	// Whether the next pattern drawn is the first of the two inputs
	private boolean isFirstInput = true;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);
		setContentView(R.layout.create_gesturepwd);
		
		// Reads the string written under the same "chosenPattern" key in onSaveInstanceState.
		if (savedInstanceState != null) {
			String patternString = savedInstanceState.getString("chosenPattern");
			if (patternString != null) {
				chosenPattern = LockPatternUtils.stringToPattern(patternString);
			}
		}
		
		// initViews must run first, because applyParams and setBackClickListener dereference the
		// views it looks up.
		initViews();
		applyParams();
		setBackClickListener();
	}

	public void initViews() {
		
		titleBar = (RelativeLayout)findViewById(R.id.titleBar);
		backIcon = (ImageView)findViewById(R.id.back_icon);
		titleText = (TextView)findViewById(R.id.titleTv);
		
		initPreviewGrid();
		
		headerText = (TextView) findViewById(R.id.mHeaderText);
		lockPatternView = (LockPatternView) findViewById(R.id.mLockPatternView);
		lockPatternView.setOnPatternListener(patternListener);
		lockPatternView.setTactileFeedbackEnabled(true);
	}
	
	private void applyParams(){
		
		applyThemeParams();
	}
	
	private void applyThemeParams(){
		// Each setting treats -1, null or an empty string as "not configured", and checks run in
		// order, so later ones win; for example, if both titleBarBgColor and titleBarBgDrawable
		// are set, the drawable is the final title bar background.
		if (GesturePwdParams.backIconBgRes != -1) {
			backIcon.setBackgroundResource(GesturePwdParams.backIconBgRes);
		}
		if (GesturePwdParams.backIconBgDrawable != null) {
			backIcon.setBackground(GesturePwdParams.backIconBgDrawable);
		}
		
		if (GesturePwdParams.titleBarBgColor != -1) {
			titleBar.setBackgroundColor(GesturePwdParams.titleBarBgColor);
		}
		if (GesturePwdParams.titleBarBgRes != -1) {
			titleBar.setBackgroundResource(GesturePwdParams.titleBarBgRes);
		}
		if (GesturePwdParams.titleBarBgDrawable != null) {
			titleBar.setBackground(GesturePwdParams.titleBarBgDrawable);
		}
		
		if (GesturePwdParams.createTitleRes != -1) {
			titleText.setText(GesturePwdParams.createTitleRes);
		}
		// A configured title string overrides a configured title resource, since it is applied
		// second.
		if (!TextUtils.isEmpty(GesturePwdParams.createTitleText)) {
			titleText.setText(GesturePwdParams.createTitleText);
		}
		if (GesturePwdParams.titleTextColor != -1) {
			titleText.setTextColor(GesturePwdParams.titleTextColor);
		}
		if (!TextUtils.isEmpty(GesturePwdParams.titleTextColorString)) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// nothing here catches it.
			int color = Color.parseColor(GesturePwdParams.titleTextColorString);
			titleText.setTextColor(color);
		}
		if (GesturePwdParams.titleTextSize != -1) {
			// The single-argument setTextSize interprets the value in sp.
			titleText.setTextSize(GesturePwdParams.titleTextSize);
		}
	}
	
	private void initPreviewGrid() {
		// Preview ids 0 to 8 are laid out row by row, so id n goes to [n / 3][n % 3]; for example,
		// preview_5 goes to [1][2].
		previewViews = new View[3][3];
		previewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		previewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		previewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
		previewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		previewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		previewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
		previewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		previewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		previewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
	}
	
	private void setBackClickListener(){
		backIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.back_icon) {

			// Drops any first drawing before leaving; finishing without setResult leaves the
			// caller with the default RESULT_CANCELED.
			chosenPattern = null;
			lockPatternView.clearPattern();
			finish();
		}
	}

	/**
	 * The pattern listener that responds according to user choice.
	 */
	protected LockPatternView.OnPatternListener patternListener = new LockPatternView.OnPatternListener() {
		// Serialized first drawing; it stays empty until a first drawing of four or more cells is
		// accepted, and the second drawing is compared against it.
		String firstPatternStr = "";

		@Override
		public void onPatternStart() {
			// Cancels a pending delayed clear so it cannot wipe the pattern the user has just
			// started drawing.
			lockPatternView.removeCallbacks(resetPatternTask);
			headerText.setText(R.string.lockpattern_recording_inprogress);
		}

		@Override
		public void onPatternCleared() {
			lockPatternView.removeCallbacks(resetPatternTask);
		}

		@Override
		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		/**
		 * 手势绘制完成：第一次记录，第二次与第一次比对
		 */
		@Override
		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (isFirstInput) { // initial first pass input
				// Fewer than four cells is rejected, and isFirstInput stays true, so the next
				// drawing is again treated as the first.
				if (4 > pattern.size()) {
					headerText.setText("至少连接4个点，请重画");
					lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					resetPatternDelayed();
				} else {
					// Copies the cells into a new list so that chosenPattern does not share the
					// list object passed in.
					chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
					firstPatternStr = LockPatternUtils.patternToString(pattern);

					headerText.setText("请再一次绘制手势密码");
					lockPatternView.clearPattern();

					// From here on, every drawing is compared against firstPatternStr.
					isFirstInput = false;

					highlightChosenCells();
				}

			} else if (firstPatternStr.equals(LockPatternUtils.patternToString(pattern))) {
				
				// Reached only when the second drawing serializes to exactly the same string as
				// the first.
				showToast("设置手势密码成功");
				SecurityIdentifySp.saveGesturePwd(context, pattern);
				SecurityIdentifySp.setGesturePwdEnabled(context ,  true);
				lockPatternView.clearPattern();
				// RESULT_OK tells the caller a password was created.
				setResult(RESULT_OK);
				finish();

			} else {
				// isFirstInput stays false, so the user retries only the confirmation against the
				// same first drawing.
				headerText.setText("与上次输入不一致，请重试");
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				resetPatternDelayed();
			}

		}
	};

	/**
	 * Highlight the preview cells to give feedback for chosen pattern.
	 */
	private void highlightChosenCells() {
		// chosenPattern is null until a valid first drawing exists, and is set back to null by the
		// back icon.
		if (chosenPattern == null)
			return;
		for (LockPatternView.Cell cell : chosenPattern) {
			previewViews[cell.getRow()][cell.getColumn()]
					.setBackgroundResource(R.drawable.gesture_create_grid_selected);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is written when no pattern has been chosen, so onCreate then finds no string.
		if (chosenPattern != null)
			outState.putString("chosenPattern",
					LockPatternUtils.patternToString(chosenPattern));
	}

	private Runnable resetPatternTask = new Runnable() {
		public void run() {
			lockPatternView.clearPattern();
		}
	};

	private void resetPatternDelayed() {
		// Removing before posting keeps at most one clear pending; the view is cleared 2000 ms
		// after the error.
		lockPatternView.removeCallbacks(resetPatternTask);
		lockPatternView.postDelayed(resetPatternTask, 2000);
	}
	
	private void showToast(CharSequence message) {

		// Reuses one Toast, so a new message replaces the text of the current one.
		if (null == toast) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(message);
		}

		toast.show();

	}
	
	@Override  
    public void finish() {  
        // Applies the same transition on every exit path, including the back icon and a successful
        // save.
        super.finish();  
        overridePendingTransition(R.anim.activity_entrance_anim, R.anim.activity_exist_anim);  
    } 
}
