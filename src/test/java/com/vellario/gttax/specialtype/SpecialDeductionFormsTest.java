/*
 * Fills in each special deduction form through its widgets, saves it to the test server, checks
 * the JSON stored under the user's proofs, then reopens the category to see the saved values shown
 * again. Each test goes through open or reopen, which build the Intent from the server's category
 * record so the form gets that category's steps and history. The activity and form fields then
 * point at the open screen and its first fragment's view, and the text, row and rows helpers read
 * from that form. save and submitExpecting both tap the submit button: the first waits for the
 * success panel, the second for a given toast.
 */
package com.vellario.gttax.specialtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.page.activity.YHActivity;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.ui.activity.specialtype.SpecialTypeActivity;
import com.vellario.gttax.ui.activity.specialtype.SpecialTypeMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The special deduction forms (steps 12–18 of TypeBaseInfoActivity) and the older specialtype hosts. */
public class SpecialDeductionFormsTest extends AppTestBase {

    /**
     * The TypeBaseInfoActivity now open. reopen finishes it before launching the next one, so only
     * one form is live.
     */
    private TypeBaseInfoActivity activity;
    /**
     * Root view of the activity's first fragment, where every form lookup starts; replaced on each
     * reopen.
     */
    private View form;

    @Test
    public void childrenEducationAddsARowThatIsShownAgain() {
        // User 1001 comes with one saved child, so the first row is filled from the server before
        // any edit.
        open("1001", "znjy");
        waitFor("the saved child", () -> "张小明".equals(text(R.id.nameET)));
        assertEquals("男", text(R.id.xingbieTV));
        assertEquals("义务教育", text(R.id.sjyjdTV));
        assertEquals("2018-09-01", text(R.id.sjyjdStartTV));
        assertEquals("100%(全额扣除)", text(R.id.percentTV));

        // Adding a row appends a second child view to llt_item_container, at index 1.
        tap(form.findViewById(R.id.btn_add_zn_item));
        View row = row(R.id.llt_item_container, 1);
        type(row, R.id.nameET, "张小红");
        choose(row, R.id.xingbieTV, "女");
        pickDate(row, R.id.tv_znjy_step1_create_date, 2016, 5, 6);
        choose(row, R.id.sjyjdTV, "学前教育阶段");
        choose(row, R.id.percentTV, "50%(平均扣除)");
        save();

        // The proofs key joins the category type with its step number. The list holds the existing
        // child and the new one.
        JSONArray saved = proofs("1001", "znjy/12");
        assertEquals(2, saved.size());
        JSONObject child = saved.getJSONObject(1);
        assertEquals("张小红", child.getString("name"));
        // The form stores codes, not labels: the female choice becomes "2", the pre-school stage
        // "1" and the half share "0.5".
        assertEquals("2", child.getString("sex"));
        // pickDate takes a 1-based month, so month 5 comes back as 05 in the saved date.
        assertEquals("2016-05-06", child.getString("birthday"));
        assertEquals("1", child.getString("educationStage"));
        assertEquals("0.5", child.getString("deductPercent"));

        reopen("znjy");
        // Both conditions are awaited together because the rows are filled only after the server
        // replies.
        waitFor("both children", () -> rows(R.id.llt_item_container) == 2 && "张小红".equals(text(row(R.id.llt_item_container, 1), R.id.nameET)));
        assertEquals("女", text(row(R.id.llt_item_container, 1), R.id.xingbieTV));
        assertEquals("50%(平均扣除)", text(row(R.id.llt_item_container, 1), R.id.percentTV));
    }

