/*
 * Tests the ID card screen reached from the base-info list. Front and back pictures come from the
 * camera or the album, each side can fill the form with words read from the card, and a submit
 * saves the identity and closes the screen with a toast. The helpers open the screen for a user,
 * pick a side and a source in the chooser dialog, and submit and wait for the close. The cases are
 * reading a seeded card, reloading a saved card and replacing only its back, saving a damaged
 * large picture unchanged, and the order in which missing sides and fields are asked for.
 */
package com.vellario.gttax.baseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.baseinfo.BaseInfoActivity;
import com.vellario.gttax.ui.activity.baseinfo.UploadIdCardActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The ID card (BaseInfoActivity "uploadIdCardLL" → UploadIdCardActivity). */
public class UploadIdCardTest extends BaseInfoTestBase {

    static UploadIdCardActivity openIdCard(String userId) {
        BaseInfoActivity list = openList(userId);
        // The screen is reached through uploadIdCardLL on the list, the same way a user gets
        // there.
        tap(list.findViewById(R.id.uploadIdCardLL));
        return follow(list);
    }

    /** Taps a side of the card and the source the user picks in the dialog. */
    static void chooseSide(UploadIdCardActivity card, int side, int source) {
        // side and source are both view ids: the side's image view, and an item in the chooser
        // dialog that this tap opens.
        tap(card.findViewById(side));
        tap(ShadowDialog.getLatestDialog().findViewById(source));
    }

