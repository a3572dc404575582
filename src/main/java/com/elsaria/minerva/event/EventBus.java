package com.elsaria.minerva.event;

import android.content.Context;

import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered screens that the signed-in user changed: login, logout, a user from a social
 * sign-in, and (through UserEventBus) a new icon, nickname or introduction. Listeners are called on
 * the caller's thread, in the order they registered; each overrides only the callbacks it needs.
 */
public class EventBus {
    private static EventBus instance;
    private final List<UserChangeListener> listeners = new ArrayList<>();

    public static EventBus getInstance() {
        if (instance == null) instance = new EventBus();
        return instance;
    }

    private EventBus() {
    }

    public void register(UserChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unregister(UserChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drops every listener; called when the main screen goes away.
     */
    public void release() {
        listeners.clear();
    }

    /**
     * The signed-in user, or null.
     */
    public User getUser(Context context) {
        return AppPreferences.getInstance().getUser();
    }

    /**
     * The user is already stored by the login; this only tells the listeners.
     */
    public void notifyLogin(User user) {
        for (UserChangeListener listener : snapshot()) {
            listener.onUserLogin(user);
            listener.onLogin(user);
            listener.onUserChanged(user);
        }
    }

    /**
     * Forgets the stored user, then tells the listeners here and those of UserEventBus.
     */
    public void logout(Context context) {
        AppPreferences.getInstance().clearUser(context);
        for (UserChangeListener listener : snapshot()) {
            listener.onUserLogout();
            listener.onLogout();
            listener.onUserChanged(null);
        }
        UserEventBus.getInstance().notifyLogout();
    }

    /**
     * A user built from a social sign-in, not yet logged in to the server.
     */
    public void notifyUserUpdated(User user) {
        for (UserChangeListener listener : snapshot()) {
            listener.onUserUpdated(user);
        }
    }

    void notifyIconChanged(String iconUrl) {
        for (UserChangeListener listener : snapshot()) {
            listener.onIconChanged(iconUrl);
        }
    }

    void notifyNicknameChanged(String nickname) {
        for (UserChangeListener listener : snapshot()) {
            listener.onNicknameChanged(nickname);
        }
    }

    void notifyIntroductionChanged(String introduction) {
        for (UserChangeListener listener : snapshot()) {
            listener.onIntroductionChanged(introduction);
        }
    }

    /**
     * A listener may unregister itself while being called, so calls go over a copy.
     */
    private List<UserChangeListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    /**
     * Login is reported as onUserLogin, onLogin and onUserChanged(user); logout as onUserLogout,
     * onLogout and onUserChanged(null). Follow, address and failure callbacks have no sender here.
     */
    public interface UserChangeListener {
        default void onUserLogin(User user) {
        }

        default void onLogin(User user) {
        }

        default void onUserChanged(User user) {
        }

        default void onUserLogout() {
        }

        default void onLogout() {
        }

        default void onUserUpdated(User user) {
        }

        default void onIconChanged(String iconUrl) {
        }

        default void onNicknameChanged(String nickname) {
        }

        default void onIntroductionChanged(String introduction) {
        }

        default void onUserError(String message) {
        }

        default void onLoginFailed(String message) {
        }

        default void onLogoutFailed(String message) {
        }

        default void onFollow(String uid) {
        }

        default void onUnfollow(String uid) {
        }

        default void onAddressChanged(String address) {
        }
    }
}
