/*
 * Holds a dialog's settings and binds them to its inflated view. DialogParams gathers the
 * settings, and apply() copies them into a controller along with either a layout resource or a
 * ready-made view. Once the view exists, setChildView stores it and picks a setup method by type.
 * Each setup method finds children by id, fills in text, sets visibility, applies optional colors
 * and sizes, and wires click listeners. Most button clicks pass through the shared mButtonHandler,
 * which calls the stored listener with the dialog held by a weak reference. apply must run before
 * setChildView, or type stays 0 and nothing is bound.
 */
package com.sellario.AGUI.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellario.AGUI.R;
import com.sellario.AGUI.dialog.adapter.ListviewAdapter;
import com.sellario.AGUI.widget.AGUICheckBox;
import com.sellario.AGUI.widget.AGUIProgressBar;
import com.sellario.AGUI.widget.AGUISuperEditText;

import java.lang.ref.WeakReference;

/**
 * Per-dialog state object; every field besides the weak dialog reference is filled by
 * DialogParams.apply, and the widget fields are filled later by the setup methods.
 */
public class DialogController {
    private View dialogView;
    private int animRes;
    private int layoutRes;
    private int dialogWidth;
    private int dialogHeight;
    /**
     * Overwritten by apply, so this default only matters for a controller that never receives
     * params.
     */
    private float dimAmount = 0.2f;
    private int gravity = Gravity.CENTER;
    private boolean isCancelableOutside = true;
    /**
     * Defaults to false here, but DialogParams defaults it to true and apply always copies it.
     */
    private boolean cancelable;
    /**
     * Chooses the branch in setChildView; it stays 0 until apply runs, and 0 matches no case, so
     * no view would be configured.
     */
    private int type;
    private String titleStr;
    private String contentStr;
    private String positiveStr;
    private String negativeStr;
    private boolean showBtnLeft;
    private boolean showBtnRight;
    private IDialog.OnClickListener mNegativeButtonListener;
    private IDialog.OnClickListener mPositiveButtonListener;
    private IDialog.OnItemClickListener itemClickListener;
    private IDialog.OnInputListener mOnInputListener;
    /**
     * Starting state of the input dialog's checkbox; it is only applied when checkboxTips is
     * non-empty.
     */
    private boolean isChecked = false;
    /**
     * The vertical separator between the two buttons, looked up again by each setup method that
     * uses it.
     */
    private View dividingLine;
    private String[] items;
    private Context context;
    private String checkboxTips;
    /**
     * -1 means unset; the setup methods only apply a value when it is greater than 0, and they
     * resolve colors as color resource ids through context.getResources().getColor.
     */
    private int titleTextColor = -1, contentTextColor = -1, positiveTextColor = -1, negativeTextColor = -1;
    /**
     * Same -1 sentinel; when positive, the value goes to TextView.setTextSize(float), which reads
     * it as scaled pixels.
     */
    private int titleTextSize = -1, contentTextSize = -1, positiveTextSize = -1, negativeTextSize = -1;

    /**
     * Keeps the dialog only weakly, so the controller does not keep it reachable; callbacks read
     * mDialog.get() each time they fire.
     */
    DialogController(IDialog dialog) {
        this.mDialog = new WeakReference<IDialog>(dialog);
    }

    private WeakReference<IDialog> mDialog;

    int getAnimRes() {
        return animRes;
    }

    int getLayoutRes() {
        return layoutRes;
    }

    /**
     * Called by apply only when a positive layout resource was given; otherwise the controller
     * gets the prebuilt dialogView.
     */
    void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * Stays 0 unless apply received a positive width.
     */
    int getDialogWidth() {
        return dialogWidth;
    }

    int getDialogHeight() {
        return dialogHeight;
    }

