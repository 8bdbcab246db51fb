// Stand-in for the app's backend (the real one can't be had here): the REST side of the port.
// netty-socketio hands on every HTTP request that is not for /socket.io; this handler parses it
// (query, form-urlencoded, multipart or JSON body, bearer token), runs the endpoint with the store
// locked and writes the JSON answer. Error answers are {"statusCode": <code>, "message": "..."}.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import standin.Model.Upload;
import standin.Request.ApiException;

final class RestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
    private static final String UPLOADS = "/uploads/";

    private final Store store;
    private final Map<String, Endpoints.Handler> routes;

    RestHandler(Store store, Map<String, Endpoints.Handler> routes) {
        this.store = store;
        this.routes = routes;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest http) {
        FullHttpResponse response;
        try {
            Request request = parse(http);
            if (request.method.equals("GET") && request.path.startsWith(UPLOADS)) {
                response = upload(request.path.substring(UPLOADS.length()));
            } else {
                Endpoints.Handler handler = routes.get(request.method + " " + request.path);
                if (handler == null) {
                    throw new ApiException(404, "No endpoint " + request.method + " " + request.path);
                }
                JsonObject body;
                synchronized (store) {
                    body = handler.handle(request);
                }
                response = json(HttpResponseStatus.OK, body);
            }
        } catch (ApiException e) {
            response = json(HttpResponseStatus.valueOf(e.status), Json.obj("statusCode", e.status, "message", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = json(HttpResponseStatus.INTERNAL_SERVER_ERROR,
                    Json.obj("statusCode", 500, "message", "The server failed: " + e));
        }
        boolean keepAlive = HttpUtil.isKeepAlive(http);
        HttpUtil.setKeepAlive(response, keepAlive);
        if (keepAlive) {
            ctx.writeAndFlush(response);
        } else {
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    private Request parse(FullHttpRequest http) {
        QueryStringDecoder query = new QueryStringDecoder(http.uri());
        Request request = new Request(http.method().name(), query.path());
        query.parameters().forEach((name, values) -> request.params.put(name, values.get(0)));

        String authorization = http.headers().get(HttpHeaderNames.AUTHORIZATION);
        if (authorization != null) {
            String value = authorization.trim();
            request.token = value.regionMatches(true, 0, "bearer ", 0, 7) ? value.substring(7).trim() : value;
        }
        String host = http.headers().get(HttpHeaderNames.HOST);
        request.origin = "http://" + (host != null ? host : "127.0.0.1");

        String type = http.headers().get(HttpHeaderNames.CONTENT_TYPE, "").toLowerCase();
        if (type.startsWith("application/json")) {
            String text = http.content().toString(StandardCharsets.UTF_8);
            if (!text.isBlank()) {
                try {
                    JsonElement body = JsonParser.parseString(text);
                    if (!body.isJsonObject()) {
                        throw new ApiException(400, "The body must be a JSON object");
                    }
                    request.body = body.getAsJsonObject();
                } catch (JsonParseException e) {
                    throw new ApiException(400, "The body is not valid JSON");
                }
            }
        } else if (http.method().equals(HttpMethod.POST)
                && (type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/form-data"))) {
            readForm(http, request);
        }
        return request;
    }

    /** Form fields go to params, file parts to files. */
    private static void readForm(FullHttpRequest http, Request request) {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), http);
        try {
            for (InterfaceHttpData data : decoder.getBodyHttpDatas()) {
                if (data instanceof FileUpload) {
                    FileUpload file = (FileUpload) data;
                    request.files.put(file.getName(), new Upload(file.get(), file.getContentType()));
                } else if (data instanceof Attribute) {
                    request.params.put(data.getName(), ((Attribute) data).getValue());
                }
            }
        } catch (IOException | HttpPostRequestDecoder.ErrorDataDecoderException e) {
            throw new ApiException(400, "The form could not be read: " + e.getMessage());
        } finally {
            decoder.destroy();
        }
    }

    private FullHttpResponse upload(String id) {
        Upload upload;
        synchronized (store) {
            upload = store.uploads.get(id);
        }
        if (upload == null) {
            throw new ApiException(404, "No such picture");
        }
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(upload.bytes));
        String type = upload.contentType == null ? "application/octet-stream" : upload.contentType;
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, upload.bytes.length);
        return response;
    }

    private static FullHttpResponse json(HttpResponseStatus status, JsonObject body) {
        byte[] bytes = Json.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, HttpHeaderValues.APPLICATION_JSON + "; charset=utf-8");
        response.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
        return response;
    }
}