    static void submitAndWaitForClose(UploadIdCardActivity card) {
        tap(card.findViewById(R.id.submitBT));
        // The screen is waited for until it finishes, and only then is the success toast compared.
        waitFor("the upload", card::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
    }

    static boolean showsLoadedImage(ImageView view) {
        // A picture set by Picasso is recognised by the drawable's simple class name, since
        // PicassoDrawable is not a public class.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    @Test
    public void bothSidesOfTheSeedCardAreReadByOcrAndSaved() {
        grantCamera();
        UploadIdCardActivity card = openIdCard("1003");
        View form = card.getWindow().getDecorView();
        // The front comes from the camera, answered with the seed card; the wait keys on the name
        // field filled from the card.
        chooseSide(card, R.id.uploadZhengIV, R.id.tv_usercenter_edit_takephoto);
        File front = answerCamera(card, "idcard_front.jpg");
        waitFor("the front read by OCR", () -> text(form, R.id.nameET).equals("张三"));
        assertEquals("男 汉 1990-01-01 广东省广州市天河区天河路100号 440106199001011234", String.join(" ", text(form, R.id.xingbieTV),
                text(form, R.id.minzuET), text(form, R.id.chushengTV), text(form, R.id.addressET), text(form, R.id.idNumberET)));
        // The back comes from the album as the seed back picture, and the fill is awaited on the
        // issuing-office field.
        chooseSide(card, R.id.uploadFanIV, R.id.tv_usercenter_edit_localphoto);
        File back = seedPicture("idcard_back.jpg");
        answerAlbum(card, back);
        waitFor("the back read by OCR", () -> text(form, R.id.qfjgET).equals("广州市公安局天河分局"));
        assertEquals("2015-01-01 2035-01-01", text(form, R.id.limitStartTimeTV) + " " + text(form, R.id.limitEndTimeTV));
        submitAndWaitForClose(card);

        JSONObject identity = user("1003").getJSONObject("identity");
        assertEquals("张三 男 汉 1990-01-01 广东省广州市天河区天河路100号 440106199001011234 广州市公安局天河分局 2015-01-01 2035-01-01",
                String.join(" ", identity.getString("name"), identity.getString("sex"), identity.getString("nation"), identity.getString("birthday"),
                        identity.getString("address"), identity.getString("idNumber"), identity.getString("visaGrantingOffice"),
                        identity.getString("expirationDateStart"), identity.getString("expirationDateEnd")));
        // frontFileId and behindFileId must hold the bytes of the two pictures that were given.
        assertSameBytes(front, identity.getString("frontFileId"));
        assertSameBytes(back, identity.getString("behindFileId"));
    }

    @Test
    public void savedCardLoadsAndOnlyANewBackSideIsSavedBesideTheKeptFront() {
        UploadIdCardActivity card = openIdCard("1001");
        View form = card.getWindow().getDecorView();
        waitFor("the saved card", () -> text(form, R.id.nameET).equals("张三"));
        assertEquals("男 汉 1990-01-01 440106199001011234 广州市公安局天河分局 2015-01-01 2035-01-01", String.join(" ",
                text(form, R.id.xingbieTV), text(form, R.id.minzuET), text(form, R.id.chushengTV), text(form, R.id.idNumberET),
                text(form, R.id.qfjgET), text(form, R.id.limitStartTimeTV), text(form, R.id.limitEndTimeTV)));
        // With a saved card loaded, addZhengFL and addFanFL are both hidden.
        assertEquals(View.GONE, card.findViewById(R.id.addZhengFL).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.addFanFL).getVisibility());
        // The form is measured, laid out at 1080×1920 and given a pre-draw pass by hand, so image
        // loads that wait for the views to have a size can go on.
        form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 1080, 1920);
        form.getViewTreeObserver().dispatchOnPreDraw();
        waitFor("both saved images", () -> {
            idleFor(50); // Picasso hands its results over after a delay on the clock
            return showsLoadedImage(card.findViewById(R.id.uploadZhengIV)) && showsLoadedImage(card.findViewById(R.id.uploadFanIV));
        });
        // Only the back is replaced, from the album; the clock is moved on before the submit.
        chooseSide(card, R.id.uploadFanIV, R.id.tv_usercenter_edit_localphoto);
        File back = galleryPicture("new_back.jpg", Color.GREEN);
        answerAlbum(card, back);
        idleFor(1000);
        submitAndWaitForClose(card);

        JSONObject identity = user("1001").getJSONObject("identity");
        // The kept front still holds the seed file id, while the back's id has changed and now
        // holds the new picture's bytes.
        assertEquals("idcard_front.jpg", identity.getString("frontFileId"));
        assertFalse("idcard_back.jpg".equals(identity.getString("behindFileId")));
        assertSameBytes(back, identity.getString("behindFileId"));
        assertEquals("张三 1990-01-01", identity.getString("name") + " " + identity.getString("birthday"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's decoder, which gives no picture for damaged bytes
    public void aDamagedLargePictureWithASpaceInItsNameIsSavedAsPicked() throws java.io.IOException {
        UploadIdCardActivity card = openIdCard("1001");
        waitFor("the saved card", () -> text(card.getWindow().getDecorView(), R.id.nameET).equals("张三"));
        chooseSide(card, R.id.uploadZhengIV, R.id.tv_usercenter_edit_localphoto);
        // The name contains a space, and the content is 1200 × 1024 = 1,228,800 bytes of one
        // repeated value, which no decoder reads as a picture.
        File front = new File(card.getFilesDir(), "front photo.jpg");
        byte[] damaged = new byte[1200 * 1024];
        java.util.Arrays.fill(damaged, (byte) 7);
        java.nio.file.Files.write(front.toPath(), damaged);
        answerAlbum(card, front);
        idleFor(1000);
        submitAndWaitForClose(card);
        // The stored front must be exactly the bytes that were picked.
        assertSameBytes(front, user("1001").getJSONObject("identity").getString("frontFileId"));
    }

    @Test
    public void missingSidesAndFieldsAreAskedForInOrder() {
        UploadIdCardActivity card = openIdCard("1003");
        View form = card.getWindow().getDecorView();
        idleFor(1000);
        // Each submit stops at the first missing item and shows a toast for it, in this order:
        // front, back, name, number, birth date, validity start, validity end.
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        chooseSide(card, R.id.uploadZhengIV, R.id.tv_usercenter_edit_localphoto);
        answerAlbum(card, galleryPicture("front.jpg", Color.RED));
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());
        chooseSide(card, R.id.uploadFanIV, R.id.tv_usercenter_edit_localphoto);
        answerAlbum(card, galleryPicture("back.jpg", Color.BLUE));
        // The clock moves on after the back is picked, before the field checks begin.
        idleFor(1000);
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.nameET, "李四");
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请填写公民身份号码", ShadowToast.getTextOfLatestToast());
        type(form, R.id.idNumberET, "440305198808082345");
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请选择出生日期", ShadowToast.getTextOfLatestToast());
        tap(card.findViewById(R.id.chushengTV));
        pickDate(1988, 8, 8);
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请选择有效期限（开始）", ShadowToast.getTextOfLatestToast());
        tap(card.findViewById(R.id.limitStartTimeTV));
        pickDate(2016, 3, 1);
        tap(card.findViewById(R.id.submitBT));
        assertEquals("请选择有效期限（结束）", ShadowToast.getTextOfLatestToast());
        // After the last refusal the user still has no identity object at all.
        assertTrue(user("1003").getJSONObject("identity") == null);
    }
}
