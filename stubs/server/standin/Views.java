// Stand-in for the app's backend (the real one can't be had here): the JSON shapes the app reads.
// Field names follow the app's models (their @SerializedName names, or the Kotlin names where there
// are none). One Views serves one request: it knows the viewing user (or null) and the language.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import standin.Model.Ad;
import standin.Model.Comment;
import standin.Model.Contest;
import standin.Model.Country;
import standin.Model.Draw;
import standin.Model.Match;
import standin.Model.News;
import standin.Model.Player;
import standin.Model.Post;
import standin.Model.Prize;
import standin.Model.Ranking;
import standin.Model.RankingEntry;
import standin.Model.Tournament;
import standin.Model.User;

final class Views {
    static final List<String> NOTIFICATION_FLAGS = List.of(
            "socialPostNotifications", "newsPostNotifications", "playersFollowingNotifications",
            "countryFollowingNotifications", "contestAlertNotifications", "contestPriseScoreNotifications",
            "rankingNotifications", "DrawsNotifications", "commentsNotifications");

    private static final Map<String, String> RANKING_FIELDS = Map.of(
            "MS", "men_single", "WS", "women_single", "MD", "men_doubles", "WD", "women_doubles", "XD", "mixed");

    private final Store store;
    private final User viewer;
    private final String language;

    Views(Store store, User viewer, String language) {
        this.store = store;
        this.viewer = viewer;
        this.language = language == null || language.isBlank() ? "en" : language;
    }

    /** The text in the request's language, else in English, else any. */
    String text(Map<String, String> texts) {
        if (texts.containsKey(language)) {
            return texts.get(language);
        }
        if (texts.containsKey("en")) {
            return texts.get("en");
        }
        return texts.isEmpty() ? null : texts.values().iterator().next();
    }

    // ---- images

    static String imageUrl(String path) {
        if (path == null) {
            return null;
        }
        return path.startsWith("http") ? path : Store.IMAGE_HOST + path;
    }

    static JsonObject image(String path) {
        if (path == null) {
            return null;
        }
        String thumbnail = path.startsWith("http") ? path : Store.IMAGE_HOST + "thumb/" + path;
        return Json.obj("thumbnail", thumbnail, "original", imageUrl(path));
    }

    static JsonObject image(String path, int[] size) {
        JsonObject image = image(path);
        if (image != null && size != null) {
            image.add("dimensions", Json.arr(List.of(size[0], size[1])));
        }
        return image;
    }

    // ---- countries

    private static JsonObject countryName(Country c) {
        return Json.obj("_id", c.id + "-en", "languageId", "en", "countryName", c.name);
    }

    /** country.DataItem */
    JsonObject country(Country c) {
        if (c == null) {
            return null;
        }
        return Json.obj("_id", c.id, "alpha2Code", c.alpha2, "image", image(c.image),
                "onLanguageChangeData", countryName(c));
    }

    /** player.Country */
    JsonObject playerCountry(Country c) {
        return c == null ? null : Json.obj("image", image(c.image), "onLanguageChangeData", countryName(c));
    }

    /** matches.Country */
    JsonObject matchCountry(Country c) {
        return c == null ? null : Json.obj("_id", c.id, "alpha2Code", c.alpha2, "alpha3Code", c.alpha3,
                "image", image(c.image), "isDeleted", false, "isBlocked", false);
    }

    /** ranking.Country, guestlogin.FavCountriesItem: the names come as a list */
    JsonObject countryWithNameList(Country c) {
        return c == null ? null : Json.obj("_id", c.id, "alpha2Code", c.alpha2, "alpha3Code", c.alpha3,
                "image", image(c.image), "onLanguageChangeData", Json.arr(List.of(countryName(c))));
    }

    // ---- players

    /** player.Player, as in the player lists and a profile's favourites */
    JsonObject playerItem(Player p) {
        return Json.obj("_id", p.id, "player_id", p.playerId, "image", image(p.image),
                "translations", Json.obj("name", p.name));
    }

    /** matches.PlayersItem */
    JsonObject matchPlayer(Player p) {
        return Json.obj("player_id", p.playerId, "image", image(p.image),
                "translations", Json.arr(List.of(Json.obj("name", p.name))),
                "country", matchCountry(store.countries.get(p.country)));
    }

