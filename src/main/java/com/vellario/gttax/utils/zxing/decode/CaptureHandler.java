/*
 * Decodes camera preview frames in a loop split across two threads. The decode thread turns one
 * frame into a ZXing result or a failure and posts it back here; this main-thread handler either
 * hands the result to the activity or asks the camera for one more frame. Only one frame is
 * requested at a time, so frames never pile up on the decode thread. The scanning flag drops any
 * message that arrives after success or quit, and quit must be called to stop the preview and end
 * the decode thread.
 */
package com.vellario.gttax.utils.zxing.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.vellario.gttax.ui.activity.login.ScanActivity;
import com.vellario.gttax.utils.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the scan: starts the preview, decodes preview frames on a background thread inside the
 * scanner's framing rect, and asks for the next frame until one decodes. The decoded result goes
 * to ScanActivity.handleDecode on the main thread, after which scanning stops.
 */
public class CaptureHandler extends Handler {

    /**
     * decodeMode bits: one-dimensional barcodes, QR codes; 768 asks for both.
     */
    private static final int BARCODE_MODE = 0x100;
    private static final int QRCODE_MODE = 0x200;

    /**
     * Message codes: DECODE goes to decodeHandler with a frame, and the other two come back to
     * this handler from the decode thread.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final ScanActivity activity;
    private final CameraManager cameraManager;
    /**
     * Used only on the decode thread, and reset after every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean scanning;

    public CaptureHandler(ScanActivity activity, CameraManager cameraManager, int decodeMode) {
        // Bound to the main looper so handleDecode and frame requests run on the UI thread,
        // whichever thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        reader.setHints(buildHints(decodeMode));
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    // obj is cast to the frame bytes and arg1 and arg2 are read as its width and
                    // height, which is what requestPreviewFrame must deliver.
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        // Set before the first frame request so that the first result or failure is not ignored.
        scanning = true;
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
    }

    @Override
    public void handleMessage(Message message) {
        if (!scanning) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            // Cleared before the hand-over so a later message cannot deliver a second result.
            scanning = false;
            activity.handleDecode((Result) message.obj, message.getData());
        } else if (message.what == DECODE_FAILED) {
            // Asking only after a failure keeps just one frame in flight.
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread; no result is delivered afterwards.
     */
    public void quit() {
        // Cleared first so that a result already posted by the decode thread is ignored, even
        // before it is removed below.
        scanning = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for a frame still being decoded; a message it posts
            // afterwards is dropped by the cleared flag.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops outcomes that were already queued on this handler.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * The frame is landscape while the framing rect is measured on the portrait screen, so the
     * luminance plane is turned a quarter clockwise before the rect is cut out.
     */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixel (x, y) of the landscape frame goes to row x, column height - 1 - y of the
                // portrait image, whose rows are height bytes long; with width 4 and height 3,
                // pixel (0, 0) lands at index 2 and pixel (3, 2) at index 9.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        int rotatedWidth = height;
        int rotatedHeight = width;
        Rect rect = activity.getFramingRect();
        // Falls back to the whole rotated frame when there is no rect, when it is empty, or when
        // it reaches outside the image, because PlanarYUVLuminanceSource rejects a crop that does
        // not fit its data.
        if (rect == null || rect.isEmpty() || !new Rect(0, 0, rotatedWidth, rotatedHeight).contains(rect)) {
            rect = new Rect(0, 0, rotatedWidth, rotatedHeight);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, rotatedWidth, rotatedHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // Nothing readable in this frame; the next one is tried.
        } finally {
            // Resetting after every frame, decoded or not, keeps state left by decodeWithState
            // from carrying into the next frame.
            reader.reset();
        }
        if (result != null) {
            // Posting to this handler moves the result from the decode thread to the main thread.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }

    private static Map<DecodeHintType, Object> buildHints(int decodeMode) {
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        // decodeMode 256 gives the nine one-dimensional formats, 512 gives only QR_CODE, and 768
        // gives all ten.
        if ((decodeMode & BARCODE_MODE) != 0) {
            formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                    BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        }
        if ((decodeMode & QRCODE_MODE) != 0) {
            formats.add(BarcodeFormat.QR_CODE);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // Text inside a decoded code is read as UTF-8.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        return hints;
    }
}
