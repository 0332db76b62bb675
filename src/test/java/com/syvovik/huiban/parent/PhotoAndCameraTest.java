/*
 * Robolectric tests for the photo and camera calls on RnJumpNativeActivityModule. They check that
 * MainActivity starts the image picker, the camera app or the crop screen, feed each result back
 * with receiveResult, and expect the chosen image to be uploaded to the local school server. The
 * JS listener installed in setUp copies every Event_Camera_UploadImg map into uploads. The tests
 * poll that list with JsSide.await, because the upload finishes outside the calling step. Images
 * are real PNG bytes built in memory, so the server can store them and serve them back for
 * comparison.
 */
package com.syvovik.huiban.parent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.selectpic.library.myview.MyImageSelectorActivity;
import com.selectpic.library.view.ImageCropActivity;
import com.syvovik.huiban.JsSide;
import com.syvovik.retrofitlibrary.UrlManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoAndCameraTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended by the event listener while the test thread polls it, so a copy-on-write list is
     * used.
     */
    private final List<Map<String, Object>> uploads = new CopyOnWriteArrayList<>();
    private JsSide js;

    /**
     * Authority passed to getUriForFile when the tests rebuild the URIs the activity is expected
     * to produce.
     */
    static final String PROVIDER = "com.syvovik.huiban.parent.selectpic.library.provider";

    // FileProvider keeps its roots in a static cache, but each Robolectric test has other storage folders
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // Reads the private static field by reflection and empties its map, so the next
        // getUriForFile builds its roots again.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        forgetFileProviderRoots();
        js = new JsSide();
        js.login();
        // Replaces the listener JsSide installed, so it must still append to js.events itself for
        // awaitEvent and the contains checks to keep working.
        MainApplication.getReactApplicationContext().setJsEventListener((name, data) -> {
            js.events.add(name + " " + data);
            if (name.equals("Event_Camera_UploadImg")) {
                uploads.add(((com.facebook.react.bridge.WritableMap) data).toHashMap());
            }
        });
    }

    @Test
    public void openPhotoUploadsThePickedPictureAndCancelTellsJs() throws Exception {
        // The picker is expected under request code 66 with a maxCount extra of 6.
        js.call("RnJumpNativeActivityModule", "openPhoto", 0);
        ShadowActivity.IntentForResult picker = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(MyImageSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(66, picker.requestCode);
        assertEquals(6, picker.intent.getIntExtra("maxCount", 0));
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png());
        shadowOf(js.activity).receiveResult(picker.intent, Activity.RESULT_OK, pickedResult(picked));

        // Waits up to 10 s; returning null while the list is empty keeps await polling.
        Map<String, Object> upload = JsSide.await(() -> uploads.isEmpty() ? null : uploads.get(0), "upload");
        assertTrue(js.events.contains("Event_Upload_ShowActivity "));
        assertTrue(js.events.contains("Event_Upload_HiddenActivity "));
        String filePath = (String) upload.get("filePath");
        // The upload uses a file at another path than the picked one, and the bytes served at
        // httpPath must equal that file's bytes.
        assertNotEquals(picked.getPath(), filePath);
        String httpPath = (String) upload.get("httpPath");
        assertTrue(httpPath, httpPath.startsWith(app.getString(R.string.preview_url)));
        try (InputStream served = new URL(httpPath).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get(filePath)), served.readAllBytes());
        }

        // Backing out of a freshly built picker must tell JS through Event_CameraOrPhoto_Destroy.
        Robolectric.buildActivity(MyImageSelectorActivity.class, picker.intent).setup().get().onBackPressed();
        assertTrue(js.events.contains("Event_CameraOrPhoto_Destroy "));
    }

    @Test
    public void openCameraNeedsACameraAppThenCropsAndUploadsThePhoto() throws Exception {
        // While no activity resolves ACTION_IMAGE_CAPTURE, openCamera starts nothing; after a fake
        // camera app is registered, the second call starts it with request code 67.
        js.call("RnJumpNativeActivityModule", "openCamera");
        assertNull(shadowOf(js.activity).getNextStartedActivityForResult());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        js.call("RnJumpNativeActivityModule", "openCamera");
        ShadowActivity.IntentForResult shot = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(67, shot.requestCode);
        // The capture output must be the provider URI of MainApplication.getCameraPath; the test
        // writes the PNG there itself, as a camera would, before returning RESULT_OK.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(MainApplication.getCameraPath());
        assertEquals(FileProvider.getUriForFile(app, PROVIDER, photo), output);
        Files.write(photo.toPath(), png());
        shadowOf(js.activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());

        // A successful shot leads to the crop screen under code 69 with the photo path; the crop's
        // outputPath result then starts the upload.
        ShadowActivity.IntentForResult crop = shadowOf(js.activity).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(69, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getStringExtra("path"));
        shadowOf(js.activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("outputPath", photo.getPath()));
        Map<String, Object> upload = JsSide.await(() -> uploads.isEmpty() ? null : uploads.get(0), "upload");
        assertTrue(((String) upload.get("httpPath")).startsWith(app.getString(R.string.preview_url)));
    }

    @Test
    public void checkCameraPermissionAnswersOrRequestsAndRoutesTheResults() {
        // Lacking camera permission, the call requests these three under 10015; events are cleared
        // so each result's events can be compared exactly.
        js.call("RnJumpNativeActivityModule", "checkCameraPermission");
        ShadowActivity.PermissionsRequest request = shadowOf(js.activity).getLastRequestedPermission();
        assertEquals(10015, request.requestCode);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertArrayEquals(asked, request.requestedPermissions);
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        js.events.clear();
        // A denial in the second or the third position both yield only EventConnectFail 1005.
        js.activity.onRequestPermissionsResult(10015, asked, new int[]{granted, denied, granted});
        assertEquals(List.of("EventConnectFail 1005"), js.events);
        js.events.clear();
        js.activity.onRequestPermissionsResult(10015, asked, new int[]{granted, granted, denied});
        assertEquals(List.of("EventConnectFail 1005"), js.events);

        js.events.clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        js.call("RnJumpNativeActivityModule", "checkCameraPermission");
        assertEquals(List.of("Event_Camera_Permission 1"), js.events);
    }

    @Test
    public void failedUploadTellsJs() throws Exception {
        // Redirects only the upload URL to an unknown path on the running server, then delivers
        // code 66 straight to onActivityResult without any picker, so the error event is expected
        // and no upload map.
        UrlManage.initUrl(UrlManage.BASE_URL, UrlManage.PREVIEW_URL, "http://127.0.0.1:" + JsSide.server().port() + "/nowhere",
                UrlManage.CONTROLS_BASEURL, UrlManage.CLIENT_ID, UrlManage.VERSION_CODE);
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), png());
        js.activity.onActivityResult(66, Activity.RESULT_OK, pickedResult(picked));
        js.awaitEvent("Event_Camera_UploadImg_Error");
        assertTrue(uploads.isEmpty());
    }

    /**
     * Result shape the picker returns: a single path in an ArrayList under outputList.
     */
    private static Intent pickedResult(File picked) {
        return new Intent().putExtra("outputList", new ArrayList<>(List.of(picked.getPath())));
    }

    /**
     * A 40 by 30 RGB image with one red pixel at (5,5), encoded by ImageIO as PNG.
     */
    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xFF0000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
