/*
 * Builds lists of news, topic, 24h, whisper and push message entities, plus a single author, all
 * filled with fixed text. The list length comes from count or a fixed 20. Entries in a list are
 * identical apart from, in some methods, an index-based id. getTopicItems reuses getNewsItems to
 * give each topic three nested news items. getMsgItems stamps each message with a date formatted
 * relative to the moment of the call.
 */
package com.elsaria.minerva.data.io;

import com.elsaria.minerva.data.db.PushMessage;
import com.elsaria.minerva.data.entity.Author;
import com.elsaria.minerva.data.entity.Item24;
import com.elsaria.minerva.data.entity.NewsItem;
import com.elsaria.minerva.data.entity.TopicItem;
import com.elsaria.minerva.data.entity.WhisperItem;
import com.elsaria.minerva.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Demo {

    /**
     * Returns count items that all share id "12" and the same title, date and thumbnail; a count
     * of zero or less skips the loop and yields an empty list.
     */
    public static List<NewsItem> getNewsItems(int count) {
        List<NewsItem> newsItemList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NewsItem item = new NewsItem();
            item.setId("12");
            item.setSourceName("BBC");
            item.setSourceLogo("");
            item.setTitle("防务简报｜美增派三架B2轰炸机到亚太，打南海的主意？");
            item.setDescription("摘要:防务简报｜美增派三架B2轰炸机到亚太，打南海的主意？");
            item.setShowType("");
            item.setDate("2016-05-01 10:00:00");
            item.setThumb("http://image.thepaper.cn/image/4/821/768.jpg");
            newsItemList.add(item);
        }
        return newsItemList;
    }


    /**
     * Fills the same fields as getNewsItems, with a different thumbnail, and also sets author
     * name, id and an empty icon, so views that show an author get values.
     */
    public static List<NewsItem> getYCNewsItems(int count) {
        List<NewsItem> newsItemList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            NewsItem item = new NewsItem();
            item.setId("12");
            item.setSourceName("BBC");
            item.setSourceLogo("");
            item.setTitle("防务简报｜美增派三架B2轰炸机到亚太，打南海的主意？");
            item.setDescription("摘要:防务简报｜美增派三架B2轰炸机到亚太，打南海的主意？");
            item.setShowType("");
            item.setDate("2016-05-01 10:00:00");
            item.setThumb("http://res.dyhjw.com/ueditor/php/upload/image/20160512/1463038221283385.jpg");
            item.setAuthorName("Minerva");
            item.setAuthorId("7");
            item.setAuthorIcon("");
            newsItemList.add(item);
        }
        return newsItemList;
    }

    public static List<TopicItem> getTopicItems(int count) {
        List<TopicItem> topicItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TopicItem item = new TopicItem();
            // The display type cycles with the index: i=0 gives smallImage, i=1 bigImage, i=2
            // images, and i=3 starts over with smallImage.
            if (i % 3 == 0) {
                item.setShowType("smallImage");
            } else if (i % 3 == 1) {
                item.setShowType("bigImage");
            } else {
                item.setShowType("images");
            }
            item.setBanner("http://res.dyhjw.com/ueditor/php/upload/image/20160512/1463038221283385.jpg");
            // Each topic gets its own new list of three news items, so changing one topic's list
            // does not affect another.
            item.setNewsList(getNewsItems(3));
            item.setId(String.valueOf(i));
            item.setIntroduce("专题简介要写啥呢？");
            item.setAddTime("2016-03-10 10:00:00");
            item.setTitle("防务简报｜美增派三架B2轰炸机到亚太，打南海的主意？");
            topicItems.add(item);
        }
        return topicItems;
    }

    /**
     * The background and head URLs are set to empty strings, so image views receive no address.
     */
    public static Author getAuthorDetail() {
        Author author = new Author();
        author.setId(String.valueOf(1));
        author.setBackgroundUrl("");
        author.setIntroduction("告诉我什么是情怀");
        author.setHeadUrl("");
        author.setNickname("Minerva");
        return author;
    }


    /**
     * The length is fixed at 20 regardless of caller, with ids "0" through "19" built by string
     * concatenation.
     */
    public static List<Item24> get24NewsList() {
        List<Item24> list = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Item24 item = new Item24();
            item.setNewsId(i + "");
            item.setDescription("那片笑声让我想起我的那些花……");
            item.setTitle("那些花儿");
            list.add(item);
        }
        return list;
    }

    public static List<WhisperItem> getWhisperItems() {
        List<WhisperItem> whisperItems = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            WhisperItem whisperItem = new WhisperItem();
        }
        return whisperItems;
    }

    /**
     * Ids follow the loop index. Each date is formatted from the current time as the message is
     * built, so the text depends on DateFormatUtils' relative formatting.
     */
    public static List<PushMessage> getMsgItems(int count) {
        List<PushMessage> messages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PushMessage message = new PushMessage();
            message.setId(String.valueOf(i));
            message.setDigest("系统将于明天晚上12点进行维护升级，短时间内将无法访问，给您带来的不便敬请谅解。");
            message.setTitle("系统消息");
            message.setDate(DateFormatUtils.formatRelativeDate(new Date()));
            messages.add(message);
        }
        return messages;
    }
}
