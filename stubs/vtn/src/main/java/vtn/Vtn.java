package vtn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A stand-in OpenADR VTN for tests and tries: plain HTTP (HTTPS when given a keystore), JDK only.
 * It is not a real VTN; it answers just what a VEN asks, echoing the VEN's requestID and venID.
 *
 * <pre>
 * java vtn.Vtn [--port 0] [--host 127.0.0.1] [--vtnId VTN_1] [--pollFreq PT10S]
 *              [--events events.xml] [--user user:password] [--keystore f.p12 --storepass pw]
 * </pre>
 * Port 0 takes a free port; the address is printed on start. With --user every VEN request
 * needs that Basic auth (else 401); the operator paths under /vtn/ never do.
 *
 * <p>Services (matched by the end of the path; 2.0b answers are wrapped in
 * oadrPayload/oadrSignedObject, 2.0a answers are the bare message in the 2.0a namespace):
 * <ul>
 * <li>.../2.0b/EiRegisterParty: oadrCreatePartyRegistration gets oadrCreatedPartyRegistration
 *   (200, registrationID, the VEN's venID or a new "ven-N", vtnID, oadrRequestedOadrPollFreq).
 *   oadrQueryRegistration gets the same for a known VEN (by the venID in the query, else by the
 *   requestID it registered with), else code 452 with no registration.
 * <li>.../2.0b/EiEvent and .../OpenADR2/Simple/EiEvent (2.0a): oadrRequestEvent gets
 *   oadrDistributeEvent with the events file's oadrEvents, read anew each time;
 *   oadrCreatedEvent gets a 200 oadrResponse, the VEN's opt answers go to the log.
 * <li>.../2.0b/OadrPoll: an oadrDistributeEvent when the events differ from what this venID was
 *   last handed, else the next operator-queued body, else a 200 oadrResponse.
 * <li>.../2.0b/EiReport: oadrRegisterReport gets oadrRegisteredReport, oadrCreatedReport gets
 *   oadrResponse, oadrUpdateReport gets oadrUpdatedReport.
 * <li>Operator: POST /vtn/queue a message body for the next poll (a bare message such as
 *   {@code <oadr:oadrRequestReregistration ei:schemaVersion="2.0b"/>} may use the prefixes oadr,
 *   ei, pyld, emix, xcal, strm, power, scale undeclared and is wrapped; an oadrPayload is sent as
 *   is); GET /vtn/log lists what the VENs posted.
 * </ul>
 *
 * <p>Events file: any XML document; every oadrEvent element in it, at any depth, is handed out
 * as written (for 2.0a its 2.0b-namespace elements are moved to the 2.0a namespace). The usual
 * shape is a root {@code <events>} holding oadrEvent children, see stubs/vtn/events.xml. No file
 * means no events.
 *
 * <p>In tests: {@code Vtn vtn = Vtn.start("--events", file.toString());} then {@link #getPort()},
 * {@link #events(Path)}, {@link #eventsXml(String)}, {@link #queue(String)}, {@link #log()},
 * {@link #stop()}. Each log entry is one summary line (service, message, venID, requestID and
 * details such as {@code opt evt-1=optOut}) followed by the posted body.
 */
public final class Vtn
{
  static final String OADR_B = "http://openadr.org/oadr-2.0b/2012/07";
  static final String OADR_A = "http://openadr.org/oadr-2.0a/2012/07";
  static final String NS = " xmlns:ei=\"http://docs.oasis-open.org/ns/energyinterop/201110\""
    + " xmlns:pyld=\"http://docs.oasis-open.org/ns/energyinterop/201110/payloads\""
    + " xmlns:emix=\"http://docs.oasis-open.org/ns/emix/2011/06\""
    + " xmlns:power=\"http://docs.oasis-open.org/ns/emix/2011/06/power\""
    + " xmlns:scale=\"http://docs.oasis-open.org/ns/emix/2011/06/siscale\""
    + " xmlns:xcal=\"urn:ietf:params:xml:ns:icalendar-2.0\""
    + " xmlns:strm=\"urn:ietf:params:xml:ns:icalendar-2.0:stream\"";
  static final String PAYLOAD = "<oadr:oadrPayload xmlns:oadr=\"" + OADR_B + "\"" + NS
    + "><oadr:oadrSignedObject>";
  static final String PAYLOAD_END = "</oadr:oadrSignedObject></oadr:oadrPayload>";
  static final Set<String> OPTIONS =
    Set.of("port", "host", "vtnId", "pollFreq", "events", "user", "keystore", "storepass");

  private final HttpServer server;
  private final String vtnId;
  private final String pollFreq;
  private final String auth;                 // expected "Basic ..." header, or null
  private Path eventsFile;
  private String eventsXml;
  private int counter;
  private final Deque<String> queue = new ArrayDeque<>();
  private final List<String> log = new ArrayList<>();
  private final Map<String, String[]> regs = new LinkedHashMap<>(); // venID -> {regID, reqID}
  private final Map<String, String> handedOut = new HashMap<>();    // venID -> events text

  public static void main(String[] args) throws Exception
  {
    start(args);
  }

  /** Start a VTN with the command line's options, e.g. start("--port", "0"). */
  public static Vtn start(String... args) throws IOException, GeneralSecurityException
  {
    Map<String, String> o = new HashMap<>();
    for (int i = 0; i < args.length; i += 2)
    {
      String key = args[i].startsWith("--") ? args[i].substring(2) : "";
      if (!OPTIONS.contains(key) || i + 1 >= args.length)
        throw new IllegalArgumentException("bad option " + args[i] + "; options: --port N --host H"
          + " --vtnId X --pollFreq PT10S --events file.xml --user u:p --keystore f --storepass p");
      o.put(key, args[i + 1]);
    }
    return new Vtn(o);
  }

  private Vtn(Map<String, String> o) throws IOException, GeneralSecurityException
  {
    vtnId = o.getOrDefault("vtnId", "VTN_1");
    pollFreq = o.getOrDefault("pollFreq", "PT10S");
    if (o.containsKey("events")) eventsFile = Path.of(o.get("events"));
    String user = o.get("user");
    auth = user == null ? null
      : "Basic " + Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8));
    InetSocketAddress addr = new InetSocketAddress(o.getOrDefault("host", "127.0.0.1"),
                                                   Integer.parseInt(o.getOrDefault("port", "0")));
    String keystore = o.get("keystore");
    if (keystore != null)
    {
      char[] pw = o.getOrDefault("storepass", "").toCharArray();
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(KeyStore.getInstance(new File(keystore), pw), pw);
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(kmf.getKeyManagers(), null, null);
      HttpsServer https = HttpsServer.create(addr, 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
      server = https;
    }
    else
    {
      server = HttpServer.create(addr, 0);
    }
    server.createContext("/", this::ven);
    server.createContext("/vtn/", this::operator);
    server.start();
    System.out.println("VTN " + vtnId + " listening on " + (keystore != null ? "https" : "http")
      + "://" + addr.getHostString() + ":" + getPort() + "/OpenADR2/Simple (poll " + pollFreq
      + ", events " + (eventsFile != null ? eventsFile : "none")
      + (user != null ? ", Basic auth" : "") + ")");
  }

  // ---------------------------------------------------------------- public API for tests

  public int getPort() { return server.getAddress().getPort(); }

  public void stop() { server.stop(0); }

  /** Read the events from this file from now on (null: no events). */
  public synchronized void events(Path file) { eventsFile = file; eventsXml = null; }

  /** Use this XML text as the events file's content from now on (null: back to the file). */
  public synchronized void eventsXml(String xml) { eventsXml = xml; }

  /** Queue a message body for the next poll (bare messages are wrapped in an oadrPayload). */
  public synchronized void queue(String body)
  {
    String b = body.strip().replaceFirst("^<\\?xml[^>]*\\?>\\s*", "");
    if (!b.matches("(?s)<([\\w.-]+:)?oadrPayload\\b.*")) b = PAYLOAD + b + PAYLOAD_END;
    try { parse(b); }
    catch (Exception e) { throw new IllegalArgumentException("not a message: " + e.getMessage(), e); }
    queue.add("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + b);
  }

  /** What the VENs posted, oldest first. */
  public synchronized List<String> log() { return new ArrayList<>(log); }

  // ---------------------------------------------------------------- HTTP

  private void operator(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    System.out.println("VTN <- " + method + " " + path);
    if (path.equals("/vtn/queue") && method.equals("POST"))
    {
      try { queue(body); reply(ex, 200, "text/plain", "queued\n"); }
      catch (IllegalArgumentException e) { reply(ex, 400, "text/plain", e.getMessage() + "\n"); }
    }
    else if (path.equals("/vtn/log") && method.equals("GET"))
      reply(ex, 200, "text/plain", String.join("\n\n", log()) + "\n");
    else
      reply(ex, 404, "text/plain", "POST /vtn/queue or GET /vtn/log\n");
  }

  private void ven(HttpExchange ex) throws IOException
  {
    String path = ex.getRequestURI().getPath();
    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    System.out.println("VTN <- " + ex.getRequestMethod() + " " + path + "\n" + body.strip());
    if (auth != null && !auth.equals(ex.getRequestHeaders().getFirst("Authorization")))
    {
      ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"vtn\"");
      reply(ex, 401, "text/plain", "Unauthorized\n");
      return;
    }
    boolean a = !path.contains("/2.0b/");
    String service = path.substring(path.lastIndexOf('/') + 1);
    if (!path.startsWith("/") || !ex.getRequestMethod().equals("POST")
        || !(a ? service.equals("EiEvent") && path.endsWith("/OpenADR2/Simple/EiEvent")
               : Set.of("EiRegisterParty", "EiEvent", "OadrPoll", "EiReport").contains(service)))
    {
      reply(ex, 404, "text/plain", "POST to /OpenADR2/Simple/EiEvent or "
        + "/OpenADR2/Simple/2.0b/{EiRegisterParty,EiEvent,OadrPoll,EiReport}\n");
      return;
    }
    Element msg;
    try { msg = unwrap(parse(body)); }
    catch (Exception e) { reply(ex, 400, "text/plain", "bad XML: " + e.getMessage() + "\n"); return; }
    String answer;
    try
    {
      answer = answer(a, service, msg, body);
    }
    catch (Exception e)
    {
      System.out.println("VTN -> 500 " + e);
      reply(ex, 500, "text/plain", e + "\n");
      return;
    }
    if (answer == null)
    {
      reply(ex, 400, "text/plain", "unsupported " + msg.getLocalName() + " at " + path + "\n");
      return;
    }
    System.out.println("VTN -> " + answer);
    reply(ex, 200, "application/xml", answer);
  }

  private static void reply(HttpExchange ex, int code, String type, String text) throws IOException
  {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) ex.getResponseBody().write(bytes);
    ex.close();
  }

  // ---------------------------------------------------------------- OpenADR

  /** The answer to one VEN message, or null when the service does not take it. */
  private synchronized String answer(boolean a, String service, Element msg, String body)
    throws Exception
  {
    String name = msg.getLocalName(), venId = text(msg, "venID"), reqId = text(msg, "requestID");
    String note = "", answer = null;
    switch (service + " " + name)
    {
      case "EiRegisterParty oadrCreatePartyRegistration":
        String id = venId == null || venId.isEmpty() ? "ven-" + ++counter : venId;
        String[] reg = regs.computeIfAbsent(id, v -> new String[] { "reg-" + ++counter, null });
        reg[1] = reqId;
        answer = registration(reqId, id, reg[0]);
        note = " registered as " + id + " " + reg[0];
        break;
      case "EiRegisterParty oadrQueryRegistration":
        String known = venId;
        if (known == null)
          for (Map.Entry<String, String[]> e : regs.entrySet())
            if (reqId != null && reqId.equals(e.getValue()[1])) known = e.getKey();
        if (known != null && regs.containsKey(known))
          answer = registration(reqId, known, regs.get(known)[0]);
        else
          answer = message(false, "oadrCreatedPartyRegistration",
            eiResponse("452", "VEN not registered", reqId) + el("ei:vtnID", vtnId));
        note = known != null && regs.containsKey(known) ? " known as " + known : " unknown";
        break;
      case "EiEvent oadrRequestEvent":
        String raw = eventsText();
        handedOut.put(venId == null ? "" : venId, raw);
        answer = distribute(a, reqId, raw);
        break;
      case "EiEvent oadrCreatedEvent":
        NodeList rs = msg.getElementsByTagNameNS("*", "eventResponse");
        for (int i = 0; i < rs.getLength(); i++)
          note += " opt " + text((Element)rs.item(i), "eventID") + "="
            + text((Element)rs.item(i), "optType");
        answer = message(a, "oadrResponse", eiResponse("200", "OK", reqId)
          + (a ? "" : el("ei:venID", venId)));
        break;
      case "OadrPoll oadrPoll":
        String now = eventsText(), key = venId == null ? "" : venId;
        if (!now.equals(handedOut.getOrDefault(key, "")))
        {
          handedOut.put(key, now);
          answer = distribute(false, "poll-" + ++counter, now);
          note = " -> oadrDistributeEvent";
        }
        else if (!queue.isEmpty())
        {
          answer = queue.poll();
          note = " -> queued message";
        }
        else
          answer = message(false, "oadrResponse", eiResponse("200", "OK", null) + el("ei:venID", venId));
        break;
      case "EiReport oadrRegisterReport":
        note = " reports " + msg.getElementsByTagNameNS("*", "oadrReport").getLength();
        answer = message(false, "oadrRegisteredReport", eiResponse("200", "OK", reqId)
          + el("ei:venID", venId));
        break;
      case "EiReport oadrCreatedReport":
        note = " code " + text(msg, "responseCode") + " pending";
        NodeList ids = msg.getElementsByTagNameNS("*", "reportRequestID");
        for (int i = 0; i < ids.getLength(); i++) note += " " + ids.item(i).getTextContent().strip();
        answer = message(false, "oadrResponse", eiResponse("200", "OK", reqId) + el("ei:venID", venId));
        break;
      case "EiReport oadrUpdateReport":
        answer = message(false, "oadrUpdatedReport", eiResponse("200", "OK", reqId)
          + el("ei:venID", venId));
        break;
      default:
    }
    log.add((a ? "2.0a " : "2.0b ") + service + " " + name + " venID=" + venId + " requestID="
      + reqId + note + "\n" + body.strip());
    return answer;
  }

  private String registration(String reqId, String venId, String regId)
  {
    return message(false, "oadrCreatedPartyRegistration", eiResponse("200", "OK", reqId)
      + el("ei:registrationID", regId) + el("ei:venID", venId) + el("ei:vtnID", vtnId)
      + "<oadr:oadrProfiles><oadr:oadrProfile>" + el("oadr:oadrProfileName", "2.0b")
      + "<oadr:oadrTransports><oadr:oadrTransport>" + el("oadr:oadrTransportName", "simpleHttp")
      + "</oadr:oadrTransport></oadr:oadrTransports></oadr:oadrProfile></oadr:oadrProfiles>"
      + "<oadr:oadrRequestedOadrPollFreq>" + el("xcal:duration", pollFreq)
      + "</oadr:oadrRequestedOadrPollFreq>");
  }

  private String distribute(boolean a, String reqId, String raw) throws Exception
  {
    return message(a, "oadrDistributeEvent", eiResponse("200", "OK", reqId)
      + el("pyld:requestID", reqId == null ? "" : reqId) + el("ei:vtnID", vtnId) + events(raw, a));
  }

  /** A whole answer: 2.0b wrapped in oadrPayload/oadrSignedObject, 2.0a bare. */
  private static String message(boolean a, String name, String content)
  {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    if (a)
      return xml + "<oadr:" + name + " xmlns:oadr=\"" + OADR_A + "\"" + NS + ">" + content
        + "</oadr:" + name + ">";
    return xml + PAYLOAD + "<oadr:" + name + " ei:schemaVersion=\"2.0b\">" + content
      + "</oadr:" + name + ">" + PAYLOAD_END;
  }

  private static String eiResponse(String code, String desc, String reqId)
  {
    return "<ei:eiResponse>" + el("ei:responseCode", code) + el("ei:responseDescription", desc)
      + el("pyld:requestID", reqId == null ? "" : reqId) + "</ei:eiResponse>";
  }

  /** An element with escaped text; nothing when the text is null. */
  private static String el(String name, String text)
  {
    if (text == null) return "";
    String t = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    return "<" + name + ">" + t + "</" + name + ">";
  }

  private synchronized String eventsText() throws IOException
  {
    if (eventsXml != null) return eventsXml;
    return eventsFile == null ? "" : Files.readString(eventsFile, StandardCharsets.UTF_8);
  }

  /** The oadrEvent elements of an events text, as XML (for 2.0a in the 2.0a namespace). */
  private static String events(String raw, boolean a) throws Exception
  {
    if (raw.isBlank()) return "";
    NodeList evts = parse(raw).getElementsByTagNameNS("*", "oadrEvent");
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < evts.getLength(); i++)
    {
      Element evt = (Element)evts.item(i);
      if (a) to2a(evt);
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(evt), new StreamResult(w));
      out.append(w);
    }
    return out.toString();
  }

  private static void to2a(Node n)
  {
    if (OADR_B.equals(n.getNamespaceURI()))
      n = n.getOwnerDocument().renameNode(n, OADR_A, n.getNodeName());
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE) to2a(c);
  }

  // ---------------------------------------------------------------- XML

  private static Document parse(String xml) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
  }

  /** The message element: the child of oadrPayload/oadrSignedObject, or the root itself. */
  private static Element unwrap(Document doc)
  {
    Element root = doc.getDocumentElement();
    if (!root.getLocalName().equals("oadrPayload")) return root;
    Node n = root.getElementsByTagNameNS("*", "oadrSignedObject").item(0);
    for (n = n == null ? null : n.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE) return (Element)n;
    return root;
  }

  /** The trimmed text of the first element of that local name below scope, or null. */
  private static String text(Element scope, String local)
  {
    Node n = scope.getElementsByTagNameNS("*", local).item(0);
    return n == null ? null : n.getTextContent().strip();
  }
}
