/*
 * Holds the current channel list in memory, filled from the local database and from a server
 * request. loadChannels applies stored channels at once and starts the server fetch. A non-empty
 * server result replaces both the in-memory list and the stored rows. The single listener is told
 * after each replacement, or when the server request fails.
 */
package com.elsaria.minerva.app;

import android.content.Context;

import com.elsaria.minerva.data.db.Channel;
import com.elsaria.minerva.data.db.DbService;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.gtc.GetChannelListReq;

import java.util.ArrayList;
import java.util.List;

public class ChannelManager {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static ChannelManager instance = new ChannelManager();
    ChannelListener listener;
    Context context;
    /**
     * getChannels returns this same list object, so callers see later replacements made by clear
     * and addAll.
     */
    List<Channel> channels = new ArrayList<>();

    public List<Channel> getChannels() {
        return channels;
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    private ChannelManager(){

    }

    public void loadChannels(Context context) {
        // Keeps the application context, so the stored reference does not hold on to an activity.
        this.context = context.getApplicationContext();
        List<Channel> localaChannels = DbService.getInstance(context).getChannelAction().loadAll();
        fetchChannelsFromServer(context);
        // Missing or empty local data leaves the current list unchanged and waits for the server
        // result.
        if (localaChannels == null || localaChannels.isEmpty()) return;
        this.channels.clear();
        this.channels.addAll(localaChannels);
        if (listener != null) listener.onChannelsLoaded();
    }

    private void fetchChannelsFromServer(Context context) {
        GetChannelListReq getChannelListReq = new GetChannelListReq(context);
        getChannelListReq.execute(new Action.Callback<List<Channel>>() {
            @Override
            public void onCompleted(List<Channel> channels) {
                handleChannels(channels);
            }

            @Override
            public void progress() {

            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onChannelsLoadFailed();
            }

            public void handleChannels(List<Channel> channels) {
                // An empty or null server response is ignored, so an existing list survives it.
                if (channels == null || channels.isEmpty()) return;
                // Replaces stored rows on a new thread, deleting all of them before saving the new
                // list.
                new Thread() {
                    @Override
                    public void run() {
                        DbService.getInstance(context).getChannelAction().deleteAll();
                        DbService.getInstance(context).getChannelAction().save(channels);
                    }
                }.start();
                ChannelManager.this.channels.clear();
                ChannelManager.this.channels.addAll(channels);
                if (listener != null) listener.onChannelsLoaded();
            }
        });
    }

    /**
     * Keeps only one listener, so a new one replaces the old; it returns this for chaining.
     */
    public ChannelManager setListener(ChannelListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Empties only the in-memory list; the stored channels stay in the database.
     */
    public void clear() {
        if (channels != null) channels.clear();
    }

    public interface ChannelListener {
        void onChannelsLoaded();

        void onChannelsLoadFailed();
    }
}
