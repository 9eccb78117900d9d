// Stand-in server replacing the app's back-ends (and, as plain stand-ins, the SMS and OCR services).
// It keeps what the app sends and answers queries from what it keeps; records the app cannot create
// come from a seed JSON document.
package com.vellario.gttax.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. Start it with {@link #start(int, String)}, point the app at {@link #url()}
 * (system property {@code gttax.server}) and seed it per test with {@link #reset(String)}.
 *
 * <p>State is one JSON document, the seed's own layout; {@link #store()} returns it live, so a test
 * asserts on exactly what the server now holds. Sections may be left out of a seed.
 * <pre>
 * {
 *   "users": [ {                       // taxpayer entries; several may share one telephone
 *       "id", "name", "telephone", "profession", "orgName", "idNumber", "taxRegCode", "sexName",
 *       "birthday" (yyyy-MM-dd, for personView), "tourist" (true when made by touristRegistUrl),
 *       "incomes": [ {"month": "yyyyMM", "&lt;incomeColumns field&gt;": "8000.00", ...} ],
 *       "approvals": { "&lt;categoryType&gt;": {"approvalStatus": "-1|0|1|2|3", "remarks", "needApprove"} },
 *       "history": { "&lt;categoryType&gt;": {historySpecialApproval fields: amount, childrenNumber,
 *                    siblingsNumber, childShare, supportShare, shareMoney, criterionTime,
 *                    housingLoanPeriod, repaymentPeriod} },
 *       "identity": {idNumber, name, sex, nation, birthday, address, expirationDateStart,
 *                    expirationDateEnd (dates yyyy-MM-dd), visaGrantingOffice, frontFileId, behindFileId},
 *       "proofs": { "&lt;bdType&gt;/&lt;pzlx&gt;": [ {"id", record fields..., "fileIds": ["&lt;files id&gt;"]} ] },
 *       "declarations": [ {"id", "createTime" (epoch ms), "intoTaxperiod" (yyyyMM), "typeName",
 *                    "amount", "fpSumAmount", "remarks", "childrenNumber", "siblingsNumber",
 *                    "childShare", "supportShare", "shareMoney", "criterionTime",
 *                    "housingLoanPeriod", "repaymentPeriod", "approvalStatusName",
 *                    "detailList": [ {"typeId", "amount", "fileId"} ]} ] } ],
 *   "accounts": [ {"id", "mobilePhone", "password" (md5 hex), "platform", "accessToken", "profileImage"} ],
 *   "categories": [ {"categoryType", "categoryTypeName", "monthLimitAmount", "yearLimitAmount",
 *       "canCarryAmount", "templateFileId", "djfsList": [{id, text}], "djfsList_zn": [{id, text}],
 *       "steps": [ {"fvalue": "1".."18", "fname"} ]} ],      // steps in their order
 *   "fileTypes": [ {"id", "text"} ],                          // baseDate_file_type
 *   "incomeColumns": [ {"field", "title"} ],                  // colTitle; the "月份" column holds yyyyMM
 *   "news": [ {"id" (int), "type_id" (int), "title", "writer", "description", "pic1", "pic2", "pic3",
 *       "pub_date" ("yyyy-MM-dd HH:mm:ss"), "body"} ],
 *   "appVersion": {"versionNumber" (int), "description", "apkName", "fileId"},
 *   "templates": [ {"id", "name", "ext", "fileId"} ],
 *   "ocr": [ {"file": "&lt;files id&gt;" of a seed picture, "words": ["姓名张三", ...]} ],  // see PortalApi.ocr
 *   "files": { "&lt;id&gt;": {"name", "contentType", "data" (base64), "owner"} },  // seeded and uploaded
 *   "profileImages": { "&lt;userId&gt;": "&lt;url&gt;" },          // kept by account/edit
 *   "nextId": 2000                                            // next id the server hands out
 * }
 * </pre>
 * Any address in the data that starts with "/" (news pictures) is answered as {@code url() + it}.
 * Tokens and SMS codes live beside the document and are cleared by {@link #reset(String)}.
 */
public class StubServer {

    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService executor;
    private final AppApi appApi = new AppApi(this);
    private final PortalApi portalApi = new PortalApi(this);
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject state;

    private StubServer(HttpServer http, ExecutorService executor) {
        this.http = http;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the given seed document. */
    public static StubServer start(int port, String seedJson) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        StubServer server = new StubServer(http, executor);
        server.reset(seedJson);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Replaces all state (document, tokens, SMS codes) with the seed. */
    public synchronized void reset(String seedJson) {
        state = seedJson == null || seedJson.trim().isEmpty()
                ? new JSONObject(true) : JSON.parseObject(seedJson, Feature.OrderedField);
        tokenUsers.clear();
        tokenExpiry.clear();
        smsCodes.clear();
    }

    /** The live state document (layout above). Read it while the app is idle. */
    public synchronized JSONObject store() {
        return state;
    }

    /** The bytes of a kept file, or null. */
    public synchronized byte[] fileBytes(String id) {
        JSONObject file = object(state, "files").getJSONObject(id);
        return file == null ? null : Base64.getDecoder().decode(file.getString("data"));
    }

    /** The last SMS code issued for the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Issues a new 4-digit SMS code for the phone, prints it and returns it. */
    public synchronized String sendSms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** Expires every token issued so far; the next /app/api call with one gets resultCode 888. */
    public synchronized void expireTokens() {
        tokenExpiry.replaceAll((token, expiry) -> 0L);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: [port] [seedFile]; defaults 0 (a free port) and stubs/server/seed.json. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String seedFile = args.length > 1 ? args[1] : "stubs/server/seed.json";
        StubServer server = start(port, new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        System.out.println(server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        StubReply reply;
        try {
            StubRequest request = new StubRequest(exchange);
            synchronized (this) {
                reply = route(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = StubReply.text(500, "text/plain; charset=utf-8", "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(reply.body);
        }
    }

    private StubReply route(StubRequest request) {
        String path = request.path;
        if (path.equals("/app/api/images/uploads")) {
            return portalApi.uploadImages(request);
        } else if (path.equals("/app/api/account/edit")) {
            return portalApi.editAccount(request);
        } else if (path.startsWith("/app/api/")) {
            return appApi.handle(path.substring("/app/api/".length()), request);
        } else if (path.equals("/api/v1/archives")) {
            return portalApi.newsList(request);
        } else if (path.startsWith("/h5/archives/")) {
            return portalApi.newsPage(path.substring("/h5/archives/".length()));
        } else if (path.equals("/service/api/account/verification_mobile")) {
            return portalApi.verifyMobile(request);
        } else if (path.equals("/service/api/account/regist")) {
            return portalApi.register(request);
        } else if (path.equals("/ocrapi1")) {
            return portalApi.ocr(request);
        } else if (path.equals("/sms/send") && request.method.equals("POST")) {
            if (request.param("phone").isEmpty()) {
                return StubReply.text(400, "application/json", "{\"status\":\"error\"}");
            }
            sendSms(request.param("phone"));
            return StubReply.text(200, "application/json", "{\"status\":\"ok\"}");
        } else if (path.equals("/sms/inbox")) {
            String code = smsCodes.get(request.param("phone"));
            return code == null ? StubReply.text(404, "text/plain", "no code")
                    : StubReply.text(200, "text/plain; charset=utf-8", code);
        } else if (path.startsWith("/files/")) {
            return portalApi.file(path.substring("/files/".length()));
        } else if (path.startsWith("/download/")) {
            return portalApi.download(path.substring("/download/".length()));
        }
        return StubReply.text(404, "text/plain", "not found: " + path);
    }

    // ---- helpers shared by the handlers (called with the lock held) ----

    JSONObject state() {
        return state;
    }

    static JSONArray array(JSONObject parent, String key) {
        JSONArray array = parent.getJSONArray(key);
        if (array == null) {
            array = new JSONArray();
            parent.put(key, array);
        }
        return array;
    }

    static JSONObject object(JSONObject parent, String key) {
        JSONObject object = parent.getJSONObject(key);
        if (object == null) {
            object = new JSONObject(true);
            parent.put(key, object);
        }
        return object;
    }

    /** The child object if present, else a new empty one that is not attached (for reading). */
    static JSONObject read(JSONObject parent, String key) {
        JSONObject object = parent == null ? null : parent.getJSONObject(key);
        return object == null ? new JSONObject(true) : object;
    }

    static String text(JSONObject object, String key) {
        String value = object == null ? null : object.getString(key);
        return value == null ? "" : value;
    }

    String newId() {
        long next = state.getLongValue("nextId");
        if (next <= 0) {
            next = 1000;
        }
        state.put("nextId", next + 1);
        return String.valueOf(next);
    }

    JSONObject user(String id) {
        JSONArray users = array(state, "users");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    List<JSONObject> usersByPhone(String telephone) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray users = array(state, "users");
        for (int i = 0; i < users.size(); i++) {
            if (telephone.equals(users.getJSONObject(i).getString("telephone"))) {
                found.add(users.getJSONObject(i));
            }
        }
        return found;
    }

    JSONObject category(String categoryType) {
        JSONArray categories = array(state, "categories");
        for (int i = 0; i < categories.size(); i++) {
            if (categoryType.equals(categories.getJSONObject(i).getString("categoryType"))) {
                return categories.getJSONObject(i);
            }
        }
        return null;
    }

    String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, userId);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return token;
    }

    /** The user a live token was issued for, or null when the token is unknown or expired. */
    JSONObject tokenUser(String token) {
        Long expiry = tokenExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return user(tokenUsers.get(token));
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Keeps an uploaded file and returns its id. */
    String keepFile(StubRequest.Upload upload, String owner) {
        String id = newId();
        JSONObject file = new JSONObject(true);
        file.put("name", upload.fileName);
        file.put("contentType", upload.contentType);
        file.put("data", Base64.getEncoder().encodeToString(upload.bytes));
        file.put("owner", owner);
        object(state, "files").put(id, file);
        return id;
    }

    /** A kept file's content type; a missing or generic one is guessed from its name. */
    static String contentType(JSONObject file) {
        String type = text(file, "contentType");
        String guess = URLConnection.guessContentTypeFromName(text(file, "name"));
        return (type.isEmpty() || type.equals("application/octet-stream")) && guess != null ? guess
                : type.isEmpty() ? "application/octet-stream" : type;
    }

    /** The address a kept file is served at, with the ?docId= the app reads back. */
    String fileUrl(String id) {
        return url() + "/files/" + id + "?docId=" + id;
    }

    /** A data address starting with "/" becomes an address on this server. */
    String absolute(String address) {
        return address != null && address.startsWith("/") ? url() + address : address == null ? "" : address;
    }
}
