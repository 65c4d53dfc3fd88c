// Stand-in for AndroidFilePicker's FilePickerManager (me.rosuh:AndroidFilePicker, not served): from()
// gives the config whose forResult() opens FilePickerActivity; obtainData() hands back the paths
// chosen there.
package me.rosuh.filepicker.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {
    public static final FilePickerManager INSTANCE = new FilePickerManager();

    private List<String> data = new ArrayList<>();
    FilePickerConfig config;

    public FilePickerConfig from(Activity activity) {
        config = new FilePickerConfig(activity);
        return config;
    }

    public FilePickerConfig getConfig() {
        return config;
    }

    public void saveData(List<String> paths) {
        data = new ArrayList<>(paths);
    }

    public List<String> obtainData() {
        return data;
    }
}
