package com.vellario.gttax.api;

/**
 * Addresses of the app's servers. Each host comes from the system property "gttax.server" when it
 * is set, otherwise the placeholder host named here is kept.
 */
public class ApiUrls {

    /**
     * The value of "gttax.server" (no trailing slash), or defaultHost when the property is unset.
     */
    public static String server(String defaultHost) {
        return System.getProperty("gttax.server", defaultHost);
    }

    public static final String API_BASE = server("https://apps.app-host.example") + "/app/api/";

    //接口地址 (result/resultCode/msg/attributes replies)
    public static final String getTokenUrl = API_BASE + "getTokenUrl";
    public static final String maxVersionUrl = API_BASE + "maxVersionUrl";
    public static final String checkCodeUrl = API_BASE + "checkCodeUrl";
    public static final String checkPhoneUrl = API_BASE + "checkPhoneUrl";
    public static final String touristRegistUrl = API_BASE + "touristRegistUrl";
    public static final String specialApprovalTypeListUrl = API_BASE + "specialApprovalTypeListUrl";
    public static final String specialProofUrl = API_BASE + "specialProofUrl";
    public static final String specialRelateUrl = API_BASE + "specialRelateUrl";
    public static final String identityInfoUrl = API_BASE + "identityInfoUrl";
    public static final String saveIdentityInfoUrl = API_BASE + "saveIdentityInfoUrl";
    public static final String listViewSpecialDeductionUrl = API_BASE + "listViewSpecialDeductionUrl";
    public static final String listViewSpecialDetailUrl = API_BASE + "listViewSpecialDetailUrl";
    public static final String viewListIncomesUrl = API_BASE + "viewListIncomesUrl";
    public static final String saveSpecialApprovalNotCheckFileUrl = API_BASE + "saveSpecialApprovalNotCheckFileUrl";
    public static final String saveSpecialProofDetailsUrl = API_BASE + "saveSpecialProofDetailsUrl";
    public static final String specialProofDetailsUrl = API_BASE + "specialProofDetailsUrl";
    public static final String UPLOAD_SPECIAL_DATA = API_BASE + "UPLOAD_SPECIAL_DATA";
    public static final String QUERY_SPECIAL_DATA = API_BASE + "QUERY_SPECIAL_DATA";
    // The caller appends "?templateFileId=<id>".
    public static final String templateFileUrl = API_BASE + "templateFileUrl";

    //资讯 (news)
    public static final String newsListUrl = server("https://news.portal.example") + "/api/v1/archives?type_id=19";
    // The caller appends the article id.
    public static final String newsDetailUrl = server("https://news.portal.example") + "/h5/archives/";

    //账号 (status/code/data replies)
    public static final String verificationMobileUrl = server("https://apps.sample.example") + "/service/api/account/verification_mobile";
    public static final String registUrl = server("https://apps.sample.example") + "/service/api/account/regist";
    public static final String imageUploadUrl = server("https://apps.app-host.example") + "/app/api/images/uploads";
    public static final String accountEditUrl = server("https://apps.app-host.example") + "/app/api/account/edit";

    //文字识别 (OCR)
    public static final String ocrUrl = server("https://aidemo.youdao.com") + "/ocrapi1";
}
