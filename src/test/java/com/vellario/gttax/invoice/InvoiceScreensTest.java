/*
 * Drives the template viewer, the photo zoom screen and the older upload, confirm and submit
 * screens through Robolectric, checking titles, toasts, started intents and what lands on disk or
 * in the fake server's store. The template test is the longest: it reaches the viewer from the
 * upload screen, then relaunches it directly to cover the kept copy, a PDF, an unknown id and
 * leaving mid-download. Steps depend on earlier ones, since the kept PNG written in the first part
 * is what the relaunch without server data must show.
 */
package com.vellario.gttax.invoice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.uploadInvoice.InvoiceMessage;
import com.vellario.gttax.ui.activity.uploadInvoice.CheckMuBanActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.ConfirmInvoiceActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.PhotoZoomActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.SubmitInvoiceActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/** The template, the photo zoom and the older invoice screens. */
public class InvoiceScreensTest extends InvoiceTestSupport {

    /**
     * Builds the intent the template viewer is launched with; the id in "templateFileId" names
     * both the server template and the kept file under vellario/gttax on external storage.
     */
    static Intent template(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), CheckMuBanActivity.class).putExtra("templateFileId", id);
    }

    @Test
    public void showsTheCategoryTemplateDownloadedOnceAndKept() throws IOException {
        // The upload screen's template button checks its state in order: no category gives one
        // toast, a category without a template gives another, and only a category with a template
        // opens the viewer.
        UploadInvoiceFactActivity upload = openFromHome("1001");
        tap(upload.findViewById(R.id.mubanBT));
        assertEquals("请选择专项类型！", ShadowToast.getTextOfLatestToast());
        pickCategory(upload, "继续教育（学历、学位）");
        tap(upload.findViewById(R.id.mubanBT));
        assertEquals("暂无模板！", ShadowToast.getTextOfLatestToast());
        pickCategory(upload, "子女教育");
        // This file's name ends with the template id but is not exactly it; the viewer must still
        // download the PNG below, so only an exact kept name counts.
        File longerId = new File(Environment.getExternalStorageDirectory(), "vellario/gttax/1tpl_znjy.pdf");
        longerId.getParentFile().mkdirs();
        Files.write(longerId.toPath(), server.fileBytes("zylr_template.pdf")); // kept for another id: not this one
        tap(upload.findViewById(R.id.mubanBT));

        Activity screen = follow(upload);
        assertEquals("查看模板", text(screen, R.id.tv_header1_center_title));
        // The image row appears only once the download finished, so the check polls rather than
        // asserting right away.
        waitFor("the template image", () -> screen.findViewById(R.id.photoLL).getVisibility() == View.VISIBLE);
        File kept = new File(Environment.getExternalStorageDirectory(), "vellario/gttax/tpl_znjy.png");
        assertArrayEquals(server.fileBytes("znjy_template.png"), Files.readAllBytes(kept.toPath()));
        tap(screen.findViewById(R.id.photoIV));
        assertEquals(PhotoZoomActivity.class.getName(), nextStartedActivity(screen).getComponent().getClassName());

        // Shown again from the kept copy, with the server no longer holding it.
        Object templates = server.store().remove("templates");
        Activity again = launch(template("tpl_znjy"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.photoLL).getVisibility());

        // A PDF goes to SuperFileView, which draws its first page or offers it to a viewer app.
        server.store().put("templates", templates);
        Activity pdf = launch(template("tpl_zylr"));
        // Either branch counts, because whether the PDF page is drawn or handed to another app is
        // left to SuperFileView; both leave the image row hidden.
        waitFor("the PDF", () -> new File(Environment.getExternalStorageDirectory(), "vellario/gttax/tpl_zylr.pdf").exists()
                && (shadowOf(pdf).peekNextStartedActivity() != null
                || ((ImageView) ((android.view.ViewGroup) pdf.findViewById(R.id.superFileView)).getChildAt(0)).getDrawable() != null));
        assertEquals(View.GONE, pdf.findViewById(R.id.photoLL).getVisibility());

        // An id the server does not hold ends in the failure toast and no image.
        Activity missing = launch(template("tpl_none"));
        waitFor("the failure", () -> "获取模板失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, missing.findViewById(R.id.photoLL).getVisibility());

        // Left before the download answers (the server holds it meanwhile): the loading dialog goes with the
        // screen, and the template is only kept.
        kept.delete();
        ActivityController<CheckMuBanActivity> left;
        // The dialog is checked while the monitor is held, so it is seen before any answer;
        // destroying the activity must close it.
        synchronized (server) {
            left = Robolectric.buildActivity(CheckMuBanActivity.class, template("tpl_znjy")).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            left.get().findViewById(R.id.iv_header1_left_arrow).performClick();
            left.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        // Once the monitor is released the download completes and writes the file; the idle time
        // then lets any late UI work run, and the destroyed screen's image row must still be
        // hidden.
        waitFor("the kept template", kept::exists);
        idleFor(600);
        assertEquals(View.GONE, left.get().findViewById(R.id.photoLL).getVisibility());
    }

    @Test
    public void zoomsThePhotoAndGoesBack() throws IOException {
        // A small plain JPEG is enough here, since only the drawable being set is checked.
        Uri photo = imageFile("zoom.jpg", 120, 80, false);
        Activity zoom = launch(new Intent(RuntimeEnvironment.getApplication(), PhotoZoomActivity.class).putExtra("PhotoUri", photo));
        PhotoView view = zoom.findViewById(R.id.photoView);
        // MATRIX is the scale type the zoomable view reports, showing the screen really uses it.
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
        waitFor("the photo", () -> {
            idleFor(250); // Picasso hands decoded images over after a delay on the clock
            return view.getDrawable() != null;
        });
        tap(zoom.findViewById(R.id.backIV));
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void olderInvoiceScreensOpenWithTheExtrasTheyRead() throws IOException {
        Activity upload = launch(new Intent(RuntimeEnvironment.getApplication(), UploadInvoiceActivity.class));
        assertEquals("发票上传", text(upload, R.id.tv_header1_center_title));
        tap(upload.findViewById(R.id.submitBT));
        assertEquals("请上传发票！", ShadowToast.getTextOfLatestToast());
        // Two picked images become two entries in the list passed to the confirm screen.
        pickFromAlbum(upload, imageFile("older1.jpg", 60, 40, false), imageFile("older2.jpg", 60, 40, false));
        tap(upload.findViewById(R.id.submitBT)); // logs the picked invoices, whose Uri fastjson cannot write
        Intent confirmPicked = nextStartedActivity(upload);
        assertEquals(ConfirmInvoiceActivity.class.getName(), confirmPicked.getComponent().getClassName());
        assertEquals(2, confirmPicked.getParcelableArrayListExtra("invoiceMessageList").size());

        ArrayList<InvoiceMessage> invoices = new ArrayList<>();
        for (String money : new String[]{"10.5", "20"}) {
            InvoiceMessage invoice = new InvoiceMessage();
            invoice.setMoney(money);
            invoices.add(invoice);
        }
        Activity confirm = launch(new Intent(RuntimeEnvironment.getApplication(), ConfirmInvoiceActivity.class)
                .putParcelableArrayListExtra("invoiceMessageList", invoices));
        assertEquals("确认信息", text(confirm, R.id.tv_header1_center_title));
        // The total is the sum of the cards: 10.5 + 20 gives "¥ 30.5".
        assertEquals("¥ 30.5", text(confirm, R.id.sumMoneyTV));
        type(card(confirm, 0), R.id.moneyET, "10元");
        // "10元" in the first card adds nothing, leaving 20, now shown as "¥ 20.0".
        assertEquals("¥ 20.0", text(confirm, R.id.sumMoneyTV));
        // Upload is refused until an invoice type is chosen, whatever the amounts.
        tap(confirm.findViewById(R.id.uploadBT));
        assertEquals("请选择发票类型", ShadowToast.getTextOfLatestToast());

        // Each pair is the "zx_category_type" extra and the title it should yield; a null extra
        // falls back to the child-education title.
        String[][] categories = {{null, "子女教育"}, {"jxjy_xl", "继续教育(学历)"}, {"jxjy_zyzg", "继续教育(职业资格)"},
                {"dbyl", "大病医疗"}, {"zfdklx", "住房贷款利息"}, {"zfzj_1", "住房租金(一类)"}, {"zylr", "赡养老人"}};
        for (String[] category : categories) {
            AppCompatActivity submit = launch(new Intent(RuntimeEnvironment.getApplication(), SubmitInvoiceActivity.class)
                    .putExtra("zx_category_type", category[0]));
            assertEquals(category[1], text(submit, R.id.tv_submit_invoice_header_center_title));
            // Each submit screen must have placed a fragment with a view into its container, not
            // just set the title.
            Fragment step = submit.getSupportFragmentManager().findFragmentById(R.id.flt_submit_invoice_container);
            assertNotNull(step);
            assertNotNull(step.getView());
        }
    }
}
