// Stand-in for the app's backend (the real one can't be had here): one parsed HTTP request.
// Query and form fields are merged into params; a JSON body is kept as an object; multipart file
// parts are kept by part name.
package standin;

import com.google.gson.JsonObject;
import java.util.LinkedHashMap;
import java.util.Map;
import standin.Model.Upload;

final class Request {
    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    JsonObject body;
    /** The token of an "authorization: bearer <token>" header, or null. */
    String token;
    /** scheme://host:port the client used, for addresses that point back at this server. */
    String origin;

    Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    String param(String name) {
        return params.get(name);
    }

    /** A field of the query or form, else of the JSON body. */
    String field(String name) {
        String value = params.get(name);
        return value != null ? value : Json.string(body, name);
    }

    String required(String name) {
        String value = field(name);
        if (value == null || value.isBlank()) {
            throw new ApiException(400, name + " is required");
        }
        return value.trim();
    }

    int intParam(String name, int fallback) {
        String value = field(name);
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException(400, name + " must be a number");
        }
    }

    JsonObject body() {
        if (body == null) {
            throw new ApiException(400, "A JSON body is required");
        }
        return body;
    }

    /** An error answer: the HTTP status and the message the app shows. */
    static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        ApiException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
