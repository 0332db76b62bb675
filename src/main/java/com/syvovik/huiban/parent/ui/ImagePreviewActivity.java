/*
 * Shows one image whose address comes in the "image_url" Intent extra, loading it with Glide, and
 * closes when the back button is tapped.
 */
package com.syvovik.huiban.parent.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvovik.huiban.parent.R;
import com.bumptech.glide.Glide;

public class ImagePreviewActivity extends AppCompatActivity {

    private ImageView image;
    private String image_url;
    private static final String TAG = "ImageWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview_a);
        image_url = getIntent().getStringExtra("image_url");
        Log.e(TAG, "onCreate: -----image_url" + image_url);
        image = findViewById(R.id.image);
        findViewById(R.id.graffiti_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (!TextUtils.isEmpty(image_url)) {
            // The suffix test is case-sensitive: "a.gif" loads as an animated GIF, while "a.GIF"
            // goes through the plain load.
            if (image_url.endsWith("gif")) {
                Glide.with(this).asGif().load(image_url).into(image);
            } else {
                Glide.with(this).load(image_url).into(image);
            }
        } else {
            // With no address the image view stays empty and only the toast tells the user.
            Toast.makeText(ImagePreviewActivity.this, "加载失败,Url 不存在", Toast.LENGTH_SHORT).show();
        }

    }
}
