package com.daldeto.gts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.gts.activity.Dashboard;
import com.daldeto.gts.activity.Login;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import gtsserver.GtsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against a fresh GTS web-service replacement on 127.0.0.1, with the
 * "gts" settings pointing at it and the location permissions granted, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GtsTestCase {
    protected GtsServer server;
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = GtsServer.start(0, "stubs/gts-server/seed.txt");
        app = RuntimeEnvironment.getApplication();
        pointAtServer();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void pointAtServer() {
        prefs = app.getSharedPreferences("gts", 0);
        prefs.edit().putString("server_ip", "127.0.0.1").putString("server_port", "" + server.port()).commit();
    }

    /** Restarts the server with its seed data changed by edit. */
    protected void restartServer(UnaryOperator<String> edit) throws Exception {
        server.stop();
        Path seed = Files.createTempFile("seed", ".txt");
        Files.writeString(seed, edit.apply(Files.readString(Paths.get("stubs/gts-server/seed.txt"))));
        server = GtsServer.start(0, seed.toString());
        pointAtServer();
    }

    /** The TourID of a TourStart or ScheduleTourStart reply. */
    protected static String tourId(String reply) {
        return reply.replaceAll(".*<TourID>(\\d+)</TourID>.*", "$1");
    }

    /** Another guard runs and ends every scheduled tour of the day. */
    protected void completeScheduledTours() {
        for (String tourNo : new String[]{"1", "2", "3", "4"}) {
            call("TourEnd", "ptourid", tourId(call("ScheduleTourStart", "puserid", "12", "plocationid", "1", "pscheduleid", "21", "ptourno", tourNo)));
        }
    }

    /** A location fix from the device's best provider, delivered to the app. */
    protected void fix(double latitude, double longitude) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(locations.getBestProvider(new Criteria(), false));
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out on a tall screen, so that every row has its view. */
    protected static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /** A call made straight to the server, as another guard's device would make it. */
    protected String call(String method, String... namesAndValues) {
        Map<String, String> parameters = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            parameters.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return server.answer(method, parameters);
    }

    private final List<Runnable> held = new ArrayList<>();
    private NetworkInfo network;

    /** From now on the app's background steps wait for runHeld(), as on a slow device. */
    protected void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Runs the oldest held background step on a worker thread, as AsyncTask would. */
    protected void runHeld() throws InterruptedException {
        Thread worker = new Thread(held.remove(0));
        worker.start();
        worker.join();
    }

    /** The device loses its network (connected false) or gets it back. */
    protected void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where AsyncTasks post their results, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; server log: " + server.log);
            }
            Thread.sleep(10);
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start an activity, checks that it is cls, and starts it as the system would. */
    protected <T extends Activity> T next(Class<T> cls) throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The launcher screen, as the manifest names it, once its start-up call has been answered. */
    protected Login launch() throws InterruptedException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Login.class.getName(), launcher.getComponent().getClassName());
        Login login = start(Login.class, launcher);
        waitFor(() -> prefs.contains("gts_timeinterval"));
        return login;
    }

    /** Logs in through the Login screen; the caller waits for what follows. */
    protected void logIn(String user, String password) throws InterruptedException {
        Login login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs guard1 in, with the shift started first when onShift, and waits for Dashboard's status. */
    protected Dashboard dashboard(boolean onShift) throws InterruptedException {
        if (onShift) {
            call("UserShiftStart", "puserid", "11", "pShiftType", "Day");
        }
        logIn("guard1", "pass1");
        Dashboard dashboard = next(Dashboard.class);
        TextView status = dashboard.findViewById(R.id.txt_status_value);
        waitFor(() -> status.getText().length() > 0);
        return dashboard;
    }
}
