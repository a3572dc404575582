/*
 * Robolectric tests of the settings screen: logout for app and platform users, login and logout
 * events from EventBus, cache size display and clearing, text size choice and the preview dialog
 * opened by title taps. openSettings reaches settings from the main screen's me tab and keeps that
 * MainActivity in main, so tests can check the tab and settings together. Tests where the route
 * does not matter build SettingsActivity directly.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.utils.CacheSizeCalculator;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set only by openSettings; tests that build settings directly leave it null.
     */
    MainActivity main;

    /** Opens settings as the user does: the me tab of the main screen, then its settings row. */
    private SettingsActivity openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after the tab switch lets the me tab's views exist before the settings row is
        // tapped.
        main.selectTab(MainActivity.TAB_ME);
        idle();
        main.findViewById(R.id.btn_center_settings).performClick();
        // Settings is built from the intent main recorded, with whatever extras the me tab put in.
        return Robolectric.buildActivity(SettingsActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Writes 4096 zero bytes; two such files total 8192 bytes, shown as 8.19 kB because 8192 /
     * 1000 rounds to 8.19.
     */
    private static void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
    }

    /**
     * Depth-first search that returns the first EditText under v, or null if none, so the dialog's
     * input can be found without knowing its id.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Three taps on the title, then the id typed into the dialog and confirmed. */
    private static void preview(SettingsActivity settings, String id) {
        // Three taps on the toolbar title open the preview dialog.
        for (int i = 0; i < 3; i++) settings.findViewById(R.id.tv_toolbar_title).performClick();
        editText(dialog().getWindow().getDecorView()).setText(id);
        // This dialog confirms on its negative button.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void logoutChangesTheButtonAndTheMeTab() {
        TestUtil.login();
        SettingsActivity settings = openSettings();
        // Signed in, the me tab shows the user's nickname and the settings button offers logout.
        assertEquals("读者小王", text(main, R.id.tv_avatar_nickanme));
        assertEquals("退出登录", text(settings, R.id.btn_settings_logout));

        settings.findViewById(R.id.btn_settings_logout).performClick();
        // Right after the tap, with no idling, the button reads login, the me tab shows signed out
        // and preferences hold no user.
        assertEquals("登录", text(settings, R.id.btn_settings_logout));
        assertEquals("未登录", text(main, R.id.tv_avatar_nickanme));
        assertNull(AppPreferences.getInstance().getUser());
        // Signed out, the same button now starts LoginActivity.
        settings.findViewById(R.id.btn_settings_logout).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQqUserLogsOutThroughThePlatform() {
        // A user whose loginType marks a platform login; logout goes through a posted step, hence
        // the idle before the checks.
        AppPreferences.getInstance().setUser(new Gson().fromJson("{id:'u2',loginType:'QQ',openid:'qq-7f3a91c2'}", User.class));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_settings_logout).performClick();
        idle();
        assertEquals("登录", text(settings, R.id.btn_settings_logout));
        assertNull(AppPreferences.getInstance().getUser());
    }

    @Test
    public void theBusReachesSettingsOnlyWhileItIsOpen() {
        // The controller is kept so the activity can be destroyed partway through the test.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        EventBus.getInstance().notifyLogin(TestUtil.login());
        // The login event updates the button text at once, while settings is registered on the
        // bus.
        assertEquals("退出登录", text(settings, R.id.btn_settings_logout));
        controller.destroy();
        // After destroy the activity no longer receives events, so logout leaves the button
        // reading logout.
        EventBus.getInstance().logout(settings);
        assertEquals("退出登录", text(settings, R.id.btn_settings_logout));
    }

    @Test
    public void cacheSizeIsShownAndClearEmptiesIt() throws Exception {
        // The cache folder is resolved from a throwaway activity's context.
        File dir = AQUtility.getCacheDir(Robolectric.buildActivity(Activity.class).get());
        // AQuery keeps its cache folder across tests: start from an empty one
        CacheSizeCalculator.deleteFile(dir);
        File page = new File(dir, "page");
        write(page);
        write(new File(dir, "sub/part"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Two 4096-byte files, one in a subfolder, give 8.19 kB, so sizes in nested folders are
        // counted.
        assertEquals("8.19 kB", text(settings, R.id.tv_settings_cache_size));

        settings.findViewById(R.id.btn_settings_clearcache).performClick();
        // The positive button confirms; the label reads 0B after idling, while the file deletion
        // is awaited on its own.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0B", text(settings, R.id.tv_settings_cache_size));
        TestUtil.idleUntil("cache cleared", () -> !page.exists());
    }

    @Test
    public void textSizeSetInSettingsIsUsedByTheNewsDetail() {
        SettingsActivity settings = openSettings();
        assertEquals("中", text(settings, R.id.tv_settings_textsize));
        settings.findViewById(R.id.btn_settings_textsize).performClick();
        // Position 2 of the size list is large, saved asynchronously as "large".
        dialog().getListView().performItemClick(null, 2, 2);
        assertEquals("大", text(settings, R.id.tv_settings_textsize));
        TestUtil.idleUntil("size kept", () -> "large".equals(AppPreferences.getInstance().getTextSize(settings)));

        // Previewing n102 starts NewsDetailActivity with that id; built from this intent, it uses
        // the large zoom of 113.
        preview(settings, "n102");
        Intent intent = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals("n102", intent.getStringExtra("id"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(113, detail.webView.getSettings().getTextZoom());
    }

    @Test
    public void anEmptyPreviewIdIsRefused() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An empty id only shows a toast and starts nothing.
        preview(settings, "");
        assertEquals("@阿明 别调皮，你咋能啥也不填呢？", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(settings).getNextStartedActivity());
    }
}
