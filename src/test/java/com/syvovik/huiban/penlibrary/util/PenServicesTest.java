/*
 * Calls the pen SDK callbacks directly and checks what reaches the JS side. One set is the Tstudy
 * callbacks held by PenInitUtils; the other is the TQLPenSignal read by reflection from a running
 * BluePenService. Notices are counted by type from JsSide.events. Stroke data is followed until it
 * reaches the database, or until it produces a type 5 notice after a paper lookup that runs on the
 * RetrofitService OkHttp client.
 */
package com.syvovik.huiban.penlibrary.util;

import com.syvovik.huiban.JsSide;
import com.syvovik.huiban.penlibrary.PenLibraryInit;
import com.syvovik.huiban.penlibrary.data.Constant;
import com.syvovik.huiban.penlibrary.service.BluePenService;
import com.syvovik.retrofitlibrary.internet.RetrofitService;
import com.tqltech.tqlpencomm.Dot;
import com.tqltech.tqlpencomm.listener.TQLPenSignal;
import com.tstudy.blepenlib.data.BleDevice;
import com.tstudy.blepenlib.data.CoordinateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PenServicesTest {
    private JsSide js;

    @Before
    public void setUp() {
        js = new JsSide();
    }

    @After
    public void tearDown() {
        // Resets the static pen type that initPen changes in the TQL test.
        Constant.penType = Constant.PEN_TYPE_TSTUDY;
    }

    /**
     * Matching the start of the serialized event plus the trailing comma keeps type 1 from also
     * counting type 10.
     */
    private long notices(int type) {
        return js.events.stream().filter(e -> e.startsWith("EventPenNotice {\"type\":" + type + ",")).count();
    }

    /**
     * Looks only at fields declared on the object's own class, so an inherited field would not be
     * found.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * y and the time stamp both advance with the offline progress, so successive points differ.
     */
    private static CoordinateInfo coord(int state, boolean offline, int current, int all) {
        CoordinateInfo c = new CoordinateInfo();
        c.state = state;
        c.pageAddress = "0.0.1.1";
        c.coordX = 1000;
        c.coordY = 1000 + current;
        c.coordForce = 300;
        c.timeLong = 1700000000000L + current;
        c.isOFFLine = offline;
        c.offLineDateCurrentSize = current;
        c.offLineDataAllSize = all;
        return c;
    }

    private static Dot dot(Dot.DotType type, int i) {
        Dot d = new Dot();
        d.type = type;
        d.x = 20 + i;
        d.y = 30;
        d.fx = 50;
        d.force = 300;
        d.BookID = 7;
        d.PageID = 9;
        d.timelong = 1700000000000L + i;
        return d;
    }

    @Test
    public void tstudyCallbacksReachJsAndTheStrokePipeline() {
        js.login();
        PenInitUtils utils = PenLibraryInit.getInstance().getPenInitUtils();
        utils.bleGattCallback.onConnectSuccess(new BleDevice("AA:BB:CC:DD:EE:01"), null, 0);
        assertEquals("EventConnectSuccess ", js.events.get(0));
        // A connect success sends one type 10 notice, and the disconnect event comes third, after
        // those two.
        assertEquals(1, notices(10));
        utils.bleGattCallback.onDisConnected(false, new BleDevice("AA:BB:CC:DD:EE:01"), null, 0);
        assertEquals("EventDisconnect ", js.events.get(2));
        utils.blePenStreamCallback.onRemainBatteryAndMemory(80, 10, 2048);
        // Two battery reports give two battery events but only one type 3 notice; the two reports
        // differ in their last argument, 2048 against 0.
        utils.blePenStreamCallback.onRemainBatteryAndMemory(70, 10, 0);
        assertTrue(js.events.contains("EventPenBattery 80%"));
        assertTrue(js.events.contains("EventPenBattery 70%"));
        assertEquals(1, notices(3));
        // Across this stroke, which mixes offline points at 100 and 495 of 500 with live ones,
        // exactly one type 2 notice is sent.
        utils.blePenStreamCallback.onCoordDraw(coord(-26, false, 0, 0));
        utils.blePenStreamCallback.onCoordDraw(coord(-114, true, 100, 500));
        utils.blePenStreamCallback.onCoordDraw(coord(-114, true, 495, 500));
        utils.blePenStreamCallback.onCoordDraw(coord(-114, false, 0, 0));
        utils.blePenStreamCallback.onCoordDraw(coord(-25, false, 0, 0));
        assertEquals(1, notices(2));
        JsSide.await(() -> PenLibraryInit.getInstance().getDbManager().findByBookPageAndStuId("1001", "0.0.1.1"), "paper 0.0.1.1");
    }

    @Test
    public void tqlCallbacksReachJsAndDotsTakeTheV7Pipeline() throws Exception {
        js.call("PenConnectModule", "initPen", "{\"stuId\":\"1001\",\"penType\":1,\"penSourceName\":\"TQL\"}", null);
        ServiceController<BluePenService> controller = Robolectric.buildService(BluePenService.class).create().startCommand(0, 1);
        TQLPenSignal pen = (TQLPenSignal) field(controller.get(), "mPenSignalCallback");
        pen.onConnected();
        // A second start command after onConnected is followed by the PEN_CONNECT status in the
        // pen_status preferences.
        controller.startCommand(0, 2);
        assertEquals("PEN_CONNECT", controller.get().getSharedPreferences("pen_status", 0).getString("status", null));
        pen.onDisconnected();
        pen.onConnectFailed();
        pen.onReceivePenBattery((byte) 85, false);
        assertEquals("[EventConnectSuccess , EventDisconnect , EventConnectFail 1004, EventPenBattery 85%]", js.events.toString());
        // An empty offline list sends no type 3 notice, while a list of 3 sends one.
        pen.onOfflineDataList(0);
        assertEquals(0, notices(3));
        pen.onOfflineDataList(3);
        assertEquals(1, notices(3));
        pen.onReceiveOfflineProgress(100);
        assertEquals(1, notices(2));

        pen.onReceiveOfflineStrokes(dot(Dot.DotType.PEN_DOWN, 0));
        pen.onReceiveOfflineStrokes(dot(Dot.DotType.PEN_MOVE, 1));
        pen.onReceiveOfflineStrokes(dot(Dot.DotType.PEN_UP, 2));
        // Waits for the dispatcher of the shared client to finish the paper lookup, then drains
        // the main looper so its callbacks run before checking that no type 5 notice came.
        OkHttpClient client = (OkHttpClient) field(RetrofitService.getInstance(), "client");
        JsSide.await(() -> client.dispatcher().runningCallsCount() == 0, "paper lookup");
        ShadowLooper.idleMainLooper();
        assertEquals(0, notices(5));
        // Live pen-down and move dots followed by offline move and up dots end in the type 5
        // notice asserted below.
        pen.onReceiveDot(dot(Dot.DotType.PEN_DOWN, 3));
        pen.onReceiveDot(dot(Dot.DotType.PEN_MOVE, 4));
        pen.onReceiveOfflineStrokes(dot(Dot.DotType.PEN_MOVE, 5));
        pen.onReceiveOfflineStrokes(dot(Dot.DotType.PEN_UP, 6));
        assertEquals("EventPenNotice {\"type\":5,\"message\":\"非本人答题卡，请核对后再作答\"}", js.awaitEvent("EventPenNotice {\"type\":5"));
    }
}
