/*
 * Stand-in for the SignalR hub and for the app on the device behind it, so that the library runs
 * here: not the real hub, which relays each call to a browser on a remote device. It speaks the
 * SignalR JSON protocol over long polling to any number of clients, and one "device" thread
 * answers the calls for the device code it was started with from the DOM of an XHTML page file.
 * Start it: StandInHub <port> <page file> <device code>.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import enumerators.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StandInHub {

    /** Ends every message of the SignalR JSON protocol. */
    private static final String RS = "\u001e";
    /** Queued for a connection that the client ended: its pending poll answers 204. */
    private static final String CLOSE = "close";

    private final Gson gson = new Gson();
    private final XPath xpath = XPathFactory.newInstance().newXPath();
    private final Map<String, BlockingQueue<String>> connections = new ConcurrentHashMap<>();
    private final ExecutorService device = Executors.newSingleThreadExecutor();
    private final Deque<Path> history = new ArrayDeque<>();
    private final HttpServer server;
    private final String deviceCode;
    private final PrintStream out;
    private Path page;
    private Document dom;

    public StandInHub(int port, Path page, String deviceCode, PrintStream out) throws Exception {
        this.page = page;
        this.dom = load(page);
        this.deviceCode = deviceCode;
        this.out = out;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        StandInHub hub = new StandInHub(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], System.out);
        System.out.println("Stand-in hub at " + hub.url() + " for device " + args[2] + ", page " + args[1]);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/hub";
    }

    public void stop() {
        server.stop(0);
        device.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String token = "";
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            token = pair.startsWith("id=") ? pair.substring(3) : token;
        }
        BlockingQueue<String> client = connections.get(token);
        String body = "";
        int status = 200;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/negotiate")) {
                // The token serves as the connection's id too; the first poll finds "" and answers at once.
                token = UUID.randomUUID().toString();
                connections.put(token, new LinkedBlockingQueue<>());
                connections.get(token).add("");
                // The connection token here is the same value as the connection id. An ASP.NET
                // Core SignalR server using negotiate version 1 gives a separate token.
                body = "{\"connectionId\":\"" + token + "\",\"connectionToken\":\"" + token + "\",\"negotiateVersion\":1,"
                        + "\"availableTransports\":[{\"transport\":\"LongPolling\",\"transferFormats\":[\"Text\"]}]}";
            } else if (client == null) {
                status = 404;
            } else if (exchange.getRequestMethod().equals("GET")) {
                String first = client.poll(5, TimeUnit.SECONDS);
                if (first == null) {
                    // After 5 s with nothing queued, a poll is answered with a ping message.
                    // ASP.NET Core's long polling instead answers an empty 200 after its 90 s poll
                    // timeout.
                    body = "{\"type\":6}" + RS;
                } else if (first.equals(CLOSE)) {
                    status = 204;
                } else {
                    StringBuilder messages = new StringBuilder(first);
                    for (String next = client.poll(); next != null && !next.equals(CLOSE); next = client.poll()) {
                        messages.append(next);
                    }
                    body = messages.toString();
                }
            } else if (exchange.getRequestMethod().equals("POST")) {
                receive(token, client, read(exchange.getRequestBody()));
            } else {
                connections.remove(token);
                client.add(CLOSE);
                out.println("closed " + token);
            }
        } catch (InterruptedException ex) {
            status = 503;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream response = exchange.getResponseBody()) {
            response.write(bytes);
        }
    }

    private void receive(String token, BlockingQueue<String> client, String body) {
        for (String text : body.split(RS)) {
            JsonObject message = gson.fromJson(text, JsonObject.class);
            if (message.has("protocol")) {
                client.add("{}" + RS);
                out.println("connected " + token);
                reply(client, "lorvivia", true, token);
            } else if (message.get("type").getAsInt() == 1) {
                if (message.has("invocationId")) {
                    // The completion is queued before the call runs and carries no result. A
                    // SignalR server sends the completion only after the hub method has returned.
                    client.add("{\"type\":3,\"invocationId\":" + message.get("invocationId") + "}" + RS);
                }
                String target = message.get("target").getAsString();
                JsonObject request = message.getAsJsonArray("arguments").get(0).getAsJsonObject();
                device.execute(() -> call(client, target, request));
            }
        }
    }

    /** What the app on the device does with one call, on the device's own thread. */
    private void call(BlockingQueue<String> client, String target, JsonObject request) {
        JsonObject to = request.getAsJsonObject("device");
        if (to != null && !new JsonPrimitive(deviceCode).equals(to.get("connectionId"))) {
            out.println("no such device, dropped: " + target + " " + request);
            return;
        }
        out.println(target + " " + request);
        try {
            JsonObject ctrl = request.getAsJsonObject("ctrl");
            String replyTo = ctrl == null ? null : ctrl.get("idCtrl").getAsString();
            Element element = ctrl == null ? null : (Element) xpath.evaluate(ctrl.get("xpath").getAsString(), dom, XPathConstants.NODE);
            switch (target) {
                case "search":
                    JsonElement all = request.get("returnList");
                    search(client, "resultSearch", dom, request, all != null && all.getAsBoolean());
                    break;
                case "SearchInCtrl":
                    search(client, "search-" + replyTo, element, request, true);
                    break;
                case "click":
                    if (element != null && element.getTagName().equals("a") && element.hasAttribute("href")) {
                        history.push(page);
                        page = page.resolveSibling(element.getAttribute("href"));
                        dom = load(page);
                    }
                    reply(client, replyTo, element != null, element == null ? null : true);
                    break;
                case "SendText":
                    if (element != null) {
                        element.setAttribute("value", request.get("param").getAsString());
                    }
                    break;
                case "Attribute":
                    if (element != null) {
                        element.setAttribute(request.get("name").getAsString(), request.get("value").getAsString());
                    }
                    reply(client, replyTo, element != null, element == null ? null : true);
                    break;
                case "flash":
                    reply(client, replyTo, element != null, element == null ? null : true);
                    break;
                case "Browser":
                    if (request.get("action").getAsInt() == 1 && !history.isEmpty()) {
                        page = history.pop();
                    }
                    dom = load(page);
                    break;
                case "Scroll":
                    if (request.has("query")) {
                        NodeList found = nodes(dom, request);
                        out.println("scrolled to " + (found.getLength() == 0 ? "nothing" : path(found.item(0))));
                    }
                    break;
                case "keypress":
                    reply(client, "resultKeyEvents", true, true);
                    break;
                case "TakeScreenShot":
                    reply(client, "resultScreenshot", true, Base64.getEncoder().encodeToString(markup().getBytes(StandardCharsets.UTF_8)));
                    break;
                case "TakeScreenShotRaw":
                    reply(client, "resultScreenshot", true, markup());
                    break;
                default:
                    // sms: printed above, as the device shows it.
            }
        } catch (Exception ex) {
            out.println("failed: " + target + " " + ex);
        }
    }

    /** Replies with the controls that by/param find below context, the first or all of them. */
    private void search(BlockingQueue<String> client, String target, Node context, JsonObject request, boolean all) {
        JsonArray controls = new JsonArray();
        try {
            NodeList found = nodes(context, request);
            for (int i = 0; i < found.getLength() && (all || i == 0); i++) {
                Element element = (Element) found.item(i);
                JsonObject control = new JsonObject();
                control.addProperty("id", element.getAttribute("id"));
                control.addProperty("name", element.getAttribute("name"));
                control.addProperty("xpath", path(element));
                control.addProperty("text", element.getTextContent().trim());
                control.addProperty("value", element.getAttribute("value"));
                controls.add(control);
            }
        } catch (RuntimeException | XPathExpressionException ex) {
            out.println("cannot search: " + ex);
            reply(client, target, false, null);
            return;
        }
        reply(client, target, true, controls);
    }

    /** The elements that the request's locator (by with param, or query) finds below context. */
    private NodeList nodes(Node context, JsonObject request) throws XPathExpressionException {
        String value = request.get(request.has("query") ? "query" : "param").getAsString();
        String scope = context == dom ? "//" : ".//";
        String expression;
        switch (request.get("by").getAsString().replace("_", "").toLowerCase()) {
            case "id":
                expression = scope + "*[@id='" + value + "']";
                break;
            case "name":
                expression = scope + "*[@name='" + value + "']";
                break;
            case "classname":
                expression = scope + "*[contains(concat(' ', @class, ' '), ' " + value + " ')]";
                break;
            case "tagname":
                expression = scope + value;
                break;
            case "xpath":
                expression = value;
                break;
            default:
                throw new IllegalArgumentException("unknown locator " + request.get("by"));
        }
        return (NodeList) xpath.evaluate(expression, context, XPathConstants.NODESET);
    }

    /** Sends target a ResultMessage: code is the ResultCode's ordinal. */
    private void reply(BlockingQueue<String> client, String target, boolean success, Object result) {
        JsonObject message = new JsonObject();
        message.addProperty("code", (success ? ResultCode.SUCCESS : ResultCode.ERROR).ordinal());
        message.add("result", gson.toJsonTree(result));
        client.add("{\"type\":1,\"target\":" + gson.toJson(target) + ",\"arguments\":[" + message + "]}" + RS);
    }

    /** The element's own absolute XPath, such as /html[1]/body[1]/ul[1]/li[2]. */
    private static String path(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        int index = 1;
        for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
            if (sibling.getNodeName().equals(node.getNodeName())) {
                index++;
            }
        }
        return path(node.getParentNode()) + "/" + node.getNodeName() + "[" + index + "]";
    }

    private String markup() throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter markup = new StringWriter();
        transformer.transform(new DOMSource(dom), new StreamResult(markup));
        return markup.toString();
    }

    private static Document load(Path page) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(page.toFile());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
