/*
 * Stand-in for the app's REST backend, which can't be reached from here. A small HTTP server (the
 * JDK's own) that keeps its state in memory and answers the app's form POSTs on any host and prefix
 * by the path after /api/S1/. It issues a token at register-user and login-user and checks the
 * "Authorization: Bearer <token>" header that CustomActivity.postCallAuth sends. Replies are JSON
 * objects with status, message and data, as the app's model classes read them. It also stands in for
 * the video host: GET /video/<id>/config answers the player configuration with a stream url built
 * from that id, and for the audio host: GET /audio/<id>.wav answers a second of silence. Payments are
 * only recorded as they are told; no payment gateway is asked.
 *
 * Start it alone (port 8080) and point the app at it with -Dgarlavio.api=http://localhost:8080:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stub.ApiServer
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    /** One call: the form it was sent, and the user its token belongs to (null for open calls). */
    interface Call {
        Map<String, Object> answer(Map<String, String> form, Map<String, Object> user);
    }

    private final HttpServer http;
    private final Map<String, Call> openCalls = new HashMap<>();
    private final Map<String, Call> userCalls = new HashMap<>();

    /** The registered users, as the replies carry them. */
    public final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<Object, String> passwords = new HashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final JsonElement courses;
    final Map<String, Map<String, Object>> orders = new HashMap<>();
    /** Recorded payments: order_id, transaction_id, plan_name, status and whether it succeeded. */
    public final List<Map<String, Object>> transactions = new ArrayList<>();
    /** Ids of the users who bought the app subscription. */
    public final Set<Object> subscribedUsers = new HashSet<>();
    /** Each user's topics and plans (daily tasks included), by user id. */
    public final Map<Object, List<Map<String, Object>>> topics = new HashMap<>(), plans = new HashMap<>();
    private int lastId;
    private final JsonArray audioClub;
    /** Ids of the users who like each book, and each book's comments, by book id. */
    private final Map<String, Set<Object>> likes = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    /** Scholarship requests as sent. */
    public final List<Map<String, String>> scholarships = new ArrayList<>();
    /** Scheme and host of the request being answered, for the urls the replies hold. */
    private String host;

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        courses = data("courses_detail.json");
        audioClub = data("audio_club.json").getAsJsonArray();
        openCalls.put("register-user", this::registerUser);
        openCalls.put("login-user", this::loginUser);
        userCalls.put("get-collectiondata", this::audioClub);
        userCalls.put("like-collection", (form, user) -> {
            Set<Object> bookLikes = likes.computeIfAbsent(form.get("collection_id"), id -> new HashSet<>());
            if (!bookLikes.remove(user.get("id"))) bookLikes.add(user.get("id"));
            return reply(true, "Done", null);
        });
        userCalls.put("comment-list", (form, user) -> reply(true, "Comments",
                comments.getOrDefault(form.get("collection_id"), new ArrayList<>())));
        userCalls.put("add-comment", (form, user) -> {
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("comment", form.get("comment"));
            comment.put("username", user.get("name"));
            comment.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            comments.computeIfAbsent(form.get("collection_id"), id -> new ArrayList<>()).add(comment);
            return reply(true, "Comment added", comment);
        });
        userCalls.put("add_scolorship", (form, user) -> {
            scholarships.add(form);
            return reply(true, "Your request has been submitted.", null);
        });
        userCalls.put("courses_detail", (form, user) -> reply(true, "Course details", courses));
        userCalls.put("createnewpaymentorder", this::createOrder);
        userCalls.put("make-transaction", this::makeTransaction);
        userCalls.put("subscribe-user", this::subscribeUser);
        // each course purchase: the call, the parameter with the payment id, and the user's purchase flag
        String[][] purchases = {{"subscribe-english", "english_trxn_id", "is_english_buy"},
                {"subscribe-memory-mastery", "memory_mastery_trxn_id", "memory_mastery"},
                {"subscribe-vedic", "vedic_maths_trxn_id", "vedic_maths"},
                {"subscribe-video-editing", "video_editing_trxn_id", "video_editing"},
                {"subscribe-stock", "stock_market_txn_id", "stock_market"},
                {"subscribe-study-secrats", "study_secrats_txn_id", "study_secrats"},
                {"subscribe-yoga-mastery", "yoga_mastry_txn_id", "yoga_mastry"}};
        for (String[] purchase : purchases) {
            userCalls.put(purchase[0], (form, user) -> buyCourse(user, form.get(purchase[1]), purchase[2]));
        }
        userCalls.put("update-profile", (form, user) -> {
            for (String key : new String[]{"name", "course", "phone_no", "city", "exam_preparing"}) {
                if (form.containsKey(key)) user.put(key, form.get(key));
            }
            return reply(true, "Profile updated", user);
        });
        userCalls.put("get-topic", (form, user) -> reply(true, "Topics", list(topics, user)));
        userCalls.put("add-topic", this::addTopic);
        userCalls.put("add-plan", (form, user) -> savePlan(form, user, new LinkedHashMap<>()));
        userCalls.put("get-plan", this::getPlans);
        userCalls.put("update-plan", (form, user) -> {
            Map<String, Object> plan = plan(user, form.get("plan_id"));
            return plan == null ? reply(false, "This plan does not exist.", null) : savePlan(form, user, plan);
        });
        userCalls.put("delete-plan", (form, user) -> {
            Map<String, Object> plan = plan(user, form.get("plan_id"));
            if (plan == null) return reply(false, "This plan does not exist.", null);
            list(plans, user).remove(plan);
            return reply(true, "Plan deleted", null);
        });
        userCalls.put("delete-user-data", (form, user) -> {
            list(topics, user).clear();
            list(plans, user).clear();
            return reply(true, "Your data has been deleted.", null);
        });
        http.start();
    }

    /** A data file beside this class. */
    private static JsonElement data(String name) {
        return JsonParser.parseReader(new InputStreamReader(ApiServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in API server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    static Map<String, Object> reply(boolean status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        if (data != null) reply.put("data", data);
        return reply;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int at = path.indexOf("/api/S1/");
        String name = at < 0 ? path : path.substring(at + "/api/S1/".length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.matches("/audio/[0-9]+\\.wav")) {
            sendSilence(exchange);
            return;
        }
        int code = 200;
        Map<String, Object> answer;
        if (path.matches("/video/[^/]+/config")) {
            answer = videoConfig(path.split("/")[2], host);
        } else if (openCalls.containsKey(name)) {
            answer = openCalls.get(name).answer(form, null);
        } else if (userCalls.containsKey(name)) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Map<String, Object> user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (user == null) {
                code = 401;
                answer = reply(false, "Your session has expired, please login again.", null);
            } else {
                answer = userCalls.get(name).answer(form, user);
            }
        } else {
            code = 404;
            answer = reply(false, "Unknown call: " + name, null);
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private Map<String, Object> withToken(Map<String, Object> user, String message) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        Map<String, Object> reply = reply(true, message, user);
        reply.put("token", token);
        return reply;
    }

    private Map<String, Object> registerUser(Map<String, String> form, Map<String, Object> none) {
        for (Map<String, Object> user : users) {
            if (user.get("email").equals(form.get("email"))) return reply(false, "This email is already registered.", null);
            if (user.get("phone_no").equals(form.get("phone_no"))) return reply(false, "This phone number is already registered.", null);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", users.size() + 1);
        for (String key : new String[]{"name", "email", "phone_no", "course", "city"}) {
            user.put(key, form.getOrDefault(key, ""));
        }
        user.put("exam_preparing", "");
        for (String flag : new String[]{"is_english_buy", "memory_mastery", "study_secrats", "stock_market",
                "vedic_maths", "video_editing", "yoga_mastry"}) {
            user.put(flag, 0);
        }
        users.add(user);
        passwords.put(user.get("id"), form.get("password"));
        return withToken(user, "Registered successfully.");
    }

    private Map<String, Object> loginUser(Map<String, String> form, Map<String, Object> none) {
        String login = form.getOrDefault("login", "");
        for (Map<String, Object> user : users) {
            if ((login.equalsIgnoreCase((String) user.get("email")) || login.equals(user.get("phone_no")))
                    && passwords.get(user.get("id")).equals(form.get("password"))) {
                return withToken(user, "Logged in successfully.");
            }
        }
        return reply(false, "Wrong email, phone number or password.", null);
    }

    /** The video host's player configuration, as the course screens read it. */
    private static Map<String, Object> videoConfig(String videoId, String host) {
        // The stream url points back at this server, which answers no /hls/ path and sends a 404,
        // whereas the real video host serves the stream at the url it gives.
        Map<String, Object> cdn = Map.of("url", host + "/video/" + videoId + "/hls/master.m3u8");
        return Map.of("request", Map.of("files", Map.of("hls", Map.of("cdns", Map.of("akfire_interconnect_quic", cdn)))));
    }

    private Map<String, Object> createOrder(Map<String, String> form, Map<String, Object> user) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", "order_" + (orders.size() + 1));
        order.put("amount", Integer.parseInt(form.get("amount")));
        orders.put((String) order.get("id"), Map.of("user", user.get("id"), "amount", order.get("amount")));
        Map<String, Object> reply = reply(true, "Order created", order);
        reply.put("key", "rzp_test_standin");
        return reply;
    }

    /** Records the payment result the app reports: a success unless its status says otherwise. */
    private Map<String, Object> makeTransaction(Map<String, String> form, Map<String, Object> user) {
        Map<String, Object> order = orders.get(form.get("order_id"));
        if (order == null || !order.get("user").equals(user.get("id"))) return reply(false, "Unknown order.", null);
        String status = form.getOrDefault("status", "Success");
        Map<String, Object> transaction = new LinkedHashMap<>(form);
        transaction.put("user", user.get("id"));
        transaction.put("success", status.equalsIgnoreCase("Success"));
        transactions.add(transaction);
        return reply((Boolean) transaction.get("success"), "Transaction recorded", user);
    }

    /** The recorded successful payment of this user with that order and transaction id, or null. */
    private Map<String, Object> paid(Map<String, Object> user, String orderId, String transactionId) {
        for (Map<String, Object> t : transactions) {
            if (t.get("user").equals(user.get("id")) && (Boolean) t.get("success")
                    && (orderId == null || orderId.equals(t.get("order_id"))) && transactionId != null
                    && transactionId.equals(t.get("transaction_id"))) return t;
        }
        return null;
    }

    private Map<String, Object> subscribeUser(Map<String, String> form, Map<String, Object> user) {
        if (paid(user, form.get("order_id"), form.get("transaction_id")) == null) {
            return reply(false, "No successful payment was found for this order.", null);
        }
        subscribedUsers.add(user.get("id"));
        return reply(true, "Subscribed", user);
    }

    /** Sets the user's purchase flag, only for a payment recorded as successful. */
    private Map<String, Object> buyCourse(Map<String, Object> user, String transactionId, String flag) {
        if (paid(user, null, transactionId) == null) return reply(false, "No successful payment was found.", null);
        user.put(flag, 1);
        return reply(true, "Course purchased", user);
    }

    private static List<Map<String, Object>> list(Map<Object, List<Map<String, Object>>> all, Map<String, Object> user) {
        return all.computeIfAbsent(user.get("id"), id -> new ArrayList<>());
    }

    private Map<String, Object> addTopic(Map<String, String> form, Map<String, Object> user) {
        Map<String, Object> topic = new LinkedHashMap<>();
        topic.put("id", ++lastId);
        topic.put("topic", form.get("topic"));
        topic.put("user_id", String.valueOf(user.get("id")));
        list(topics, user).add(topic);
        return reply(true, "Topic added", topic);
    }

    private Map<String, Object> plan(Map<String, Object> user, String id) {
        for (Map<String, Object> plan : list(plans, user)) {
            if (String.valueOf(plan.get("id")).equals(id)) return plan;
        }
        return null;
    }

    /** Stores the plan's fields as sent; revision_status arrives as JSON text and is kept as the object. */
    private Map<String, Object> savePlan(Map<String, String> form, Map<String, Object> user, Map<String, Object> plan) {
        if (plan.isEmpty()) {
            plan.put("id", ++lastId);
            plan.put("user_id", user.get("id"));
            list(plans, user).add(plan);
        }
        plan.put("topic_id", Integer.parseInt(form.get("topic_id")));
        for (String key : new String[]{"sub_topic_name", "strategy_type", "revision_type", "start_date_time", "end_date_time"}) {
            plan.put(key, form.get(key));
        }
        plan.put("revision_status", JsonParser.parseString(form.get("revision_status")));
        return reply(true, "Plan saved", withTopic(user, plan));
    }

    /** The plan with its topic embedded, as the app reads it. */
    private Map<String, Object> withTopic(Map<String, Object> user, Map<String, Object> plan) {
        Map<String, Object> out = new LinkedHashMap<>(plan);
        for (Map<String, Object> topic : list(topics, user)) {
            if (topic.get("id").equals(plan.get("topic_id"))) out.put("topic", topic);
        }
        return out;
    }

    private Map<String, Object> getPlans(Map<String, String> form, Map<String, Object> user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> plan : list(plans, user)) out.add(withTopic(user, plan));
        return reply(true, "Plans", out);
    }

    /** The book club with each book's likes and comments as they stand, and its audio on this server. */
    private Map<String, Object> audioClub(Map<String, String> form, Map<String, Object> user) {
        JsonArray club = audioClub.deepCopy();
        for (JsonElement category : club) {
            for (JsonElement element : category.getAsJsonObject().getAsJsonArray("collectionData")) {
                JsonObject book = element.getAsJsonObject();
                String id = book.get("id").getAsString();
                Set<Object> bookLikes = likes.getOrDefault(id, new HashSet<>());
                book.addProperty("total_likes", bookLikes.size());
                book.addProperty("is_like", bookLikes.contains(user.get("id")));
                book.addProperty("total_comments", comments.getOrDefault(id, new ArrayList<>()).size());
                for (JsonElement chapter : book.getAsJsonArray("audioData")) {
                    chapter.getAsJsonObject().addProperty("audio", host + chapter.getAsJsonObject().get("audio").getAsString());
                }
            }
        }
        return reply(true, "Audio book club", club);
    }

    /** One second of silence as a WAV file (8 kHz, 8 bits, mono). */
    private static void sendSilence(HttpExchange exchange) throws IOException {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) wav.put((byte) 128);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(200, head ? -1 : wav.capacity());
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(wav.array());
        }
    }
}
