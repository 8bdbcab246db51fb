// Stand-in for the app's backend (the real one can't be had here): the in-memory store.
// It holds the seed data and everything clients send. Callers lock the store while they use it.
package standin;

import com.google.gson.Gson;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import standin.Model.Comment;
import standin.Model.Contest;
import standin.Model.ContestAnswer;
import standin.Model.Country;
import standin.Model.Draw;
import standin.Model.Match;
import standin.Model.Player;
import standin.Model.Post;
import standin.Model.Seed;
import standin.Model.Tournament;
import standin.Model.Upload;
import standin.Model.User;
import standin.Model.VideoPoint;

final class Store {
    static final String IMAGE_HOST = "https://img.standin.example/";
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    final Seed seed;
    final long startMillis;
    final LocalDate today;

    final Map<String, Country> countries = new LinkedHashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<String, Tournament> tournaments = new LinkedHashMap<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    final Map<String, Draw> draws = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Contest> contests = new LinkedHashMap<>();
    final List<ContestAnswer> answers = new ArrayList<>();
    final List<VideoPoint> videoPoints = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();

    private final Map<String, Integer> idCounters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Store(Seed seed, long startMillis) {
        this.seed = seed;
        this.startMillis = startMillis;
        this.today = LocalDate.ofEpochDay(Math.floorDiv(startMillis, DAY));
        seed.countries.forEach(c -> countries.put(c.id, c));
        seed.players.forEach(p -> players.put(p.id, p));
        seed.tournaments.forEach(t -> tournaments.put(t.id, t));
        seed.draws.forEach(d -> draws.put(d.id, d));
        for (Match m : seed.matches) {
            m.startMillis = minutesFromStart(m.startMinutes);
            if ("FINISHED".equals(m.status)) {
                // about 40 seconds a rally, plus the breaks
                m.endMillis = m.startMillis + (10 + totalPoints(m) * 2L / 3) * MINUTE;
            }
            matches.put(m.id, m);
        }
        for (User u : seed.users) {
            u.createdMillis = startMillis - 200 * DAY;
            u.dateOfBirth = u.born == null ? null : LocalDate.parse(u.born).toEpochDay() * DAY;
            users.put(u.id, u);
        }
        seed.posts.forEach(p -> posts.put(p.id, p));
        for (Comment c : seed.comments) {
            c.createdMillis = startMillis - c.minutesAgo * MINUTE;
            c.updatedMillis = c.createdMillis;
            comments.put(c.id, c);
        }
        seed.contests.forEach(c -> contests.put(c.id, c));
        for (ContestAnswer a : seed.contestAnswers) {
            a.millis = startMillis - a.minutesAgo * MINUTE;
            answers.add(a);
        }
        for (VideoPoint v : seed.videoPoints) {
            v.millis = startMillis - v.minutesAgo * MINUTE;
            videoPoints.add(v);
        }
    }

    static Store load(InputStream in, long startMillis) {
        Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        return new Store(seed, startMillis);
    }

    // ---- time

    long now() {
        return System.currentTimeMillis();
    }

    long minutesFromStart(int minutes) {
        return startMillis + minutes * MINUTE;
    }

    long dayStart(int dayOffset) {
        return today.plusDays(dayOffset).toEpochDay() * DAY;
    }

    /** The date format the app parses: yyyy-MM-dd'T'HH:mm:ss.SSS'Z', in UTC. */
    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Puts id among members, or takes it out when it is there already; true when it was put in. */
    static boolean toggle(Collection<String> members, String id) {
        if (members.remove(id)) {
            return false;
        }
        members.add(id);
        return true;
    }

    static LocalDate dateAt(long millis, long zoneOffsetMillis) {
        return LocalDate.ofEpochDay(Math.floorDiv(millis + zoneOffsetMillis, DAY));
    }

    long tournamentStart(Tournament t) {
        return dayStart(t.startDay);
    }

    long tournamentEnd(Tournament t) {
        return dayStart(t.endDay) + DAY - 1;
    }

    // ---- ids and tokens

    String newId(String prefix) {
        int next = idCounters.merge(prefix, 1, Integer::sum);
        return prefix + "-n" + next;
    }

    String newToken(User user) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user.id);
        return token.toString();
    }

    /** The user an access token belongs to, or null. */
    User userForToken(String token) {
        String id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        return user == null || user.deleted ? null : user;
    }

    void dropTokens(User user) {
        tokens.values().removeIf(user.id::equals);
    }

    // ---- look-ups

    /** A player by its _id or by the federation number ("player_id"). */
    Player player(String id) {
        if (id == null) {
            return null;
        }
        Player player = players.get(id);
        if (player != null) {
            return player;
        }
        for (Player p : players.values()) {
            if (id.equals(p.playerId)) {
                return p;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (!u.deleted && u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User userBySocial(String type, String socialId) {
        for (User u : users.values()) {
            if (!u.deleted && type.equalsIgnoreCase(u.socialType) && socialId.equals(u.socialId)) {
                return u;
            }
        }
        return null;
    }

    /** Comments on a post, or replies to a comment when parentId is given. */
    List<Comment> commentsOf(String postId, String parentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.post.equals(postId) && (parentId == null ? c.replyTo == null : parentId.equals(c.replyTo))) {
                list.add(c);
            }
        }
        return list;
    }

    /** The contest whose questions are current: the latest one that has started. */
    Contest currentContest() {
        Contest current = null;
        for (Contest c : contests.values()) {
            if (minutesFromStart(c.startMinutes) <= now()
                    && (current == null || c.startMinutes > current.startMinutes)) {
                current = c;
            }
        }
        return current;
    }

    Contest previousContest(Contest current) {
        Contest previous = null;
        for (Contest c : contests.values()) {
            if (current != null && c.startMinutes < current.startMinutes
                    && (previous == null || c.startMinutes > previous.startMinutes)) {
                previous = c;
            }
        }
        return previous;
    }

    ContestAnswer answerOf(String userId, String contestId) {
        for (ContestAnswer a : answers) {
            if (a.user.equals(userId) && a.contest.equals(contestId)) {
                return a;
            }
        }
        return null;
    }

    boolean watchedVideo(String userId, String contestId) {
        for (VideoPoint v : videoPoints) {
            if (v.user.equals(userId) && v.contest.equals(contestId)) {
                return true;
            }
        }
        return false;
    }

    private static int totalPoints(Match m) {
        int total = 0;
        for (int[] game : m.games) {
            total += game[0] + game[1];
        }
        return total;
    }
}
