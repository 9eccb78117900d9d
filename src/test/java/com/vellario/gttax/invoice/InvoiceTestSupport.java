package com.vellario.gttax.invoice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.uploadInvoice.UploadInvoiceFactActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/** What the invoice tests share: reaching the upload screen from home, pickers, receipts. */
abstract class InvoiceTestSupport extends AppTestBase {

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
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The prompt that a user with no ID card on file gets on the upload screen. */
    static final String ID_CARD_PROMPT = "您还未上传个人身份证信息，是否前去上传？";

    /** Closes, as a user would, the ID-card prompt that a user with no ID card on file gets once the check returns. */
    static void closeIdCardPrompt() {
        waitFor("the ID-card prompt", () -> commonDialogSaying(ID_CARD_PROMPT) != null);
        tap(commonDialogSaying(ID_CARD_PROMPT).findViewById(R.id.tv_dialog_cancel));
    }

    static Dialog commonDialogSaying(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView titleView = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_title);
        return titleView != null && dialog.isShowing() && title.equals(titleView.getText().toString()) ? dialog : null;
    }

}
