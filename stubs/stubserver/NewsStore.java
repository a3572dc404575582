package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The stand-in news server's content and state (see NewsServer): loaded from news-data.json, in
 * which "@N HH:mm" is a time N days ago and "/image/..." a placeholder image that the server
 * serves itself, and changed by what the app posts. Every answer is built here from the request
 * and this state. Tests read it through getVerifyCode(phone) and snapshot().
 */
public class NewsStore {

    /** A refusal, answered as resultCode; the app reads its text from string error_<code>. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("resultCode " + code);
            this.code = code;
        }
    }

    static final int OK = 200;
    static final int BAD_REQUEST = 400;
    static final int NOT_FOUND = 404;
    static final int LOGIN_EXPIRED = 417;
    static final int UNKNOWN_USER = 1001;
    static final int WRONG_PASSWORD = 1002;
    static final int REGISTERED = 1003;
    static final int WRONG_CODE = 1004;
    static final int NOT_LOGGED_IN = 1005;
    static final int NO_DATA = 1006;
    static final int FAVORITE_EXISTS = 1009;
    static final int LIKED = 1023;
    static final int VOTED = 2017;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(OK, "成功");
        MESSAGES.put(BAD_REQUEST, "请求参数错误");
        MESSAGES.put(NOT_FOUND, "内容不存在或已删除");
        MESSAGES.put(LOGIN_EXPIRED, "登录状态已过期");
        MESSAGES.put(500, "服务器错误");
        MESSAGES.put(UNKNOWN_USER, "用户不存在");
        MESSAGES.put(WRONG_PASSWORD, "手机号或密码错误");
        MESSAGES.put(REGISTERED, "该手机号已注册");
        MESSAGES.put(WRONG_CODE, "验证码错误");
        MESSAGES.put(NOT_LOGGED_IN, "请先登录");
        MESSAGES.put(NO_DATA, "暂无数据");
        MESSAGES.put(FAVORITE_EXISTS, "已经收藏过了");
        MESSAGES.put(LIKED, "已经赞过了");
        MESSAGES.put(VOTED, "你已经表过态了");
    }

    private static final String[] USER_FIELDS = {"username", "nickname", "name", "userIcon", "gender", "age",
            "email", "introduction", "pushId", "location", "state", "city", "address"};
    private static final Pattern RELATIVE_TIME = Pattern.compile("@(\\d+) (\\d{2}):(\\d{2})");
    private static final Pattern DAY = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final String serviceUrl;
    private final JsonArray emotionOptions;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();
    private final Map<String, JsonObject> news = new LinkedHashMap<>();
    private final Map<String, JsonObject> topics = new LinkedHashMap<>();
    private final Map<String, JsonObject> items24 = new LinkedHashMap<>();
    private final Map<String, JsonObject> yw = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final List<JsonObject> posters = new ArrayList<>();
    private final List<JsonObject> whispers = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Integer> hotKeywords = new LinkedHashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    /** "kind:id" (news, 24, quick, topic, comment, emotion) -> liker ("u:id" or "d:device") -> time or option. */
    private final Map<String, Map<String, String>> likes = new HashMap<>();
    /** user id -> favourites, newest first: {id, dataType, addTime}. */
    private final Map<String, List<JsonObject>> favorites = new HashMap<>();
    private final Map<String, List<String>> deviceChannels = new HashMap<>();
    private final Map<String, List<String>> feedChannels = new HashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    /** feedback, reports, appActions, readActions, shareActions: what was posted, in order. */
    private final JsonObject records = new JsonObject();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int sequence = 1000;

    NewsStore(String serviceUrl) throws IOException {
        this.serviceUrl = serviceUrl;
        JsonObject data;
        try (Reader reader = new InputStreamReader(openData(), StandardCharsets.UTF_8)) {
            data = resolve(new JsonParser().parse(reader)).getAsJsonObject();
        }
        emotionOptions = data.getAsJsonArray("emotions");
        index(data, "users", users);
        index(data, "authors", authors);
        index(data, "channels", channels);
        index(data, "news", news);
        index(data, "topics", topics);
        index(data, "items24", items24);
        index(data, "yw", yw);
        index(data, "comments", comments);
        for (JsonElement e : data.getAsJsonArray("categories")) {
            categories.put(str(e.getAsJsonObject(), "code"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("posters")) posters.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("whispers")) whispers.add(e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("messages")) messages.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("hotKeywords").entrySet()) {
            hotKeywords.put(e.getKey(), e.getValue().getAsInt());
        }
        for (JsonElement e : data.getAsJsonArray("likes")) {
            JsonObject like = e.getAsJsonObject();
            likers(str(like, "key")).put(str(like, "liker"), str(like, "date"));
        }
        for (String kind : new String[]{"feedback", "reports", "appActions", "readActions", "shareActions"}) {
            records.add(kind, new JsonArray());
        }
    }

    /** The file -Dminerva.stub.data names, else news-data.json on the class path (beside this class), else in stubs/stubserver/. */
    private static InputStream openData() throws IOException {
        String path = System.getProperty(NewsServer.DATA_PROPERTY);
        InputStream in = path == null ? NewsStore.class.getResourceAsStream("news-data.json") : null;
        return in != null ? in : new FileInputStream(new File(path != null ? path : "stubs/stubserver/news-data.json"));
    }

    private static void index(JsonObject data, String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) into.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    /** Turns "@N HH:mm" into a date N days ago and "/image/x" into this server's URL, everywhere in the tree. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolve(entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, resolve(array.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = RELATIVE_TIME.matcher(s);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1)));
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
                c.set(Calendar.SECOND, 0);
                long time = c.getTimeInMillis();
                if (Integer.parseInt(m.group(1)) == 0) {
                    // Today's times, all of them, are squeezed into the hours gone by, in the same order.
                    Calendar day = Calendar.getInstance();
                    day.set(Calendar.HOUR_OF_DAY, 0);
                    day.set(Calendar.MINUTE, 0);
                    day.set(Calendar.SECOND, 0);
                    long start = day.getTimeInMillis();
                    time = start + (time - start) * (System.currentTimeMillis() - start) / (24L * 3600 * 1000);
                }
                return new JsonPrimitive(format(new Date(time)));
            }
            if (s.startsWith("/image/")) return new JsonPrimitive(serviceUrl + s);
            if (s.contains("\"/image/")) return new JsonPrimitive(s.replace("\"/image/", "\"" + serviceUrl + "/image/"));
        }
        return e;
    }

    // ---------------------------------------------------------------- test-facing accessors

    /** The last verify code sent to this phone (null if none is pending). */
    public synchronized String getVerifyCode(String phone) {
        return verifyCodes.get(phone);
    }

