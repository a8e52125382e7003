/*
 * Shows the back camera through CameraX in a TextureView and lets the user tap a point, which is
 * marked with a small circle. Each analysis frame reads the TextureView's bitmap into an OpenCV
 * Mat, passes it to OpenCVWrapper.processImage with the selected colour and the tap mapped into
 * image pixels, and shows the result in ivBitmap. Startup runs in stages: the layout listener
 * measures the size, resizes the texture view and sets shouldCapture. Loading OpenCV then checks
 * the camera permission and calls startOrResumeCapture, which also needs a surface texture. The
 * same class runs inline or fullscreen (the "fullscreen" argument); the two modes hand the tapped
 * point and their own size across, and the receiver rescales the point. The flags isCapturing,
 * shouldProcess and isBusyProcessing coordinate the UI thread with the single analysis executor.
 */
package com.jalvanor.identikolor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.jalvanor.identikolor.R;
import com.jalvanor.identikolor.activities.ARCVSceneFullScreen;
import com.jalvanor.identikolor.entities.Color;
import com.jalvanor.identikolor.interfaces.Colorable;
import com.jalvanor.identikolor.models.ARCVSceneFullScreenData;
import com.jalvanor.identikolor.utils.Constants;
import com.jalvanor.identikolor.utils.PermissionsDelegate;
import com.jalvanor.identikolor.wrappers.OpenCVWrapper;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class OpenCVFragment extends Fragment implements TextureView.SurfaceTextureListener {
  private static final String TAG = "OpenCVFragment";

  private Mat mRgba;
  /**
   * Set when analyze takes a frame and cleared on the UI thread once the result is shown, so
   * frames that arrive in between are closed unprocessed.
   */
  private boolean isBusyProcessing = false;
  private CameraSelector cameraSelector;
  Preview preview;
  ImageAnalysis imageAnalysis;
  ImageCapture imageCapture;
  /**
   * Single thread, so analyze calls never overlap; the busy flag covers the gap until the UI
   * thread has shown the bitmap.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();

  TextureView textureView;
  private PermissionsDelegate permissionsDelegate;
  /**
   * Filled by onSurfaceTextureAvailable; startOrResumeCapture returns early while it is still
   * null.
   */
  SurfaceTexture surfaceTexture =null;
  ImageView ivBitmap;
  ImageView circleView;
  ViewGroup touchedView;
  LinearLayout llBottom;
  private Activity activity;
  private boolean hasCameraPermission;
  /**
   * Set only in the loader callback; onSurfaceTextureAvailable starts capture only once this is
   * true.
   */
  public boolean openCVLoaded =false;
  /**
   * Becomes true once a positive layout width is known; the permission result, the loader callback
   * and onSurfaceTextureAvailable all check it before starting capture.
   */
  public boolean shouldCapture =false;

  /**
   * Guards startOrResumeCapture against binding twice; pauseCapture clears it.
   */
  public boolean isCapturing =false;

  /**
   * analyze drops frames while this is false; it is set only after both use cases are bound.
   */
  public boolean shouldProcess =false;

  /**
   * Size in dp, multiplied by screen density in addCircle: at density 2 the circle is 30 px.
   */
  int circlePointSize=15;

  /**
   * Tap position in pixels of touchedView, carried between modes through intent extras.
   */
  int pointX=0;

  int pointY=0;

  /**
   * Tap mapped into the analysed bitmap's pixel grid by addCircle and passed to processImage.
   */
  int pointXInImage=0;

  int pointYInImage=0;

  /**
   * Size of the last analysed bitmap; it stays 0 until the first frame is processed.
   */
  int imageWidth = 0;

  int imageHeight = 0;

  /**
   * Measured view size, or the display size in fullscreen. Zero means not measured yet, which
   * holds back the resolution setup and capture.
   */
  int fragmentWidth=0;

  int fragmentHeight=0;

  private boolean inFullscreen=false;

  /**
   * Size of the view the incoming point was measured in; 0 means unknown, and the point is then
   * recentred.
   */
  int previousFragmentWidth=0;

  int previousFragmentHeight=0;

  /**
   * Null when the parent fragment does not implement Colorable.
   */
  private Colorable parent;

  /**
   * Computed by changeImageQuality; it sets both the texture view size and the analysis maximum
   * resolution.
   */
  private int imageResolutionWidth=0;

  private int imageResolutionHeight=0;

  public OpenCVFragment() {
    Log.i(TAG, "Instantiated new " + this.getClass());
  }

  /**
   * Reads the mode and any carried-over point and size. Bundle.getInt returns 0 for missing keys,
   * so the non-zero checks just keep the 0 defaults.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);
    this.activity = getActivity();
    // Keeps the screen awake while this fragment's activity shows the camera.
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    this.permissionsDelegate = new PermissionsDelegate(this.activity);
    cameraSelector = new CameraSelector.Builder()
        .requireLensFacing(CameraSelector.LENS_FACING_BACK)
        .build();

      parent = (getParentFragment() instanceof Colorable)? (Colorable)getParentFragment():null;

    if (getArguments() != null) {
      inFullscreen=getArguments().getBoolean("fullscreen");
      if (getArguments().getInt("pointX")!=0){
        pointX=getArguments().getInt("pointX");
      }
      if (getArguments().getInt("pointY")!=0){
        pointY=getArguments().getInt("pointY");
      }
      if (getArguments().getInt("previousFragmentWidth")!=0){
        previousFragmentWidth=getArguments().getInt("previousFragmentWidth");
      }
      if (getArguments().getInt("previousFragmentHeight")!=0){
        previousFragmentHeight=getArguments().getInt("previousFragmentHeight");
        Log.i(TAG, "Ci sono argomenti, previousFragmentWidth = "+previousFragmentWidth+", previousFragmentHeight = "+previousFragmentHeight );
      }
    }


  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");
      // The view is inflated once, and the listeners below capture it and the buttons in closures.
      View view= inflater.inflate(R.layout.fragment_opencv2, container, false);
      touchedView = (RelativeLayout)view.findViewById(R.id.camera_relative_layout2);

      // The listener fires on every layout pass. The fragmentWidth==0 check means sizing runs only
      // until a positive width has been recorded.
      view.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              if (fragmentWidth==0){
                if (inFullscreen) {
                  // we are in FullScreen Mode...
                  Log.i(TAG, "IN FULL SCREEN");
                  Display display = activity.getWindowManager().getDefaultDisplay();
                  Point size = new Point();
                  display.getSize(size);
                  int width = size.x;
                  int height = size.y;
                  fragmentHeight = height;
                  fragmentWidth =width;
                }else{
                  fragmentHeight =view.getMeasuredHeight();
                  fragmentWidth =view.getMeasuredWidth();
                }
                Log.i(TAG, "onCreateView fragmentWidth = "+fragmentWidth);
                Log.i(TAG, "onCreateView fragmentHeight = "+fragmentHeight);
                // A zero measurement leaves fragmentWidth at 0, so the next layout pass retries.
                // This also keeps the division by fragmentWidth in changeImageQuality off zero.
                if (fragmentWidth>0){
                  changeImageQuality();
                  Log.i(TAG, "onCreateView shouldCapture = true");
                  shouldCapture=true;
                }
              }
            }
          });

      textureView =(TextureView)view.findViewById(R.id.textureView);
      textureView.setSurfaceTextureListener(this);

      ivBitmap =(ImageView) view.findViewById(R.id.ivBitmap);

      ImageButton fullscreen = (ImageButton)view.findViewById(R.id.show_scene_fullscreen);
    ImageButton exit_fullscreen = (ImageButton)view.findViewById(R.id.exit_scene_fullscreen);
    // Fullscreen shows only the exit button, and inline shows only the enter button.
    if (inFullscreen) {
      fullscreen.setVisibility(View.GONE);
      exit_fullscreen.setVisibility(View.VISIBLE);

      // Returns the point and this mode's size so the inline instance can rescale the point in
      // onActivityResult. pauseCapture unbinds the camera use cases before the activity finishes.
      exit_fullscreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent result = new Intent();
          result.putExtra("pointX", pointX);
          result.putExtra("pointY", pointY);
          result.putExtra("previousFragmentWidth", fragmentWidth);
          result.putExtra("previousFragmentHeight", fragmentHeight);
          activity.setResult(Activity.RESULT_OK, result);
          pauseCapture();
          activity.finish();
        }
      });
    }
    else{
        fullscreen.setVisibility(View.VISIBLE);
        exit_fullscreen.setVisibility(View.GONE);
        fullscreen.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Capture is paused before launching, so the inline instance's use cases are unbound
            // while the fullscreen activity runs.
            pauseCapture();
            ivBitmap.setTransitionName("abc1");
            fullscreen.setTransitionName("abc2");
            Pair<View, String> pair1 = Pair.create((View)ivBitmap, ivBitmap.getTransitionName());
            Pair<View, String> pair2 = Pair.create((View)fullscreen, fullscreen.getTransitionName());
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair1, pair2);
            // The colour goes to the fullscreen activity through the ARCVSceneFullScreenData
            // singleton, which the fullscreen instance reads in analyze.
            ARCVSceneFullScreenData.getInstance().setColor(parent.getSelectedColor());

            Intent intent = new Intent(getActivity(), ARCVSceneFullScreen.class);
            intent.putExtra("pointX", pointX);
            intent.putExtra("pointY", pointY);
            intent.putExtra("previousFragmentWidth", fragmentWidth);
            intent.putExtra("previousFragmentHeight", fragmentHeight);
            // Request code 0 is the one onActivityResult checks for.
            startActivityForResult(intent,0, activityOptionsCompat.toBundle());
          }
        });
      }
      touchedView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (touchedView != null  && v == touchedView) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
              touchedView =(ViewGroup) v;
              pointX=(int) event.getX();
              pointY=(int) event.getY();
              addCircle(touchedView);
            }
          }
          return true;
        }
      });

      return view;
  }

  /**
   * When permission is granted, this reruns the OpenCV load path, which starts capture through the
   * loader callback.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (permissionsDelegate.resultGranted(requestCode, permissions, grantResults)) {
      this.hasCameraPermission = true;
      Log.i(TAG, "Permessi camera accettati");
      if (this.shouldCapture) {
        startCVandCapture();
      }
    }
  }

  @Override
  public void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    this.shouldProcess =false;
    // Unbinding here frees the camera while the fragment is not in the foreground.
    pauseCapture();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
    // Only fullscreen mode starts the camera from onResume. In this file, inline mode restarts it
    // from onActivityResult.
    if (inFullscreen) {
      Log.d(TAG, "Fullscreen");
      this.hasCameraPermission = this.permissionsDelegate.hasCameraPermission();

      if (!this.hasCameraPermission) {
        Log.i(TAG, "Chiedo il permesso per la fotocamera");
        this.permissionsDelegate.requestCameraPermission();
      }else{
        Log.i(TAG, "Ho il permesso della camera, faccio partire la camera");
        startCVandCapture();
      }
    }
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
  }

  /**
   * Picks the analysis size from the view size, using integer division. For example, with a
   * reduction factor of 2 a 1080x1920 view gives 540x960. A fixed width of 480 keeps the aspect
   * ratio: 480*1920/1080 = 853. Needs fragmentWidth > 0.
   */
  private void changeImageQuality(){
    Log.i(TAG, "changeImageQuality");
    if (Constants.USE_QUALITY_REDUCTION) {
      imageResolutionWidth=fragmentWidth / Constants.QUALITY_REDUCTION;
      imageResolutionHeight=fragmentHeight / Constants.QUALITY_REDUCTION;
    } else {
      imageResolutionWidth=Constants.FIXED_RESOLUTION_WIDTH;
      imageResolutionHeight=(Constants.FIXED_RESOLUTION_WIDTH * fragmentHeight) / fragmentWidth;
    }
    Log.i(TAG, "imageResolutionWidth = "+imageResolutionWidth);
    Log.i(TAG, "imageResolutionHeight = "+imageResolutionHeight);

    /** Let's change the TextureView size **/
    Log.i(TAG, "Aggiorno le dimensioni della textureView");
    // Because textureView.getBitmap returns a bitmap of the view's size, shrinking the view here
    // sets the size of every analysed frame.
    RelativeLayout.LayoutParams textureViewAlyoutParams = new RelativeLayout.LayoutParams(imageResolutionWidth,imageResolutionHeight);
    textureView.setLayoutParams(textureViewAlyoutParams);
  }

  /**
   * Both branches end in mLoaderCallback.onManagerConnected: directly when the library is bundled,
   * or asynchronously when it comes through the manager.
   */
  public void startCVandCapture(){
    Log.d(TAG, "startCvandCapture");
    if (!OpenCVLoader.initDebug()) {
      Log.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
      OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_3_0_0, this.activity, this.mLoaderCallback);
    } else {
      Log.d(TAG, "OpenCV library found inside package. Using it!");
      this.mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
    }
  }

  private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(getContext()) {
    @Override
    public void onManagerConnected(int status) {
      // On success the native library is loaded and the flag set. Then either permission is
      // requested, which leads back here through onRequestPermissionsResult, or capture starts if
      // the layout is ready.
      switch (status) {
        case LoaderCallbackInterface.SUCCESS:
        {
          Log.i(TAG, "OpenCV loaded successfully");
          System.loadLibrary("mixed_sample");
          OpenCVFragment.this.openCVLoaded =true;
          hasCameraPermission = permissionsDelegate.hasCameraPermission();
          if (!hasCameraPermission) {
            Log.i(TAG, "Chiedo il permesso per la fotocamera");
            permissionsDelegate.requestCameraPermission();
          }else{
            Log.i(TAG, "Ho il permesso della camera, faccio partire la camera");
            if (shouldCapture) {
              Log.d(TAG," onManagerConnected => startOrResumeCapture()");
              startOrResumeCapture();
            }
          }
        }
        break;
        default:
        {
          // Any other status is left to the base callback's own handling.
          super.onManagerConnected(status);
        }
        break;
      }
    }
  };

  /**
   * The analyzer is cleared first so no new frame is handed out, then each use case is unbound.
   * get() blocks until the camera provider future completes.
   */
  public void pauseCapture() {
    this.isCapturing =false;
    Log.d("openCV fragment2","pauseCapture");
    if (imageAnalysis!=null){
      imageAnalysis.clearAnalyzer();
      try{
        ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(activity).get();
        Log.d("OpenCV CAMERAX","UNBIND imageAnalysis");
        cameraProvider.unbind(imageAnalysis);
      } catch(ExecutionException | InterruptedException e){
        Log.e(TAG, "pauseCapture imageAnalysis ==>" + e.getMessage());
      }
    }
    if (preview!=null){
      try{
        ProcessCameraProvider cameraProvider = ProcessCameraProvider.getInstance(activity).get();
        Log.d("OpenCV CAMERAX","UNBIND preview");
        cameraProvider.unbind(preview);
      } catch(ExecutionException | InterruptedException e){
        Log.e(TAG, "pauseCapture preview ==>" + e.getMessage());
      }finally {
        // shouldProcess is reset here only when a preview exists; onPause clears it regardless.
        this.shouldProcess =false;
      }
    }
  }

  public void startOrResumeCapture(){
    /**
     * We need to set layout dimensions before starting image capture!
     */
    touchedView.post(new Runnable() {
      @Override
      public void run() {
        // Starting needs a measured width and a surface texture. A call that finds the texture
        // missing returns without setting isCapturing, so a later call can retry.
        if (!isCapturing && fragmentWidth>0) {
          if (surfaceTexture == null) {
            Log.w(TAG, "surfaceTexture == null !!!!!!");
            return;
          }
          isCapturing = true;

          // The size is re-measured on every start, because the view may have changed since the
          // layout listener ran.
          if (inFullscreen) {
            // we are in FullScreen Mode...
            Log.i(TAG, "IN FULL SCREEN");
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            fragmentHeight = height;
            fragmentWidth = width;
          } else {
            fragmentHeight = touchedView.getMeasuredHeight();
            fragmentWidth = touchedView.getMeasuredWidth();
          }
          Log.d(TAG, "startOrResumeCapture fragmentWidth = "+fragmentWidth);
          Log.d(TAG, "startOrResumeCapture fragmentHeight = "+fragmentHeight);
          Log.d(TAG, "Provo a far partire/ripartire la cattura");
          try {
            // Create a future reference to a ProcessCameraProvider.
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(activity);

            ProcessCameraProvider cameraProvider =
                    cameraProviderFuture.get();

            // Make sure that our camera hasn't been set up to do anything
            // else yet.
            cameraProvider.unbindAll();

            // Bind the preview to the lifecycle of this activity, so the camera
            // is only used while needed.
            if (!cameraProvider.isBound(preview)) {
              preview = setPreview(surfaceTexture);
              // The cast requires the host activity to be a LifecycleOwner; the binding then
              // follows that activity's lifecycle.
              cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, preview);
            }

            // Again, we need to set up out binding lifecycle.
            if (!cameraProvider.isBound(imageAnalysis)) {
              imageAnalysis = setImageAnalysis();
              cameraProvider.bindToLifecycle((LifecycleOwner) activity, cameraSelector, imageAnalysis);
            }

            Log.d(TAG, "shouldCapture = true");
            shouldCapture =true;
            shouldProcess =true;
          } catch (ExecutionException | InterruptedException e) {
            Log.e(TAG, "onPause ==>" + e.getMessage());
          }

        }
      }
    });

  }

  /**
   * Maps the tap into image pixels and redraws the marker. For example, a tap at x=540 in a
   * 1080-wide view with a 540-wide image gives 270. Needs non-zero fragment sizes, and before any
   * frame exists the mapped point is 0,0.
   */
  private void addCircle(ViewGroup touchedView){
    activity.runOnUiThread(new Runnable() {
      public void run() {
        pointXInImage =  pointX * imageWidth / fragmentWidth;
        pointYInImage =  pointY * imageHeight /fragmentHeight;

        Log.d("puntiXXX","pointX: "+ pointX +" -- pointY: "+ pointY);
        Log.d("puntiXXX","imageWidth: "+ imageWidth +" -- imageHeight: "+ imageHeight);
        Log.d("puntiXXX","fragmentWidth: "+ fragmentWidth +" -- fragmentHeight: "+ fragmentHeight);
        Log.d("puntiXXX","pointXInImage: "+ pointXInImage +" -- pointYInImage: "+ pointYInImage);
        RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Only one marker exists at a time: the old one is removed before the new one is added.
        if (circleView!=null) {
          touchedView.removeView(circleView);
          circleView=null;
        }
        circleView = new ImageView(activity);
        final float scale = activity.getResources().getDisplayMetrics().density;
        layoutParams.height = (int) (circlePointSize * scale);
        layoutParams.width = (int) (circlePointSize * scale);
        circleView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Margins centre the marker on the tap: with a 30 px circle, a tap at 100 gives a margin
        // of 85.
        layoutParams.setMargins(pointX-layoutParams.width/2,pointY-layoutParams.height/2,0,0);
        circleView.setLayoutParams(layoutParams);
        circleView.setImageDrawable(activity.getResources().getDrawable(R.drawable.circle));
        touchedView.addView(circleView);
      }
    });
  }

  private ImageAnalysis setImageAnalysis() {
    Log.i(TAG, "setImageAnalysis");
    HandlerThread handlerThread = new HandlerThread("OpenCVAnalysis");
    handlerThread.start();
    Size dimension=new Size(imageResolutionWidth,imageResolutionHeight);

    // KEEP_ONLY_LATEST with queue depth 1 drops stale frames, so processing always works on the
    // newest frame.
    ImageAnalysis cxAnalysis = new ImageAnalysis.Builder()
            .setMaxResolution(dimension)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setImageQueueDepth(1)
            .build();

    Log.i(TAG, "setMaxResolution("+dimension.getWidth()+", "+dimension.getHeight()+")");
    cxAnalysis.setAnalyzer(executor, new ImageAnalysis.Analyzer() {
      @Override
      public void analyze(ImageProxy image) {
        if (!isBusyProcessing) {
          isBusyProcessing=true;
          if (!shouldProcess) {
            isBusyProcessing=false;
            image.close();
            Log.w("EURO_FORM_APP", "!shouldProcess image.close()");
            return;
          }
          // getBitmap is null while the texture has nothing to copy, and the frame is then
          // skipped.
          Bitmap  bitmap = textureView.getBitmap();

          if (bitmap == null) {
            Log.w(TAG, "bitmap == null");
            isBusyProcessing=false;
            image.close();
            return;
          }
          // A local Mat per frame, released after its pixels are copied back into the bitmap.
          Mat mRgba = new Mat();
          Utils.bitmapToMat(bitmap, mRgba);
          imageWidth=mRgba.cols();
          imageHeight=mRgba.rows();
          Log.d(TAG,"imageWidth = "+imageWidth);
          Log.d(TAG,"imageWidth = "+imageHeight);

          if (imageWidth==0){
            //in executor
            isBusyProcessing=false;
            image.close();
            Log.w("EURO_FORM_APP", "imageWidth == 0 image.close()");
            return;
          }

          // On the first processed frame, or when the marker is gone after a mode switch, the
          // carried-over point is rescaled to the current size and the marker redrawn. addCircle
          // posts its work to the UI thread.
          if (circleView==null || !circleView.isAttachedToWindow()){
            reportCoordinatesAfterFullscreenIfNeeded();
            addCircle(touchedView);
          }

          Log.d(TAG,"OpenCVWrapper.processImage()");

          // In fullscreen the colour comes from the shared singleton, and inline from the parent
          // fragment.
          Color color=null;
          if (inFullscreen) {
            color = ARCVSceneFullScreenData.getInstance().getColor();
          }else{
            color = parent.getSelectedColor();
          }
          Log.d("punti3","pointXInImage: "+pointXInImage+" -- pointYInImage: "+pointYInImage);
          if (color != null) {

            // Passes the Mat by native address; the result is read back from that same Mat below.
            // The second threshold is CANNY_T1 doubled for views at least 1080 px wide, and
            // CANNY_T2 otherwise.
            OpenCVWrapper.processImage(mRgba.getNativeObjAddr(), color.getRgbR(), color.getRgbG(), color.getRgbB(), 255, pointXInImage, pointYInImage, Constants.CANNY_T1, fragmentWidth >= 1080 ? Constants.CANNY_T1 * 2 : Constants.CANNY_T2, -1L, false);
          }
          // The source bitmap is reused as the output, so no second bitmap is allocated per frame.
          Utils.matToBitmap(mRgba, bitmap);
          mRgba.release();

          // The busy flag clears only after the UI thread shows the bitmap, so the UI sets the
          // pace of processing.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              ivBitmap.setImageBitmap(bitmap);
              isBusyProcessing=false;
            }
          });
        }
        image.close();
      }
    });
    return cxAnalysis;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == 0) {
      if (intent != null) {
        pointX = intent.getIntExtra("pointX", 0);
        pointY = intent.getIntExtra("pointY", 0);
        previousFragmentWidth = intent.getIntExtra("previousFragmentWidth", 0);
        previousFragmentHeight = intent.getIntExtra("previousFragmentHeight", 0);
      }
      reportCoordinatesAfterFullscreenIfNeeded();

      addCircle(touchedView);
      startCVandCapture();
    }
  }

  /**
   * Rescales the point from the previous view size to the current one. For example, x=540 from a
   * 1080-wide view into a 720-wide one gives 360. With no previous size, the point goes to the
   * centre.
   */
  private void reportCoordinatesAfterFullscreenIfNeeded() {
    Log.d("punti","pointXInImage: "+pointXInImage+" -- pointYInImage: "+pointYInImage);
    Log.d("punti","pointX: "+pointX+" -- pointY: "+pointY);
    Log.d("punti","fragmentWidth: "+fragmentWidth+" -- fragmentHeight: "+fragmentHeight);
    Log.d("punti","imageResolutionWidth: "+imageResolutionWidth+" -- imageResolutionHeight: "+imageResolutionHeight);
    // Rescale the point from the previous fragment size to the current one
    if (previousFragmentWidth>0){
      pointX = (pointX * fragmentWidth) / previousFragmentWidth;
    }else{
      pointX = (fragmentWidth/2);
    }
    if (previousFragmentHeight>0){
      pointY= (pointY * fragmentHeight) /previousFragmentHeight;
    }else{
      pointY=(fragmentHeight/2);
    }
    Log.d("punti2","pointXInImage: "+pointXInImage+" -- pointYInImage: "+pointYInImage);
    Log.d("punti2","pointX: "+pointX+" -- pointY: "+pointY);
    Log.d("punti2","fragmentWidth: "+fragmentWidth+" -- fragmentHeight: "+fragmentHeight);
    Log.d("punti2","imageResolutionWidth: "+imageResolutionWidth+" -- imageResolutionHeight: "+imageResolutionHeight);
  }

  /**
   * The target resolution is the display size in fullscreen and the measured view size inline.
   * CameraX may choose a different size, which the surface provider handles.
   */
  private Preview setPreview(final SurfaceTexture surfaceTexture){
    Log.i(TAG, "setPreview");
    Preview preview ;
    Size previewResolution;
    if (inFullscreen) {
      // we are in FullScreen Mode...
      Display display = activity.getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      int height = size.y;
      previewResolution=new Size(width,height);
    }else{
      previewResolution=new Size(fragmentWidth,fragmentHeight);
    }

    preview = new Preview.Builder()
        .setTargetResolution(previewResolution)
        .build();
    Log.i(TAG, "setTargetResolution("+ previewResolution.getWidth()+", "+ previewResolution.getHeight()+")");
    preview.setSurfaceProvider(request -> {

      Size resolution = request.getResolution();
      // Sets the texture's buffer to the resolution CameraX actually picked, then wraps it in a
      // Surface for the camera to draw into.
      surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
      Surface surface = new Surface(surfaceTexture);


      request.provideSurface(
          surface,
          ContextCompat.getMainExecutor(this.activity.getBaseContext()), (requestResult)
        -> {
          // Once the surface is provided, the texture view is re-added at index 0 so it sits
          // beneath its RelativeLayout siblings. It is then reattached to the texture and its
          // transform updated.
          ViewGroup p = (ViewGroup) textureView.getParent();
          p.removeView(textureView);
          p.addView(textureView,0);
          try {
             textureView.setSurfaceTexture(surfaceTexture);
          }catch (IllegalArgumentException ex){

          }
          updateTransform();
      }
      );
    });
    return preview;
  }

  /**
   * Rotates the texture content about the view centre; a 1000x500 view turns about 500,250. A
   * value outside the four cases returns without changing the transform.
   */
  private void updateTransform() {
    Matrix matrix = new Matrix();
    float w = textureView.getMeasuredWidth();
    float h = textureView.getMeasuredHeight();

    float cX = w / 2f;
    float cY = h / 2f;

    int rotationDgr;
    int rotation = (int)textureView.getRotation();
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

    matrix.postRotate((float)rotationDgr, cX, cY);
    textureView.setTransform(matrix);
  }

  @Override
  public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i1, int i2) {
    // Capture starts here only if the layout is measured and OpenCV is loaded. Whichever of
    // texture availability and the loader callback comes last triggers the start.
    this.surfaceTexture =surfaceTexture;

    if (shouldCapture && !isCapturing ) {
      if (openCVLoaded) {
        startOrResumeCapture();
      }
    }
  }

  @Override
  public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i1, int i2) {

  }

  @Override

  public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
    // Returning false leaves releasing the SurfaceTexture to this code rather than to the
    // TextureView.
    return false;
  }

  @Override
  public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

  }
}
