// Stand-in for the app's backend (the real one can't be had here): app version, accounts,
// sessions, profile, profile picture and notification settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import standin.Model.Upload;
import standin.Model.User;
import standin.Model.Version;
import standin.Request.ApiException;

final class AccountApi extends Endpoints {
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final List<String> SOCIAL_TYPES = List.of("GOOGLE", "FACEBOOK");

    AccountApi(Store store) {
        super(store);
    }

    @Override
    void register(Map<String, Handler> routes) {
        routes.put("GET /user/AppVersion", this::appVersion);
        routes.put("POST /user/signup", this::signUp);
        routes.put("POST /user/login", this::login);
        routes.put("POST /user/GuestSignup", this::guestSignUp);
        routes.put("POST /user/logout", this::logout);
        routes.put("POST /user/deleteAccount", this::deleteAccount);
        routes.put("POST /user/resendVerifyEmail", this::resendVerifyEmail);
        routes.put("POST /user/forgotPassword", this::forgotPassword);
        routes.put("GET /user/getProfile", this::getProfile);
        routes.put("POST /user/updateProfile", this::updateProfile);
        routes.put("POST /user/uploadProfileImage", this::uploadProfileImage);
        routes.put("POST /user/NotificationSettings", this::notificationSettings);
    }

    /** Compares the app's version code with the latest and the minimum one for its platform. */
    private JsonObject appVersion(Request request) {
        String deviceType = request.required("deviceType").toUpperCase();
        Version version = store.seed.appVersion.get(deviceType);
        if (version == null) {
            throw new ApiException(400, "Unknown device type " + deviceType);
        }
        int current = request.intParam("currentVersion", -1);
        if (current < 0) {
            throw new ApiException(400, "currentVersion is required");
        }
        String app = current < version.minimum ? "FORCE_UPDATE"
                : current < version.latest ? "NORMAL_UPDATE" : "NO_UPDATE";
        return ok("App version checked", Json.obj("app", app));
    }

    private JsonObject signUp(Request request) {
        JsonObject body = request.body();
        String type = Json.string(body, "type");
        User user = new User();
        if (type != null && SOCIAL_TYPES.contains(type.toUpperCase())) {
            String socialId = required(body, "socialId");
            if (store.userBySocial(type, socialId) != null) {
                throw new ApiException(400, "This account is already registered, please sign in");
            }
            user.socialType = type.toUpperCase();
            user.socialId = socialId;
            String email = Json.string(body, "email");
            user.email = email == null || email.isBlank() ? null : email;
            user.emailVerified = true;
        } else {
            user.email = required(body, "email");
            if (!EMAIL.matcher(user.email).matches()) {
                throw new ApiException(400, "Please enter a valid e-mail address");
            }
            user.password = required(body, "password");
            if (user.password.length() < 6 || user.password.length() > 20) {
                throw new ApiException(400, "The password must have 6 to 20 characters");
            }
        }
        if (user.email != null && store.userByEmail(user.email) != null) {
            throw new ApiException(400, "An account with this e-mail already exists");
        }
        user.userName = required(body, "userName");
        user.id = store.newId("user");
        user.createdMillis = store.now();
        user.language = language(body);
        user.deviceId = Json.string(body, "deviceToken");
        user.favCountries = countryIds(body.get("favCountries"));
        user.favPlayers = playerIds(body.get("favPlayers"));
        applyProfileFields(user, body);
        store.users.put(user.id, user);
        return ok("Your account has been created", new Views(store, user, user.language).profile(user, store.newToken(user)));
    }

    /** E-mail and password, or a social login (type GOOGLE or FACEBOOK with its socialId). */
    private JsonObject login(Request request) {
        JsonObject body = request.body();
        String type = Json.string(body, "type");
        User user;
        if (type != null && SOCIAL_TYPES.contains(type.toUpperCase())) {
            String socialId = required(body, "socialId");
            user = store.userBySocial(type, socialId);
            if (user == null) {
                throw new ApiException(400, "No account is linked to this social login, please sign up");
            }
        } else {
            String email = required(body, "email");
            String password = required(body, "password");
            user = store.userByEmail(email);
            if (user == null) {
                throw new ApiException(400, "No account exists with this e-mail");
            }
            if (user.password == null) {
                throw new ApiException(400, "This account signs in with a social login");
            }
            if (!user.password.equals(password)) {
                throw new ApiException(400, "The password is incorrect");
            }
        }
        if (Json.string(body, "languageCode") != null) {
            user.language = Json.string(body, "languageCode");
        }
        if (Json.string(body, "deviceToken") != null) {
            user.deviceId = Json.string(body, "deviceToken");
        }
        return ok("Signed in", new Views(store, user, user.language).profile(user, store.newToken(user)));
    }

    /** A guest session that keeps the favourite countries and players chosen while onboarding. */
    private JsonObject guestSignUp(Request request) {
        JsonObject body = request.body();
        User guest = new User();
        guest.id = store.newId("guest");
        guest.guest = true;
        guest.createdMillis = store.now();
        guest.language = language(body);
        guest.deviceId = Json.string(body, "deviceId");
        guest.favCountries = countryIds(body.get("favCountries"));
        guest.favPlayers = playerIds(body.get("favPlayers"));
        store.users.put(guest.id, guest);
        String token = store.newToken(guest);
        Views views = new Views(store, guest, guest.language);
        List<JsonObject> countries = new ArrayList<>();
        guest.favCountries.forEach(id -> countries.add(views.countryWithNameList(store.countries.get(id))));
        List<JsonObject> players = new ArrayList<>();
        guest.favPlayers.forEach(id -> players.add(views.guestFavouritePlayer(store.players.get(id))));
        return ok("Guest session started", Json.obj("_id", guest.id, "acessToken", token, "deviceId", guest.deviceId,
                "random", token.substring(0, 8), "favCountries", countries, "favPlayers", players, "__v", 0));
    }

