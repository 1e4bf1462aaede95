/*
 * Builds and shows dialog fragments: a Builder collects settings into a
 * DialogController.DialogParams, show() fills in a preset layout, size, dim, gravity and animation
 * for the chosen type, and create() hands the params to the new dialog's controller. The dialog
 * then answers each overridden BaseDialog getter by delegating to that controller. At view
 * creation the controller receives the inflated view and the build listener may customize it, and
 * the dismiss listener fires from onDestroy. Every dialog is added under one shared tag, so
 * showing a new one first removes whatever dialog is still attached under that tag.
 */
package com.sellario.AGUI.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.AGUI.R;
import com.sellario.AGUI.utils.ScreenHelper;

import java.util.List;

public class AGUIDialog extends BaseDialog implements IDialog {

    /**
     * Type codes passed to Builder.asType, each mapped by show() to a preset; the values are not
     * in declaration order, the input type being 8 after the failed tips at 7.
     */
    public static final int DIALOG_TIPS = 1;//自定义布局弹框、左边取消、右边确定
    public static final int DIALOG_SINGLE_CHOICE_LIST = 2;//列表弹框
    public static final int DIALOG_SINGLE_CHOICE_BOTTOM_UP = 3;//底部向上的列表弹框
    public static final int DIALOG_INPUT_CONTENT = 8;//输入弹框
    public static final int DIALOG_LOADING = 4;//加载Loading弹框
    public static final int DIALOG_HORIZONTAL_PROGRESSBAR = 5;//水平样式的progressbar
    public static final int DIALOG_CIRCLE_PROGRESSBAR = 6;//圈圈progressbar
    public static final int DIALOG_FAILED_TIPS = 7;//失败的提示框
    private IDialog.OnDismissListener dismissListener;
    private IDialog.OnBuildListener buildListener;
    /**
     * One tag shared by every dialog shown through Builder; removePreDialog looks it up so a new
     * show replaces the previous dialog instead of stacking on it.
     */
    private static final String FTag = "dialogTag";

    /**
     * Receives the Builder's params in create(), and the getters below all read from it, so it
     * must be populated before the dialog is shown.
     */
    private DialogController controller = new DialogController(this);

    @Override
    protected int getLayoutRes() {
        return controller.getLayoutRes();
    }

    @Override
    protected View getDialogView() {
        return controller.getDialogView();
    }

    @Override
    protected int getDialogWidth() {
        return controller.getDialogWidth();
    }

    @Override
    protected int getDialogHeight() {
        return controller.getDialogHeight();
    }

    @Override
    protected boolean isCancelableOutside() {
        return controller.isCancelableOutside();
    }

    @Override
    public boolean isCancelable() {
        return controller.isCancelable();
    }

    @Override
    public float getDimAmount() {
        return controller.getDimAmount();
    }

    @Override
    protected int getGravity() {
        return controller.getGravity();
    }

