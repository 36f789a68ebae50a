// Stand-in for the shop's server: answers the app's two start-up calls on loopback, both computed
// from the catalogue in shopserver/catalogue.json (a category's product count is its own plus its
// descendants'). The navigation pagelet holds the website's menu as nested <ul> lists (roots, bold
// headings, their entries; empty categories left out); the category tree lists every category to
// the depth asked by "limit". Other paths answer 404.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class ShopServer {

    public static final String SITE = "/INTERSHOP/rest/WFS/ralnora-ralnoraRO-Site/-";
    public static final String PAGELET_PATH = SITE
            + "/cms/pagelets/cmp_tmp_header/app_sf_responsive_cm:slot.header.navigation.pagelet2-Slot";
    public static final String TREE_PATH = SITE + "/categories";

    private final JsonArray catalogue;
    private final HttpServer server;

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public ShopServer(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ShopServer.class.getResourceAsStream("/shopserver/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("categories");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        if (path.equals(PAGELET_PATH)) {
            body = pagelet();
        } else if (path.equals(TREE_PATH)) {
            body = tree(limit(exchange.getRequestURI().getQuery()));
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int limit(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("limit=")) {
                    return Integer.parseInt(pair.substring("limit=".length()));
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private static int count(JsonObject category) {
        int count = category.has("products") ? category.get("products").getAsInt() : 0;
        if (category.has("children")) {
            for (var child : category.getAsJsonArray("children")) {
                count += count(child.getAsJsonObject());
            }
        }
        return count;
    }

    private static JsonArray children(JsonObject category) {
        return category.has("children") ? category.getAsJsonArray("children") : new JsonArray();
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    private String tree(int limit) {
        JsonObject answer = new JsonObject();
        answer.add("elements", treeLevel(catalogue, "/categories", limit));
        return answer.toString();
    }

    private static JsonArray treeLevel(JsonArray categories, String parentUri, int depth) {
        JsonArray level = new JsonArray();
        for (var element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonObject node = new JsonObject();
            String name = category.get("name").getAsString();
            String uri = parentUri + "/" + slug(name);
            node.addProperty("name", name);
            node.addProperty("uri", uri);
            node.addProperty("onlineProductsCountInSubCategories", count(category));
            if (depth > 1 && children(category).size() > 0) {
                node.add("subCategories", treeLevel(children(category), uri, depth - 1));
            }
            level.add(node);
        }
        return level;
    }

    private String pagelet() {
        StringBuilder html = new StringBuilder("<ul class=\"main-menu\">");
        for (var root : catalogue) {
            JsonObject level0 = root.getAsJsonObject();
            if (count(level0) == 0) {
                continue;
            }
            String rootLink = "/list/" + slug(level0.get("name").getAsString());
            html.append("<li>").append(anchor(rootLink, level0.get("name").getAsString())).append("<ul>");
            for (var second : children(level0)) {
                JsonObject level1 = second.getAsJsonObject();
                if (count(level1) == 0) {
                    continue;
                }
                String headingLink = rootLink + "/" + slug(level1.get("name").getAsString());
                html.append("<li>").append(anchor(headingLink, "<strong>" + level1.get("name").getAsString() + "</strong>"));
                html.append("<ul>");
                for (var third : children(level1)) {
                    JsonObject level2 = third.getAsJsonObject();
                    if (count(level2) > 0) {
                        String name = level2.get("name").getAsString();
                        html.append("<li>").append(anchor(headingLink + "/" + slug(name), name)).append("</li>");
                    }
                }
                html.append("</ul></li>");
            }
            html.append("</ul></li>");
        }
        html.append("</ul>");

        JsonObject value = new JsonObject();
        value.addProperty("value", html.toString());
        JsonObject parameters = new JsonObject();
        parameters.add("HTML", value);
        JsonObject pagelet = new JsonObject();
        pagelet.addProperty("id", "slot.header.navigation.pagelet2-Slot");
        pagelet.add("configurationParameters", parameters);
        JsonArray pagelets = new JsonArray();
        pagelets.add(pagelet);
        JsonObject answer = new JsonObject();
        answer.add("pagelets", pagelets);
        return answer.toString();
    }

    private static String anchor(String href, String text) {
        return "<a href=\"" + href + "\">" + text + "</a>";
    }
}
