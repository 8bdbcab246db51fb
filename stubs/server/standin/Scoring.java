// Stand-in for the app's backend (the real one can't be had here): badminton scoring rules.
// A game goes to 21 with a two-point lead, capped at 30; a match is the best of three games.
package standin;

import java.util.ArrayList;
import java.util.List;

final class Scoring {
    private Scoring() {
    }

    static boolean gameOver(int[] game) {
        int a = game[0];
        int b = game[1];
        return a == 30 || b == 30 || ((a >= 21 || b >= 21) && Math.abs(a - b) >= 2);
    }

    /** Finished games won by a side: 0 for team 1, 1 for team 2. */
    static int gamesWon(List<int[]> games, int side) {
        int won = 0;
        for (int[] game : games) {
            if (gameOver(game) && game[side] > game[1 - side]) {
                won++;
            }
        }
        return won;
    }

    /** "team_1" or "team_2" once a side has two games, else "". */
    static String winner(List<int[]> games) {
        if (gamesWon(games, 0) == 2) {
            return "team_1";
        }
        if (gamesWon(games, 1) == 2) {
            return "team_2";
        }
        return "";
    }

    /** "21-18 9-11", team 1's points first. */
    static String text(List<int[]> games) {
        StringBuilder text = new StringBuilder();
        for (int[] game : games) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(game[0]).append('-').append(game[1]);
        }
        return text.toString();
    }

    static List<int[]> parse(String score) {
        List<int[]> games = new ArrayList<>();
        if (score == null || score.isBlank()) {
            return games;
        }
        for (String part : score.trim().split("\\s+")) {
            String[] points = part.split("-");
            games.add(new int[] {Integer.parseInt(points[0]), Integer.parseInt(points[1])});
        }
        return games;
    }
}
