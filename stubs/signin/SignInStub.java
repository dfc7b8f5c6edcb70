package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A stand-in for the sign-in service, which is not rebuilt here. It answers the two requests that
 * LoginUtility sends, from the accounts, supported versions and update message in
 * stubs/signin/settings.properties, on the address that src/main/assets/settings.xml names.
 *
 * Run by hand from the project folder: java stubs/signin/SignInStub.java
 */
public final class SignInStub {
    public static final String SETTINGS = "stubs/signin/settings.properties";
    public static final String APP_SETTINGS = "src/main/assets/settings.xml";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(load(SETTINGS), appUrl(APP_SETTINGS));
        System.out.println("Sign-in stand-in listening on port " + server.getAddress().getPort());
    }

    public static Properties load(String file) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            settings.load(in);
        }
        return settings;
    }

    /** The url element of the app's settings.xml. */
    public static URI appUrl(String file) throws IOException {
        Matcher url = Pattern.compile("<url>(.*?)</url>").matcher(Files.readString(Paths.get(file)));
        if (!url.find()) {
            throw new IOException("no url in " + file);
        }
        return URI.create(url.group(1).trim());
    }

    public static HttpServer start(Properties settings, URI address) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/httpservices/Global/VersionCheckService.aspx",
                exchange -> answer(exchange, versionStatus(settings, form(exchange).get("ClientInfo"))));
        server.createContext("/httpservices/Login/LoginService.aspx",
                exchange -> answer(exchange, loginStatus(settings, form(exchange).get("xmlUserData"))));
        server.start();
        return server;
    }

    static String versionStatus(Properties settings, String clientInfo) {
        String version = first(clientInfo, "AppID") + "." + first(clientInfo, "Major") + "." + first(clientInfo, "Minor");
        boolean supported = Arrays.asList(settings.getProperty("versions", "").split("\\s*,\\s*")).contains(version);
        String message = settings.getProperty("message", "");
        return "<SoftwareApplicationStatus><status>" + (supported ? 0 : 2) + "</status>"
                + (supported && !message.isEmpty() ? "<Message>" + escape(message) + "</Message>" : "")
                + "</SoftwareApplicationStatus>";
    }

    static String loginStatus(Properties settings, String userXml) {
        String user;
        String password;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(userXml.getBytes(StandardCharsets.UTF_8)));
            user = doc.getElementsByTagName("Username").item(0).getTextContent();
            password = doc.getElementsByTagName("Password").item(0).getTextContent();
        } catch (Exception e) {
            return "<LoginServiceStatus><LoginStatus>0</LoginStatus></LoginServiceStatus>";
        }
        boolean match = password.equals(settings.getProperty("account." + user));
        boolean toRegister = Boolean.parseBoolean(settings.getProperty("register." + user));
        return "<LoginServiceStatus><LoginStatus>" + (match ? 1 : 0) + "</LoginStatus>"
                + (match && toRegister ? "<Id>4</Id>" : "") + "</LoginServiceStatus>";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String first(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml == null ? "" : xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
