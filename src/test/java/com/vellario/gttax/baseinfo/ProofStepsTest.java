/*
 * Drives the deduction-category step screens through Robolectric and checks what each submit
 * leaves in the user's stored data under proofs, approvals and history. Each test opens the
 * base-info list for a seeded user id, follows a category into the step screen and shows one step
 * by index. It waits for the step's asynchronous prefill or saved data before typing, then
 * attaches camera or album pictures and submits. Results are read back in two places: on screen,
 * through toasts and the success button's label, and in the stored JSON, where a key such as
 * "jxjy_zyzg/4" selects the record list and fileIds must match each picture's bytes.
 */
package com.vellario.gttax.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The proof steps with photos (fvalue 1–11) in TypeBaseInfoActivity, saved with UPLOAD_SPECIAL_DATA. */
public class ProofStepsTest extends BaseInfoTestBase {

    /**
     * Returns the stored record list for one proof key of a user. It gives null when the user has
     * no proofs object or no entry for the key, because fastjson's getJSONArray returns null for a
     * missing key; tests use that null to show that nothing was saved.
     */
    static JSONArray proofs(String userId, String key) {
        JSONObject proofs = user(userId).getJSONObject("proofs");
        return proofs == null ? null : proofs.getJSONArray(key);
    }

    /**
     * Taps the step's submit button and waits until the success panel's outBT exists inside this
     * step's view. The returned button is what callers tap next: it reads 返回 on a last step and
     * 下一步 when another step follows.
     */
    static Button submitAndWaitForSuccess(View step) {
        tap(step.findViewById(R.id.btn_submit_invoice));
        waitFor("the success panel", () -> step.findViewById(R.id.outBT) != null);
        return step.findViewById(R.id.outBT);
    }

    @Test
    public void singleRecordStepPrefillsTakesACameraPhotoAndSavesAsForcedDeclaration() {
        grantCamera();
        BaseInfoActivity list = openList("1001");
        // The category starts as 未填写 on the list, and the same label is checked after the save and
        // the close.
        assertEquals("未填写", status(list, "继续教育（职业资格）"));
        ActivityController<TypeBaseInfoActivity> controller = openCategory(list, "继续教育（职业资格）");
        TypeBaseInfoActivity steps = controller.get();
        View step = showStep(steps, 1);
        // The prefill is not there when the step is first shown, so the wait keys on the name
        // field becoming non-empty before anything is typed.
        waitFor("the prefill from personView", () -> text(step, R.id.et_jxjy_step2_name).length() > 0);
        assertEquals("张三", text(step, R.id.et_jxjy_step2_name));
        assertEquals("男", text(step, R.id.tv_jxjy_step2_gender));
        assertEquals("440106199001011234", text(step, R.id.et_jxjy_step2_sfz_number));

        type(step, R.id.et_jxjy_step2_zs_number, "ZG-2020-001");
        type(step, R.id.et_jxjy_step2_zs_name, "中级会计师");
        type(step, R.id.et_jxjy_dw_name, "财政部");
        // The tap goes to the date label's parent row, not the label itself.
        tap((View) step.findViewById(R.id.tv_jxjy_step2_date).getParent());
        // pickDate(2020, 5, 20) is stored as 2020-05-20, so the month passed here is the calendar
        // month, not a zero-based one.
        pickDate(2020, 5, 20);
        tap(step.findViewById(R.id.camaraTV));
        File photo = answerCamera(steps, Color.RED);
        // Tapping mzTV and confirming the dialog ticks unVerifyCB; the save then reports
        // approvalStatus 1 with needApprove 0 for this category.
        tap(step.findViewById(R.id.mzTV));
        confirmLatestDialog();
        assertTrue(((CheckBox) step.findViewById(R.id.unVerifyCB)).isChecked());
        Button out = submitAndWaitForSuccess(step);

        assertEquals("返回", out.getText().toString());
        JSONArray records = proofs("1001", "jxjy_zyzg/4");
        assertEquals(1, records.size());
        JSONObject record = records.getJSONObject(0);
        // The seven record fields are joined with spaces so that a single assertion shows every
        // field that differs.
        assertEquals("张三 男 440106199001011234 ZG-2020-001 中级会计师 2020-05-20 财政部", String.join(" ",
                record.getString("name"), record.getString("sex"), record.getString("idNumber"), record.getString("certificateNo"),
                record.getString("certificateName"), record.getString("certificateDate"), record.getString("certificateUnit")));
        assertEquals(1, record.getJSONArray("fileIds").size());
        // The one file id must point at the same bytes as the photo the camera answer produced.
        assertSameBytes(photo, record.getJSONArray("fileIds").getString(0));
        JSONObject approval = user("1001").getJSONObject("approvals").getJSONObject("jxjy_zyzg");
        assertEquals("1", approval.getString("approvalStatus"));
        assertEquals("0", approval.getString("needApprove"));

        tap(out);
        assertTrue(steps.isFinishing());
        // Finishing alone does not run the later lifecycle calls under Robolectric, so the
        // controller is driven through pause, stop and destroy before the list's label is read
        // again.
        controller.pause().stop().destroy();
        assertEquals("审批中", status(list, "继续教育（职业资格）"));
    }

