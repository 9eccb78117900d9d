package com.vellario.gttax.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.bean.uploadInvoice.UploadInvoiceMessage;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.UploadIdCardActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.CheckMuBanActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.PhotoZoomActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadSuccessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/** Issue 8, job 1: declaring a deduction with receipts on UploadInvoiceFactActivity. */
public class UploadInvoiceTest extends AppTestBase {

    /** Signs in and taps the home tile "异动发票上传". */
    static UploadInvoiceFactActivity openFromHome(String userId) {
        signIn(userId);
        Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor("the home tiles", () -> main.findViewById(R.id.uploadInvoiceLL) != null);
        tap(main.findViewById(R.id.uploadInvoiceLL));
        return follow(main);
    }

    /** Picks the category once the screen has its categories (a tap before that only refetches). */
    static void pickCategory(Activity screen, String name) {
        waitFor("the category picker", () -> {
            tap(screen.findViewById(R.id.sclxLL));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        choose(name);
    }

    /** Checks the item in the open single-choice dialog and confirms. */
    static void choose(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A real image file in the app's files dir; noisy ones are large. */
    static Uri imageFile(String name, int width, int height, boolean noisy) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = noisy ? random.nextInt() | 0xFF000000 : Color.rgb(i % 256, i / width % 256, 90);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the album picker the screen opened with these images. */
    static void pickFromAlbum(Activity screen, Uri... uris) {
        tap(screen.findViewById(R.id.pictureBT));
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        result.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View card(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.invoiceRV);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void submitSays(Activity screen, String toast) {
        tap(screen.findViewById(R.id.submitBT));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declaresChildEducationWithAlbumAndCameraReceipts() throws IOException {
        UploadInvoiceFactActivity screen = openFromHome("1001");
        assertEquals("异动发票上传", text(screen, R.id.tv_header1_center_title));
        pickCategory(screen, "子女教育");
        // Rows of znjy, its tip, and the history back-fill: ratio "100%" (locked) and 1 child of a 1000 limit.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ftlLL).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.znslLL).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ftfsLL).getVisibility());
        assertEquals(screen.getString(R.string.wxtx_znjy), text(screen, R.id.messageTV));
        assertEquals("100%", text(screen, R.id.ftlTV));
        assertEquals("1", text(screen, R.id.znslET));
        assertEquals("1000.0", text(screen, R.id.ykdkzgjeTV));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // approved: no base-info prompt

        Uri big = imageFile("receipt_big.png", 800, 600, true);
        assertTrue(new File(big.getPath()).length() > 1024 * 1024);
        pickFromAlbum(screen, big);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(screen.findViewById(R.id.camaraBT));
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        new File(imageFile("shot.jpg", 64, 48, false).getPath()).renameTo(shot);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyLL).getVisibility());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.invoiceRV)).getAdapter().getItemCount());

        String[] types = {"学费发票", "其他票据"};
        String[] amounts = {"600", "700.5"};
        for (int i = 0; i < 2; i++) {
            tap(card(screen, i).findViewById(R.id.photoTypeFL));
            choose(types[i]);
            ((EditText) card(screen, i).findViewById(R.id.djjeET)).setText(amounts[i]);
        }
        assertEquals("1300.5", text(screen, R.id.sbjeTV));
        assertEquals("1000.0", text(screen, R.id.ykdkjeTV));
        ((EditText) screen.findViewById(R.id.bzET)).setText("春季学费");
        assertEquals("字数：4/100", text(screen, R.id.leftTextNumTV));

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
        assertEquals("1", details.getJSONObject(0).getString("typeId"));
        assertEquals("700.5", details.getJSONObject(1).getString("amount"));
        assertEquals("6", details.getJSONObject(1).getString("typeId"));
        // The large receipt went up re-encoded (at most 1 MB), the camera shot as it was.
        JSONObject files = server.store().getJSONObject("files");
        JSONObject first = files.getJSONObject(details.getJSONObject(0).getString("fileId"));
        assertNotEquals("receipt_big.png", first.getString("name"));
        assertTrue(server.fileBytes(details.getJSONObject(0).getString("fileId")).length <= 1024 * 1024);
        assertEquals(shot.getName(), files.getJSONObject(details.getJSONObject(1).getString("fileId")).getString("name"));
        assertEquals(shot.length(), server.fileBytes(details.getJSONObject(1).getString("fileId")).length);
    }
}
