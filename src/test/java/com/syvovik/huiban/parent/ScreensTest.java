/*
 * Robolectric tests for the two screens that JS opens through WebViewLoadVideoModule. The video
 * screen loads a bundled HTML page and passes the iframe into it once the page has loaded. The
 * image preview screen loads its URL with Glide, choosing a GIF request or a plain one. Each
 * screen is built from the very Intent MainActivity started, so the extras checked are the ones JS
 * supplied.
 */
package com.syvovik.huiban.parent;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.parent.ui.ImagePreviewActivity;
import com.syvovik.huiban.parent.ui.VideoPlayerWebViewActivity;
import com.syvovik.retrofitlibrary.UrlManage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A fresh helper per test instance; no login is performed for these screens.
     */
    private final JsSide js = new JsSide();

    @Test
    public void videoScreenLoadsThePlayerPageAndHandsItTheUrl() throws Exception {
        String url = "<iframe src=\"https://v.example/e/1\" width=600 height=490></iframe>";
        js.call("WebViewLoadVideoModule", "startWebViewVideo", url);
        Intent started = shadowOf(js.activity).getNextStartedActivity();
        assertEquals(url, started.getStringExtra("video_url"));
        VideoPlayerWebViewActivity screen = Robolectric.buildActivity(VideoPlayerWebViewActivity.class, started).setup().get();
        WebView web = screen.findViewById(R.id.webview_video);
        String page = "file:///android_asset/videoWebView.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        View back2 = screen.findViewById(R.id.graffiti_btn_back_2);
        // The second back button stays hidden until the page reports that it has finished loading.
        assertEquals(View.GONE, back2.getVisibility());

        // Finishing the page makes the screen call the page's setUrl with the iframe stretched:
        // width=600 height=490 becomes width=100% height=100%, quoted as a JSON string.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String shown = "<iframe src=\"https://v.example/e/1\" width=100% height=100%></iframe>";
        assertEquals("javascript:setUrl(" + JSONObject.quote(shown) + ")", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, back2.getVisibility());
        // The bundled asset must define setUrl(url), or the javascript: call above would find
        // nothing to run.
        try (InputStream asset = screen.getAssets().open("videoWebView.html")) {
            assertTrue(new String(asset.readAllBytes(), StandardCharsets.UTF_8).contains("function setUrl(url)"));
        }
        // Without a video_url extra the screen still loads the same page.
        VideoPlayerWebViewActivity noUrl = Robolectric.buildActivity(VideoPlayerWebViewActivity.class,
                new Intent(js.activity, VideoPlayerWebViewActivity.class)).setup().get();
        assertEquals(page, shadowOf((WebView) noUrl.findViewById(R.id.webview_video)).getLastLoadedUrl());
    }

    @Test
    public void imageScreenLoadsGifOrStillWithGlideAndToastsWithoutUrl() {
        String gif = UrlManage.PREVIEW_URL + "a.gif", still = UrlManage.PREVIEW_URL + "a.png";
        ImagePreviewActivity gifScreen = showImage(gif);
        // A new target on the screen's ImageView reads the Glide request already stored on that
        // view, which is then compared with reference requests built for GIF and for plain
        // drawables.
        Request gifRequest = new DrawableImageViewTarget(gifScreen.findViewById(R.id.image)).getRequest();
        assertTrue(gifRequest.isEquivalentTo(request(gifScreen, gif, true)));
        assertFalse(gifRequest.isEquivalentTo(request(gifScreen, gif, false)));
        ImagePreviewActivity stillScreen = showImage(still);
        Request stillRequest = new DrawableImageViewTarget(stillScreen.findViewById(R.id.image)).getRequest();
        assertTrue(stillRequest.isEquivalentTo(request(stillScreen, still, false)));

        // An empty URL shows the failure toast and leaves no request on the view; the back button
        // then finishes the screen.
        ImagePreviewActivity empty = showImage("");
        assertEquals("加载失败,Url 不存在", ShadowToast.getTextOfLatestToast());
        assertNull(new DrawableImageViewTarget(empty.findViewById(R.id.image)).getRequest());
        empty.findViewById(R.id.graffiti_btn_back).performClick();
        assertTrue(empty.isFinishing());
    }

    private ImagePreviewActivity showImage(String url) {
        js.call("WebViewLoadVideoModule", "startWebViewImage", url);
        Intent started = shadowOf(js.activity).getNextStartedActivity();
        assertEquals(url, started.getStringExtra("image_url"));
        return Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
    }

    /**
     * into() derives request options from the view's scale type, so the reference view uses
     * FIT_CENTER to stay equivalent to the screen's request.
     */
    private static Request request(ImagePreviewActivity screen, String url, boolean gif) {
        ImageView view = new ImageView(screen);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return (gif ? Glide.with(screen).asGif() : Glide.with(screen).asDrawable()).load(url).into(view).getRequest();
    }
}