    /**
     * A copy of the whole state: users (with their password hashes), news, topics, items24, yw,
     * comments, favorites, likes, verifyCodes, pushTokens, deviceChannels, feedChannels, whispers,
     * hotKeywords and records (feedback, reports, appActions, readActions, shareActions).
     */
    public synchronized JsonObject snapshot() {
        JsonObject s = new JsonObject();
        s.add("users", values(users));
        s.add("news", values(news));
        s.add("topics", values(topics));
        s.add("items24", values(items24));
        s.add("yw", values(yw));
        s.add("comments", values(comments));
        s.add("whispers", array(whispers));
        JsonObject favs = new JsonObject();
        for (Map.Entry<String, List<JsonObject>> e : favorites.entrySet()) favs.add(e.getKey(), array(e.getValue()));
        s.add("favorites", favs);
        s.add("likes", tree(likes));
        s.add("verifyCodes", tree(verifyCodes));
        s.add("pushTokens", tree(pushTokens));
        s.add("deviceChannels", tree(deviceChannels));
        s.add("feedChannels", tree(feedChannels));
        s.add("hotKeywords", tree(hotKeywords));
        s.add("records", records.deepCopy());
        return s;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.addProperty("resultMsg", MESSAGES.containsKey(code) ? MESSAGES.get(code) : "");
        return o;
    }

    private static JsonObject ok() {
        return result(OK);
    }

    /** An OK answer with one object under "entity". */
    private static JsonObject entity(JsonElement e) {
        JsonObject res = ok();
        res.add("entity", e);
        return res;
    }

