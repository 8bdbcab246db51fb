// Stand-in for the app's backend (the real one can't be had here): the live-score channel.
// A socket.io client emits "getLiveScore" {languageCode}; it gets "liveData"
// {statusCode: 200, message, data: [live matches grouped by tournament]} at once and again after
// every rally, for as long as it stays connected. Every three seconds one live match (in turn)
// plays a rally; when a match ends, the tournament's next match on its court starts (earlier
// than planned if need be). With the seed data there is live play for about an hour.
package standin;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import standin.Model.Match;

final class LiveScores {
    private static final long RALLY_EVERY_MS = 3000;

    private final Store store;
    private final Random random = new Random(7);
    private final ObjectMapper jackson = new ObjectMapper();
    /** Subscribed clients and the language each asked for. */
    private final Map<UUID, String> languages = new ConcurrentHashMap<>();
    private final Map<UUID, SocketIOClient> clients = new ConcurrentHashMap<>();
    private int turn;

    LiveScores(Store store) {
        this.store = store;
    }

    void attach(SocketIOServer server) {
        server.addEventListener("getLiveScore", Map.class, (client, data, ack) -> {
            Object language = data == null ? null : data.get("languageCode");
            languages.put(client.getSessionId(), language == null ? "en" : language.toString());
            clients.put(client.getSessionId(), client);
            send(client);
        });
        server.addDisconnectListener(client -> {
            languages.remove(client.getSessionId());
            clients.remove(client.getSessionId());
        });
    }

    void start() {
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "live-scores");
            thread.setDaemon(true);
            return thread;
        });
        ticker.scheduleWithFixedDelay(this::tick, RALLY_EVERY_MS, RALLY_EVERY_MS, TimeUnit.MILLISECONDS);
    }

    private void tick() {
        try {
            synchronized (store) {
                playRally();
            }
            clients.values().forEach(this::send);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void send(SocketIOClient client) {
        String json;
        synchronized (store) {
            Views views = new Views(store, null, languages.get(client.getSessionId()));
            json = Json.GSON.toJson(Endpoints.ok("Live scores", views.matchGroups(MatchApi.liveMatches(store), 0)));
        }
        try {
            JsonNode payload = jackson.readTree(json);
            client.sendEvent("liveData", payload);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One rally in the next live match; the rally's winner serves next. */
    private void playRally() {
        List<Match> live = MatchApi.liveMatches(store);
        if (live.isEmpty()) {
            return;
        }
        Match match = live.get(turn++ % live.size());
        if (match.games.isEmpty()) {
            match.games.add(new int[] {0, 0});
        }
        int side = random.nextBoolean() ? 0 : 1;
        int[] game = match.games.get(match.games.size() - 1);
        game[side]++;
        match.serving = side == 0 ? "team_1" : "team_2";
        if (Scoring.gameOver(game)) {
            if (Scoring.gamesWon(match.games, side) == 2) {
                finish(match);
            } else {
                match.games.add(new int[] {0, 0});
            }
        }
    }

    private void finish(Match match) {
        long now = store.now();
        match.status = "FINISHED";
        match.endMillis = now;
        match.serving = null;
        Match next = null;
        for (Match m : store.matches.values()) {
            if ("UPCOMING".equals(m.status) && m.tournament.equals(match.tournament) && m.court.equals(match.court)
                    && (next == null || m.startMillis < next.startMillis)) {
                next = m;
            }
        }
        if (next != null) {
            next.status = "LIVE";
            next.startMillis = now;
            next.games = new ArrayList<>(List.of(new int[] {0, 0}));
            next.serving = "team_1";
        }
    }
}
