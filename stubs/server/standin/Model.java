// Stand-in for the app's backend (the real one can't be had here): the data it works on.
// The seed file (seed.json) is read into these classes; what clients send is kept in them too.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
    private Model() {
    }

    /** The whole seed file. Times in it are relative to the moment the server starts. */
    static final class Seed {
        Map<String, Version> appVersion = new LinkedHashMap<>();
        ContestPoints contestPoints = new ContestPoints();
        List<Country> countries = new ArrayList<>();
        List<Player> players = new ArrayList<>();
        List<RankingType> rankingTypes = new ArrayList<>();
        List<RankingCategory> rankingCategories = new ArrayList<>();
        List<Ranking> rankings = new ArrayList<>();
        List<Tournament> tournaments = new ArrayList<>();
        List<Draw> draws = new ArrayList<>();
        List<Match> matches = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<News> news = new ArrayList<>();
        List<Post> posts = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Ad> ads = new ArrayList<>();
        List<Reason> reportReasons = new ArrayList<>();
        List<Contest> contests = new ArrayList<>();
        List<ContestAnswer> contestAnswers = new ArrayList<>();
        List<VideoPoint> videoPoints = new ArrayList<>();
        List<Prize> prizes = new ArrayList<>();
        Map<String, String> rules = new LinkedHashMap<>();
        Map<String, String> copyrights = new LinkedHashMap<>();
    }

    static final class Version {
        int latest;
        int minimum;
    }

    static final class ContestPoints {
        int correctAnswer = 10;
        int watchedVideo = 5;
    }

    static final class Country {
        String id;
        String name;
        String alpha2;
        String alpha3;
        String image;
    }

    static final class Player {
        String id;
        /** The federation's number, which the app sends as "player_id". */
        String playerId;
        String name;
        String gender;
        String country;
        String born;
        String height;
        String hand;
        String image;
        String profileUrl;
        String racket;
        String shoe;
        Map<String, String> careerWins = new LinkedHashMap<>();
        /** Per discipline (singles, doubles, mixed): "all" and "currentYear" blocks. */
        Map<String, Map<String, Map<String, String>>> career = new LinkedHashMap<>();
    }

    static final class RankingType {
        String id;
        String type;
        Map<String, String> names = new LinkedHashMap<>();
    }

    static final class RankingCategory {
        String id;
        String category;
        Map<String, String> names = new LinkedHashMap<>();
    }

    static final class Ranking {
        String type;
        String category;
        List<RankingEntry> entries = new ArrayList<>();
    }

    static final class RankingEntry {
        List<String> players = new ArrayList<>();
        String points;
        int change;
    }

    static final class Tournament {
        String id;
        String tournamentId;
        String name;
        int startDay;
        int endDay;
        String timezone;
        String image;
    }

    /** A knock-out draw: entrants in bracket order, scores of the played matches round by round. */
    static final class Draw {
        String id;
        String tournament;
        String event;
        int size;
        /**
         * Each entrant is a player id (a string), {name, country} for someone not in the player
         * list, or null for the empty side of a bye.
         */
        List<Object> entrants = new ArrayList<>();
        List<String> results = new ArrayList<>();
    }

    static final class Match {
        String id;
        String tournament;
        String event;
        String round;
        String court;
        int startMinutes;
        /** UPCOMING, LIVE or FINISHED. */
        String status;
        List<String> team1 = new ArrayList<>();
        List<String> team2 = new ArrayList<>();
        /** Points per game, team 1 first: [[21, 18], [9, 11]]. */
        List<int[]> games = new ArrayList<>();
        String serving;
        String draw;

        // kept at run time
        transient long startMillis;
        transient long endMillis;
        transient Set<String> followers = new LinkedHashSet<>();
    }

    static final class User {
        String id;
        String email;
        String password;
        String socialType;
        String socialId;
        String userName;
        String country;
        String born;
        String language;
        boolean emailVerified;
        List<String> favCountries = new ArrayList<>();
        List<String> favPlayers = new ArrayList<>();
        /** A path under the image host, or the full address of an uploaded picture. */
        String image;

        // kept at run time
        transient boolean guest;
        transient boolean deleted;
        transient String deviceId;
        transient Long dateOfBirth;
        transient long createdMillis;
        transient Set<String> bellPlayers = new LinkedHashSet<>();
        transient Map<String, Boolean> notifications = new LinkedHashMap<>();
    }

    static final class News {
        String id;
        String title;
        String provider;
        String link;
        String image;
        String logo;
        int minutesAgo;
        boolean pinned;
        String language;
    }

    static final class Post {
        String id;
        String type;
        String source;
        String sourceNew;
        String userName;
        String userImage;
        String title;
        String postLink;
        String postLinkOriginal;
        String fileType;
        String videoLink;
        String image;
        int[] imageSize;
        int minutesAgo;
        int likes;
        boolean canComment;

        transient Set<String> likedBy = new LinkedHashSet<>();
    }

    static final class Comment {
        String id;
        String post;
        String user;
        /** The comment this one replies to; null for a comment on the post itself. */
        String replyTo;
        String text;
        int minutesAgo;
        Set<String> likes = new LinkedHashSet<>();
        Set<String> dislikes = new LinkedHashSet<>();

        transient long createdMillis;
        transient long updatedMillis;
        transient Map<String, String> reports = new LinkedHashMap<>();
    }

    static final class Ad {
        String id;
        String title;
        String description;
        String link;
        String image;
        boolean active;
        int minutesAgo;
    }

    static final class Reason {
        String id;
        Map<String, String> names = new LinkedHashMap<>();
    }

    static final class Contest {
        String id;
        String tournament;
        List<String> matches = new ArrayList<>();
        int startMinutes;
        int windowCloseMinutes;
        int resultMinutes;
        String image;
        Map<String, String> names = new LinkedHashMap<>();
    }

    static final class ContestAnswer {
        String user;
        String contest;
        int minutesAgo;
        /** Match id to the picked team, "team_1" or "team_2". */
        Map<String, String> answers = new LinkedHashMap<>();

        transient long millis;
    }

    static final class VideoPoint {
        String user;
        String contest;
        int minutesAgo;

        transient long millis;
    }

    static final class Prize {
        String id;
        String image;
        Map<String, String> names = new LinkedHashMap<>();
    }

    /** A profile picture sent by a client. */
    static final class Upload {
        final byte[] bytes;
        final String contentType;

        Upload(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }
}
