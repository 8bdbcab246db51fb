// Stand-in for the app's backend (the real one can't be had here), for running and testing the app.
// One port on 127.0.0.1 serves both the REST API (/user/...) and the socket.io live-score channel
// (/socket.io, Engine.IO v3, the protocol of the app's socket.io client 1.x). It loads seed.json at
// start and keeps what clients send in memory.
//
//   java -cp <test classes>:<class path> standin.StandInServer <port>     (0 = any free port)
//
// prints "listening on <port>" once ready and serves until killed.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelPipeline;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer {
    private static final int MAX_BODY_BYTES = 16 * 1024 * 1024;

    private StandInServer() {
    }

    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + port);
        System.out.flush();
    }

    /** Starts a server with fresh seed data on 127.0.0.1 and answers its port (port 0 = any free one). */
    public static int start(int port) {
        Store store;
        try (InputStream seed = StandInServer.class.getResourceAsStream("seed.json")) {
            if (seed == null) {
                throw new IllegalStateException("standin/seed.json is not on the class path");
            }
            store = Store.load(seed, System.currentTimeMillis());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        Map<String, Endpoints.Handler> routes = new HashMap<>();
        new AccountApi(store).register(routes);
        new FeedApi(store).register(routes);
        new MatchApi(store).register(routes);
        new ContestApi(store).register(routes);

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(MAX_BODY_BYTES);
        // a restart on the same port must not wait for the old connections' TIME_WAIT
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                // before the handler that answers 400 to every request socket.io did not take
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new RestHandler(store, routes));
            }
        });
        LiveScores liveScores = new LiveScores(store);
        liveScores.attach(server);

        ChannelFuture bound = (ChannelFuture) server.startAsync().awaitUninterruptibly();
        if (!bound.isSuccess()) {
            server.stop();
            throw new IllegalStateException("Could not listen on 127.0.0.1:" + port, bound.cause());
        }
        liveScores.start();
        return ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }
}
