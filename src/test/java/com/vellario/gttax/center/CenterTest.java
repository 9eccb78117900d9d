/*
 * Tests the personal centre tab, the settings screen, the card screens, logout and logging in by
 * QR code. Native graphics mode is on, so pictures are real bitmaps that can be encoded, decoded
 * and read pixel by pixel. Private helpers act in place of the system: picture writes one-colour
 * PNG files, pick and shoot answer the screen's pending request for a result as the album or
 * camera would, and frameShowing builds a camera preview frame holding a QR code. Images are
 * loaded by Picasso, so checks poll with waitForImage while the clock moves on. Every test signs
 * in as a seeded user first, except the busy-camera test, which opens the scan screen directly.
 */
package com.vellario.gttax.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.MainActivity;
import com.vellario.gttax.ui.activity.center.EditMyCardActivity;
import com.vellario.gttax.ui.activity.center.MyCardActivity;
import com.vellario.gttax.ui.activity.center.SettingActivity;
import com.vellario.gttax.ui.activity.login.ScanActivity;
import com.vellario.gttax.utils.PreferencesHelper;
import com.vellario.gttax.widget.LoginDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** Personal centre, settings, card and avatar, logout and QR login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CenterTest extends AppTestBase {

    /**
     * The Robolectric application, used for intents, the files directory, permissions and the
     * content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity openCentre() {
        MainActivity main = launch(new Intent(app, MainActivity.class));
        // A tap on a tab indicator calls setCurrentTab; Robolectric's TabHost shadow keeps the tabs itself and
        // puts no indicator views into the TabWidget.
        main.tabHost.setCurrentTab(3);
        // The main looper is run so that work posted by the tab switch is done before the caller
        // reads the centre.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private SettingActivity openSettings(MainActivity main) {
        // The centre header's btn1_header1_save leads to settings.
        tap(main.findViewById(R.id.btn1_header1_save));
        return follow(main);
    }

    /** A picture file of one colour, as the camera or the album would leave it. */
    private File picture(String name, int color) throws IOException {
        // The picture is 120×120 and of one colour; PNG is lossless, so the quality value 100 is
        // ignored and the pixels read back exactly.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The picker answers the screen's last request with the chosen file, as the system does. */
    private void pick(Activity activity, Uri uri) {
        // getNextStartedActivityForResult takes the request off the shadow's queue, so each call
        // answers one request. The result carries the picked uri as its data, and idling lets the
        // screen handle it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The camera writes its shot where the screen asked (EXTRA_OUTPUT) and answers. */
    private Intent shoot(Activity activity, int color) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must have asked for ACTION_IMAGE_CAPTURE with an EXTRA_OUTPUT uri; a
        // different request fails here.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The shot's PNG bytes are written to that uri through the content resolver, where the
        // screen will look for them.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(picture("shot.png", color).toPath()));
        }
        // The answer is OK with an empty intent, because the picture is already at the output uri.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return request.intent;
    }

    /** True when the view shows a round picture of this colour: opaque centre, transparent corner. */
    private static boolean showsRound(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        // Anything other than a BitmapDrawable, such as a placeholder, counts as not shown yet.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel must equal the colour exactly, and pixel (1, 1) must be fully
        // transparent, because a corner lies outside a round crop.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == color
                && Color.alpha(bitmap.getPixel(1, 1)) == 0;
    }

    /** Picasso hands its results over in batches after 200 ms, so the clock moves on while waiting. */
    private static void waitForImage(String what, java.util.function.BooleanSupplier shown) {
        // Each poll moves the clock on by 50 ms before checking, so Picasso's 200 ms batching has
        // passed after about four polls.
        waitFor(what, () -> {
            idleFor(50);
            return shown.getAsBoolean();
        });
    }

    private void tapDialogItem(int id) {
        // The item is looked up by id in the newest dialog, such as the photo-source chooser.
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    @Test
    public void centreShowsTheProfileAndKeepsTheRoundAvatarFromCameraOrAlbum() throws IOException {
        signIn("1003");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openCentre();
        // texts.toString() is the failure message, so a miss prints everything that was visible in
        // the pager.
        List<String> texts = visibleTexts(main.findViewById(R.id.vp_main_content));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("个人中心", "设置", "李四", "工程师",
                "13900139000", "深圳前海数据服务有限公司", "440305198808082345", "91440300MA5FGHIJ3Z")));

        ImageView avatar = main.findViewById(R.id.uploadPhotoIV);
        tap(main.findViewById(R.id.uploadPhotoLL));
        tapDialogItem(R.id.tv_usercenter_edit_takephoto);
        shoot(main, Color.RED);
        waitForImage("the shot shown round", () -> showsRound(avatar, Color.RED));
        assertTrue(PreferencesHelper.getInstance().getString("personPhoto").startsWith("file://"));

        // An album pick replaces the avatar, and personPhoto then holds exactly the picked uri.
        tap(main.findViewById(R.id.uploadPhotoLL));
        tapDialogItem(R.id.tv_usercenter_edit_localphoto);
        Uri album = Uri.fromFile(picture("album.png", Color.BLUE));
        pick(main, album);
        waitForImage("the album picture shown round", () -> showsRound(avatar, Color.BLUE));
        assertEquals(album.toString(), PreferencesHelper.getInstance().getString("personPhoto"));

        // A new main screen is opened and shows the kept blue avatar, so it is read again from
        // what was stored.
        MainActivity nextTime = openCentre();
        ImageView again = nextTime.findViewById(R.id.uploadPhotoIV);
        waitForImage("the kept avatar shown again", () -> showsRound(again, Color.BLUE));
    }

    @Test
    public void anAvatarThatIsNoPictureLeavesTheDefaultImage() throws IOException {
        signIn("1003");
        MainActivity main = openCentre();
        // A text file picked as the avatar cannot be decoded as a picture.
        File notes = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        tap(main.findViewById(R.id.uploadPhotoLL));
        tapDialogItem(R.id.tv_usercenter_edit_localphoto);
        pick(main, Uri.fromFile(notes));
        ImageView avatar = main.findViewById(R.id.uploadPhotoIV);
        // The drawable present just after the pick is the loading state. The wait ends when a
        // different drawable, built from yh_usercenter_editdata_photo, replaces it.
        Drawable whileLoading = avatar.getDrawable();
        waitForImage("the default image", () -> avatar.getDrawable() != whileLoading
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.yh_usercenter_editdata_photo);
        // The failed decode leaves the screen running.
        assertTrue(!main.isFinishing());
    }

    @Test
    public void settingsShowTheVersionTheCardAndSaveANewCardPhoto() throws IOException {
        signIn("1003");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SettingActivity settings = openSettings(openCentre());
        // The version line is read as one exact string.
        assertEquals("个税助手 版本: V1.0", ((TextView) settings.findViewById(R.id.messageTV)).getText().toString());

        // Path through the screens: settings, then myCardLL to the card, then the header's qrcode
        // icon to the edit screen.
        tap(settings.findViewById(R.id.myCardLL));
        MyCardActivity card = follow(settings);
        assertTrue(visibleTexts(card.getWindow().getDecorView()).containsAll(Arrays.asList("名片", "李四", "工程师",
                "13900139000", "深圳前海数据服务有限公司", "440305198808082345", "91440300MA5FGHIJ3Z")));
        tap(card.findViewById(R.id.iv_header1_right_icon_qrcode));
        EditMyCardActivity edit = follow(card);

        tap(edit.findViewById(R.id.uploadPhotoLL));
        tapDialogItem(R.id.tv_usercenter_edit_takephoto);
        shoot(edit, Color.GREEN);
        // After the shot, the edit screen asks for a crop with request code 2; it is answered with
        // a 300×300 green bitmap in the data extra.
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.GREEN);
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        waitFor("保存成功", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The profile image link is read from server.store() for the signed-in user and must end
        // in !m90x90.jpg.
        String profileImage = server.store().getJSONObject("profileImages").getString("1003");
        assertTrue(profileImage, profileImage.endsWith("!m90x90.jpg"));
        // The file id is the text between /files/ and '!'. For a link ending in
        // /files/abc!m90x90.jpg it is abc, since +7 skips the length of "/files/".
        String fileId = profileImage.substring(profileImage.indexOf("/files/") + 7, profileImage.indexOf('!'));
        byte[] uploaded = server.fileBytes(fileId);
        // The upload must be non-empty, at most 41 × 1024 = 41,984 bytes, and start with 0xFF, the
        // first byte of a JPEG.
        assertTrue(uploaded.length > 0 && uploaded.length <= 41 * 1024 && (uploaded[0] & 0xff) == 0xFF);
        ImageView photo = edit.findViewById(R.id.photoIV);
        // Pixel (5, 5) must be neither zero nor weakly green; a green value above 200, rather than
        // exact equality, allows for JPEG changing the colour.
        waitForImage("the new image", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5) != 0
                && Color.green(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5)) > 200);
    }

    @Test
    public void clearCacheShowsItsPanelThenItsMessage() {
        signIn("1003");
        SettingActivity settings = openSettings(openCentre());
        View panel = settings.findViewById(R.id.showClearingLL);
        // The clock is moved on by 600 ms after settings open, before the click.
        idleFor(600);
        settings.findViewById(R.id.clearCacheLL).performClick();
        // The clearing panel shows as soon as the click is made, and it is gone again by the time
        // the done toast appears.
        assertEquals(View.VISIBLE, panel.getVisibility());
        waitFor("the cleared message", () -> "缓存已全部清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void logoutAsksThenLeavesTheMainScreenLoggedOut() {
        signIn("1003");
        // isFirstOperateAPP is set beforehand so the test can show that logout keeps it while it
        // clears authToken and username.
        PreferencesHelper.getInstance().putString("isFirstOperateAPP", "1");
        MainActivity main = openCentre();
        SettingActivity settings = openSettings(main);
        tap(settings.findViewById(R.id.loginOutBT));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleTexts(confirm.getWindow().getDecorView()).contains("确定要退出当前账号吗？"));
        tap(confirm.findViewById(R.id.tv_dialog_confirmg));

        // Both the main screen and settings finish, and settings starts a new main screen.
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertEquals("", PreferencesHelper.getInstance().getString("authToken"));
        assertEquals("", PreferencesHelper.getInstance().getString("username"));
        assertEquals("1", PreferencesHelper.getInstance().getString("isFirstOperateAPP"));
        MainActivity loggedOut = follow(settings);
        // Asking the logged-out screen for tab 3 leaves it on tab 0 and brings up a LoginDialog.
        loggedOut.tabHost.setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, loggedOut.tabHost.getCurrentTab());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    /** Settings' "初始化": the choice dialog, item then 确定. */
    private void chooseQrWay(SettingActivity settings, int item) {
        tap(settings.findViewById(R.id.initBT));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick with a null view selects the item by its position, and the positive
        // button then applies the choice.
        choice.getListView().performItemClick(null, item, item);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static BitMatrix qr(String text, int size) throws Exception {
        // ZXing encodes the text as a square QR matrix of the given pixel size, including its
        // quiet zone.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
    }

    /** A real QR image file of the text, as a photo in the album. */
    private Uri qrImage(String text) throws Exception {
        // Each matrix cell becomes one black or white pixel of a 300×300 bitmap, which is saved as
        // qr.png in the files directory.
        BitMatrix matrix = qr(text, 300);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(app.getFilesDir(), "qr.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aQrImageFromTheAlbumLogsInAsTheUserItCarries() throws Exception {
        signIn("1003");
        MainActivity main = openCentre();
        SettingActivity settings = openSettings(main);
        chooseQrWay(settings, 1);
        // peek leaves the request in the queue for pick to answer; the album way asks with request
        // code 8.
        ShadowActivity.IntentForResult request = shadowOf(settings).peekNextStartedActivityForResult();
        assertEquals(8, request.requestCode);
        pick(settings, qrImage("1002?key=QR_KEY_PLACEHOLDER"));

        // The user id carried by the code becomes server_userid, authToken is emptied, both
        // screens finish and a new main screen is started.
        assertEquals("1002", PreferencesHelper.getInstance().getString("server_userid"));
        assertEquals("", PreferencesHelper.getInstance().getString("authToken"));
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity(settings).getComponent().getClassName());
    }

    @Test
    public void aQrImageWithoutTheMarkerIsRefused() throws Exception {
        signIn("1003");
        SettingActivity settings = openSettings(openCentre());
        chooseQrWay(settings, 1);
        pick(settings, qrImage("1002?key=YOUR_SCAN_KEY"));
        assertEquals("请确定二维码是否正确", ShadowToast.getTextOfLatestToast());
        // When the code is refused, server_userid stays at the signed-in 1003 and settings stay
        // open.
        assertEquals("1003", PreferencesHelper.getInstance().getString("server_userid"));
        assertTrue(!settings.isFinishing());
    }

    /** A camera frame (landscape luminance, as the preview sends it) showing the QR code inside the scan frame. */
    private static byte[] frameShowing(String text, android.graphics.Point size, android.graphics.Rect frame) throws Exception {
        int width = size.x;
        int height = size.y;
        // The code's side is 10 pixels less than the scan frame's shorter side, and it is centred
        // in the frame through left and top.
        int side = Math.min(frame.width(), frame.height()) - 10;
        BitMatrix matrix = qr(text, side);
        int left = frame.centerX() - side / 2;
        int top = frame.centerY() - side / 2;
        // width × height × 3 / 2 bytes is the size of a YUV 4:2:0 preview frame. Only the
        // luminance plane at the front is drawn: white everywhere, with black modules. The chroma
        // bytes stay 255.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 255);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The screen shows the frame turned a quarter: screen column height-1-y, row x.
                int column = height - 1 - y - left;
                int row = x - top;
                if (column >= 0 && row >= 0 && column < side && row < side && matrix.get(column, row)) {
                    data[x + y * width] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void scanningAQrCodeWithTheCameraLogsInAsTheUserItCarries() throws Exception {
        signIn("1003");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = openCentre();
        SettingActivity settings = openSettings(main);
        chooseQrWay(settings, 0);
        ScanActivity scan = follow(settings);
        assertEquals("扫描二维码", ((TextView) scan.findViewById(R.id.tv_header1_center_title)).getText().toString());
        // The preview surface appears: the camera opens and scanning starts.
        SurfaceView preview = scan.findViewById(R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The loop runs over a copy, so it keeps working even if a callback changes the holder's
        // list.
        for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The camera must be open once the surface exists. The Camera object is then read from the
        // manager's private camera field.
        assertTrue(scan.getCameraManager().isOpen());
        Camera camera = ReflectionHelpers.getField(scan.getCameraManager(), "camera");
        // The frame is sized to the camera resolution and has the code inside getFramingRect, and
        // it is fed through the shadow's preview callback.
        shadowOf(camera).invokePreviewCallback(frameShowing("1001?key=YOUR_SCAN_KEY",
                scan.getCameraManager().getCameraResolution(), scan.getFramingRect()));
        waitFor("the scan to log in", scan::isFinishing);

        // The scanned user id becomes server_userid, the main screen finishes and a new main
        // screen is started from the scan screen.
        assertEquals("1001", PreferencesHelper.getInstance().getString("server_userid"));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStartedActivity(scan).getComponent().getClassName());
    }

    /** A camera that another app holds: it cannot be opened. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera {
        /**
         * Stands in for Camera.open in tests that install this shadow, and always throws.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void aCameraThatDoesNotOpenShowsTheFinishingDialog() {
        // No sign-in is done here; the scan screen is launched on its own.
        ScanActivity scan = launch(new Intent(app, ScanActivity.class));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scan.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
        // Creating the surface triggers the camera open, which this shadow makes fail.
        for (SurfaceHolder.Callback callback : new java.util.ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The failed open shows an alert with the permission message, and its positive button
        // finishes the scan screen.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("相机打开出错，请到“设置”中打开权限", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(scan.isFinishing());
    }
}
