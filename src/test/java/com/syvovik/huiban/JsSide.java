package com.syvovik.huiban;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.ReactNativeHost;
import com.syvovik.huiban.parent.MainActivity;
import com.syvovik.huiban.parent.MainApplication;
import com.syvovik.huiban.parent.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import schoolserver.SchoolServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper playing the React Native JS side of the app that Robolectric started: it creates
 * MainActivity, calls the native modules by their JS names and records every event and callback
 * value JS receives ("name data" per event). The school-server stand-in runs on the address of the
 * settings resource, with the start's store.
 */
public class JsSide {
    private static SchoolServer server;
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final List<Object> callbacks = new CopyOnWriteArrayList<>();
    public final MainActivity activity;
    private final ReactNativeHost host;

    public JsSide() {
        server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
        host.getReactApplicationContext().setJsEventListener((name, data) -> events.add(name + " " + data));
    }

    public static synchronized SchoolServer server() {
        if (server == null) {
            Application app = RuntimeEnvironment.getApplication();
            try {
                server = SchoolServer.start(Uri.parse(app.getString(R.string.base_url)).getPort(), new File("stubs/school-server"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** NativeModules[module][method](...args); a null argument stands for a JS callback, recorded in callbacks. */
    public void call(String module, String method, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                args[i] = (com.facebook.react.bridge.Callback) values -> callbacks.add(values.length == 1 ? values[0] : values);
            }
        }
        try {
            host.callFromJs(module, method, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in student 1001 with the Tstudy pen and runs the started pen service, as Android would. */
    public void login() {
        call("PenConnectModule", "initPen", "{\"stuId\":\"1001\",\"penType\":2,\"penSourceName\":\"TSD\"}", null);
        runStartedServices();
    }

    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first event starting with prefix, waiting up to 10 s for the app's background work. */
    public String awaitEvent(String prefix) {
        return await(() -> events.stream().filter(e -> e.startsWith(prefix)).findFirst().orElse(null), prefix);
    }

    public static <T> T await(Supplier<T> condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
        return null;
    }
}
