/*
 * Stands in for the publisher's server (Utilidades.apiURL), which cannot be had here: it lists
 * the issues of a folder, serves their zips and images, and takes the first-launch install
 * report. Point the app at it with -Dpublisher.url=<the address it prints>.
 *
 *   java publisher.PublisherServer <port> <issues folder> [app token, default YOUR_API_TOKEN]
 *
 * Each subfolder of the issues folder is one issue: issue.properties (UTF-8: id, version, lang,
 * title, summary, summary_page), <subfolder>.zip, cover.png, cover_vertical.png,
 * preview1.png, preview2.png, preview3.png.
 *
 * POST issues/       the issues XML, built from the folder on each call
 * POST connectToken  token=<app token>: <response><status>1</status><sessionID>..</sessionID>
 *                    </response>, or status 0 for any other token
 * POST appInstall    sessionID, xml: stores the stats XML and answers status OK when the session
 *                    was issued here and the XML parses; status ERROR otherwise
 * GET  files/<issue>/<file>
 *
 * Answers are UTF-8 bytes with no charset named, so the app reads them as ISO-8859-1 and
 * recovers the UTF-8 text as MenuActivity.connect() does.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class PublisherServer {

    private final HttpServer server;
    private final File folder;
    private final String token;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> installs = Collections.synchronizedList(new ArrayList<String>());

    public PublisherServer(int port, File folder, String token) throws IOException {
        this.folder = folder.getCanonicalFile();
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give the app as publisher.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stats XML of every install report stored so far. */
    public List<String> installs() {
        return new ArrayList<String>(installs);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post && path.equals("/issues/")) {
            send(exchange, 200, "text/xml", issuesXml().getBytes(StandardCharsets.UTF_8));
        } else if (post && path.equals("/connectToken")) {
            String answer = "<status>0</status>";
            if (token.equals(form(exchange).get("token"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                answer = "<status>1</status><sessionID>" + session + "</sessionID>";
            }
            sendResponse(exchange, answer);
        } else if (post && path.equals("/appInstall")) {
            Map<String, String> form = form(exchange);
            String status = "ERROR";
            if (sessions.contains(form.get("sessionID")) && parses(form.get("xml"))) {
                installs.add(form.get("xml"));
                System.out.println("appInstall stored: " + form.get("xml"));
                status = "OK";
            }
            sendResponse(exchange, "<status>" + status + "</status>");
        } else if (!post && path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length())).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(folder.getPath() + File.separator)) {
                send(exchange, 200, file.getName().endsWith(".zip") ? "application/zip" : "image/png", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            send(exchange, 400, "text/plain", "Refused".getBytes(StandardCharsets.UTF_8));
        }
    }

    private String issuesXml() throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Issues>\n");
        File[] issues = folder.listFiles(File::isDirectory);
        Arrays.sort(issues);
        for (File issue : issues) {
            Properties p = new Properties();
            try (Reader reader = new InputStreamReader(Files.newInputStream(new File(issue, "issue.properties").toPath()), StandardCharsets.UTF_8)) {
                p.load(reader);
            }
            String files = url() + "files/" + issue.getName() + "/";
            xml.append("<Issue id=\"").append(escape(p.getProperty("id")))
                    .append("\" version=\"").append(escape(p.getProperty("version")))
                    .append("\" name=\"").append(escape(issue.getName())).append(".zip")
                    .append("\" lang=\"").append(escape(p.getProperty("lang"))).append("\">\n");
            element(xml, "title", p.getProperty("title"));
            element(xml, "summary", p.getProperty("summary"));
            element(xml, "summary_page", p.getProperty("summary_page"));
            element(xml, "url", files + issue.getName() + ".zip");
            element(xml, "cover_thumb", files + "cover.png");
            element(xml, "coverimage_thumb_vertical", files + "cover_vertical.png");
            for (int i = 1; i <= 3; i++) {
                element(xml, "urlpreview" + i, files + "preview" + i + ".png");
            }
            xml.append("</Issue>\n");
        }
        return xml.append("</Issues>\n").toString();
    }

    private static void element(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append(">\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean parses(String xml) {
        try {
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void sendResponse(HttpExchange exchange, String content) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>" + content + "</response>\n";
        send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PublisherServer server = new PublisherServer(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "YOUR_API_TOKEN");
        System.out.println("publisher.url=" + server.url());
    }
}
