/*
 * Public entry point for changing document permissions: each static setter passes its argument
 * unchanged to the matching DocAuthConfig setter, which commits it to SharedPreferences.
 * DocEventListener returns the stored value as its allow decision, so passing true permits the
 * action and false blocks it, whatever the parameter name suggests. A change takes effect at the
 * next permission check, so permissions can be changed while a document is open.
 * DocAuthConfig.init must have been called first.
 */
package com.dravaria.document;

/**
 * 提供给用户统一的设置文档权限的api(下面的api以方法名如"set"***"Disable"命名)
 * 因为设置权限的底层调用是SharedPreferences接口,所以无异步操作
 */
public class DocAuthController {

    /**
     * 设置是否禁用保存,true表示允许保存
     * 若禁用,不能保存doc
     */
    public static void setSaveDisable(boolean disable) {
        DocAuthConfig.setSaveDisable(disable);
    }

    /**
     * 设置是否禁用另存为,true表示允许另存为
     * 若禁用,不能另存doc
     */
    public static void setSaveAsDisable(boolean disable) {
        DocAuthConfig.setSaveAsDisable(disable);
    }

    /**
     * 设置是否禁用复制,true表示可以复制
     * 若禁用,不能复制文档内容
     */
    public static void setCopyDisable(boolean disable) {
        DocAuthConfig.setCopyDisable(disable);
    }

    /**
     * 设置是否禁用剪切,true表示可以剪切
     * 若禁用,不能剪切文档内容
     */
    public static void setCutDisable(boolean disable) {
        DocAuthConfig.setCutDisable(disable);
    }

    /**
     * 设置是否禁用粘贴,true表示可以粘贴
     * 若禁用,不能粘贴文档内容
     */
    public static void setPasteDisable(boolean disable) {
        DocAuthConfig.setPasteDisable(disable);
    }

    /**
     * 设置是否禁用分享,true表示可以分享
     * 若禁用,doc界面不可分享doc文档
     */
    public static void setShareDisable(boolean disable) {
        DocAuthConfig.setShareDisable(disable);
    }

    /**
     * 设置是否禁用打印,true表示可以打印
     * 若禁用,doc界面不可打印doc文档
     */
    public static void setPrintDisable(boolean disable) {
        DocAuthConfig.setPrintDisable(disable);
    }

    /**
     * 设置是否禁用拼写检查功能,true表示可以检查拼写
     */
    public static void setSpellCheckDisable(boolean disable) {
        DocAuthConfig.setSpellCheckDisable(disable);
    }

    /**
     * 设置是否禁用使用同一文档窗口打开其他文档,true表示可以打开
     */
    public static void setMultiDocChangeDisable(boolean disable) {
        DocAuthConfig.setMultiDocChangeDisable(disable);
    }

    /**
     * 设置是否禁用退出修订模式,true表示可以退出
     */
    public static void setQuickCloseReviseModeDisable(boolean disable) {
        DocAuthConfig.setQuickCloseReviseModeDisable(disable);
    }

    /**
     * 设置是否禁用对修订内容的编辑、撤销等操作
     */
    public static void setEditRevisionDisable(boolean disable) {
        // Passing true is required to allow revision editing, because this flag defaults to false
        // when never set.
        DocAuthConfig.setEditRevisionDisable(disable);
    }
}
