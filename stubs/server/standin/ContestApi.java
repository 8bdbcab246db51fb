// Stand-in for the app's backend (the real one can't be had here): the prediction contest.
// Users pick the winners of the current contest's matches once, while its answer window is open;
// right picks and watched videos earn points, which the monthly and yearly leaderboards add up.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import standin.Model.Contest;
import standin.Model.ContestAnswer;
import standin.Model.Match;
import standin.Model.Prize;
import standin.Model.User;
import standin.Model.VideoPoint;
import standin.Request.ApiException;

final class ContestApi extends Endpoints {
    ContestApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("GET /user/getContest", this::contest);
        routes.put("GET /user/getRules", request -> ok("Rules", Views.htmlPage(views(request).text(store.seed.rules))));
        routes.put("GET /user/getCopyrights",
                request -> ok("Copyrights", Views.htmlPage(views(request).text(store.seed.copyrights))));
        routes.put("GET /user/listPrizes", this::prizes);
        routes.put("GET /user/canWatchVideo", this::canWatchVideo);
        routes.put("POST /user/points", this::videoPoints);
        routes.put("POST /user/answersToContest", this::answer);
        routes.put("GET /user/getScoreMonthly", request -> scores(request, "scoreMonthly"));
        routes.put("GET /user/getScoreYearly", request -> scores(request, "scoreYearly"));
    }

    /** The current contest, whether the user has answered it and watched its video, and the one before. */
    private JsonObject contest(Request request) {
        Contest current = store.currentContest();
        Contest previous = store.previousContest(current);
        User viewer = viewer(request);
        Views views = views(request);
        return ok(current == null ? "There is no contest right now" : "Contest", Json.obj(
                "contest", current == null ? null : views.contest(current),
                "answered", viewer != null && current != null && store.answerOf(viewer.id, current.id) != null,
                "alreadyWatchedVideo", viewer != null && current != null && store.watchedVideo(viewer.id, current.id),
                "previousContest", previous == null ? null : views.contest(previous)));
    }

    private JsonObject prizes(Request request) {
        Views views = views(request);
        List<JsonObject> prizes = new ArrayList<>();
        for (Prize p : page(store.seed.prizes, request)) {
            prizes.add(views.prize(p));
        }
        return ok("Prizes", Json.obj("prizes", prizes));
    }

    /** One video per user and contest earns points; this says whether one may be watched now. */
    private JsonObject canWatchVideo(Request request) {
        User user = member(request, "Please sign in to earn points");
        Contest current = videoContest(user);
        return ok("You can watch a video for extra points", views(request).contest(current));
    }

    private JsonObject videoPoints(Request request) {
        User user = member(request, "Please sign in to earn points");
        Contest current = videoContest(user);
        VideoPoint video = new VideoPoint();
        video.user = user.id;
        video.contest = current.id;
        video.millis = store.now();
        store.videoPoints.add(video);
        return ok(store.seed.contestPoints.watchedVideo + " points added", Json.obj(
                "contest", views(request).contest(current),
                "answered", store.answerOf(user.id, current.id) != null, "alreadyWatchedVideo", true));
    }

    private Contest videoContest(User user) {
        Contest current = store.currentContest();
        if (current == null) {
            throw new ApiException(400, "There is no contest right now");
        }
        if (store.watchedVideo(user.id, current.id)) {
            throw new ApiException(400, "You have already earned the video points of this contest");
        }
        return current;
    }

    /** Saves the user's picks: one per question, each naming one of the match's two teams. */
    private JsonObject answer(Request request) {
        User user = member(request, "Please sign in to play");
        JsonObject body = request.body();
        String contestId = Json.string(body, "contestId");
        if (contestId == null || contestId.isBlank()) {
            throw new ApiException(400, "contestId is required");
        }
        Contest contest = store.contests.get(contestId);
        if (contest == null) {
            throw new ApiException(404, "Contest not found");
        }
        String tournamentId = Json.string(body, "tournamentId");
        if (tournamentId != null && !tournamentId.equals(contest.tournament)) {
            throw new ApiException(400, "This contest is about another tournament");
        }
        long now = store.now();
        if (now < store.minutesFromStart(contest.startMinutes)) {
            throw new ApiException(400, "This contest has not started yet");
        }
        if (now >= store.minutesFromStart(contest.windowCloseMinutes)) {
            throw new ApiException(400, "The answer window of this contest has closed");
        }
        if (store.answerOf(user.id, contest.id) != null) {
            throw new ApiException(400, "You have already answered this contest");
        }
        Map<String, String> picks = new LinkedHashMap<>();
        JsonElement answers = body.get("answers");
        if (answers != null && answers.isJsonArray()) {
            for (JsonElement element : (JsonArray) answers) {
                JsonObject answer = element.getAsJsonObject();
                String matchId = Json.string(answer, "matches");
                if (matchId == null || !contest.matches.contains(matchId)) {
                    throw new ApiException(400, "Match " + matchId + " is not a question of this contest");
                }
                if (picks.containsKey(matchId)) {
                    throw new ApiException(400, "Match " + matchId + " is answered twice");
                }
                picks.put(matchId, pickedTeam(store.matches.get(matchId), answer.get("winData")));
            }
        }
        if (picks.size() != contest.matches.size()) {
            throw new ApiException(400, "Please answer every question");
        }
        ContestAnswer saved = new ContestAnswer();
        saved.user = user.id;
        saved.contest = contest.id;
        saved.answers = picks;
        saved.millis = now;
        store.answers.add(saved);
        return ok("Your answers have been saved", Json.obj("contest", views(request).contest(contest),
                "answered", true, "alreadyWatchedVideo", store.watchedVideo(user.id, contest.id)));
    }

    /** "team_1" or "team_2": the team whose players winData lists. */
    private String pickedTeam(Match match, JsonElement winData) {
        Set<String> picked = new LinkedHashSet<>();
        if (winData != null && winData.isJsonArray()) {
            for (JsonElement player : (JsonArray) winData) {
                picked.add(Json.string(player.getAsJsonObject(), "player_id"));
            }
        }
        if (picked.equals(playerIds(match.team1))) {
            return "team_1";
        }
        if (picked.equals(playerIds(match.team2))) {
            return "team_2";
        }
        throw new ApiException(400, "The pick for match " + match.id + " is not one of its teams");
    }

    private Set<String> playerIds(List<String> team) {
        Set<String> ids = new LinkedHashSet<>();
        team.forEach(id -> ids.add(store.players.get(id).playerId));
        return ids;
    }

    /**
     * The leaderboard of this month or this year (UTC), and the standing of the user named by "_id"
     * (or the signed-in user).
     */
    private JsonObject scores(Request request, String key) {
        LocalDate today = Store.dateAt(store.now(), 0);
        LocalDate from = key.equals("scoreMonthly") ? today.withDayOfMonth(1) : today.withDayOfYear(1);
        LocalDate to = key.equals("scoreMonthly") ? from.plusMonths(1) : from.plusYears(1);
        Map<String, Integer> board = Scores.board(store, from.toEpochDay() * Store.DAY, to.toEpochDay() * Store.DAY);
        List<String> ranked = new ArrayList<>(board.keySet());
        Views views = views(request);
        List<JsonObject> rows = new ArrayList<>();
        for (String userId : page(ranked, request)) {
            rows.add(Json.obj("_id", key + "-" + userId, "score", board.get(userId),
                    "userId", views.scoreUser(store.users.get(userId)), "isDeleted", false, "isBlocked", false, "__v", 0));
        }
        User me = viewer(request);
        String id = request.field("_id");
        if (id != null && !id.isBlank() && store.users.containsKey(id)) {
            me = store.users.get(id);
        }
        JsonObject mine = null;
        if (me != null && !me.deleted) {
            mine = Json.obj("score", board.getOrDefault(me.id, 0), "rank", ranked.indexOf(me.id) + 1,
                    "userId", views.scoreUser(me));
        }
        return ok("Scores", Json.obj(key, rows, "userDetails", mine));
    }
}