    /** ranking.PlayersItem */
    JsonObject rankingPlayer(Player p) {
        Country c = store.countries.get(p.country);
        return Json.obj("_id", p.id, "player_id", p.playerId, "name", p.name,
                "countryCode", c == null ? null : c.alpha3, "image", image(p.image),
                "translations", Json.obj("name", p.name));
    }

    /** guestlogin.FavPlayersItem */
    JsonObject guestFavouritePlayer(Player p) {
        return Json.obj("_id", p.id, "name", p.name, "translations", Json.arr(List.of(Json.obj("name", p.name))));
    }

    /** player.PlayerDetail: profile, stats, rankings, and the viewer's favourite and bell flags */
    JsonObject playerDetail(Player p) {
        Country c = store.countries.get(p.country);
        JsonObject performance = new JsonObject();
        p.career.forEach((discipline, blocks) -> performance.add("career_" + discipline,
                Json.obj("ALL", Json.GSON.toJsonTree(blocks.get("all")),
                        "CURRENT_YEAR", Json.GSON.toJsonTree(blocks.get("currentYear")))));
        String age = p.born == null ? null
                : String.valueOf(Period.between(LocalDate.parse(p.born), store.today).getYears());
        return Json.obj(
                "_id", p.id, "player_id", p.playerId, "name", p.name,
                "translations", Json.obj("name", p.name), "image", image(p.image), "playerUrl", p.profileUrl,
                "countryCode", c == null ? null : c.alpha3, "countryName", c == null ? null : c.name,
                "country", playerCountry(c), "dob", p.born, "age", age, "height", p.height, "playerHand", p.hand,
                "performanceData", performance, "careerWins", Json.GSON.toJsonTree(p.careerWins),
                "world_ranking", worldRanking(p, "WORLD_RANKING"),
                "world_tour_ranking", worldRanking(p, "WORLD_TOUR_RANKING"),
                "racket", p.racket == null ? null : Json.obj("url", p.racket),
                "shoe", p.shoe == null ? null : Json.obj("url", p.shoe),
                "isFav", viewer != null && viewer.favPlayers.contains(p.id),
                "bell", viewer != null && viewer.bellPlayers.contains(p.id),
                "__v", 0);
    }

    /** The player's place in each category of one ranking type; "" where unranked, as the app expects. */
    private JsonObject worldRanking(Player p, String type) {
        JsonObject ranks = new JsonObject();
        RANKING_FIELDS.values().forEach(field -> ranks.addProperty(field, ""));
        for (Ranking ranking : store.seed.rankings) {
            if (!ranking.type.equals(type)) {
                continue;
            }
            for (int i = 0; i < ranking.entries.size(); i++) {
                if (ranking.entries.get(i).players.contains(p.id)) {
                    ranks.addProperty(RANKING_FIELDS.get(ranking.category), String.valueOf(i + 1));
                }
            }
        }
        return ranks;
    }

    /** ranking.Ranking: one row of a ranking page; rank is the 1-based position. */
    JsonObject rankingRow(RankingEntry entry, int rank, Ranking ranking) {
        List<JsonObject> players = new ArrayList<>();
        List<JsonObject> info = new ArrayList<>();
        Country country = null;
        for (String id : entry.players) {
            Player p = store.players.get(id);
            Country c = store.countries.get(p.country);
            if (country == null) {
                country = c;
            }
            players.add(rankingPlayer(p));
            info.add(Json.obj("_id", p.id, "player_id", p.playerId, "playerName", p.name,
                    "countryCode", c.alpha3, "countryName", c.name));
        }
        JsonObject id = Json.obj("rank", String.valueOf(rank), "points", entry.points, "change", entry.change,
                "rankingType", ranking.type, "category", ranking.category, "country", countryWithNameList(country));
        return Json.obj("_id", id, "players", players, "playersInfo", info);
    }

    // ---- users

