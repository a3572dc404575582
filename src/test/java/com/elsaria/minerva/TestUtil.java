package com.elsaria.minerva;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.LoginReq;
import com.elsaria.minerva.utils.Md5Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.NewsStore;

/** Shared waiting and login for the tests. */
public final class TestUtil {
    /** Seed user of the stand-in server's data file. */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    private TestUtil() {
    }

    public static NewsStore store() {
        return TestApp.server.getStore();
    }

    /** Runs the main looper (where the app's answers arrive), its clock going on with the real one, until the condition holds, or fails after 30 s. */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seed user in through the app's own LoginReq and keeps it as LoginActivity does. */
    public static User login() {
        final User[] result = new User[1];
        new LoginReq(RuntimeEnvironment.getApplication(), PHONE, Md5Utils.md5Hex(PASSWORD)).execute(new Action.Callback<User>() {
            @Override
            public void progress() {
            }

            @Override
            public void onCompleted(User user) {
                result[0] = user;
            }

            @Override
            public void onError(int code, String message) {
                fail("login failed: " + code + " " + message);
            }
        });
        idleUntil("login", () -> result[0] != null);
        AppPreferences.getInstance().setUser(result[0]);
        return result[0];
    }
}