    @Test
    public void deletingASavedRowRemovesItOnTheServer() {
        open("1001", "znjy");
        waitFor("the saved child", () -> "张小明".equals(text(R.id.nameET)));
        // The row leaves the container once the confirm button of the dialog is tapped, before any
        // save.
        tap(form.findViewById(R.id.tv_znjy_step1_delete_item));
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirmg);
        tap(confirm);
        assertEquals(0, rows(R.id.llt_item_container));
        save();
        // After the save the stored list is empty, so the delete reached the server and not just
        // the screen.
        assertEquals(0, proofs("1001", "znjy/12").size());
    }

    @Test
    public void degreeIsSavedAndShownAgain() {
        open("1001", "jxjy_xl");
        choose(form, R.id.jxjyJieDuanTV, "本科");
        pickDate(form, R.id.jxjyStartTV, 2017, 9, 1);
        pickDate(form, R.id.jxjyEndTV, 2021, 7, 1);
        save();
        JSONObject saved = proofs("1001", "jxjy_xl/13").getJSONObject(0);
        // The degree form saves type "1" and the bachelor stage as "2".
        assertEquals("1", saved.getString("type"));
        assertEquals("2", saved.getString("xlStage"));
        assertEquals("2017-09-01", saved.getString("xlStartDate"));

        reopen("jxjy_xl");
        waitFor("the saved degree", () -> "本科".equals(text(R.id.jxjyJieDuanTV)));
        assertEquals("2021-07-01", text(R.id.jxjyEndTV));
    }

    @Test
    public void qualificationIsSavedAndShownAgainAndAFailedSaveSaysSo() {
        open("1001", "jxjy_zyzg");
        choose(form, R.id.jxjyTypeTV, "专业技术人员");
        type(form, R.id.zsNameET, "注册会计师");
        type(form, R.id.zsNumET, "ZK-2019-88");
        type(form, R.id.fzjgET, "财政部");
        pickDate(form, R.id.fzDateTV, 2019, 3, 15);
        // Removing the category at index 2 from the store makes the save fail. The form reports it
        // with a toast, and the category is added back for the second attempt.
        JSONObject category = server.store().getJSONArray("categories").getJSONObject(2);
        server.store().getJSONArray("categories").remove(category);
        tap(form.findViewById(R.id.btn_submit_invoice));
        waitFor("the failure message", () -> "保存失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
        // The proof key is still absent for the first user after the failed attempt.
        assertNull(server.store().getJSONArray("users").getJSONObject(0).getJSONObject("proofs").get("jxjy_zyzg/14"));

        // Re-adding appends the category at the end of the list; reopen finds categories by
        // categoryType, so their position does not matter.
        server.store().getJSONArray("categories").add(category);
        save();
        JSONObject saved = proofs("1001", "jxjy_zyzg/14").getJSONObject(0);
        assertEquals("2", saved.getString("zgType"));
        assertEquals("ZK-2019-88", saved.getString("zgCertNumber"));
        assertEquals("2019-03-15", saved.getString("zgCertDate"));

        reopen("jxjy_zyzg");
        waitFor("the saved certificate", () -> "注册会计师".equals(text(R.id.zsNameET)));
        assertEquals("专业技术人员", text(R.id.jxjyTypeTV));
        assertEquals("2019-03-15", text(R.id.fzDateTV));
    }

    @Test
    public void housingLoanIsSavedAndShownAgain() {
        open("1001", "zfdklx");
        type(form, R.id.addressET, "广州市天河区华夏路8号");
        type(form, R.id.zsNumET, "粤房-2018-0012");
        choose(form, R.id.jkrTV, "是");
        choose(form, R.id.firstAndHalfTV, "否");
        type(form, R.id.sydkHeTongCodeET, "JH-2018-1");
        type(form, R.id.dkyhET, "中国建设银行");
        type(form, R.id.sydkDkqxET, "240");
        pickDate(form, R.id.sydkSchkDateTV, 2018, 2, 10);
        save();
        JSONObject saved = proofs("1001", "zfdklx/15").getJSONObject(0);
        assertEquals("1", saved.getString("fdIsDebt"));
        // Answering yes to the borrower question stores "1", and no to the first-loan question
        // stores "2".
        assertEquals("2", saved.getString("fdIsFirst"));
        assertEquals("2018-02-10", saved.getString("fdSydFirstPayDate"));
        // The housing-fund date was never picked. It is saved empty and shows the form's
        // placeholder again on reopen.
        assertEquals("", saved.getString("fdGjjFirstPayDate"));

        reopen("zfdklx");
        waitFor("the saved loan", () -> "广州市天河区华夏路8号".equals(text(R.id.addressET)));
        assertEquals("否", text(R.id.firstAndHalfTV));
        assertEquals("2018-02-10", text(R.id.sydkSchkDateTV));
        assertEquals("请选择", text(R.id.gjjSchkDateTV));
    }

    @Test
    public void housingRentIsSavedAndShownAgain() {
        open("1003", "zfzj_1");
        type(form, R.id.et_zfzj_step1_work_address, "深圳市");
        type(form, R.id.et_zfzj_step1_address, "深圳市南山区科技园1栋");
        type(form, R.id.et_zfzj_step1_name1, "王房东");
        type(form, R.id.et_zfzj_zf_number_address, "ZL-2020-7");
        pickDate(form, R.id.tv_zfzj_step1_start_date_container, 2020, 1, 1);
        pickDate(form, R.id.tv_zfzj_step1_end_date, 2022, 12, 31);
        save();
        JSONObject saved = proofs("1003", "zfzj_1/16").getJSONObject(0);
        assertEquals("王房东", saved.getString("rentPersonName"));
        assertEquals("2022-12-31", saved.getString("rentEndDate"));

        reopen("zfzj_1");
        waitFor("the saved rent", () -> "深圳市南山区科技园1栋".equals(text(R.id.et_zfzj_step1_address)));
        assertEquals("2020-01-01", text(R.id.tv_zfzj_step1_start_date_container));
        assertEquals("ZL-2020-7", text(R.id.et_zfzj_zf_number_address));
    }

    @Test
    public void supportingTheElderlyAddsAParentThatIsShownAgain() {
        open("1001", "zylr");
        waitFor("the saved parent", () -> "张建国".equals(text(R.id.et_zylr_step_11_name)));
        assertEquals("父亲", text(R.id.gxTV));
        assertEquals("1962-05-05", text(R.id.birthdayTV));
        assertEquals("张丽", text(R.id.et_zylr_step_22_name));
        // The sibling count and share mode are read through the activity rather than the form
        // view.
        assertEquals("2", ((TextView) activity.findViewById(R.id.xdjmsET)).getText().toString());
        assertEquals("平均分摊", ((TextView) activity.findViewById(R.id.ftfsTV)).getText().toString());

        tap(form.findViewById(R.id.btn_11_add_zn_item));
        View row = row(R.id.llt_item_11_container, 1);
        type(row, R.id.et_zylr_step_11_name, "李秀英");
        choose(row, R.id.gxTV, "母亲");
        pickDate(row, R.id.birthdayTV, 1964, 8, 9);
        save();
        JSONArray saved = proofs("1001", "zylr/17");
        // Three entries are expected, with the new parent stored third, at index 2.
        assertEquals(3, saved.size());
        assertEquals("2", saved.getJSONObject(2).getString("relationType"));
        assertEquals("1964-08-09", saved.getJSONObject(2).getString("birthday"));

        reopen("zylr");
        waitFor("both parents", () -> rows(R.id.llt_item_11_container) == 2);
        assertEquals("母亲", text(row(R.id.llt_item_11_container, 1), R.id.gxTV));
        assertEquals("李秀英", text(row(R.id.llt_item_11_container, 1), R.id.et_zylr_step_11_name));
    }

    @Test
    public void supportingTheElderlyRowAddedBeforeTheSavedParentsArriveTakesOneOfThem() {
        // An extra parent is placed at index 1 of the stored list before the form first opens.
        JSONObject mother = new JSONObject();
        mother.put("id", "3010");
        mother.put("type", "0");
        mother.put("name", "李秀英");
        proofs("1001", "zylr/17").add(1, mother);
        open("1001", "zylr");
        waitFor("the saved parents", () -> rows(R.id.llt_item_11_container) == 2);
        synchronized (server) { // this time they arrive only after the user's tap on add
            reopen("zylr");
            tap(form.findViewById(R.id.btn_11_add_zn_item));
        }
        // When the parents arrive, the empty row added by the tap takes the second parent instead
        // of staying beside it: two rows remain and the save leaves three stored entries.
        waitFor("the saved parents", () -> "李秀英".equals(text(row(R.id.llt_item_11_container, 1), R.id.et_zylr_step_11_name)));
        assertEquals(2, rows(R.id.llt_item_11_container));
        save();
        assertEquals(3, proofs("1001", "zylr/17").size());
    }

    @Test
    public void supportingTheElderlyChecksTheShare() {
        open("1003", "zylr");
        type(form, R.id.et_zylr_step_11_name, "陈大伯");
        // Each submit stops at the first missing or invalid value, so the messages follow the
        // field order: sibling count, share mode, share amount, then the amount limit.
        submitExpecting("请填写兄弟姐妹数！");
        ((EditText) activity.findViewById(R.id.xdjmsET)).setText("3");
        submitExpecting("请选择分摊方式！");
        // The share mode picker is opened through the field's parent, as in choose, but the label
        // is picked in a separate step.
        tap((View) activity.findViewById(R.id.ftfsTV).getParent());
        pick("约定分摊");
        submitExpecting("请填写分摊金额！");
        ((EditText) activity.findViewById(R.id.ftjeET)).setText("1500");
        // 1500 exceeds the limit of 1000 named in the message; the 800 entered next is accepted.
        submitExpecting("分摊金额不能大于1000！");
        // No proofs were stored while validation failed: the user at index 2 still has none.
        assertTrue(server.store().getJSONArray("users").getJSONObject(2).getJSONObject("proofs") == null);

        ((EditText) activity.findViewById(R.id.ftjeET)).setText("800");
        save();
        assertEquals("陈大伯", proofs("1003", "zylr/17").getJSONObject(0).getString("name"));
        // The share settings are saved in the user's history for this category, not in the proof
        // list; the agreed share mode is stored as "2".
        JSONObject history = user("1003").getJSONObject("history").getJSONObject("zylr");
        assertEquals("3", history.getString("siblingsNumber"));
        assertEquals("2", history.getString("supportShare"));
        assertEquals("800", history.getString("shareMoney"));
    }

    @Test
    public void seriousIllnessAddsARowThatIsShownAgain() {
        open("1003", "dbyl");
        type(form, R.id.et_dbyl_step1_name, "赵六");
        type(form, R.id.et_dbyl_step1_yyzje, "56000");
        type(form, R.id.et_dbyl_step1_grje, "21000");
        choose(form, R.id.gxTV, "本人");
        tap(form.findViewById(R.id.btn_add_zn_item));
        View row = row(R.id.llt_item_container, 1);
        type(row, R.id.et_dbyl_step1_name, "钱七");
        type(row, R.id.et_dbyl_step1_grje, "9000");
        choose(row, R.id.gxTV, "配偶");
        save();
        JSONArray saved = proofs("1003", "dbyl/18");
        assertEquals(2, saved.size());
        // Only the first row was given a total medical amount; the second row's spouse relation is
        // stored as "2".
        assertEquals("56000", saved.getJSONObject(0).getString("totalMedicalAmount"));
        assertEquals("2", saved.getJSONObject(1).getString("relationType"));

        reopen("dbyl");
        waitFor("both rows", () -> rows(R.id.llt_item_container) == 2);
        assertEquals("21000", text(row(R.id.llt_item_container, 0), R.id.et_dbyl_step1_grje));
        assertEquals("配偶", text(row(R.id.llt_item_container, 1), R.id.gxTV));
    }

    @Test
    public void olderHostsOpen() {
        // The child-education entry of SpecialTypeActivity opens SpecialTypeMainActivity, which
        // shows the same saved child. YHActivity shows the rent address field without any extras.
        signIn("1001");
        Activity menu = launch(new Intent(RuntimeEnvironment.getApplication(), SpecialTypeActivity.class));
        tap(menu.findViewById(R.id.znjyLL));
        Activity main = follow(menu);
        assertTrue(main instanceof SpecialTypeMainActivity);
        waitFor("the saved child", () -> visibleTexts(main.getWindow().getDecorView()).contains("张小明"));
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("子女教育"));

        Activity rent = launch(new Intent(RuntimeEnvironment.getApplication(), YHActivity.class));
        assertTrue(rent.findViewById(R.id.et_zfzj_step1_address).isShown());
    }

    // ---- helpers ----

    /** Opens the category's steps as BaseInfoActivity's row does: the category with its steps as extra. */
    private void open(String userId, String categoryType) {
        signIn(userId);
        reopen(categoryType);
    }

    private void reopen(String categoryType) {
        // The previous screen is finished first, so the lookups that follow refer only to the new
        // one.
        if (activity != null) {
            activity.finish();
        }
        // The user comes from the server_userid preference, so a sign-in must have run before
        // reopen.
        JSONObject user = user(com.vellario.gttax.utils.PreferencesHelper.getInstance().getString("server_userid"));
        JSONObject message = null;
        for (Object each : server.store().getJSONArray("categories")) {
            JSONObject category = (JSONObject) each;
            if (categoryType.equals(category.getString("categoryType"))) {
                // The category and each of its steps are cloned, so the fields added here do not
                // change the server's store.
                message = (JSONObject) category.clone();
                JSONArray settings = new JSONArray();
                for (Object step : category.getJSONArray("steps")) {
                    JSONObject setting = (JSONObject) ((JSONObject) step).clone();
                    // Each step is tagged with bdType equal to the category type.
                    setting.put("bdType", categoryType);
                    settings.add(setting);
                }
                message.put("baseInfoSettingList", settings);
                JSONObject history = user.getJSONObject("history");
                // A user without history gets a null historySpecialApproval; otherwise it is that
                // user's entry for this category, which may also be null.
                message.put("historySpecialApproval", history == null ? null : history.get(categoryType));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TypeBaseInfoActivity.class);
        // Writing the JSON out and parsing it again turns it into the UploadInvoiceMessage bean
        // passed as the extra. categoryType must name a category in the store, or message is still
        // null here and this line throws.
        intent.putExtra("zx_category_type", JSON.parseObject(message.toJSONString(), UploadInvoiceMessage.class));
        activity = launch(intent);
        // The form is the view of the fragment at index 0, so the screen must have added its step
        // fragment by the time launch returns.
        form = activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private void save() {
        tap(form.findViewById(R.id.btn_submit_invoice));
        // Seeing outBT in the form means the save finished with the success panel.
        waitFor("the success panel", () -> form.findViewById(R.id.outBT) != null);
    }

    private void submitExpecting(String message) {
        tap(form.findViewById(R.id.btn_submit_invoice));
        waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static JSONArray proofs(String userId, String key) {
        // The user must already have a proofs object, or the call on null throws. Callers use it
        // after a save or on users with saved data.
        return user(userId).getJSONObject("proofs").getJSONArray(key);
    }

    private String text(int id) {
        return text(form, id);
    }

    private int rows(int containerId) {
        return ((ViewGroup) form.findViewById(containerId)).getChildCount();
    }

    private View row(int containerId, int index) {
        return ((ViewGroup) form.findViewById(containerId)).getChildAt(index);
    }

    /** Taps the picker field and chooses the label in its list. */
    private static void choose(View parent, int id, String label) {
        // The tap goes to the field's parent, the view that opens the list dialog.
        tap((View) parent.findViewById(id).getParent());
        pick(label);
    }

    private static void pick(String label) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their string form, and each item equal to the label is clicked.
            // A label that is missing clicks nothing before the positive button confirms.
            if (label.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void pickDate(View parent, int id, int year, int month, int day) {
        tap((View) parent.findViewById(id).getParent());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog takes a 0-based month: a test's 2017, 9, 1 becomes updateDate(2017, 8,
        // 1) and is saved as 2017-09-01.
        dialog.updateDate(year, month - 1, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
