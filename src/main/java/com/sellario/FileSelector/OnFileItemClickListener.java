/*
 * Callback with two no-argument notifications: an item click and exceeding the selectable limit.
 */
package com.sellario.FileSelector;

public interface OnFileItemClickListener {
    void overMaxSelectable();

    void onFileItemClick();

}
