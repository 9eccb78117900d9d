/*
 * Opens one image full screen with pinch zoom and closes on the back icon. The Uri may be a
 * FileProvider content Uri (Android N and later) or a file Uri, as built by CheckMuBanActivity.
 */
package com.vellario.gttax.ui.activity.uploadInvoice;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.vellario.gttax.R;
import com.vellario.gttax.utils.img.ImageLoader;

/**
 * Full-screen zoomable view of one image. Its Uri arrives in the "PhotoUri" extra sent by
 * CheckMuBanActivity and InvoiceAdapter.
 */
public class PhotoZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_zoom);
        PhotoView photoView = findViewById(R.id.photoView);
        // Turns on PhotoView's zoom gestures.
        photoView.enable();
        Uri uri = getIntent().getParcelableExtra("PhotoUri");
        ImageLoader.with(this).load(uri).into(photoView);
        ImageView backIV = findViewById(R.id.backIV);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoZoomActivity.this.finish();
            }
        });
    }
}
