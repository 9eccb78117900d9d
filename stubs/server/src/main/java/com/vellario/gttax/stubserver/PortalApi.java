// Stand-in server replacing the app's back-ends (and, as plain stand-ins, the SMS and OCR services):
// news list and article pages, the account back-end (verification_mobile, regist, account/edit),
// image upload, the OCR stand-in, kept files and the APK download.
package com.vellario.gttax.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import static com.vellario.gttax.stubserver.StubServer.array;
import static com.vellario.gttax.stubserver.StubServer.object;
import static com.vellario.gttax.stubserver.StubServer.read;
import static com.vellario.gttax.stubserver.StubServer.text;

class PortalApi {

    static final int NEWS_PAGE_SIZE = 15;

    private final StubServer server;

    PortalApi(StubServer server) {
        this.server = server;
    }

    // ---- news: GET /api/v1/archives?type_id=&pub_date= and GET /h5/archives/<id> ----

    StubReply newsList(StubRequest request) {
        String typeId = request.param("type_id");
        String cursor = request.param("pub_date");
        List<JSONObject> items = new ArrayList<>();
        JSONArray news = array(server.state(), "news");
        for (int i = 0; i < news.size(); i++) {
            JSONObject item = news.getJSONObject(i);
            String itemType = item.containsKey("type_id") ? item.getString("type_id") : "19";
            if ((typeId.isEmpty() || typeId.equals(itemType)) && (cursor.isEmpty() || text(item, "pub_date").compareTo(cursor) < 0)) {
                items.add(item);
            }
        }
        // Newest first; the app sends the last pub_date it got as the cursor for the next page.
        items.sort(Comparator.comparing((JSONObject item) -> text(item, "pub_date")).reversed());
        JSONArray page = new JSONArray();
        for (JSONObject item : items.subList(0, Math.min(NEWS_PAGE_SIZE, items.size()))) {
            JSONObject message = new JSONObject(true);
            message.put("id", item.getIntValue("id"));
            message.put("title", text(item, "title"));
            message.put("writer", text(item, "writer"));
            message.put("description", text(item, "description"));
            StringBuilder pics = new StringBuilder();
            for (String picture : new String[]{"pic1", "pic2", "pic3"}) {
                String address = server.absolute(text(item, picture));
                message.put(picture, address);
                if (!address.isEmpty()) {
                    pics.append(pics.length() == 0 ? "" : ",").append(address);
                }
            }
            message.put("pics", pics.toString());
            message.put("pub_date", text(item, "pub_date"));
            page.add(message);
        }
        return StubReply.statusCode("success", "200", page);
    }

    StubReply newsPage(String id) {
        JSONArray news = array(server.state(), "news");
        for (int i = 0; i < news.size(); i++) {
            JSONObject item = news.getJSONObject(i);
            if (text(item, "id").equals(id)) {
                StringBuilder body = new StringBuilder();
                for (String paragraph : text(item, "body").split("\n")) {
                    body.append("<p>").append(html(paragraph)).append("</p>\n");
                }
                return StubReply.text(200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                        + "<title>" + html(text(item, "title")) + "</title></head>\n<body>\n<h1>" + html(text(item, "title")) + "</h1>\n"
                        + "<p class=\"source\">" + html(text(item, "writer")) + " " + html(text(item, "pub_date")) + "</p>\n"
                        + body + "</body></html>\n");
            }
        }
        return StubReply.text(404, "text/html; charset=utf-8",
                "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>404 error</title></head><body>文章不存在</body></html>\n");
    }

    // ---- account back-end (status/code/data envelope) ----

    StubReply verifyMobile(StubRequest request) {
        String mobile = request.param("mobile");
        if (!mobile.matches("\\d{11}")) {
            return StubReply.statusCode("error", "20004", null);
        }
        if (account("mobilePhone", mobile) != null) {
            return StubReply.statusCode("error", "20005", null);
        }
        return StubReply.statusCode("success", "200", null);
    }

    StubReply register(StubRequest request) {
        String mobile = request.param("mobile");
        if (account("mobilePhone", mobile) != null) {
            return StubReply.statusCode("error", "20005", null);
        }
        if (!mobile.matches("\\d{11}") || request.param("password").isEmpty()) {
            return StubReply.statusCode("error", "20004", null);
        }
        String code = server.smsCode(mobile);
        if (code == null || !code.equals(request.param("verificationCode"))) {
            return StubReply.statusCode("error", "20003", null);
        }
        JSONObject account = new JSONObject(true);
        account.put("id", server.newId());
        account.put("mobilePhone", mobile);
        account.put("password", request.param("password"));
        account.put("platform", request.param("platform"));
        account.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
        array(server.state(), "accounts").add(account);
        JSONObject login = new JSONObject(true);
        login.put("id", account.getString("id"));
        login.put("mobilePhone", mobile);
        JSONObject data = new JSONObject(true);
        data.put("account", login.toJSONString());
        data.put("accessToken", account.getString("accessToken"));
        return StubReply.statusCode("success", "200", data);
    }