    /** Ends the session of the token sent. */
    private JsonObject logout(Request request) {
        User user = user(request);
        store.tokens.remove(request.token);
        if (user.deviceId != null && user.deviceId.equals(request.field("deviceToken"))) {
            user.deviceId = null;
        }
        return Json.obj("statusCode", 200, "message", "Signed out", "data", true);
    }

    private JsonObject deleteAccount(Request request) {
        User user = user(request);
        user.deleted = true;
        store.dropTokens(user);
        for (Model.Match m : store.matches.values()) {
            m.followers.remove(user.id);
        }
        return ok("Your account has been deleted", new Views(store, null, user.language).profile(user, null));
    }

    private JsonObject resendVerifyEmail(Request request) {
        User user = user(request);
        if (user.email == null) {
            throw new ApiException(400, "There is no e-mail address on this account");
        }
        if (user.emailVerified) {
            throw new ApiException(400, "Your e-mail address is already verified");
        }
        return ok("A verification link has been sent to " + user.email, views(request).profile(user, null));
    }

    private JsonObject forgotPassword(Request request) {
        String email = request.required("email");
        User user = store.userByEmail(email);
        if (user == null) {
            throw new ApiException(400, "No account exists with this e-mail");
        }
        if (user.password == null) {
            throw new ApiException(400, "This account signs in with a social login, it has no password");
        }
        return Json.obj("statusCode", 200, "message", "Instructions to reset your password have been sent to " + email,
                "data", true);
    }

    private JsonObject getProfile(Request request) {
        User user = user(request);
        return ok("Profile", views(request).profile(user, null));
    }

    /** Changes what the body names; an empty favourites list leaves the favourites as they are. */
    private JsonObject updateProfile(Request request) {
        User user = user(request);
        JsonObject body = request.body();
        List<String> countries = countryIds(body.get("favCountries"));
        if (!countries.isEmpty()) {
            user.favCountries = countries;
        }
        List<String> players = playerIds(body.get("favPlayers"));
        if (!players.isEmpty()) {
            user.favPlayers = players;
        }
        if (Json.string(body, "languageCode") != null) {
            user.language = Json.string(body, "languageCode");
        }
        if (body.has("userName")) {
            String name = Json.string(body, "userName");
            if (name == null || name.isBlank()) {
                throw new ApiException(400, "userName can't be empty");
            }
            user.userName = name.trim();
        }
        applyProfileFields(user, body);
        return ok("Your profile has been updated", new Views(store, user, user.language).profile(user, null));
    }

    /** dob (epoch ms), country (an id) and image (an Image) of a sign-up or profile update. */
    private void applyProfileFields(User user, JsonObject body) {
        JsonElement dob = body.get("dob");
        if (dob != null && !dob.isJsonNull()) {
            user.dateOfBirth = dob.getAsLong();
        }
        String country = Json.string(body, "country");
        if (country != null) {
            if (!store.countries.containsKey(country)) {
                throw new ApiException(400, "Unknown country " + country);
            }
            user.country = country;
        }
        JsonElement image = body.get("image");
        if (image != null && image.isJsonObject()) {
            String original = Json.string(image.getAsJsonObject(), "original");
            if (original != null) {
                user.image = original;
            }
        }
    }

    /** Keeps the picture (part "image") and answers the Image that points at it. */
    private JsonObject uploadProfileImage(Request request) {
        Upload upload = request.files.get("image");
        if (upload == null || upload.bytes.length == 0) {
            throw new ApiException(400, "image is required");
        }
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(upload.bytes));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null) {
            throw new ApiException(400, "The file is not a picture");
        }
        String id = store.newId("upload");
        store.uploads.put(id, upload);
        String url = request.origin + "/uploads/" + id;
        return ok("Picture uploaded", Json.obj("thumbnail", url, "original", url,
                "dimensions", List.of(picture.getWidth(), picture.getHeight())));
    }

    private JsonObject notificationSettings(Request request) {
        User user = user(request);
        JsonObject body = request.body();
        for (String flag : Views.NOTIFICATION_FLAGS) {
            JsonElement value = body.get(flag);
            if (value != null && !value.isJsonNull()) {
                user.notifications.put(flag, value.getAsBoolean());
            }
        }
        return ok("Notification settings saved", views(request).notifications(user));
    }

    // ---- helpers

    private static String required(JsonObject body, String key) {
        String value = Json.string(body, key);
        if (value == null || value.isBlank()) {
            throw new ApiException(400, key + " is required");
        }
        return value.trim();
    }

    private static String language(JsonObject body) {
        String language = Json.string(body, "languageCode");
        return language == null || language.isBlank() ? "en" : language;
    }

    private List<String> countryIds(JsonElement ids) {
        List<String> list = ids(ids);
        for (String id : list) {
            if (!store.countries.containsKey(id)) {
                throw new ApiException(400, "Unknown country " + id);
            }
        }
        return list;
    }

    /** Player ids, by _id or player_id; stored as _id. */
    private List<String> playerIds(JsonElement ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids(ids)) {
            Model.Player player = store.player(id);
            if (player == null) {
                throw new ApiException(400, "Unknown player " + id);
            }
            if (!list.contains(player.id)) {
                list.add(player.id);
            }
        }
        return list;
    }

    private static List<String> ids(JsonElement ids) {
        List<String> list = new ArrayList<>();
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : (JsonArray) ids) {
                if (!id.isJsonNull() && !id.getAsString().isBlank() && !list.contains(id.getAsString())) {
                    list.add(id.getAsString());
                }
            }
        }
        return list;
    }
}