    /** profile.ProfileData; the access token only when one was just issued. */
    JsonObject profile(User u, String accessToken) {
        List<JsonObject> favCountries = new ArrayList<>();
        for (String id : u.favCountries) {
            if (store.countries.containsKey(id)) {
                favCountries.add(country(store.countries.get(id)));
            }
        }
        List<JsonObject> favPlayers = new ArrayList<>();
        for (String id : u.favPlayers) {
            if (store.players.containsKey(id)) {
                favPlayers.add(playerItem(store.players.get(id)));
            }
        }
        JsonObject profile = Json.obj(
                "_id", u.id, "userName", u.userName, "email", u.email,
                "type", u.guest ? "GUEST" : "USER", "loginType", loginType(u),
                "acessToken", accessToken, "favCountries", favCountries, "favPlayers", favPlayers,
                "player_id", new ArrayList<>(u.bellPlayers), "image", image(u.image),
                "dateOfBirth", u.dateOfBirth, "dob", u.dateOfBirth == null ? null : Store.iso(u.dateOfBirth),
                "languageCode", u.language, "emailVerified", u.emailVerified,
                "country", country(store.countries.get(u.country)),
                "deviceToken", u.deviceId == null ? List.of() : List.of(u.deviceId),
                "contestScore", Scores.total(store, u.id), "createdAt", Store.iso(u.createdMillis),
                "isBlocked", false, "isDeleted", u.deleted, "accountDeleted", u.deleted, "__v", 0);
        notifications(u).entrySet().forEach(e -> profile.add(e.getKey(), e.getValue()));
        return profile;
    }

    static String loginType(User u) {
        if (u.guest) {
            return "GUEST";
        }
        return u.socialType != null ? u.socialType : "360";
    }

    /** profile.NotificationData: every flag is on until the user turns it off. */
    JsonObject notifications(User u) {
        JsonObject flags = Json.obj("languageCode", u.language);
        for (String flag : NOTIFICATION_FLAGS) {
            flags.addProperty(flag, u.notifications.getOrDefault(flag, true));
        }
        return flags;
    }

    /** The author of a comment (a ProfileData with the public fields only). */
    JsonObject author(User u) {
        return u == null ? null : Json.obj("_id", u.id, "userName", u.userName, "image", image(u.image));
    }

    /** contests.scores.UserData */
    JsonObject scoreUser(User u) {
        return Json.obj("_id", u.id, "userName", u.userName, "image", image(u.image),
                "country", playerCountry(store.countries.get(u.country)), "type", u.guest ? "GUEST" : "USER");
    }

    // ---- tournaments, matches and draws

    String tournamentName(Tournament t) {
        return t.name + " " + store.today.plusDays(t.startDay).getYear();
    }

    /** matches.Tournament */
    JsonObject matchTournament(Tournament t) {
        String name = tournamentName(t);
        return Json.obj("_id", t.id, "tournamentId", t.tournamentId, "fullTournamentName", name,
                "translations", Json.obj("fullTournamentName", name, "name", name),
                "startDate", Store.iso(store.tournamentStart(t)), "endDate", Store.iso(store.tournamentEnd(t)),
                "isDeleted", false, "isBlocked", false, "__v", 0);
    }

    /** matches.MatchData */
    JsonObject match(Match m) {
        Tournament t = store.tournaments.get(m.tournament);
        boolean started = !"UPCOMING".equals(m.status);
        String start = Store.iso(m.startMillis);
        String duration = null;
        if ("FINISHED".equals(m.status)) {
            duration = duration(m.endMillis - m.startMillis);
        } else if ("LIVE".equals(m.status)) {
            duration = duration(store.now() - m.startMillis);
        }
        List<JsonObject> draws = new ArrayList<>();
        if (m.draw != null && store.draws.containsKey(m.draw)) {
            draws.add(drawsItem(t, store.draws.get(m.draw)));
        }
        return Json.obj(
                "_id", m.id, "tournamentId", t.id, "fullTournamentName", matchTournament(t),
                "matchDate", start, "matchDate1", start, "isoDate", start, "iso_date", start, "utc_date", start,
                "time", start.substring(11, 16), "dateOrder", start.substring(0, 10),
                "time_order", (int) ((m.startMillis % Store.DAY) / Store.MINUTE),
                "players1", matchPlayers(m.team1), "players2", matchPlayers(m.team2),
                "team_1", team(m, m.team1, 0), "team_2", team(m, m.team2, 1),
                "team1_setscore", Scoring.gamesWon(m.games, 0), "team2_setscore", Scoring.gamesWon(m.games, 1),
                "team1_rank", teamRank(m.event, m.team1), "team2_rank", teamRank(m.event, m.team2),
                "score", started ? Scoring.text(m.games) : "",
                "win", "FINISHED".equals(m.status) ? Scoring.winner(m.games) : "",
                "serving", "LIVE".equals(m.status) ? m.serving : null,
                "status", m.status, "court", m.court, "court_number", m.court.replaceAll("\\D", ""),
                "duration", duration, "draw", m.event, "category", m.event, "round", m.round,
                "vs", headToHead(m), "draws", draws,
                "following", viewer != null && m.followers.contains(viewer.id), "isBlocked", false);
    }

