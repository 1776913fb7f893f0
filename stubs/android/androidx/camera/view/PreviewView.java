// Stand-in for CameraX camera-view's PreviewView in its 1.0.0-alpha API, which ScannerActivity calls
// (setPreferredImplementationMode with SURFACE_VIEW, createSurfaceProvider); no registry here serves that version (the
// served camera-view has other names for both), while the real camera-core, camera2 and lifecycle are used. Shows
// the preview in a SurfaceView of the size CameraX asks for.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.camera.core.Preview;
import androidx.core.content.ContextCompat;

public class PreviewView extends FrameLayout {

    /** How the preview is drawn; this stand-in draws it in a SurfaceView either way. */
    public enum ImplementationMode {SURFACE_VIEW, TEXTURE_VIEW}

    private ImplementationMode mode = ImplementationMode.SURFACE_VIEW;

    public PreviewView(@NonNull Context context) {
        super(context);
    }

    public PreviewView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreferredImplementationMode(@NonNull ImplementationMode mode) {
        this.mode = mode;
    }

    /** For Preview.setSurfaceProvider: each request gets a new SurfaceView's surface once it exists. */
    @NonNull
    public Preview.SurfaceProvider createSurfaceProvider() {
        return request -> {
            removeAllViews();
            SurfaceView view = new SurfaceView(getContext());
            view.getHolder().setFixedSize(request.getResolution().getWidth(), request.getResolution().getHeight());
            view.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(@NonNull SurfaceHolder holder) {
                    request.provideSurface(holder.getSurface(), ContextCompat.getMainExecutor(getContext()), result -> { });
                }

                @Override
                public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                }
            });
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        };
    }
}
