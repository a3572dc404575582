package com.elsaria.minerva.app;

import com.facebook.soloader.SoLoader;

import stubserver.NewsServer;

/**
 * The host's part of the app under Robolectric (used in place of App for every test): Fresco's
 * native loader in test mode, and the app pointed at the stand-in news server on this machine.
 */
public class TestApp extends App {
    public static NewsServer server;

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
        System.setProperty(SERVER_PROPERTY, server.getBaseUrl());
        super.onCreate();
    }
}