    private static String duration(long millis) {
        long minutes = Math.max(0, millis / Store.MINUTE);
        return minutes >= 60 ? String.format("%dh %02dm", minutes / 60, minutes % 60) : minutes + "m";
    }

    private List<JsonObject> matchPlayers(List<String> team) {
        List<JsonObject> list = new ArrayList<>();
        team.forEach(id -> list.add(matchPlayer(store.players.get(id))));
        return list;
    }

    /** matches.TeamItem per player, with the side's points of each game. */
    private List<JsonObject> team(Match m, List<String> team, int side) {
        List<Integer> points = new ArrayList<>();
        m.games.forEach(game -> points.add(game[side]));
        List<JsonObject> list = new ArrayList<>();
        for (String id : team) {
            Player p = store.players.get(id);
            Country c = store.countries.get(p.country);
            list.add(Json.obj("player_id", p.playerId, "name", p.name, "country", c.name, "country_code", c.alpha3,
                    "country_name", c.name, "countryImage", image(c.image), "points", points));
        }
        return list;
    }

    /** The team's world ranking in the match's event, or "-". */
    private String teamRank(String event, List<String> team) {
        for (Ranking ranking : store.seed.rankings) {
            if (ranking.type.equals("WORLD_RANKING") && ranking.category.equals(event)) {
                for (int i = 0; i < ranking.entries.size(); i++) {
                    if (new LinkedHashSet<>(ranking.entries.get(i).players).equals(new LinkedHashSet<>(team))) {
                        return String.valueOf(i + 1);
                    }
                }
            }
        }
        return "-";
    }

    /** matches.Vs: finished meetings of the same two teams, seen from this match's team 1. */
    private JsonObject headToHead(Match m) {
        LinkedHashSet<String> team1 = new LinkedHashSet<>(m.team1);
        LinkedHashSet<String> team2 = new LinkedHashSet<>(m.team2);
        int wins1 = 0;
        int wins2 = 0;
        Match last = null;
        for (Match other : store.matches.values()) {
            if (other == m || !"FINISHED".equals(other.status)) {
                continue;
            }
            boolean same = team1.equals(new LinkedHashSet<>(other.team1)) && team2.equals(new LinkedHashSet<>(other.team2));
            boolean swapped = team1.equals(new LinkedHashSet<>(other.team2)) && team2.equals(new LinkedHashSet<>(other.team1));
            if (!same && !swapped) {
                continue;
            }
            boolean team1Won = Scoring.winner(other.games).equals(same ? "team_1" : "team_2");
            if (team1Won) {
                wins1++;
            } else {
                wins2++;
            }
            if (last == null || other.startMillis > last.startMillis) {
                last = other;
            }
        }
        JsonObject lastMatch = null;
        if (last != null) {
            boolean same = team1.equals(new LinkedHashSet<>(last.team1));
            List<int[]> games = new ArrayList<>();
            last.games.forEach(g -> games.add(same ? g : new int[] {g[1], g[0]}));
            String when = Store.iso(last.startMillis);
            lastMatch = Json.obj("date", when, "iso_date", when, "score", Scoring.text(games),
                    "tournament", tournamentName(store.tournaments.get(last.tournament)),
                    "win", Scoring.winner(games).equals("team_1") ? "1" : "2");
        }
        return Json.obj("team1_points", String.valueOf(wins1), "team2_points", String.valueOf(wins2),
                "last_match", lastMatch);
    }

