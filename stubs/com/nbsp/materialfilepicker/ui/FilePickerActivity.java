/*
 * Stand-in for MaterialFilePicker's picker screen (com.nbsp:library, not served here): lists the
 * folders and the files matching the filter, starting at external storage; a folder opens, a file
 * is returned in RESULT_FILE_PATH and the screen closes.
 */
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File file = files.get(position);
            if (file.isDirectory()) {
                show(file);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getPath()));
                finish();
            }
        });
        setContentView(list);
        // Back is not overridden, so it closes this screen with no result instead of going up a
        // folder as the library's picker does.
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File dir) {
        String filter = getIntent().getStringExtra(ARG_FILTER);
        boolean hidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        files.clear();
        adapter.clear();
        File[] found = dir.listFiles();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                if ((hidden || !file.isHidden())
                        && (file.isDirectory() || filter == null || file.getName().matches(filter))) {
                    files.add(file);
                    adapter.add(file.getName());
                }
            }
        }
    }
}
