/*
 * Runs a portrait camera screen that scans preview frames, offers pose pictures fetched page by
 * page from a server, and lays a chosen pose and its mask over the preview. Two lists are shared
 * by reference with the adapters that display them: posePatternsList feeds the pose strip and the
 * see-all sheet's grid, and objectToAnalyse feeds the keyword bubbles on both screens. Paging runs
 * through currentPage, allPosesLoaded and pageLoading. loadSuggestions posts the detected labels,
 * or falls back to fetchListFromServer when there are none, and both requests end in
 * onPosesFetched, which appends the page and advances the counter. A pose is shown in two calls to
 * showPose: the first selects it and loads its image, and the second, for the same pose with its
 * image in place, sets the shutter and builds the overlay.
 */
package com.evtarix;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibrationEffect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.search.GalleryKeyAdapter;
import app.search.SuggestionAdapter;
import app.search.OutlineKeyAdapter;
import app.search.PoseAdapter;
import app.search.PoseStripAdapter;
import database.DatabaseHelper;
import detection.OverlaySegmenter;
import detection.PoseClassifier;
import detection.Recognition;
import enums.Orientation;
import http.Response;
import com.squareup.picasso.Picasso;
import http.RequestMethod;
import http.AsyncEvents;
import app.ui.CameraEventListener;
import app.ui.ControlClickListener;
import app.ui.HeightAnimationListener;
import app.ui.ItemClickListener;
import app.ui.OverlayLoadCallback;
import app.ui.PoseFrameProcessor;
import app.ui.PoseImageCallback;
import app.ui.GallerySheetFragment;
import app.ui.ShowcaseCheckTask;
import app.ui.SliderAlphaListener;
import app.ui.SliderShowcaseListener;
import app.ui.ViewHideListener;
import util.PreferencesHelper;
import util.ToastHelper;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.WhiteBalance;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.SizeSelector;
import com.otaliastudios.cameraview.size.SizeSelectors;
import com.evtarix.api.MyAsyncTask;
import com.evtarix.models.Keyword;
import com.evtarix.models.PoseModel;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.support.image.ImageProcessor;
import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.image.ops.Rot90Op;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;
import org.tensorflow.lite.task.vision.core.BaseVisionTaskApi;
import org.tensorflow.lite.task.vision.segmenter.ImageSegmenter;
import org.tensorflow.lite.task.vision.segmenter.Segmentation;

import com.airbnb.lottie.LottieProperty;

/**
 * Views, network tasks and lists are public fields so the standalone listener classes, which get
 * this activity as a parameter, can read and change them directly.
 */