    float getDimAmount() {
        return dimAmount;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Null until setProgressBarDialog has run, that is, until setChildView was called with type 5
     * or 6 and a non-null view.
     */
    public AGUIProgressBar getProgressBar() {
        return progressBar;
    }

    boolean isCancelableOutside() {
        return isCancelableOutside;
    }

    boolean isCancelable() {
        return cancelable;
    }

    public void setDialogView(View dialogView) {
        this.dialogView = dialogView;
    }

    View getDialogView() {
        return dialogView;
    }

    /**
     * Entry point once the view is inflated; it must run after apply, because the switch and every
     * setup method read fields that apply fills in.
     */
    public void setChildView(View view) {
        setDialogView(view);
        switch (type) {
            case 1:
                dealDefaultDialog(mPositiveButtonListener, mNegativeButtonListener, titleStr, contentStr, showBtnLeft, negativeStr, showBtnRight, positiveStr);
                break;
            case 2:
                setSingleChoiceListDialog(mPositiveButtonListener, mNegativeButtonListener, titleStr, showBtnLeft, negativeStr, showBtnRight, positiveStr);
                break;
            case 3:
                // Type 3 passes only the negative listener; its list uses centered item rows and
                // its cancel button dismisses the dialog directly.
                setSingleChoiceListDialog(mNegativeButtonListener);
                break;
            case 4:
                setLoadingDialog(contentStr);
                break;
            case 5:
            // Types 5 and 6 share the same progress-bar setup.
            case 6:
                setProgressBarDialog(mPositiveButtonListener, mNegativeButtonListener, titleStr, contentStr, showBtnLeft, negativeStr, showBtnRight, positiveStr);
                break;
            case 7:
                setFailedDialog(mPositiveButtonListener, mNegativeButtonListener, titleStr, showBtnLeft, negativeStr, showBtnRight, positiveStr);
                break;
            case 8:
                setInputDialog();
                break;
            default:
                break;

        }
    }

    /**
     * 根据 title 、button 是否显示 动态配置布局
     *
     * @param title
     * @param content
     * @param showRight
     * @param showLeft
     * @param positiveText
     * @param negativeText
     */
    private void dealDefaultDialog(IDialog.OnClickListener mPositiveButtonListener, IDialog.OnClickListener mNegativeButtonListener, String title, String content, boolean showLeft, String negativeText, boolean showRight, String positiveText) {
        // With no view there is nothing to bind, so a null view silently leaves the dialog
        // unconfigured.
        if (dialogView == null) {
            return;
        }

        // Stores the listeners that mButtonHandler reads when a button is tapped.
        this.mNegativeButtonListener = mNegativeButtonListener;
        this.mPositiveButtonListener = mPositiveButtonListener;

        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        dividingLine = dialogView.findViewById(R.id.vertical_line);
        // The positive button is only touched when positiveText is non-empty. For example, with
        // showRight true and positiveText "", it keeps its layout visibility and text, and gets no
        // click handler.
        if (btn_ok != null) {
            //内容不为空初始化
            if (!TextUtils.isEmpty(positiveText)) {
                btn_ok.setVisibility(showRight ? View.VISIBLE : View.GONE);
                btn_ok.setText(positiveText);
                btn_ok.setOnClickListener(mButtonHandler);
            }
        }
        // Unlike the positive button, the cancel button is always configured when present, even
        // when negativeText is null or empty.
        if (btn_cancel != null) {
            btn_cancel.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            btn_cancel.setText(negativeText);
            btn_cancel.setOnClickListener(mButtonHandler);
        }
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_content);
        if (titleView != null) {
            // A null or empty title hides the view, so the layout does not reserve space for it.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
        }
        if (contentView != null) {
            contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentView.setText(content);
        }

        // The vertical separator is only meaningful between two buttons. With showLeft true and
        // showRight false it is hidden, and this code never sets it back to visible.
        if (!(showLeft && showRight)) {
            dividingLine.setVisibility(View.GONE);//隐藏竖线
        }

        // The horizontal line above the buttons shows if at least one button is requested. With
        // both flags false, it is hidden.
        if (showLeft || showRight) {
            dialogView.findViewById(R.id.horizontal_line).setVisibility(View.VISIBLE);//显示横线
        } else {
            dialogView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);//隐藏横线
        }