    @Test
    public void submitWithoutPhotoAsksForOne() {
        BaseInfoActivity list = openList("1001");
        TypeBaseInfoActivity steps = openCategory(list, "继续教育（职业资格）").get();
        View step = showStep(steps, 1);
        waitFor("the prefill from personView", () -> text(step, R.id.et_jxjy_step2_name).length() > 0);

        // No picture has been attached, so the submit must stop at the picture check.
        tap(step.findViewById(R.id.btn_submit_invoice));
        // The clock is moved on before the latest toast is read.
        idleFor(1000);

        assertEquals("请上传图片附件！", ShadowToast.getTextOfLatestToast());
        // Nothing was written for the key, so proofs returns null rather than an empty list.
        assertNull(proofs("1001", "jxjy_zyzg/4"));
        assertNull(step.findViewById(R.id.outBT));
    }

    @Test
    public void savedRecordShowsItsPhotoWhichIsReplacedFromTheAlbumThenTheNextStepOpens() {
        BaseInfoActivity list = openList("1001");
        TypeBaseInfoActivity steps = openCategory(list, "住房贷款利息").get();
        View step = showStep(steps, 1);
        // This step loads the user's saved contract; the wait ends when the agreement number shows
        // the seeded value.
        waitFor("the saved contract", () -> text(step, R.id.et_zfdklx_step1_agreement_number).equals("GZ-2018-000123"));
        assertEquals("中国建设银行广州天河支行", text(step, R.id.et_zfdklx_step1_bank));
        assertEquals("2018-01-10", text(step, R.id.tv_zfdklx_step1_start_date_container));
        RecyclerView photos = step.findViewById(R.id.rv_base_upload_invoiceRV);
        // The saved record comes with one photo, shown as one row in the upload list.
        List<View> shown = rows(photos);
        assertEquals(1, shown.size());

        // Deleting that row empties the adapter, so the saved photo is replaced rather than kept
        // beside the new ones.
        tap(shown.get(0).findViewById(R.id.deleteIV));
        assertEquals(0, photos.getAdapter().getItemCount());
        tap(step.findViewById(R.id.pictureTV));
        File first = galleryPicture("contract1.jpg", Color.BLUE);
        File second = galleryPicture("contract2.jpg", Color.GREEN);
        // Both album pictures arrive in one answer and become two rows; the order of picking is
        // kept as fileIds 0 and 1.
        answerAlbum(steps, first, second);
        assertEquals(2, rows(photos).size());
        type(step, R.id.lxMoneyET, "5980.50");
        Button out = submitAndWaitForSuccess(step);

        JSONArray records = proofs("1001", "zfdklx/6");
        assertEquals(1, records.size());
        JSONObject record = records.getJSONObject(0);
        // The record keeps the saved id 3005 and the list still holds one entry, so the submit
        // updates the existing record instead of adding a new one.
        assertEquals("3005", record.getString("id"));
        assertEquals("5980.50", record.getString("interestAmount"));
        JSONArray fileIds = record.getJSONArray("fileIds");
        assertEquals(2, fileIds.size());
        assertSameBytes(first, fileIds.getString(0));
        assertSameBytes(second, fileIds.getString(1));
        // The loan and repayment periods are also written to the user's history under zfdklx.
        JSONObject history = user("1001").getJSONObject("history").getJSONObject("zfdklx");
        assertEquals("2018-01-10 2037-12-10", history.getString("housingLoanPeriod") + " " + history.getString("repaymentPeriod"));

        // This step is not the last one, so the success button reads 下一步; tapping it hides
        // fragment 1 and shows fragment 2 of the activity's fragment manager.
        assertEquals("下一步", out.getText().toString());
        tap(out);
        assertTrue(steps.getSupportFragmentManager().getFragments().get(1).isHidden());
        assertFalse(steps.getSupportFragmentManager().getFragments().get(2).isHidden());
    }

