/*
 * Keeps one list of profile listeners and tells them about a new icon, nickname or introduction,
 * in registration order and on the caller's thread, then forwards the same change to EventBus's
 * listeners. Logout runs the other way: EventBus.logout calls notifyLogout here after its own
 * listeners. Each loop walks a copy of the list, so a listener may register or unregister while
 * being called; such a change takes effect from the next notification.
 */
package com.elsaria.minerva.event;

import com.elsaria.minerva.data.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered screens that the user's profile changed (icon, nickname, introduction) or that
 * the user logged out. Profile changes also reach the EventBus listeners.
 */
public class UserEventBus {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UserEventBus instance;
    private final List<UserChangeListener> listeners = new ArrayList<>();

    public static UserEventBus getInstance() {
        if (instance == null) instance = new UserEventBus();
        return instance;
    }

    private UserEventBus() {
    }

    public void register(UserChangeListener listener) {
        // A listener already in the list is not added again, so registering twice still gives one
        // call per change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(UserChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyIconChanged(String iconUrl) {
        for (UserChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserIconChanged(iconUrl);
        }
        // EventBus listeners hear the change only after every listener here has returned; an
        // exception thrown by a listener here stops both loops.
        EventBus.getInstance().notifyIconChanged(iconUrl);
    }

    public void notifyNicknameChanged(String nickname) {
        for (UserChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserNicknameChanged(nickname);
        }
        EventBus.getInstance().notifyNicknameChanged(nickname);
    }

    public void notifyIntroductionChanged(String introduction) {
        for (UserChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserIntroductionChanged(introduction);
        }
        EventBus.getInstance().notifyIntroductionChanged(introduction);
    }

    /**
     * Sent by EventBus.logout.
     */
    void notifyLogout() {
        for (UserChangeListener listener : new ArrayList<>(listeners)) {
            listener.onUserLogout();
        }
    }

    public interface UserChangeListener {
        /**
         * Nothing in this class calls onUserUpdated or onUserLoaded. Because the interface has no
         * default bodies, every implementer must still provide them.
         */
        void onUserUpdated(User user);

        void onUserLoaded(User user);

        void onUserLogout();

        void onUserIconChanged(String iconUrl);

        void onUserNicknameChanged(String nickName);

        void onUserIntroductionChanged(String introduction);
    }
}