    /**
     * matches.MatchDetailData: the matches grouped by local day (for a zone offset in ms) and
     * tournament, in the order given.
     */
    JsonArray matchGroups(List<Match> list, long zoneOffset) {
        Map<String, List<Match>> groups = new LinkedHashMap<>();
        for (Match m : list) {
            groups.computeIfAbsent(Store.dateAt(m.startMillis, zoneOffset) + " " + m.tournament, k -> new ArrayList<>()).add(m);
        }
        JsonArray result = new JsonArray();
        for (List<Match> group : groups.values()) {
            Match first = group.get(0);
            LocalDate day = Store.dateAt(first.startMillis, zoneOffset);
            Tournament t = store.tournaments.get(first.tournament);
            List<JsonObject> matches = new ArrayList<>();
            group.forEach(m -> matches.add(match(m)));
            JsonObject id = Json.obj("day", day.getDayOfMonth(), "month", day.getMonthValue(), "year", day.getYear(),
                    "tournamentId", t.id, "fullTournamentName", matchTournament(t),
                    "matchDate1", Store.iso(first.startMillis));
            result.add(Json.obj("convertedDate", day.toString(), "_id", id, "tournaments", matches));
        }
        return result;
    }

    /** drawsFixture.TournamentName: one event's draw of a tournament */
    JsonObject drawName(Draw d) {
        return Json.obj("_id", d.id, "id", d.id, "name", d.event, "size", String.valueOf(d.size),
                "fullTournamentName", tournamentName(store.tournaments.get(d.tournament)));
    }

    /** draws.DrawsItem: a tournament with its draws; selected is the one to open first. */
    JsonObject drawsItem(Tournament t, Draw selected) {
        List<JsonObject> names = new ArrayList<>();
        for (Draw d : store.draws.values()) {
            if (d.tournament.equals(t.id)) {
                names.add(drawName(d));
            }
        }
        return Json.obj("_id", t.id, "drawId", names, "draws", selected == null ? null : drawName(selected),
                "image", image(t.image), "onLanguageChangeData", Json.obj("name", tournamentName(t)),
                "startDate", Store.iso(store.tournamentStart(t)), "endDate", Store.iso(store.tournamentEnd(t)));
    }

    // ---- feeds and comments

    private JsonObject newsLanguageData(News n) {
        String created = Store.iso(store.startMillis - n.minutesAgo * Store.MINUTE);
        return Json.obj("_id", n.id, "id", n.id, "type", "NEWS", "title", n.title, "link", n.link,
                "image", image(n.image), "logo", image(n.logo), "newsProviderName", n.provider, "isPin", n.pinned,
                "languageId", n.language, "createdAt", created, "isDeleted", false, "isBlocked", false);
    }

    /** news.FeedItem */
    JsonObject news(News n) {
        return Json.obj("_id", n.id, "createdAt", Store.iso(store.startMillis - n.minutesAgo * Store.MINUTE),
                "onLanguageChangeData", newsLanguageData(n));
    }

    /**
     * A pinned news item at the top of the social feed. The app reads these raw entries either as
     * a news.FeedItem or as a feed.SocialFeedItem, so the entry carries the fields of both.
     */
    JsonObject pinnedNews(News n) {
        JsonObject image = image(n.image);
        return Json.obj("_id", n.id, "type", "NEWS", "source", "NEWS", "sourceNew", n.provider,
                "createdAt", Store.iso(store.startMillis - n.minutesAgo * Store.MINUTE), "title", n.title,
                "userName", n.provider, "userImage", imageUrl(n.logo), "postLink", n.link, "postLinkOriginal", n.link,
                "image", image, "thumbnail", image.get("thumbnail"), "original", image.get("original"),
                "fileType", "image/jpeg", "canComment", false, "onLanguageChangeData", newsLanguageData(n));
    }

