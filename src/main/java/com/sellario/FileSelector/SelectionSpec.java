/*
 * Holds one process-wide set of options for the picker screen: title bar look and the pick cap.
 * The first getSelectionSpec call builds it with defaults, and its public fields can then be
 * changed by any caller before the screen reads them.
 */
package com.sellario.FileSelector;

public class SelectionSpec {

    /**
     * Title bar height in dp; the activity converts it to pixels, so 52 gives different pixel
     * heights on different screen densities.
     */
    public static final int DEFAULT_TITLE_HEIGHT = 52;//dp
    public static final int DEFAULT_MAX_SELECTABLE = 3;

    /**
     * The colour and icon fields hold resource IDs rather than colour values, which is why the
     * activity passes them to getColor and setBackgroundResource.
     */
    public int titleColor;//标题栏背景色
    public int titleHeight;//标题栏高度
    public int titleLeftIcon;//标题栏左侧返回按钮图标
    public int titleLeftTextColor;//标题栏左侧标题颜色
    public int titleRightTextColor;//标题栏右侧点击按钮文字颜色
    public int maxSelectable;//最多可选择的文件数量

    private static SelectionSpec selectionSpec;

    private SelectionSpec() {
        reset();
    }

    /**
     * Lazily builds the single instance, locking on the class only while it is still null.
     */
    public static SelectionSpec getSelectionSpec(){
        if (selectionSpec == null) {
            synchronized (SelectionSpec.class) {
                if (selectionSpec == null) {
                    selectionSpec = new SelectionSpec();
                }
            }
        }
        return selectionSpec;
    }

    private void reset() {
        titleColor = R.color.white;
        titleHeight = DEFAULT_TITLE_HEIGHT;
        titleLeftIcon = R.drawable.title_back_btn_left;
        titleLeftTextColor = R.color.black;
        titleRightTextColor = R.color.colorPrimary;
        maxSelectable = DEFAULT_MAX_SELECTABLE;
    }

}
