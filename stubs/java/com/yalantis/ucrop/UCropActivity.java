/*
 * Stand-in for the image cropper library's screen (not served here): crops the source image to the
 * largest centred rectangle of the requested aspect ratio, writes it as JPEG to the destination and
 * returns it, or returns UCrop.RESULT_ERROR with the error.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the library's screen, which lets the user frame and confirm the crop, this stub
        // crops at once in onCreate with no user input.
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
            float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                if (width * ratioY > height * ratioX) {
                    width = Math.round(height * ratioX / ratioY);
                } else {
                    height = Math.round(width * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
            try (OutputStream out = getContentResolver().openOutputStream(destination)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Only the output URI is returned here; the library's result also carries the crop's
            // aspect ratio, size and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