    /** feed.SocialFeedItem, with counts and the viewer's like. */
    JsonObject post(Post p) {
        List<Comment> top = store.commentsOf(p.id, null);
        int replies = 0;
        for (Comment c : top) {
            replies += store.commentsOf(p.id, c.id).size();
        }
        JsonObject image = image(p.image, p.imageSize);
        return Json.obj(
                "_id", p.id, "type", p.type, "source", p.source, "sourceNew", p.sourceNew,
                "userName", p.userName, "userImage", imageUrl(p.userImage), "title", p.title,
                "postLink", p.postLink, "postLinkOriginal", p.postLinkOriginal, "fileType", p.fileType,
                "videoLink", p.videoLink, "image", image,
                "thumbnail", image == null ? null : image.get("thumbnail"),
                "original", image == null ? null : image.get("original"),
                "createdAt", Store.iso(store.startMillis - p.minutesAgo * Store.MINUTE),
                "likesCount", p.likes + p.likedBy.size(), "commentsCount", top.size(), "repliesCount", replies,
                "totalCommentRepliesCount", top.size() + replies,
                "isAlreadyLiked", viewer != null && p.likedBy.contains(viewer.id), "canComment", p.canComment,
                "languageCode", "en", "isBlocked", false, "isDeleted", false, "__v", 0);
    }

    /** comment.CommentItem; a reply names its parent in "commentId". */
    JsonObject comment(Comment c) {
        Post post = store.posts.get(c.post);
        return Json.obj(
                "_id", c.id, "postId", c.post, "commentId", c.replyTo, "postType", post == null ? null : post.type,
                "userId", author(store.users.get(c.user)), "comment", c.text,
                "createdAt", Store.iso(c.createdMillis), "updatedAt", Store.iso(c.updatedMillis),
                "likesCount", c.likes.size(), "dislikesCount", c.dislikes.size(),
                "isAlreadyLiked", viewer != null && c.likes.contains(viewer.id),
                "isAlreadyDisliked", viewer != null && c.dislikes.contains(viewer.id),
                "repliesCount", c.replyTo == null ? store.commentsOf(c.post, c.id).size() : 0,
                "languageCode", "en", "isDeleted", false, "isBlocked", false, "__v", 0);
    }

    /** The comments of a post: most liked first, or newest first. */
    static Comparator<Comment> commentOrder(String filter) {
        Comparator<Comment> newest = Comparator.comparingLong((Comment c) -> c.createdMillis).reversed();
        if ("RECENT_COMMENTS".equals(filter)) {
            return newest;
        }
        return Comparator.comparingInt((Comment c) -> c.likes.size() - c.dislikes.size()).reversed().thenComparing(newest);
    }

    /** feed.AdvtItem */
    JsonObject ad(Ad a) {
        return Json.obj("_id", a.id, "title", a.title, "description", a.description, "link", a.link,
                "image", image(a.image), "isActive", a.active, "languageCode", "en",
                "createdAt", Store.iso(store.startMillis - a.minutesAgo * Store.MINUTE),
                "isDeleted", false, "isBlocked", false, "__v", 0);
    }

    // ---- contests

    /** contests.ContestItem: a contest with its questions (matches) and answer window (epoch ms). */
    JsonObject contest(Contest c) {
        Tournament t = store.tournaments.get(c.tournament);
        List<JsonObject> matches = new ArrayList<>();
        c.matches.forEach(id -> matches.add(match(store.matches.get(id))));
        String name = text(c.names);
        return Json.obj("_id", c.id, "tournamentId", t.id, "tournament", matchTournament(t), "matches", matches,
                "startTime", store.minutesFromStart(c.startMinutes),
                "windowCloseTime", store.minutesFromStart(c.windowCloseMinutes),
                "resultTime", store.minutesFromStart(c.resultMinutes), "image", image(c.image),
                "onLanguageChangeData", Json.obj("name", name, "text", name),
                "createdAt", Store.iso(store.minutesFromStart(c.startMinutes)), "isDeleted", false, "isBlocked", false);
    }

    /** A ContestItem carrying an HTML page (rules, copyrights). */
    static JsonObject htmlPage(String html) {
        return Json.obj("onLanguageChangeData", Json.obj("content", html));
    }

    JsonObject prize(Prize p) {
        String text = text(p.names);
        return Json.obj("_id", p.id, "image", image(p.image), "onLanguageChangeData", Json.obj("name", text, "text", text));
    }
}
