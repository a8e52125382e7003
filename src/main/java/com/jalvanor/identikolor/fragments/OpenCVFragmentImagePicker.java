/*
 * Runs a full-screen back-camera view that shows live frames, passes each frame through native
 * OpenCV processing around a point the user taps, and on the capture button saves the last
 * processed frame and closes the activity. onCreateView posts a runnable that measures the layout,
 * sizes the TextureView through changeImageQuality and sets shouldCapture; OpenCV loading and the
 * permission check happen in parallel. startOrResumeCapture needs both a measured layout and an
 * available SurfaceTexture, so it is tried from onResume, the loader callback and
 * onSurfaceTextureAvailable, and returns early until both exist. Flags such as isBusyProcessing,
 * useColor and shouldFinish, plus the sampling point, are shared between the single analyzer
 * thread and the UI thread.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.models.KartModel;
import com.jalvanor.identikolor.models.PaintScenePreviewsModel;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.PermissionsDelegate;
import com.jalvanor.identikolor.wrappers.OpenCVWrapper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

//////////////////////////////////////////////////////
// OpenCVFragmentImagePicker
//////////////////////////////////////////////////////
// fragment per l'acquisizione di immagini da camera
//////////////////////////////////////////////////////

public class OpenCVFragmentImagePicker extends Fragment implements TextureView.SurfaceTextureListener {

    private static final String TAG = "OpenCVFragImagePicker";

    /**
     * Current CameraX Preview use case; startOrResumeCapture replaces it each time it binds the
     * camera.
     */
    private Preview preview;

    public OpenCVFragmentImagePicker() {
        Log.i(TAG, "Instantiated new " + this.getClass());
    }

    /**
     * Requires the back-facing lens; built in onCreate and used for every bindToLifecycle call.
     */
    private CameraSelector cameraSelector;

    private boolean hasCameraPermission;

    /**
     * Set on the analyzer thread when a frame is taken and cleared on the UI thread once its
     * result is shown, or at once when no bitmap is available; frames that arrive in between are
     * closed without processing.
     */
    private boolean isBusyProcessing = false;

    /**
     * shouldCapture becomes true once the layout has been measured and gates every attempt to
     * start the camera; isCapturing is true while use cases are bound, so the start code does not
     * bind twice, and onPause clears it.
     */
    public boolean shouldCapture = false;
    public boolean isCapturing = false;

    private int circlePointSize = 15; // dimensioni del punto centrale in cui campionare il colore, in dp

    /**
     * Sampling point in view pixels from the last touch; zero means unset, and addCircle then
     * moves it to the view centre.
     */
    private int pointX = 0;
    private int pointY = 0;

    /**
     * Sampling point scaled to the processed bitmap's pixels and passed to native processing.
     */
    private int pointXInImage = 0;
    private int pointYInImage = 0;

    /**
     * Size of the last processed frame, set by the analyzer; while it is still 0, addCircle draws
     * nothing.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private int fragmentWidth = 0;
    private int fragmentHeight = 0;

    /**
     * Computed by changeImageQuality from the measured view; used both as the TextureView size and
     * as the analysis maximum resolution.
     */
    private int imageResolutionWidth = 0;
    private int imageResolutionHeight = 0;

    SurfaceTexture surfaceTexture = null;

    /**
     * One thread, so analyze calls never overlap each other.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private PermissionsDelegate permissionsDelegate;

    FloatingActionButton btnChangeResolution;

    TextView tvResolution;

    /**
     * Layout root that receives touches, hosts the marker circle and posts the capture start.
     */
    private ViewGroup touchedView;

    private ImageView circleView = null;
    private ImageView ivBitmap = null;
    private TextureView textureView = null;
    private TextView tvCannyt1t2 = null;
    private SeekBar seekBart1 = null;
    private SeekBar seekBart2 = null;

    FloatingActionButton btnCapture;

    private Activity activity;

    /**
     * True during live preview; the capture button clears it so the next analyzed frame runs the
     * final pass, which then sets shouldFinish.
     */
    private boolean useColor = true;
    private boolean shouldFinish = false;

    /**
     * When true, the next frame re-centres the sampling point on the image and redraws the marker
     * without recomputing it from the touch point.
     */
    private boolean didChangeResolution = false;

    private ImageAnalysis imageAnalysis;

    ViewGroup vg;

    /**
     * Last processed frame, assigned on the UI thread; captureImageAndFinish saves it.
     */
    Bitmap lastBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        activity = this.getActivity();

        // Keeps the display on while the camera view is in use.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        permissionsDelegate = new PermissionsDelegate(activity);

        cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();

        // Bundle.getInt returns 0 for a missing key, so a zero argument counts as absent and
        // leaves the centre default.
        if (this.getArguments() != null) {
            if (this.getArguments().getInt("pointX") != 0) {
                pointX = this.getArguments().getInt("pointX");
            }
            if (this.getArguments().getInt("pointY") != 0) {
                pointY = this.getArguments().getInt("pointY");
            }

        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fr_opencv_fullscreen_imagepicker, container, false);

        vg = (RelativeLayout) view.findViewById(R.id.camera_relative_layout2);

        this.touchedView = vg;

        // Runs after layout, when measured sizes are non-zero; changeImageQuality divides by the
        // width, so it must not run earlier.
        view.post(new Runnable() {
            @Override
            public void run() {
                fragmentHeight = view.getMeasuredHeight();
                fragmentWidth = view.getMeasuredWidth();
                Log.i(TAG, "onCreateView fragmentWidth = " + fragmentWidth);
                Log.i(TAG, "onCreateView fragmentHeight = " + fragmentHeight);
                changeImageQuality();
                Log.i(TAG, "onCreateView shouldCapture = true");
                shouldCapture = true;
            }
        });

        textureView = view.findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(this);

        this.ivBitmap = view.findViewById(R.id.ivBitmap);

        this.btnCapture = view.findViewById(R.id.btnCapture);

        // Only ACTION_UP moves the point; returning true for every event keeps this view receiving
        // the gesture up to its UP event.
        vg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (touchedView != null && view == touchedView) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            touchedView = (ViewGroup) view;
                            pointX = (int) event.getX();
                            pointY = (int) event.getY();
                            addCircle(touchedView);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });

        // On the bundled-library path the callback runs synchronously while shouldCapture is still
        // false, so at this point it only checks or requests the camera permission.
        startCVandCapture();

        // The button does not capture by itself; it switches the analyzer to its final pass, which
        // finishes the activity afterwards.
        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useColor = false;
            }
        });

        return view;

    }

    /**
     * Called on the UI thread after the final pass; it crops the last frame with scaleCenterCrop
     * to 900 by 650, stores it in the KartModel singleton marked dirty, and returns RESULT_OK, or
     * RESULT_CANCELED if no frame was ever processed.
     */
    private void captureImageAndFinish() {

        if (lastBitmap != null) {

            Bitmap croppedBimap = Utils.scaleCenterCrop(lastBitmap, 900, 650);
            PaintScenePreviewsModel previewModel = new PaintScenePreviewsModel(croppedBimap, true);
            previewModel.setOriginalBitmap(croppedBimap);

            KartModel.getInstance().addUserPreviewPhoto(previewModel);
            KartModel.getInstance().setDirty(true);

            activity.setResult(Activity.RESULT_OK);
            activity.finish();

        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause");

        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(activity);

        try {
            // get() blocks until the camera provider is ready. Unbinding stops preview and
            // analysis while the fragment is paused; onResume binds them again.
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            cameraProvider.unbindAll();
            // Cleared so the next startOrResumeCapture binds the use cases again.
            isCapturing = false;
        } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "onPause ==>" + e.getMessage());
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Before the first layout shouldCapture is still false, and the camera starts from
        // onSurfaceTextureAvailable instead.
        if (shouldCapture) {
            startOrResumeCapture();
        }
    }

    /**
     * On SUCCESS it loads the app's native library, which must follow OpenCV initialization, then
     * starts the camera only if the permission is already held and layout is done; without
     * permission it only requests it. Other statuses go to the base class.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(getContext()) {

        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    Log.i(TAG, "OpenCV loaded successfully");

                    // Load native library after(!) OpenCV initialization
                    System.loadLibrary("mixed_sample");

                    hasCameraPermission = permissionsDelegate.hasCameraPermission();
                    if (!hasCameraPermission) {
                        Log.i(TAG, "Chiedo il permesso per la fotocamera");
                        permissionsDelegate.requestCameraPermission();
                    } else {
                        Log.i(TAG, "Ho il permesso della camera, faccio partire la camera");
                        if (shouldCapture) {
                            Log.d(TAG, " onManagerConnected => startOrResumeCapture()");
                            startOrResumeCapture();
                        }
                    }
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }
        }
    };

    /**
     * initDebug loads the OpenCV library bundled in the app synchronously; if that fails,
     * initAsync goes through OpenCV Manager and calls mLoaderCallback later. The bundled path
     * calls the same callback with SUCCESS, so both paths reach the same code.
     */
    public void startCVandCapture() {
        Log.d(TAG, "startCVandCapture");
        if (!OpenCVLoader.initDebug()) {
            Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, activity, mLoaderCallback);
        } else {
            Log.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    /**
     * Either divides the measured view by QUALITY_REDUCTION or fixes the width and keeps the
     * view's aspect ratio. For example, with a fixed width of 480 and a 1080 by 1920 view, the
     * height is 480 * 1920 / 1080 = 853; multiplying before dividing keeps integer precision.
     */
    private void changeImageQuality() {
        Log.i(TAG, "changeImageQuality");

        if (Constants.USE_QUALITY_REDUCTION) {
            imageResolutionWidth = fragmentWidth / Constants.QUALITY_REDUCTION;
            imageResolutionHeight = fragmentHeight / Constants.QUALITY_REDUCTION;
        } else {
            imageResolutionWidth = Constants.FIXED_RESOLUTION_WIDTH;
            imageResolutionHeight = Constants.FIXED_RESOLUTION_WIDTH * fragmentHeight / fragmentWidth;
        }

        Log.i(TAG, "imageResolutionWidth = " + imageResolutionWidth);
        Log.i(TAG, "imageResolutionHeight = " + imageResolutionHeight);

        Log.i(TAG, "Aggiorno le dimensioni della textureView");
        // TextureView.getBitmap returns a bitmap at the view's size, so resizing the view here
        // also sets the size of every frame the analyzer processes.
        RelativeLayout.LayoutParams tLp = new RelativeLayout.LayoutParams(imageResolutionWidth, imageResolutionHeight);
        textureView.setLayoutParams(tLp);
    }

    private void startOrResumeCapture() {
        Log.d(TAG, "startOrResumeCapture");
        // Posting runs the start on the UI thread after pending layout, so the measured sizes read
        // below are current.
        touchedView.post(new Runnable() {
            @Override
            public void run() {

                if (!isCapturing) {
                    // Without a surface there is nothing to render into; onSurfaceTextureAvailable
                    // calls this again once one exists.
                    if (surfaceTexture == null) {
                        Log.w(TAG, "surfaceTexture == null !!!!!!");
                        return;
                    }
                    isCapturing = true;
                    fragmentHeight = touchedView.getMeasuredHeight();
                    fragmentWidth = touchedView.getMeasuredWidth();
                    Log.i(TAG, "startOrResumeCapture fragmentWidth = " + fragmentWidth);
                    Log.i(TAG, "startOrResumeCapture fragmentHeight = " + fragmentHeight);
                    Log.d(TAG, "Faccio partire/ripartire la cattura");

                    ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
                    try {
                        // Blocks until the provider is ready, then unbinds everything so fresh
                        // Preview and ImageAnalysis objects, built from the current sizes, are
                        // bound to the activity's lifecycle.
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        cameraProvider.unbindAll();
                        if (!cameraProvider.isBound(preview)) {
                            preview = setPreview(surfaceTexture);
                            cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview);
                        }
                        if (!cameraProvider.isBound(imageAnalysis)) {
                            imageAnalysis = setImageAnalysis();
                            cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, imageAnalysis);
                        }

                    } catch (ExecutionException | InterruptedException e) {
                        Log.e(TAG, "onPause ==>" + e.getMessage());
                    }

                    // Set only once changeImageQuality has produced a resolution.
                    if (imageResolutionHeight > 0) {
                        Log.i(TAG, "startOrResumeCapture shouldCapture = true");
                        shouldCapture = true;
                    }

                }
            }
        });
    }

    // aggiungo il cerchio al preview
    private void addCircle(ViewGroup vg) {addCircle(vg, false);}
    /**
     * Redraws the marker on the UI thread; onlyUpdateUi keeps the image-space point, which is used
     * after the analyzer has re-centred it.
     */
    private void addCircle(ViewGroup vg, boolean onlyUpdateUi) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (imageWidth == 0) {
                    return;
                }

                if (pointX == 0) {
                    pointX = fragmentWidth / 2;
                    pointY = fragmentHeight / 2;
                }

                if (!onlyUpdateUi) {
                    // Maps view pixels to image pixels: touching x 540 in a 1080-wide view with a
                    // 360-wide image gives 540 * 360 / 1080 = 180.
                    pointXInImage = pointX * imageWidth / fragmentWidth;
                    pointYInImage = pointY * imageHeight / fragmentHeight;
                }

                RelativeLayout.LayoutParams object_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Removes the previous marker, so at most one circle is in the layout.
                if (circleView != null) {
                    vg.removeView(circleView);
                    circleView = null;
                }

                circleView = new ImageView(activity);

                float scale = activity.getResources().getDisplayMetrics().density;

                // Converts the dp size to pixels: 15 dp at density 3 gives 45 px.
                object_params.height = (int)(circlePointSize * scale);
                object_params.width = (int)(circlePointSize * scale);

                circleView.setScaleType(ImageView.ScaleType.FIT_XY);

                // Offsets the margins by half the size so the circle is centred on the point: with
                // 45 px, left = pointX - 22.
                object_params.setMargins(pointX - object_params.width / 2, pointY - object_params.height/2, 0, 0);

                circleView.setLayoutParams(object_params);

                circleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.circle));

                vg.addView(circleView);

            }
        });
    }

    private ImageAnalysis setImageAnalysis() {

        Log.i(TAG, "setImageAnalysis");

        HandlerThread handlerThread = new HandlerThread("OpenCVAnalysis");
        handlerThread.start();

        Size maxResolution = new Size(imageResolutionWidth, imageResolutionHeight);
        // KEEP_ONLY_LATEST with a queue depth of 1 drops stale frames while one is processed. The
        // analyzer reads pixels from the TextureView rather than from the ImageProxy, so the proxy
        // only paces the work.
        ImageAnalysis imageAnalysis =
                new ImageAnalysis.Builder()
                        .setMaxResolution(maxResolution)
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setImageQueueDepth(1)
                        .build();

        Log.i(TAG, "setMaxResolution(" + maxResolution.getWidth() + ", " + maxResolution.getHeight() + ")");

        imageAnalysis.setAnalyzer(executor, new ImageAnalysis.Analyzer() {

            @Override
            public void analyze(@NonNull ImageProxy image) {

                if (!isBusyProcessing) {

                    isBusyProcessing = true;

                    // Copies what the TextureView currently displays, at the TextureView's own
                    // size.
                    Bitmap bitmap = textureView.getBitmap();

                    if (bitmap == null) {
                        Log.w(TAG, "bitmap == null");
                        isBusyProcessing = false;
                        image.close();
                        return;
                    }

                    // Native processing works on the Mat in place through its native address; the
                    // result is copied back into the same bitmap below.
                    Mat srcMat = new Mat();
                    Utils.bitmapToMat(bitmap, srcMat);

                    if (didChangeResolution == true) {
                        Log.i("EURO_FORM_APP", "##### DID CHANGE RESOLUTION #####");
                        didChangeResolution = false;
                        pointXInImage = srcMat.cols() / 2;
                        pointYInImage = srcMat.rows() / 2;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addCircle(touchedView, true);
                            }
                        });

                    }

                    imageWidth = srcMat.cols();
                    imageHeight = srcMat.rows();

                    Log.d(TAG, "imageWidth = " + imageWidth);
                    Log.d(TAG, "imageWidth = " + imageHeight);

                    // Restores the marker if it was never drawn or has left the window.
                    if (circleView == null || !circleView.isAttachedToWindow()) {
                        addCircle(touchedView);
                    }

                    Log.d(TAG, "OpenCVWrapper.processImage()");
                    // The live pass uses the colour values and the final pass passes zeros and
                    // true. The second Canny threshold becomes twice CANNY_T1 when the view is at
                    // least 1080 pixels wide, otherwise it is CANNY_T2.
                    if (useColor) {
                        OpenCVWrapper.processImage(srcMat.getNativeObjAddr(), 170, 255,150, 255, pointXInImage, pointYInImage, Constants.CANNY_T1,fragmentWidth >= 1080 ? Constants.CANNY_T1 * 2 : Constants.CANNY_T2, -1L, false);
                    }
                    else {
                        OpenCVWrapper.processImage(srcMat.getNativeObjAddr(), 0, 0, 0, 0, pointXInImage, pointYInImage, Constants.CANNY_T1, fragmentWidth >= 1080 ? Constants.CANNY_T1 * 2 : Constants.CANNY_T2, -1L, true);
                        shouldFinish = true;
                    }

                    Utils.matToBitmap(srcMat, bitmap);
                    srcMat.release();

                    // Results go to the UI thread, which clears isBusyProcessing only after the
                    // bitmap is shown or the finish path has run, so a new frame is taken only
                    // after the previous one has been handled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lastBitmap = bitmap;
                            if (useColor) {
                                ivBitmap.setImageBitmap(bitmap);
                            }
                            if (shouldFinish) {
                                captureImageAndFinish();
                            }
                            isBusyProcessing = false;
                        }
                    });

                }

                // Every ImageProxy is closed, whether processed or skipped, because CameraX stops
                // delivering frames while one stays open.
                image.close();

            }
        });

        return imageAnalysis;

    }

    /**
     * Requests a target resolution of the view divided by QUALITY_REDUCTION, whichever mode
     * changeImageQuality used.
     */
    private Preview setPreview(SurfaceTexture surfaceTexture) {

        Log.i(TAG, "setPreview");

        int PREFERRED_WIDTH = fragmentWidth / Constants.QUALITY_REDUCTION;
        int PREFERRED_HEIGHT = fragmentHeight / Constants.QUALITY_REDUCTION;
        Size preferredHighResolution = new Size(PREFERRED_WIDTH, PREFERRED_HEIGHT);

        Preview preview =
                new Preview.Builder()
                        .setTargetResolution(preferredHighResolution)
                        .build();

        Log.i(TAG, "setTargetResolution(" + preferredHighResolution.getWidth() + ", " + preferredHighResolution.getHeight() + ")");

        if (textureView.getSurfaceTexture() != null) {
            // Sets the texture buffer to the resolution the camera chose and gives CameraX a
            // Surface over it. The completion callback runs on the main executor, re-adds the
            // TextureView at index 0 so the other children draw above it, reattaches the texture
            // and applies the rotation.
            preview.setSurfaceProvider(srcRequest -> {
                final SurfaceTexture texture = surfaceTexture;

                Size resolution = srcRequest.getResolution();
                texture.setDefaultBufferSize(
                        resolution.getWidth(), resolution.getHeight());

                // Create a surface that the CameraX can write into
                @SuppressWarnings("ConstantConditions") Surface surface =
                        new Surface(texture);
                srcRequest.provideSurface(
                        surface,
                        ContextCompat.getMainExecutor(activity.getBaseContext()),
                        result -> {
                            ViewGroup parent = (ViewGroup) textureView.getParent();
                            parent.removeView(textureView);
                            parent.addView(textureView, 0);

                            textureView.setSurfaceTexture(texture);
                            updateTransform();
                        }
                );
            });
        }

        return preview;

    }

    /**
     * Rotates the view content about its centre; the view's rotation is matched against the
     * Surface.ROTATION_ cases, and any other value returns without changing the transform.
     */
    private void updateTransform() {
        Matrix matrix = new Matrix();
        float w = (float) textureView.getMeasuredWidth();
        float h = (float) textureView.getMeasuredHeight();
        float centerX = w/2f;
        float centerY = h/2f;

        int rotation = (int) textureView.getRotation();
        int rotationDgr;
        switch(rotation){
            case Surface.ROTATION_0:
                rotationDgr = 0;
                break;
            case Surface.ROTATION_90:
                rotationDgr = 90;
                break;
            case Surface.ROTATION_180:
                rotationDgr = 180;
                break;
            case Surface.ROTATION_270:
                rotationDgr = 270;
                break;
            default:
                return;
        }
        matrix.postRotate((float)rotationDgr, centerX, centerY);
        textureView.setTransform(matrix);
    }

    /**
     * Stores the surface and starts the camera if layout is done and nothing is bound yet.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surfaceTexture = surface;
        if (shouldCapture && !isCapturing) {
            startOrResumeCapture();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture, which stays held in
     * surfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
