// Stand-in for the app's backend (the real one can't be had here): a draw's bracket.
// The seed gives the entrants in bracket order (null for the empty side of a bye) and the scores of
// the played matches round by round; the winners move on, so later rounds follow from the earlier
// ones. A 64 draw is answered in two halves ("draw" the top half, "draw1" the bottom half), each
// ending with the final.
package standin;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import standin.Model.Country;
import standin.Model.Draw;
import standin.Model.Player;
import standin.Model.Tournament;

final class DrawFixture {
    /** Someone in the draw: a player of the player list, or a named entrant who is not. */
    private static final class Entrant {
        String playerId;
        String name;
        Country country;
    }

    /** One match of the bracket. */
    private static final class Slot {
        Entrant team1;
        Entrant team2;
        String score = "";
        String winner = "";
        int serial;

        Entrant winningEntrant() {
            return winner.equals("team_1") ? team1 : winner.equals("team_2") ? team2 : null;
        }
    }

    private final Store store;
    private final Views views;
    private final Draw draw;

    DrawFixture(Store store, Views views, Draw draw) {
        this.store = store;
        this.views = views;
        this.draw = draw;
    }

    /** drawsFixture.DataDraws */
    JsonObject build() {
        List<List<Slot>> rounds = rounds();
        if (draw.size != 64) {
            return Json.obj("draw", fixture(rounds));
        }
        return Json.obj("draw", fixture(half(rounds, 0)), "draw1", fixture(half(rounds, 1)));
    }

    /** Every round of the bracket, the first round first. */
    private List<List<Slot>> rounds() {
        List<List<Slot>> rounds = new ArrayList<>();
        List<Entrant> field = new ArrayList<>();
        draw.entrants.forEach(e -> field.add(entrant(e)));
        int result = 0;
        int serial = 1;
        for (int matches = draw.size / 2; matches >= 1; matches /= 2) {
            List<Slot> round = new ArrayList<>();
            List<Slot> previous = rounds.isEmpty() ? null : rounds.get(rounds.size() - 1);
            for (int i = 0; i < matches; i++) {
                Slot slot = new Slot();
                slot.serial = serial++;
                slot.team1 = previous == null ? field.get(2 * i) : previous.get(2 * i).winningEntrant();
                slot.team2 = previous == null ? field.get(2 * i + 1) : previous.get(2 * i + 1).winningEntrant();
                if (result < draw.results.size() && slot.team1 != null && slot.team2 != null) {
                    List<int[]> games = Scoring.parse(draw.results.get(result++));
                    slot.score = Scoring.text(games);
                    slot.winner = Scoring.winner(games);
                } else if (previous == null && (slot.team1 == null) != (slot.team2 == null)) {
                    // a bye: the one entrant goes through unplayed
                    slot.winner = slot.team1 != null ? "team_1" : "team_2";
                }
                round.add(slot);
            }
            rounds.add(round);
        }
        return rounds;
    }

    /** The top (0) or bottom (1) half of a bracket, with the final added to both. */
    private static List<List<Slot>> half(List<List<Slot>> rounds, int which) {
        List<List<Slot>> half = new ArrayList<>();
        for (List<Slot> round : rounds) {
            if (round.size() == 1) {
                half.add(round);
            } else {
                int size = round.size() / 2;
                half.add(round.subList(which * size, which * size + size));
            }
        }
        return half;
    }

    /** drawsFixture.DataDrawsFixture */
    private JsonObject fixture(List<List<Slot>> rounds) {
        Tournament t = store.tournaments.get(draw.tournament);
        String name = views.tournamentName(t);
        List<JsonObject> stages = new ArrayList<>();
        for (int r = 0; r < rounds.size(); r++) {
            List<JsonObject> matches = new ArrayList<>();
            rounds.get(r).forEach(slot -> matches.add(match(slot)));
            stages.add(Json.obj("_id", stageName(draw.size >> (r + 1)), "matches", matches));
        }
        List<Slot> last = rounds.get(rounds.size() - 1);
        Entrant champion = last.get(0).winningEntrant();
        List<JsonObject> winner = new ArrayList<>();
        if (champion != null) {
            JsonObject w = side(champion).get(0);
            w.addProperty("_id", draw.id + "-winner");
            winner.add(w);
        }
        JsonObject tournament = Json.obj("_id", t.id, "tournamentId", t.tournamentId, "fullTournamentName", name,
                "translations", List.of(Json.obj("_id", t.id + "-en", "lang", "en", "fullTournamentName", name)),
                "startDate", Store.iso(store.tournamentStart(t)), "endDate", Store.iso(store.tournamentEnd(t)),
                "timezone", t.timezone, "isDeleted", false, "isBlocked", false, "__v", 0);
        return Json.obj("_id", draw.id, "name", draw.event, "size", String.valueOf(draw.size), "draw_type", "KO",
                "qualification_consolation", "MAIN", "tournamentId", t.id, "tournamentName", views.drawName(draw),
                "tournament", tournament, "winner", winner, "stages", stages);
    }

    /** A round's name from its number of matches in the whole draw. */
    private static String stageName(int matches) {
        switch (matches) {
            case 1:
                return "Final";
            case 2:
                return "Semi final";
            case 4:
                return "Quarter final";
            default:
                return "Round of " + matches * 2;
        }
    }

    /** drawsFixture.MatchesItem */
    private JsonObject match(Slot slot) {
        List<JsonObject> players1 = players(slot.team1);
        List<JsonObject> players2 = players(slot.team2);
        return Json.obj("draw_id", draw.id, "serial_no", slot.serial,
                "team_1", side(slot.team1), "team_2", side(slot.team2),
                "team1Players", players1, "team2Players", players2,
                "country1", players1.isEmpty() ? null : players1.get(0),
                "country2", players2.isEmpty() ? null : players2.get(0),
                "score", slot.score, "winner", slot.winner);
    }

    /** drawsFixture.Team2Item list (one entrant; empty while the side is not known yet). */
    private static List<JsonObject> side(Entrant e) {
        if (e == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(List.of(Json.obj("player_id", e.playerId, "player", e.name,
                "country_code", e.country == null ? null : e.country.alpha3)));
    }

    /** drawsFixture.TeamPlayersItem list; "image" is the flag. */
    private static List<JsonObject> players(Entrant e) {
        if (e == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(List.of(Json.obj("player_id", e.playerId,
                "translations", Json.obj("name", e.name, "lang", "en"),
                "image", e.country == null ? null : Views.image(e.country.image))));
    }

    private Entrant entrant(Object seedEntry) {
        if (seedEntry == null) {
            return null;
        }
        Entrant e = new Entrant();
        if (seedEntry instanceof String) {
            Player p = store.players.get((String) seedEntry);
            e.playerId = p.playerId;
            e.name = p.name;
            e.country = store.countries.get(p.country);
        } else {
            Map<?, ?> named = (Map<?, ?>) seedEntry;
            e.name = String.valueOf(named.get("name"));
            e.country = store.countries.get(String.valueOf(named.get("country")));
        }
        return e;
    }
}
