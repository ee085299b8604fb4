/*
 * Stand-in for the image cropper library (not served here): builds the request for UCropActivity,
 * which crops the source image to the aspect ratio and writes it to the destination.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Only the source, destination and aspect ratio are kept in this stub; the library's other builder
 * options, such as withMaxResultSize and withOptions, are absent.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";

    private final Uri source;
    private final Uri destination;
    private float aspectRatioX;
    private float aspectRatioY;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
