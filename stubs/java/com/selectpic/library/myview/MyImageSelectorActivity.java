package com.selectpic.library.myview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selectpic.library.IBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the image picker library's selector (the library is not to be
 * had): lists the pictures in the device's DCIM and Pictures folders, lets the user tick up to
 * maxCount of them and returns their paths as the "outputList" extra under request code 66.
 * Leaving without choosing tells the IBack.
 */
public class MyImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    private static IBack back;
    private final List<String> images = new ArrayList<>();
    private ListView listView;
    private int maxCount;

    public static void start(Activity activity, int maxCount, int mode, boolean isShow, boolean enablePreview,
                             boolean enableCrop, IBack iBack) {
        back = iBack;
        Intent intent = new Intent(activity, MyImageSelectorActivity.class);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra("maxCount", 1);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, images));
        Button done = new Button(this);
        done.setText("确定");
        done.setOnClickListener(v -> finishWithChoice());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(listView);
        setContentView(root);
    }

    private void collect(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file.getAbsolutePath());
            }
        }
    }

    private void finishWithChoice() {
        ArrayList<String> outputList = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < images.size(); i++) {
            if (checked.get(i)) {
                outputList.add(images.get(i));
            }
        }
        if (outputList.size() > maxCount) {
            Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
            return;
        }
        if (outputList.isEmpty()) {
            onBackPressed();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("outputList", outputList));
        finish();
    }

    @Override
    public void onBackPressed() {
        if (back != null) {
            back.exit();
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
