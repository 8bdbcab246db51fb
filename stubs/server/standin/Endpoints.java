// Stand-in for the app's backend (the real one can't be had here): what every group of endpoints
// shares: who is asking, the language, the answer envelope and skip/limit paging.
package standin;

import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import standin.Model.User;
import standin.Request.ApiException;

abstract class Endpoints {
    /** One endpoint: reads the request, answers the JSON body of a 200 answer or throws ApiException. */
    interface Handler {
        JsonObject handle(Request request);
    }

    final Store store;

    Endpoints(Store store) {
        this.store = store;
    }

    /** Adds this group's endpoints under "METHOD /path". */
    abstract void register(Map<String, Handler> routes);

    /** The signed-in user (a guest too); an unknown or missing token answers 401. */
    User user(Request request) {
        User user = store.userForToken(request.token);
        if (user == null) {
            throw new ApiException(401, "Your session has expired, please sign in again");
        }
        return user;
    }

    /** A registered (not guest) user; a guest is refused with the given reason. */
    User member(Request request, String guestMessage) {
        User user = user(request);
        if (user.guest) {
            throw new ApiException(400, guestMessage);
        }
        return user;
    }

    /** The user behind the token when there is one; endpoints open to all use it to personalise. */
    User viewer(Request request) {
        return store.userForToken(request.token);
    }

    Views views(Request request) {
        User viewer = viewer(request);
        String language = request.field("languageCode");
        if ((language == null || language.isBlank()) && viewer != null) {
            language = viewer.language;
        }
        return new Views(store, viewer, language);
    }

    /** The ApiResponse envelope: {statusCode, message, data}. */
    static JsonObject ok(String message, Object data) {
        return Json.obj("statusCode", 200, "message", message, "data", Json.of(data));
    }

    /** The items from "skip" on, at most "limit" of them (20 when not given). */
    static <T> List<T> page(List<T> items, Request request) {
        int skip = request.intParam("skip", 0);
        int limit = request.intParam("limit", 20);
        if (skip < 0 || limit < 1) {
            throw new ApiException(400, "skip must be 0 or more and limit 1 or more");
        }
        if (skip >= items.size()) {
            return List.of();
        }
        return items.subList(skip, Math.min(items.size(), skip + limit));
    }

    static boolean contains(String text, String query) {
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }
}