        // Style overrides run after the texts are set, so they replace the layout's defaults only
        // for values the caller gave.
        if (btn_ok != null && positiveTextColor > 0) {
            btn_ok.setTextColor(context.getResources().getColor(positiveTextColor));
        }
        if (btn_ok != null && positiveTextSize > 0) {
            btn_ok.setTextSize(positiveTextSize);
        }
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
        if (titleView != null && titleTextColor > 0) {
            titleView.setTextColor(context.getResources().getColor(titleTextColor));
        }
        if (titleView != null && titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }
        if (contentView != null && contentTextColor > 0) {
            contentView.setTextColor(context.getResources().getColor(contentTextColor));
        }
        if (contentView != null && contentTextSize > 0) {
            contentView.setTextSize(contentTextSize);
        }
    }

    /**
     * 设置列表弹出框
     *
     * @param title
     * @param showRight
     * @param showLeft
     * @param positiveText
     * @param negativeText
     */
    private void setSingleChoiceListDialog(IDialog.OnClickListener mPositiveButtonListener, IDialog.OnClickListener mNegativeButtonListener, String title, boolean showLeft, String negativeText, boolean showRight, String positiveText) {
        // List variant with optional buttons. It reuses the same button and title logic as the
        // default dialog, but has no content text.
        if (dialogView == null) {
            return;
        }
        this.mNegativeButtonListener = mNegativeButtonListener;
        this.mPositiveButtonListener = mPositiveButtonListener;

        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        dividingLine = dialogView.findViewById(R.id.vertical_line);
        if (btn_ok != null) {
            //内容不为空初始化
            if (!TextUtils.isEmpty(positiveText)) {
                btn_ok.setVisibility(showRight ? View.VISIBLE : View.GONE);
                btn_ok.setText(positiveText);
                btn_ok.setOnClickListener(mButtonHandler);
            }
        }
        if (btn_cancel != null) {
            btn_cancel.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            btn_cancel.setText(negativeText);
            btn_cancel.setOnClickListener(mButtonHandler);
        }
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
        }
        // Unlike dealDefaultDialog, both separators are hidden here unless both buttons are shown.
        if (!(showLeft && showRight)) {
            dialogView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);//隐藏横线
            dividingLine.setVisibility(View.GONE);//隐藏竖线
        }
        listView = (ListView) dialogView.findViewById(R.id.list_view);
        // Rows come from the items array copied in by apply, each inflated with layout_list_item.
        ListviewAdapter adapter = new ListviewAdapter(context, items, R.layout.layout_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first, then itemClickListener receives the tapped row
                // index, for example 2 for the third item.
                mDialog.get().dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onClick(mDialog.get(), position);
                }
            }
        });

        if (btn_ok != null && positiveTextColor > 0) {
            btn_ok.setTextColor(context.getResources().getColor(positiveTextColor));
        }
        if (btn_ok != null && positiveTextSize > 0) {
            btn_ok.setTextSize(positiveTextSize);
        }
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
    }

    /**
     * 设置列表弹出框(自定义点击事件)
     */
    private void setSingleChoiceListDialog(IDialog.OnClickListener mNegativeButtonListener) {
        // List variant whose only button is cancel. Rows use the centered item layout, and taps
        // are reported through itemClickListener.
        if (dialogView == null) {
            return;
        }
        // Kept in the field, though the cancel click below dismisses directly rather than going
        // through mButtonHandler.
        this.mNegativeButtonListener = mNegativeButtonListener;

        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        listView = (ListView) dialogView.findViewById(R.id.list_view);
        ListviewAdapter adapter = new ListviewAdapter(context, items, R.layout.layout_center_list_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDialog.get().dismiss();
                if (itemClickListener != null) {
                    itemClickListener.onClick(mDialog.get(), position);
                }
            }
        });
        // Tapping cancel here only dismisses; no negative listener is called.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.get().dismiss();
            }
        });
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
    }

    /**
     * 设置加载中显示内容
     *
     * @param content
     */
    private void setLoadingDialog(String content) {
        // Loading variant: only the content text and its styling are set; there are no buttons or
        // title.
        if (dialogView == null) {
            return;
        }
        TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_content);
        //内容不为空初始化
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        if (contentView != null && contentTextColor > 0) {
            contentView.setTextColor(context.getResources().getColor(contentTextColor));
        }
        if (contentView != null && contentTextSize > 0) {
            contentView.setTextSize(contentTextSize);
        }
    }

    /**
     * Kept in a field so getProgressBar can hand it out to update progress after setup.
     */
    private AGUIProgressBar progressBar;

    /**
     * 进度条初始化及回调
     *
     * @param title
     * @param content
     * @param showRight
     * @param showLeft
     * @param positiveText
     * @param negativeText
     */
    private void setProgressBarDialog(IDialog.OnClickListener mPositiveButtonListener, IDialog.OnClickListener mNegativeButtonListener, String title, String content, boolean showLeft, String negativeText, boolean showRight, String positiveText) {
        if (dialogView == null) {
            return;
        }
        this.mNegativeButtonListener = mNegativeButtonListener;
        this.mPositiveButtonListener = mPositiveButtonListener;

        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        dividingLine = dialogView.findViewById(R.id.vertical_line);
        if (btn_ok != null) {
            //内容不为空初始化
            if (!TextUtils.isEmpty(positiveText)) {
                btn_ok.setVisibility(showRight ? View.VISIBLE : View.GONE);
                btn_ok.setText(positiveText);
                btn_ok.setOnClickListener(mButtonHandler);
            }
        }
        if (btn_cancel != null) {
            btn_cancel.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            btn_cancel.setText(negativeText);
            btn_cancel.setOnClickListener(mButtonHandler);
        }

        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_content);
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
        }
        //内容不为空初始化
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        // Same rule as the list dialog: both separators disappear unless both buttons are shown.
        if (!(showLeft && showRight)) {
            dialogView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);//隐藏横线
            dividingLine.setVisibility(View.GONE);//隐藏竖线
        }
        progressBar = (AGUIProgressBar) dialogView.findViewById(R.id.progressBar);
        // The label ignores maxValue and prints the raw value with a percent sign, so value 40
        // shows "40%" whatever the maximum is.
        progressBar.setAGUIProgressBarTextGenerator(new AGUIProgressBar.AGUIProgressBarTextGenerator() {
            @Override
            public String generateText(AGUIProgressBar progressBar, int value, int maxValue) {
                return value + "%";
            }
        });

        if (btn_ok != null && positiveTextColor > 0) {
            btn_ok.setTextColor(context.getResources().getColor(positiveTextColor));
        }
        if (btn_ok != null && positiveTextSize > 0) {
            btn_ok.setTextSize(positiveTextSize);
        }
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
        if (titleView != null && titleTextColor > 0) {
            titleView.setTextColor(context.getResources().getColor(titleTextColor));
        }
        if (titleView != null && titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }
        if (contentView != null && contentTextColor > 0) {
            contentView.setTextColor(context.getResources().getColor(contentTextColor));
        }
        if (contentView != null && contentTextSize > 0) {
            contentView.setTextSize(contentTextSize);
        }
    }

    /**
     * @param mNegativeButtonListener
     * @param mPositiveButtonListener
     * @param title
     * @param showLeft
     * @param negativeText
     * @param showRight
     * @param positiveText
     */
    private void setFailedDialog(IDialog.OnClickListener mPositiveButtonListener, IDialog.OnClickListener mNegativeButtonListener, String title, boolean showLeft, String negativeText, boolean showRight, String positiveText) {
        // Button and title setup like the default dialog, but without content text or content
        // styling.
        if (dialogView == null) {
            return;
        }
        this.mNegativeButtonListener = mNegativeButtonListener;
        this.mPositiveButtonListener = mPositiveButtonListener;

        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        dividingLine = dialogView.findViewById(R.id.vertical_line);
        if (btn_ok != null) {
            //内容不为空初始化
            if (!TextUtils.isEmpty(positiveText)) {
                btn_ok.setVisibility(showRight ? View.VISIBLE : View.GONE);
                btn_ok.setText(positiveText);
                btn_ok.setOnClickListener(mButtonHandler);
            }
        }
        if (btn_cancel != null) {
            btn_cancel.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            btn_cancel.setText(negativeText);
            btn_cancel.setOnClickListener(mButtonHandler);
        }
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleView.setText(title);
        }
        if (!(showLeft && showRight)) {
            dialogView.findViewById(R.id.horizontal_line).setVisibility(View.GONE);//隐藏横线
            dividingLine.setVisibility(View.GONE);//隐藏竖线
        }

        if (btn_ok != null && positiveTextColor > 0) {
            btn_ok.setTextColor(context.getResources().getColor(positiveTextColor));
        }
        if (btn_ok != null && positiveTextSize > 0) {
            btn_ok.setTextSize(positiveTextSize);
        }
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
        if (titleView != null && titleTextColor > 0) {
            titleView.setTextColor(context.getResources().getColor(titleTextColor));
        }
        if (titleView != null && titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }
    }

    /**
     * 设置输入弹出框
     */
    private void setInputDialog() {
        // Reads the title, texts and listeners straight from the fields set by apply; showBtnLeft
        // and showBtnRight are not consulted, so both buttons keep their layout visibility.
        if (dialogView == null) {
            return;
        }

        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        dividingLine = dialogView.findViewById(R.id.vertical_line);
        // In this layout the dialog_content id is an editable field; its text is read when the
        // positive button is tapped.
        final AGUISuperEditText editText = (AGUISuperEditText) dialogView.findViewById(R.id.dialog_content);
        LinearLayout checkboxLayout = (LinearLayout) dialogView.findViewById(R.id.checkbox_layout);
        final AGUICheckBox checkBox = (AGUICheckBox) dialogView.findViewById(R.id.checkbox);
        TextView textView = (TextView) dialogView.findViewById(R.id.checkbox_tips);
        // With no tips text the whole checkbox row is hidden, and isChecked is not applied to the
        // box.
        if (TextUtils.isEmpty(checkboxTips)) {
            checkboxLayout.setVisibility(View.GONE);
        } else {
            checkboxLayout.setVisibility(View.VISIBLE);
            checkBox.setChecked(isChecked, false);
            textView.setText(checkboxTips);
        }
        // The box toggles its own state on each tap, and the positive handler reads that state
        // later.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked(), true);
            }
        });

        // Button labels are only replaced when non-empty, so the layout's own labels act as
        // defaults.
        if (!TextUtils.isEmpty(positiveStr)) {
            btn_ok.setText(positiveStr);
        }
        // A positive tap calls the positive listener first, then reports the typed text and
        // checkbox state to mOnInputListener. Neither call dismisses the dialog here.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog.get());
                }
                if (mOnInputListener != null) {
                    mOnInputListener.onInput(mDialog.get(), editText.getText().toString(), checkBox.isChecked());
                }
            }
        });
        if (!TextUtils.isEmpty(negativeStr)) {
            btn_cancel.setText(negativeStr);
        }
        // Cancel goes through the shared handler, so a tap calls mNegativeButtonListener.
        btn_cancel.setOnClickListener(mButtonHandler);

        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setVisibility(TextUtils.isEmpty(titleStr) ? View.GONE : View.VISIBLE);
            titleView.setText(titleStr);
        }
        if (btn_ok != null && positiveTextColor > 0) {
            btn_ok.setTextColor(context.getResources().getColor(positiveTextColor));
        }
        if (btn_ok != null && positiveTextSize > 0) {
            btn_ok.setTextSize(positiveTextSize);
        }
        if (btn_cancel != null && negativeTextColor > 0) {
            btn_cancel.setTextColor(context.getResources().getColor(negativeTextColor));
        }
        if (btn_cancel != null && negativeTextSize > 0) {
            btn_cancel.setTextSize(negativeTextSize);
        }
        if (titleView != null && titleTextColor > 0) {
            titleView.setTextColor(context.getResources().getColor(titleTextColor));
        }
        if (titleView != null && titleTextSize > 0) {
            titleView.setTextSize(titleTextSize);
        }
    }

    /**
     * 接收按钮点击
     */
    private final View.OnClickListener mButtonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btn_cancel) {
                //对话框已被回收
                if (mDialog.get() == null) {
                    return;
                }
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(mDialog.get());
                }
            } else if (v == btn_ok) {
                //对话框已被回收
                if (mDialog.get() == null) {
                    return;
                }
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(mDialog.get());
                }
            }
        }
    };

    /**
     * These widget fields are overwritten by whichever setup method ran last, and mButtonHandler
     * compares against them.
     */
    private ListView listView;
    private Button btn_ok;
    private Button btn_cancel;

    /**
     * Mutable holder for everything a dialog builder collects; apply copies it into a controller
     * before the view is bound.
     */
    public static class DialogParams {
        FragmentManager fragmentManager;
        int layoutRes;
        View dialogView;
        int animRes;
        float dimAmount = 0.2f;
        int dialogWidth = 0;
        int dialogHeight = 0;
        public int gravity = Gravity.CENTER;
        boolean isCancelableOutside = true;
        /**
         * Defaults to true here, while the controller's own field starts false; apply always
         * copies this value across.
         */
        boolean cancelable = true;
        /**
         * Type 1 selects dealDefaultDialog in setChildView unless the builder changes it.
         */
        int type = 1;
        String titleStr;
        String contentStr;
        String positiveStr;
        String negativeStr;
        boolean showBtnLeft;
        boolean showBtnRight;
        IDialog.OnClickListener negativeBtnListener;
        IDialog.OnClickListener positiveBtnListener;
        IDialog.OnItemClickListener itemClickListener;
        IDialog.OnInputListener mOnInputListener;
        String[] items;
        Context context;
        /**
         * -1 marks a style as unset; only positive values are later applied to views.
         */
        int titleTextColor = -1, contentTextColor = -1, positiveTextColor = -1, negativeTextColor = -1;
        int titleTextSize = -1, contentTextSize = -1, positiveTextSize = -1, negativeTextSize = -1;
        String checkboxTips;
        boolean isChecked = false;

        /**
         * Copies every setting into the controller. A positive layoutRes wins over dialogView, and
         * if neither is supplied it throws IllegalArgumentException.
         */
        void apply(DialogController controller) {
            controller.dimAmount = dimAmount;
            controller.gravity = gravity;
            controller.isCancelableOutside = isCancelableOutside;
            controller.cancelable = cancelable;
            controller.animRes = animRes;
            controller.titleStr = titleStr;
            controller.contentStr = contentStr;
            controller.positiveStr = positiveStr;
            controller.negativeStr = negativeStr;
            controller.showBtnLeft = showBtnLeft;
            controller.showBtnRight = showBtnRight;
            controller.mPositiveButtonListener = positiveBtnListener;
            controller.mNegativeButtonListener = negativeBtnListener;
            controller.itemClickListener = itemClickListener;
            controller.type = type;
            controller.items = items;
            controller.context = context;
            controller.titleTextColor = titleTextColor;
            controller.contentTextColor = contentTextColor;
            controller.positiveTextColor = positiveTextColor;
            controller.negativeTextColor = negativeTextColor;
            controller.titleTextSize = titleTextSize;
            controller.contentTextSize = contentTextSize;
            controller.positiveTextSize = positiveTextSize;
            controller.negativeTextSize = negativeTextSize;
            controller.checkboxTips = checkboxTips;
            controller.isChecked = isChecked;
            controller.mOnInputListener = mOnInputListener;
            // For example, layoutRes > 0 with a non-null dialogView uses only the layout, and the
            // view is ignored.
            if (layoutRes > 0) {
                controller.setLayoutRes(layoutRes);
            } else if (dialogView == null) {
                throw new IllegalArgumentException("Dialog View can't be null");
            } else {
                controller.dialogView = dialogView; // 加载view
            }

            // Width and height are copied only when positive, so 0 or a negative value leaves the
            // controller's own 0.
            if (dialogWidth > 0) {
                controller.dialogWidth = dialogWidth;
            }

            if (dialogHeight > 0) {
                controller.dialogHeight = dialogHeight;
            }
        }
    }
}
