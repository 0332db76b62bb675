/*
 * Plays a video address from the "video_url" Intent extra inside a local HTML page shown in a
 * WebView. onCreate reads the address, runs init to find the views and install the WebView
 * clients, rewrites the fixed player sizes, then loads videoWebView.html from assets. When that
 * page finishes, onPageFinished calls its JavaScript setUrl with the address, so the player
 * receives it only after the page has loaded. Page start, progress and errors drive the progress
 * bar, the ll1 overlay and the second back button.
 */
package com.syvovik.huiban.parent.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvovik.huiban.parent.R;
import com.syvovik.huiban.parent.util.ScreenUtil;

import org.json.JSONObject;

public class VideoPlayerWebViewActivity extends AppCompatActivity {

    /**
     * The tag is 23 characters long, the limit older Android versions place on Log tags.
     */
    private static final String TAG = "VideoPlayerWebViewActiv";
    private WebView webview_video;
    private ProgressBar progressBar;
    private LinearLayout ll1;
    private ImageView back2;
    /**
     * Set in onCreate and read later by onPageFinished, so the size rewrite has to finish before
     * the page does.
     */
    private String playUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_web_view);
        playUrl = getIntent().getStringExtra("video_url");
        // init must run first because it assigns webview_video, which the loadUrl below uses.
        init();
        ScreenUtil.getScreenWidth(VideoPlayerWebViewActivity.this);
        ScreenUtil.getScreenHeight(VideoPlayerWebViewActivity.this);
        // Only the exact substrings "width=600" and "height=490" become 100%, so the embedded
        // player fills the view. Other sizes are left unchanged. Without an address there is
        // nothing to resize, and the player page gets an empty one.
        if (!TextUtils.isEmpty(playUrl)) {
            // For example "...?width=600&height=490" becomes "...?width=100%&height=100%".
            playUrl = playUrl.replace("width=600", "width=100%");
            playUrl = playUrl.replace("height=490", "height=100%");
        }
        Log.e(TAG, "onCreate: -----playUrl" + playUrl);
        // Only the local page is loaded here; the video address reaches it later through setUrl.
        webview_video.loadUrl("file:///android_asset/videoWebView.html");
    }

    private void init() {
        findViewById(R.id.graffiti_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ll1 = findViewById(R.id.ll1);
        back2 = findViewById(R.id.graffiti_btn_back_2);
        back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The WebView is destroyed and the field cleared before finish. The other back
                    // button only finishes, and onDestroy then destroys it.
                    webview_video.destroy();
                    webview_video = null;
                } catch (Exception e) {
                    Log.e(TAG, "onClick: ---" + e.getMessage());
                }
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        webview_video = findViewById(R.id.webview_video);
        // A 100% initial scale, a wide viewport and overview mode make the page lay out at its
        // viewport width and fit the screen.
        webview_video.setInitialScale(100);
        // JavaScript must be on, or the javascript:setUrl call in onPageFinished would not run.
        webview_video.getSettings().setJavaScriptEnabled(true);
        webview_video.getSettings().setSupportZoom(true);
        webview_video.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview_video.getSettings().setUseWideViewPort(true);
        webview_video.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview_video.getSettings().setLoadWithOverviewMode(true);
        webview_video.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置编码
        webview_video.getSettings().setDefaultTextEncodingName("utf-8");//支持中文
        webview_video.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("def_toplogo", "onProgressChanged: newProgress==" + newProgress);
                progressBar.setProgress(newProgress);//设置进度值
                // At 100 percent the ll1 overlay is hidden; onReceivedError shows it again.
                if (newProgress == 100) {
                    ll1.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.e(TAG, "onConsoleMessage: ----" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webview_video.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden and the second back button shown once loading
                // finishes; onReceivedError hides that button again.
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
                back2.setVisibility(View.VISIBLE);
                try {
                    // The test is on the loaded page's url, not on playUrl, so an empty or null
                    // playUrl still reaches setUrl, quoted as "".
                    if (!TextUtils.isEmpty(url)) {
                        // 以转义后的字符串字面量传入，避免地址中的引号破坏脚本
                        webview_video.loadUrl("javascript:setUrl(" + JSONObject.quote(playUrl) + ")");
                    } else {
                        Toast.makeText(VideoPlayerWebViewActivity.this, "加载失败,Url 不存在", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onPageFinished: ---" + e.getMessage());
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden again in onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the toast appears, the ll1 overlay returns and the second back
                // button is hidden.
                Toast.makeText(VideoPlayerWebViewActivity.this, "加载失败", Toast.LENGTH_SHORT).show();

                super.onReceivedError(view, errorCode, description, failingUrl);
                ll1.setVisibility(View.VISIBLE);
                back2.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check keeps a WebView already destroyed by the second back button from being
        // destroyed again.
        if (webview_video != null) {
            webview_video.destroy();
            webview_video = null;
        }
        super.onDestroy();
    }
}
