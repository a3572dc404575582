package com.elsaria.minerva.data.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.app.TestApp;
import com.elsaria.minerva.data.entity.Item;
import com.elsaria.minerva.data.io.user.GetVerifyCodeReq;
import com.elsaria.minerva.data.io.user.LoginReq;
import com.elsaria.minerva.utils.Md5Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Each kind of request the app makes, round-tripping through its own request classes to the
 * stand-in server: AQuery Actions (GET and form POST) and Retrofit calls, with their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void serverWorksAgain() {
        TestApp.server.failWith500(null);
    }

    /** What an Action.Callback received. */
    static class Outcome<T> implements Action.Callback<T> {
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
            TestUtil.idleUntil("an answer", () -> result != null || code != null);
            return this;
        }
    }

    @Test
    public void actionPostReachesTheServerStore() {
        Outcome<Object> outcome = new Outcome<>();
        new GetVerifyCodeReq(app, "13900000077").execute(outcome);
        outcome.await();
        assertEquals(null, outcome.code);
        assertNotNull(TestUtil.store().getVerifyCode("13900000077"));
    }

    @Test
    public void actionErrorCodesArriveAsTheirMessages() {
        Outcome<Object> wrongPassword = new Outcome<>();
        new LoginReq(app, TestUtil.PHONE, Md5Utils.md5Hex("not-the-password")).execute(wrongPassword);
        assertEquals(Integer.valueOf(1002), wrongPassword.await().code);
        assertEquals(app.getString(R.string.error_1002), wrongPassword.message);

        TestApp.server.failWith500("clientuser/login");
        Outcome<Object> serverDown = new Outcome<>();
        new LoginReq(app, TestUtil.PHONE, Md5Utils.md5Hex(TestUtil.PASSWORD)).execute(serverDown);
        assertEquals(Integer.valueOf(500), serverDown.await().code);
        assertEquals(app.getString(R.string.tip_loading_error_server), serverDown.message);
    }

    @Test
    public void retrofitGetPagesFromTheLastId() {
        NewsApi.HomeResult first = home(null);
        Item last = first.rows.get(first.rows.size() - 1);
        NewsApi.HomeResult next = home(last.getPublishId());
        assertTrue(next.rows.size() > 0);
        assertNotEquals(last.getId(), next.rows.get(0).getId());
        for (Item item : first.rows) assertNotEquals(item.getId(), next.rows.get(0).getId());
    }

    @Test
    public void retrofitErrorsReachTheSubscriber() {
        final int[] codes = new int[2];
        IO.getInstance().execute(CommentApi.class).myCommentList(1, 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentApi.ListResult>(codes, 0));
        TestApp.server.failWith500("category/list");
        IO.getInstance().execute(NewsApi.class).getCategories().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<NewsApi.CategoryListResult>(codes, 1));
        TestUtil.idleUntil("both errors", () -> codes[0] != 0 && codes[1] != 0);
        assertEquals(1005, codes[0]); // not logged in
        assertEquals(500, codes[1]);
    }

    private NewsApi.HomeResult home(String startId) {
        final NewsApi.HomeResult[] result = new NewsApi.HomeResult[1];
        IO.getInstance().execute(NewsApi.class).getHomeList(startId, 3).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new GetSubscriber<NewsApi.HomeResult>() {
                    public void onSuccess(NewsApi.HomeResult r) {
                        result[0] = r;
                    }

                    public void onError(int code, String tip) {
                        throw new AssertionError(code + " " + tip);
                    }

                    public void onCompleted() {
                    }
                });
        TestUtil.idleUntil("the home list", () -> result[0] != null);
        return result[0];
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