    /** POST /app/api/account/edit: profileImage, accessToken, userId. */
    StubReply editAccount(StubRequest request) {
        String profileImage = request.param("profileImage");
        String token = request.param("accessToken").isEmpty() ? request.header("accessToken") : request.param("accessToken");
        JSONObject account = token.isEmpty() ? null : account("accessToken", token);
        JSONObject user = token.isEmpty() ? null : server.tokenUser(token);
        if (profileImage.isEmpty()) {
            return StubReply.statusCode("error", "20004", null);
        }
        if (!token.isEmpty() && account == null && user == null) {
            return StubReply.statusCode("error", "20001", null);
        }
        String owner = account != null ? account.getString("id") : user != null ? user.getString("id") : request.param("userId");
        if (account != null) {
            account.put("profileImage", profileImage);
        }
        object(server.state(), "profileImages").put(owner, profileImage);
        JSONObject data = new JSONObject(true);
        data.put("userId", owner);
        data.put("profileImage", profileImage);
        return StubReply.statusCode("success", "200", data);
    }

    /** POST /app/api/images/uploads: multipart parts "files" (status/code/data envelope, data.pics[].picUrl). */
    StubReply uploadImages(StubRequest request) {
        if (request.files.isEmpty()) {
            return StubReply.statusCode("error", "20004", null);
        }
        String token = request.param("accessToken").isEmpty() ? request.header("accessToken") : request.param("accessToken");
        JSONObject account = token.isEmpty() ? null : account("accessToken", token);
        JSONArray pics = new JSONArray();
        for (StubRequest.Upload upload : request.files) {
            JSONObject pic = new JSONObject(true);
            pic.put("picUrl", server.url() + "/files/" + server.keepFile(upload, account == null ? "" : account.getString("id")));
            pics.add(pic);
        }
        JSONObject data = new JSONObject(true);
        data.put("pics", pics);
        return StubReply.statusCode("success", "200", data);
    }

    private JSONObject account(String field, String value) {
        JSONArray accounts = array(server.state(), "accounts");
        for (int i = 0; i < accounts.size(); i++) {
            if (value.equals(accounts.getJSONObject(i).getString(field))) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- OCR stand-in: form fields lang, company, imgBase ----

    /**
     * Reads the words of a seed picture: an "ocr" entry names a seed file, and a posted picture of
     * that file's pixel size whose pixels are close to the file's (the app re-encodes the picture
     * before it sends it) gets the entry's words. Any other picture gets errorCode 1001.
     */
    StubReply ocr(StubRequest request) {
        String imgBase = request.param("imgBase");
        JSONObject reply = new JSONObject(true);
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(imgBase.substring(imgBase.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            reply.put("errorCode", "101");
            return StubReply.json(reply);
        }
        BufferedImage posted = picture(image);
        JSONArray entries = array(server.state(), "ocr");
        for (int i = 0; i < entries.size() && posted != null; i++) {
            JSONObject entry = entries.getJSONObject(i);
            byte[] known = server.fileBytes(text(entry, "file"));
            if (known != null && alike(posted, picture(known))) {
                JSONArray lines = new JSONArray();
                JSONArray words = array(entry, "words");
                for (int j = 0; j < words.size(); j++) {
                    JSONObject line = new JSONObject(true);
                    line.put("words", words.getString(j));
                    lines.add(line);
                }
                reply.put("errorCode", "0");
                reply.put("lines", lines);
                return StubReply.json(reply);
            }
        }
        // Nothing is known about this picture: the service could not read it.
        reply.put("errorCode", "1001");
        return StubReply.json(reply);
    }

    /** The decoded picture, or null for bytes that are no picture. */
    private static BufferedImage picture(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    /** Same pixel size, and on average at most 16 of 255 apart in each colour channel. */
    private static boolean alike(BufferedImage posted, BufferedImage known) {
        if (known == null || posted.getWidth() != known.getWidth() || posted.getHeight() != known.getHeight()) {
            return false;
        }
        long difference = 0;
        for (int x = 0; x < posted.getWidth(); x++) {
            for (int y = 0; y < posted.getHeight(); y++) {
                int a = posted.getRGB(x, y);
                int b = known.getRGB(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    difference += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
                }
            }
        }
        return difference <= 16L * 3 * posted.getWidth() * posted.getHeight();
    }

    // ---- files and APK ----

    /** GET /files/<id>; a snapshot suffix such as "!m90x90.jpg" is ignored. */
    StubReply file(String name) {
        String id = name.contains("!") ? name.substring(0, name.indexOf('!')) : name;
        JSONObject file = read(server.state(), "files").getJSONObject(id);
        if (file == null) {
            return StubReply.text(404, "text/plain", "no file " + id);
        }
        return new StubReply(200, StubServer.contentType(file), Base64.getDecoder().decode(text(file, "data")));
    }

    /** GET /download/<apkName> of the seeded app version, with its Content-Length. */
    StubReply download(String name) {
        JSONObject version = read(server.state(), "appVersion");
        JSONObject file = read(server.state(), "files").getJSONObject(text(version, "fileId"));
        if (!name.equals(text(version, "apkName")) || file == null) {
            return StubReply.text(404, "text/plain", "no such file " + name);
        }
        return new StubReply(200, "application/vnd.android.package-archive", Base64.getDecoder().decode(text(file, "data")));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
