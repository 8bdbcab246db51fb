// Stand-in for the app's backend (the real one can't be had here): contest points.
// A right pick scores when its match has finished (at the match's end); a watched video scores
// when it was watched. Leaderboards add up the points that fall in a period.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import standin.Model.ContestAnswer;
import standin.Model.Match;
import standin.Model.VideoPoint;

final class Scores {
    private Scores() {
    }

    /** A user's points as [time in ms, points] pairs. */
    static List<long[]> events(Store store, String userId) {
        List<long[]> events = new ArrayList<>();
        for (ContestAnswer answer : store.answers) {
            if (!answer.user.equals(userId)) {
                continue;
            }
            answer.answers.forEach((matchId, team) -> {
                Match m = store.matches.get(matchId);
                if (m != null && "FINISHED".equals(m.status) && Scoring.winner(m.games).equals(team)) {
                    events.add(new long[] {m.endMillis, store.seed.contestPoints.correctAnswer});
                }
            });
        }
        for (VideoPoint video : store.videoPoints) {
            if (video.user.equals(userId)) {
                events.add(new long[] {video.millis, store.seed.contestPoints.watchedVideo});
            }
        }
        return events;
    }

    static int total(Store store, String userId) {
        return between(store, userId, Long.MIN_VALUE, Long.MAX_VALUE);
    }

    static int between(Store store, String userId, long from, long to) {
        int points = 0;
        for (long[] event : events(store, userId)) {
            if (event[0] >= from && event[0] < to) {
                points += (int) event[1];
            }
        }
        return points;
    }

    /** Users with points in [from, to), best first (ties by name), as user id to points. */
    static Map<String, Integer> board(Store store, long from, long to) {
        List<Map.Entry<String, Integer>> rows = new ArrayList<>();
        store.users.values().forEach(u -> {
            int points = u.deleted ? 0 : between(store, u.id, from, to);
            if (points > 0) {
                rows.add(Map.entry(u.id, points));
            }
        });
        rows.sort((a, b) -> a.getValue().equals(b.getValue())
                ? store.users.get(a.getKey()).userName.compareToIgnoreCase(store.users.get(b.getKey()).userName)
                : b.getValue() - a.getValue());
        Map<String, Integer> board = new LinkedHashMap<>();
        rows.forEach(r -> board.put(r.getKey(), r.getValue()));
        return board;
    }
}
