/*
 * StandInServer: a small stand-in for the app's backend. The real PHP server (api.example,
 * server.example, backend.example, cafe-server.example, store.example, vendor.example,
 * app.example, media.example) can't be had, so this one serves what the app's calls ask of it:
 * accounts, the feeds, posts, comments, people, search, notifications and the web pages. All
 * state (accounts, posts, comments, likes, follows, blocks, reports, notifications, avatars) is
 * kept in memory and lost on stop.
 *
 * JDK only: com.sun.net.httpserver, JSON written by hand. Requests are dispatched on the last
 * segment of the path, whatever the host or folder; absolute-form request lines (the JVM's http
 * proxy setting) work too. The source is kept ASCII; Persian text is written as unicode escapes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds all accounts, posts, comments and images in the maps and counters below. Every request
 * handler runs inside handle's synchronized block, and the public operator methods synchronize on
 * the same instance, so only one of them touches this state at a time. Result codes are small ints
 * in the "r" field, where 9 means success and other values are specific to each route.
 */
public final class StandInServer {
    /**
     * Page size shared by the feeds, profile rows, search and the block list.
     */
    static final int PAGE = 10;
    /**
     * Both now() and the robours cutoff format times in this zone with DATE. Because the pattern
     * is fixed-width and zero-padded, comparing two date strings in string order is the same as
     * comparing them in time order.
     */
    static final ZoneId IRAN = ZoneId.of("Asia/Tehran");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * A hashtag is letters, digits, underscore or the zero-width non-joiner (U+200C). tags()
     * lowercases the captured word, so "#Foo_1" counts as "foo_1".
     */
    static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_\\u200c]+)");
    static final Pattern MENTION = Pattern.compile("@([A-Za-z0-9_.]+)");
    /**
     * editProfile requires the whole username to match: 3 to 30 characters from this set.
     */
    static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_.]{3,30}");
    /**
     * Image paths end in /uploads/<uid>.<imageId>.jpg. For example, ".../uploads/3.5.jpg" gives
     * the key "3.5" in images.
     */
    static final Pattern UPLOAD = Pattern.compile(".*/uploads/(\\d+)\\.(\\d+)\\.jpg");
    /** 16x16 PNG served as specialImages/1.png, the elected tab's title logo. */
    static final byte[] LOGO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mM4kKVNEmIY1TCqYfhqAADeplUQ69Sf9gAAAABJRU5ErkJggg==");
    /**
     * Source of the six-digit verification codes and the eight-digit reset passwords.
     */
    static final SecureRandom RANDOM = new SecureRandom();

    /**
     * One account. state is 0 until the mail is verified and 2 afterwards. A non-null blockedFor
     * blocks the account, and its text is sent back as "mess".
     */
    static final class User {
        /**
         * coverId starts at 1 and editProfile clamps it to 1..17.
         */
        int id, coverId = 1, state;
        /**
         * pw is stored lowercased and compared ignoring case. imageId stays "0" until the first
         * upload. code keeps the latest verification code and is never cleared.
         */
        String mail, pw, title, name = "", username, bio = "", imageId = "0", code, blockedFor;
        /**
         * relogin is set by editProfile and consumed once by the cafeMan feed. A successful login
         * clears it.
         */
        boolean allowZoom = true, relogin;
        /**
         * following and followers mirror each other across users and are kept in step only by
         * follow(). Insertion order sets the order of the follow lists and the paging of the block
         * list. blocked holds the ids this user blocked; reported holds the ids this user
         * reported.
         */
        final Set<Integer> following = new LinkedHashSet<>(), followers = new LinkedHashSet<>(),
                blocked = new LinkedHashSet<>(), reported = new HashSet<>();
        /**
         * Queue of pending notifications, appended by notify() and emptied by notifications().
         */
        final List<Notif> notifs = new ArrayList<>();
    }

    /**
     * uid is the author's id; date is a DATE string taken when the post was written.
     */
    static final class Post {
        int id, uid;
        String text, date;
        /**
         * Because these are sets, a second like or a second report from the same user is detected
         * by add() returning false.
         */
        final Set<Integer> likes = new LinkedHashSet<>(), reporters = new HashSet<>();
    }

    /**
     * replyTo is 0 for a top-level comment; otherwise it is the id of another comment on the same
     * post.
     */
    static final class Comment {
        /**
         * pid is the post id and uid the writer's id.
         */
        int id, pid, uid, replyTo;
        String text, date;
        final Set<Integer> reporters = new HashSet<>();
    }

    /** type 1 like, 2 comment, 3 follow, 7 mention, 8 reply. */
    record Notif(int type, int pid, int from, int cid, String date) {}

    /**
     * A finished HTTP answer. An empty body is sent with no content length.
     */
    record Reply(int status, String type, byte[] body) {}

    /**
     * Ids grow by one per signup and accounts are never removed. Iteration order is therefore
     * ascending id, which search's "id > o" paging and the tie order of suggested users rely on.
     */
    final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Sorted by id ascending, so reversing values() gives newest first.
     */
    final Map<Integer, Post> posts = new TreeMap<>();
    /**
     * Sorted by id, so getPost lists comments oldest first.
     */
    final Map<Integer, Comment> comments = new TreeMap<>();
    /**
     * Keyed "uid.imageId". Older uploads of a user stay stored after a new one.
     */
    final Map<String, byte[]> images = new HashMap<>();
    /**
     * All counters start at 1, so the id 0 that num() falls back to never names a record.
     * minVersion 0 lets any non-negative iv pass.
     */
    int nextUser = 1, nextPost = 1, nextComment = 1, nextImage = 1, minVersion;
    /**
     * Device ids that login refuses with 4.
     */
    final Set<String> blockedDevices = new HashSet<>();
    /** The packages the server lists as cheating tools (blkPckList); the app logs out when one is installed. */
    static final String BLOCKED_PACKAGES = "ir.cheat.autolike,ir.cheat.autofollow";
    HttpServer server;
    ExecutorService pool;

    // ---------------------------------------------------------------- lifecycle

    public static StandInServer start(int port) {
        // Binds to loopback only. Port 0 picks a free port, which port() then reports.
        StandInServer s = new StandInServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Daemon threads do not keep the JVM alive after main or a test ends. The cached pool may
        // run exchanges in parallel, but routing is serialized in handle.
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        // A single context for "/" receives every path, and route picks the handler by the last
        // segment.
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        // The port actually bound, which differs from the requested one when 0 was passed.
        return server.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the pool threads.
        server.stop(0);
        pool.shutdownNow();
    }

    /** The code signup, resend or a mail change made for that mail (the tests' mailbox); null if none. */
    public synchronized String verificationCode(String mail) {
        // Mail lookup is trimmed and case-insensitive, as in byMail.
        User u = byMail(mail);
        return u == null ? null : u.code;
    }

    /** The operator blocks an account (login answers 3 with the reason). */
    public synchronized void blockAccount(String mail, String reason) {
        // The mail must belong to an account; otherwise byMail gives null and this throws
        // NullPointerException. Only login, writePost and editPost read blockedFor.
        byMail(mail).blockedFor = reason;
    }

    /** The operator blocks or frees a device id (login answers 4). */
    public synchronized void blockDevice(String deviceId, boolean blocked) {
        // Adding an id twice or removing an absent one has no effect.
        if (blocked) blockedDevices.add(deviceId);
        else blockedDevices.remove(deviceId);
    }

    /** The operator retires the app versions below v (login answers 1). */
    public synchronized void setMinVersion(int v) {
        // login compares the client's iv with this value and refuses a smaller iv.
        minVersion = v;
    }

    public static void main(String[] args) throws InterruptedException {
        // The port comes from the first argument, or 8080 when there is none.
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server listening on http://127.0.0.1:" + s.port() + "/");
        // A thread joining itself waits forever, which keeps the non-daemon main thread, and so
        // the process, alive.
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        // Closing the exchange at the end of the block ends it, including the path where writing
        // the reply throws.
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path == null) path = "/";
            // Only the last segment counts. For example, "/x/y/login_v31.php" gives
            // "login_v31.php", and a path ending in "/" gives "".
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = ex.getRequestBody().readAllBytes();
            // String.valueOf turns a missing header into "null", so startsWith needs no null
            // check.
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            // The query is parsed first, so a body field with the same name replaces the query's
            // value.
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if (ctype.startsWith("multipart/form-data")) parseMultipart(body, ctype, parts);
            else parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            Reply reply;
            try {
                // Serializes every route against the others and against the operator methods,
                // since the maps and counters are plain collections.
                synchronized (this) {
                    reply = route(path, name, p, parts);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = result(0);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            // A length of -1 tells HttpExchange there is no body; 0 would mean a chunked body of
            // unknown length.
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    Reply route(String path, String name, Map<String, String> p, Map<String, byte[]> parts) {
        // Unknown names fall through to the default branch, which serves stored images, the logo
        // or a 404.
        switch (name) {
            case "signup_v31.php": return signup(p);
            case "accVerificationCheck_v31.php": return verify(p);
            case "resendVerificationMail_v31.php": return resend(p);
            case "login_v31.php": return login(p);
            case "resetPassword_v31.php": return resetPassword(p);
            case "editProfile_v32.php": return editProfile(p);
            case "uploadProfileImage_v31.php": return upload(parts);
            case "writePost_v31.php": return writePost(p);
            case "editPost_v32.php": return editPost(p);
            case "removePost_v31.php": return removePost(p);
            case "like_v31.php": return like(p);
            case "reportPost_v31.php": return reportPost(p);
            case "getPost_v31.php": return getPost(p);
            case "elected_v32.php": return feed("elected", p);
            case "robours_v31.php": return feed("robours", p);
            case "tazeha_v31.php": return feed("tazeha", p);
            case "cafeMan_v31.php": return feed("cafeMan", p);
            case "writeComment_v31.php": return writeComment(p);
            case "removeCm_v31.php": return removeComment(p);
            case "reportComment_v31.php": return reportComment(p);
            case "flw_v31.php": return follow(p, true);
            case "unflw_v31.php": return follow(p, false);
            case "myFollowers_v31.php": return followList(p, true, true);
            case "myFollowings_v31.php": return followList(p, true, false);
            case "otherFollowers_v31.php": return followList(p, false, true);
            case "otherFollowings_v31.php": return followList(p, false, false);
            case "getMyPage_v31.php": return myPage(p);
            case "getOtherPage_v31.php": return otherPage(p);
            case "userBlock_v31.php": return block(p, true);
            case "userUnblock_v31.php": return block(p, false);
            case "myBlocks_v31.php": return blockList(p);
            case "reportUser_v31.php": return reportUser(p);
            case "search_v31.php": return search(p);
            case "myNotifications_v31.php": return notifications(p);
            // "otherInfo", with or without ".php", reaches page()'s default branch, the user info
            // page.
            case "entertainments.php": case "store.php": case "guide.php": case "cafeOnline.php": case "otherInfo": case "otherInfo.php":
                return page(name, p);
            default:
                // The pattern is matched against the full path, not just the last segment. A
                // well-formed path with no stored image still falls through to the logo check and
                // then to 404.
                Matcher m = UPLOAD.matcher(path);
                byte[] img = m.matches() ? images.get(m.group(1) + "." + m.group(2)) : null;
                if (img != null) return new Reply(200, "image/jpeg", img);
                if (path.contains("/specialImages/") && name.equals("1.png")) return new Reply(200, "image/png", LOGO);
                return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- accounts

    Reply signup(Map<String, String> p) {
        // Mail is trimmed and lowercased, so later lookups by byMail match it in any case.
        String mail = p.getOrDefault("m", "").trim().toLowerCase();
        String pw = p.getOrDefault("pw", "");
        if (!mail.contains("@") || pw.isEmpty()) return result(0);
        // A mail already in use answers 2. A mail without "@" or an empty pw answers 0.
        if (byMail(mail) != null) return result(2);
        User u = new User();
        u.id = nextUser++;
        u.mail = mail;
        // pw is lowercased on storage, matching the ignore-case comparisons in login and auth.
        u.pw = pw.toLowerCase();
        u.title = unb64(p.get("pn")).trim();
        // A new account gets the username "user<id>" until editProfile sets another; its state
        // stays 0 (unverified).
        u.username = "user" + u.id;
        users.put(u.id, u);
        newCode(u);
        return result(9, "uid", String.valueOf(u.id), "cua", "0", "cub", "0", "blkPckList", BLOCKED_PACKAGES);
    }

    Reply verify(Map<String, String> p) {
        // Only the uid is needed, with no password check. The code must equal the trimmed "hsh"
        // field, or the answer is 6.
        User u = user(p.get("uid"));
        if (u == null) return result(0);
        if (u.code == null || !u.code.equals(p.getOrDefault("hsh", "").trim())) return result(6);
        // Verifying again with the same code succeeds again, because code is kept after use.
        u.state = 2;
        return result(9);
    }

    Reply resend(Map<String, String> p) {
        // Needs uid and pw. An account that is already verified answers 4 and keeps its code.
        User u = auth(p, "uid");
        if (u == null) return result(2);
        if (u.state != 0) return result(4);
        newCode(u);
        return result(9);
    }

    Reply login(Map<String, String> p) {
        // Checks run in this order: version (1), device (4), credentials (2), account block (3). A
        // non-numeric iv throws here and ends up as r 0.
        if (Integer.parseInt(p.getOrDefault("iv", "0")) < minVersion) return result(1);
        // A missing "mca" looks up null, which is not in the set.
        if (blockedDevices.contains(p.get("mca"))) return result(4);
        User u = byMail(p.get("m"));
        if (u == null || !u.pw.equalsIgnoreCase(p.getOrDefault("pw", ""))) return result(2);
        if (u.blockedFor != null) return result(3, "mess", u.blockedFor);
        // A fresh login receives the current profile below, so any pending relogin request is
        // dropped.
        u.relogin = false;
        // "cu" is sent as a JSON boolean and "az" as 0 or 1.
        return result(9, "n", u.name, "pn", b64(u.title), "uid", String.valueOf(u.id), "pi", u.imageId,
                "ciid", String.valueOf(u.coverId), "un", u.username, "bio", b64(u.bio), "t2", "",
                "userState", String.valueOf(u.state), "cua", "0", "cub", "0", "blkPckList", BLOCKED_PACKAGES,
                "cu", true, "az", u.allowZoom ? 1 : 0);
    }

    Reply resetPassword(Map<String, String> p) {
        // Needs only the mail, with no password, and answers 2 for an unknown mail.
        User u = byMail(p.get("m"));
        if (u == null) return result(2);
        // Zero-padded to eight digits. For example, a draw of 4521 gives "00004521".
        String fresh = String.format(Locale.ROOT, "%08d", RANDOM.nextInt(100_000_000));
        // The md5 hex of the new password is stored, so a later login must send that hex string as
        // pw. The plain password is only printed to stdout.
        u.pw = md5(fresh);
        System.out.println("new password for " + u.mail + ": " + fresh);
        return result(9);
    }

    Reply editProfile(Map<String, String> p) {
        User u = user(p.get("uid"));
        // The old password "opw" must match. On failure, state is 0 when the uid is unknown,
        // otherwise the user's current state.
        if (u == null || !u.pw.equalsIgnoreCase(p.getOrDefault("opw", ""))) return result(0, "state", u == null ? 0 : u.state);
        String un = p.getOrDefault("un", "").trim(), mail = p.getOrDefault("m", "").trim().toLowerCase();
        String pw = p.getOrDefault("pw", "");
        // A non-empty username must match USERNAME in full and must not belong to another account
        // (compared ignoring case), or the answer is 4.
        if (!un.isEmpty() && (!USERNAME.matcher(un).matches() || byUsername(un) != null && byUsername(un) != u))
            return result(4, "state", u.state);
        User other = byMail(mail);
        // A new mail and a new pw are required on every edit, and the mail must not belong to
        // another account.
        if (!mail.contains("@") || pw.isEmpty() || other != null && other != u) return result(0, "state", u.state);
        // Every profile field is overwritten. A missing n, ut or bio becomes "", and an empty un
        // restores "user<id>".
        u.name = p.getOrDefault("n", "").trim();
        u.username = un.isEmpty() ? "user" + u.id : un;
        u.title = unb64(p.get("ut")).trim();
        u.bio = unb64(p.get("bio")).trim();
        u.pw = pw.toLowerCase();
        // Clamped to 1..17 with default 1. For example, ciid=25 gives 17, and ciid=0 or a missing
        // ciid gives 1.
        u.coverId = Math.min(17, Math.max(1, num(p.get("ciid"), 1)));
        // Zoom stays on only when "az" is exactly "1".
        u.allowZoom = "1".equals(p.get("az"));
        u.relogin = true; // the app that logged in before holds the old profile: cafeMan asks it to log in again
        // Changing the mail makes the account unverified again and issues a new code. The returned
        // state then shows 0.
        if (!mail.equals(u.mail)) {
            u.mail = mail;
            u.state = 0;
            newCode(u);
        }
        return result(9, "state", u.state);
    }

    /** Multipart fields uid (or mid), pw (md5) and the file part "image" (or any part with a filename). */
    Reply upload(Map<String, byte[]> parts) {
        Map<String, String> p = new HashMap<>();
        // Multipart text fields arrive as bytes. Only these three are decoded and trimmed into a
        // form map, so auth() can be reused.
        for (String k : new String[]{"uid", "mid", "pw"})
            if (parts.containsKey(k)) p.put(k, new String(parts.get(k), StandardCharsets.UTF_8).trim());
        // The id is taken from "uid" when that part is present, otherwise from "mid".
        User u = auth(p, p.containsKey("uid") ? "uid" : "mid");
        byte[] img = parts.get("image");
        // Credentials are checked before the image, so a bad login answers 2 even without a file.
        // A missing or empty file answers 0.
        if (u == null) return result(2);
        if (img == null || img.length == 0) return result(0);
        // Image ids come from one global counter, so they are unique across users. The new id
        // replaces the profile image and is returned as "hsh".
        u.imageId = String.valueOf(nextImage++);
        images.put(u.id + "." + u.imageId, img);
        return result(9, "hsh", u.imageId);
    }

    // ---------------------------------------------------------------- posts

    Reply writePost(Map<String, String> p) {
        // Needs mid and pw. Checks run in order: credentials (0), account block (3), unverified
        // (7), text length (5).
        User me = auth(p, "mid");
        if (me == null) return result(0);
        if (me.blockedFor != null) return result(3, "mess", me.blockedFor);
        if (me.state == 0) return result(7);
        String text = unb64(p.get("t")).trim();
        // The length is counted in UTF-16 chars after trimming: 1 to 400 are accepted.
        if (text.isEmpty() || text.length() > 400) return result(5);
        Post post = new Post();
        post.id = nextPost++;
        post.uid = me.id;
        post.text = text;
        post.date = now();
        posts.put(post.id, post);
        // Each mentioned user gets one type 7 notification with cid 0. Mentioning oneself is
        // skipped inside notify().
        for (User to : mentioned(text)) notify(to, 7, post.id, me.id, 0);
        return result(9, "pid", post.id);
    }

    Reply editPost(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        if (me.blockedFor != null) return result(3, "mess", me.blockedFor);
        // The post id is read from "pi" here, not "pid". Ownership is checked before verification,
        // so a foreign or missing post answers 8 even for an unverified user.
        Post post = posts.get(num(p.get("pi"), 0));
        if (post == null || post.uid != me.id) return result(8);
        if (me.state == 0) return result(7);
        String text = unb64(p.get("t")).trim();
        if (text.isEmpty() || text.length() > 400) return result(5);
        // Only the text changes. The date stays, and mentions are not notified again.
        post.text = text;
        return result(9);
    }

    Reply removePost(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        Post post = posts.get(num(p.get("pid"), 0));
        // A missing post and another user's post both answer 3.
        if (post == null || post.uid != me.id) return result(3);
        posts.remove(post.id);
        // Removes the post's comments and every notification about the post. Follow notifications
        // carry pid 0 and post ids start at 1, so they are never caught.
        comments.values().removeIf(c -> c.pid == post.id);
        for (User u : users.values()) u.notifs.removeIf(n -> n.pid() == post.id);
        return result(9);
    }

    Reply like(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        // Unverified accounts answer 5, a missing post 4 and a repeated like 3. No route removes a
        // like.
        if (me.state == 0) return result(5);
        Post post = posts.get(num(p.get("pid"), 0));
        if (post == null) return result(4);
        if (!post.likes.add(me.id)) return result(3);
        // The author is notified with type 1, except for a like on one's own post.
        notify(users.get(post.uid), 1, post.id, me.id, 0);
        return result(9);
    }

    Reply reportPost(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        Post post = posts.get(num(p.get("pid"), 0));
        if (post == null) return result(3);
        // 9 on the first report by this user, 2 on a repeat.
        return result(post.reporters.add(me.id) ? 9 : 2);
    }

    Reply getPost(Map<String, String> p) {
        // Needs no credentials. "mid" only decides whether "il" is true.
        Post post = posts.get(num(p.get("pid"), 0));
        if (post == null) return result(1);
        User author = users.get(post.uid), me = user(p.get("mid"));
        List<Object[]> cms = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.pid != post.id) continue;
            User writer = users.get(c.uid);
            // 8 columns per comment: writer title, text, writer id, image, comment id, username,
            // date, replyTo.
            cms.add(new Object[]{b64(writer.title), b64(c.text), writer.id, writer.imageId, c.id, writer.username, c.date, c.replyTo});
        }
        // "pi" is sent as a number by parsing imageId, while other routes send imageId as a
        // string.
        return result(9, "puid", String.valueOf(author.id), "t", b64(post.text), "put", b64(author.title),
                "sc", post.likes.size(), "il", me != null && post.likes.contains(me.id), "pt", post.date,
                "pi", Integer.parseInt(author.imageId), "un", author.username, "cms", cms);
    }

    /** The four feeds. tazeha: everything, newest first; cafeMan: people I follow, newest
     *  first (both paged by post id: lid = last id sent); elected: liked posts, most liked first;
     *  robours: posts of the last 24 hours by likes + comments (both paged by offset: lid = next offset). */
    Reply feed(String kind, Map<String, String> p) {
        // cafeMan reads the viewer from "uid" and the others from "mid". No feed checks a
        // password.
        boolean cafe = kind.equals("cafeMan"), ranked = kind.equals("elected") || kind.equals("robours");
        User me = user(p.get(cafe ? "uid" : "mid"));
        if (cafe && me == null) return result(1);
        // A pending relogin makes this call answer 2 and clears the flag, so only the next request
        // returns the feed.
        if (cafe && me.relogin) {
            me.relogin = false; // asked once: the app logs in again and reloads
            return result(2);
        }
        // -1, also used for a missing or unreadable "o", means the first page.
        int o = num(p.get("o"), -1);
        List<Post> list = new ArrayList<>(posts.values());
        // The posts map is in ascending id order, so the reversed list is newest first.
        Collections.reverse(list);
        if (cafe) list.removeIf(x -> !me.following.contains(x.uid));
        if (kind.equals("elected")) {
            list.removeIf(x -> x.likes.isEmpty());
            // List.sort is stable, so posts with equal likes keep newest-first order.
            list.sort(Comparator.comparingInt(x -> -x.likes.size()));
        }
        if (kind.equals("robours")) {
            // Posts dated before this moment are dropped. Since the same DATE format is used,
            // string order is time order.
            String since = ZonedDateTime.now(IRAN).minusDays(1).format(DATE);
            list.removeIf(x -> x.date.compareTo(since) < 0);
            list.sort(Comparator.comparingLong(x -> -(x.likes.size() + commentCount(x.id))));
        }
        List<Post> page;
        int lid;
        if (ranked) {
            // Offset paging for the ranked feeds. For example, with 23 posts and o=20: from is 20,
            // the page holds 3 posts and lid is 23. Asking with o=23 then gives an empty page and
            // lid 23 again.
            int from = Math.min(Math.max(o, 0), list.size());
            page = list.subList(from, Math.min(from + PAGE, list.size()));
            lid = from + page.size();
        } else {
            // Cursor paging for the time feeds. For example, with ids 25..1: o=-1 gives 25..16
            // with lid 16, and o=16 gives 15..6 with lid 6. An empty page repeats o as lid.
            page = list.stream().filter(x -> o < 0 || x.id < o).limit(PAGE).toList();
            lid = page.isEmpty() ? o : page.get(page.size() - 1).id;
        }
        List<Object[]> texts = new ArrayList<>();
        for (Post post : page) texts.add(postRow(post, me));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("r", 9);
        // The count of queued notifications. It is read here without removing them.
        m.put("notif", me == null ? 0 : me.notifs.size());
        if (cafe || kind.equals("elected")) m.put("s", 1); // cafeMan: store on; elected: logo specialImages/1.png
        m.put("lid", lid);
        if (kind.equals("robours")) m.put("t", "\u0631\u0648\u0628\u0648\u0631\u0633");
        m.put("texts", texts);
        if (kind.equals("elected")) {
            // start-up data: forum text, suggested users (most followed), suggested hashtags (most used)
            m.put("st", "\u06a9\u0627\u0641\u0647 \u062c\u0645\u0644\u0647: " + users.size() + " \u06a9\u0627\u0631\u0628\u0631\u060c "
                    + posts.size() + " \u067e\u0633\u062a");
            m.put("stt", "");
            List<User> su = new ArrayList<>(users.values());
            su.removeIf(u -> u == me);
            // Up to ten users, viewer excluded, ordered by follower count. Ties keep ascending id
            // order because the sort is stable.
            su.sort(Comparator.comparingInt(u -> -u.followers.size()));
            List<Object[]> suRows = new ArrayList<>();
            for (User u : su.subList(0, Math.min(10, su.size()))) suRows.add(new Object[]{u.id, b64(u.title), u.imageId, u.username});
            m.put("su", suRows);
            Map<String, Integer> tagCounts = new HashMap<>();
            // tags() returns a set, so a tag repeated within one post counts once for that post.
            for (Post post : posts.values()) for (String tag : tags(post.text)) tagCounts.merge(tag, 1, Integer::sum);
            // Up to ten tags, by count descending, with ties ordered alphabetically.
            m.put("sh", tagCounts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()
                    .thenComparing(Map.Entry.comparingByKey())).limit(10).map(Map.Entry::getKey).toList());
        }
        return new Reply(200, "application/json; charset=utf-8", json(m).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- comments

    Reply writeComment(Map<String, String> p) {
        // Checks run in order: credentials (0), unverified (10), missing post (5), commenter
        // blocked by the post owner (4), bad reply target (7), text length (3).
        User me = auth(p, "mid");
        if (me == null) return result(0);
        if (me.state == 0) return result(10);
        Post post = posts.get(num(p.get("pid"), 0));
        if (post == null) return result(5);
        User owner = users.get(post.uid);
        if (owner.blocked.contains(me.id)) return result(4);
        int replyTo = num(p.get("rt"), 0);
        Comment parent = comments.get(replyTo);
        // A reply must point to an existing comment on the same post. rt missing or 0 means a
        // top-level comment.
        if (replyTo != 0 && (parent == null || parent.pid != post.id)) return result(7);
        String text = unb64(p.get("t")).trim();
        // Comments allow 1 to 200 chars after trimming, half the post limit.
        if (text.isEmpty() || text.length() > 200) return result(3);
        Comment c = new Comment();
        c.id = nextComment++;
        c.pid = post.id;
        c.uid = me.id;
        c.replyTo = replyTo;
        c.text = text;
        c.date = now();
        comments.put(c.id, c);
        // Each user gets at most one notification per comment, with precedence reply (8) over
        // owner (2) over mention (7). For example, when B replies to A's comment on A's post and
        // mentions A and C, A gets one type 8 and C gets one type 7.
        Set<User> told = new HashSet<>();
        if (parent != null && notify(users.get(parent.uid), 8, post.id, me.id, c.id)) told.add(users.get(parent.uid));
        if (!told.contains(owner) && notify(owner, 2, post.id, me.id, c.id)) told.add(owner);
        // told.add runs before notify, so the commenter, whom notify() skips anyway, is never
        // notified.
        for (User to : mentioned(text)) if (told.add(to)) notify(to, 7, post.id, me.id, c.id);
        return result(9, "cid", c.id);
    }

    Reply removeComment(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        Comment c = comments.get(num(p.get("cid"), 0));
        if (c == null) return result(3);
        Post post = posts.get(c.pid);
        // Answers 2 when the comment's post is gone; removePost deletes a post's comments together
        // with the post.
        if (post == null) return result(2);
        // The comment's writer or the post's owner may remove it; anyone else gets 3, the same as
        // a missing comment.
        if (c.uid != me.id && post.uid != me.id) return result(3);
        comments.remove(c.id);
        // Only notifications for this comment id go. Others carry cid 0 or another id, and comment
        // ids start at 1.
        for (User u : users.values()) u.notifs.removeIf(n -> n.cid() == c.id);
        return result(9);
    }

    Reply reportComment(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        Comment c = comments.get(num(p.get("cid"), 0));
        if (c == null) return result(3);
        // 9 on the first report by this user, 2 on a repeat.
        return result(c.reporters.add(me.id) ? 9 : 2);
    }

    // ---------------------------------------------------------------- people

    Reply follow(Map<String, String> p, boolean on) {
        // Following oneself, or naming an unknown account, answers 0.
        User me = auth(p, "mid"), other = user(p.get("oid"));
        if (me == null || other == null || other == me) return result(0);
        // Following someone already followed, or unfollowing someone not followed, answers 3 and
        // changes nothing.
        if (on == me.following.contains(other.id)) return result(3);
        if (on) {
            // Both sides are updated together to keep following and followers mirrored.
            me.following.add(other.id);
            other.followers.add(me.id);
            notify(other, 3, 0, me.id, 0);
        } else {
            me.following.remove(other.id);
            other.followers.remove(me.id);
        }
        return result(9);
    }

    /** my lists: followers [id, b64 title, I follow back, image], followings [id, b64 title, image];
     *  other lists: [id, b64 title, image, I follow them (a real JSON boolean)]. */
    Reply followList(Map<String, String> p, boolean mine, boolean followers) {
        // "my" lists use the caller; other lists use "oid". The caller must always pass
        // credentials.
        User me = auth(p, "mid"), of = mine ? me : user(p.get("oid"));
        if (me == null || of == null) return result(0);
        List<Object[]> rows = new ArrayList<>();
        // Rows come in the order the follows were made, all in one reply without paging.
        for (int id : followers ? of.followers : of.following) {
            User u = users.get(id);
            boolean iFollow = me.following.contains(id);
            // Accounts are never removed, so every id in these sets resolves to a user.
            rows.add(!mine ? new Object[]{u.id, b64(u.title), u.imageId, iFollow}
                    : followers ? new Object[]{u.id, b64(u.title), iFollow, u.imageId} : new Object[]{u.id, b64(u.title), u.imageId});
        }
        return result(9, followers ? "followers" : "followings", rows);
    }

    Reply myPage(Map<String, String> p) {
        // Read by "uid" without a password. "o" pages the profile rows by post id.
        User me = user(p.get("uid"));
        if (me == null) return result(0);
        return result(9, "posts", postsOf(me).size(), "followers", me.followers.size(), "followings", me.following.size(),
                "pn", b64(me.title), "texts", profileRows(me, me, num(p.get("o"), -1)));
    }

    Reply otherPage(Map<String, String> p) {
        User other = user(p.get("oid")), me = user(p.get("mid"));
        if (other == null) return result(2);
        // 0 when there is no viewer or the viewer is the owner, 2 when the viewer has blocked this
        // user, 1 otherwise.
        int blockState = me == null || me == other ? 0 : me.blocked.contains(other.id) ? 2 : 1;
        return result(9, "posts", postsOf(other).size(), "followers", other.followers.size(), "followings", other.following.size(),
                "f", me != null && me.following.contains(other.id) ? 1 : 0, "pn", b64(other.title), "bio", b64(other.bio),
                "pi", other.imageId, "az", other.allowZoom ? 1 : 0, "b", blockState, "ciid", other.coverId, "un", other.username,
                "texts", profileRows(other, me, num(p.get("o"), -1)));
    }

    Reply block(Map<String, String> p, boolean on) {
        User me = auth(p, "mid"), other = user(p.get("oid"));
        if (me == null || other == null || other == me) return result(0);
        // The same no-op rule as follow(): a repeated block or an unblock of someone not blocked
        // answers 3.
        if (on == me.blocked.contains(other.id)) return result(3);
        if (on) me.blocked.add(other.id);
        else me.blocked.remove(other.id);
        return result(9);
    }

    /** Block list (URL unknown in the app; served as myBlocks_v31.php): paged after the user id o. */
    Reply blockList(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        String o = p.getOrDefault("o", "-1");
        List<Integer> ids = new ArrayList<>(me.blocked);
        // The cursor o is the last user id sent; the page starts just after it. For example, with
        // blocked [4, 9, 2] and o="9", from is 2 and the page is [2] with lid "2".
        int from = o.equals("-1") ? 0 : ids.indexOf(num(o, -1)) + 1;
        // indexOf gives -1 when the cursor id is no longer blocked, which would restart at 0;
        // moving to the end makes the page empty instead.
        if (from == 0 && !o.equals("-1")) from = ids.size(); // cursor gone: nothing more
        List<Object[]> rows = new ArrayList<>();
        // An empty page repeats the cursor as lid. lid is sent as a JSON string.
        String lid = o;
        for (int id : ids.subList(from, Math.min(from + PAGE, ids.size()))) {
            User u = users.get(id);
            rows.add(new Object[]{u.id, b64(u.title), u.imageId, u.username});
            lid = String.valueOf(id);
        }
        return result(9, "lid", lid, "list", rows);
    }

    Reply reportUser(Map<String, String> p) {
        User me = auth(p, "mid"), other = user(p.get("oid"));
        if (me == null || other == null) return result(0);
        // 9 on the first report, 3 on a repeat. Reporting oneself is not refused.
        return result(me.reported.add(other.id) ? 9 : 3);
    }

    // ---------------------------------------------------------------- search, notifications

    Reply search(Map<String, String> p) {
        // Matching ignores case, and one leading "@" or "#" is dropped, so "#Cafe" and "cafe"
        // search alike.
        String q = p.getOrDefault("t", "").trim().toLowerCase();
        if (q.startsWith("@") || q.startsWith("#")) q = q.substring(1);
        int o = num(p.get("o"), -1);
        User me = user(p.get("mid"));
        List<Object[]> rows = new ArrayList<>();
        // d=1 searches posts by exact hashtag, newest first, below post id o. An empty q never
        // matches, because TAG needs at least one character.
        if ("1".equals(p.get("d"))) {
            List<Post> list = new ArrayList<>(posts.values());
            Collections.reverse(list);
            for (Post post : list)
                if ((o < 0 || post.id < o) && rows.size() < PAGE && tags(post.text).contains(q)) rows.add(postRow(post, me));
        } else {
            // Otherwise users whose username, title or name contains q, in ascending id order
            // after user id o.
            for (User u : users.values())
                if (!q.isEmpty() && u.id > o && rows.size() < PAGE && (u.username.toLowerCase().contains(q)
                        || u.title.toLowerCase().contains(q) || u.name.toLowerCase().contains(q)))
                    rows.add(new Object[]{u.id, b64(u.title), u.imageId, u.username});
        }
        // No rows, including a page past the end, answers 1 rather than an empty list.
        if (rows.isEmpty()) return result(1);
        return result(9, "1".equals(p.get("d")) ? "posts" : "users", rows);
    }

    /** Each notification is delivered once, newest first: fetching removes it. */
    Reply notifications(Map<String, String> p) {
        User me = auth(p, "mid");
        if (me == null) return result(0);
        List<Object[]> rows = new ArrayList<>();
        // Walks the queue backwards, so the newest notification comes first.
        for (int i = me.notifs.size() - 1; i >= 0; i--) {
            Notif n = me.notifs.get(i);
            User from = users.get(n.from());
            // Follow notifications (type 3) have 5 columns with no post; all others have 8.
            rows.add(n.type() == 3 ? new Object[]{3, from.id, b64(from.title), from.imageId, n.date()}
                    : new Object[]{n.type(), n.pid(), from.id, b64(from.title), from.imageId, from.username, n.date(), n.cid()});
        }
        // Fetching empties the queue, so the next call returns only newer notifications.
        me.notifs.clear();
        return result(9, "notif", rows);
    }

    // ---------------------------------------------------------------- web pages

    Reply page(String name, Map<String, String> p) {
        // "i" names the viewer; an unknown or missing id is shown as "guest".
        User u = user(p.get("i"));
        String who = u == null ? "guest" : html(u.title) + " (@" + html(u.username) + ")";
        String title, line;
        switch (name) {
            case "entertainments.php" -> { title = "Entertainments"; line = "Nothing to play here yet, " + who + "."; }
            case "store.php" -> { title = "Store"; line = "This stand-in store sells nothing. Nothing has been bought for " + who + "."; }
            case "guide.php" -> { title = "Guide"; line = "Write posts, follow people and comment, " + who + "."; }
            case "cafeOnline.php" -> { title = "Cafe online"; line = "Nobody else is online, " + who + "."; }
            default -> {
                // The info page describes the user named by "t".
                User t = user(p.get("t"));
                title = "User info";
                // Titles and usernames are HTML-escaped before they go into the page.
                line = t == null ? "No such user." : html(t.title) + " (@" + html(t.username) + "): " + postsOf(t).size() + " posts, "
                        + t.followers.size() + " followers, " + t.following.size() + " followings. Viewed by " + who + ".";
            }
        }
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + line + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- state helpers

    User user(String id) {
        // A missing, blank or non-numeric id becomes -1, which names no account.
        return users.get(num(id, -1));
    }

    /** The user named by idKey whose stored md5 matches pw; null otherwise. */
    User auth(Map<String, String> p, String idKey) {
        User u = user(p.get(idKey));
        // Both sides are trimmed and compared ignoring case, matching the lowercased stored pw.
        return u != null && u.pw.equalsIgnoreCase(p.getOrDefault("pw", "").trim()) ? u : null;
    }

    User byMail(String mail) {
        // null is treated as "". The lookup is trimmed and lowercased to match the stored mail.
        String m = mail == null ? "" : mail.trim().toLowerCase();
        for (User u : users.values()) if (u.mail.equals(m)) return u;
        return null;
    }

    User byUsername(String un) {
        // Ignores case and returns the first match in id order.
        for (User u : users.values()) if (u.username.equalsIgnoreCase(un)) return u;
        return null;
    }

    void newCode(User u) {
        // 100000 + [0, 900000) always gives exactly six digits, from 100000 to 999999. The code is
        // printed to stdout.
        u.code = String.valueOf(100000 + RANDOM.nextInt(900000)); // the app insists on at least 6 characters
        System.out.println("verification code for " + u.mail + ": " + u.code);
    }

    /** Queues a notification for to, never for oneself; true if queued. */
    boolean notify(User to, int type, int pid, int from, int cid) {
        // A null recipient, such as a post author lookup that failed, is skipped as well.
        if (to == null || to.id == from) return false;
        to.notifs.add(new Notif(type, pid, from, cid, now()));
        return true;
    }

    List<User> mentioned(String text) {
        // A LinkedHashSet keeps the order of first mention and drops repeated mentions of the same
        // user.
        Set<User> found = new LinkedHashSet<>();
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            // Trailing dots are stripped, so "@ali..." looks up "ali". Names that match no account
            // are dropped.
            User u = byUsername(m.group(1).replaceAll("\\.+$", ""));
            if (u != null) found.add(u);
        }
        return new ArrayList<>(found);
    }

    static Set<String> tags(String text) {
        Set<String> found = new LinkedHashSet<>();
        Matcher m = TAG.matcher(text);
        while (m.find()) found.add(m.group(1).toLowerCase());
        return found;
    }

    long commentCount(int pid) {
        // A full scan of all comments per call; feeds call it once per row.
        return comments.values().stream().filter(c -> c.pid == pid).count();
    }

    List<Post> postsOf(User u) {
        List<Post> list = new ArrayList<>();
        // Prepending reverses the ascending id order, so the list is newest first.
        for (Post post : posts.values()) if (post.uid == u.id) list.add(0, post);
        return list;
    }

    /** The 10-column feed row. */
    Object[] postRow(Post post, User me) {
        User author = users.get(post.uid);
        // Columns: post id, author id, text, author title, likes, whether the viewer liked it,
        // date, comment count, author image, author username.
        return new Object[]{post.id, author.id, b64(post.text), b64(author.title), post.likes.size(), me != null && post.likes.contains(me.id),
                post.date, commentCount(post.id), author.imageId, author.username};
    }

    /** The 6-column profile rows, newest first, below post id o. */
    List<Object[]> profileRows(User owner, User me, int o) {
        List<Object[]> rows = new ArrayList<>();
        // The same "id below o" cursor as the time feeds, limited to PAGE rows.
        for (Post post : postsOf(owner))
            if ((o < 0 || post.id < o) && rows.size() < PAGE)
                rows.add(new Object[]{post.id, b64(post.text), post.likes.size(), me != null && post.likes.contains(me.id),
                        post.date, commentCount(post.id)});
        return rows;
    }

    // ---------------------------------------------------------------- encoding helpers

    static String now() {
        return ZonedDateTime.now(IRAN).format(DATE);
    }

    static int num(String s, int def) {
        try {
            // Surrounding spaces are allowed. A null or unreadable string, where trim or parse
            // throws, gives def; for example, " 12 " gives 12 and "abc" gives def.
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static String b64(String s) {
        // Standard base64 of the UTF-8 bytes, on one line with padding.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The app sends MIME-style base64 (line breaks); a '+' turned into a space on the way is put back. */
    static String unb64(String s) {
        if (s == null) return "";
        try {
            // Form decoding turns '+' into a space, so spaces are turned back before decoding. The
            // MIME decoder skips line breaks and other characters outside the alphabet. Bytes it
            // still rejects give "".
            return new String(Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            // Lowercase hex of the 16-byte digest: always 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String html(String s) {
        // '&' is replaced first, so the entities added afterwards are not escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A JSON reply {"r": code, key1: value1, ...}. */
    static Reply result(int code, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("r", code);
        // kv alternates String keys and values. A later equal key replaces an earlier one, and "r"
        // always stays first.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new Reply(200, "application/json; charset=utf-8", json(m).getBytes(StandardCharsets.UTF_8));
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        // Arrays, such as the table rows, are written as JSON lists. For example, {1, "a", true}
        // gives [1,"a",true].
        if (v instanceof Object[] a) return json(Arrays.asList(a));
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            // The first entry opens the brace, so an empty map needs its own "{}".
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            for (Object o : c) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        // Anything else is written as a string via toString. Non-ASCII characters are left as they
        // are and become UTF-8 when the caller encodes the JSON.
        for (char ch : v.toString().toCharArray()) {
            switch (ch) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
        }
        return sb.append('"').toString();
    }

    /** Form or query decoding: percent escapes to bytes, read as UTF-8, or as Latin-1 when not valid UTF-8. */
    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        // Empty pairs are skipped, a key without "=" maps to "", and a later duplicate key
        // replaces the earlier one.
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            into.put(unescape(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : unescape(pair.substring(eq + 1)));
        }
    }

    static String unescape(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A '+' is a space here, which is why unb64 turns spaces back into '+'.
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && isHex(s, i + 1)) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) out.write(c);
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        byte[] b = out.toByteArray();
        try {
            // The decoder reports malformed input instead of replacing it. For example, "%C3%A9"
            // decodes as UTF-8 to "é", while a lone "%E9" is invalid UTF-8 and falls back to
            // Latin-1, also giving "é".
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
        } catch (CharacterCodingException e) {
            return new String(b, StandardCharsets.ISO_8859_1);
        }
    }

    static boolean isHex(String s, int i) {
        // Both characters must be hex digits. The caller has already checked that they exist.
        return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
    }

    /** Splits a multipart/form-data body into name -> bytes; a part with a filename is also kept as "image". */
    static void parseMultipart(byte[] body, String ctype, Map<String, byte[]> parts) {
        // The boundary may be quoted or bare, and ends at a quote or ';'.
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype);
        if (!bm.find()) return;
        // Every delimiter after the first is "\r\n--boundary". The first one has no leading CRLF,
        // so it is searched without its first two bytes.
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            // "--" right after a boundary marks the closing delimiter. A body that ends there also
            // stops parsing.
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') return;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // A part with no blank line after its headers, or no later delimiter, ends parsing,
            // and the parts found so far are kept.
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The ';' or space required before "name=" keeps this from matching inside
            // filename="...".
            Matcher nm = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"").matcher(head);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (nm.find()) parts.put(nm.group(1), data);
            // The first part with a filename is also stored as "image". A part actually named
            // "image" replaces it through the put above.
            if (head.toLowerCase().contains("filename=")) parts.putIfAbsent("image", data);
            // Skips the CRLF so that pos points at "--boundary", as it did for the first part.
            pos = next + 2;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
