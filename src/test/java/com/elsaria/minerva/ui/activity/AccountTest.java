/*
 * Drives the account screens as a user would under Robolectric. Each test builds MainActivity on
 * the me tab and clicks through to later screens, rebuilding each from the intent its predecessor
 * started and typing into fields. It then checks screen text, the app's saved user and a snapshot
 * of the server's data. Requests answer on other threads, so the helpers idle the main looper
 * until an answer, a toast or a finishing screen appears, and results of screens started for a
 * result are handed back by hand with receiveResult. Tests that need an account register their own
 * phone number, so the seed user stays as it was.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.db.UserDbService;
import com.elsaria.minerva.data.entity.User;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.user.AddNewsFavorite;
import com.elsaria.minerva.data.io.user.AddTopicFavorite;
import com.elsaria.minerva.data.io.user.GetVerifyCodeReq;
import com.elsaria.minerva.data.io.user.RegisterReq;
import com.elsaria.minerva.event.EventBus;
import com.elsaria.minerva.ui.fragment.me.MyFavoriteFragment;
import com.elsaria.minerva.utils.Md5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMShareAPI;
import cn.jpush.android.api.JPushInterface;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The account screens, started from the me tab as the app starts them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Some tests set the province that the area screen takes as the current location; clearing it
     * after every test keeps it from reaching the next.
     */
    @After
    public void clearLocation() {
        System.clearProperty("minerva.location.province");
    }

    private static MainActivity meTab() {
        // setup runs create, start and resume; idling after the tab switch lets the me tab's
        // posted work fill its views before a test reads them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(MainActivity.TAB_ME);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The screen that the given one started, built from the intent it sent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so successive calls give
        // successive starts and an intent cannot be read twice; the assertion fails fast if
        // another screen was started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the sent intent gives the new screen the extras its caller put in, as
        // Android would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        // Idling after the click runs what the click posted to the main thread; network answers
        // come later on other threads and need idleUntil.
        activity.findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Idles first so a toast posted by the click is shown; the text read is of the latest
        // toast, which may be an older one if no new one appeared.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static JsonObject serverUser(String phone) {
        return serverUser("phone", phone);
    }

    private static JsonObject serverUser(String key, String value) {
        // Reads a fresh snapshot of the server's data on each call and returns the first user
        // whose field equals value; users lacking the field are skipped, and null means none
        // matched.
        for (com.google.gson.JsonElement u : TestUtil.store().snapshot().getAsJsonArray("users")) {
            if (u.getAsJsonObject().has(key) && value.equals(u.getAsJsonObject().get(key).getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Runs a request of the app and gives its answer; an error fails the test. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Action action) {
        // The one-slot array carries the answer out of the callback; because the wait is on a
        // non-null result, an answer of null would end only in the 30 s timeout.
        Object[] result = new Object[1];
        action.execute(new Action.Callback<T>() {
            public void progress() {
            }

            public void onCompleted(T answer) {
                result[0] = answer;
            }

            public void onError(int code, String message) {
                fail(action.getName() + ": " + code + " " + message);
            }
        });
        TestUtil.idleUntil(action.getName(), () -> result[0] != null);
        return (T) result[0];
    }

    /** A new user registered through the app's requests, with TestUtil.PASSWORD, so the seed user stays as it is for others. */
    private static User newUser(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        // The register request needs a code the server has issued for this phone, so one is
        // requested first and then read back from the server's store.
        await(new GetVerifyCodeReq(app, phone));
        String md5 = Md5Utils.md5Hex(TestUtil.PASSWORD);
        User user = await(new RegisterReq(app, phone, md5, TestUtil.store().getVerifyCode(phone), null));
        // Registration's answer is given the MD5 password the request sent, so a test that stores
        // this user as the current one holds the password the server has.
        user.setPassword(md5);
        return user;
    }

    /** Asks for a verify code on a register or reset screen and types what the server sent. */
    private static void verify(Activity activity, String phone) {
        type(activity, R.id.et_register_uname, phone);
        click(activity, R.id.btn_get_verify_code);
        // Waits for the sent toast before reading the code, because the request that makes the
        // server issue it answers asynchronously.
        awaitToast(activity, R.string.tip_verify_sent);
        type(activity, R.id.et_register_verify_code, TestUtil.store().getVerifyCode(phone));
    }

    /** Sends a register or reset form for the seed phone with a code the server never sent. */
    private static void submit(Activity activity, String passwordAgain) {
        type(activity, R.id.et_register_uname, TestUtil.PHONE);
        // The seed phone exists already and 000000 was never sent, so once the screen's own checks
        // pass, only the server refuses the form; the callers read its error codes as toasts.
        type(activity, R.id.et_register_verify_code, "000000");
        type(activity, R.id.et_register_pwd, "secret7");
        type(activity, R.id.et_register_pwd_mksure, passwordAgain);
        click(activity, R.id.btn_register_commit);
    }

    private static void awaitToast(Activity activity, int text) {
        // Only the latest toast's text can be read, so the wait compares text and ends once the
        // expected string is the latest toast.
        TestUtil.idleUntil(activity.getString(text), () -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Saves on a screen started for a result and hands its result to the screen that started it. */
    private static void saveAndReturn(Activity from, Intent started, Activity screen) {
        click(screen, R.id.btn_modify_user_save);
        // The screen finishing is taken as the sign that the save has answered and the screen's
        // result is set.
        TestUtil.idleUntil("save", screen::isFinishing);
        // Robolectric does not deliver results by itself, so the finished screen's code and intent
        // go to the caller's onActivityResult, matched by the intent it was started with.
        Shadows.shadowOf(from).receiveResult(started, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
    }

    private static void login(LoginActivity login, String phone, String password) {
        type(login, R.id.et_login_uname, phone);
        type(login, R.id.et_login_pwd, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void registerThenLogInAsThatUser() {
        MainActivity main = meTab();
        assertEquals(main.getString(R.string.not_login), text(main, R.id.tv_avatar_nickanme));
        click(main, R.id.btn_center_settings);
        // Settings is built before anyone logs in, so the checks further down show it switching
        // its logout button text on logout.
        SettingsActivity settings = next(main, SettingsActivity.class);
        click(main, R.id.image_avatar_icon);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // Each test that registers uses its own phone number, so its account cannot collide with
        // another test's on the shared server.
        verify(register, "13600001702");
        type(register, R.id.et_register_pwd, "secret7");
        type(register, R.id.et_register_pwd_mksure, "secret7");
        click(register, R.id.btn_register_commit);
        TestUtil.idleUntil("register", register::isFinishing);
        // Registering also finishes the login screen that opened the register screen.
        assertTrue(login.isFinishing());
        // The server names a new user 用户 plus the phone's last four digits, here 1702.
        assertEquals("用户1702", text(main, R.id.tv_avatar_nickanme));
        // The server keeps the MD5 of the password, the same hash the app sends.
        assertEquals(Md5Utils.md5Hex("secret7"), serverUser("13600001702").get("password").getAsString());

        assertEquals(main.getString(R.string.logout), text(settings, R.id.btn_settings_logout));
        click(settings, R.id.btn_settings_logout);
        // Logging out flips the settings button to the login text and resets the me tab's name,
        // without either screen being rebuilt.
        assertEquals(main.getString(R.string.login), text(settings, R.id.btn_settings_logout));
        assertEquals(main.getString(R.string.not_login), text(main, R.id.tv_avatar_nickanme));
        click(main, R.id.image_avatar_icon);
        login = next(main, LoginActivity.class);
        login(login, "13600001702", "secret7");
        TestUtil.idleUntil("login", login::isFinishing);
        assertEquals("用户1702", text(main, R.id.tv_avatar_nickanme));
        // the push id goes to the server with the new user's login headers
        String pushId = AppPreferences.getInstance().getPushId(main);
        // The push id reaches the server after the login answer, so the test waits for it rather
        // than reading it at once.
        TestUtil.idleUntil("push id", () -> serverUser("13600001702").has("pushId"));
        assertEquals(pushId, serverUser("13600001702").get("pushId").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndSocialLoginIsNotSignedIn() {
        MainActivity main = meTab();
        click(main, R.id.image_avatar_icon);
        LoginActivity login = next(main, LoginActivity.class);
        login(login, TestUtil.PHONE, "wrong-password");
        // The server's 1002 is shown as a toast of that code's string resource.
        awaitToast(login, R.string.error_1002);
        click(login, R.id.btn_login_qq);
        // With no account signed in for this platform, the button only shows this toast: the login
        // screen stays open and no user is stored.
        assertEquals("not signed in to QQ", toast());
        assertFalse(login.isFinishing());
        assertNull(AppPreferences.getInstance().getUser());
    }

    @Test
    public void weChatSignInCreatesTheUserOnTheServerAndTheMeTabShowsIt() {
        Map<String, String> weChatUser = new HashMap<>();
        weChatUser.put("openid", "wx-openid-1");
        weChatUser.put("name", "微信读者");
        // signInForTest makes the social SDK report this user for the WEIXIN platform; the finally
        // block clears it, so a failing test cannot leave a signed-in user for later ones.
        UMShareAPI.signInForTest(SHARE_MEDIA.WEIXIN, weChatUser);
        try {
            MainActivity main = meTab();
            click(main, R.id.image_avatar_icon);
            LoginActivity login = next(main, LoginActivity.class);
            click(login, R.id.btn_login_weixin);
            TestUtil.idleUntil("social login", login::isFinishing);
            // The login screen finishes once the server answers, and the me tab shows the nickname
            // from the signed-in profile.
            assertEquals("微信读者", text(main, R.id.tv_avatar_nickanme));
            JsonObject created = serverUser("openid", "wx-openid-1");
            assertEquals("微信读者", created.get("nickname").getAsString());
            // The server records this platform's login type as Wechat.
            assertEquals("Wechat", created.get("loginType").getAsString());
        } finally {
            UMShareAPI.signInForTest(SHARE_MEDIA.WEIXIN, null);
        }
    }

    @Test
    public void registerAndResetRefuseWrongFields() {
        // Built directly rather than from the me tab, since only the forms' own checks and the
        // server's refusals are tested.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_login_forget);
        ForgetPwdActivity reset = next(login, ForgetPwdActivity.class);
        // An empty form is refused on the screen before any request goes out.
        click(reset, R.id.btn_register_commit);
        assertEquals(reset.getString(R.string.tip_empty_phone), toast());
        // A five-digit number fails the screen's phone check before any code is requested.
        type(reset, R.id.et_register_uname, "12345");
        click(reset, R.id.btn_get_verify_code);
        assertEquals(reset.getString(R.string.tip_invalid_phone), toast());
        // Different passwords are caught on the screen; with matching ones the form reaches the
        // server, which refuses it with 1004 on the reset screen.
        submit(reset, "secret8");
        assertEquals(reset.getString(R.string.tip_pwd_diff), toast());
        submit(reset, "secret7");
        awaitToast(reset, R.string.error_1004);

        click(login, R.id.btn_login_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        click(register, R.id.btn_register_commit);
        assertEquals(register.getString(R.string.tip_empty_phone), toast());
        submit(register, "secret7");
        // On the register screen the same form draws 1003.
        awaitToast(register, R.string.error_1003);
        assertNull(AppPreferences.getInstance().getUser());
        // Neither refusal logged anyone in or changed the seed user's password on the server.
        assertEquals(Md5Utils.md5Hex(TestUtil.PASSWORD), serverUser(TestUtil.PHONE).get("password").getAsString());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        newUser("13600001703");
        MainActivity main = meTab();
        click(main, R.id.image_avatar_icon);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_login_forget);
        // peek leaves the intent queued for next to take and keeps the intent itself, which
        // receiveResult needs later to hand the reset screen's result back.
        Intent started = Shadows.shadowOf(login).peekNextStartedActivityForResult().intent;
        ForgetPwdActivity reset = next(login, ForgetPwdActivity.class);
        verify(reset, "13600001703");
        // Sending a code disables the button for a countdown; advancing the main looper's clock 61
        // s runs the countdown out and restores both the button and its text.
        assertFalse(reset.findViewById(R.id.btn_get_verify_code).isEnabled());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(reset.findViewById(R.id.btn_get_verify_code).isEnabled());
        assertEquals(reset.getString(R.string.get_verify_code), text(reset, R.id.btn_get_verify_code));
        type(reset, R.id.et_register_pwd, "newpass1");
        type(reset, R.id.et_register_pwd_mksure, "newpass1");
        click(reset, R.id.btn_register_commit);
        TestUtil.idleUntil("reset", reset::isFinishing);

        // Handing the result back makes the login screen log in by itself with the new password;
        // the stored user's password then equals that password's MD5.
        Shadows.shadowOf(login).receiveResult(started, Shadows.shadowOf(reset).getResultCode(), Shadows.shadowOf(reset).getResultIntent());
        // Advances the looper clock one second so work posted with a short delay on the result
        // runs before the real-time wait.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestUtil.idleUntil("login", login::isFinishing);
        assertEquals(Md5Utils.md5Hex("newpass1"), AppPreferences.getInstance().getUser().getPassword());
        assertEquals("用户1703", text(main, R.id.tv_avatar_nickanme));
    }

    @Test
    public void meTabEntriesOpenTheirScreens() {
        MainActivity main = meTab();
        click(main, R.id.btn_center_comment);
        // While logged out, the comment entry opens the login screen instead of its own.
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        User user = TestUtil.login();
        // The me tab was built logged out, so the login event is sent to it directly, as logging
        // in on screen would.
        EventBus.getInstance().notifyLogin(user);
        // buttons and screens are parallel arrays: the i-th button must start the i-th screen,
        // checked in order.
        int[] buttons = {R.id.btn_center_favorite, R.id.btn_center_comment, R.id.btn_center_like, R.id.btn_center_sys,
                R.id.btn_center_intercat, R.id.btn_center_huodong, R.id.btn_center_settings, R.id.image_avatar_icon};
        Class<?>[] screens = {MyFavoriteActivity.class, CommentCenterActivity.class, LikeMeListActivity.class, MsgActivity.class,
                MsgActivity.class, WebViewActivity.class, SettingsActivity.class, UserInfoDetailActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Both message entries open MsgActivity; only the system one sets isSys.
            if (screens[i] == MsgActivity.class) assertEquals(buttons[i] == R.id.btn_center_sys, intent.getBooleanExtra("isSys", false));
        }
    }

    @Test
    public void changeNicknameShowsOnProfileServerAndMeTab() {
        AppPreferences.getInstance().setUser(newUser("13600001704"));
        MainActivity main = meTab();
        click(main, R.id.image_avatar_icon);
        UserInfoDetailActivity detail = next(main, UserInfoDetailActivity.class);
        assertEquals("用户1704", text(detail, R.id.tv_userdetail_name));
        click(detail, R.id.btn_user_name);
        // Kept for saveAndReturn, which hands the modify screen's result back to the detail screen
        // by this intent.
        Intent started = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        ModifyInfoActivity modify = next(detail, ModifyInfoActivity.class);
        // The modify screen opens filled with the current nickname.
        assertEquals("用户1704", text(modify, R.id.et_modify_info));
        type(modify, R.id.et_modify_info, "老王");
        saveAndReturn(detail, started, modify);
        assertEquals("老王", text(detail, R.id.tv_userdetail_name));
        assertEquals("老王", serverUser("13600001704").get("nickname").getAsString());
        assertEquals("老王", AppPreferences.getInstance().getUser().getNickname());
        // One save updates the detail screen, the server, the stored user and the already open me
        // tab.
        assertEquals("老王", text(main, R.id.tv_avatar_nickanme));
    }

    @Test
    public void headUploadReachesServerAndPreferences() throws Exception {
        AppPreferences.getInstance().setUser(newUser("13600001705"));
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        click(detail, R.id.btn_user_icon);
        // the album, then the picture chosen, then the crop, which writes the icon file
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        // The crop intent names its output file in EXTRA_OUTPUT; the test writes a few bytes there
        // itself before reporting the crop done.
        File icon = new File(((Uri) crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3});
        }
        Shadows.shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload answers later; the wait ends once the saved user has a head URL.
        TestUtil.idleUntil("upload", () -> AppPreferences.getInstance().getUser().getFullHeadUrl() != null);
        // The stored icon equals the fullHeadUrl the server now holds for this user.
        assertEquals(serverUser("13600001705").get("fullHeadUrl").getAsString(), AppPreferences.getInstance().getUser().getIcon());
        // The app deletes the cropped file after uploading it.
        assertFalse(icon.exists());
    }

    @Test
    public void areaFromTheLocationOrTheListReachesServer() {
        System.setProperty("minerva.location.province", "浙江");
        AppPreferences.getInstance().setUser(newUser("13600001706"));
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        click(detail, R.id.btn_user_area);
        Intent started = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        ChangeAreaActivity area = next(detail, ChangeAreaActivity.class);
        // Idling lets the screen read the located province before its text is checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("浙江", text(area, R.id.tv_modify_area));
        ListView provinces = (ListView) area.findViewById(R.id.lv_modify_area);
        // The first row of the province list is 北京; choosing it replaces the located province in
        // the text.
        provinces.performItemClick(null, 0, 0);
        assertEquals("北京", text(area, R.id.tv_modify_area));
        saveAndReturn(detail, started, area);
        assertEquals("北京", text(detail, R.id.tv_userdetail_area));
        // The server keeps the province in the user's state field.
        assertEquals("北京", serverUser("13600001706").get("state").getAsString());
        assertEquals("北京", AppPreferences.getInstance().getUser().getState());
    }

    @Test
    public void areaSavedWithoutAChoiceKeepsTheProvince() {
        // the seed QQ user of the stand-in data: province 浙江, city 杭州; no location fix
        AppPreferences.getInstance().setUser(new Gson().fromJson(
                "{id:'u2',loginType:'QQ',openid:'qq-7f3a91c2',state:'浙江',city:'杭州'}", User.class));
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        click(detail, R.id.btn_user_area);
        Intent started = Shadows.shadowOf(detail).peekNextStartedActivityForResult().intent;
        ChangeAreaActivity area = next(detail, ChangeAreaActivity.class);
        // With no location set, the screen shows the stored user's province.
        assertEquals("浙江", text(area, R.id.tv_modify_area));
        // Saving without choosing a row sends the province already shown, which the server then
        // holds for u2.
        saveAndReturn(detail, started, area);
        assertEquals("浙江", text(detail, R.id.tv_userdetail_area));
        assertEquals("浙江", serverUser("id", "u2").get("state").getAsString());
    }

    /** The favourites screen, opened from the me tab, of a new user who has added the given news items and topics. */
    private static MyFavoriteActivity favorites(String phone, String... ids) {
        User user = newUser(phone);
        AppPreferences.getInstance().setUser(user);
        for (String id : ids) {
            // Ids starting with t are added as topic favourites and the others as news, each
            // awaited in turn.
            await(id.startsWith("t") ? new AddTopicFavorite(RuntimeEnvironment.getApplication(), id)
                    : new AddNewsFavorite(RuntimeEnvironment.getApplication(), id));
        }
        MainActivity main = meTab();
        click(main, R.id.btn_center_favorite);
        MyFavoriteActivity favorites = next(main, MyFavoriteActivity.class);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recyclerview);
        // Measuring and laying out by hand at 480 by 2000 px makes RecyclerView create child
        // views, which tests read with getChildAt; after the data changes, another layout is
        // needed.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return favorites;
    }

    private static int favoriteCount(String phone) {
        // The server keeps favourites per user id, so the count is the length of this user's array
        // in a fresh snapshot.
        return TestUtil.store().snapshot().getAsJsonObject("favorites").getAsJsonArray(serverUser(phone).get("id").getAsString()).size();
    }

    @Test
    public void favoritesListWhatTheServerHoldsAndDeleteANewsItemAndATopic() {
        RecyclerView list = (RecyclerView) favorites("13600001707", "n101", "t202", "n102").findViewById(R.id.recyclerview);
        // Three favourites give four adapter items, one more than the favourites, matching the
        // footer row in the paging test.
        TestUtil.idleUntil("favorites", () -> list.getAdapter().getItemCount() == 4);
        // Laid out again so the child views show the loaded rows.
        list.layout(0, 0, 480, 2000);
        assertEquals("一季度社会消费品零售总额同比增长4.7% 服务消费增势较好",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_item_del).performClick();
        TestUtil.idleUntil("delete", () -> list.getAdapter().getItemCount() == 3);
        // Deleting the first row removes it on the server too: 3 favourites become 2.
        assertEquals(2, favoriteCount("13600001707"));
        list.layout(0, 0, 480, 2000);
        assertEquals("城市更新进行时", ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_item_del).performClick();
        TestUtil.idleUntil("topic deleted", () -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, favoriteCount("13600001707"));
    }

    @Test
    public void favoritesPageAgainFromTheFirstPageAfterARefresh() {
        String[] ids = new String[22];
        // n301 to n321 plus n101 make 22 favourites, two more than a page of 20.
        for (int i = 0; i < ids.length; i++) ids[i] = i < 21 ? "n" + (301 + i) : "n101";
        MyFavoriteActivity favorites = favorites("13600001708", ids);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.recyclerview);
        // the footer after the first 20 loads page 2
        TestUtil.idleUntil("first page", () -> list.getAdapter().getItemCount() >= 21);
        list.scrollToPosition(20);
        // 23 is all 22 favourites plus the footer row; the wait must end exactly there, so a page
        // loaded twice would fail it.
        TestUtil.idleUntil("second page", () -> list.getAdapter().getItemCount() == 23);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) favorites.findViewById(R.id.swipeRefreshLayout);
        ((MyFavoriteFragment) favorites.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        assertTrue(refresh.isRefreshing());
        TestUtil.idleUntil("refreshed", () -> !refresh.isRefreshing());
        list.scrollToPosition(20);
        // After the refresh the list starts again from page 1, so reaching exactly 23 once more
        // shows that page 2 was loaded afresh rather than added a second time.
        TestUtil.idleUntil("second page again", () -> list.getAdapter().getItemCount() == 23);
    }

    @Test
    public void messagesListNewestFirstByKind() {
        TestUtil.login();
        UserDbService db = UserDbService.getInstance(RuntimeEnvironment.getApplication());
        // Messages are written straight to the local database, the system ones out of time order,
        // so the screen must sort them newest first.
        db.getPushMessageAction().save(new PushMessage("1", "msg.type.system", null, "旧通知", "a", null, "2024-01-01 10:00:00"));
        db.getPushMessageAction().save(new PushMessage("2", "msg.type.system", null, "新通知", "b", null, "2024-02-01 10:00:00"));
        db.getPushMessageAction().save(new PushMessage("3", "msg.type.author.reply", null, "作者回复", "c", null, "2024-01-15 10:00:00"));
        MainActivity main = meTab();
        click(main, R.id.btn_center_sys);
        assertEquals("新通知,旧通知", titles(next(main, MsgActivity.class), 2));
        click(main, R.id.btn_center_intercat);
        // The interact entry lists only the author reply.
        assertEquals("作者回复", titles(next(main, MsgActivity.class), 1));
    }

    /** A custom message as JPush broadcasts it to the app. */
    private static void push(String id, String type, String contentId, String title) {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is addressed by category to this app's package, as JPush addresses its
        // broadcasts; the extra JSON carries the message type and the content id that the message
        // screen opens.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MSG_ID, id).putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, title + "，点击查看")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\",\"contentId\":\"" + contentId + "\"}"));
    }

    @Test
    public void pushedMessagesMarkTheMeTabAndListInTheirScreens() {
        TestUtil.login();
        push("m1", "msg.type.news", "n102", "央行发布新政");
        push("m2", "msg.type.author.reply", "a1", "作者回复了你");
        AppPreferences preferences = AppPreferences.getInstance();
        // Receiving the pushes raises separate unread counts: the news message counts as a system
        // message and the author reply as an interaction.
        TestUtil.idleUntil("unread counts", () -> preferences.getUnreadSysMsgCount() == 1 && preferences.getUnreadAuthorMsgCount() == 1);
        MainActivity main = meTab();
        // The me tab, built after the counts rose, shows both unread marks.
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator_unread_sys).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.indicator_unread_interact).getVisibility());

        click(main, R.id.btn_center_sys);
        MsgActivity sys = next(main, MsgActivity.class);
        assertEquals("央行发布新政", titles(sys, 1));
        // Opening the system messages hides the system mark on the still open me tab.
        assertEquals(View.GONE, main.findViewById(R.id.indicator_unread_sys).getVisibility());
        ((RecyclerView) sys.findViewById(R.id.recyclerview)).getChildAt(0).findViewById(R.id.layout_item_msg).performClick();
        Intent news = Shadows.shadowOf(sys).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The message's contentId becomes the news screen's id extra.
        assertEquals("n102", news.getStringExtra("id"));

        click(main, R.id.btn_center_intercat);
        assertEquals("作者回复了你", titles(next(main, MsgActivity.class), 1));
        assertEquals(View.GONE, main.findViewById(R.id.indicator_unread_interact).getVisibility());
        // The counts drop to 0 once both lists were opened, but only after further main-thread
        // work, hence the wait.
        TestUtil.idleUntil("read", () -> preferences.getUnreadSysMsgCount() == 0 && preferences.getUnreadAuthorMsgCount() == 0);
    }

    private static String titles(Activity activity, int count) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Waits for at least count items, then lays the list out so the first count rows exist as
        // children, and joins their titles with commas.
        TestUtil.idleUntil("messages", () -> list.getAdapter().getItemCount() >= count);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) titles.append(',');
            titles.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_item_msg_title)).getText());
        }
        return titles.toString();
    }
}
