/*
 * Sends requests through the app's own request classes and Retrofit interfaces to the test server,
 * and checks the code and message each error path hands back. Answers arrive on the main looper,
 * so Outcome and Subscriber only record what arrives and the tests wait with idleUntil.
 * failWith500 makes the server fail one path, and the After method clears it.
 */
package com.elsaria.minerva.data.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.AppPreferences;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.io.user.GetMyMessageListReq;
import com.elsaria.minerva.data.io.user.LoginReq;
import com.elsaria.minerva.data.io.user.SocialLoginReq;
import com.elsaria.minerva.utils.Md5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The error paths of each kind of request the app makes, through its own request classes to the
 * stand-in server: AQuery Actions and Retrofit calls (the screens' tests take their answers).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clearing the forced 500 after every test, failed ones included, keeps it from reaching later
     * tests that share the server.
     */
    @After
    public void serverWorksAgain() {
        TestApp.server.failWith500(null);
    }

    /** What an Action.Callback received. */
    static class Outcome<T> implements Action.Callback<T> {
        /**
         * result, code and message stay null until the callback fires; code is an Integer so that
         * null can mean no error yet.
         */
        T result;
        Integer code;
        String message;

        public void progress() {
        }

        public void onCompleted(T t) {
            result = t;
        }

        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        Outcome<T> await() {
            // Either a result or an error code ends the wait; a callback that completes with null
            // would time out after 30 s.
            TestUtil.idleUntil("an answer", () -> result != null || code != null);
            return this;
        }
    }

    @Test
    public void actionErrorCodesArriveAsTheirMessages() {
        Outcome<Object> wrongPassword = new Outcome<>();
        new LoginReq(app, TestUtil.PHONE, Md5Utils.md5Hex("not-the-password")).execute(wrongPassword);
        // The server refuses the wrong MD5 with 1002, and the callback's message is that code's
        // string resource.
        assertEquals(Integer.valueOf(1002), wrongPassword.await().code);
        assertEquals(app.getString(R.string.error_1002), wrongPassword.message);
        Outcome<Object> socialByName = new Outcome<>();
        new SocialLoginReq(app, "reader", Md5Utils.md5Hex(TestUtil.PASSWORD), SocialLoginReq.TYPE_QQ).execute(socialByName);
        // The server's 400 arrives as the callback's code like any other error.
        assertEquals(Integer.valueOf(400), socialByName.await().code); // it went out, with no openid

        // Only the login path fails from here on, so the correct password now gets 500 and the
        // generic server-error text.
        TestApp.server.failWith500("clientuser/login");
        Outcome<Object> serverDown = new Outcome<>();
        new LoginReq(app, TestUtil.PHONE, Md5Utils.md5Hex(TestUtil.PASSWORD)).execute(serverDown);
        assertEquals(Integer.valueOf(500), serverDown.await().code);
        assertEquals(app.getString(R.string.tip_loading_error_server), serverDown.message);
    }

    @Test
    public void aCodeWithNoTextOfItsOwnReadsAsUnknown() {
        // 1234 has no text of its own, so getError falls back to the error_2000 string.
        assertEquals(app.getString(R.string.error_2000), ErrorCode.getError(app, 1234));
    }

    @Test
    public void notificationsArriveAsMessagesAndHeadersForgetALoggedOutUser() {
        TestUtil.login();
        // After login, the shared request headers include X-PASSWORD.
        assertTrue(Action.getHeaders(app).containsKey("X-PASSWORD"));
        Outcome<List<PushMessage>> notices = new Outcome<>();
        new GetMyMessageListReq(app, 1).execute(notices);
        assertEquals("评论回复", notices.await().result.get(0).getTitle()); // the user's own, newest

        // getHeaders is called again after clearUser, so headers left over from the login would
        // fail the two checks below.
        AppPreferences.getInstance().clearUser(app); // as logging out does
        assertFalse(Action.getHeaders(app).containsKey("X-UID"));
        assertFalse(Action.getHeaders(app).containsKey("X-PASSWORD"));
    }

    @Test
    public void retrofitErrorsReachTheSubscriber() {
        // 0 in a slot means no answer yet; each Subscriber writes its own slot, 200 on success or
        // the error code.
        final int[] codes = new int[2];
        IO.getInstance().execute(CommentApi.class).myCommentList(1, 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentApi.ListResult>(codes, 0));
        // Set after the comment request is sent, but it fails only the category path, so the first
        // request is not affected.
        TestApp.server.failWith500("category/list");
        IO.getInstance().execute(NewsApi.class).getCategories().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<NewsApi.CategoryListResult>(codes, 1));
        TestUtil.idleUntil("both errors", () -> codes[0] != 0 && codes[1] != 0);
        assertEquals(1005, codes[0]); // not logged in
        assertEquals(500, codes[1]);
    }

    static class Subscriber<T extends Action.CommonResult> extends GetSubscriber<T> {
        final int[] codes;
        final int slot;

        Subscriber(int[] codes, int slot) {
            this.codes = codes;
            this.slot = slot;
        }

        public void onSuccess(T result) {
            codes[slot] = 200;
        }

        public void onError(int code, String tip) {
            codes[slot] = code;
        }

        public void onCompleted() {
        }
    }
}
