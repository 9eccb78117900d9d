// Stand-in server replacing the app's back-ends (and, as plain stand-ins, the SMS and OCR services):
// the MyResponse API, POST (or GET) /app/api/<ApiUrls constant name>, answered in its result/resultCode/msg/attributes envelope.
package com.vellario.gttax.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.vellario.gttax.stubserver.StubServer.array;
import static com.vellario.gttax.stubserver.StubServer.object;
import static com.vellario.gttax.stubserver.StubServer.read;
import static com.vellario.gttax.stubserver.StubServer.text;

class AppApi {

    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] USER_FIELDS = {"id", "name", "telephone", "profession", "orgName", "idNumber", "taxRegCode", "sexName"};
    private static final String[] CATEGORY_FIELDS = {"categoryType", "categoryTypeName", "monthLimitAmount", "yearLimitAmount", "canCarryAmount", "templateFileId"};
    private static final String[] IDENTITY_FIELDS = {"idNumber", "name", "sex", "nation", "birthday", "address", "expirationDateStart", "expirationDateEnd", "visaGrantingOffice"};
    private static final String[] DECLARATION_FIELDS = {"typeName", "amount", "fpSumAmount", "remarks", "childrenNumber", "siblingsNumber", "childShare", "supportShare", "shareMoney", "criterionTime", "housingLoanPeriod", "repaymentPeriod"};
    private static final Set<String> RECORD_CONTROL_FIELDS = new HashSet<>(Arrays.asList("id", "fileIndex", "deleteFileIds", "fileUrlList", "fileIds"));

    private final StubServer server;

    AppApi(StubServer server) {
        this.server = server;
    }

    StubReply handle(String name, StubRequest request) {
        switch (name) {
            case "checkCodeUrl":
                return checkCode(request);
            case "checkPhoneUrl":
                return checkPhone(request);
            case "touristRegistUrl":
                return registerTourist(request);
            case "getTokenUrl":
                return token(request);
            case "maxVersionUrl":
                return maxVersion();
        }
        JSONObject user = server.tokenUser(request.header("authToken"));
        if (user == null) {
            return StubReply.failure("888", "登录已过期，请重新获取令牌");
        }
        switch (name) {
            case "specialApprovalTypeListUrl":
                return categories(user);
            case "specialProofUrl":
                return approvalStates(user);
            case "specialRelateUrl":
                return steps();
            case "identityInfoUrl":
                return identity(user);
            case "saveIdentityInfoUrl":
                return saveIdentity(user, request);
            case "viewListIncomesUrl":
                return incomes(user, request);
            case "listViewSpecialDeductionUrl":
                return declarationViews(user, request);
            case "listViewSpecialDetailUrl":
                return declarationPeriods(user, request);
            case "saveSpecialApprovalNotCheckFileUrl":
                return declare(user, request);
            case "QUERY_SPECIAL_DATA":
            case "specialProofDetailsUrl":
                return proofs(user, request);
            case "UPLOAD_SPECIAL_DATA":
            case "saveSpecialProofDetailsUrl":
                return saveProofs(user, request);
            case "templateFileUrl":
                return template(request);
        }
        return StubReply.failure("404", "未知接口 " + name);
    }

    // ---- before login ----

    private StubReply checkCode(StubRequest request) {
        String telephone = request.param("telephone");
        String code = server.smsCode(telephone);
        if (code == null || !code.equals(request.param("code"))) {
            return StubReply.failure("468", "验证码错误");
        }
        JSONArray details = new JSONArray();
        for (JSONObject user : server.usersByPhone(telephone)) {
            details.add(pick(user, USER_FIELDS));
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("myUserDetails", details);
        return StubReply.success(attributes);
    }

    private StubReply checkPhone(StubRequest request) {
        if (request.param("telephone").isEmpty()) {
            return StubReply.failure("002", "手机号码不能为空");
        }
        if (!server.usersByPhone(request.param("telephone")).isEmpty()) {
            return StubReply.failure("001", "当前手机号码已注册");
        }
        return StubReply.success(null);
    }

    private StubReply registerTourist(StubRequest request) {
        String telephone = request.param("telephone");
        if (telephone.isEmpty() || request.param("name").isEmpty()) {
            return StubReply.failure("002", "姓名和手机号码不能为空");
        }
        if (!server.usersByPhone(telephone).isEmpty()) {
            return StubReply.failure("001", "当前手机号码已注册");
        }
        JSONObject user = new JSONObject(true);
        user.put("id", server.newId());
        user.put("name", request.param("name"));
        user.put("telephone", telephone);
        user.put("profession", "");
        user.put("orgName", request.param("orgName"));
        user.put("idNumber", "");
        user.put("taxRegCode", "");
        user.put("sexName", "");
        user.put("birthday", "");
        user.put("tourist", true);
        array(server.state(), "users").add(user);
        JSONObject attributes = new JSONObject(true);
        attributes.put("userId", user.getString("id"));
        return StubReply.success(attributes);
    }

    private StubReply token(StubRequest request) {
        String telephone = request.param("telephone");
        for (JSONObject user : server.usersByPhone(telephone)) {
            if (text(user, "taxRegCode").equals(request.param("taxRegCode")) && !telephone.isEmpty()) {
                JSONObject attributes = new JSONObject(true);
                attributes.put("authToken", server.issueToken(user.getString("id")));
                return StubReply.success(attributes);
            }
        }
        return StubReply.failure("401", "用户不存在");
    }

    private StubReply maxVersion() {
        JSONObject version = server.state().getJSONObject("appVersion");
        if (version == null) {
            return StubReply.failure("404", "暂无版本信息");
        }
        JSONObject view = new JSONObject(true);
        view.put("versionNumber", version.getIntValue("versionNumber"));
        view.put("description", text(version, "description"));
        view.put("fileName", server.url() + "/download/" + text(version, "apkName"));
        JSONObject attributes = new JSONObject(true);
        attributes.put("appVersionView", view);
        return StubReply.success(attributes);
    }

    // ---- categories, approval states and steps ----

    private StubReply categories(JSONObject user) {
        JSONArray types = new JSONArray();
        JSONArray categories = array(server.state(), "categories");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject category = categories.getJSONObject(i);
            String type = category.getString("categoryType");
            JSONObject item = pick(category, CATEGORY_FIELDS);
            JSONObject approval = read(user, "approvals").getJSONObject(type);
            item.put("approvalStatus", approval == null || text(approval, "approvalStatus").isEmpty() ? "-1" : approval.getString("approvalStatus"));
            item.put("remarks", text(approval, "remarks"));
            item.put("djfsList", category.containsKey("djfsList") ? category.get("djfsList") : new JSONArray());
            item.put("djfsList_zn", category.containsKey("djfsList_zn") ? category.get("djfsList_zn") : new JSONArray());
            JSONObject history = read(user, "history").getJSONObject(type);
            if (history != null) {
                item.put("historySpecialApproval", history);
            }
            types.add(item);
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("baseData_Iit_SpecialFee_Type", types);
        attributes.put("baseDate_file_type", array(server.state(), "fileTypes"));
        return StubReply.success(attributes);
    }

    private StubReply approvalStates(JSONObject user) {
        JSONArray dataList = new JSONArray();
        JSONObject approvals = read(user, "approvals");
        for (String type : approvals.keySet()) {
            JSONObject state = new JSONObject(true);
            state.put("type", type);
            state.put("approvalStatus", text(approvals.getJSONObject(type), "approvalStatus"));
            state.put("remarks", text(approvals.getJSONObject(type), "remarks"));
            dataList.add(state);
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("dataList", dataList);
        return StubReply.success(attributes);
    }

    private StubReply steps() {
        JSONArray dataList = new JSONArray();
        JSONArray categories = array(server.state(), "categories");
        for (int i = 0; i < categories.size(); i++) {
            JSONObject category = categories.getJSONObject(i);
            JSONArray steps = array(category, "steps");
            for (int j = 0; j < steps.size(); j++) {
                JSONObject setting = new JSONObject(true);
                setting.put("bdType", category.getString("categoryType"));
                setting.put("fvalue", text(steps.getJSONObject(j), "fvalue"));
                setting.put("fname", text(steps.getJSONObject(j), "fname"));
                dataList.add(setting);
            }
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("dataList", dataList);
        return StubReply.success(attributes);
    }

    // ---- identity card ----

    private StubReply identity(JSONObject user) {
        JSONObject attributes = new JSONObject(true);
        JSONObject identity = user.getJSONObject("identity");
        if (identity != null) {
            JSONObject data = pick(identity, IDENTITY_FIELDS);
            for (String dateField : new String[]{"birthday", "expirationDateStart", "expirationDateEnd"}) {
                data.put(dateField, englishDate(data.getString(dateField)));
            }
            data.put("frontImgUrl", text(identity, "frontFileId").isEmpty() ? "" : server.fileUrl(identity.getString("frontFileId")));
            data.put("behindImgUrl", text(identity, "behindFileId").isEmpty() ? "" : server.fileUrl(identity.getString("behindFileId")));
            attributes.put("data", data);
        }
        return StubReply.success(attributes);
    }

    private StubReply saveIdentity(JSONObject user, StubRequest request) {
        JSONObject data = parseObject(request.param("identityData"));
        if (data == null) {
            return StubReply.failure("400", "身份信息有误");
        }
        JSONObject identity = object(user, "identity");
        identity.putAll(pick(data, IDENTITY_FIELDS));
        // files0 is the front, files1 the back (ImageUploader names parts by list position).
        if (request.file("files0") != null) {
            identity.put("frontFileId", server.keepFile(request.file("files0"), user.getString("id")));
        }
        if (request.file("files1") != null) {
            identity.put("behindFileId", server.keepFile(request.file("files1"), user.getString("id")));
        }
        return StubReply.success(null);
    }

    // ---- salary ----

    private StubReply incomes(JSONObject user, StubRequest request) {
        JSONArray columns = array(server.state(), "incomeColumns");
        String monthField = "month";
        for (int i = 0; i < columns.size(); i++) {
            if (text(columns.getJSONObject(i), "title").contains("月份")) {
                monthField = columns.getJSONObject(i).getString("field");
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        JSONArray incomes = user.getJSONArray("incomes") == null ? new JSONArray() : user.getJSONArray("incomes");
        for (int i = 0; i < incomes.size(); i++) {
            if (inPeriod(text(incomes.getJSONObject(i), monthField), request.param("periodStart"), request.param("periodEnd"))) {
                rows.add(incomes.getJSONObject(i));
            }
        }
        final String sortField = monthField;
        rows.sort(Comparator.comparing((JSONObject row) -> text(row, sortField)).reversed());
        JSONObject colData = new JSONObject(true);
        colData.put("total", rows.size());
        colData.put("rows", rows);
        JSONObject attributes = new JSONObject(true);
        attributes.put("colTitle", columns);
        attributes.put("colData", colData);
        return StubReply.success(attributes);
    }

    // ---- declarations (invoice upload) and their queries ----

    private StubReply declare(JSONObject user, StubRequest request) {
        JSONObject data = parseObject(request.param("specialAprovalData"));
        if (data == null || server.category(text(data, "typeName")) == null) {
            return StubReply.failure("400", "申报数据有误");
        }
        JSONObject declaration = new JSONObject(true);
        declaration.put("id", server.newId());
        long now = System.currentTimeMillis();
        declaration.put("createTime", now);
        declaration.put("intoTaxperiod", DateTimeFormatter.ofPattern("yyyyMM").format(Instant.ofEpochMilli(now).atZone(ZONE)));
        for (String field : DECLARATION_FIELDS) {
            if (data.get(field) != null) {
                declaration.put(field, data.getString(field));
            }
        }
        declaration.put("approvalStatusName", "审批中");
        Object detailValue = data.get("detailList");
        JSONArray details = detailValue instanceof JSONArray ? (JSONArray) detailValue
                : detailValue instanceof String ? (JSONArray) JSON.parse((String) detailValue, Feature.OrderedField) : new JSONArray();
        JSONArray detailList = new JSONArray();
        // Entry i of detailList describes file part i.
        for (int i = 0; i < Math.max(details.size(), request.files.size()); i++) {
            JSONObject detail = new JSONObject(true);
            detail.put("typeId", i < details.size() ? text(details.getJSONObject(i), "typeId") : "");
            detail.put("amount", i < details.size() ? text(details.getJSONObject(i), "amount") : "");
            detail.put("fileId", i < request.files.size() ? server.keepFile(request.files.get(i), user.getString("id")) : "");
            detailList.add(detail);
        }
        declaration.put("detailList", detailList);
        array(user, "declarations").add(declaration);
        rememberHistory(user, declaration.getString("typeName"), data);
        return StubReply.success(null);
    }

    private StubReply declarationViews(JSONObject user, StubRequest request) {
        JSONArray views = new JSONArray();
        List<JSONObject> declarations = declarations(user, request.param("typeName"), request.param("intoTaxperiodStart"), request.param("intoTaxperiodEnd"));
        declarations.sort(Comparator.comparingLong((JSONObject d) -> d.getLongValue("createTime")).reversed());
        for (JSONObject declaration : declarations) {
            JSONObject category = categoryOf(declaration);
            double current = number(declaration.getString("amount"));
            double already = declaredBefore(user, declaration);
            JSONObject view = new JSONObject(true);
            view.put("createTime", declaration.getLongValue("createTime"));
            view.put("typeNameText", text(category, "categoryTypeName"));
            view.put("fpSumAmount", money(number(declaration.getString("fpSumAmount"))));
            view.put("currentCreditAmount", money(current));
            view.put("alrealyCreditAmount", money(already));
            view.put("restCreditAmount", money(Math.max(0, yearLimit(category) - already - current)));
            view.put("approvalStatusName", text(declaration, "approvalStatusName"));
            views.add(view);
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("specialApprovalViews", views);
        return StubReply.success(attributes);
    }

    private StubReply declarationPeriods(JSONObject user, StubRequest request) {
        JSONArray rows = new JSONArray();
        List<JSONObject> declarations = declarations(user, request.param("specialType"), request.param("taxperiodStart"), request.param("taxperiodEnd"));
        declarations.sort(Comparator.comparing((JSONObject d) -> text(d, "intoTaxperiod"))
                .thenComparingLong(d -> d.getLongValue("createTime")).reversed());
        for (JSONObject declaration : declarations) {
            JSONObject category = categoryOf(declaration);
            double current = number(declaration.getString("amount"));
            double yearTotal = declaredBefore(user, declaration) + current;
            boolean loan = "zfdklx".equals(declaration.getString("typeName"));
            JSONObject row = new JSONObject(true);
            row.put("specialName", text(category, "categoryTypeName"));
            row.put("taxperiod", text(declaration, "intoTaxperiod"));
            row.put("houseBegin", loan ? text(declaration, "housingLoanPeriod") : "");
            row.put("houseEnd", loan ? text(declaration, "repaymentPeriod") : "");
            row.put("yearLimit", money(yearLimit(category)));
            row.put("monthLimit", money(number(category.getString("monthLimitAmount"))));
            row.put("yearTAmount", money(yearTotal));
            row.put("canCarryAmount", money(number(category.getString("canCarryAmount"))));
            row.put("amount", money(current));
            row.put("resAmount", money(Math.max(0, yearLimit(category) - yearTotal)));
            row.put("approvalStatusName", text(declaration, "approvalStatusName"));
            rows.add(row);
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("approvalTaxperiodDetailList", rows);
        return StubReply.success(attributes);
    }

    private List<JSONObject> declarations(JSONObject user, String type, String start, String end) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray declarations = user.getJSONArray("declarations") == null ? new JSONArray() : user.getJSONArray("declarations");
        for (int i = 0; i < declarations.size(); i++) {
            JSONObject declaration = declarations.getJSONObject(i);
            if ((type.isEmpty() || type.equals(declaration.getString("typeName")))
                    && inPeriod(text(declaration, "intoTaxperiod"), start, end)) {
                found.add(declaration);
            }
        }
        return found;
    }

    /** The amount the user declared for the same type earlier in the same year. */
    private double declaredBefore(JSONObject user, JSONObject declaration) {
        String period = text(declaration, "intoTaxperiod");
        String year = period.length() >= 4 ? period.substring(0, 4) : period;
        double sum = 0;
        for (JSONObject other : declarations(user, text(declaration, "typeName"), year + "01", year + "12")) {
            int order = text(other, "intoTaxperiod").compareTo(period);
            if (order < 0 || (order == 0 && other.getLongValue("createTime") < declaration.getLongValue("createTime"))) {
                sum += number(other.getString("amount"));
            }
        }
        return sum;
    }

    private JSONObject categoryOf(JSONObject declaration) {
        JSONObject category = server.category(text(declaration, "typeName"));
        return category == null ? new JSONObject(true) : category;
    }

    // ---- proof steps (fvalue 1-11 with photos, 12-18 details) ----

    private StubReply proofs(JSONObject user, StubRequest request) {
        JSONArray records = read(user, "proofs").getJSONArray(request.param("bdType") + "/" + request.param("pzlx"));
        JSONArray dataList = new JSONArray();
        for (int i = 0; records != null && i < records.size(); i++) {
            JSONObject record = new JSONObject(true);
            record.putAll(records.getJSONObject(i));
            record.remove("fileIds");
            JSONArray urls = new JSONArray();
            JSONArray fileIds = records.getJSONObject(i).getJSONArray("fileIds");
            for (int j = 0; fileIds != null && j < fileIds.size(); j++) {
                urls.add(server.fileUrl(fileIds.getString(j)));
            }
            record.put("fileUrlList", urls);
            dataList.add(record);
        }
        JSONObject personView = new JSONObject(true);
        personView.put("name", text(user, "name"));
        personView.put("idNumber", text(user, "idNumber"));
        personView.put("sexName", text(user, "sexName"));
        personView.put("birthday", text(user, "birthday"));
        JSONObject attributes = new JSONObject(true);
        attributes.put("dataList", dataList);
        attributes.put("personView", personView);
        return StubReply.success(attributes);
    }

    private StubReply saveProofs(JSONObject user, StubRequest request) {
        JSONObject specialData = parseObject(request.param("specialData"));
        JSONArray details;
        try {
            details = (JSONArray) JSON.parse(request.param("SpecialProofDetails"), Feature.OrderedField);
        } catch (RuntimeException e) {
            details = null;
        }
        String bdType = text(specialData, "bdType");
        if (details == null || server.category(bdType) == null || text(specialData, "pzlx").isEmpty()) {
            return StubReply.failure("400", "证明材料数据有误");
        }
        JSONArray records = array(object(user, "proofs"), bdType + "/" + specialData.getString("pzlx"));
        Set<String> deleteIds = split(request.param("deleteIds"));
        records.removeIf(record -> deleteIds.contains(((JSONObject) record).getString("id")));
        for (int i = 0; i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject record = null;
            for (int j = 0; j < records.size() && !text(detail, "id").isEmpty(); j++) {
                if (text(records.getJSONObject(j), "id").equals(text(detail, "id"))) {
                    record = records.getJSONObject(j);
                }
            }
            if (record == null) {
                record = new JSONObject(true);
                record.put("id", server.newId());
                records.add(record);
            }
            for (String key : detail.keySet()) {
                if (!RECORD_CONTROL_FIELDS.contains(key)) {
                    record.put(key, detail.get(key));
                }
            }
            Set<String> deleteFileIds = split(text(detail, "deleteFileIds"));
            Set<String> fileIndex = split(text(detail, "fileIndex"));
            if (!deleteFileIds.isEmpty() || !fileIndex.isEmpty()) {
                JSONArray fileIds = array(record, "fileIds");
                fileIds.removeIf(deleteFileIds::contains);
                // fileIndex counts the file parts in the order they arrived, not their names.
                for (String index : fileIndex) {
                    int position = Integer.parseInt(index);
                    if (position < request.files.size()) {
                        fileIds.add(server.keepFile(request.files.get(position), user.getString("id")));
                    }
                }
            }
        }
        JSONObject approval = object(object(user, "approvals"), bdType);
        approval.put("approvalStatus", "1");
        approval.put("remarks", "");
        if (specialData.containsKey("needApprove")) {
            approval.put("needApprove", specialData.getString("needApprove"));
        }
        rememberHistory(user, bdType, specialData);
        return StubReply.success(null);
    }

    /** Keeps the share settings a declaration or a proof step sends as the type's history. */
    private void rememberHistory(JSONObject user, String type, JSONObject data) {
        List<String> fields = new ArrayList<>(Arrays.asList("amount", "criterionTime"));
        if ("znjy".equals(type)) {
            fields.addAll(Arrays.asList("childrenNumber", "childShare"));
        } else if ("zylr".equals(type)) {
            fields.addAll(Arrays.asList("siblingsNumber", "supportShare", "shareMoney"));
        } else if ("zfdklx".equals(type)) {
            fields.addAll(Arrays.asList("housingLoanPeriod", "repaymentPeriod"));
        }
        JSONObject history = null;
        for (String field : fields) {
            String value = data.getString(field);
            // Placeholder texts ("开始日期", "请选择") carry no digit and are not kept.
            if (value != null && value.matches(".*\\d.*")) {
                if (history == null) {
                    history = object(object(user, "history"), type);
                }
                history.put(field, value);
            }
        }
    }

    // ---- template download ----

    private StubReply template(StubRequest request) {
        JSONArray templates = array(server.state(), "templates");
        for (int i = 0; i < templates.size(); i++) {
            JSONObject template = templates.getJSONObject(i);
            JSONObject file = read(server.state(), "files").getJSONObject(text(template, "fileId"));
            if (text(template, "id").equals(request.param("templateFileId")) && file != null) {
                return new StubReply(200, StubServer.contentType(file), Base64.getDecoder().decode(file.getString("data")))
                        .header("Content-Disposition", "attachment; filename=" + text(template, "name") + "." + text(template, "ext"));
            }
        }
        return StubReply.text(404, "text/plain; charset=utf-8", "no template " + request.param("templateFileId"));
    }

    // ---- small helpers ----

    private static JSONObject pick(JSONObject source, String[] fields) {
        JSONObject picked = new JSONObject(true);
        for (String field : fields) {
            if (source.get(field) != null) {
                picked.put(field, source.get(field));
            }
        }
        return picked;
    }

    private static JSONObject parseObject(String json) {
        try {
            return JSON.parseObject(json, Feature.OrderedField);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Set<String> split(String commaList) {
        Set<String> items = new LinkedHashSet<>();
        for (String item : commaList.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** yyyyMM inside [start, end]; an empty bound is open. */
    private static boolean inPeriod(String month, String start, String end) {
        return (start.isEmpty() || month.compareTo(start) >= 0) && (end.isEmpty() || month.compareTo(end) <= 0);
    }

    private static double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double yearLimit(JSONObject category) {
        String year = category.getString("yearLimitAmount");
        return year != null && !year.isEmpty() ? number(year) : number(category.getString("monthLimitAmount")) * 12;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** "yyyy-MM-dd" as Date.toString() gives it in China, e.g. "Mon Jan 01 00:00:00 CST 1990". */
    static String englishDate(String date) {
        try {
            return LocalDate.parse(date).atStartOfDay(ZONE)
                    .format(DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US));
        } catch (RuntimeException e) {
            return date == null ? "" : date;
        }
    }
}