public class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_SCAN = 0;
    /**
     * Tag for the storage permission request; onRequestPermissionsResult acts only on answers that
     * carry this code.
     */
    public final int permissionRequestCode = 1001;
    /**
     * Every entry is checked for null or empty in checkStoragePermission before the array is
     * passed to requestPermissions.
     */
    public final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public PoseClassifier analyzer;
    /**
     * Made once in the constructor and used by onPosesFetched to turn each page body into
     * PoseModel objects.
     */
    public final Gson gson;
    /**
     * Single-thread executor created in onCreate and shut down in onDestroy, so any tasks given to
     * it run one at a time in submission order.
     */
    public ExecutorService executor;
    public LottieAnimationView lottie;
    public Vibrator vibrator;
    /**
     * Both tasks are created on first use and then reused; later calls only swap the URL for the
     * current page before connecting again.
     */
    public MyAsyncTask detectLoadTask, listLoadTask;
    public int displayMode = 2;
    public ImageView selfie, clear, gallery, imageHolder, overlayHolder, more, addAnalyze, pickButton;
    public LinearLayout opacityLayer;
    public PoseModel currentPose;
    public Slider overlaySlider, imageSlider;
    public Runnable pendingAction;
    public ValueAnimator fadeAnimator, heightAnimator;
    /**
     * isSuggestionShown tracks whether the bottom panel is expanded and is rewritten by
     * expandBottomPanel and collapseBottomPanel; onCreate collapses the panel, so it is false once
     * setup ends.
     */
    public boolean isSuggestionShown = true, pendingScan = false, choseFromQueue;
    public TextView smartText, empty, exposureText, seeAll;
    public ImageView shutter, cancelBookmark;
    public ShapeableImageView preview;
    public RelativeLayout bottomPanel, cameraSection, exposureLayer;
    public RecyclerView recyclerAnalyze, recyclerSuggest;
    public CameraView camera;
    public PreferencesHelper preferencesHelper;
    public DatabaseHelper poseStorage;
    public GalleryKeyAdapter analyzeObjectAdapter;

    public ProgressBar progress;
    public final ArrayList<Recognition> pendingItems = new ArrayList<>();
    /**
     * Detected objects for the current scan, in display order. The same list object backs
     * analyzeObjectAdapter and the sheet's keyword strip, and its titles form the body of the
     * suggestion request.
     */
    public final ArrayList<Recognition> objectToAnalyse = new ArrayList<>();
    /**
     * Marker views that drawPoseMarkers added to cameraSection, kept so the next call can remove
     * them before drawing new ones.
     */
    public final ArrayList<View> points = new ArrayList<>();
    /**
     * Poses from every page loaded so far, cleared only when page 0 arrives; the pose strip and
     * the sheet's grid both read this list object directly.
     */
    public final ArrayList<PoseModel> posePatternsList = new ArrayList<>();
    public int analyzeIndex = 0;

    /**
     * An anonymous ArrayList subclass filled in its instance initialiser, so the labels are in
     * place as soon as the activity object exists.
     */
    public final ArrayList<String> objectLabels = new ArrayList<String>() {{
        add("bicycle");
        add("car");
        add("motorcycle");
        add("bench");
        add("boat");
        add("cat");
        add("dog");
        add("horse");
        add("backpack");
        add("umbrella");
        add("tie");
        add("skis");
        add("snowboard");
        add("sports ball");
        add("skateboard");
        add("surfboard");
        add("sport racket");
        add("wine glass");
        add("bottle");
        add("cup");
        add("pizza");
        add("donut");
        add("cake");
        add("chair");
        add("couch");
        add("potted plant");
        add("vase");
        add("dining table");
        add("cell phone");
        add("book");
        add("teddy bear");
    }};

    public PoseStripAdapter selectedAdapter;
    /**
     * Guards stopScan so its work runs once per scan; startScan sets it back to false.
     */
    public boolean scanStopped = false;
    /**
     * Created on the first see-all or add-keyword tap and then reused for every later showing.
     */
    public SuggestionSheet sheet;
    public ImageView hide;
    public Toast scanToast;
    /**
     * Registered on the camera by startScan and removed by stopScan and onDestroy through
     * clearFrameProcessors.
     */
    public final PoseFrameProcessor analyzerListener = new PoseFrameProcessor(this);
    public GallerySheetFragment gallerySheet;
    /**
     * Built on the first pose that has no overlay image of its own, then reused for later poses.
     */
    public OverlaySegmenter segmenter;
    public AsyncTask adapterListener, poseListener;
    /**
     * True from onStart to onFinish of a page request; the sheet's scroll listener checks it so a
     * second page is not requested while one is still loading.
     */
    public boolean pageLoading;

    public MainActivity() {
        gson = new Gson();
    }

    /**
     * Points the tap-target at the hide button's on-screen rectangle moved 200 pixels up, keeping
     * its size. For a button whose visible rectangle spans top 1800 to bottom 1900, the target
     * spans 1600 to 1700.
     */
    public static void showSliderShowcase(MainActivity activity) {
        Rect bounds = new Rect();
        activity.hide.getGlobalVisibleRect(bounds);
        Rect actualBounds = new Rect(bounds.left, bounds.top - 200, bounds.right, bounds.bottom - 200);
        TapTargetView.showFor(activity, TapTarget.forBounds(actualBounds,
                activity.getString(R.string.showcase_slider_title),
                activity.getString(R.string.showcase_slider_desc))
                        .outerCircleColor(R.color.purple)
                        .outerCircleAlpha(0.8f)
                        .titleTextSize(20)
                        .descriptionTextSize(15)
                        .textTypeface(ResourcesCompat.getFont(activity, R.font.mona_sans_regular))
                        .textColor(R.color.white)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .descriptionTextAlpha(0.9f)
                        .drawShadow(false)
                        .cancelable(true)
                        .transparentTarget(true)
                        .targetRadius(100), new SliderShowcaseListener(activity));
    }

    /**
     * Uses the vibrator looked up in onCreate, so it must not run before onCreate has finished.
     */
    public static void vibrate(MainActivity act) {
        // API 26 and above use a one-shot VibrationEffect. Older versions vibrate for 70 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            act.vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //noinspection deprecation
            act.vibrator.vibrate(70);
        }
    }

    /**
     * Starts frame analysis and the looping scan animation. With save true it also shows the scan
     * toast and stores SCAN_ACTIVE as true in the SAVES preferences; with false the stored state
     * is left alone.
     */
    public static void startScan(MainActivity activity, boolean save) {
        OverlayLoadCallback animListener = new OverlayLoadCallback(activity, 2);
        // The "**" key path matches every layer of the Lottie animation, so the whole animation
        // takes the colour filter built by OverlayLoadCallback in mode 2.
        activity.lottie.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(animListener.createColorFilter()));
        activity.lottie.playAnimation();
        // Clearing first keeps a repeated start from registering analyzerListener a second time.
        activity.camera.clearFrameProcessors();
        activity.camera.addFrameProcessor(activity.analyzerListener);
        activity.scanStopped = false;

        if (save) {
            activity.showScanToast(true);
            SharedPreferences.Editor editor = activity.preferencesHelper.context
                    .getSharedPreferences("SAVES", 0).edit();
            editor.putBoolean("SCAN_ACTIVE", true);
            editor.apply();
        }
    }

    /**
     * Replaces the markers with one dot per detected object, placed at the centre of its box, then
     * plays a one-second scale-in on each dot with a ViewHideListener attached.
     */
    public static void drawPoseMarkers(MainActivity activity) {
        for (View view : activity.points) {
            activity.cameraSection.removeView(view);
        }
        activity.points.clear();
        // Converts 42 dp to pixels and rounds to the nearest pixel; at density 3.0 that is 126.5,
        // truncated to 126.
        int dimen = (int) (activity.getResources().getDisplayMetrics().density * 42 + 0.5f);
        int fromWidth = activity.camera.getWidth();
        // The preview is taken as 3:4 portrait, so a 1080-pixel-wide camera view gives a mapped
        // height of 1440.
        int fromHeight = fromWidth * 4 / 3;
        for (Recognition obj : activity.objectToAnalyse) {
            obj.getLocation();
            View point = new View(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
            point.setBackgroundResource(R.drawable.point);

            // detector boxes are in a 300x300 input space, mapped onto the 3:4 preview
            int midX = (int) ((obj.getLocation().right * fromWidth / 300.0f
                    + obj.getLocation().left * fromWidth / 300.0f) / 2.0f);
            int midY = (int) ((obj.getLocation().bottom * fromHeight / 300.0f
                    + obj.getLocation().top * fromHeight / 300.0f) / 2.0f);

            // The margins subtract half the marker size so the dot's centre lands on the box
            // centre. A box from left 60 to right 120 on a 1080-pixel width gives (432 + 216) / 2
            // = 324, and with a 126-pixel dot the left margin is 324 - 63 = 261.
            layoutParams.setMargins(midX - dimen / 2, midY - dimen / 2, 0, 0);
            // Not focusable, so the markers do not take focus from the camera controls beneath
            // them.
            point.setFocusable(false);
            point.setLayoutParams(layoutParams);
            activity.points.add(point);
            activity.cameraSection.addView(point);
        }

        for (View point : activity.points) {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
            anim.setDuration(1000);
            anim.setAnimationListener(new ViewHideListener(point));
            point.startAnimation(anim);
        }

    }

    /**
     * Compares the two lists by their titles joined in order, so order and duplicates both matter.
     * For example, cat then dog gives ",cat,dog" and dog then cat gives ",dog,cat", which are not
     * equal. Two empty lists are equal.
     */
    public static boolean samePoseList(ArrayList<Recognition> list1, ArrayList<Recognition> list2) {
        StringBuilder str1 = new StringBuilder(""), str2 = new StringBuilder("");
        for (Recognition each : list1)
            str1.append(",").append(each.title);

        for (Recognition each : list2)
            str2.append(",").append(each.title);
        return str1.toString().equals(str2.toString());
    }


    public final void selectPose(PoseModel model) {
        // indexOf matches by equals, while showPose finds a row by comparing ids.
        int index = posePatternsList.indexOf(model);
        // The rows for the new index, the pending position and the previous ready-to-try index are
        // each passed to notifyItemChanged, so both the old state and the new state are redrawn.
        int lastSelected = selectedAdapter.consumeReadyToTryIndex();
        model.setReadyToTry(true);
        selectedAdapter.notifyItemChanged(index);
        if (lastSelected != selectedAdapter.pendingPosition)
            selectedAdapter.notifyItemChanged(selectedAdapter.pendingPosition);
        selectedAdapter.notifyItemChanged(lastSelected);
        // Remembered so the next selection can redraw this row when it stops being the pending
        // one.
        selectedAdapter.pendingPosition = index;

        // Stops frame analysis without the toast and without changing the stored scan state.
        stopScan(false);
        overlayHolder.setImageDrawable(null);
        // A repeat selection of the current pose loads nothing and only shows the please_waite
        // toast.
        if (model != currentPose) {
            currentPose = model;
            RequestCreator creator = Picasso.get().load(model.getImage()).error(R.drawable.error_img);
            // NO_STORE keeps the loaded picture out of Picasso's memory cache.
            creator.memoryPolicy(MemoryPolicy.NO_STORE);
            // Shown before into(): an image already in memory runs the callback inside it.
            progress.setVisibility(View.VISIBLE);
            //noinspection deprecation
            creator.rotate(model.getOrientation() == Orientation.LAND_SCAPE ? 90 : 0)
                    .into(imageHolder, new PoseImageCallback(this, model, 10));
            shutter.setImageResource(R.drawable.check_circle);
            // From here the shutter runs ItemClickListener mode 2 for this pose, replacing the
            // plain capture listener that onCreate set.
            shutter.setOnClickListener(new ItemClickListener(2, this, model));
        } else {
            Toast.makeText(this, R.string.please_waite, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The screen is locked to portrait, the layout that the 3:4 mapping in drawPoseMarkers is
        // written for.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Keeps the display awake while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        preferencesHelper = new PreferencesHelper(getApplicationContext());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shutter = findViewById(R.id.img_main_shutter);
        selfie = findViewById(R.id.img_main_selfie);
        progress = findViewById(R.id.pose_progress);
        pickButton = findViewById(R.id.img_bookmark);
        more = findViewById(R.id.img_main_more);
        clear = findViewById(R.id.img_clear);
        gallery = findViewById(R.id.img_main_gallery);
        TextView ratio = findViewById(R.id.txt_main_label);
        exposureText = findViewById(R.id.ex_main_txt);
        exposureLayer = findViewById(R.id.layer_main_exposure);
        hide = findViewById(R.id.img_main_hide);
        smartText = findViewById(R.id.txt_suggest_main);
        lottie = findViewById(R.id.img_main_analyze);
        RelativeLayout mainLayout = findViewById(R.id.layout_main_main);
        empty = findViewById(R.id.txt_main_empty_list);
        bottomPanel = findViewById(R.id.relative_main_bottom);
        cancelBookmark = findViewById(R.id.img_cancel_bookmark);
        preview = findViewById(R.id.img_main_preview);
        recyclerAnalyze = findViewById(R.id.recycler_main_analyze);
        recyclerSuggest = findViewById(R.id.recycler_main_poses);
        imageHolder = findViewById(R.id.img_main_pose_holder);
        overlayHolder = findViewById(R.id.img_main_overlay_holder);
        seeAll = findViewById(R.id.txt_main_see_all);
        addAnalyze = findViewById(R.id.txt_main_add_analyze);
        imageSlider = findViewById(R.id.image_slider);
        overlaySlider = findViewById(R.id.overlay_slider);
        opacityLayer = findViewById(R.id.opacity_layout);
        cameraSection = findViewById(R.id.camera_section);

        recyclerAnalyze.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerSuggest.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((SimpleItemAnimator) recyclerSuggest.getItemAnimator()).setSupportsChangeAnimations(false);
        // Both adapters hold the activity's own lists, so every change to those lists must be
        // followed by a notify call on the matching adapter.
        selectedAdapter = new PoseStripAdapter(posePatternsList, this);
        analyzeObjectAdapter = new GalleryKeyAdapter(objectToAnalyse, this, 1);
        recyclerAnalyze.setAdapter(analyzeObjectAdapter);
        recyclerSuggest.setAdapter(selectedAdapter);

        //camera stuff
        camera = findViewById(R.id.camera_main);
        // With a lifecycle owner set, CameraView opens and closes the camera as the activity
        // resumes and pauses.
        camera.setLifecycleOwner(this);
        camera.setMode(Mode.PICTURE);
        camera.setAudio(Audio.OFF);
        camera.setPictureFormat(PictureFormat.JPEG);
        camera.setWhiteBalance(WhiteBalance.AUTO);
        camera.setFlash(Flash.OFF);
        camera.setPlaySounds(true);
        camera.setPreviewFrameRate(0);
        camera.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        camera.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        camera.mapGesture(Gesture.SCROLL_VERTICAL, GestureAction.EXPOSURE_CORRECTION);
        camera.setAutoFocusMarker(new DefaultAutoFocusMarker());

        // Preview frames must be exactly 3:4 (tolerance 0) and at least 480 wide or at least 640
        // tall.
        SizeSelector width = SizeSelectors.minWidth(480);
        SizeSelector height = SizeSelectors.minHeight(640);
        SizeSelector aspect = SizeSelectors.aspectRatio(AspectRatio.of(3, 4), 0);
        SizeSelector inspection = SizeSelectors.and(SizeSelectors.or(width, height), aspect);
        camera.setPreviewStreamSize(inspection);

        // Picture size prefers a 4:3 size of at least 2448 by 3264. If none exists, any 4:3 size
        // is taken, and if there is no 4:3 size, the biggest available one.
        SizeSelector width2 = SizeSelectors.minWidth(2448);
        SizeSelector height2 = SizeSelectors.minHeight(3264);
        SizeSelector dimensions2 = SizeSelectors.and(width2, height2);
        SizeSelector aspect2 = SizeSelectors.aspectRatio(AspectRatio.of(4, 3), 0);
        // SizeSelectors.or uses the first selector that returns any sizes, which gives the order
        // of preference above.
        SizeSelector inspection2 = SizeSelectors.or(SizeSelectors.and(aspect2, dimensions2), aspect2, SizeSelectors.biggest());
        camera.setPictureSize(inspection2);

        camera.addCameraListener(new CameraEventListener(this));
        // Two threads process frames, drawing from a pool of three frame buffers.
        camera.setFrameProcessingExecutors(2);
        camera.setFrameProcessingPoolSize(3);

        executor = Executors.newSingleThreadExecutor();

        shutter.setImageResource(R.drawable.white_circle);
        shutter.setBackgroundResource(R.drawable.ring_white);
        // Default shutter state: plain white circle and ControlClickListener mode 5.
        // showPose(null) restores exactly these three settings.
        shutter.setOnClickListener(new ControlClickListener(this, 5));

        poseStorage = new DatabaseHelper(getApplicationContext());

        cancelBookmark.setOnClickListener(new ControlClickListener(this, 7));
        selfie.setOnClickListener(new ControlClickListener(this, 8));

        lottie.setOnClickListener(new ControlClickListener(this, 9));

        smartText.setOnClickListener(new ControlClickListener(this, 10));
        hide.setOnClickListener(new ControlClickListener(this, 11));
        seeAll.setOnClickListener(new SeeAllClickListener(this));
        more.setOnClickListener(new ControlClickListener(this, 12));
        addAnalyze.setOnClickListener(new AddAnalyzeClickListener(this));

        // Starts collapsed, which leaves isSuggestionShown false, so the first page that arrives
        // in onPosesFetched expands the panel.
        collapseBottomPanel();

        lottie.clearAnimation();
        lottie.setAnimation("lottie/scan.json");
        // The scan animation plays frames 0 to 55, and a repeat count of -1 loops it until
        // stopScan cancels it.
        lottie.setMaxFrame(55);
        lottie.setRepeatCount(-1);
        // Mode 0 ties the overlay slider to the overlay layer and mode 1 ties the image slider to
        // the pose image.
        overlaySlider.addOnChangeListener(new SliderAlphaListener(this, 0));
        imageSlider.addOnChangeListener(new SliderAlphaListener(this, 1));

        clear.setOnClickListener(new ControlClickListener(this, 0));

        gallery.setOnClickListener(new ControlClickListener(this, 1));

        pickButton.setOnClickListener(new ControlClickListener(this, 2));

        preview.setOnClickListener(new ControlClickListener(this, 3));

        exposureLayer.setOnClickListener(new ControlClickListener(this, 4));

        Bitmap bm = null;
        try {
            // LAST_PHOTO holds the last photo as Base64 text. Any decoding problem is swallowed
            // and bm stays null, so the preview keeps its layout image.
            byte[] bytes = Base64.decode(preferencesHelper.preferences.getString("LAST_PHOTO", ""), 0);
            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ignored) {
        }
        if (bm != null) {
            preview.setImageBitmap(bm);
        }

        // Requests the first page of default poses at once; the result arrives later in
        // onPosesFetched.
        fetchListFromServer();
        new ShowcaseCheckTask(this).execute();
    }

    /**
     * Returns whether storage access is ready. On API 30 and above it always returns true. Below
     * API 30, a missing write permission triggers a request and returns false, and a missing read
     * permission returns false without a request.
     */
    public final boolean checkStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 30
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            // Every requested name must be non-empty before requestPermissions is called; an empty
            // one throws IllegalArgumentException.
            for (String permission : storagePermissions) {
                if (TextUtils.isEmpty(permission)) {
                    throw new IllegalArgumentException("Permission request for permissions "
                            + Arrays.toString(storagePermissions) + " must not contain null or empty values");
                }
            }
            // The answer comes back through onRequestPermissionsResult with permissionRequestCode,
            // which checks again.
            requestPermissions(storagePermissions, permissionRequestCode);
            return false;
        }

        if (sdk < 30
                && checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Stops frame analysis, tints the animation with OverlayLoadCallback mode 3 and rewinds it.
     * With show true it also shows the OFF toast and stores SCAN_ACTIVE as false. A second call
     * before startScan does nothing.
     */
    public final void stopScan(boolean show) {
        if (!scanStopped) {
            camera.clearFrameProcessors();
            OverlayLoadCallback animListener = new OverlayLoadCallback(this, 3);
            lottie.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(animListener.createColorFilter()));

            lottie.cancelAnimation();

            // Cancelling leaves the animation on its current frame, so it is set back to frame 0
            // to show the idle state.
            lottie.setFrame(0);
            scanStopped = true;
            if (show) {
                showScanToast(false);
                SharedPreferences.Editor editor = preferencesHelper.context
                        .getSharedPreferences("SAVES", 0).edit();
                editor.putBoolean("SCAN_ACTIVE", false);
                editor.apply();
            }
        }
    }

    /**
     * Next page number for both the default and the suggestion requests. It goes up only after a
     * page is read successfully and is set back to 0 wherever the keyword list changes.
     */
    public int currentPage = 0;
    /**
     * Set once a short page arrives and checked by the sheet's scroll listener to stop further
     * page requests.
     */
    public boolean allPosesLoaded;

    /**
     * Builds the POST suggestion task on first use, or just points it at the current page. With no
     * detected objects it asks for the default list instead, so scrolling and refreshing still
     * page through something.
     */
    public final void loadSuggestions() {
        if (detectLoadTask == null) {
            detectLoadTask = new MyAsyncTask("https://server.example/api/poses/suggestion/" + currentPage);
            detectLoadTask.setRequestMethod(RequestMethod.Post);
            detectLoadTask.setEventListener(new DetectResultListener(this));
        } else {
            detectLoadTask.setUrl("https://server.example/api/poses/suggestion/" + currentPage);
        }
        if (objectToAnalyse.size() == 0) {
            fetchListFromServer();
        } else {
            // The request body is just the object titles, in the order of objectToAnalyse.
            ArrayList<String> finalModel = new ArrayList<>();
            for (Recognition record : objectToAnalyse) {
                finalModel.add(record.title);
            }
            if (listLoadTask != null) {
                // Any running default-list request is cancelled first; both requests end in
                // onPosesFetched and share currentPage.
                listLoadTask.cancel();
            }
            detectLoadTask.setDataModel(finalModel);
            detectLoadTask.connect();
        }
    }

    /**
     * Requests the current page of the default pose list. The task is built once, without setting
     * a request method, and later calls only change the page in its URL.
     */
    public final void fetchListFromServer() {

        if (listLoadTask == null) {
            listLoadTask = new MyAsyncTask("https://server.example/api/poses/default/" + currentPage);
            listLoadTask.setEventListener(new DefaultPosesListener(this));
        } else {
            listLoadTask.setUrl("https://server.example/api/poses/default/" + currentPage);
        }
        listLoadTask.connect();
    }

    /**
     * Reads one page of poses. Page 0 replaces the list and later pages are appended. On success
     * the strip, the sheet and the see-all link are updated and currentPage goes up by one. A
     * parse error shows the exception message and a failed request shows the connection error,
     * both as long toasts, and the page number is left unchanged so the same page is asked for
     * again.
     */
    public final void onPosesFetched(Response result) {
        String message;
        if (result.success) {
            try {
                if (currentPage == 0) {
                    posePatternsList.clear();
                }
                // The TypeToken subclass carries the generic List<PoseModel> type to Gson at run
                // time.
                java.lang.reflect.Type type = new PoseListType().getType();

                // Any exception while reading the body is caught below, and its message is what
                // the user sees.
                List<PoseModel> readenPattern = gson.fromJson(result.body, type);
                // A page with fewer than 40 items sets allPosesLoaded to true. It is reset to false
                // wherever paging restarts from page 0.
                if (readenPattern.size() < 40) allPosesLoaded = true;
                posePatternsList.addAll(readenPattern);
                if (posePatternsList.isEmpty()) empty.setVisibility(View.VISIBLE);
                else empty.setVisibility(View.GONE);

                // A collapsed panel is opened so the new poses can be seen.
                if (!isSuggestionShown) {
                    expandBottomPanel();
                }
                selectedAdapter.notifyDataSetChanged();
                if (sheet != null) {
                    if (currentPage > 0) {
                        // Later pages are announced as an inserted range. With 40 poses before and
                        // a page of 40, the range starts at 80 - 40 = 40 and holds 40 items.
                        sheet.resultAdapter.notifyItemRangeInserted(posePatternsList.size() - readenPattern.size(), readenPattern.size());
                    } else {
                        sheet.resultAdapter.notifyDataSetChanged();
                    }
                }
                seeAll.setVisibility(View.VISIBLE);
                // Reached only after a successful read, so a failed page is asked for again with
                // the same number.
                currentPage++;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.server_error_connection);
        }
        ToastHelper.show(this, message, Toast.LENGTH_LONG);
    }

    /**
     * Null clears the pose and resets the shutter. A pose that is not current, or any pose while
     * no image is shown, goes to selectPose to be loaded. The current pose with its image already
     * shown is applied: it is marked selected in the strip, the shutter becomes its round
     * thumbnail, and an overlay is built from its overlay image or by segmenting the loaded image.
     */
    public final void showPose(PoseModel model) {
        if (model == null) {
            // No pose is current any more, so the same pose can be shown again.
            currentPose = null;
            imageHolder.setImageDrawable(null);
            overlayHolder.setImageDrawable(null);
            shutter.setImageResource(R.drawable.white_circle);
            shutter.setBackgroundResource(R.drawable.ring_white);
            shutter.setOnClickListener(new ControlClickListener(this, 5));
            return;
        }
        stopScan(false);
        if (imageHolder.getDrawable() == null || model != currentPose) {
            choseFromQueue = true;
            selectPose(model);

        } else {

            // Finds the row by id in the adapter's pose list; i stays -1 when the pose is not in
            // the strip, and then no row is redrawn.
            int i = -1;
            for (int index = 0; index < selectedAdapter.poses.size(); index++) {
                if (((PoseModel) selectedAdapter.poses.get(index)).getId() == model.getId()) {
                    i = index;
                    break;
                }
            }
            if (i != -1) {
                // Returns the previously selected row and takes its selection away, so only this
                // pose ends up selected.
                int lastSelected = selectedAdapter.consumeSelectedIndex();
                PoseModel lastModel = (PoseModel) selectedAdapter.poses.get(i);
                lastModel.setSelected(true);
                // A pose that is applied stops being ready to try.
                lastModel.setReadyToTry(false);
                selectedAdapter.notifyItemChanged(i);
                // The pending position is passed only when it differs from the previous selection,
                // so the same row is not passed to notifyItemChanged twice.
                if (lastSelected != selectedAdapter.pendingPosition)
                    selectedAdapter.notifyItemChanged(selectedAdapter.pendingPosition);
                selectedAdapter.notifyItemChanged(lastSelected);
                selectedAdapter.pendingPosition = i;
            }

            // Purple ring, thumbnail cropped to a circle, and ControlClickListener mode 6 mark
            // that a pose is applied.
            shutter.setBackgroundResource(R.drawable.ring_purple);
            RequestCreator creator = Picasso.get().load(model.getImage()).transform(new CropCircleTransformation());
            creator.memoryPolicy(MemoryPolicy.NO_STORE).into(shutter);
            shutter.setOnClickListener(new ControlClickListener(this, 6));
            // Both animators are created once and reused by every later pose: the height animator
            // runs from 1 to 0 and the fade from 1 to 0.3, each over two seconds.
            if (heightAnimator == null) {
                heightAnimator = ValueAnimator.ofFloat(1, 0);
                heightAnimator.setDuration(2000);
                heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                heightAnimator.addUpdateListener(new HeightAnimationListener(this, 0));
            }
            if (fadeAnimator == null) {
                fadeAnimator = ValueAnimator.ofFloat(1, 0.3f);
                fadeAnimator.setDuration(2000);
                fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                fadeAnimator.addUpdateListener(new HeightAnimationListener(this, 1));
            }

            imageSlider.setVisibility(View.VISIBLE);
            // A pose with its own overlay image loads it into overlayHolder; OverlayLoadCallback
            // mode 0 gets the result.
            if (model.getOverlay() != null) {
                RequestCreator creator1 = Picasso.get().load(model.getOverlay()).error(R.drawable.gallery);
                creator1.memoryPolicy(MemoryPolicy.NO_STORE);
                //noinspection deprecation
                creator1.rotate(model.getOrientation() == Orientation.LAND_SCAPE ? 90 : 0);
                progress.setVisibility(View.VISIBLE);
                OverlayLoadCallback poseExHint = new OverlayLoadCallback(this, 0);
                creator1.into(overlayHolder, poseExHint);
                overlaySlider.setVisibility(View.VISIBLE);

            } else {

                // segment the pose image when it has no overlay
                if (segmenter == null) {
                    segmenter = new OverlaySegmenter(this, new OverlayLoadCallback(this, 1));
                }
                // Segmentation runs only on API 29 and above, and synchronously on the calling
                // thread; older versions go straight to the fade-only overlay.
                if (Build.VERSION.SDK_INT >= 29) {
                    progress.setVisibility(View.VISIBLE);
                    OverlaySegmenter overlaySegmenter = segmenter;
                    // The cast holds on this path because it is reached only when imageHolder
                    // already shows an image for this pose.
                    Bitmap source = ((BitmapDrawable) imageHolder.getDrawable()).getBitmap();
                    if (overlaySegmenter.imageSegmenter == null) {
                        overlaySegmenter.setup();
                    }
                    // The source size is kept so the mask can be stretched back to it. A 1080 by
                    // 1440 image is segmented at 257 by 257 and the mask is scaled back to 1080 by
                    // 1440.
                    overlaySegmenter.width = source.getWidth();
                    overlaySegmenter.height = source.getHeight();
                    // Scaled with filtering to 257 by 257 regardless of the source shape, so a
                    // non-square image is stretched.
                    Bitmap scaled = Bitmap.createScaledBitmap(source, 257, 257, true);
                    SystemClock.uptimeMillis();
                    ImageProcessor.Builder builder = new ImageProcessor.Builder();
                    Rot90Op operator = new Rot90Op(0);
                    // The processor runs its operators in the order added; this rotation by 0 is
                    // the only one.
                    builder.add(operator);
                    ImageProcessor processor = builder.build();
                    // UINT8 holds each colour channel as one unsigned byte, the form the pixels
                    // are loaded into.
                    TensorImage tensorImage = new TensorImage(DataType.UINT8);
                    tensorImage.load(scaled);
                    TensorImage processed = processor.process(tensorImage);
                    ImageSegmenter imageSegmenter = overlaySegmenter.imageSegmenter;
                    List<Segmentation> results = imageSegmenter.segment(processed);
                    SystemClock.uptimeMillis();
                    OverlayLoadCallback callback = overlaySegmenter.callback;
                    if (callback != null) {
                        int maskHeight = processed.getHeight();
                        int maskWidth = processed.getWidth();
                        MainActivity activity = callback.activity;
                        ImageView target = activity.overlayHolder;
                        OverlaySegmenter holder = activity.segmenter;
                        Bitmap mask = null;
                        if (results != null && !results.isEmpty()) {
                            // Only the first mask of the first result is used.
                            TensorImage maskImage = results.get(0).getMasks().get(0);
                            // One output pixel per mask cell; at 257 by 257 that is 66049 pixels.
                            int[] pixels = new int[maskWidth * maskHeight];
                            TensorBuffer container = maskImage.getTensorBuffer();
                            if (container == null) {
                                throw new IllegalStateException("No image has been loaded yet.");
                            }
                            int[] labels = container.getIntArray();
                            // shade the pixels labelled 0, leave the rest transparent
                            int shade = Color.argb(40, 0, 0, 0);
                            for (int p = 0; p < labels.length; p++) {
                                // Only the low byte of each label is tested. A label of 0 becomes
                                // black at alpha 40 and any other label becomes fully transparent,
                                // so the pixels labelled 0 are darkened and the rest of the pose
                                // image shows through.
                                pixels[p] = (labels[p] & 0xff) == 0 ? shade : 0;
                            }
                            Bitmap maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                            maskBitmap.setPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                            // Scaled to the source image size recorded above, so the mask lines up
                            // with the pose image in the holder.
                            mask = Bitmap.createScaledBitmap(maskBitmap, holder.width, holder.height, true);
                        }
                        // With no segmentation results mask is null, and the overlay is cleared.
                        target.setImageBitmap(mask);
                        activity.progress.setVisibility(View.INVISIBLE);
                        activity.overlaySlider.setVisibility(View.VISIBLE);
                        // Both sliders start at full strength. heightAnimator is never null here
                        // because it was created earlier in the same call.
                        activity.overlaySlider.setValue(1);
                        activity.imageSlider.setValue(1);
                        activity.heightAnimator.start();
                        activity.opacityLayer.setVisibility(View.VISIBLE);
                        // The slider tutorial is shown only until the SLIDER_SHOWCASE preference
                        // is set.
                        if (!activity.preferencesHelper.preferences.getBoolean("SLIDER_SHOWCASE", false)) {
                            showSliderShowcase(activity);
                        }
                    }
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    showFallbackOverlay();
                }

            }
        }

    }

    /**
     * Used when no mask is made: the overlay is cleared and its slider hidden at 0, while the pose
     * image keeps full strength and fadeAnimator runs. showPose creates fadeAnimator before it can
     * reach this method, so it must not be called before a pose has been applied.
     */
    public final void showFallbackOverlay() {
        overlayHolder.setImageDrawable(null);
        imageSlider.setValue(1);
        fadeAnimator.start();
        opacityLayer.setVisibility(View.VISIBLE);
        overlaySlider.setValue(0);
        overlaySlider.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the custom toast once and reuses it. Each call only changes its text and shows it
     * again.
     */
    public final void showScanToast(boolean on) {
        if (scanToast == null) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.scan_layout, (ViewGroup) findViewById(R.id.scan_layout));

            scanToast = new Toast(getApplicationContext());
            scanToast.setGravity(Gravity.CENTER, 0, 0);
            scanToast.setDuration(Toast.LENGTH_SHORT);
            scanToast.setView(layout);
        }
        TextView textView = scanToast.getView().findViewById(R.id.scan_layout_text);
        if (on) {
            String exText = "Scan : ON";
            Spannable wordtoSpan = new SpannableString(exText);

            // Indices 7 to 9 cover exactly "ON" in "Scan : ON" (S at 0 and O at 7), so only that
            // word is yellow.
            wordtoSpan.setSpan(new ForegroundColorSpan(getColor(R.color.yellow)), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText("Scan : OFF");
        }
        scanToast.show();
    }


    /**
     * Runs two 500 ms animators side by side, taking the panel and the suggestion list from their
     * measured heights to their opened sizes through HeightAnimationListener modes 4 and 5. The
     * hide arrow is turned back to 0 degrees, and the empty message shows when there are no poses.
     */
    public final void expandBottomPanel() {
        ValueAnimator animator = ValueAnimator.ofInt(bottomPanel.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.bottom_panel_height_opened));
        animator.addUpdateListener(new HeightAnimationListener(this, 4));
        animator.setDuration(500);
        animator.start();
        isSuggestionShown = true;
        hide.setRotation(0);

        animator = ValueAnimator.ofInt(recyclerSuggest.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.recycler_suggestion_height_opened));
        animator.addUpdateListener(new HeightAnimationListener(this, 5));
        animator.setDuration(500);
        animator.start();
        if (posePatternsList.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back triggers clear only when both sheets exist, neither is visible, and clear is
        // visible. In every other case it falls through to the default back behaviour.
        if (sheet != null && !sheet.isVisible() && gallerySheet != null && !gallerySheet.isVisible() && clear.getVisibility() == View.VISIBLE) {
            // Goes through the clear button's own ControlClickListener (mode 0) rather than
            // resetting state here.
            clear.performClick();
        } else super.onBackPressed();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = newConfig.orientation;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so that no frame processor is left on the camera after the
        // activity is gone.
        camera.clearFrameProcessors();
        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();
        if (scanToast != null) {
            scanToast.cancel();
        }
    }

    /**
     * Checks the permissions again instead of reading grantResults. If they are still missing the
     * activity closes with a short toast. Other request codes go straight to super.
     */
    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (!checkStoragePermission()) {
                Toast.makeText(
                        this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Mirrors expandBottomPanel with the closed sizes and HeightAnimationListener modes 2 and 3,
     * turns the hide arrow 180 degrees and always hides the empty message.
     */
    public final void collapseBottomPanel() {
        ValueAnimator animator = ValueAnimator.ofInt(bottomPanel.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.bottom_panel_height_closed));
        animator.addUpdateListener(new HeightAnimationListener(this, 2));
        animator.setDuration(500);
        animator.start();
        isSuggestionShown = false;
        hide.setRotation(180);

        animator = ValueAnimator.ofInt(recyclerSuggest.getMeasuredHeight(), (int) getResources().getDimension(R.dimen.recycler_suggestion_height_closed));
        animator.addUpdateListener(new HeightAnimationListener(this, 3));
        animator.setDuration(500);
        animator.start();
        empty.setVisibility(View.GONE);

    }

    /**
     * Bottom sheet that shows either the full pose grid, paged on scroll, or a searchable keyword
     * list. whole and selected are the activity's own lists, so changes made in the sheet are seen
     * by the main screen once its adapters are notified.
     */
    public static class SuggestionSheet extends BottomSheetDialogFragment {
        public static final int DEFAULT_MODE = 0;
        /**
         * The cache entries matching the current search text; this list object backs
         * keyWordsAdapter.
         */
        public final ArrayList<String> keywords = new ArrayList<>();
        public PoseAdapter resultAdapter;
        public List<Recognition> selected;
        public List<PoseModel> whole;
        public OutlineKeyAdapter selectedKeyAdapter;

        public SuggestionSheet(ArrayList<PoseModel> source, ArrayList<Recognition> list) {
            selected = list;
            this.whole = source;
        }

        /**
         * The framework recreates fragments through a public no-argument constructor; this one
         * assigns neither list.
         */
        public SuggestionSheet() {

        }

        public RelativeLayout exLayer;
        public EditText exText;
        public ImageView search, cancel, del;
        public ProgressBar progress;
        public ProgressBar load;
        public TextView title;
        /**
         * resetAdapter and fromList are read in onDismiss to decide what to refresh, and onResume
         * clears both. keywordMode is set by showSheet before the sheet is shown.
         */
        public boolean resetAdapter, fromList, keywordMode = false;

        public final SheetScrollListener scrollListener = new SheetScrollListener(this);
        public final SearchTextWatcher searchWatcher = new SearchTextWatcher(this);
        /**
         * Complete keyword list that SearchTextWatcher filters; showKeywordList asks the server
         * for it only while it is empty.
         */
        public final ArrayList<String> cache = new ArrayList<>();
        /**
         * Keyword request task, created on the first request and reused afterwards.
         */
        public MyAsyncTask task;
        public OfflineKeywordsLoader listTask;

        /**
         * Cancels any earlier loader with cancel(true), which may interrupt it, before starting a
         * new one on the shared thread pool so loaders can run alongside other tasks.
         */
        public static void startListTask(SuggestionSheet sheet) {
            if (sheet.listTask != null) {
                sheet.listTask.cancel(true);
            }
            // an AsyncTask runs only once, so every search gets a fresh loader
            sheet.listTask = new OfflineKeywordsLoader(sheet);
            sheet.listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Cancels both the keyword request and the offline loader, refreshes the main screen's
         * adapters as the flags ask, and drops the grid's scroll listeners so onResume can add
         * exactly one the next time.
         */
        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (task != null) {
                task.cancel();
            }
            if (listTask != null) {
                listTask.cancel(true);
            }

            if (resetAdapter) {
                MainActivity parent = (MainActivity) getActivity();
                if (parent.selectedAdapter != null) {
                    parent.selectedAdapter.notifyDataSetChanged();
                }
            }
            // Closing the sheet after a list change restarts paging: page 0 with allPosesLoaded
            // cleared, then a new detection request.
            if (fromList) {
                GalleryKeyAdapter parent = ((MainActivity) getActivity()).analyzeObjectAdapter;
                if (parent != null) {
                    parent.notifyDataSetChanged();
                }
                ((MainActivity) getActivity()).currentPage = 0;
                ((MainActivity) getActivity()).allPosesLoaded = false;
                ((MainActivity) getActivity()).loadSuggestions();
            }

            if (resultRecycler != null) {
                resultRecycler.clearOnScrollListeners();
            }
        }


        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.suggestion_sheet, container, false);
            exLayer = rootView.findViewById(R.id.suggestion_sheet_search_layout);
            resultRecycler = rootView.findViewById(R.id.suggestion_sheet_result_recycler);
            selectedRecycler = rootView.findViewById(R.id.suggestion_sheet_selected_recycler);
            exText = rootView.findViewById(R.id.suggestion_sheet_search_edt);
            search = rootView.findViewById(R.id.suggestion_sheet_search_img);
            cancel = rootView.findViewById(R.id.suggestion_sheet_search_icon);
            del = rootView.findViewById(R.id.suggestion_sheet_search_close);
            load = rootView.findViewById(R.id.keyword_progress);
            progress = rootView.findViewById(R.id.keyword_bottom_progress);
            title = rootView.findViewById(R.id.suggestion_sheet_title);

            selectedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The pose results are laid out three to a row.
            resultRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            int space = getResources().getDimensionPixelSize(R.dimen.recycler_space);
            resultRecycler.addItemDecoration(new SpaceItemDecoration(space));
            ((SimpleItemAnimator) resultRecycler.getItemAnimator()).setSupportsChangeAnimations(false);


            resultAdapter = new PoseAdapter(whole, (AppCompatActivity) getActivity());
            // Item taps in the grid go to SheetItemListener, which gets this sheet.
            resultAdapter.itemListener = new SheetItemListener(this);

            selectedKeyAdapter = new OutlineKeyAdapter(selected, getActivity());

            selectedRecycler.setAdapter(selectedKeyAdapter);

            resultRecycler.setAdapter(resultAdapter);
            cancel.setColorFilter(Color.GRAY);
            del.setColorFilter(Color.GRAY);
            // Touching the results only hides the keyboard; the touch is not consumed.
            resultRecycler.setOnTouchListener(new RecyclerTouchListener());

            search.setOnClickListener(new SearchClickListener(this));


            del.setOnClickListener(new ClearSearchClickListener(this));

            // Picks the search box background by the night-mode bits of the current configuration.
            if ((getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {
                exLayer.setBackgroundResource(R.drawable.rounded_dark);
            } else {
                exLayer.setBackgroundResource(R.drawable.rounded_gray);
            }

            return rootView;
        }

        @Override
        public final void onResume() {
            super.onResume();

            // The keywordMode flag reopens the keyword list once after the sheet resumes, and then
            // clears itself. Both flags are reset on every call.
            if (keywordMode) {
                keywordMode = false;
                showKeywordList();
            } else if (((MainActivity) getActivity()).cancelBookmark.getVisibility() == View.GONE) {
                // Removed first, so a sheet resumed again while open keeps one listener.
                resultRecycler.removeOnScrollListener(scrollListener);
                resultRecycler.addOnScrollListener(scrollListener);
            }
            resetAdapter = false;
            fromList = false;
        }

        /**
         * Shown fully expanded through SheetShowListener instead of at the default peek height.
         */
        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            dialog.setOnShowListener(new SheetShowListener());
            return dialog;
        }

        /**
         * resultRecycler switches between the pose grid adapter and the keyword adapter; the
         * scroll listener checks which one is set.
         */
        public RecyclerView resultRecycler, selectedRecycler;
        public SuggestionAdapter keyWordsAdapter;

        /**
         * Turns the sheet into keyword mode: the title and search icon are hidden, the search box
         * is shown, and the result list becomes a vertical keyword list. An empty cache triggers a
         * server request; otherwise the list is filtered again with the current text.
         */
        public final void showKeywordList() {
            title.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            exLayer.setVisibility(View.VISIBLE);
            exText.addTextChangedListener(searchWatcher);
            if (cache.isEmpty()) {
                if (task == null) {
                    task = new MyAsyncTask("https://server.example/api/keywords/all");
                    task.setEventListener(new KeywordsLoadCallback(this));
                }
                task.connect();
            } else {
                // Calls the watcher directly so keywords is rebuilt from the cache without waiting
                // for a text change.
                searchWatcher.afterTextChanged(exText.getText());
            }
            if (keyWordsAdapter == null) {
                keyWordsAdapter = new SuggestionAdapter(keywords, getActivity());
                keyWordsAdapter.listener = new MainActivityListener(this);
            }
            resultRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            resultRecycler.setAdapter(keyWordsAdapter);
        }

        /**
         * Redraws the result grid and the main screen's keyword bubbles (the caller redraws the
         * sheet's strip), then reruns the search for the changed keyword list from page 0.
         */
        public final void refreshResults() {
            MainActivity activity = (MainActivity) getActivity();
            if (resultAdapter != null) {
                resultAdapter.notifyDataSetChanged();
            }
            // getActivity() must be non-null here, so this may be called only while the sheet is
            // attached.
            activity.analyzeObjectAdapter.notifyDataSetChanged();
            activity.currentPage = 0;
            activity.allPosesLoaded = false;
            activity.loadSuggestions();
        }

        /**
         * Asks for the next page once the pose grid cannot scroll further down, unless every page
         * is loaded or a page is still on its way.
         */
        public static class SheetScrollListener extends RecyclerView.OnScrollListener {
            public final SuggestionSheet sheet;

            public SheetScrollListener(SuggestionSheet sheet) {
                this.sheet = sheet;
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                MainActivity activity = (MainActivity) sheet.getActivity();
                // Pages only on a downward scroll (dy above 0), only while the pose grid rather
                // than the keyword list is shown, only while more pages exist and none is loading,
                // and only once the grid has reached its bottom. An upward scroll, or any scroll
                // in keyword mode, returns at once.
                if (activity == null || dy <= 0 || recyclerView.getAdapter() != sheet.resultAdapter
                        || activity.allPosesLoaded || activity.pageLoading || recyclerView.canScrollVertically(1)) {
                    return;
                }
                // loadSuggestions falls back to the default list when nothing is detected.
                activity.loadSuggestions();
            }
        }

        /**
         * Keeps only the cached keywords that contain the typed text, which the adapter tints.
         */
        public static class SearchTextWatcher implements TextWatcher {
            public final SuggestionSheet sheet;

            public SearchTextWatcher(SuggestionSheet sheet) {
                this.sheet = sheet;
            }

            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                String query = editable.toString();
                sheet.keywords.clear();
                for (String keyword : sheet.cache) {
                    // Matching is a case-sensitive substring test, and null entries in the cache
                    // are skipped.
                    if (keyword != null && keyword.contains(query)) {
                        sheet.keywords.add(keyword);
                    }
                }
                if (sheet.keyWordsAdapter != null) {
                    sheet.keyWordsAdapter.query = query;
                    sheet.keyWordsAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Hides the soft keyboard when the list is touched. The touch still reaches the list.
         */
        public static class RecyclerTouchListener implements View.OnTouchListener {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        }

        /**
         * Opens the sheet fully expanded instead of at its peek height.
         */
        public static class SheetShowListener implements DialogInterface.OnShowListener {
            @Override
            public final void onShow(DialogInterface dialog) {
                ((BottomSheetDialog) dialog).getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        /**
         * The search icon's tap opens the keyword list through showKeywordList.
         */
        public static class SearchClickListener implements View.OnClickListener {
            public final SuggestionSheet sheet;

            public SearchClickListener(SuggestionSheet sheet) {
                this.sheet = sheet;
            }

            @Override
            public final void onClick(View view) {
                sheet.showKeywordList();
            }
        }
    }


    /**
     * Plays the platform's slide-in-from-left animation on the layout after delay milliseconds, so
     * several layouts can be staggered by passing growing delays.
     */
    public final void slideInLayout(LinearLayout layout, long delay) {
        Animation slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slideInAnimation.setStartOffset(delay);
        layout.startAnimation(slideInAnimation);
    }

    /**
     * Opens the see-all sheet over the current pose list and detected keywords. The sheet is made
     * once and reused, and is not shown twice while it is added.
     */
    public static class SeeAllClickListener implements View.OnClickListener {
        public final MainActivity activity;

        public SeeAllClickListener(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * showNow commits the fragment at once, so isAdded is true straight after and a second
         * quick tap does nothing. keywordMode is written only when the sheet is actually being
         * shown, and onResume reads it.
         */
        public static void showSheet(MainActivity activity, boolean keywordMode) {
            if (activity.sheet == null) {
                activity.sheet = new SuggestionSheet(activity.posePatternsList, activity.objectToAnalyse);
            }
            if (!activity.sheet.isAdded()) {
                activity.sheet.keywordMode = keywordMode;
                activity.sheet.showNow(activity.getSupportFragmentManager(), "suggestion_sheet");
            }
        }

        @Override
        public final void onClick(View view) {
            showSheet(activity, false);
        }
    }

    /**
     * Opens the same sheet straight in keyword mode, for picking keywords by hand.
     */
    public static class AddAnalyzeClickListener implements View.OnClickListener {
        public final MainActivity activity;

        public AddAnalyzeClickListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View view) {
            SeeAllClickListener.showSheet(activity, true);
        }
    }

    /**
     * Result of the default pose list request. The sheet's bottom progress shows while a page loads.
     */
    public static class DefaultPosesListener implements AsyncEvents {
        /**
         * Listener for a page request: marks a page as loading, shows the sheet's bottom progress
         * while the sheet exists, and hands the response to onPosesFetched.
         */
        public final MainActivity activity;

        public DefaultPosesListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            activity.pageLoading = true;
            if (activity.sheet != null) {
                activity.sheet.progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFinish(Response response) {
            // pageLoading is cleared before onPosesFetched runs, so its updates see no page in
            // progress.
            activity.pageLoading = false;
            if (activity.sheet != null) {
                activity.sheet.progress.setVisibility(View.GONE);
            }
            activity.onPosesFetched(response);
        }
    }

    /**
     * Result of the suggestions request for the detected keywords. After the list is read, each
     * keyword gets the loaded poses tagged with its title, which marks its bubble.
     */
    public static class DetectResultListener extends DefaultPosesListener {
        public DetectResultListener(MainActivity activity) {
            super(activity);
        }

        @Override
        public void onFinish(Response response) {
            // super.onFinish runs first, so posePatternsList already holds the new page when
            // matches are rebuilt below.
            super.onFinish(response);
            if (!response.success) {
                return;
            }
            for (Recognition recognition : activity.objectToAnalyse) {
                // Matches are rebuilt from the whole loaded list, so poses from earlier pages
                // still count.
                recognition.getMatches().clear();
                for (PoseModel pose : activity.posePatternsList) {
                    if (pose.getKeywords() == null) {
                        continue;
                    }
                    for (Keyword keyword : pose.getKeywords()) {
                        if (TextUtils.equals(recognition.title, keyword.getKey())) {
                            recognition.getMatches().add(pose);
                            // Stops at the first matching keyword, so a pose is added at most once
                            // per object. For an object titled dog, a pose tagged dog and park is
                            // added once, and a pose tagged only cat is not added.
                            break;
                        }
                    }
                }
            }
            activity.analyzeObjectAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A named subclass of TypeToken keeps the generic List<PoseModel> type at run time, which Gson
     * needs to build PoseModel objects instead of maps.
     */
    public static class PoseListType extends TypeToken<List<PoseModel>> {
    }
}
