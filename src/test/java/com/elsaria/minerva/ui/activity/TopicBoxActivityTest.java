/*
 * Tests of the topic box screen, plus two public helpers other tests can reuse. topic fetches a
 * topic through the app's own GetTopicDetailReq and waits for its callback; open starts
 * TopicBoxActivity from the intent Navigator.startTopicBox builds. The tests check the topic's
 * title and news rows, that a row opens its news detail, and that refresh replaces a stale topic
 * with the server's.
 */
package com.elsaria.minerva.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elsaria.minerva.R;
import com.elsaria.minerva.TestUtil;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.io.Action;
import com.elsaria.minerva.data.io.gtc.GetTopicDetailReq;
import com.elsaria.minerva.ui.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TopicBoxActivityTest {

    /** The server's topic, as the app's own request reads it. */
    public static TopicItem topic(String id) {
        // One-element array, so the anonymous callback can hand back its result.
        final TopicItem[] result = new TopicItem[1];
        new GetTopicDetailReq(RuntimeEnvironment.getApplication(), id).execute(new Action.Callback<TopicItem>() {
            @Override
            public void progress() {
            }

            @Override
            public void onCompleted(TopicItem topic) {
                result[0] = topic;
            }

            @Override
            public void onError(int code, String message) {
                // fail throws an AssertionError inside the callback, so a request error surfaces
                // at once.
                fail(code + " " + message);
            }
        });
        TestUtil.idleUntil("topic " + id, () -> result[0] != null);
        return result[0];
    }

    /** TopicBoxActivity started with the intent Navigator.startTopicBox builds. */
    public static TopicBoxActivity open(TopicItem topic) {
        // create is enough here, because MainActivity is used only as the context Navigator starts
        // from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Navigator.startTopicBox(main, topic);
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(TopicBoxActivity.class, intent).setup().get();
    }

    private static String title(RecyclerView list, int position) {
        // A fixed 1080 by 5000 layout, so the rows exist as child views before their titles are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_item_title)).getText().toString();
    }

    @Test
    public void listsTheTopicsNewsAndAnItemOpensItsDetail() {
        TopicBoxActivity box = open(topic("t201"));
        assertEquals("聚焦春季消费新场景", ((TextView) box.findViewById(R.id.tv_topicbox_title)).getText().toString());
        RecyclerView list = (RecyclerView) box.findViewById(R.id.recyclerview);
        assertEquals("一季度社会消费品零售总额同比增长4.7% 服务消费增势较好", title(list, 0));
        assertEquals("多家银行下调存款利率 专家：理财需关注风险匹配", title(list, 1));

        // The second row is news n111; tapping it starts NewsDetailActivity with that id.
        list.getChildAt(1).performClick();
        Intent detail = Shadows.shadowOf(box).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("n111", detail.getStringExtra("id"));
    }

    @Test
    public void refreshReloadsTheTopic() {
        TopicItem stale = topic("t201");
        // The stale copy differs in title and has one news item; after refresh the list must be
        // back to two items and the server's title.
        stale.setTitle("old");
        stale.getNewsList().remove(1);
        final TopicBoxActivity box = open(stale);
        box.onRefresh();
        TestUtil.idleUntil("the reloaded topic", () -> box.newsList.size() == 2);
        assertEquals("聚焦春季消费新场景", ((TextView) box.findViewById(R.id.tv_topicbox_title)).getText().toString());
    }
}
