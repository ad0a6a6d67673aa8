/*
 * Stand-in for the servers the app reads and that can't be had here: the config page
 * (https://app-config.example/topic), the blogger page (https://vk.com/<page>), the two recipe
 * sites named in the config (https://recipes-pvr.example in the "pvr" page structure,
 * https://recipes-1000.example in the "1000" one) and the video thumbnails (img.youtube.com).
 * One HTTPS server on 127.0.0.1:443 answers for every host (the JVM's hosts file points them
 * here, the key is target/stubs/keystore.jks, the same file as the trust store); each page is
 * rendered from the data files in stubs/server. Every picture is one placeholder image, drawn once.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class StubServer {
    static final String PVR = "recipes-pvr.example", K1000 = "recipes-1000.example";
    static final int PAGE = 10;
    /* Robolectric loads this class once per sandbox; the server and the overrides live in the
       JVM-wide system properties so that every copy of the class sees the same ones. */
    static final String KEY = "host.StubServer", OVERRIDES = "host.StubServer.overrides";

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(KEY) != null) {
                return;
            }
            try {
                String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs/keystore.jks");
                char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore keyStore = KeyStore.getInstance("JKS");
                try (InputStream in = new FileInputStream(store)) {
                    keyStore.load(in, password);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, password);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(keys.getKeyManagers(), null, null);
                HttpsServer server = bind();
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.createContext("/", StubServer::handle);
                server.start();
                System.getProperties().put(KEY, server);
                System.getProperties().putIfAbsent(OVERRIDES, new ConcurrentHashMap<String, String>());
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server can't start on port 443", e);
            }
        }
    }

    /** Binds port 443 of the address the hosts file gives (127.0.0.1 unless STUB_ADDRESS named another
        when it was made); while another process holds it (another run), waits up to 5 minutes. */
    static HttpsServer bind() throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpsServer.create(new InetSocketAddress(InetAddress.getByName(PVR), 443), 50);
            } catch (BindException e) {
                if (attempt >= 600) {
                    throw e;
                }
                if (attempt == 0) {
                    System.out.println("stand-in server: port 443 is taken by another process, waiting");
                }
                Thread.sleep(500); // counted, not timed: Robolectric's sandbox fakes the clock
            }
        }
    }

    /** Replaces a data file's text (e.g. "config.txt"), or a whole page (e.g. "recipes-pvr.example/recipe/olivie"),
        until {@link #reset()}; for tests. */
    public static void override(String file, String text) {
        start();
        overrides().put(file, text);
    }

    public static void reset() {
        start();
        overrides().clear();
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> overrides() {
        return (Map<String, String>) System.getProperties().get(OVERRIDES);
    }

    /** The data file's lines, without the "//" comments. */
    static List<String> data(String file) throws IOException {
        String text = overrides().get(file);
        if (text == null) {
            text = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server"), file)),
                    StandardCharsets.UTF_8);
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\r?\n", -1)) {
            if (!line.startsWith("//")) {
                lines.add(line);
            }
        }
        return lines;
    }

    // ---- requests ----

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
                    .toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String page;
            if (path.endsWith(".png") && path.startsWith("/img/") || path.endsWith(".png") && host.equals("vk.com")
                    || host.equals("img.youtube.com") && path.startsWith("/vi/")) {
                // Every matching picture request gets the same cached PNG with an image/png type,
                // whatever the id or extension asked for; img.youtube.com thumbnails on the real
                // service are JPEG images that differ per video.
                send(exchange, 200, "image/png", picture());
                return;
            }
            if ((page = overrides().get(host + path)) != null) {
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (host) {
                case "app-config.example":
                    page = path.equals("/topic") ? configPage() : null;
                    break;
                case "vk.com":
                    page = bloggerPage(path.substring(1), number(query.get("page")));
                    break;
                case PVR:
                case K1000:
                    page = sitePage(host, path, query);
                    break;
                default:
                    page = null;
            }
            if (page == null) {
                send(exchange, 404, "text/html; charset=utf-8", "<html><body><h1>404</h1></body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return s.trim();
        }
    }

    static int number(String s) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>\n<body>\n"
                + body + "</body></html>\n";
    }

    // ---- the placeholder picture ----

    static byte[] picture() throws IOException {
        byte[] png = (byte[]) System.getProperties().get(KEY + ".png");
        if (png == null) {
            // A plate: a light circle on a warm background.
            int w = 160, h = 120;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double dx = x + 0.5 - w / 2.0, dy = y + 0.5 - h / 2.0;
                    image.setRGB(x, y, dx * dx + dy * dy <= 45 * 45 ? 0xF3EEE4 : 0xD9824B);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            System.getProperties().put(KEY + ".png", png);
        }
        return png;
    }

    // ---- the config page ----

    static String configPage() throws IOException {
        String text = String.join("\n", data("config.txt")).trim();
        return html("topic", "<div class=\"bp_info\">\n<div class=\"bp_title\">topic</div>\n<div class=\"bp_text\">"
                + esc(text).replace("\n", "<br>\n") + "</div>\n</div>\n");
    }

    // ---- the blogger page ----

    static String bloggerPage(String name, int page) throws IOException {
        // The page name is the one the config gives the app (field 3 of its blogger block).
        String config = String.join("\n", data("config.txt"));
        if (!name.equals(config.split("~~")[2].split("##")[3].trim())) {
            return null;
        }
        String bloggerName = "", categories = "";
        List<String[]> entries = new ArrayList<>();
        for (String line : data("blogger.txt")) {
            if (line.startsWith("name:")) {
                bloggerName = line.substring(5).trim();
            } else if (line.startsWith("categories:")) {
                categories = line.substring(11).trim();
            } else if (line.contains("|")) {
                entries.add(line.split("\\s*\\|\\s*"));
            }
        }
        int pages = Math.max(1, (entries.size() + 19) / 20);
        if (page > pages) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        b.append("<div class=\"bp_content\">\n<h2 class=\"bp_title\">").append(esc(bloggerName)).append("</h2>\n");
        b.append("<div class=\"bp_header\"><div class=\"bp_cover\"><div class=\"bp_cover_img\" style=\"background-image: url(https://vk.com/images/")
                .append(esc(name)).append("_cover.png)\"></div></div></div>\n");
        List<String> posts = new ArrayList<>();
        if (page == 1) {
            posts.add("CAT--" + categories);
        }
        for (String[] e : entries.subList((page - 1) * 20, Math.min(entries.size(), page * 20))) {
            posts.add("ytID:" + e[0] + "~~" + e[1] + "~~" + e[2] + (e.length > 3 && e[3].equals("NEW") ? " NEW" : ""));
        }
        if (page < pages) {
            posts.add("nextPage~~" + name + "?page=" + (page + 1));
        }
        for (int i = 0; i < posts.size(); i++) {
            b.append(i == 0 ? "" : "/////\n").append("<div class=\"bp_post\">").append(esc(posts.get(i))).append("</div>\n");
        }
        return html(bloggerName, b.append("</div>\n").toString());
    }

    // ---- the recipe sites ----

    static final class Recipe {
        String id, title, about, tip = "";
        List<String> categories, ingredients = new ArrayList<>(), steps = new ArrayList<>();
    }

    static List<Recipe> recipes() throws IOException {
        List<Recipe> list = new ArrayList<>();
        Recipe r = null;
        for (String line : data("recipes.txt")) {
            if (line.isBlank()) {
                r = null;
            } else if (r == null) {
                String[] head = line.split("\\|");
                r = new Recipe();
                r.id = head[0].trim();
                r.categories = Arrays.asList(head[1].trim().split("\\s+"));
                r.title = head[2].trim();
                list.add(r);
            } else if (line.startsWith("+ ")) {
                r.ingredients.add(line.substring(2).trim());
            } else if (line.startsWith("> ")) {
                r.steps.add(line.substring(2).trim());
            } else if (line.startsWith("* ")) {
                r.tip = line.substring(2).trim();
            } else {
                r.about = line.trim();
            }
        }
        return list;
    }

    /** slug -> label, and each pvr menu heading's slug -> its sub-entries' slugs. */
    static Map<String, String> categories(Map<String, List<String>> headings) throws IOException {
        Map<String, String> labels = new LinkedHashMap<>();
        String heading = null;
        for (String line : data("categories.txt")) {
            if (line.isBlank()) {
                continue;
            }
            String[] parts = line.split("\\|");
            String slug = parts[0].trim();
            labels.put(slug, parts[1].trim());
            if (Character.isWhitespace(line.charAt(0)) && heading != null) {
                headings.get(heading).add(slug);
            } else {
                heading = slug;
                headings.put(slug, new ArrayList<>(List.of(slug)));
            }
        }
        return labels;
    }

    static String sitePage(String host, String path, Map<String, String> query) throws IOException {
        boolean pvr = host.equals(PVR);
        List<Recipe> all = recipes();
        Map<String, List<String>> headings = new LinkedHashMap<>();
        Map<String, String> labels = categories(headings);
        String[] parts = path.split("/");
        String kind = parts.length > 1 ? parts[1] : "", arg = parts.length > 2 ? parts[2] : "";
        if (parts.length > 3) {
            return null;
        }
        int page = number(query.get("page"));
        String title, link;
        Predicate<Recipe> filter;
        if (kind.isEmpty()) {
            title = pvr ? "Новые рецепты" : "Свежие рецепты";
            link = "/?";
            filter = r -> true;
        } else if (kind.equals(pvr ? "category" : "catalog") && labels.containsKey(arg)) {
            title = labels.get(arg);
            link = path + "?";
            Set<String> slugs = Set.copyOf(pvr && headings.containsKey(arg) ? headings.get(arg) : List.of(arg));
            filter = r -> r.categories.stream().anyMatch(slugs::contains);
        } else if (kind.equals("search") && arg.isEmpty()) {
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            title = "Поиск: " + q;
            link = "/search?q=" + URLEncoder.encode(q, StandardCharsets.UTF_8) + "&";
            filter = r -> !q.isEmpty() && r.title.toLowerCase(Locale.ROOT).contains(q);
        } else if (kind.equals(pvr ? "recipe" : "recipes")) {
            for (Recipe r : all) {
                if (r.id.equals(arg)) {
                    return pvr ? pvrRecipe(r, labels, headings) : recipe1000(r);
                }
            }
            return null;
        } else {
            return null;
        }
        List<Recipe> found = new ArrayList<>();
        for (Recipe r : all) {
            if (filter.test(r)) {
                found.add(r);
            }
        }
        int pages = Math.max(1, (found.size() + PAGE - 1) / PAGE);
        if (page > pages) {
            return null;
        }
        List<Recipe> shown = found.subList((page - 1) * PAGE, Math.min(found.size(), page * PAGE));
        return pvr ? pvrList(title, shown, link, page, pages, labels, headings)
                : list1000(title, shown, link, page, pages);
    }

    static String picture(String host, String id) {
        return "//" + host + "/img/" + id + ".png";
    }

    // The pvr structure: .recipe_list > .recipe_list > .recipe items, a pager, the floatingMenu.

    static String pvrMenu(Map<String, String> labels, Map<String, List<String>> headings) {
        StringBuilder b = new StringBuilder("<ul class=\"floatingMenu\">\n");
        for (Map.Entry<String, List<String>> heading : headings.entrySet()) {
            for (String slug : heading.getValue()) {
                b.append("<li><a class=\"").append(slug.equals(heading.getKey()) ? "fmHead" : "fmItem")
                        .append("\" href=\"/category/").append(slug).append("\">").append(esc(labels.get(slug))).append("</a></li>\n");
            }
        }
        return b.append("</ul>\n").toString();
    }

    static String pvrList(String title, List<Recipe> shown, String link, int page, int pages,
                          Map<String, String> labels, Map<String, List<String>> headings) {
        StringBuilder b = new StringBuilder(pvrMenu(labels, headings));
        b.append("<h1>").append(esc(title)).append("</h1>\n<div class=\"recipe_list\"><div class=\"recipe_list\">\n");
        for (Recipe r : shown) {
            String href = "/recipe/" + r.id;
            b.append("<div class=\"recipe\"><a href=\"").append(href).append("\"><img src=\"https:")
                    .append(picture(PVR, r.id)).append("\" alt=\"").append(esc(r.title)).append("\"></a>")
                    .append("<h2><a class=\"listRecipieTitle\" href=\"").append(href).append("\">").append(esc(r.title))
                    .append("</a></h2><p>").append(esc(r.about)).append("</p></div>\n");
        }
        b.append("</div></div>\n<div class=\"pager\"><div class=\"nav\">");
        if (page > 1) {
            b.append("<span class=\"prev\"><a href=\"").append(link).append("page=").append(page - 1).append("\">&larr;</a></span>");
        }
        b.append("<span class=\"current\">").append(page).append(" / ").append(pages).append("</span>");
        if (page < pages) {
            b.append("<span class=\"next\"><a href=\"").append(link).append("page=").append(page + 1).append("\">&rarr;</a></span>");
        }
        return html(title, b.append("</div></div>\n").toString());
    }

    static String pvrRecipe(Recipe r, Map<String, String> labels, Map<String, List<String>> headings) {
        StringBuilder b = new StringBuilder(pvrMenu(labels, headings));
        b.append("<h1 class=\"detailed\">").append(esc(r.title)).append("</h1>\n");
        b.append("<div class=\"detailed_full\">").append(esc(r.about)).append("</div>\n");
        b.append("<div class=\"bigImgBox\"><img src=\"https:").append(picture(PVR, r.id)).append("\" alt=\"")
                .append(esc(r.title)).append("\"></div>\n<div class=\"detailed_ingredients\"><h2>Ингредиенты</h2><ul>\n");
        for (String ingredient : r.ingredients) {
            b.append("<li>").append(esc(ingredient)).append("</li>\n");
        }
        b.append("</ul></div>\n");
        for (int i = 0; i < r.steps.size(); i++) {
            String img = "https:" + picture(PVR, r.id + "-" + (i + 1)), text = esc(r.steps.get(i));
            b.append("<div itemprop=\"recipeInstructions\"><div class=\"detailed_step_photo_big\"><a href=\"").append(img)
                    .append("\" title=\"").append(text).append("\"><img src=\"").append(img).append("\" alt=\"\"></a></div>")
                    .append("<div class=\"detailed_step_description_big\">").append(text).append("</div></div>\n");
        }
        if (!r.tip.isEmpty()) {
            b.append("<div class=\"detailed_full\"><h2>Совет</h2><p>").append(esc(r.tip)).append("</p></div>\n");
        }
        return html(r.title, b.toString());
    }

    // The 1000 structure: div.cooking-block > div.cn-item cards, div.search-pages with the active page.

    static String list1000(String title, List<Recipe> shown, String link, int page, int pages) {
        StringBuilder b = new StringBuilder("<h1>").append(esc(title)).append("</h1>\n<div class=\"cooking-block\">\n");
        for (Recipe r : shown) {
            String href = "/recipes/" + r.id;
            b.append("<div class=\"cn-item\"><div class=\"photo is-relative\"><a href=\"").append(href).append("\"><img src=\"")
                    .append(picture(K1000, r.id)).append("\" alt=\"").append(esc(r.title)).append("\"></a></div>")
                    .append("<div class=\"info\"><a href=\"").append(href).append("\">").append(esc(r.title)).append("</a><p>")
                    .append(esc(r.about)).append("</p></div></div>\n");
        }
        b.append("</div>\n<div class=\"search-pages\">");
        for (int i = 1; i <= pages; i++) {
            b.append("<a href=\"").append(link).append("page=").append(i).append(i == page ? "\" class=\"active\">" : "\">")
                    .append(i).append("</a>");
        }
        return html(title, b.append("</div>\n").toString());
    }

    static String recipe1000(Recipe r) {
        StringBuilder b = new StringBuilder("<main class=\"column is-relative is-centered\">\n");
        b.append("<div class=\"main-photo imgr links-no-style\"><a href=\"").append(picture(K1000, r.id)).append("\"><img src=\"")
                .append(picture(K1000, r.id)).append("\" alt=\"").append(esc(r.title)).append("\"></a></div>\n");
        b.append("<h1 itemprop=\"name\">").append(esc(r.title)).append("</h1>\n");
        b.append("<div class=\"description is-citation\">").append(esc(r.about)).append("</div>\n");
        b.append("<form id=\"recept-list\">\n");
        for (String ingredient : r.ingredients) {
            b.append("<div class=\"ingredient list-item\"><div class=\"list-column no-shrink\"><meta itemprop=\"recipeIngredient\" content=\"")
                    .append(esc(ingredient)).append("\"></div><div class=\"list-column\">").append(esc(ingredient)).append("</div></div>\n");
        }
        b.append("</form>\n<ol class=\"instructions\">\n");
        for (int i = 0; i < r.steps.size(); i++) {
            String img = picture(K1000, r.id + "-" + (i + 1)), text = esc(r.steps.get(i));
            b.append("<li><a href=\"").append(img).append("\" title=\"Шаг ").append(i + 1).append(". ").append(text)
                    .append("\"><img src=\"").append(img).append("\" alt=\"\"></a><p>").append(text).append("</p></li>\n");
        }
        b.append("</ol>\n");
        if (!r.tip.isEmpty()) {
            b.append("<p class=\"tip\">").append(esc(r.tip)).append("</p>\n");
        }
        return html(r.title, b.append("</main>\n").toString());
    }
}
