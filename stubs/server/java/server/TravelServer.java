// Stand-in for the app's API server (net.ApiClient's URL, the share and static page hosts): an HTTP
// server on 127.0.0.1 that answers the app's api/... paths in the envelopes the app parses, from data
// held in memory (Store, seeded from stubs/server/seed.json), and serves uploaded files and seed
// media as <base URL>files/<name>. Controllers register their paths through route/openRoute.
// Start in-process with TravelServer.start(port) (0 = a free port), or from main with a port
// argument; the app is pointed at it by -Dtravel.server=<base URL>.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TravelServer {

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static class Route {
        final boolean open;
        final Handler handler;

        Route(boolean open, Handler handler) {
            this.open = open;
            this.handler = handler;
        }
    }

    private final Store store;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();

    private TravelServer(Store store, int port) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "travel-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
    }

    public static TravelServer start(int port) throws IOException {
        Store store = Store.load(new File(System.getProperty("server.seed", "stubs/server/seed.json")));
        TravelServer server = new TravelServer(store, port);
        UserController.register(server);
        FileController.register(server);
        ParamConfigController.register(server);
        ArticleController.register(server);
        CommonQuestionController.register(server);
        UserAccountController.register(server);
        ShoppingCarController.register(server);
        OrderController.register(server);
        DepositController.register(server);
        ChargeController.register(server);
        ConsumerRecordController.register(server);
        WithdrawController.register(server);
        InvitationController.register(server);
        CircleController.register(server);
        PostController.register(server);
        CommentController.register(server);
        PraiseController.register(server);
        MessageController.register(server);
        FriendsController.register(server);
        TravelAchievementController.register(server);
        UserTravelController.register(server);
        RealNameCheckController.register(server);
        CityController.register(server);
        ScenicController.register(server);
        ScenicRouteController.register(server);
        AttractionsController.register(server);
        AttractionPropertyController.register(server);
        MyselfAttractionController.register(server);
        HomeController.register(server);
        GuidePackageController.register(server);
        RecommondController.register(server);
        NearbyController.register(server);
        UserFindController.register(server);
        GradeController.register(server);
        ShareController.register(server);
        ImRelay.register(server.http, ryToken -> {
            synchronized (store) {
                Store.User user = store.userByRyToken(ryToken);
                return user == null ? null : String.valueOf(user.userId);
            }
        });
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        TravelServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public Store store() {
        return store;
    }

    // the URL on this server of a stored file name; full URLs (e.g. sent by the app) stay as they are
    public String url(String nameOrUrl) {
        if (nameOrUrl == null || nameOrUrl.isEmpty() || nameOrUrl.contains("://")) {
            return nameOrUrl;
        }
        return getBaseUrl() + "files/" + nameOrUrl;
    }

    // the last SMS code sent to a mobile, or null
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.codes.get(mobile);
        }
    }

    // paths that need a valid Token; a path ending with "/" is a prefix
    public void route(String path, Handler handler) {
        routes.put(path, new Route(false, handler));
    }

    // paths the app calls without a token (or before login)
    public void openRoute(String path, Handler handler) {
        routes.put(path, new Route(true, handler));
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route == null) {
            int slash = path.indexOf('/');
            while (route == null && slash >= 0) {
                route = routes.get(path.substring(0, slash + 1));
                slash = path.indexOf('/', slash + 1);
            }
        }
        return route;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Route route = find(path);
            if (route == null) {
                reply = Reply.notFound();
            } else {
                byte[] body = read(exchange.getRequestBody());
                String token = exchange.getRequestHeaders().getFirst("Token");
                synchronized (store) {
                    Store.User user = token == null || token.isEmpty() ? null : store.userByToken(token);
                    if (!route.open && (token == null || token.isEmpty())) {
                        reply = Reply.fail(401, "请携带 token 令牌");
                    } else if (!route.open && user == null) {
                        reply = Reply.fail(401, "token没有通过校验");
                    } else {
                        Call call = new Call(this, path, exchange.getRequestURI().getRawQuery(), body,
                                exchange.getRequestHeaders().getFirst("Content-Type"), user, token);
                        try {
                            reply = route.handler.handle(call);
                        } catch (Call.Failure failure) {
                            reply = Reply.fail(failure.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.fail(500, "服务器异常");
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, head ? -1 : reply.bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
