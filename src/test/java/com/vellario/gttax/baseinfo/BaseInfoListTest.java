/*
 * Drives the base-information list against the stub server's seeded data. One test reads each
 * category's status text and colour, then follows the rejected 赡养老人 row into its steps screen.
 * Another fills and submits that category's form and checks that the saved values come back. A
 * third breaks the seed so the steps request fails, and the last answers and submits the
 * questionnaire. Each test signs in as a seeded user through openList, which waits for every row
 * before returning.
 */
package com.vellario.gttax.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.baseinfo.BaseInfoSetting;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.QuestionnaireActivity;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The base-information list (home "baseInfoLL") and the questionnaire it offers. */
public class BaseInfoListTest extends BaseInfoTestBase {

    @Test
    public void listShowsEachCategoryWithItsApprovalStateAndOpensItsSteps() {
        BaseInfoActivity list = openList("1001");

        // The status text each category shows for user 1001.
        assertEquals("通过", status(list, "子女教育"));
        assertNotNull(((ImageView) row(list, "子女教育").findViewById(R.id.stateIV)).getDrawable());
        assertEquals("未审批", status(list, "继续教育（学历、学位）"));
        assertEquals("未填写", status(list, "大病医疗"));
        assertEquals("审批中", status(list, "住房贷款利息"));
        TextView rejected = row(list, "赡养老人").findViewById(R.id.statusTV);
        assertEquals("不通过", rejected.getText().toString());
        // A rejection is also shown by colour: the status text takes color_network_error_hide.
        assertEquals(list.getResources().getColor(R.color.color_network_error_hide), rejected.getCurrentTextColor());

        // tapWhenReady only peeks at the started intent, so getNextStartedActivity below still
        // finds it.
        tapWhenReady(list, "赡养老人");
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(TypeBaseInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The whole category, with its remarks and ordered steps, reaches the steps screen as one
        // Serializable extra.
        UploadInvoiceMessage message = (UploadInvoiceMessage) opened.getSerializableExtra("zx_category_type");
        assertEquals("zylr", message.getCategoryType());
        assertEquals("分摊协议照片不清晰，请重新上传", message.getRemarks());
        List<String> steps = new ArrayList<>();
        for (BaseInfoSetting setting : message.getBaseInfoSettingList()) {
            steps.add(setting.getFvalue() + " " + setting.getFname());
        }
        // Each step is written as fvalue then fname, in the order the intent carries them.
        assertEquals("[17 基本信息, 1 身份证, 10 独生子女证明, 11 分摊协议]", steps.toString());

        TypeBaseInfoActivity zylr = launch(opened);
        assertEquals(View.VISIBLE, zylr.findViewById(R.id.remarksLL).getVisibility());
        assertEquals("分摊协议照片不清晰，请重新上传", ((TextView) zylr.findViewById(R.id.remarksTV)).getText().toString());
        // One tab row for each of the four steps carried in the intent.
        assertEquals(4, rows(zylr.findViewById(R.id.baseTypeRV)).size());
        TextView siblings = zylr.findViewById(R.id.xdjmsET);
        assertEquals("2", siblings.getText().toString());
        // The saved sibling count is shown read-only.
        assertFalse(siblings.isEnabled());
        assertEquals("平均分摊", ((TextView) zylr.findViewById(R.id.ftfsTV)).getText().toString());
    }

    @Test
    public void aSavedBasicInformationStepShowsInTheRowAndZylrReopensWithItsShare() {
        BaseInfoActivity list = openList("1003");
        assertEquals("未填写", status(list, "赡养老人"));
        // The controller is kept so the screen can later be paused, stopped and destroyed as the
        // system would do it.
        ActivityController<TypeBaseInfoActivity> controller = openCategory(list, "赡养老人");
        TypeBaseInfoActivity steps = controller.get();
        // The form of the first step is the first fragment the steps screen holds.
        View form = steps.getSupportFragmentManager().getFragments().get(0).getView();
        type(form, R.id.et_zylr_step_11_name, "陈大伯");
        type(steps.getWindow().getDecorView(), R.id.xdjmsET, "3");
        tap((View) steps.findViewById(R.id.ftfsTV).getParent());
        // Position 1 of the share-mode list, which the reopened screen later shows as 约定分摊.
        chooseInLatestDialog(1);
        type(steps.getWindow().getDecorView(), R.id.ftjeET, "800");
        tap(form.findViewById(R.id.btn_submit_invoice));
        // outBT exists only once the success panel has replaced the form.
        waitFor("the success panel", () -> form.findViewById(R.id.outBT) != null);

        tap(steps.findViewById(R.id.iv_header1_left_arrow));
        assertTrue(steps.isFinishing());
        // The finished screen goes through pause, stop and destroy before the list is read again.
        controller.pause().stop().destroy();
        assertEquals("审批中", status(list, "赡养老人"));
        View again = openCategory(list, "赡养老人").get().getWindow().getDecorView();
        // The sibling count 3, the share mode 约定分摊 and the amount 800 must all come back when the
        // category is opened again.
        assertEquals("3 约定分摊 800", String.join(" ", text(again, R.id.xdjmsET), text(again, R.id.ftfsTV), text(again, R.id.ftjeET)));
    }

    @Test
    public void rowWithoutItsStepsSaysTheDataCouldNotBeHad() {
        // The steps request cannot be answered: one step entry of the server's data is broken.
        server.store().getJSONArray("categories").getJSONObject(0).getJSONArray("steps").add("broken");
        BaseInfoActivity list = openList("1001");
        // Two seconds let the failed steps request finish, so the tap below meets the error and
        // not a load still under way.
        idleFor(2000);

        tap(row(list, "子女教育"));

        assertEquals("获取数据失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        // No steps screen opens when the steps are missing.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void questionnaireHighlightsTheChosenAnswerAndSubmits() {
        BaseInfoActivity list = openList("1003");
        tap(list.findViewById(R.id.wenjuanLL));
        QuestionnaireActivity questionnaire = follow(list);
        List<TextView> letters = new ArrayList<>();
        collectLetters(questionnaire.getWindow().getDecorView(), letters);
        // Three answer letters, one for each option A to C.
        assertEquals(3, letters.size());
        assertTrue(visibleTexts(questionnaire.getWindow().getDecorView()).containsAll(List.of("问卷调查", "A", "满意", "B", "一般", "C", "不满意")));

        tap(letters.get(1));

        int white = questionnaire.getResources().getColor(R.color.white);
        assertEquals(white, letters.get(1).getCurrentTextColor());
        // Only the tapped letter turns white; the other two keep a different colour.
        assertTrue(letters.get(0).getCurrentTextColor() != white && letters.get(2).getCurrentTextColor() != white);
        tap(questionnaire.findViewById(R.id.btn_submit));
        assertTrue(questionnaire.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first walk that collects every chooseTV view in layout order, so index 1 is the second
     * answer.
     */
    private static void collectLetters(View view, List<TextView> letters) {
        if (view.getId() == R.id.chooseTV) {
            letters.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLetters(((ViewGroup) view).getChildAt(i), letters);
            }
        }
    }
}