    @Override
    protected int getAnimRes() {
        return controller.getAnimRes();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView nulls the controller, so a recreated view gets a new one here before
        // setChildView is called on it.
        if (controller == null) {
            controller = new DialogController(this);
        }
        controller.setChildView(view);
        // The build listener runs only with a non-zero layout resource and a non-null base view,
        // so a dialog set up only through setDialogView(View) never triggers it.
        if (buildListener != null && getLayoutRes() != 0 && getBaseView() != null) {
            buildListener.onBuildChildView(this, getBaseView(), getLayoutRes());
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super on every fragment destruction, not only a user dismissal, so it also
        // fires when removePreDialog replaces this dialog.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the controller is dropped, setProgress does nothing until onViewCreated creates a
        // new one.
        if (controller != null) {
            controller = null;
        }
    }


    public void setProgress(int progress) {
        // Ignored when the view is destroyed or the controller has no progress bar; the false
        // argument sets the value without animation.
        if (controller != null && controller.getProgressBar() != null) {
            controller.getProgressBar().setProgress(progress, false);
        }
    }

    /**
     * Collects settings in params; the two listeners are kept apart because create() sets them on
     * the dialog itself, not on the controller. Call show() last.
     */
    public static class Builder {
        private DialogController.DialogParams params = new DialogController.DialogParams();
        private IDialog.OnDismissListener dismissListener;
        private IDialog.OnBuildListener buildListener;

        public Builder(Activity context) {
            // This constructor requires an AppCompatActivity; any other Activity makes this cast
            // throw ClassCastException.
            this.params.fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            this.params.context = context;
        }

        public Builder(FragmentManager fragmentManager, Activity context) {
            this.params.fragmentManager = fragmentManager;
            this.params.context = context;
        }

        public Builder setDialogView(@LayoutRes int layoutRes) {
            this.params.layoutRes = layoutRes;
            return this;
        }

        public Builder setDialogView(View dialogView) {
            this.params.dialogView = dialogView;
            return this;
        }

        public Builder setScreenWidthP(float widthPercent) {
            // Width as a fraction of the screen width from ScreenHelper: on a 1080 px screen, 0.8
            // gives (int) 864.0 = 864 px. It and setWidth write the same field, so the later call
            // wins.
            this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * widthPercent);
            return this;
        }

        public Builder setScreenHeightP(float heightPercent) {
            this.params.dialogHeight = (int) (ScreenHelper.getScreenHeight(this.params.context) * heightPercent);
            return this;
        }

        public Builder setOnDismissListener(IDialog.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setOnItemClickListener(IDialog.OnItemClickListener itemClickListener) {
            this.params.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * A value <= 0, including MATCH_PARENT (-1) and WRAP_CONTENT (-2), is replaced by a preset
         * screen fraction when show() applies a built-in type.
         */
        public Builder setWidth(int width) {
            this.params.dialogWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.params.dialogHeight = height;
            return this;
        }

        /**
         * Every built-in type's preset overwrites dimAmount in show(), so this only takes effect
         * with a custom layout or view, or a type no case matches.
         */
        public Builder setWindowBackgroundP(float dimAmount) {
            this.params.dimAmount = dimAmount;
            return this;
        }

        /**
         * The bottom-up, loading and progress presets overwrite gravity, so this setting is lost
         * for those types.
         */
        public Builder setGravity(int gravity) {
            this.params.gravity = gravity;
            return this;
        }

        /**
         * The loading and both progress presets force this to false and cancelable to true,
         * overriding both setters.
         */
        public Builder setCancelableOutSide(boolean cancelable) {
            this.params.isCancelableOutside = cancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public Builder setBuildChildListener(IDialog.OnBuildListener Listener) {
            this.buildListener = Listener;
            return this;
        }

        public Builder setAnimStyle(int animStyle) {
            this.params.animRes = animStyle;
            return this;
        }

        public Builder setPositiveButton(IDialog.OnClickListener listener) {
            // Falls back to a default label and marks the right button as shown even if the
            // listener is null.
            return setPositiveButton("确定", listener);
        }

        public Builder setPositiveButton(String positiveStr, IDialog.OnClickListener listener) {
            this.params.positiveBtnListener = listener;
            this.params.positiveStr = positiveStr;
            this.params.showBtnRight = true;
            return this;
        }

        public Builder setNegativeButton(IDialog.OnClickListener listener) {
            return setNegativeButton("取消", listener);
        }

        public Builder setNegativeButton(String negativeStr, IDialog.OnClickListener listener) {
            this.params.negativeBtnListener = listener;
            this.params.negativeStr = negativeStr;
            this.params.showBtnLeft = true;
            return this;
        }

        public Builder setTitle(String title) {
            this.params.titleStr = title;
            return this;
        }

        public Builder setContent(String content) {
            this.params.contentStr = content;
            return this;
        }

        /**
         * Ignored when a layout or view was also set: show() then resets type to -1.
         */
        public Builder asType(int type) {
            this.params.type = type;
            return this;
        }

        public Builder setItems(String[] items) {
            this.params.items = items;
            return this;
        }

        public Builder setItems(List<String> items) {
            // A null or empty list leaves any earlier items in place instead of clearing them;
            // otherwise the list is copied into a new array.
            if (items != null && items.size() > 0) {
                String[] itemsTP = new String[items.size()];
                for (int i = 0; i < items.size(); i++) {
                    itemsTP[i] = items.get(i);
                }
                this.params.items = itemsTP;
            }
            return this;
        }

        public Builder setTitleTextColor(int color) {
            this.params.titleTextColor = color;
            return this;
        }

        public Builder setContentTextColor(int color) {
            this.params.contentTextColor = color;
            return this;
        }

        public Builder setPositiveTextColor(int color) {
            this.params.positiveTextColor = color;
            return this;
        }

        public Builder setNegativeTextColor(int color) {
            this.params.negativeTextColor = color;
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.params.titleTextSize = size;
            return this;
        }

        public Builder setContentTextSize(int size) {
            this.params.contentTextSize = size;
            return this;
        }

        public Builder setPositiveTextSize(int size) {
            this.params.positiveTextSize = size;
            return this;
        }

        public Builder setNegativeTextSize(int size) {
            this.params.negativeTextSize = size;
            return this;
        }

        public Builder showCheckbox(String content, boolean isCheck) {
            this.params.checkboxTips = content;
            this.params.isChecked = isCheck;
            return this;
        }

     public Builder setInputListner(IDialog.OnInputListener mOnInputListener) {
            this.params.mOnInputListener = mOnInputListener;
            return this;
        }



        /**
         * Private so dialogs are only made through show(), after the presets have filled params;
         * apply passes them to the new dialog's controller.
         */
        private AGUIDialog create() {
            AGUIDialog dialog = new AGUIDialog();
            this.params.apply(dialog.controller);
            dialog.buildListener = this.buildListener;
            dialog.dismissListener = this.dismissListener;
            return dialog;
        }

        public AGUIDialog show() {
            // A custom layout or view takes precedence over asType: type becomes -1 and no preset
            // runs, so size, dim and gravity stay as set on the Builder.
            if (params.layoutRes > 0 || params.dialogView != null) {
                this.params.type = -1;
            } else {
                // A type that matches none of these cases gets no preset layout or size.
                switch (this.params.type) {
                    case DIALOG_TIPS:
                        setDefaultOption();
                        break;
                    case DIALOG_SINGLE_CHOICE_LIST:
                        setListOption();
                        break;
                    case DIALOG_SINGLE_CHOICE_BOTTOM_UP:
                        setBottomUpListOption();
                        break;
                    case DIALOG_LOADING:
                        setLoadingOption();
                        break;
                    case DIALOG_HORIZONTAL_PROGRESSBAR:
                        setHorizontalProgressBarOption();
                        break;
                    case DIALOG_CIRCLE_PROGRESSBAR:
                        setCircleProgressBarOption();
                        break;
                    case DIALOG_FAILED_TIPS:
                        setFailedOption();
                        break;
                    case DIALOG_INPUT_CONTENT:
                        setInputOption();
                        break;
                }

            }
            AGUIDialog dialog = create();
            // With no context or a finishing activity the dialog is built but never added, and the
            // caller gets an unattached fragment.
            if (this.params.context == null) {
                return dialog;
            }
            if (this.params.context instanceof Activity) {
                if (((Activity) this.params.context).isFinishing()) {
                    return dialog;
                }
            }
            // Removal commits in its own transaction before the add. commitAllowingStateLoss lets
            // both run after the activity saved its state without IllegalStateException, at the
            // cost that the change may be lost on restore.
            removePreDialog();
            this.params.fragmentManager.beginTransaction().add(dialog, FTag).commitAllowingStateLoss();
            return dialog;
        }


        /**
         * Each preset sets layout and dim every time but fills width and height only while they
         * are still <= 0: here width 0.8 of the screen and height WRAP_CONTENT, e.g. (int) 576.0 =
         * 576 px on a 720 px screen.
         */
        private void setDefaultOption() {
            this.params.layoutRes = R.layout.layout_dialog_new;
            this.params.dimAmount = 0.4f;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.8f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        private void setListOption() {
            this.params.layoutRes = R.layout.layout_dialog_choice_list;
            this.params.dimAmount = 0.4f;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.8f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * Also anchors at the bottom with the upward animation style and uses 0.9 of the width,
         * e.g. 972 px on a 1080 px screen.
         */
        private void setBottomUpListOption() {
            this.params.layoutRes = R.layout.layout_bottom_up;
            this.params.dimAmount = 0.4f;
            this.params.gravity = Gravity.BOTTOM;
            this.params.animRes = R.style.DialogAnimUp;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.9f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * Uses a lighter 0.2 dim and a narrower 0.6 width, e.g. 648 px on a 1080 px screen, and is
         * cancelable but not by an outside tap.
         */
        private void setLoadingOption() {
            this.params.layoutRes = R.layout.layout_dialog_loading;
            this.params.dimAmount = 0.2f;
            this.params.gravity = Gravity.CENTER;
            this.params.cancelable = true;
            this.params.isCancelableOutside = false;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.6f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        private void setHorizontalProgressBarOption() {
            this.params.layoutRes = R.layout.layout_dialog_load_horizontal_progressbar;
            this.params.dimAmount = 0.4f;
            this.params.gravity = Gravity.CENTER;
            this.params.cancelable = true;
            this.params.isCancelableOutside = false;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.8f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        private void setCircleProgressBarOption() {
            this.params.layoutRes = R.layout.layout_dialog_load_circle_progressbar;
            this.params.dimAmount = 0.4f;
            this.params.gravity = Gravity.CENTER;
            this.params.cancelable = true;
            this.params.isCancelableOutside = false;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.8f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        private void setFailedOption() {
            this.params.layoutRes = R.layout.layout_dialog_failed;
            this.params.dimAmount = 0.4f;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.8f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * Uses 0.9 of the screen width and keeps gravity, animation and cancel flags as set on the
         * Builder.
         */
        private void setInputOption() {
            this.params.layoutRes = R.layout.layout_dialog_input;
            this.params.dimAmount = 0.4f;
            if (this.params.dialogWidth <= 0) {
                this.params.dialogWidth = (int) (ScreenHelper.getScreenWidth(this.params.context) * 0.9f);
            }
            if (this.params.dialogHeight <= 0) {
                this.params.dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }

        /**
         * Public, so callers can clear the tagged dialog without showing a new one; the commit
         * runs even when nothing is found, as an empty transaction.
         */
        public void removePreDialog() {
            FragmentTransaction ft = this.params.fragmentManager.beginTransaction();
            Fragment prev = this.params.fragmentManager.findFragmentByTag(FTag);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commitAllowingStateLoss();
        }
    }
}
