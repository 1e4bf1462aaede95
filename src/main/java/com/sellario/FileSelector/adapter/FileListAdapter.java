/*
 * Shows FileInfo rows in a RecyclerView, each with a name, a formatted size and a checkbox, and
 * toggles a file's selection when its row is tapped. Selection state lives in the static
 * FileSelector.selectedFileCollection, which the rest of the picker shares, so each checkbox
 * reflects that collection rather than any field here. After each toggle the collection's item
 * click listener is called, so it can react to the new selection.
 */
package com.sellario.FileSelector.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellario.FileSelector.FileSelector;
import com.sellario.FileSelector.R;
import com.sellario.FileSelector.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表，点击一行即选中或取消选中该文件
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {

    /**
     * Starts empty so getItemCount works when no list is given; a non-null list passed in is used
     * directly, not copied.
     */
    private List<FileInfo> data = new ArrayList<>();

    public FileListAdapter(List<FileInfo> data) {
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * Null becomes a fresh empty list; notifyDataSetChanged redraws every row because no finer
     * change is known.
     */
    public void setNewData(List<FileInfo> data) {
        this.data = data == null ? new ArrayList<FileInfo>() : data;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_info, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final FileInfo info = data.get(position);
        holder.name.setText(info.getFileName());
        holder.size.setText(Formatter.formatFileSize(holder.itemView.getContext(), info.getFileSize()));
        // The null check applies only here; the click handler below reads the collection without
        // one, so tapping a row requires it to be set.
        holder.check.setChecked(FileSelector.selectedFileCollection != null && FileSelector.selectedFileCollection.isSelected(info));
        // The listener captures this row's info and is replaced on every bind, so a recycled view
        // always toggles the file it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileSelector.selectedFileCollection.isSelected(info)) {
                    FileSelector.selectedFileCollection.remove(info);
                } else {
                    FileSelector.selectedFileCollection.addFile(info);
                }
                // Re-reads the collection rather than flipping the box, so the checkbox shows what
                // the collection holds after the add or remove.
                holder.check.setChecked(FileSelector.selectedFileCollection.isSelected(info));
                FileSelector.selectedFileCollection.getItemClickListener().onFileItemClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Caches the row's three views, looked up once per inflated row instead of on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView size;
        CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_file_name);
            size = (TextView) itemView.findViewById(R.id.tv_file_size);
            check = (CheckBox) itemView.findViewById(R.id.cb_file);
        }
    }
}
