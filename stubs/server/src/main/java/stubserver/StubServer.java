// Stands in for the app's backend (for the app's tests and local runs): an in-memory HTTP server on the loopback address.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, String> mail = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String base;
    private Map<String, Part> files;

    private StubServer(int port) throws Exception {
        InputStream seed = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        db = new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
        seed.close();
        for (JSONObject p : rows("polls")) {
            p.put("poll_start_date", LocalDate.now().plusDays(p.getInt("start")).toString());
            p.put("poll_end_date", LocalDate.now().plusDays(p.getInt("end")).toString());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String mailedCode(String email) {
        return mail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://localhost:" + s.getPort());
    }


    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring(8);
                byte[] img = uploads.get(name);
                if (img == null && name.matches("[A-Za-z0-9_.-]+")) {
                    InputStream is = StubServer.class.getResourceAsStream("/stubserver/images/" + name);
                    if (is != null) {
                        img = is.readAllBytes();
                        is.close();
                    }
                }
                if (img == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", img);
                }
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/images/";
            files = new HashMap<>();
            JSONObject in = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
            JSONObject out = route(path.replaceFirst("^/(public/)?api/", "").split("/"), in);
            if (out == null) {
                send(ex, 404, "application/json; charset=utf-8", res(false, "Not found").toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", ("{\"result\":\"failed\",\"message\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    private JSONObject parse(String type, byte[] body) throws Exception {
        String t = type == null ? "" : type.toLowerCase(Locale.ROOT);
        JSONObject in = new JSONObject();
        if (t.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), in);
            }
        } else if (t.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    in.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } else {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{")) {
                in = new JSONObject(s);
            }
        }
        return in;
    }

    private void multipart(byte[] b, byte[] delim, JSONObject in) throws Exception {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0 && i + delim.length + 2 <= b.length && b[i + delim.length] != '-') {
            int head = i + delim.length + 2;
            int data = indexOf(b, blank, head);
            int next = data < 0 ? -1 : indexOf(b, delim, data + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(b, head, data - head, StandardCharsets.UTF_8);
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            byte[] content = Arrays.copyOfRange(b, data + 4, Math.max(data + 4, next - 2));
            if (name != null && fileName != null) {
                files.put(name, new Part(fileName, content));
            } else if (name != null) {
                in.put(name, new String(content, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) {
                if (b[i + j] != p[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }


    private JSONObject route(String[] segments, JSONObject in) throws Exception {
        String sub = seg(segments, 1);
        switch (segments[0]) {
            case "login": return login(in);
            case "verifyEmail": return verifyEmail(in);
            case "verifyCode": return confirmCode(in.optString("c_email"), in.optString("code"));
            case "updateProfile": return updateProfile(in);
            case "requestreset": return requestReset(in);
            case "confirmreset": return confirmCode(in.optString("p_email"), in.optString("code"));
            case "changepassword": return resetPassword(in);
            case "profile":
                if (sub.equals("changePassword")) return changePassword(in);
                if (sub.equals("changePEmail")) return changeEmail(in);
                if (sub.equals("editPhoto")) return editPhoto(in);
                return profile(num(sub));
            case "qotd": return quote();
            case "featured": return featured();
            case "topic":
                if (sub.equals("list")) return topicList(num(seg(segments, 3)), segments.length > 4 ? num(segments[4]) : null);
                if (sub.equals("like")) return likeTopic(in);
                if (sub.equals("add")) return addTopic(in);
                return topic(num(sub), num(seg(segments, 2)));
            case "search": return search(in);
            case "categories": return categories();
            case "follow": return segments.length > 2 ? followed(sub, num(segments[2])) : follow(sub, in);
            case "comment":
                if (sub.equals("add")) return addComment(in);
                if (sub.equals("like") && segments.length > 3) return res(true, null).put("message", count("comment_like", num(seg(segments, 3))));
                if (sub.equals("like")) return likeComment(in);
                return comments(num(sub));
            case "abuse": return new JSONObject().put("result", "Success").put("data", db.getJSONArray("abuse"));
            case "abuse_send": return report(in);
            case "image": return sub.equals("gallery") ? list(db.getJSONArray("gallery")) : null;
            case "upload": return upload();
            case "message":
                if (segments.length == 1) return conversationId(in);
                if (sub.equals("search")) return searchUsers(in);
                if (sub.equals("new")) return newMessage(in);
                if (sub.equals("conversation")) return conversations(num(seg(segments, 2)));
                return messages(num(sub), num(seg(segments, 2)));
            case "survey":
                if (sub.equals("getPollAndSurveys")) return polls(in, false);
                if (sub.equals("getActivePollsAndSurveys")) return polls(in, true);
                if (sub.equals("getDetails")) return details(num(seg(segments, 2)), in);
                if (sub.equals("submitResponse")) return submit(in);
                return null;
            default: return null;
        }
    }


    private JSONObject login(JSONObject in) throws Exception {
        String email = in.optString("p_email");
        JSONObject u = userBy("p_email", email);
        if (u == null || !u.optString("password").equals(in.optString("password"))) {
            JSONObject c = userBy("c_email", email);
            return res(false, c != null && !active(c) ? "Account not activated" : "Wrong email or password");
        }
        return res(true, "Login successful").put("url", base)
                .put("data", pick(u, "userid", "firstname", "lastname", "image"));
    }

    private JSONObject verifyEmail(JSONObject in) throws Exception {
        String email = in.optString("c_email");
        JSONObject u = userBy("c_email", email);
        if (u == null) return res(false, "Email not found");
        if (active(u)) return res(false, "Account already activated");
        mailCode(email);
        return res(true, "Activation code sent to " + email.trim());
    }

    private JSONObject confirmCode(String email, String code) throws Exception {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!mail.containsKey(key) || !mail.get(key).equals(code.trim())) return res(false, "Invalid code");
        verified.add(key);
        return res(true, "Code verified");
    }

    private JSONObject updateProfile(JSONObject in) throws Exception {
        String key = in.optString("c_email").trim().toLowerCase(Locale.ROOT);
        JSONObject u = userBy("c_email", key);
        if (u == null || active(u) || !verified.contains(key)) return res(false, "Email not verified");
        JSONObject other = userBy("p_email", in.optString("p_email"));
        if (other != null && other != u) return res(false, "Email already in use");
        u.put("p_email", in.optString("p_email").trim()).put("password", in.optString("password"));
        verified.remove(key);
        mail.remove(key);
        return res(true, "Account activated");
    }

    private JSONObject requestReset(JSONObject in) throws Exception {
        String email = in.optString("p_email");
        if (userBy("p_email", email) == null) return res(false, "Email not found");
        mailCode(email);
        return res(true, "Reset code sent to " + email.trim());
    }

    private JSONObject resetPassword(JSONObject in) throws Exception {
        String key = in.optString("p_email").trim().toLowerCase(Locale.ROOT);
        JSONObject u = userBy("p_email", key);
        if (u == null || !verified.contains(key)) return res(false, "Reset code not confirmed");
        u.put("password", in.optString("password"));
        verified.remove(key);
        mail.remove(key);
        return res(true, "Password changed");
    }

    private JSONObject changePassword(JSONObject in) throws Exception {
        JSONObject u = user(id(in, "userid"));
        if (u == null || !u.optString("password").equals(in.optString("old_password"))) {
            return res(false, "Old password is incorrect");
        }
        u.put("password", in.optString("new_password"));
        return res(true, "Password changed successfully");
    }

    private JSONObject changeEmail(JSONObject in) throws Exception {
        JSONObject u = user(id(in, "userid"));
        JSONObject other = userBy("p_email", in.optString("p_email"));
        if (u == null) return res(false, "User not found");
        if (other != null && other != u) return res(false, "Email already in use");
        u.put("p_email", in.optString("p_email").trim());
        return res(true, "Email changed successfully");
    }

    private JSONObject profile(int userId) throws Exception {
        JSONObject u = user(userId);
        if (u == null) return res(false, "No data");
        return list(new JSONArray().put(userOut(u))).put("badges", badges(userId));
    }

    private JSONObject editPhoto(JSONObject in) throws Exception {
        JSONObject u = user(id(in, "userid"));
        Part image = files.get("image");
        if (u == null || image == null) return res(false, "Upload failed");
        String name = store(image);
        u.put("image", name);
        return res(true, "Photo updated").put("url", base).put("path", name);
    }


    private JSONObject quote() throws Exception {
        List<JSONObject> quotes = rows("quotes");
        JSONObject q = quotes.get((int) (LocalDate.now().toEpochDay() % quotes.size()));
        JSONObject out = pick(q, "quote", "source").put("datepublish", LocalDate.now().toString());
        return list(new JSONArray().put(out));
    }

    private JSONObject featured() throws Exception {
        JSONObject t = row("topics", "id", db.optInt("featured_topic"));
        return t == null ? res(false, "No data") : list(new JSONArray().put(topicOut(t)));
    }

    private JSONObject topicList(int limit, Integer categoryId) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject t : newest("topics", "id")) {
            if (data.length() < limit && (categoryId == null || t.optInt("catid") == categoryId)) {
                data.put(topicOut(t));
            }
        }
        return data.length() == 0 ? res(false, "no data") : list(data);
    }

    private JSONObject search(JSONObject in) throws Exception {
        String type = in.optString("type");
        String k = in.optString("keyword").trim().toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        if (type.equals("category")) {
            for (JSONObject c : rows("categories")) {
                if (has(c.optString("name") + " " + c.optString("description"), k)) data.put(catOut(c));
            }
        } else if (type.equals("topic")) {
            for (JSONObject t : newest("topics", "id")) {
                if (has(t.optString("topicTitle"), k)) data.put(topicOut(t));
            }
        } else if (type.equals("trainer")) {
            for (JSONObject u : rows("users")) {
                if (u.optInt("isTrainer") == 1 && has(u.optString("firstname") + " " + u.optString("lastname"), k)) data.put(userOut(u));
            }
        } else {
            return res(false, "Unknown type");
        }
        return list(data);
    }

    private JSONObject categories() throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : rows("categories")) data.put(catOut(c));
        return list(data);
    }

    private JSONObject followed(String kind, int userId) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject l : rows("links")) {
            if (l.optString("kind").equals(kind) && l.optInt("user") == userId && l.optBoolean("on")) {
                int target = l.optInt("target");
                if (kind.equals("category") && row("categories", "id", target) != null) {
                    data.put(catOut(row("categories", "id", target)).put("cat_id", target));
                } else if (kind.equals("topic") && row("topics", "id", target) != null) {
                    data.put(topicOut(row("topics", "id", target)));
                } else if (kind.equals("trainer") && user(target) != null) {
                    data.put(userOut(user(target)));
                }
            }
        }
        return list(data);
    }

    private JSONObject follow(String kind, JSONObject in) throws Exception {
        JSONObject target;
        if (kind.equals("category")) target = row("categories", "id", id(in, "cat_id"));
        else if (kind.equals("topic")) target = row("topics", "id", id(in, "topic_id"));
        else if (kind.equals("trainer")) target = user(id(in, "trainer_id"));
        else return null;
        if (target == null || user(id(in, "user_id")) == null) return res(false, "Not found");
        int r = toggle(kind, target.optInt(kind.equals("trainer") ? "userid" : "id"), id(in, "user_id"));
        String name = kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1);
        if (r == 1) return res(true, name + " unfollowed");
        return res(true, (r == 0 && kind.equals("topic") ? "New topic" : name) + " followed");
    }

    private JSONObject topic(int topicId, int userId) throws Exception {
        JSONObject t = row("topics", "id", topicId);
        if (t == null) return res(false, "No data");
        JSONObject author = user(t.optInt("userID"));
        JSONObject data = topicOut(t).put("topicContent", t.optString("topicContent"))
                .put("catid", t.optInt("catid")).put("topicTypeID", t.optInt("topicTypeID"))
                .put("image", author.optString("image")).put("created_at", t.optString("created_at"))
                .put("group", author.optInt("group"));
        return res(true, null).put("url", base).put("data", data).put("badges", badges(author.optInt("userid")))
                .put("follow", on("topic", topicId, userId) ? 1 : 0).put("like", on("like", topicId, userId) ? 1 : 0);
    }

    private JSONObject likeTopic(JSONObject in) throws Exception {
        int topicId = id(in, "topic_id");
        if (row("topics", "id", topicId) == null || user(id(in, "user_id")) == null) return res(false, "Not found");
        int r = toggle("like", topicId, id(in, "user_id"));
        return res(true, r == 0 ? "New topic liked" : r == 1 ? "Topic disliked" : "Topic liked");
    }

    private JSONObject addTopic(JSONObject in) throws Exception {
        int categoryId = id(in, "catID");
        if (row("categories", "id", categoryId) == null || user(id(in, "userID")) == null) return res(false, "Not found");
        Part image = files.get("topicImg");
        int id = nextId("topics", "id");
        db.getJSONArray("topics").put(new JSONObject().put("id", id).put("topicTitle", in.optString("topicTitle"))
                .put("topicContent", in.optString("topicContent")).put("topicImg", image == null ? "" : store(image))
                .put("catid", categoryId).put("topicTypeID", 1).put("userID", id(in, "userID")).put("created_at", now()));
        return res(true, "Topic created").put("id", id);
    }

    private JSONObject upload() throws Exception {
        Part image = files.get("image");
        if (image == null) return res(false, "Upload failed");
        return res(true, "Image uploaded").put("url", base).put("path", store(image));
    }


    private JSONObject comments(int topicId) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject c : newest("comments", "comment_id")) {
            if (c.optInt("topic_id") != topicId) continue;
            JSONObject u = user(c.optInt("commenter_id"));
            data.put(pick(c, "comment_id", "commenter_id", "comment", "created_at")
                    .put("firstname", u.optString("firstname")).put("lastname", u.optString("lastname"))
                    .put("image", u.optString("image")).put("group", u.optInt("group"))
                    .put("likes", count("comment_like", c.optInt("comment_id"))));
        }
        return list(data);
    }

    private JSONObject addComment(JSONObject in) throws Exception {
        if (row("topics", "id", id(in, "topic_id")) == null || user(id(in, "user_id")) == null) return res(false, "Not found");
        db.getJSONArray("comments").put(new JSONObject().put("comment_id", nextId("comments", "comment_id"))
                .put("topic_id", id(in, "topic_id")).put("commenter_id", id(in, "user_id"))
                .put("comment", in.optString("comment")).put("created_at", now()));
        return new JSONObject().put("result", "Success").put("message", "Comment created");
    }

    private JSONObject likeComment(JSONObject in) throws Exception {
        int commentId = id(in, "comment_id");
        if (row("comments", "comment_id", commentId) == null || user(id(in, "user_id")) == null) return res(false, "Not found");
        return res(true, toggle("comment_like", commentId, id(in, "user_id")) == 1 ? "Comment unliked" : "Comment liked");
    }

    private JSONObject report(JSONObject in) throws Exception {
        db.getJSONArray("reports").put(new JSONObject(in.toString()).put("created_at", now()));
        return new JSONObject().put("result", "Success").put("message", "Report sent");
    }


    private JSONObject searchUsers(JSONObject in) throws Exception {
        String k = in.optString("firstname").trim().toLowerCase(Locale.ROOT);
        JSONArray data = new JSONArray();
        for (JSONObject u : rows("users")) {
            if (has(u.optString("firstname"), k)) data.put(userOut(u));
        }
        return data.length() == 0 ? res(false, "No data") : list(data);
    }

    private JSONObject conversationId(JSONObject in) throws Exception {
        int one = id(in, "user_one");
        int two = id(in, "user_two");
        if (user(one) == null || user(two) == null) return res(false, "User not found");
        for (JSONObject c : rows("conversations")) {
            int a = c.optInt("user_one");
            int b = c.optInt("user_two");
            if ((a == one && b == two) || (a == two && b == one)) {
                return res(true, null).put("conversation_id", c.optInt("conversation_id"));
            }
        }
        int id = nextId("conversations", "conversation_id");
        db.getJSONArray("conversations").put(new JSONObject().put("conversation_id", id).put("user_one", one)
                .put("user_two", two).put("counter_user_one", 0).put("counter_user_two", 0).put("updated_at", now()));
        return res(true, null).put("conversation_id", id);
    }

    private JSONObject conversations(int userId) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject c : rows("conversations")) {
            if (c.optInt("user_one") == userId || c.optInt("user_two") == userId) mine.add(c);
        }
        mine.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
        JSONArray data = new JSONArray();
        for (JSONObject c : mine) {
            JSONObject other = user(c.optInt(c.optInt("user_one") == userId ? "user_two" : "user_one"));
            data.put(pick(c, "conversation_id", "user_one", "user_two", "counter_user_one", "counter_user_two", "updated_at")
                    .put("userid", other.optInt("userid")).put("firstname", other.optString("firstname"))
                    .put("lastname", other.optString("lastname")).put("image", other.optString("image")));
        }
        return list(data);
    }

    private JSONObject messages(int conversationId, int userId) throws Exception {
        JSONObject c = row("conversations", "conversation_id", conversationId);
        if (c == null) return res(false, "No data");
        c.put(c.optInt("user_one") == userId ? "counter_user_two" : "counter_user_one", 0);
        JSONArray data = new JSONArray();
        for (JSONObject m : rows("messages")) {
            if (m.optInt("conversation_id") != conversationId) continue;
            JSONObject u = user(m.optInt("user_id"));
            data.put(pick(m, "id", "conversation_id", "user_id", "message", "created_at")
                    .put("firstname", u.optString("firstname")).put("lastname", u.optString("lastname"))
                    .put("image", u.optString("image")));
        }
        return list(data);
    }

    private JSONObject newMessage(JSONObject in) throws Exception {
        JSONObject c = row("conversations", "conversation_id", id(in, "conversation_id"));
        int userId = id(in, "user_id");
        if (c == null || user(userId) == null) return res(false, "Not found");
        db.getJSONArray("messages").put(new JSONObject().put("id", nextId("messages", "id"))
                .put("conversation_id", c.optInt("conversation_id")).put("user_id", userId)
                .put("message", in.optString("message")).put("created_at", now()));
        String counter = c.optInt("user_one") == userId ? "counter_user_one" : "counter_user_two";
        c.put(counter, c.optInt(counter) + 1).put("updated_at", now());
        return res(true, "Message sent");
    }


    private JSONObject polls(JSONObject in, boolean runningOnly) throws Exception {
        int userId = id(in, "user_id");
        JSONArray items = new JSONArray();
        for (JSONObject p : rows("polls")) {
            if (!runningOnly || running(p)) items.put(pollOut(p, userId, runningOnly && taken(p, userId)));
        }
        return res(true, null).put("items", items);
    }

    private JSONObject details(int pollId, JSONObject in) throws Exception {
        JSONObject p = row("polls", "poll_id", pollId);
        return p == null ? res(false, "No data") : res(true, null).put("poll", pollOut(p, id(in, "user_id"), true));
    }

    private JSONObject submit(JSONObject in) throws Exception {
        JSONObject p = row("polls", "poll_id", id(in, "poll_id"));
        int userId = id(in, "user_id");
        JSONArray answers = in.optJSONArray("answers");
        if (p == null || user(userId) == null) return res(false, "Not found");
        if (taken(p, userId)) return res(false, "Already answered");
        if (!running(p)) return res(false, "This poll has ended");
        if (answers == null || answers.length() == 0) return res(false, "No answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            db.getJSONArray("answers").put(new JSONObject().put("poll_id", p.optInt("poll_id")).put("user_id", userId)
                    .put("question_id", a.optInt("question_id")).put("answer", a.optString("answer")));
        }
        return res(true, "Response submitted");
    }

    private JSONObject pollOut(JSONObject p, int userId, boolean totals) throws Exception {
        JSONObject out = pick(p, "poll_id", "poll_title", "poll_type", "result_type", "poll_start_date", "poll_end_date")
                .put("poll_running", running(p)).put("poll_taken", taken(p, userId));
        JSONArray questions = new JSONArray();
        JSONArray qs = p.getJSONArray("questions");
        for (int i = 0; i < qs.length(); i++) {
            JSONObject q = qs.getJSONObject(i);
            JSONArray options = new JSONArray();
            JSONArray os = q.getJSONArray("options");
            for (int j = 0; j < os.length(); j++) {
                JSONObject o = pick(os.getJSONObject(j), "option_id", "option");
                if (totals) {
                    int n = 0;
                    for (JSONObject a : rows("answers")) {
                        if (a.optInt("question_id") == q.optInt("question_id") && a.optString("answer").equals(o.optString("option_id"))) n++;
                    }
                    o.put("total", n);
                }
                options.put(o);
            }
            questions.put(pick(q, "question_id", "question", "question_type").put("options", options));
        }
        return out.put("questions", questions);
    }

    private boolean running(JSONObject p) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse(p.optString("poll_start_date"))) && !today.isAfter(LocalDate.parse(p.optString("poll_end_date")));
    }

    private boolean taken(JSONObject p, int userId) throws Exception {
        for (JSONObject a : rows("answers")) {
            if (a.optInt("poll_id") == p.optInt("poll_id") && a.optInt("user_id") == userId) return true;
        }
        return false;
    }


    private JSONObject userOut(JSONObject u) throws Exception {
        return pick(u, "userid", "firstname", "lastname", "global_id", "org_id", "job_loc", "country", "p_email",
                "motto", "image", "isTrainer", "group").put("id", u.optInt("userid"));
    }

    private JSONObject catOut(JSONObject c) throws Exception {
        return pick(c, "id", "name", "description", "image", "status");
    }

    private JSONObject topicOut(JSONObject t) throws Exception {
        JSONObject author = user(t.optInt("userID"));
        JSONObject category = row("categories", "id", t.optInt("catid"));
        int comments = 0;
        for (JSONObject c : rows("comments")) {
            if (c.optInt("topic_id") == t.optInt("id")) comments++;
        }
        return pick(t, "id", "topicTitle", "topicImg", "userID")
                .put("firstname", author.optString("firstname")).put("lastname", author.optString("lastname"))
                .put("name", category.optString("name")).put("likes", count("like", t.optInt("id"))).put("comments", comments);
    }

    private JSONArray badges(int userId) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows("badges")) {
            if (b.optInt("user_id") == userId && out.length() < 4) out.put(pick(b, "badges_img"));
        }
        return out;
    }


    private List<JSONObject> rows(String table) throws Exception {
        JSONArray a = db.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private List<JSONObject> newest(String table, String key) throws Exception {
        List<JSONObject> list = rows(table);
        list.sort((a, b) -> b.optInt(key) - a.optInt(key));
        return list;
    }

    private JSONObject row(String table, String key, int id) throws Exception {
        for (JSONObject r : rows(table)) {
            if (r.optInt(key) == id) return r;
        }
        return null;
    }

    private JSONObject user(int userId) throws Exception {
        return row("users", "userid", userId);
    }

    private JSONObject userBy(String key, String email) throws Exception {
        String e = email.trim();
        for (JSONObject u : rows("users")) {
            if (!e.isEmpty() && u.optString(key).equalsIgnoreCase(e)) return u;
        }
        return null;
    }

    private static boolean active(JSONObject u) {
        return !u.optString("p_email").isEmpty();
    }

    private int nextId(String table, String key) throws Exception {
        int max = 0;
        for (JSONObject r : rows(table)) max = Math.max(max, r.optInt(key));
        return max + 1;
    }

    private JSONObject link(String kind, int target, int userId) throws Exception {
        for (JSONObject l : rows("links")) {
            if (l.optString("kind").equals(kind) && l.optInt("target") == target && l.optInt("user") == userId) return l;
        }
        return null;
    }

    private boolean on(String kind, int target, int userId) throws Exception {
        JSONObject l = link(kind, target, userId);
        return l != null && l.optBoolean("on");
    }

    private int toggle(String kind, int target, int userId) throws Exception {
        JSONObject l = link(kind, target, userId);
        if (l == null) {
            db.getJSONArray("links").put(new JSONObject().put("kind", kind).put("target", target).put("user", userId).put("on", true));
            return 0;
        }
        l.put("on", !l.optBoolean("on"));
        return l.optBoolean("on") ? 2 : 1;
    }

    private int count(String kind, int target) throws Exception {
        int n = 0;
        for (JSONObject l : rows("links")) {
            if (l.optString("kind").equals(kind) && l.optInt("target") == target && l.optBoolean("on")) n++;
        }
        return n;
    }

    private String store(Part part) {
        int dot = part.fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : part.fileName.substring(dot + 1);
        String name = "upload" + (uploads.size() + 1) + "." + (ext.matches("[A-Za-z0-9]{1,5}") ? ext : "jpg");
        uploads.put(name, part.data);
        return name;
    }

    private void mailCode(String email) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        mail.put(email.trim().toLowerCase(Locale.ROOT), code);
        verified.remove(email.trim().toLowerCase(Locale.ROOT));
        System.out.println("[mail] to " + email.trim() + ": your code is " + code);
    }


    private JSONObject res(boolean ok, String message) throws Exception {
        JSONObject o = new JSONObject().put("result", ok ? "success" : "failed");
        return message == null ? o : o.put("message", message);
    }

    private JSONObject list(JSONArray data) throws Exception {
        return res(true, null).put("url", base).put("data", data);
    }

    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (src.has(k)) o.put(k, src.get(k));
        }
        return o;
    }

    private static boolean has(String text, String keyword) {
        return text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static String seg(String[] s, int i) {
        return i < s.length ? s[i] : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int id(JSONObject in, String key) {
        return num(in.optString(key));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
