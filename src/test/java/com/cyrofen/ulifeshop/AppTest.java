package com.cyrofen.ulifeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.example.Util.OkHttpJson;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The tests' base: the backend stand-in with its seed data, and ways to drive the app as a user. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {
    /** Seeded users (stubs/server/data/core.json): a bound house, a first login, no house. */
    public static final String OWNER = "13800000001", FIRST = "13800000002", NO_HOUSE = "13800000003";
    public static final String PASSWORD = "123456";

    @Before
    public void backend() throws Exception {
        Backend.start();
        Backend.reset();
    }

    /** Lets the app's calls still under way finish inside this test, so that none answers into the next. */
    @After
    public void settle() throws Exception {
        waitFor("the app's calls", () -> calls().runningCallsCount() == 0);
        assertEquals("sent a session or a password over plain http", new ArrayList<String>(), Backend.plainRequests());
    }

    /** The app's HTTP calls, as its one client runs them. */
    public static okhttp3.Dispatcher calls() throws Exception {
        java.lang.reflect.Field f = OkHttpJson.class.getDeclaredField("client");
        f.setAccessible(true);
        return ((okhttp3.OkHttpClient) f.get(null)).dispatcher();
    }

    /** Whether a broadcast receiver of this screen is still registered. */
    public static boolean listening(Class<?> screen) {
        return receivers(screen) > 0;
    }

    /** How many broadcast receivers of this screen are registered. */
    public static long receivers(Class<?> screen) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == screen).count();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts an activity the way Android does, through its whole start. */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        return c.setup().get();
    }

    /** Starts the activity that the last one asked for, as Android would. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing was started from " + from, next != null);
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, next);
    }

    /** The text of every visible TextView on a screen, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Logs in on the login screen as a user would; returns the login screen once it has answered. */
    public static LoginActivity login(String phone, String password) throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_relative_editzhanghao)).setText(phone);
        ((EditText) login.findViewById(R.id.login_relative1_editmima)).setText(password);
        login.findViewById(R.id.login_denglu).performClick();
        waitFor("the login answer", () -> login.findViewById(R.id.login_denglu).isClickable());
        return login;
    }

    /** Logs the seeded owner in and opens the main screen that the login leads to. */
    public static MainActivity loginToMain() throws Exception {
        MainActivity main = (MainActivity) follow(login(OWNER, PASSWORD));
        waitFor("the tabs", () -> main.getSupportFragmentManager().getFragments().size() == 4);
        return main;
    }

    /** Pulls a pull-to-refresh view down at its top, or up at its bottom, as a finger would. */
    public static void pull(View view, boolean down) {
        ((PullToRefreshBase<?>) view).getRefreshableView().scrollTo(0, down ? 0 : 100000);
        float from = down ? 100 : 400, to = down ? 400 : 100;
        float[] ys = {from, (from + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
