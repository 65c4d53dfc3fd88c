// Stand-in for AndroidFilePicker's picker screen (not served): asks the platform's picker
// (ACTION_GET_CONTENT) for files, runs the config's filter and its check-box listener over them
// (a file the listener unchecks is dropped), keeps at most maxSelectable and saves the paths in
// FilePickerManager. Content without a file path is copied into the cache folder.
package me.rosuh.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.rosuh.filepicker.adapter.FileListAdapter;
import me.rosuh.filepicker.bean.FileItemBeanImpl;
import me.rosuh.filepicker.config.FilePickerConfig;
import me.rosuh.filepicker.config.FilePickerManager;

public class FilePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !FilePickerManager.INSTANCE.getConfig().singleChoice);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FilePickerConfig config = FilePickerManager.INSTANCE.getConfig();
        ArrayList<FileItemBeanImpl> files = new ArrayList<>();
        ClipData clip = data.getClipData();
        int count = clip != null ? clip.getItemCount() : (data.getData() != null ? 1 : 0);
        for (int i = 0; i < count; i++) {
            String path = toPath(clip != null ? clip.getItemAt(i).getUri() : data.getData());
            if (path != null) {
                files.add(new FileItemBeanImpl(path, new File(path).isDirectory()));
            }
        }
        if (config.selfFilter != null) {
            files = config.selfFilter.doFilter(files);
        }
        FileListAdapter adapter = new FileListAdapter(files);
        List<String> paths = new ArrayList<>();
        int max = config.singleChoice ? 1 : config.maxSelectable;
        for (int i = 0; i < files.size() && paths.size() < max; i++) {
            files.get(i).setChecked(true);
            if (config.fileItemOnClickListener != null) {
                config.fileItemOnClickListener.onItemChildClick(adapter, null, i);
            }
            if (files.get(i).isChecked()) {
                paths.add(files.get(i).getFilePath());
            }
        }
        FilePickerManager.INSTANCE.saveData(paths);
        setResult(RESULT_OK);
        finish();
    }

    /** The picked item as a file: its own path, or a copy of its content in the cache (AndroidUtilCode). */
    private static String toPath(Uri uri) {
        File file = UriUtils.uri2File(uri);
        return file == null ? null : file.getPath();
    }
}
