// Stand-in for the app's backend (the real one can't be had here): countries, players,
// matches and live scores, rankings and draws.
package standin;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import standin.Model.Country;
import standin.Model.Draw;
import standin.Model.Match;
import standin.Model.Player;
import standin.Model.Ranking;
import standin.Model.RankingCategory;
import standin.Model.RankingType;
import standin.Model.Tournament;
import standin.Model.User;
import standin.Request.ApiException;

final class MatchApi extends Endpoints {
    /** How many of the best-ranked players the first player list ("screen" 1) shows. */
    private static final int FEATURED_PLAYERS = 20;

    MatchApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("GET /user/getCountries", this::countries);
        routes.put("GET /user/getPlayers", this::players);
        routes.put("GET /user/getPlayersProfile", this::playerProfile);
        routes.put("POST /user/addToFav", this::toggleFavourite);
        routes.put("POST /user/bellIcon", this::toggleBell);
        routes.put("POST /user/matchFollowUnfollow", this::toggleFollow);
        routes.put("GET /user/getFollowedMatches", this::followedMatches);
        routes.put("GET /user/getAllMatches", this::allMatches);
        routes.put("GET /user/getLiveScore", this::liveScores);
        routes.put("GET /user/getCriteriaForRanking", this::rankingCriteria);
        routes.put("GET /user/getRanking", this::ranking);
        routes.put("GET /user/getDraws", this::draws);
        routes.put("GET /user/getYears", this::drawYears);
        routes.put("GET /user/getDrawsFixture", this::drawFixture);
    }

    private JsonObject countries(Request request) {
        List<Country> countries = new ArrayList<>(store.countries.values());
        countries.sort(Comparator.comparing(c -> c.name));
        Views views = views(request);
        List<JsonObject> list = new ArrayList<>();
        page(countries, request).forEach(c -> list.add(views.country(c)));
        return ok("Countries", list);
    }

    /**
     * With a name: players whose name holds it. Without: "screen" 1 lists the best-ranked players,
     * "screen" 2 all the others; the answer's screen tells which list the next page comes from.
     */
    private JsonObject players(Request request) {
        String name = request.field("name");
        List<Player> list;
        int nextScreen;
        if (name != null && !name.isBlank()) {
            list = new ArrayList<>();
            store.players.values().stream().filter(p -> contains(p.name, name.trim())).forEach(list::add);
            list.sort(Comparator.comparing(p -> p.name));
            nextScreen = 1;
        } else {
            List<Player> byRank = new ArrayList<>(store.players.values());
            byRank.sort(Comparator.comparingInt(this::bestRank).thenComparing(p -> p.name));
            List<Player> featured = byRank.subList(0, Math.min(FEATURED_PLAYERS, byRank.size()));
            int screen = request.intParam("screen", 1);
            if (screen == 1) {
                list = featured;
                nextScreen = request.intParam("skip", 0) + request.intParam("limit", 20) >= featured.size() ? 2 : 1;
            } else if (screen == 2) {
                list = new ArrayList<>(byRank.subList(featured.size(), byRank.size()));
                list.sort(Comparator.comparing(p -> p.name));
                nextScreen = 2;
            } else {
                throw new ApiException(400, "screen must be 1 or 2");
            }
        }
        Views views = views(request);
        List<JsonObject> players = new ArrayList<>();
        page(list, request).forEach(p -> players.add(views.playerItem(p)));
        return ok("Players", Json.obj("players", Json.obj("players", players), "screen", nextScreen));
    }

    /** The player's best place in any world ranking (a large number when unranked). */
    private int bestRank(Player p) {
        int best = Integer.MAX_VALUE;
        for (Ranking ranking : store.seed.rankings) {
            if (ranking.type.equals("WORLD_RANKING")) {
                for (int i = 0; i < ranking.entries.size(); i++) {
                    if (ranking.entries.get(i).players.contains(p.id)) {
                        best = Math.min(best, i + 1);
                    }
                }
            }
        }
        return best;
    }

    private JsonObject playerProfile(Request request) {
        return ok("Player profile", views(request).playerDetail(player(request.required("player_id"))));
    }

    /** Adds the player to the user's favourites, or takes it off. */
    private JsonObject toggleFavourite(Request request) {
        User user = user(request);
        Player player = player(request.required("playerId"));
        boolean added = Store.toggle(user.favPlayers, player.id);
        return ok(added ? "Added to your players" : "Removed from your players", views(request).playerDetail(player));
    }

    /** Turns the notifications about a player on or off. */
    private JsonObject toggleBell(Request request) {
        User user = user(request);
        Player player = player(request.required("player_id"));
        boolean on = Store.toggle(user.bellPlayers, player.id);
        return ok(on ? "Notifications on" : "Notifications off", views(request).playerDetail(player));
    }

    private JsonObject toggleFollow(Request request) {
        User user = user(request);
        Match match = match(request.required("matchId"));
        boolean followed = Store.toggle(match.followers, user.id);
        return ok(followed ? "Match followed" : "Match unfollowed", views(request).match(match));
    }

    /** Matches the user follows, or with a favourite player, or with a player of a favourite country. */
    private JsonObject followedMatches(Request request) {
        User user = user(request);
        List<Match> list = new ArrayList<>();
        for (Match m : store.matches.values()) {
            if (m.followers.contains(user.id) || involves(m, user)) {
                list.add(m);
            }
        }
        return matchPage(request, list);
    }

    private boolean involves(Match m, User user) {
        List<String> players = new ArrayList<>(m.team1);
        players.addAll(m.team2);
        for (String id : players) {
            if (user.favPlayers.contains(id) || user.favCountries.contains(store.players.get(id).country)) {
                return true;
            }
        }
        return false;
    }

    /** All matches, or the one named by "Id". */
    private JsonObject allMatches(Request request) {
        String id = request.field("Id");
        if (id != null && !id.isBlank()) {
            return ok("Match", views(request).matchGroups(List.of(match(id)), zoneOffset(request)));
        }
        return matchPage(request, new ArrayList<>(store.matches.values()));
    }

    /**
     * One page of matches grouped by day and tournament. uncompletedMatches=true keeps the live and
     * upcoming ones (soonest first); otherwise the latest day comes first. offset is the client's
     * time zone offset in ms, which decides the day a match falls on.
     */
    private JsonObject matchPage(Request request, List<Match> list) {
        boolean uncompleted = "true".equalsIgnoreCase(request.field("uncompletedMatches"));
        long offset = zoneOffset(request);
        if (uncompleted) {
            list.removeIf(m -> "FINISHED".equals(m.status));
        }
        Comparator<Match> byDay = Comparator.comparing(m -> Store.dateAt(m.startMillis, offset));
        if (!uncompleted) {
            byDay = byDay.reversed();
        }
        list.sort(byDay.thenComparing(m -> store.tournaments.get(m.tournament).name)
                .thenComparingLong(m -> m.startMillis));
        return ok("Matches", views(request).matchGroups(page(list, request), offset));
    }

    private static long zoneOffset(Request request) {
        String offset = request.field("offset");
        try {
            return offset == null || offset.isBlank() ? 0 : Long.parseLong(offset.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, "offset must be a number of milliseconds");
        }
    }

    private JsonObject liveScores(Request request) {
        return ok("Live scores", views(request).matchGroups(page(liveMatches(store), request), 0));
    }

    /** The live matches, by tournament and start time. */
    static List<Match> liveMatches(Store store) {
        List<Match> live = new ArrayList<>();
        for (Match m : store.matches.values()) {
            if ("LIVE".equals(m.status)) {
                live.add(m);
            }
        }
        live.sort(Comparator.comparing((Match m) -> m.tournament).thenComparingLong(m -> m.startMillis));
        return live;
    }

    /** The ranking types and categories, each with its name in the request's language. */
    private JsonObject rankingCriteria(Request request) {
        Views views = views(request);
        String language = request.field("languageCode") == null ? "en" : request.field("languageCode");
        List<JsonObject> types = new ArrayList<>();
        for (RankingType t : store.seed.rankingTypes) {
            types.add(Json.obj("_id", t.id, "type", t.type, "translations",
                    List.of(Json.obj("_id", t.id + "-" + language, "lang", language, "type", views.text(t.names)))));
        }
        List<JsonObject> categories = new ArrayList<>();
        for (RankingCategory c : store.seed.rankingCategories) {
            categories.add(Json.obj("_id", c.id, "category", c.category, "translations",
                    List.of(Json.obj("_id", c.id + "-" + language, "lang", language, "category", views.text(c.names)))));
        }
        return ok("Ranking criteria", Json.obj("type", types, "category", categories));
    }

    private JsonObject ranking(Request request) {
        String type = request.required("rankingType");
        String category = request.required("category");
        if (store.seed.rankingTypes.stream().noneMatch(t -> t.type.equals(type))) {
            throw new ApiException(400, "Unknown ranking type " + type);
        }
        if (store.seed.rankingCategories.stream().noneMatch(c -> c.category.equals(category))) {
            throw new ApiException(400, "Unknown category " + category);
        }
        Ranking ranking = store.seed.rankings.stream()
                .filter(r -> r.type.equals(type) && r.category.equals(category)).findFirst().orElse(null);
        List<JsonObject> rows = new ArrayList<>();
        if (ranking != null) {
            Views views = views(request);
            int rank = request.intParam("skip", 0);
            for (Model.RankingEntry entry : page(ranking.entries, request)) {
                rows.add(views.rankingRow(entry, ++rank, ranking));
            }
        }
        return ok("Ranking", Json.obj("ranking", rows));
    }

    /** Tournaments with draws in a year, completed (completed=1) or not yet (completed=0). */
    private JsonObject draws(Request request) {
        String completed = request.required("completed");
        if (!completed.equals("0") && !completed.equals("1")) {
            throw new ApiException(400, "completed must be 0 or 1");
        }
        String year = request.required("year");
        if (!year.matches("\\d{4}")) {
            throw new ApiException(400, "year must be a year like 2025");
        }
        boolean wantCompleted = completed.equals("1");
        List<Tournament> list = new ArrayList<>();
        for (Tournament t : tournamentsWithDraws()) {
            boolean done = store.tournamentEnd(t) < store.now();
            if (done == wantCompleted && year.equals(String.valueOf(store.today.plusDays(t.startDay).getYear()))) {
                list.add(t);
            }
        }
        Comparator<Tournament> byStart = Comparator.comparingInt(t -> t.startDay);
        list.sort(wantCompleted ? byStart.reversed() : byStart);
        Views views = views(request);
        List<JsonObject> items = new ArrayList<>();
        for (Tournament t : page(list, request)) {
            Draw first = store.draws.values().stream().filter(d -> d.tournament.equals(t.id)).findFirst().orElse(null);
            items.add(views.drawsItem(t, first));
        }
        return ok("Draws", Json.obj("draws", items));
    }

    private JsonObject drawYears(Request request) {
        TreeSet<String> years = new TreeSet<>();
        tournamentsWithDraws().forEach(t -> years.add(String.valueOf(store.today.plusDays(t.startDay).getYear())));
        return ok("Draw years", new ArrayList<>(years));
    }

    private List<Tournament> tournamentsWithDraws() {
        List<Tournament> list = new ArrayList<>();
        for (Tournament t : store.tournaments.values()) {
            if (store.draws.values().stream().anyMatch(d -> d.tournament.equals(t.id))) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonObject drawFixture(Request request) {
        Draw draw = store.draws.get(request.required("drawId"));
        if (draw == null) {
            throw new ApiException(404, "Draw not found");
        }
        return ok("Draw", new DrawFixture(store, views(request), draw).build());
    }

    // ---- helpers

    private Player player(String id) {
        Player player = store.player(id);
        if (player == null) {
            throw new ApiException(404, "Player not found");
        }
        return player;
    }

    private Match match(String id) {
        Match match = store.matches.get(id);
        if (match == null) {
            throw new ApiException(404, "Match not found");
        }
        return match;
    }
}
