package com.elsaria.minerva.app;

import com.androidquery.util.AQUtility;
import com.elsaria.minerva.data.db.DbService;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.event.EventBus;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

import stubserver.NewsServer;

/**
 * The host's part of the app under Robolectric (used in place of App for every test): Fresco's
 * native loader in test mode, the app pointed at the stand-in news server on this machine, and the
 * process-wide singletons of the test before let go, as a new process would start without them.
 */
public class TestApp extends App {
    public static NewsServer server;
    private static App previous;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        if (server == null) {
            try {
                server = NewsServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        if (previous != null) {
            UserDbService.getInstance(previous).release();
            DbService.getInstance(previous).release();
            EventBus.getInstance().release();
            AQUtility.setCacheDir(null);
            forget(AppPreferences.getInstance(), "preferences");
            forget(AppPreferences.getInstance(), "editor");
            forget(ActivityStackManager.getInstance(), "lastBackPressTime");
        }
        previous = this;
        System.setProperty(SERVER_PROPERTY, server.getBaseUrl());
        super.onCreate();
    }

    private static void forget(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, f.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
