/*
 * Runs the deduction upload screen end to end against the fake server: picking a category, adding
 * receipts from the album and camera, typing amounts, and submitting. One test checks what the
 * server stores, including how receipts are re-encoded. The others cover the ID-card and base-info
 * prompts for an unapproved user, how the parents' deduction is shared, and the order in which
 * submit names missing inputs. User "1001" is approved and gets no prompts; user "1003" gets the
 * ID-card prompt first, so those tests close it or answer it before anything else.
 */
package com.vellario.gttax.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.UploadIdCardActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.PhotoZoomActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Declaring a deduction with receipts on UploadInvoiceFactActivity. */
public class UploadInvoiceTest extends InvoiceTestSupport {

    @Test
    public void declaresChildEducationWithAlbumAndCameraReceipts() throws IOException {
        // Opening from the home tile, not launching the activity directly, also checks the tile
        // wiring and the header title.
        UploadInvoiceFactActivity screen = openFromHome("1001");
        assertEquals("异动发票上传", text(screen, R.id.tv_header1_center_title));
        pickCategory(screen, "子女教育");
        // Rows of znjy, its tip, and the history back-fill: ratio "100%" (locked) and 1 child of a 1000 limit.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftlLL).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.znslLL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ftfsLL).getVisibility());
        assertEquals(screen.getString(R.string.wxtx_znjy), text(screen, R.id.messageTV));
        // The ratio row is filled but not clickable, so the user cannot change the 100% that the
        // history supplies.
        assertEquals("100%", text(screen, R.id.ftlTV));
        assertFalse(screen.findViewById(R.id.ftlLL).isClickable());
        assertEquals("1", text(screen, R.id.znslET));
        assertEquals("1000.0", text(screen, R.id.ykdkzgjeTV));
        // The latest dialog is still the category picker, so no prompt opened over it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // approved: no base-info prompt

        // Random noise barely compresses, so this 800×600 PNG exceeds 1 MB and forces the screen's
        // re-encoding.
        Uri big = imageFile("receipt_big.png", 800, 600, true);
        assertTrue(new File(big.getPath()).length() > 1024 * 1024);
        pickFromAlbum(screen, big);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(screen.findViewById(R.id.camaraBT));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names where the shot must be written; a real JPEG is moved to that
        // name under external storage so the screen finds a file when the result comes back.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        new File(imageFile("shot.jpg", 64, 48, false).getPath()).renameTo(shot);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyLL).getVisibility());
        // One album receipt and one camera shot give two cards and hide the empty view.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.invoiceRV)).getAdapter().getItemCount());

        String[] types = {"学费发票", "其他票据"};
        String[] amounts = {"600", "700.5"};
        for (int i = 0; i < 2; i++) {
            tap(card(screen, i).findViewById(R.id.photoTypeFL));
            choose(types[i]);
            ((EditText) card(screen, i).findViewById(R.id.djjeET)).setText(amounts[i]);
        }
        // The declared sum adds the cards (600 + 700.5 = 1300.5), while the deductible amount
        // stays at the 1000.0 limit.
        assertEquals("1300.5", text(screen, R.id.sbjeTV));
        assertEquals("1000.0", text(screen, R.id.ykdkjeTV));
        ((EditText) screen.findViewById(R.id.bzET)).setText("春季学费");
        // The counter tracks the remark's length: four characters of a 100 limit.
        assertEquals("字数：4/100", text(screen, R.id.leftTextNumTV));

        // Tapping a card's image opens the zoom screen with that receipt's own Uri.
        tap(card(screen, 0).findViewById(R.id.invoiceIV));
        Intent zoom = nextStartedActivity(screen);
        assertEquals(PhotoZoomActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(big, zoom.getParcelableExtra("PhotoUri"));

        tap(screen.findViewById(R.id.submitBT));
        waitFor("the success screen", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && next.getComponent() != null && UploadSuccessActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Activity success = follow(screen);
        assertEquals("上传成功", text(success, R.id.tv_header1_center_title));

        // The newest declaration of the first stored user is the one just submitted.
        JSONArray declarations = server.store().getJSONArray("users").getJSONObject(0).getJSONArray("declarations");
        JSONObject kept = declarations.getJSONObject(declarations.size() - 1);
        assertEquals("znjy", kept.getString("typeName"));
        assertEquals("1000.0", kept.getString("amount"));
        assertEquals("1300.5", kept.getString("fpSumAmount"));
        assertEquals("1", kept.getString("childShare"));
        assertEquals("1", kept.getString("childrenNumber"));
        assertEquals("春季学费", kept.getString("remarks"));
        JSONArray details = kept.getJSONArray("detailList");
        assertEquals(2, details.size());
        // The chosen receipt types arrive as these typeIds, in card order.
        assertEquals("1", details.getJSONObject(0).getString("typeId"));
        assertEquals("700.5", details.getJSONObject(1).getString("amount"));
        assertEquals("6", details.getJSONObject(1).getString("typeId"));
        // The large receipt went up re-encoded (at most 1 MB), the camera shot as it was.
        JSONObject files = server.store().getJSONObject("files");
        JSONObject first = files.getJSONObject(details.getJSONObject(0).getString("fileId"));
        // The big receipt was stored under a new name within 1 MB; the camera shot keeps its name
        // and byte length.
        assertNotEquals("receipt_big.png", first.getString("name"));
        assertTrue(server.fileBytes(details.getJSONObject(0).getString("fileId")).length <= 1024 * 1024);
        assertEquals(shot.getName(), files.getJSONObject(details.getJSONObject(1).getString("fileId")).getString("name"));
        assertEquals(shot.length(), server.fileBytes(details.getJSONObject(1).getString("fileId")).length);
    }

    @Test
    public void asksForTheIdCardAndForBaseInfoOfAnUnapprovedCategory() {
        // User "1003" has no ID card, so confirming the prompt leads to the ID-card upload.
        UploadInvoiceFactActivity screen = openFromHome("1003");
        waitFor("the ID-card prompt", () -> commonDialogSaying(ID_CARD_PROMPT) != null);
        tap(commonDialogSaying(ID_CARD_PROMPT).findViewById(R.id.tv_dialog_confirmg));
        assertEquals(UploadIdCardActivity.class.getName(), nextStartedActivity(screen).getComponent().getClassName());

        String baseInfo = "当前选中的专项类型因您的基础信息暂未通过审核而无法提交，是否前去上传基础信息？";
        // Picking is retried until the base-info prompt shows, since a pick made before the
        // categories load does not select anything.
        waitFor("the base-info prompt", () -> {
            pickCategory(screen, "住房贷款利息");
            return commonDialogSaying(baseInfo) != null;
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ksrqLL).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.jzrqLL).getVisibility());
        // The loan category shows its date rows and a limit of "1000", with no decimal unlike the
        // other categories.
        assertEquals("1000", text(screen, R.id.ykdkzgjeTV));
        tap(commonDialogSaying(baseInfo).findViewById(R.id.tv_dialog_confirmg));
        Intent typeBaseInfo = nextStartedActivity(screen);
        assertEquals(TypeBaseInfoActivity.class.getName(), typeBaseInfo.getComponent().getClassName());
        UploadInvoiceMessage loan = (UploadInvoiceMessage) typeBaseInfo.getSerializableExtra("zx_category_type");
        assertEquals("zfdklx", loan.getCategoryType());
        // The step settings are waited for on the message carried by the intent before checking
        // their count and first value.
        waitFor("the step settings", () -> loan.getBaseInfoSettingList() != null);
        assertEquals("15", loan.getBaseInfoSettingList().get(0).getFvalue());
        assertEquals(3, loan.getBaseInfoSettingList().size());

        tap(screen.findViewById(R.id.ksrqLL));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the picked date shows as "2019-01".
        picker.updateDate(2019, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2019-01", text(screen, R.id.ksrqTV));
    }

    @Test
    public void sharesTheParentsDeductionBySiblingsAndMethod() {
        UploadInvoiceFactActivity screen = openFromHome("1003");
        closeIdCardPrompt();
        pickCategory(screen, "赡养老人");
        assertEquals(screen.getString(R.string.wxtx_zylr), text(screen, R.id.messageTV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.xdjmsLL).getVisibility());
        // The limit reads "0.00" until a sharing method and sibling count exist.
        assertEquals("0.00", text(screen, R.id.ykdkzgjeTV));
        submitSays(screen, "请选择分摊方式！");
        tap(screen.findViewById(R.id.ftfsLL));
        choose("平均分摊");
        submitSays(screen, "请填写兄弟姐妹数！");
        EditText siblings = screen.findViewById(R.id.xdjmsET);
        // Zero siblings are rejected with a toast and the field is cleared.
        siblings.setText("0");
        assertEquals("数量必须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals("", siblings.getText().toString());
        siblings.setText("3");
        // Three siblings under even sharing give 666.67, that is 2000 / 3 to two places.
        assertEquals("666.67", text(screen, R.id.ykdkzgjeTV));

        tap(screen.findViewById(R.id.ftfsLL));
        choose("约定分摊");
        // Agreed sharing drops the limit to 1000 for three siblings and asks for the shared
        // amount.
        assertEquals("1000", text(screen, R.id.ykdkzgjeTV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftjeLL).getVisibility());
        submitSays(screen, "请填写分摊金额！");
        ((EditText) screen.findViewById(R.id.ftjeET)).setText("1500");
        submitSays(screen, "分摊金额不能大于1000！");
        // With one sibling the limit rises to 2000.0, so 1500 would pass and 2500 is now the
        // amount rejected.
        siblings.setText("1");
        assertEquals("2000.0", text(screen, R.id.ykdkzgjeTV));
        ((EditText) screen.findViewById(R.id.ftjeET)).setText("2500");
        submitSays(screen, "分摊金额不能大于2000！");
    }

    @Test
    public void submitNamesTheFirstMissingInputAndReceiptsStopAtNine() throws IOException {
        UploadInvoiceFactActivity screen = openFromHome("1003");
        closeIdCardPrompt();
        // Submit reports only the first missing input, so each fill moves the toast on to the next
        // check.
        submitSays(screen, "请选择专项类型！");
        pickCategory(screen, "大病医疗");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sbdkjeLL).getVisibility());
        submitSays(screen, "请上传图片附件！");
        pickCategory(screen, "子女教育");
        submitSays(screen, "请选择分摊率！");
        tap(screen.findViewById(R.id.ftlLL));
        choose("50%");
        submitSays(screen, "请填写子女教育数量！");
        ((EditText) screen.findViewById(R.id.znslET)).setText("2");
        assertEquals("1000.0", text(screen, R.id.ykdkzgjeTV));

        Uri receipt = imageFile("receipt.jpg", 32, 32, false);
        RecyclerView list = screen.findViewById(R.id.invoiceRV);
        // Nine copies of one receipt fill the list to its limit; a tenth is refused with a toast.
        pickFromAlbum(screen, receipt, receipt, receipt, receipt, receipt, receipt, receipt, receipt, receipt);
        assertEquals(9, list.getAdapter().getItemCount());
        // Clearing the toasts makes sure the limit toast checked next comes from this pick.
        ShadowToast.reset();
        pickFromAlbum(screen, receipt);
        assertEquals("最多只能上传9张发票", ShadowToast.getTextOfLatestToast());
        // Deleting the first card until one remains leaves a single card to test the per-card
        // checks.
        while (list.getAdapter().getItemCount() > 1) {
            tap(card(screen, 0).findViewById(R.id.deleteIV));
        }
        submitSays(screen, "请选择图片类型！");
        tap(card(screen, 0).findViewById(R.id.photoTypeFL));
        choose("学费发票");
        submitSays(screen, "请输入单据（票）金额！");
        tap(card(screen, 0).findViewById(R.id.deleteIV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLL).getVisibility());
        // None of the refused submits stored a declaration for the third user in the store.
        assertEquals(null, server.store().getJSONArray("users").getJSONObject(2).get("declarations"));
    }
}
