/*
 * Shows one list of files in a RecyclerView. The list arrives as the parcelable array argument
 * "file_data" and goes straight into a FileListAdapter. The adapter is kept, so callers can reach
 * it through getListAdapter, for example to call setNewData.
 */
package com.sellario.FileSelector.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellario.FileSelector.R;
import com.sellario.FileSelector.adapter.FileListAdapter;
import com.sellario.FileSelector.model.FileInfo;

import java.util.List;

/**
 * 一个文件类型标签下的文件列表，数据来自参数 "file_data"
 */
public class FolderDataFragment extends Fragment {

    private FileListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_data, container, false);
        // getArguments must have been set before the view is created; a missing key yields null,
        // which the adapter turns into an empty list.
        List<FileInfo> data = getArguments().getParcelableArrayList("file_data");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_file);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listAdapter = new FileListAdapter(data);
        recyclerView.setAdapter(listAdapter);
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public FileListAdapter getListAdapter() {
        return listAdapter;
    }
}
