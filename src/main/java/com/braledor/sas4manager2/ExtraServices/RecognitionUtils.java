package com.braledor.sas4manager2.ExtraServices;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.braledor.sas4manager2.R;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

/**
 * Brings a picture from the camera or the gallery into the activity (its onActivityResult gets request 1001 for a
 * photo, written to image_uri, and 1000 for a picked image, the uri as the result's data), asking first for the
 * permission each needs (request 200 camera, 400 gallery: the activity's onRequestPermissionsResult calls pickCamera
 * or pickGallery when granted); and recognises the text on a picture.
 */
public class RecognitionUtils {

    public static final int CAMERA_PERMISSION = 200, GALLERY_PERMISSION = 400, PICK_GALLERY = 1000, PICK_CAMERA = 1001;

    private final Activity activity;
    /** Where the camera writes the photo. */
    public Uri image_uri;

    public RecognitionUtils(Activity activity) {
        this.activity = activity;
    }

    /** Camera or gallery. */
    public void showImageImportDialog() {
        String[] items = {activity.getString(R.string.from_camera), activity.getString(R.string.from_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_image)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        if (granted(cameraPermissions())) pickCamera();
                        else ActivityCompat.requestPermissions(activity, cameraPermissions(), CAMERA_PERMISSION);
                    } else {
                        if (granted(galleryPermissions())) pickGallery();
                        else ActivityCompat.requestPermissions(activity, galleryPermissions(), GALLERY_PERMISSION);
                    }
                })
                .show();
    }

    /** The camera, and below Android 10 the storage it writes the photo to. */
    private static String[] cameraPermissions() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
    }

    private static String[] galleryPermissions() {
        return new String[]{Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private boolean granted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** Takes a photo into a new image of the media store. */
    public void pickCamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "cards");
        values.put(MediaStore.Images.Media.DESCRIPTION, "cards to scan");
        image_uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
        activity.startActivityForResult(camera, PICK_CAMERA);
    }

    public void pickGallery() {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_GALLERY);
    }

    /** The text on the picture, a line per line read ("" when the recogniser cannot run). */
    public String recognise(Bitmap bitmap) {
        TextRecognizer recognizer = new TextRecognizer.Builder(activity).build();
        if (!recognizer.isOperational()) {
            Toast.makeText(activity, R.string.text_recognition_not_ready, Toast.LENGTH_SHORT).show();
            return "";
        }
        SparseArray<TextBlock> blocks = recognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < blocks.size(); i++) text.append(blocks.valueAt(i).getValue()).append('\n');
        recognizer.release();
        return text.toString();
    }
}
