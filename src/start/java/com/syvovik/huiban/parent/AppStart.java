package com.syvovik.huiban.parent;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (mvn test -Dtest=AppStart): the school-server stand-in runs on the address of
 * the settings resource, Robolectric creates MainApplication and MainActivity as Android would,
 * and this plays the React Native JS side: it calls the native modules by their JS names and
 * prints each callback value and event JS receives.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Callback print = args -> System.out.println("JS callback: " + Arrays.toString(args));

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SchoolServer server = SchoolServer.start(Uri.parse(app.getString(R.string.base_url)).getPort(), new File("stubs/school-server"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ReactNativeHost host = ((MainApplication) app).getReactNativeHost();
            host.getReactApplicationContext().setJsEventListener((name, data) -> System.out.println("JS event: " + name + " " + data));

            host.callFromJs("PenConnectModule", "initPen", "{\"stuId\":\"1001\",\"penType\":2,\"penSourceName\":\"TSD\"}", print);
            Intent service = shadowOf(app).getNextStartedService();
            System.out.println("Service started: " + service.getComponent().getShortClassName());
            host.callFromJs("PenCommitModule", "getCommitRecord_V7", print);
            host.callFromJs("WebViewLoadVideoModule", "startWebViewImage", "");
            Intent screen = shadowOf(activity).getNextStartedActivity();
            System.out.println("Screen started: " + screen.getComponent().getShortClassName() + " " + screen.getExtras());
            Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(android.app.Activity.class), screen).setup();
            ShadowLooper.idleMainLooper();
            System.out.println("Toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
        }
    }
}