    private static <T> T found(T value) {
        if (value == null) throw new Fail(NOT_FOUND);
        return value;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static void add(JsonObject o, String key, int delta) {
        o.addProperty(key, Math.max(0, num(o, key) + delta));
    }

    private static boolean has(JsonObject o, String arrayKey, String value) {
        JsonArray array = o.getAsJsonArray(arrayKey);
        return array != null && array.contains(new JsonPrimitive(value));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            JsonElement e = from.get(key);
            if (e != null && !e.isJsonNull()) o.add(key, e.deepCopy());
        }
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o.deepCopy());
        return array;
    }

    private static JsonArray values(Map<String, JsonObject> map) {
        return array(new ArrayList<>(map.values()));
    }

    private static JsonElement tree(Object o) {
        return new com.google.gson.Gson().toJsonTree(o);
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String now() {
        return format(new Date());
    }

    private String nextId(String prefix) {
        return prefix + (++sequence);
    }

    private static Comparator<JsonObject> newestFirst(final String key) {
        return (a, b) -> String.valueOf(str(b, key)).compareTo(String.valueOf(str(a, key)));
    }

    private static long publishOrder(JsonObject o) {
        String id = str(o, "publishId");
        return empty(id) ? 0 : Long.parseLong(id);
    }

    /** One page of a list, as the key and "total". */
    private static JsonObject paged(JsonObject result, String key, List<JsonObject> all, int page, int pageSize) {
        if (pageSize <= 0) pageSize = 20;
        int from = (int) Math.min(all.size(), Math.max(0, (long) (page - 1) * pageSize));
        result.add(key, array(all.subList(from, Math.min(all.size(), from + pageSize))));
        result.addProperty("total", all.size());
        return result;
    }

    private static JsonObject paged(String key, List<JsonObject> all, NewsServer.Request r) {
        int page = r.param("page") != null ? r.intParam("page", 1) : r.intParam("cpage", 1);
        return paged(ok(), key, all, page, r.intParam("pageSize", 20));
    }

    private Map<String, String> likers(String key) {
        Map<String, String> map = likes.get(key);
        if (map == null) likes.put(key, map = new LinkedHashMap<>());
        return map;
    }

    // ---------------------------------------------------------------- who is asking

    /**
     * The user that X-UID names, checked against X-PHONE and X-PASSWORD (the md5 hex the app sent
     * at login) or X-OPENID; null without X-UID, 417 when they no longer match a user.
     */
    JsonObject currentUser(NewsServer.Request r) {
        String uid = r.header("X-UID");
        if (uid == null) return null;
        JsonObject user = users.get(uid);
        boolean valid = user != null && ("phone".equals(str(user, "loginType"))
                ? eq(r.header("X-PHONE"), str(user, "phone")) && eq(r.header("X-PASSWORD"), str(user, "password"))
                : eq(r.header("X-OPENID"), str(user, "openid")));
        if (!valid) throw new Fail(LOGIN_EXPIRED);
        return user;
    }

    private JsonObject loggedIn(NewsServer.Request r) {
        JsonObject user = currentUser(r);
        if (user == null) throw new Fail(NOT_LOGGED_IN);
        return user;
    }

    /** Who a like counts for: the user when logged in, else the device. */
    private String liker(NewsServer.Request r) {
        JsonObject user = currentUser(r);
        if (user != null) return "u:" + str(user, "id");
        return "d:" + (r.header("X-DEVICE-NUM") == null ? "unknown" : r.header("X-DEVICE-NUM"));
    }

    private static boolean eq(String a, String b) {
        return a != null && a.equals(b);
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : users.values()) {
            if ("phone".equals(str(u, "loginType")) && phone.equals(str(u, "phone"))) return u;
        }
        return null;
    }

    private static String icon(JsonObject user) {
        String head = str(user, "fullHeadUrl");
        return empty(head) ? str(user, "userIcon") : head;
    }

    // ---------------------------------------------------------------- entities as the app reads them

    private JsonObject newsItem(JsonObject n) {
        JsonObject o = pick(n, "id", "publishId", "contentType", "showType", "title", "digest", "thumb", "url",
                "category", "readCount", "description", "addTime", "tag", "shareUrl", "sourceName", "sourceLogo", "authorId");
        o.addProperty("date", str(n, "addTime"));
        JsonObject author = authors.get(str(n, "authorId"));
        if (author != null) {
            o.addProperty("authorName", str(author, "nickname"));
            o.addProperty("authorIcon", str(author, "headUrl"));
        }
        return o;
    }

    /** A topic in a news list: a multi card (topicNews) when its show type is "images". */
    private JsonObject topicAsItem(JsonObject t) {
        JsonObject o = pick(t, "id", "publishId", "title", "readCount", "addTime");
        o.addProperty("contentType", "topic");
        o.addProperty("showType", "bigImage".equals(str(t, "showType")) ? "screenPic" : "halfScreenPic");
        o.addProperty("digest", str(t, "introduce"));
        o.addProperty("description", str(t, "introduce"));
        o.addProperty("thumb", str(t, "banner"));
        o.addProperty("category", "专题");
        o.addProperty("date", str(t, "addTime"));
        if ("images".equals(str(t, "showType"))) o.add("topicNews", topicNews(t));
        return o;
    }

    private JsonObject feedItem(JsonObject record) {
        return topics.get(str(record, "id")) == record ? topicAsItem(record) : newsItem(record);
    }

    private JsonArray topicNews(JsonObject t) {
        JsonArray list = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("newsIds")) {
            JsonObject n = news.get(id.getAsString());
            if (n != null) list.add(newsItem(n));
        }
        return list;
    }

    private JsonObject topicItem(JsonObject t) {
        JsonObject o = pick(t, "id", "title", "introduce", "banner", "showType", "jumpType", "addTime", "readCount");
        o.add("newsList", topicNews(t));
        return o;
    }

    private JsonObject item24(JsonObject h) {
        JsonObject o = pick(h, "id", "newsId", "topicId", "title", "description", "thumb", "iconList", "sourceLogo",
                "addTime", "favourNum");
        o.addProperty("commentCount", commentCount("TYPE_24", str(h, "id")));
        return o;
    }

    private JsonObject ywItem(JsonObject q) {
        return pick(q, "id", "index", "title", "description", "content", "thumb", "sourceLogo", "publishTime", "favourNum");
    }

    private JsonObject newsDetail(JsonObject n) {
        String id = str(n, "id");
        JsonObject o = pick(n, "id", "title", "description", "content", "category", "tag", "banner", "sourceLogo",
                "addTime", "commentStatus", "likeCount", "newsImagesList", "mapUrl", "locationX", "locationY");
        o.addProperty("commentCount", commentCount("TYPE_NEWS", id));
        o.add("emotions", emotions(n));
        JsonArray authorList = new JsonArray();
        JsonArray authorIds = n.has("authorIds") ? n.getAsJsonArray("authorIds") : new JsonArray();
        if (authorIds.size() == 0 && n.has("authorId")) authorIds.add(str(n, "authorId"));
        for (JsonElement authorId : authorIds) {
            JsonObject author = authors.get(authorId.getAsString());
            if (author != null) authorList.add(pick(author, "id", "nickname", "introduction", "headUrl"));
        }
        o.add("authorList", authorList);
        JsonArray relative = new JsonArray();
        for (JsonObject other : related(n)) {
            if (relative.size() < 4) relative.add(newsItem(other));
        }
        o.add("relativeNews", relative);
        return o;
    }

    private JsonArray emotions(JsonObject n) {
        JsonArray counts = n.getAsJsonArray("emotionCounts");
        JsonArray list = new JsonArray();
        for (int i = 0; i < emotionOptions.size(); i++) {
            JsonObject item = pick(emotionOptions.get(i).getAsJsonObject(), "name", "desc");
            item.addProperty("count", counts != null && i < counts.size() ? counts.get(i).getAsInt() : 0);
            list.add(item);
        }
        return list;
    }

    private JsonObject comment(JsonObject c) {
        String id = str(c, "id");
        JsonObject o = pick(c, "id", "type", "targetId", "userId", "content", "date", "status", "likeCount");
        JsonObject user = users.get(str(c, "userId"));
        if (user != null) {
            o.addProperty("nickname", str(user, "nickname"));
            o.addProperty("userIcon", icon(user));
        }
        o.addProperty("replyCount", commentCount("TYPE_COMMENT", id));
        JsonObject target = target(str(c, "type"), str(c, "targetId"));
        if (target != null && "TYPE_COMMENT".equals(str(c, "type"))) {
            o.addProperty("targetContent", str(target, "content"));
            JsonObject author = users.get(str(target, "userId"));
            if (author != null) o.addProperty("targetClientUserName", str(author, "nickname"));
        } else if (target != null) {
            o.addProperty("targetContent", str(target, "title"));
        }
        return o;
    }

    /** What a comment of this type is about; null for an unknown type or id. */
    private JsonObject target(String type, String id) {
        if (id == null) return null;
        if ("TYPE_NEWS".equals(type)) return news.get(id);
        if ("TYPE_24".equals(type)) return items24.get(id);
        if ("TYPE_QUICK".equals(type)) return yw.get(id);
        if ("TYPE_COMMENT".equals(type)) return comments.get(id);
        return null;
    }

    private int commentCount(String type, String targetId) {
        int count = 0;
        for (JsonObject c : comments.values()) {
            if (type.equals(str(c, "type")) && targetId.equals(str(c, "targetId"))) count++;
        }
        return count;
    }

    private JsonObject channel(JsonObject c) {
        return pick(c, "id", "weight", "isPublish", "type", "description", "code", "icon", "addTime");
    }

    /** News and topics placed at a position ("index", "top", "original", ...), newest publish first. */
    private List<JsonObject> placed(String position) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news.values()) if (has(n, "positions", position)) list.add(n);
        for (JsonObject t : topics.values()) if (has(t, "positions", position)) list.add(t);
        list.sort((a, b) -> Long.compare(publishOrder(b), publishOrder(a)));
        return list;
    }

    private List<JsonObject> feed(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : records) list.add(feedItem(record));
        return list;
    }

    private List<JsonObject> newsWhere(String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : news.values()) if (value.equals(str(n, key))) list.add(n);
        list.sort((a, b) -> Long.compare(publishOrder(b), publishOrder(a)));
        return list;
    }

    /** Other articles of the same category or channel. */
    private List<JsonObject> related(JsonObject n) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject other : news.values()) {
            if (other == n || !isArticle(other)) continue;
            if (eq(str(n, "categoryCode"), str(other, "categoryCode")) || eq(str(n, "channelId"), str(other, "channelId"))) {
                list.add(other);
            }
        }
        list.sort((a, b) -> Long.compare(publishOrder(b), publishOrder(a)));
        return list;
    }

    private static boolean isArticle(JsonObject n) {
        String type = str(n, "contentType");
        return empty(type) || "news".equals(type) || "newsImages".equals(type);
    }

    private List<JsonObject> sorted(Iterable<JsonObject> records, String dateKey) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : records) list.add(o);
        list.sort(newestFirst(dateKey));
        return list;
    }

    private JsonObject latest24() {
        List<JsonObject> list = sorted(items24.values(), "addTime");
        return list.isEmpty() ? null : item24(list.get(0));
    }

    // ---------------------------------------------------------------- home, positions, lists

    private JsonObject home(int total, List<JsonObject> rows) {
        JsonObject res = ok();
        res.add("rows", array(feed(rows)));
        res.add("top", array(feed(placed("top"))));
        JsonArray rows24 = new JsonArray();
        for (JsonObject h : sorted(items24.values(), "addTime")) if (rows24.size() < 5) rows24.add(item24(h));
        res.add("rows24", rows24);
        res.addProperty("total", total);
        return res;
    }

    /** position/1-6-4/index/list?newsId=&pageSize=: the home feed after the publishId cursor newsId. */
    Object homeList(NewsServer.Request r) {
        List<JsonObject> all = placed("index");
        String cursor = r.param("newsId");
        List<JsonObject> rest = new ArrayList<>();
        for (JsonObject record : all) {
            if (cursor == null || publishOrder(record) < Long.parseLong(cursor)) rest.add(record);
        }
        int size = r.intParam("pageSize", 20);
        return home(all.size(), rest.subList(0, Math.min(rest.size(), Math.max(size, 0))));
    }

    /** position/index/list?page=&pageSize= */
    Object homePage(NewsServer.Request r) {
        List<JsonObject> all = placed("index");
        int size = r.intParam("pageSize", 20);
        int from = Math.min(all.size(), Math.max(0, (r.intParam("page", 1) - 1) * size));
        return home(all.size(), all.subList(from, Math.min(all.size(), from + size)));
    }

    /** position/list?channelId=&page=&pageSize= */
    Object channelNews(NewsServer.Request r) {
        JsonObject channel = found(channels.get(r.required("channelId")));
        return paged("rows", feed(newsWhere("channelId", str(channel, "id"))), r);
    }

    /** position/{selected,original,allSee}/list?page=&pageSize= */
    Object positionList(NewsServer.Request r, String position) {
        return paged("rows", feed(placed(position)), r);
    }

    /** position/recommend/list: the recommended items and the most searched words. */
    Object recommendList(NewsServer.Request r) {
        JsonObject res = (JsonObject) positionList(r, "recommend");
        List<Map.Entry<String, Integer>> words = new ArrayList<>(hotKeywords.entrySet());
        words.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray hot = new JsonArray();
        for (Map.Entry<String, Integer> word : words) if (hot.size() < 10) hot.add(word.getKey());
        res.add("hotKeywords", hot);
        return res;
    }

    /** position/poster/list: splash posters, newest first. */
    Object posters(NewsServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : sorted(posters, "addTime")) {
            rows.add(pick(p, "id", "contentType", "title", "description", "thumb", "addTime", "authorName", "authorIcon"));
        }
        return paged(ok(), "rows", rows, 1, rows.size());
    }

    /** position/readcount?type=topic|news&id= */
    Object readCount(NewsServer.Request r) {
        String type = r.required("type");
        Map<String, JsonObject> map = "topic".equals(type) ? topics : "news".equals(type) ? news : null;
        if (map == null) throw new Fail(BAD_REQUEST);
        add(found(map.get(r.required("id"))), "readCount", 1);
        return ok();
    }

    /** publish/list?contentType=&channelId=&page=&pageSize=: answers "newsList". */
    Object publishList(NewsServer.Request r) {
        String type = r.param("contentType") == null ? "news" : r.param("contentType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : newsWhere("contentType", type)) {
            if (r.param("channelId") == null || r.param("channelId").equals(str(n, "channelId"))) list.add(newsItem(n));
        }
        return paged("newsList", list, r);
    }

    /** publish/search and news/search?keywords=&page=&pageSize=; a search that finds something counts for the hot words. */
    Object search(NewsServer.Request r, boolean articlesOnly) {
        String keywords = r.required("keywords").trim();
        if (keywords.isEmpty()) throw new Fail(BAD_REQUEST);
        List<JsonObject> candidates = new ArrayList<>(news.values());
        if (!articlesOnly) candidates.addAll(topics.values());
        candidates.sort((a, b) -> Long.compare(publishOrder(b), publishOrder(a)));
        List<JsonObject> list = new ArrayList<>();
        String needle = keywords.toLowerCase();
        for (JsonObject o : candidates) {
            if (articlesOnly && !isArticle(o)) continue;
            for (String key : new String[]{"title", "digest", "description", "introduce", "content"}) {
                String text = str(o, key);
                if (text != null && text.toLowerCase().contains(needle)) {
                    list.add(feedItem(o));
                    break;
                }
            }
        }
        if (!list.isEmpty()) hotKeywords.put(keywords, hotKeywords.containsKey(keywords) ? hotKeywords.get(keywords) + 1 : 1);
        JsonObject res = paged("rows", list, r);
        // A search that finds nothing answers without rows: the app shows its no-result view for that.
        if (list.isEmpty()) res.remove("rows");
        return res;
    }

    /** findNewsItem.do?newsId=: the item under "news". */
    Object findNewsItem(NewsServer.Request r) {
        JsonObject res = ok();
        res.add("news", newsItem(found(news.get(r.required("newsId")))));
        return res;
    }

    /** category/list */
    Object categories(NewsServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : categories.values()) rows.add(pick(c, "code", "name", "thumb", "banner"));
        return paged(ok(), "rows", rows, 1, rows.size());
    }

    /** news/categoryNewsList?code=&page=&pageSize= */
    Object categoryNews(NewsServer.Request r) {
        String code = str(found(categories.get(r.required("code"))), "code");
        return paged("rows", feed(newsWhere("categoryCode", code)), r);
    }

    /** channel/list: every published channel by weight. */
    Object channels(NewsServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : allChannelIds()) rows.add(channel(channels.get(id)));
        return paged(ok(), "rows", rows, 1, rows.size());
    }

    private List<String> allChannelIds() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : channels.values()) if (!"false".equals(str(c, "isPublish"))) list.add(c);
        list.sort((a, b) -> num(a, "weight") - num(b, "weight"));
        List<String> ids = new ArrayList<>();
        for (JsonObject c : list) ids.add(str(c, "id"));
        return ids;
    }

    // ---------------------------------------------------------------- news, 24h, yw, topics

    /** news/detail?newsId= */
    Object newsDetail(NewsServer.Request r) {
        return entity(newsDetail(found(news.get(r.required("newsId")))));
    }

    /** news/recommend?newsId=&pageSize=: related articles. */
    Object relatedNews(NewsServer.Request r) {
        List<JsonObject> list = feed(related(found(news.get(r.required("newsId")))));
        return paged(ok(), "rows", list, 1, r.intParam("pageSize", 4));
    }

    /**
     * news/24list?dateTime=yyyy-MM-dd: the 24-hour items of that day, or of the latest earlier day
     * that has some (its date is in addTime), with nextDate the day before it; no date = the latest day.
     */
    Object list24(NewsServer.Request r) {
        String date = r.param("dateTime");
        if (date != null && !DAY.matcher(date).matches()) throw new Fail(BAD_REQUEST);
        TreeMap<String, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject h : sorted(items24.values(), "addTime")) {
            String day = str(h, "addTime").substring(0, 10);
            if (!days.containsKey(day)) days.put(day, new ArrayList<JsonObject>());
            days.get(day).add(h);
        }
        String day = days.isEmpty() ? null : date == null ? days.lastKey() : days.floorKey(date);
        if (day == null) throw new Fail(NO_DATA);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : days.get(day)) rows.add(item24(h));
        JsonObject res = paged(ok(), "rows", rows, 1, rows.size());
        res.addProperty("addTime", str(rows.get(0), "addTime"));
        String next = days.lowerKey(day);
        if (next == null) {
            Calendar c = Calendar.getInstance();
            c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1,
                    Integer.parseInt(day.substring(8)) - 1);
            next = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }
        res.addProperty("nextDate", next);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = hour < 11 ? "早上好" : hour < 13 ? "中午好" : hour < 18 ? "下午好" : "晚上好";
        res.addProperty("hello", greeting + "，" + Integer.parseInt(day.substring(5, 7)) + "月"
                + Integer.parseInt(day.substring(8)) + "日共有" + rows.size() + "条快讯");
        return res;
    }

    /** news/24detail?newsId= */
    Object detail24(NewsServer.Request r) {
        return entity(item24(found(items24.get(r.required("newsId")))));
    }

    /** quick/list?newsId= (or id=) &pageSize=: the yw items after that one, newest first. */
    Object ywList(NewsServer.Request r) {
        List<JsonObject> all = sorted(yw.values(), "publishTime");
        String cursor = r.param("newsId") != null ? r.param("newsId") : r.param("id");
        int from = cursor == null ? 0 : all.indexOf(found(yw.get(cursor))) + 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : all.subList(from, all.size())) rows.add(ywItem(q));
        JsonObject res = paged(ok(), "rows", rows, 1, r.intParam("pageSize", 20));
        res.addProperty("total", all.size());
        return res;
    }

    /** quick/detail?newsId= */
    Object ywDetail(NewsServer.Request r) {
        return entity(ywItem(found(yw.get(r.required("newsId")))));
    }

    /** quick/count?newsId=: how many yw items are newer than that one (all without it). */
    Object ywCount(NewsServer.Request r) {
        List<JsonObject> all = sorted(yw.values(), "publishTime");
        JsonObject latest = r.param("newsId") == null ? null : yw.get(r.param("newsId"));
        JsonObject res = ok();
        res.addProperty("total", latest == null ? all.size() : all.indexOf(latest));
        return res;
    }

    /** topic/list?page=&pageSize=: topics, the top topic and the latest 24-hour item. */
    Object topics(NewsServer.Request r) {
        List<JsonObject> rows = new ArrayList<>();
        JsonObject top = null;
        for (JsonObject t : sorted(topics.values(), "addTime")) {
            rows.add(topicItem(t));
            if (top == null && has(t, "positions", "top")) top = topicItem(t);
        }
        JsonObject res = paged("rows", rows, r);
        if (top != null) res.add("top", top);
        JsonObject latest = latest24();
        if (latest != null) res.add("entity24", latest);
        return res;
    }

    /** topic/detail?topicId= */
    Object topicDetail(NewsServer.Request r) {
        return entity(topicItem(found(topics.get(r.required("topicId")))));
    }

    // ---------------------------------------------------------------- likes, emotions, favourites

    /**
     * news/like, news/unlike, news/like24, news/unlike24, quick/like, quick/unlike, topic/like,
     * topic/unlike: one like per user (or device); a second like answers 1023, an unlike takes it back.
     */
    Object like(NewsServer.Request r, String kind, boolean on) {
        String id = r.required("topic".equals(kind) ? "topicId" : "newsId");
        JsonObject target;
        String countKey = "favourNum";
        if ("news".equals(kind)) {
            target = news.get(id);
            countKey = "likeCount";
        } else if ("topic".equals(kind)) {
            target = topics.get(id);
            countKey = "likeCount";
        } else if ("24".equals(kind) && items24.containsKey(id)) {
            target = items24.get(id);
        } else {
            // The yw detail screen likes its item through like24 too.
            kind = "quick";
            target = yw.get(id);
        }
        found(target);
        Map<String, String> likers = likers(kind + ":" + id);
        String liker = liker(r);
        if (on) {
            if (likers.containsKey(liker)) throw new Fail(LIKED);
            likers.put(liker, now());
            add(target, countKey, 1);
        } else if (likers.remove(liker) != null) {
            add(target, countKey, -1);
        }
        return ok();
    }

    /** news/emotionlike?newsId=&option=o1..: one emotion per user (or device) and article, 2017 after that; each counts in likeCount. */
    Object emotionLike(NewsServer.Request r) {
        JsonObject n = found(news.get(r.required("newsId")));
        String option = r.required("option");
        int index = option.startsWith("o") ? Integer.parseInt(option.substring(1)) - 1 : -1;
        if (index < 0 || index >= emotionOptions.size()) throw new Fail(BAD_REQUEST);
        Map<String, String> voters = likers("emotion:" + str(n, "id"));
        String liker = liker(r);
        if (voters.containsKey(liker)) throw new Fail(VOTED);
        voters.put(liker, option);
        JsonArray counts = n.getAsJsonArray("emotionCounts");
        if (counts == null) n.add("emotionCounts", counts = new JsonArray());
        while (counts.size() < emotionOptions.size()) counts.add(0);
        counts.set(index, new JsonPrimitive(counts.get(index).getAsInt() + 1));
        add(n, "likeCount", 1);
        JsonObject res = ok();
        res.add("emotions", emotions(n));
        return res;
    }

    /** news/collect, news/uncollect, topic/collect, topic/uncollect (logged in): 1009 when already there. */
    Object collect(NewsServer.Request r, String kind, boolean on) {
        JsonObject user = loggedIn(r);
        boolean topic = "topic".equals(kind);
        String id = r.required(topic ? "topicId" : "newsId");
        JsonObject target = found(topic ? topics.get(id) : news.get(id));
        String dataType = topic ? "topic" : "newsImages".equals(str(target, "contentType")) ? "newsImages" : "news";
        List<JsonObject> list = favorites.get(str(user, "id"));
        if (list == null) favorites.put(str(user, "id"), list = new ArrayList<>());
        JsonObject existing = null;
        for (JsonObject f : list) {
            if (id.equals(str(f, "id")) && topic == "topic".equals(str(f, "dataType"))) existing = f;
        }
        if (on) {
            if (existing != null) throw new Fail(FAVORITE_EXISTS);
            JsonObject favorite = new JsonObject();
            favorite.addProperty("id", id);
            favorite.addProperty("dataType", dataType);
            favorite.addProperty("addTime", now());
            list.add(0, favorite);
        } else {
            list.remove(found(existing));
        }
        return ok();
    }

    /** news/collectList?page=&pageSize= (logged in): rows of {addTime, dataType, description, id, listPicUrl, title}. */
    Object collectList(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> list = favorites.get(str(user, "id"));
        for (JsonObject f : list == null ? new ArrayList<JsonObject>() : list) {
            boolean topic = "topic".equals(str(f, "dataType"));
            JsonObject target = topic ? topics.get(str(f, "id")) : news.get(str(f, "id"));
            if (target == null) continue;
            JsonObject row = pick(f, "id", "dataType", "addTime");
            row.addProperty("title", str(target, "title"));
            row.addProperty("description", str(target, topic ? "introduce" : "description"));
            row.addProperty("listPicUrl", str(target, topic ? "banner" : "thumb"));
            rows.add(row);
        }
        return paged("rows", rows, r);
    }

    // ---------------------------------------------------------------- authors and whispers

    /** user/detail?userId=: an author. */
    Object authorDetail(NewsServer.Request r) {
        return entity(pick(found(authors.get(r.required("userId"))), "id", "nickname", "introduction", "headUrl", "backgroundUrl"));
    }

    /** user/newsLst?userId=&page=&pageSize=: an author's articles. */
    Object authorNews(NewsServer.Request r) {
        String id = str(found(authors.get(r.required("userId"))), "id");
        return paged("rows", feed(newsWhere("authorId", id)), r);
    }

    /** The logged-in user, who must be the clientUserId that the request names. */
    private JsonObject clientUser(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        if (!str(user, "id").equals(r.param("clientUserId"))) throw new Fail(BAD_REQUEST);
        return user;
    }

    /** user/messageList?userId=&clientUserId=&page=&pageSize=: the whispers between an author and the user, oldest first. */
    Object whispers(NewsServer.Request r) {
        String userId = str(clientUser(r), "id");
        JsonObject author = found(authors.get(r.required("userId")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : whispers) {
            if (str(author, "id").equals(str(w, "userId")) && userId.equals(str(w, "clientUserId"))) {
                JsonObject row = pick(w, "id", "direction", "content", "addTime");
                row.addProperty("authorName", str(author, "nickname"));
                rows.add(row);
            }
        }
        return paged("rows", rows, r);
    }

    /** user/addMessage (userId, clientUserId, content): a whisper from the user to an author. */
    Object addWhisper(NewsServer.Request r) {
        JsonObject user = clientUser(r);
        JsonObject author = found(authors.get(r.required("userId")));
        JsonObject w = new JsonObject();
        w.addProperty("id", nextId("w"));
        w.addProperty("userId", str(author, "id"));
        w.addProperty("clientUserId", str(user, "id"));
        w.addProperty("direction", "toUser");
        w.addProperty("content", r.required("content"));
        w.addProperty("addTime", now());
        whispers.add(w);
        return ok();
    }

    // ---------------------------------------------------------------- accounts

    /** verify/code (phone): keeps a new six-digit code for that phone and prints it. */
    Object sendVerifyCode(NewsServer.Request r) {
        String phone = r.required("phone");
        if (!phone.matches("1\\d{10}")) throw new Fail(BAD_REQUEST);
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(phone, code);
        // Stands in for the SMS: a hand-run server shows the code here.
        System.out.println("verify code for " + phone + ": " + code);
        return ok();
    }

    private void useVerifyCode(String phone, String code) {
        if (!eq(code, verifyCodes.get(phone))) throw new Fail(WRONG_CODE);
        verifyCodes.remove(phone);
    }

    private String newPassword(NewsServer.Request r) {
        String password = r.required("password");
        if (r.param("verifyPassword") != null && !password.equals(r.param("verifyPassword"))) throw new Fail(BAD_REQUEST);
        return password;
    }

    /** clientuser/login (phone, password as md5 hex): 1001 unknown phone, 1002 wrong password. */
    Object login(NewsServer.Request r) {
        String phone = r.required("phone");
        String password = r.required("password");
        JsonObject user = userByPhone(phone);
        if (user == null) throw new Fail(UNKNOWN_USER);
        if (!password.equals(str(user, "password"))) throw new Fail(WRONG_PASSWORD);
        return entity(user.deepCopy());
    }

    /**
     * clientuser/register: loginType "phone" registers phone and password with the verify code
     * (1003 already registered, 1004 wrong code); another loginType signs in (or up) by its openid.
     */
    Object register(NewsServer.Request r) {
        String loginType = r.param("loginType") == null ? "phone" : r.param("loginType");
        JsonObject user = null;
        if ("phone".equals(loginType)) {
            String phone = r.required("phone");
            String password = newPassword(r);
            if (userByPhone(phone) != null) throw new Fail(REGISTERED);
            useVerifyCode(phone, r.required("verifyCode"));
            user = new JsonObject();
            user.addProperty("phone", phone);
            user.addProperty("password", password);
            user.addProperty("nickname", r.param("nickname") == null
                    ? "用户" + phone.substring(phone.length() - 4) : r.param("nickname"));
        } else {
            String openid = r.required("openid");
            for (JsonObject u : users.values()) {
                if (loginType.equals(str(u, "loginType")) && openid.equals(str(u, "openid"))) user = u;
            }
            if (user == null) {
                user = new JsonObject();
                user.addProperty("openid", openid);
            }
            for (String field : USER_FIELDS) if (r.param(field) != null) user.addProperty(field, r.param(field));
        }
        if (!user.has("id")) {
            user.addProperty("id", nextId("u"));
            user.addProperty("loginType", loginType);
            users.put(str(user, "id"), user);
        }
        return entity(user.deepCopy());
    }

    /** clientuser/resetpwd (phone, password, verifyCode): 1001 unknown phone, 1004 wrong code. */
    Object resetPassword(NewsServer.Request r) {
        String phone = r.required("phone");
        String password = newPassword(r);
        JsonObject user = userByPhone(phone);
        if (user == null) throw new Fail(UNKNOWN_USER);
        useVerifyCode(phone, r.required("verifyCode"));
        user.addProperty("password", password);
        return ok();
    }

    /** clientuser/update (logged in): sets the profile fields sent; a phone of another user answers 1003. */
    Object updateUser(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        String phone = r.param("phone");
        if (phone != null && "phone".equals(str(user, "loginType")) && !phone.equals(str(user, "phone"))) {
            if (userByPhone(phone) != null) throw new Fail(REGISTERED);
            user.addProperty("phone", phone);
        }
        for (String field : USER_FIELDS) if (r.param(field) != null) user.addProperty(field, r.param(field));
        return entity(user.deepCopy());
    }

    /** clientuser/headupload (logged in, multipart "file"): keeps the image and answers the user with its fullHeadUrl. */
    Object uploadHead(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) throw new Fail(BAD_REQUEST);
        String fileName = r.fileNames.get("file");
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = "head-" + str(user, "id") + "-" + (++sequence) + ext.toLowerCase();
        images.put(name, file);
        user.addProperty("fullHeadUrl", serviceUrl + "/image/" + name);
        return entity(user.deepCopy());
    }

    /** duiba/login: the points-mall sign-in page that the user centre opens; a plain page here. */
    Object activityCenter(NewsServer.Request r) {
        String html = "<html><head><meta charset=\"utf-8\"><title>活动中心</title></head>"
                + "<body><h3>活动中心</h3><p>暂无进行中的活动</p></body></html>";
        return new NewsServer.Raw("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- comments

    /** comment/add?targetId=&type=&content= (logged in). */
    Object addComment(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        String type = r.required("type");
        String targetId = r.required("targetId");
        String content = r.required("content");
        if (!Arrays.asList("TYPE_NEWS", "TYPE_24", "TYPE_QUICK", "TYPE_COMMENT").contains(type)) throw new Fail(BAD_REQUEST);
        JsonObject target = found(target(type, targetId));
        if ("notAllow".equals(str(target, "commentStatus"))) throw new Fail(BAD_REQUEST);
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("c"));
        c.addProperty("type", type);
        c.addProperty("targetId", targetId);
        c.addProperty("userId", str(user, "id"));
        c.addProperty("content", content);
        c.addProperty("date", now());
        c.addProperty("status", "published");
        c.addProperty("likeCount", 0);
        comments.put(str(c, "id"), c);
        return entity(comment(c));
    }

    private List<JsonObject> commentsWhere(String type, String targetId, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : sorted(comments.values(), "date")) {
            if ((type == null || type.equals(str(c, "type"))) && (targetId == null || targetId.equals(str(c, "targetId")))
                    && (userId == null || userId.equals(str(c, "userId")))) {
                list.add(c);
            }
        }
        return list;
    }

    private List<JsonObject> commentRows(List<JsonObject> records) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : records) list.add(comment(c));
        return list;
    }

    /** comment/list?targetId=&type=&page=&pageSize=: newest first. */
    Object commentList(NewsServer.Request r) {
        return paged("rows", commentRows(commentsWhere(r.required("type"), r.required("targetId"), null)), r);
    }

    /** comment/commentDetail?commentId= */
    Object commentDetail(NewsServer.Request r) {
        return entity(comment(found(comments.get(r.required("commentId")))));
    }

    /** comment/replylist (logged in): others' replies to the user's comments. */
    Object replyList(NewsServer.Request r) {
        String me = str(loggedIn(r), "id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : commentsWhere("TYPE_COMMENT", null, null)) {
            JsonObject parent = comments.get(str(c, "targetId"));
            if (parent != null && me.equals(str(parent, "userId")) && !me.equals(str(c, "userId"))) list.add(c);
        }
        return paged("rows", commentRows(list), r);
    }

    /** comment/mylist and service/findMyCommentAction.do (logged in): the user's comments. */
    Object myComments(NewsServer.Request r) {
        return paged("rows", commentRows(commentsWhere(null, null, str(loggedIn(r), "id"))), r);
    }

    /** comment/likeMylist (logged in): who liked the user's comments. */
    Object likeMeList(NewsServer.Request r) {
        String me = str(loggedIn(r), "id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : commentsWhere(null, null, me)) {
            Map<String, String> likers = likes.get("comment:" + str(c, "id"));
            if (likers == null) continue;
            for (Map.Entry<String, String> like : likers.entrySet()) {
                JsonObject liker = like.getKey().startsWith("u:") ? users.get(like.getKey().substring(2)) : null;
                JsonObject row = new JsonObject();
                row.addProperty("nickname", liker == null ? "游客" : str(liker, "nickname"));
                row.addProperty("userIcon", liker == null ? null : icon(liker));
                row.addProperty("content", str(c, "content"));
                row.addProperty("date", like.getValue());
                rows.add(row);
            }
        }
        rows.sort(newestFirst("date"));
        return paged("rows", rows, r);
    }

    /** comment/like?commentId=: once per user (or device), 2017 after that. */
    Object likeComment(NewsServer.Request r) {
        JsonObject c = found(comments.get(r.required("commentId")));
        Map<String, String> likers = likers("comment:" + str(c, "id"));
        String liker = liker(r);
        if (likers.containsKey(liker)) throw new Fail(VOTED);
        likers.put(liker, now());
        add(c, "likeCount", 1);
        return ok();
    }

    /** comment/report?commentId=&desc= */
    Object reportComment(NewsServer.Request r) {
        JsonObject c = found(comments.get(r.required("commentId")));
        JsonObject report = new JsonObject();
        report.addProperty("commentId", str(c, "id"));
        report.addProperty("desc", r.required("desc"));
        report.addProperty("reporter", liker(r));
        report.addProperty("addTime", now());
        records.getAsJsonArray("reports").add(report);
        return ok();
    }

    /** comment/del?commentId= (logged in, own comments only): removes it and the replies to it. */
    Object deleteComment(NewsServer.Request r) {
        JsonObject user = loggedIn(r);
        JsonObject c = found(comments.get(r.required("commentId")));
        if (!str(user, "id").equals(str(c, "userId"))) throw new Fail(BAD_REQUEST);
        comments.remove(str(c, "id"));
        for (Iterator<JsonObject> it = comments.values().iterator(); it.hasNext(); ) {
            JsonObject reply = it.next();
            if ("TYPE_COMMENT".equals(str(reply, "type")) && str(c, "id").equals(str(reply, "targetId"))) it.remove();
        }
        return ok();
    }

    // ---------------------------------------------------------------- device, channels, notices, feedback, statistics

    private String device(NewsServer.Request r) {
        String device = r.header("X-DEVICE-NUM");
        if (device == null) throw new Fail(BAD_REQUEST);
        return device;
    }

    /** device/addToken?ssid=&token=: the push token of a device (ssid, else X-DEVICE-NUM), and of the user. */
    Object addPushToken(NewsServer.Request r) {
        String token = r.required("token");
        String ssid = r.param("ssid");
        pushTokens.put(ssid == null || "null".equals(ssid) ? device(r) : ssid, token);
        JsonObject user = currentUser(r);
        if (user != null) user.addProperty("pushId", token);
        return ok();
    }

    private List<String> channelList(Map<String, List<String>> lists, String owner) {
        List<String> list = lists.get(owner);
        if (list == null) lists.put(owner, list = allChannelIds());
        return list;
    }

    /** service/deviceChannelListAction.do: the device's channels, under "channelList". */
    Object deviceChannels(NewsServer.Request r) {
        JsonArray list = new JsonArray();
        for (String id : channelList(deviceChannels, device(r))) list.add(channel(channels.get(id)));
        JsonObject res = ok();
        res.add("channelList", list);
        return res;
    }

    /** service/delDeviceChannelAction.do and service/delChannelFeedAction.do (channelId): drops a channel of the device or of the user. */
    Object deleteChannel(NewsServer.Request r, boolean ofDevice) {
        String id = r.required("channelId");
        List<String> list = ofDevice ? channelList(deviceChannels, device(r)) : channelList(feedChannels, str(loggedIn(r), "id"));
        if (!list.remove(id)) throw new Fail(NOT_FOUND);
        return ok();
    }

    /** service/findMessageAction.do?cpage=&pageSize=: notices to everyone and to the user, under "messages". */
    Object messages(NewsServer.Request r) {
        JsonObject user = currentUser(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : sorted(messages, "addTime")) {
            String to = str(m, "userId");
            if (to == null || (user != null && to.equals(str(user, "id")))) rows.add(pick(m, "id", "type", "title", "content", "addTime"));
        }
        return paged("messages", rows, r);
    }

    private JsonObject record(String kind, NewsServer.Request r, String... keys) {
        JsonObject record = new JsonObject();
        for (String key : keys) record.addProperty(key, r.param(key));
        JsonObject user = currentUser(r);
        record.addProperty("userId", user == null ? null : str(user, "id"));
        record.addProperty("device", r.header("X-DEVICE-NUM"));
        record.addProperty("addTime", now());
        records.getAsJsonArray(kind).add(record);
        return record;
    }

    /** feedback/add (content, contact) */
    Object feedback(NewsServer.Request r) {
        r.required("content");
        record("feedback", r, "content", "contact");
        return ok();
    }

    /** stat/appAction (open_time, duration) */
    Object appAction(NewsServer.Request r) {
        Long.parseLong(r.required("duration"));
        record("appActions", r, "open_time", "duration");
        return ok();
    }

    /** stat/readAction (id, open_time, duration, percentage): also counts a read of the article. */
    Object readAction(NewsServer.Request r) {
        JsonObject n = found(news.get(r.required("id")));
        Long.parseLong(r.required("duration"));
        Integer.parseInt(r.required("percentage"));
        record("readActions", r, "id", "open_time", "duration", "percentage");
        add(n, "readCount", 1);
        return ok();
    }

    /** stat/shareAction (id, channel, type) */
    Object shareAction(NewsServer.Request r) {
        r.required("id");
        r.required("channel");
        r.required("type");
        record("shareActions", r, "id", "channel", "type");
        return ok();
    }

    /** image/<name>: an uploaded head, else a plain one-colour placeholder (its colour from the name). */
    Object image(NewsServer.Request r) throws IOException {
        String name = r.path.substring("image/".length());
        byte[] bytes = images.get(name);
        if (bytes != null) {
            boolean png = name.endsWith(".png");
            return new NewsServer.Raw(png ? "image/png" : "image/jpeg", bytes);
        }
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.85f);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new NewsServer.Raw("image/png", out.toByteArray());
    }
}
