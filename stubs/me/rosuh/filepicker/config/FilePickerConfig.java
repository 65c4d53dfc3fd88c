// Stand-in for AndroidFilePicker's FilePickerConfig (not served).
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import me.rosuh.filepicker.FilePickerActivity;

public final class FilePickerConfig {
    private final Activity activity;
    public AbstractFileFilter selfFilter;
    public FileItemOnClickListener fileItemOnClickListener;
    public boolean singleChoice = false;
    public int maxSelectable = Integer.MAX_VALUE;

    FilePickerConfig(Activity activity) {
        this.activity = activity;
    }

    public FilePickerConfig filter(AbstractFileFilter filter) {
        this.selfFilter = filter;
        return this;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public FilePickerConfig maxSelectable(int max) {
        this.maxSelectable = max;
        return this;
    }

    public void setFileItemOnClickListener(FileItemOnClickListener listener) {
        this.fileItemOnClickListener = listener;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }
}
