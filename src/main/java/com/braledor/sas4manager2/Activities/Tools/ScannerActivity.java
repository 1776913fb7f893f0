/*
 * Opens the back camera, shows a live preview and passes frames to a QR analyzer, returning the
 * first decoded code that matches a numeric pattern to the caller as the "id" extra with
 * RESULT_OK. onCreate starts the camera provider lookup and asks for permission. Once permission
 * is held, startCamera waits for the provider on the main thread and bindCameraPreview binds the
 * preview and analysis to this activity's lifecycle. A non-numeric code keeps scanning open and
 * shows a hint, which the analyzer's not-found callback hides again.
 */
package com.braledor.sas4manager2.Activities.Tools;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.braledor.sas4manager2.BaseActivity;
import com.braledor.sas4manager2.Interfaces.QRCodeFoundListener;
import com.braledor.sas4manager2.QrService.QRCodeImageAnalyzer;
import com.braledor.sas4manager2.R;

import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public class ScannerActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult to pick out the camera request from other
     * permission results.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 0;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;
    private TextView txt_only_numbers;
    /**
     * Last code reported by the analyzer, overwritten on every detection whether numeric or not.
     */
    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        // Default result, so leaving without a valid scan reports cancellation; sendQr replaces it
        // with RESULT_OK.
        setResult(RESULT_CANCELED);
        previewView = findViewById(R.id.activity_main_previewView);
        txt_only_numbers = findViewById(R.id.txt_only_numbers);
        txt_only_numbers.setVisibility(View.INVISIBLE);
        // Provider lookup starts here so it can finish while permission is being asked;
        // startCamera attaches to this same future.
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        requestCamera();
    }

    private void requestCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Either branch issues the same request, and the answer arrives in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CAMERA) {

            // Only one permission is requested, so a single granted entry is required; an empty
            // result array falls to the denial toast and the camera never starts.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startCamera();
            } else {

                Toast.makeText(this, R.string.camera_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startCamera() {
        // The listener runs on the main executor once the future completes, so get() returns
        // without blocking and binding and toasts happen on the UI thread.
        cameraProviderFuture.addListener(() -> {
            try {
                bindCameraPreview(cameraProviderFuture.get());
            } catch (ExecutionException | InterruptedException e) {
                Toast.makeText(this, "Error starting camera " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, ContextCompat.getMainExecutor(this));

    }

    private void bindCameraPreview(ProcessCameraProvider cameraProvider) {
        previewView.setPreferredImplementationMode(PreviewView.ImplementationMode.SURFACE_VIEW);
        Preview cameraPreview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder() .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        cameraPreview.setSurfaceProvider(previewView.createSurfaceProvider());
        // 1280x720 is a target size, not a guarantee; KEEP_ONLY_LATEST drops frames that arrive
        // while the analyzer is busy, so detection always works on the newest frame.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setTargetResolution(new Size(1280, 720))
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
        // Analysis runs on the main executor, so both listener callbacks can change views and
        // finish the activity directly.
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this),
                new QRCodeImageAnalyzer(new QRCodeFoundListener() {
                    @Override
                    public void onQRCodeFound(String _qrCode) {
                        qrCode = _qrCode;
                        sendQr(qrCode);
                    }

                    @Override
                    public void qrCodeNotFound() {
                        txt_only_numbers.setVisibility(View.INVISIBLE);
                    }
                }));
        // Binding to this activity's lifecycle lets the camera stop with it, so there is no
        // explicit unbind.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis, cameraPreview);

    }

    /**
     * A numeric code such as "12345" is returned as extra "id" and ends the activity; a code such
     * as "ABC12" only shows the numbers-only hint, and scanning goes on.
     */
    private void sendQr(String qrCode){
        if (isNumeric(qrCode)){
            Intent intent = new Intent();
            intent.putExtra("id", qrCode);
            setResult(RESULT_OK, intent);
            finish();
        }else
            txt_only_numbers.setVisibility(View.VISIBLE);
    }
    /**
     * Accepts an optional leading minus, digits, and an optional fraction with at least one digit
     * after the point: "-12.5" and "007" pass, while "1.", ".5", "+3" and "" fail. Null returns
     * false before matching.
     */
    public boolean isNumeric(String strNum) {
        Pattern pattern = Pattern.compile("-?\\d+(\\.\\d+)?");
        if (strNum == null) {
            return false;
        }
        return pattern.matcher(strNum).matches();
    }
}
