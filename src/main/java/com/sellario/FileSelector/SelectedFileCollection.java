/*
 * Tracks the files a user has picked, in the order they were picked, and caps the number at
 * SelectionSpec's maxSelectable. It reports an attempt to go past that cap to the
 * OnFileItemClickListener it was built with. asListOfString turns the picks into the path list
 * that is handed back as the result.
 */
package com.sellario.FileSelector;

import com.sellario.FileSelector.model.FileInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SelectedFileCollection {

    /**
     * Told about the cap through overMaxSelectable; may be null, in which case rejections happen
     * silently.
     */
    private OnFileItemClickListener itemClickListener;

    /**
     * LinkedHashSet keeps pick order and, through FileInfo's equals/hashCode, ignores a file that
     * is already picked.
     */
    private Set<FileInfo> files = new LinkedHashSet<FileInfo>();

    public SelectedFileCollection(OnFileItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns false when the cap is reached or the file is already picked. Example with the
     * default cap of 3: three picks succeed, and a fourth calls overMaxSelectable and returns
     * false.
     */
    public boolean addFile(FileInfo file) {
        if (getSelectedFileCount() == SelectionSpec.getSelectionSpec().maxSelectable) {
            if (itemClickListener != null) {
                itemClickListener.overMaxSelectable();
            }
        }
        return getSelectedFileCount() == SelectionSpec.getSelectionSpec().maxSelectable ? false : files.add(file);
    }

    public boolean isEmpty() {
        return files == null || files.isEmpty();
    }

    public boolean isSelected(FileInfo file) {
        return files.contains(file);
    }

    public boolean remove(FileInfo file) {
        return files.remove(file);
    }

    public int getSelectedFileCount() {
        if (files != null)
            return files.size();
        return 0;
    }

    public ArrayList<String> asListOfString() {
        ArrayList<String> path = new ArrayList<>();
        for (FileInfo file : files) {
            path.add(file.getFilePath());
        }
        return path;
    }

    public OnFileItemClickListener getItemClickListener() {
        return itemClickListener;
    }
}
