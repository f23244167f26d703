// Stand-in for the game's three servers (scores.php on dice-scores.example, query.php on
// stats-server.example, api.php on dice-server.example), which can't be had here. One in-memory HTTPS
// server on 127.0.0.1:443 answers every mode of ../shared/server-protocol.md from what it was sent
// before; nothing is kept on disk. Its key comes from -Djavax.net.ssl.keyStore, and the hosts file
// stubs/hosts points the three names at it.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameServer {
    private static final String[] STATS = {"lap", "dash", "confirm", "three_eq", "four_eq", "five_eq", "six_eq",
            "streets", "pairs", "three_eq_pairs"};
    private static final String[] WINNER_FIELDS = {"dash", "confirm", "lap", "three_eq", "four_eq", "five_eq",
            "three_eq_pairs", "streets", "pairs"};

    private final HttpsServer server;
    private final Map<String, String> groups = new LinkedHashMap<>();       // group id -> name
    private final Map<String, Player> players = new LinkedHashMap<>();      // player id -> player
    private final Map<String, Game> games = new LinkedHashMap<>();          // "groupId game" -> game
    private final List<Map<String, String>> results = new ArrayList<>();    // game_done records
    private int nextId = 1;

    private static class Player {
        String name;
        final Set<String> groupIds = new LinkedHashSet<>();
    }

    private static class Game {
        String groupId, number, date, created;
        final Map<String, Map<String, String>> entries = new LinkedHashMap<>();    // player id -> insert
        final Set<String> playerIds = new LinkedHashSet<>();                        // every player who inserted
    }

    private GameServer() throws IOException, NoSuchAlgorithmException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(javax.net.ssl.SSLContext.getDefault()));
        server.createContext("/server/", this::handle);
    }

    public static GameServer start() throws IOException, NoSuchAlgorithmException {
        GameServer gameServer = new GameServer();
        gameServer.server.start();
        return gameServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = answer(path.substring(path.lastIndexOf('/') + 1), exchange.getRequestURI().getRawQuery())
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer of script (scores.php, query.php or api.php) to a query string. */
    public synchronized String answer(String script, String query) {
        Map<String, String> p = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String mode = script + " " + p.get("mode");
        StringBuilder out = new StringBuilder();
        switch (mode) {
            case "scores.php insert":
                Game game = game(p.get("group_id"), p.get("game"));
                game.entries.put(p.get("player_id"), p);
                game.playerIds.add(p.get("player_id"));
                return "ok\n";
            case "scores.php highscores":
                game = game(p.get("group_id"), p.get("game"));
                for (Map.Entry<String, Map<String, String>> e : game.entries.entrySet()) {
                    Map<String, String> s = e.getValue();
                    out.append(String.join("+", groups.get(game.groupId), game.number, players.get(e.getKey()).name,
                            s.get("lap"), s.get("score"), s.get("dash"), s.get("confirm"), e.getKey())).append('\n');
                }
                return out.toString();
            case "scores.php game_done":
                p.put("name", players.get(p.get("player_id")).name);
                results.add(p);
                return "ok\n";
            case "scores.php remove_from_game":
                game(p.get("group_id"), p.get("game")).entries.remove(p.get("other_id"));
                return "ok\n";
            case "query.php query_user_stats":
                return userStats(p.get("player_id"), p.get("group_id")) + "\n";
            case "api.php list_game_counts":
                for (Map.Entry<String, Player> e : players.entrySet()) {
                    if (!e.getValue().groupIds.contains(p.get("group_id"))) continue;
                    int count = 0;
                    for (Game g : games.values()) {
                        if (g.groupId.equals(p.get("group_id")) && g.playerIds.contains(e.getKey())) count++;
                    }
                    out.append(e.getKey()).append(' ').append(count).append(' ').append(e.getValue().name).append('\n');
                }
                return out.toString();
            case "api.php join":
                return join(p.get("user_name"), p.get("group_name")) + "\n";
            case "api.php list_games":
                for (Game g : games.values()) {
                    if (!g.groupId.equals(p.get("group_id"))) continue;
                    out.append(String.join(" ", g.number, g.groupId, g.date, g.created, g.created)).append(' ');
                    Map<String, String> won = winnerRecord(g);
                    if (won == null) {
                        out.append("0 \n");
                        continue;
                    }
                    out.append(won.get("name"));
                    for (String field : WINNER_FIELDS) out.append(' ').append(won.get(field));
                    out.append(' ').append(won.get("player_id")).append('\n');
                }
                return out.toString();
            case "api.php delete_player":
                players.remove(p.get("player_id"));
                for (Game g : games.values()) g.entries.remove(p.get("player_id"));
                return "ok\n";
            default:
                return "unknown mode " + mode + "\n";
        }
    }

    private Game game(String groupId, String number) {
        Game game = games.get(groupId + " " + number);
        if (game == null) {
            game = new Game();
            game.groupId = groupId;
            game.number = number;
            Date now = new Date();
            game.date = new SimpleDateFormat("yyyy-MM-dd").format(now);
            game.created = new SimpleDateFormat("HH:mm").format(now);
            games.put(groupId + " " + number, game);
        }
        return game;
    }

    private String join(String userName, String groupName) {
        String groupId = null;
        for (Map.Entry<String, String> e : groups.entrySet()) {
            if (e.getValue().equals(groupName)) groupId = e.getKey();
        }
        if (groupId == null) {
            groupId = Integer.toString(nextId++);
            groups.put(groupId, groupName);
        }
        for (Map.Entry<String, Player> e : players.entrySet()) {
            if (e.getValue().name.equals(userName) && e.getValue().groupIds.contains(groupId)) {
                return e.getKey() + " " + groupId;
            }
        }
        Player player = new Player();
        player.name = userName;
        player.groupIds.add(groupId);
        String playerId = Integer.toString(nextId++);
        players.put(playerId, player);
        return playerId + " " + groupId;
    }

    // of a game's "done" records, the winner's
    private Map<String, String> winnerRecord(Game game) {
        Map<String, String> won = null;
        for (Map<String, String> r : results) {
            if (r.get("group_id").equals(game.groupId) && r.get("game").equals(game.number)
                    && r.get("state").equals("done") && (won == null || beats(r, won))) won = r;
        }
        return won;
    }

    // as GameActivity.determineWinner: fewer laps, then a higher score; a tie keeps the first sent
    private static boolean beats(Map<String, String> r, Map<String, String> won) {
        int lap = Integer.parseInt(r.get("lap")), wonLap = Integer.parseInt(won.get("lap"));
        return lap < wonLap || lap == wonLap && Integer.parseInt(r.get("score")) > Integer.parseInt(won.get("score"));
    }

    // games, then the sums of STATS over the player's game_done records; "" for a player with none
    private String userStats(String playerId, String groupId) {
        long[] sums = new long[STATS.length + 1];
        for (Map<String, String> r : results) {
            if (!r.get("player_id").equals(playerId) || (groupId != null && !r.get("group_id").equals(groupId))) continue;
            sums[0]++;
            for (int i = 0; i < STATS.length; i++) sums[i + 1] += Long.parseLong(r.get(STATS[i]));
        }
        if (sums[0] == 0) return "";
        StringBuilder line = new StringBuilder();
        for (long sum : sums) line.append(line.length() == 0 ? "" : " ").append(sum);
        return line.toString();
    }
}