    @Test
    public void personStepAddsAndDeletesRowsAndSavesEachWithItsPhotos() {
        grantCamera();
        BaseInfoActivity list = openList("1001");
        TypeBaseInfoActivity steps = openCategory(list, "子女教育").get();
        View step = showStep(steps, 2);
        LinearLayout rows = step.findViewById(R.id.llt_item_container);
        // The step is left to settle before rows are added, so that the starting row count is
        // fixed.
        idleFor(1000);
        // The step starts with one row, and two taps on add make three.
        tap(step.findViewById(R.id.btn_add_zn_item));
        tap(step.findViewById(R.id.btn_add_zn_item));
        assertEquals(3, rows.getChildCount());
        // Deleting the third row asks for confirmation first; the row is removed only after the
        // dialog is confirmed.
        tap(rows.getChildAt(2).findViewById(R.id.tv_znjy_step1_delete_item));
        confirmLatestDialog();
        assertEquals(2, rows.getChildCount());

        View child = rows.getChildAt(0);
        View parent = rows.getChildAt(1);
        type(child, R.id.et_znjy_step1_name, "张小明");
        type(child, R.id.et_znjy_step1_relation, "子");
        // The gender row is opened through the label's parent, and item 0 is chosen; the record
        // later holds it as 男.
        tap((View) child.findViewById(R.id.xingbieTV).getParent());
        chooseInLatestDialog(0);
        type(parent, R.id.et_znjy_step1_name, "张三");
        type(parent, R.id.et_znjy_step1_relation, "户主");
        // The first row gets one camera photo and the second row gets two album pictures, so the
        // check below can tell the rows' files apart.
        tap(child.findViewById(R.id.camaraTV));
        File childPage = answerCamera(steps, Color.CYAN);
        tap(parent.findViewById(R.id.pictureTV));
        File parentPage = galleryPicture("hukou1.jpg", Color.MAGENTA);
        File parentPage2 = galleryPicture("hukou2.jpg", Color.YELLOW);
        answerAlbum(steps, parentPage, parentPage2);
        Button out = submitAndWaitForSuccess(step);

        assertEquals("返回", out.getText().toString());
        JSONArray records = proofs("1001", "znjy/2");
        assertEquals(2, records.size());
        // Records come back in row order: row 0 becomes record 0 with one file, and row 1 becomes
        // record 1 with its two files in the order they were picked.
        JSONObject first = records.getJSONObject(0);
        JSONObject second = records.getJSONObject(1);
        assertEquals("张小明 男 子 1", first.getString("name") + " " + first.getString("sex") + " " + first.getString("relation") + " " + first.getString("belongType"));
        assertEquals("张三 户主", second.getString("name") + " " + second.getString("relation"));
        assertEquals(1, first.getJSONArray("fileIds").size());
        assertSameBytes(childPage, first.getJSONArray("fileIds").getString(0));
        assertEquals(2, second.getJSONArray("fileIds").size());
        assertSameBytes(parentPage, second.getJSONArray("fileIds").getString(0));
        assertSameBytes(parentPage2, second.getJSONArray("fileIds").getString(1));
    }

