package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's news server (the "/ceres.service" API behind Action.SERVER and IO's
 * Retrofit base), which cannot be had here. It listens on 127.0.0.1 and answers every request
 * the app sends, with the JSON its parse() and Result classes read, computed from a NewsStore
 * loaded from news-data.json and changed by what the app posts.
 * <p>
 * Run: {@code java -cp target/classes:<gson jar> stubserver.NewsServer [port]} (the port falls back
 * to the system property minerva.stub.port, then 8080), then start the app with
 * {@code -Dminerva.server=http://127.0.0.1:8080}. Tests: {@code NewsServer.start(0)}, then
 * {@code Action.resetServer(server.getBaseUrl())}, {@code server.getStore()}, {@code server.failWith500(path)}
 * and {@code server.stop()}.
 */
public class NewsServer {
    public static final String PORT_PROPERTY = "minerva.stub.port";
    public static final String DATA_PROPERTY = "minerva.stub.data";
    public static final int DEFAULT_PORT = 8080;
    public static final String CONTEXT = "/ceres.service";
    private static final List<String> SIGN_IN = Arrays.asList("verify/code", "clientuser/login",
            "clientuser/register", "clientuser/resetpwd");

    /** One endpoint: answers a JsonObject (sent as JSON) or a Raw body. */
    interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A body that is not JSON: an image or a page. */
    static class Raw {
        final String contentType;
        final byte[] bytes;

        Raw(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** What the app sent: the path under /ceres.service/, query and form params, files, headers. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        final HttpExchange exchange;

        Request(String path, HttpExchange exchange) {
            this.path = path;
            this.exchange = exchange;
        }

        public String header(String name) {
            String value = exchange == null ? null : exchange.getRequestHeaders().getFirst(name);
            return value == null || value.isEmpty() ? null : value;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** A param that must be there: its absence answers 400. */
        public String required(String name) {
            String value = param(name);
            if (value == null) throw new NewsStore.Fail(400);
            return value;
        }

        public int intParam(String name, int defaultValue) {
            String value = param(name);
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final NewsStore store;
    private final Map<String, Route> routes = new HashMap<>();
    private volatile String failing;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private NewsServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new NewsStore(getServiceUrl());
        NewsStore s = store;
        // 首页、栏目与推荐位
        routes.put("position/1-6-4/index/list", s::homeList);
        routes.put("position/index/list", s::homePage);
        routes.put("position/list", s::channelNews);
        routes.put("position/selected/list", r -> s.positionList(r, "selected"));
        routes.put("position/original/list", r -> s.positionList(r, "original"));
        routes.put("position/allSee/list", r -> s.positionList(r, "allSee"));
        routes.put("position/recommend/list", s::recommendList);
        routes.put("position/poster/list", s::posters);
        routes.put("position/readcount", s::readCount);
        routes.put("publish/list", s::publishList);
        routes.put("publish/search", r -> s.search(r, false));
        routes.put("news/search", r -> s.search(r, true));
        routes.put("findNewsItem.do", s::findNewsItem);
        routes.put("category/list", s::categories);
        routes.put("news/categoryNewsList", s::categoryNews);
        routes.put("channel/list", s::channels);
        // 新闻、24小时、要闻、专题
        routes.put("news/detail", s::newsDetail);
        routes.put("news/recommend", s::relatedNews);
        routes.put("news/24list", s::list24);
        routes.put("news/24detail", s::detail24);
        routes.put("quick/list", s::ywList);
        routes.put("quick/detail", s::ywDetail);
        routes.put("quick/count", s::ywCount);
        routes.put("topic/list", s::topics);
        routes.put("topic/detail", s::topicDetail);
        // 点赞、表态、收藏
        routes.put("news/like", r -> s.like(r, "news", true));
        routes.put("news/unlike", r -> s.like(r, "news", false));
        routes.put("news/like24", r -> s.like(r, "24", true));
        routes.put("news/unlike24", r -> s.like(r, "24", false));
        routes.put("quick/like", r -> s.like(r, "quick", true));
        routes.put("quick/unlike", r -> s.like(r, "quick", false));
        routes.put("topic/like", r -> s.like(r, "topic", true));
        routes.put("topic/unlike", r -> s.like(r, "topic", false));
        routes.put("news/emotionlike", s::emotionLike);
        routes.put("news/collect", r -> s.collect(r, "news", true));
        routes.put("news/uncollect", r -> s.collect(r, "news", false));
        routes.put("topic/collect", r -> s.collect(r, "topic", true));
        routes.put("topic/uncollect", r -> s.collect(r, "topic", false));
        routes.put("news/collectList", s::collectList);
        // 作者与私信
        routes.put("user/detail", s::authorDetail);
        routes.put("user/newsLst", s::authorNews);
        routes.put("user/messageList", s::whispers);
        routes.put("user/addMessage", s::addWhisper);
        // 账号
        routes.put("verify/code", s::sendVerifyCode);
        routes.put("clientuser/login", s::login);
        routes.put("clientuser/register", s::register);
        routes.put("clientuser/resetpwd", s::resetPassword);
        routes.put("clientuser/update", s::updateUser);
        routes.put("clientuser/headupload", s::uploadHead);
        routes.put("duiba/login", s::activityCenter);
        // 评论
        routes.put("comment/add", s::addComment);
        routes.put("comment/list", s::commentList);
        routes.put("comment/commentDetail", s::commentDetail);
        routes.put("comment/replylist", s::replyList);
        routes.put("comment/mylist", s::myComments);
        routes.put("service/findMyCommentAction.do", s::myComments);
        routes.put("comment/likeMylist", s::likeMeList);
        routes.put("comment/like", s::likeComment);
        routes.put("comment/report", s::reportComment);
        routes.put("comment/del", s::deleteComment);
        // 设备、频道、通知、反馈、统计
        routes.put("device/addToken", s::addPushToken);
        routes.put("service/deviceChannelListAction.do", s::deviceChannels);
        routes.put("service/delDeviceChannelAction.do", r -> s.deleteChannel(r, true));
        routes.put("service/delChannelFeedAction.do", r -> s.deleteChannel(r, false));
        routes.put("service/findMessageAction.do", s::messages);
        routes.put("feedback/add", s::feedback);
        routes.put("stat/appAction", s::appAction);
        routes.put("stat/readAction", s::readAction);
        routes.put("stat/shareAction", s::shareAction);
        routes.put("image", s::image);

        executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "news-stub");
            thread.setDaemon(true);
            return thread;
        });
        http.createContext(CONTEXT + "/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static NewsServer start(int port) throws IOException {
        NewsServer server = new NewsServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The domain to hand to Action.resetServer (or -Dminerva.server), e.g. http://127.0.0.1:8080. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Action.SERVER as the app builds it from getBaseUrl(). */
    public String getServiceUrl() {
        return getBaseUrl() + CONTEXT;
    }

    public NewsStore getStore() {
        return store;
    }

    /** For tests: requests to this path (e.g. "news/detail") answer HTTP 500 until it is set to null. */
    public void failWith500(String path) {
        failing = path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            Request request = read(exchange);
            String path = request.path;
            Route route = routes.get(path);
            if (route == null && path.startsWith("image/")) route = routes.get("image");
            if (route == null || path.equals(failing)) {
                status = route == null ? 404 : 500;
                answer = NewsStore.result(status);
            } else {
                synchronized (store) {
                    // Stale login headers answer 417 everywhere but where the user signs in.
                    if (!SIGN_IN.contains(path)) store.currentUser(request);
                    answer = route.handle(request);
                }
            }
        } catch (NewsStore.Fail fail) {
            answer = NewsStore.result(fail.code);
        } catch (NumberFormatException e) {
            answer = NewsStore.result(400);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = NewsStore.result(500);
        }
        byte[] bytes;
        String type;
        if (answer instanceof Raw) {
            bytes = ((Raw) answer).bytes;
            type = ((Raw) answer).contentType;
        } else {
            bytes = gson.toJson((JsonObject) answer).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(CONTEXT.length() + 1);
        Request request = new Request(path, exchange);
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** Splits a multipart/form-data body into params and files (by part name). */
    private static void parseMultipart(byte[] body, String type, Request request) {
        Matcher boundary = BOUNDARY.matcher(type);
        if (!boundary.find()) return;
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.group(1);
        int start = text.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (text.startsWith("--", partStart)) break;
            int headersEnd = text.indexOf("\r\n\r\n", partStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd < 0 ? partStart : headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(partStart, headersEnd);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    request.files.put(name.group(1), content);
                    request.fileNames.put(name.group(1), fileName.group(1));
                } else {
                    request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        final NewsServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("News stand-in server at " + server.getServiceUrl()
                + " (start the app with -Dminerva.server=" + server.getBaseUrl() + ")");
        new CountDownLatch(1).await();
    }
}
