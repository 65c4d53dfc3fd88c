// Stand-in for AndroidFilePicker's FileListAdapter (not served): the list of picked files.
package me.rosuh.filepicker.adapter;

import java.util.List;

import me.rosuh.filepicker.bean.FileItemBeanImpl;

public class FileListAdapter {
    private final List<FileItemBeanImpl> dataList;

    public FileListAdapter(List<FileItemBeanImpl> dataList) {
        this.dataList = dataList;
    }

    public FileItemBeanImpl getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }
}