    @Test
    public void identityStepReadsTheNewCardByOcrAndDropsTheDeletedSavedRow() {
        grantCamera();
        BaseInfoActivity list = openList("1001");
        TypeBaseInfoActivity steps = openCategory(list, "子女教育").get();
        View step = showStep(steps, 1);
        LinearLayout rows = step.findViewById(R.id.llt_item_container);
        // Step 1 shows the saved row first; its single photo appears as one row in the upload list
        // inside it.
        waitFor("the saved row", () -> text(rows.getChildAt(0), R.id.et_zylr1_step1_name).equals("张小明"));
        assertEquals(1, rows(rows.getChildAt(0).findViewById(R.id.rv_base_upload_invoiceRV)).size());

        tap(step.findViewById(R.id.btn_add_zn_item));
        View added = rows.getChildAt(1);
        tap(added.findViewById(R.id.camaraTV));
        // The camera is answered with the seed card picture, and the added row fills itself from
        // the words read off the card, so the wait keys on its name field.
        File card = answerCamera(steps, "idcard_front.jpg");
        waitFor("the words read from the card", () -> text(added, R.id.et_zylr1_step1_name).equals("张三"));
        assertEquals("男", text(added, R.id.tv_zylr1_step1_gender));
        assertEquals("1990-01-01", text(added, R.id.tv_zylr1_step1_date));
        assertEquals("440106199001011234", text(added, R.id.et_zylr1_step1_sfz_number));
        // The saved row at index 0 is deleted only after the new row is filled, so the stored list
        // should hold only the new person.
        tap(rows.getChildAt(0).findViewById(R.id.tv_delete_item));
        confirmLatestDialog();
        submitAndWaitForSuccess(step);

        JSONArray records = proofs("1001", "znjy/1");
        assertEquals(1, records.size());
        JSONObject record = records.getJSONObject(0);
        // The surviving record must not be the deleted saved one, whose id is 3002.
        assertFalse("3002".equals(record.getString("id")));
        assertEquals("张三 男 1990-01-01 440106199001011234 1", String.join(" ", record.getString("name"), record.getString("sex"),
                record.getString("birthday"), record.getString("idNumber"), record.getString("belongType")));
        assertEquals(1, record.getJSONArray("fileIds").size());
        assertSameBytes(card, record.getJSONArray("fileIds").getString(0));
    }

    @Test
    public void zylrChecksTheSiblingsAndShareBeforeSaving() {
        BaseInfoActivity list = openList("1003");
        TypeBaseInfoActivity steps = openCategory(list, "赡养老人").get();
        View step = showStep(steps, 2);
        waitFor("the prefill from personView", () -> text(step, R.id.et_zylr1_step3_name).equals("李四"));
        tap(step.findViewById(R.id.pictureTV));
        answerAlbum(steps, galleryPicture("only_child.jpg", Color.GRAY));

        // The submit checks run in a fixed order: sibling count, share method, then share amount.
        // Each check stops with its own toast before anything is stored.
        tap(step.findViewById(R.id.btn_submit_invoice));
        assertEquals("请填写兄弟姐妹数！", ShadowToast.getTextOfLatestToast());
        // A count of 0 is refused as soon as it is typed: a toast appears and the field is
        // cleared. It is not refused only at submit time.
        type(steps.getWindow().getDecorView(), R.id.xdjmsET, "0");
        assertEquals("数量必须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(steps.getWindow().getDecorView(), R.id.xdjmsET));
        type(steps.getWindow().getDecorView(), R.id.xdjmsET, "3");
        tap(step.findViewById(R.id.btn_submit_invoice));
        assertEquals("请选择分摊方式！", ShadowToast.getTextOfLatestToast());
        tap((View) steps.findViewById(R.id.ftfsTV).getParent());
        // Item 1 of the share-method dialog is 约定分摊, which then needs an amount.
        chooseInLatestDialog(1);
        assertEquals("约定分摊", text(steps.getWindow().getDecorView(), R.id.ftfsTV));
        tap(step.findViewById(R.id.btn_submit_invoice));
        assertEquals("请填写分摊金额！", ShadowToast.getTextOfLatestToast());
        type(steps.getWindow().getDecorView(), R.id.ftjeET, "1500");
        tap(step.findViewById(R.id.btn_submit_invoice));
        // 1500 is refused for being above 1000, and no record exists for the key yet; 800 passes
        // below.
        assertEquals("分摊金额不能大于1000！", ShadowToast.getTextOfLatestToast());
        assertNull(proofs("1003", "zylr/10"));

        type(steps.getWindow().getDecorView(), R.id.ftjeET, "800");
        submitAndWaitForSuccess(step);
        assertEquals(1, proofs("1003", "zylr/10").size());
        JSONObject history = user("1003").getJSONObject("history").getJSONObject("zylr");
        // History keeps 3 siblings, supportShare 2 from picking item 1, and a share of 800.
        assertEquals("3 2 800", history.getString("siblingsNumber") + " " + history.getString("supportShare") + " " + history.getString("shareMoney"));
    }
}
