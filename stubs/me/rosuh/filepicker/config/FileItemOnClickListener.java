// Stand-in for AndroidFilePicker's FileItemOnClickListener (not served). onItemChildClick is the
// item's check box.
package me.rosuh.filepicker.config;

import android.view.View;

import me.rosuh.filepicker.adapter.FileListAdapter;

public interface FileItemOnClickListener {
    void onItemChildClick(FileListAdapter itemAdapter, View itemView, int position);

    void onItemClick(FileListAdapter itemAdapter, View itemView, int position);
}
