/*
 * Helps the base-information tests stand in for the world outside the app and read its screens. It
 * writes JPEG files where a camera or the gallery would put them, and answers the camera and
 * image-picker intents an activity started for a result. It also lays out RecyclerViews so their
 * rows exist and finds category rows by title. Opening the list signs in first and waits until
 * every seeded category is shown; opening a category taps until its steps have loaded. The dialog
 * helpers tap through the app's confirm, single-choice and date dialogs.
 */
package com.vellario.gttax.baseinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.TypeBaseInfoActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import java.nio.file.Files;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellario.gttax.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Photo and list helpers shared by the base-information tests. */
abstract class BaseInfoTestBase extends AppTestBase {

    /** A real JPEG picture of one colour, as a camera or the gallery would hold it. */
    static File picture(File file, int color) {
        // 64 by 40 pixels make a real, decodable JPEG while keeping uploads small.
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the folder that the camera or the app would already have made.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    static File galleryPicture(String name, int color) {
        // The app's files folder stands for the gallery; answerAlbum hands these files over as
        // file Uris.
        return picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), color);
    }

    static void grantCamera() {
        // Granting the permission lets a camera request go through without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The seed's picture of that name (stubs/server/seed.json "files"), as the gallery holds it. */
    static File seedPicture(String name) {
        return seedPicture(name, new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
    }

    static File seedPicture(String name, File file) {
        file.getParentFile().mkdirs();
        try {
            // The bytes are the server's own copy, so assertSameBytes can later compare an upload
            // with them.
            Files.write(file.toPath(), server.fileBytes(name));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Answers the camera the activity opened with a picture of one colour, written where it asked. */
    static File answerCamera(Activity activity, int color) {
        return answerCamera(activity, file -> picture(file, color));
    }

    /** Answers the camera the activity opened with the named seed picture, written where it asked. */
    static File answerCamera(Activity activity, String seedPicture) {
        return answerCamera(activity, file -> seedPicture(seedPicture, file));
    }

    private static File answerCamera(Activity activity, java.util.function.Consumer<File> write) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only the latest intent started for a result is checked, and it must be an image-capture
        // request.
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new AssertionError("no camera was opened");
        }
        // The last segment of the requested output Uri is used as the photo's file name under the
        // vellario/gttax folder.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo must be where the app will read it: under external storage when that is
        // mounted, as AppTestBase sets before each test, and in the files folder otherwise.
        File storage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? Environment.getExternalStorageDirectory() : activity.getFilesDir();
        File file = new File(storage, "vellario/gttax/" + output.getLastPathSegment());
        write.accept(file);
        // An empty result intent is enough, because the picture is already written to the
        // requested output.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        return file;
    }

    /** Answers the image picker the activity opened with the given pictures. */
    static void answerAlbum(Activity activity, File... files) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())) {
            throw new AssertionError("no image picker was opened");
        }
        // At least one file is required; the first one is always the data Uri, as in a single
        // pick.
        Intent result = new Intent().setData(Uri.fromFile(files[0]));
        // With several pictures, all of them, the first included, also go in ClipData, the form a
        // multiple pick takes.
        if (files.length > 1) {
            ClipData clip = ClipData.newRawUri("images", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) {
                clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            }
            result.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The rows a RecyclerView shows, after laying it out. */
    static List<View> rows(RecyclerView list) {
        // Measured 1080 wide and at most 4000 tall, then laid out, so the adapter binds rows
        // although no window draws the list; rows beyond 4000 pixels are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static BaseInfoActivity openList(String userId) {
        signIn(userId);
        BaseInfoActivity list = launch(new Intent(RuntimeEnvironment.getApplication(), BaseInfoActivity.class));
        RecyclerView rows = list.findViewById(R.id.typeNameRV);
        // Waits until the adapter holds as many rows as the seed has categories, so the list is
        // complete before any row is looked up.
        waitFor("the categories", () -> rows.getAdapter().getItemCount() == server.store().getJSONArray("categories").size());
        return list;
    }

    static View row(BaseInfoActivity list, String title) {
        for (View row : rows(list.findViewById(R.id.typeNameRV))) {
            // Rows are matched on their exact title text.
            if (title.equals(((TextView) row.findViewById(R.id.titleTV)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static String status(BaseInfoActivity list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.statusTV)).getText().toString();
    }

    /** Taps the row until its steps have come (a tap before shows a toast). */
    static void tapWhenReady(BaseInfoActivity list, String title) {
        waitFor("the steps of " + title, () -> {
            tap(row(list, title));
            // Each pass of waitFor taps again; peeking leaves the started intent for the caller to
            // take.
            return shadowOf(list).peekNextStartedActivity() != null;
        });
    }

    /** Opens the category's steps screen; the controller lets a test end it the way the system does. */
    static ActivityController<TypeBaseInfoActivity> openCategory(BaseInfoActivity list, String title) {
        tapWhenReady(list, title);
        ActivityController<TypeBaseInfoActivity> steps =
                Robolectric.buildActivity(TypeBaseInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // Runs the work posted during setup so the steps screen is filled in before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return steps;
    }

    /** Taps the step's tab and returns the step's view. */
    static View showStep(TypeBaseInfoActivity steps, int index) {
        tap(rows(steps.findViewById(R.id.baseTypeRV)).get(index).findViewById(R.id.zhengjianIV));
        // Tab rows and fragments are expected in the same order, so one index picks both the tab
        // and its view.
        return steps.getSupportFragmentManager().getFragments().get(index).getView();
    }

    static void confirmLatestDialog() {
        // tv_dialog_confirmg is the confirm button of the app's own dialog layout.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirmg));
    }

    static void chooseInLatestDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Builds the item's view and clicks it the way the list would, then confirms with the
        // positive button.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is given 1-based and passed 0-based, as DatePickerDialog expects, so month 1
        // sets January.
        dialog.updateDate(year, month - 1, day);
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void assertSameBytes(File expected, String fileId) {
        try {
            // Compares the local file with the bytes the server stored under that id.
            org.junit.Assert.assertArrayEquals(Files.readAllBytes(expected.toPath()), server.fileBytes(fileId));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
