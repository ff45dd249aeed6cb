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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.z_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CartAdapter;
import adapters.KeywordAdapter;
import app.search.OutlineKeyAdapter;
import app.search.PoseAdapter;
import app.search.PoseAdapter2;
import database.DatabaseHelper;
import detection.OverlaySegmenter;
import detection.PoseClassifier;
import detection.Recognition;
import enums.Orientation;
import network.ApiResult;
import network.PicassoHelper;
import network.RequestMethod;
import app.ui.CameraEventListener;
import app.ui.ControlClickListener;
import app.ui.HeightAnimationListener;
import ui.MainActivityCallback;
import ui.MainActivityHelper;
import app.ui.OverlayLoadCallback;
import app.ui.PoseFrameProcessor;
import ui.SearchSheetFragment;
import app.ui.ShowcaseCheckTask;
import app.ui.SliderAlphaListener;
import app.ui.SliderShowcaseListener;
import app.ui.ViewHideListener;

import com.airbnb.lottie.LottieAnimationView;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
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

import org.tensorflow.lite.task.vision.core.BaseVisionTaskApi;
import org.tensorflow.lite.task.vision.segmenter.ImageSegmenter;

import z0.y_2;

public class MainActivity extends d.m {
    public static final int DEFAULT_SCAN = 0;
    public final int permissionRequestCode = 1001;
    public final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public PoseClassifier analyzer;
    public final Gson gson;
    public ExecutorService executor;
    public LottieAnimationView lottie;
    public Vibrator vibrator;
    public MyAsyncTask detectLoadTask, listLoadTask;
    public int displayMode = 2;
    public ImageView selfie, clear, gallery, imageHolder, overlayHolder, more, addAnalyze, bookmark;
    public LinearLayout opacityLayer;
    public PoseModel currentModel;
    public Slider overlaySlider, imageSlider;
    public Runnable drawPoints;
    public ValueAnimator fadeAnimator, heightAnimator;
    public boolean isSuggestionShown = true, isScanning = false, choseFromQueue;
    public TextView smartText, empty, ex, seeAll;
    public ImageView shutter, boo;
    public ShapeableImageView preview;
    public RelativeLayout bottomPanel, cameraSection, exLayer;
    public RecyclerView recyclerAnalyze, recyclerSuggest;
    public CameraView camera;
    public com.google.android.material.datepicker.d_2 preferencesHelper;
    public DatabaseHelper poseDatabase;
    public CartAdapter analyzeObjectAdapter;

    public ProgressBar progress;
    public final ArrayList<Recognition> queueObjToAnalyse = new ArrayList<>();
    public final ArrayList<Recognition> objectToAnalyse = new ArrayList<>();
    public final ArrayList<View> points = new ArrayList<>();
    public final ArrayList<PoseModel> posePatternsList = new ArrayList<>();
    public int poseSelected = 0;

    public final ArrayList<String> objectsWorthRecognizing = new ArrayList<String>() {{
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

    public PoseAdapter2 selectedAdapter;
    public boolean scanStopped = false;
    public SuggestionSheet sheet;
    public ImageView hide;
    public Toast scanToast;
    public final PoseFrameProcessor analyzerListener = new PoseFrameProcessor(this);
    public MainActivityHelper activityHelper;
    public MainActivityCallback activityCallback;
    public SearchSheetFragment postSearch;
    public OverlaySegmenter segmenter;

    public MainActivity() {
        gson = new Gson();
    }

    public static void showSliderShowcase(MainActivity activity) {
        Rect bounds = new Rect();
        activity.hide.getGlobalVisibleRect(bounds);
        // Both edges move up by 200 px, so the target keeps its height but sits above the hide
        // button.
        Rect actualBounds = new Rect(bounds.left, bounds.top - 200, bounds.right, bounds.bottom - 200);
        TapTargetView.showFor(activity, TapTarget.forBounds(actualBounds,
                activity.getString(R.string.showcase_slider_title),
                activity.getString(R.string.showcase_slider_desc))
                        .outerCircleColor(R.color.purple)
                        .outerCircleAlpha(0.8f)
                        .titleTextSize(20)
                        .descriptionTextSize(15)
                        .textTypeface(w.l_2.b(activity, R.font.mona_sans_regular))
                        .textColor(R.color.white)
                        .dimColor(R.color.black)
                        .tintTarget(false)
                        .descriptionTextAlpha(0.9f)
                        .drawShadow(false)
                        .cancelable(true)
                        .transparentTarget(true)
                        .targetRadius(100), new SliderShowcaseListener(activity));
    }

    public static void vibrate(MainActivity act) {
        // API 26 and above use the call with f0.b_2.q(). Older versions vibrate for 70 ms.
        if (Build.VERSION.SDK_INT >= 26) {
            act.vibrator.vibrate(f0.b_2.q());
        } else {
            //noinspection deprecation
            act.vibrator.vibrate(70);
        }
    }

    /**
     * Frame processors are cleared before adding, so calling this repeatedly never stacks more
     * than one analyzer.
     */
    public static void startScan(MainActivity activity, boolean save) {
        OverlayLoadCallback animListener = new OverlayLoadCallback(activity, 2);
        activity.lottie.n.a(new e1.e_2("**"), y_2.C, new z0.e_2(animListener));
        activity.lottie.e();
        activity.camera.clearFrameProcessors();
        activity.camera.addFrameProcessor(activity.analyzerListener);
        activity.scanStopped = false;

        // The saved SCAN_ACTIVE flag and the toast change only when save is true.
        if (save) {
            activity.showScanToast(true);
            SharedPreferences.Editor editor = ((Context) activity.preferencesHelper.b)
                    .getSharedPreferences("SAVES", 0).edit();
            editor.putBoolean("SCAN_ACTIVE", true);
            editor.apply();
        }
    }

    public static void drawPoseMarkers(MainActivity activity) {
        // Old markers are removed from the layout before the list is cleared. Clearing first would
        // leave them on screen with no reference.
        for (View view : activity.points) {
            activity.cameraSection.removeView(view);
        }
        activity.points.clear();
        // This converts 42 dp to pixels, rounded to nearest. For example, at density 2.75 it gives
        // 115.5 + 0.5, which is 116 px.
        int dimen = (int) (activity.getResources().getDisplayMetrics().density * 42 + 0.5f);
        int fromWidth = activity.camera.getWidth();
        // The preview is taken as 3:4, so the height comes from the width, using integer math. For
        // example, a width of 1080 gives 1440.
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

            // Subtracting half the marker size centres the marker on the box midpoint instead of
            // placing its top-left corner there.
            layoutParams.setMargins(midX - dimen / 2, midY - dimen / 2, 0, 0);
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
     * This compares titles in list order, so [cat, dog] and [dog, cat] are not equal, and
     * duplicates count. Two empty lists are equal.
     */
    public static boolean samePoseList(ArrayList<Recognition> list1, ArrayList<Recognition> list2) {
        StringBuilder str1 = new StringBuilder(""), str2 = new StringBuilder("");
        for (Recognition each : list1)
            str1.append(",").append(each.title);

        for (Recognition each : list2)
            str2.append(",").append(each.title);
        return str1.toString().equals(str2.toString());
    }


    /**
     * If model is not in posePatternsList, index is -1 and becomes the pending position.
     */
    public final void selectPose(PoseModel model) {
        int index = posePatternsList.indexOf(model);
        // The rows for the new index, the pending position and the previous ready-to-try index are
        // each passed to d, so both the old state and the new state are redrawn.
        int lastSelected = selectedAdapter.consumeReadyToTryIndex();
        model.setReadyToTry(true);
        selectedAdapter.d(index);
        if (lastSelected != selectedAdapter.pendingPosition)
            selectedAdapter.d(selectedAdapter.pendingPosition);
        selectedAdapter.d(lastSelected);
        selectedAdapter.pendingPosition = index;

        // Passing false stops scanning silently, without the toast and without changing
        // SCAN_ACTIVE.
        stopScan(false);
        overlayHolder.setImageDrawable(null);
        // A model is reloaded only when it differs from the current one. Tapping the same model
        // again only shows a wait message.
        if (model != currentModel) {
            currentModel = model;
            RequestCreator creator = PicassoHelper.get(this).load(model.getImage()).error(R.drawable.error_img);
            // NO_STORE keeps these large pose images out of Picasso's memory cache.
            creator.memoryPolicy(MemoryPolicy.NO_STORE);
            //noinspection deprecation
            creator.rotate(model.getOrientation() == Orientation.LAND_SCAPE ? 90 : 0)
                    .into(imageHolder, new z_2(this, model, 10));
            progress.setVisibility(View.VISIBLE);
            shutter.setImageResource(R.drawable.check_circle);
            shutter.setOnClickListener(new androidx.appcompat.widget.c_2(2, this, model));
        } else {
            Toast.makeText(this, R.string.please_waite, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        preferencesHelper = new com.google.android.material.datepicker.d_2(getApplicationContext(), 1);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shutter = findViewById(R.id.img_main_shutter);
        selfie = findViewById(R.id.img_main_selfie);
        progress = findViewById(R.id.pose_progress);
        bookmark = findViewById(R.id.img_bookmark);
        more = findViewById(R.id.img_main_more);
        clear = findViewById(R.id.img_clear);
        gallery = findViewById(R.id.img_main_gallery);
        TextView ratio = findViewById(R.id.txt_main_label);
        ex = findViewById(R.id.ex_main_txt);
        exLayer = findViewById(R.id.layer_main_exposure);
        hide = findViewById(R.id.img_main_hide);
        smartText = findViewById(R.id.txt_suggest_main);
        lottie = findViewById(R.id.img_main_analyze);
        RelativeLayout mainLayout = findViewById(R.id.layout_main_main);
        empty = findViewById(R.id.txt_main_empty_list);
        bottomPanel = findViewById(R.id.relative_main_bottom);
        boo = findViewById(R.id.img_cancel_bookmark);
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

        recyclerAnalyze.setLayoutManager(new LinearLayoutManager(0));
        recyclerSuggest.setLayoutManager(new LinearLayoutManager(0));
        ((s0.k_2) recyclerSuggest.getItemAnimator()).g = false;
        selectedAdapter = new PoseAdapter2(posePatternsList, this);
        analyzeObjectAdapter = new CartAdapter(objectToAnalyse, this, 1);
        recyclerAnalyze.setAdapter(analyzeObjectAdapter);
        recyclerSuggest.setAdapter(selectedAdapter);

        //camera stuff
        camera = findViewById(R.id.camera_main);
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

        // The preview stream must be exactly 3:4 (tolerance 0) and at least 480 wide or 640 tall.
        // The marker math in drawPoseMarkers relies on this 3:4 ratio.
        SizeSelector width = SizeSelectors.minWidth(480);
        SizeSelector height = SizeSelectors.minHeight(640);
        SizeSelector aspect = SizeSelectors.aspectRatio(AspectRatio.of(3, 4), 0);
        SizeSelector inspection = SizeSelectors.and(SizeSelectors.or(width, height), aspect);
        camera.setPreviewStreamSize(inspection);

        SizeSelector width2 = SizeSelectors.minWidth(2448);
        SizeSelector height2 = SizeSelectors.minHeight(3264);
        SizeSelector dimensions2 = SizeSelectors.and(width2, height2);
        SizeSelector aspect2 = SizeSelectors.aspectRatio(AspectRatio.of(4, 3), 0);
        // The or() takes the first selector that yields sizes: exact 4:3 at 2448x3264 or larger,
        // then any exact 4:3, then the biggest size available.
        SizeSelector inspection2 = SizeSelectors.or(SizeSelectors.and(aspect2, dimensions2), aspect2, SizeSelectors.biggest());
        camera.setPictureSize(inspection2);

        camera.addCameraListener(new CameraEventListener(this));
        // Frame processing uses 2 executor threads and a pool of 3 frames.
        camera.setFrameProcessingExecutors(2);
        camera.setFrameProcessingPoolSize(3);

        // This single background thread is shut down in onDestroy.
        executor = Executors.newSingleThreadExecutor();

        shutter.setImageResource(R.drawable.white_circle);
        shutter.setBackgroundResource(R.drawable.ring_white);
        shutter.setOnClickListener(new ControlClickListener(this, 5));

        poseDatabase = new DatabaseHelper(getApplicationContext());

        boo.setOnClickListener(new ControlClickListener(this, 7));
        selfie.setOnClickListener(new ControlClickListener(this, 8));

        lottie.setOnClickListener(new ControlClickListener(this, 9));

        smartText.setOnClickListener(new ControlClickListener(this, 10));
        hide.setOnClickListener(new ControlClickListener(this, 11));
        seeAll.setOnClickListener(new SeeAllClickListener(this));
        more.setOnClickListener(new ControlClickListener(this, 12));
        addAnalyze.setOnClickListener(new AddAnalyzeClickListener(this));

        // Views are not measured yet during onCreate, so this animates from 0 to the closed height
        // and marks suggestions as hidden.
        collapseBottomPanel();

        lottie.clearAnimation();
        lottie.setAnimation("lottie/scan.json");
        lottie.setMaxFrame(55);
        // A repeat count of -1 loops the scan animation until stopScan stops it, using frames up
        // to 55.
        lottie.setRepeatCount(-1);
        overlaySlider.r.add(new SliderAlphaListener(this, 0));
        imageSlider.r.add(new SliderAlphaListener(this, 1));

        clear.setOnClickListener(new ControlClickListener(this, 0));

        gallery.setOnClickListener(new ControlClickListener(this, 1));

        bookmark.setOnClickListener(new ControlClickListener(this, 2));

        preview.setOnClickListener(new ControlClickListener(this, 3));

        exLayer.setOnClickListener(new ControlClickListener(this, 4));

        // A missing or undecodable LAST_PHOTO is ignored, and the preview keeps its layout image.
        Bitmap bm = null;
        try {
            byte[] bytes = Base64.decode(((SharedPreferences) preferencesHelper.a).getString("LAST_PHOTO", ""), 0);
            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception ignored) {
        }
        if (bm != null) {
            preview.setImageBitmap(bm);
        }

        fetchListFromServer();
        new ShowcaseCheckTask(this).execute();
    }

    /**
     * On API 30 and above this always returns true. Below that, a missing write permission
     * triggers a request and returns false. A missing read permission returns false without a
     * request.
     */
    public final boolean checkStoragePermission() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 30
                && checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED) {
            // Every entry must be non-empty before requesting. An empty entry throws instead of
            // sending a request.
            for (String permission : storagePermissions) {
                if (TextUtils.isEmpty(permission)) {
                    throw new IllegalArgumentException("Permission request for permissions "
                            + Arrays.toString(storagePermissions) + " must not contain null or empty values");
                }
            }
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
     * The scanStopped flag makes repeated calls no-ops until startScan clears it again.
     */
    public final void stopScan(boolean show) {
        if (!scanStopped) {
            camera.clearFrameProcessors();
            OverlayLoadCallback animListener = new OverlayLoadCallback(this, 3);
            lottie.n.a(new e1.e_2("**"), y_2.C, new z0.e_2(animListener));

            lottie.t = false;
            lottie.s = false;
            lottie.r = false;

            lottie.n.m.clear();
            lottie.n.i.j(true);

            // The animation is rewound to frame 0 so the scan button shows its idle frame.
            lottie.d();
            lottie.setFrame(0);
            scanStopped = true;
            // Only a user-visible stop clears SCAN_ACTIVE. A silent stop keeps the saved
            // preference.
            if (show) {
                showScanToast(false);
                SharedPreferences.Editor editor = ((Context) preferencesHelper.b)
                        .getSharedPreferences("SAVES", 0).edit();
                editor.putBoolean("SCAN_ACTIVE", false);
                editor.apply();
            }
        }
    }

    public int currentPage = 0;
    public boolean can;

    /**
     * One task is reused and only its URL is updated, so the page number always reflects the
     * current currentPage.
     */
    public final void fixDetect() {
        if (detectLoadTask == null) {
            detectLoadTask = new MyAsyncTask("https://server.example/api/poses/suggestion/" + currentPage);
            detectLoadTask.setRequestMethod(RequestMethod.Post);
            detectLoadTask.setEventListener(new DetectResultListener(this));
        } else {
            detectLoadTask.setUrl("https://server.example/api/poses/suggestion/" + currentPage);
        }
        // With nothing detected, this falls back to the default pose list instead of posting an
        // empty title list.
        if (objectToAnalyse.size() == 0) {
            fetchListFromServer();
        } else {
            ArrayList<String> finalModel = new ArrayList<>();
            for (Recognition record : objectToAnalyse) {
                finalModel.add(record.title);
            }
            // A pending default-list request is cancelled so it cannot fill the list after the
            // detected-object request has been sent.
            if (listLoadTask != null) {
                listLoadTask.cancel();
            }
            detectLoadTask.setDataModel(finalModel);
            detectLoadTask.connect();
        }
    }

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
     * Page 0 replaces the list and later pages append to it. currentPage advances only after a
     * successful parse, so a failed page is requested again on the next call.
     */
    public final void onPosesFetched(ApiResult result) {
        String message;
        if (result.success) {
            try {
                if (currentPage == 0) {
                    posePatternsList.clear();
                }
                java.lang.reflect.Type type = new PoseListType().getType();

                List<PoseModel> readenPattern = gson.fromJson(result.data, type);
                // A page with fewer than 40 items sets can to true. In this class, can is reset to
                // false only in SuggestionSheet.onDismiss.
                if (readenPattern.size() < 40) can = true;
                posePatternsList.addAll(readenPattern);
                if (posePatternsList.isEmpty()) empty.setVisibility(View.VISIBLE);
                else empty.setVisibility(View.GONE);

                // The panel starts collapsed from onCreate, so the first successful fetch opens
                // it.
                if (!isSuggestionShown) {
                    expandBottomPanel();
                }
                selectedAdapter.c();
                if (sheet != null) {
                    if (currentPage > 0) {
                        // This passes the start and count of the appended range. For example, 40
                        // existing items plus 12 new ones gives start 40 and count 12.
                        sheet.en.a.d(posePatternsList.size() - readenPattern.size(), readenPattern.size());
                    } else {
                        sheet.en.c();
                    }
                }
                seeAll.setVisibility(View.VISIBLE);
                currentPage++;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                message = e.getMessage();
            }
        } else {
            message = getString(R.string.server_error_connection);
        }
        m2.d_2.K(this, message, Toast.LENGTH_LONG);
    }

    public final void showPose(PoseModel model) {
        // A null model resets the shutter to its plain capture state and clears both image layers.
        if (model == null) {
            imageHolder.setImageDrawable(null);
            overlayHolder.setImageDrawable(null);
            shutter.setImageResource(R.drawable.white_circle);
            shutter.setBackgroundResource(R.drawable.ring_white);
            shutter.setOnClickListener(new ControlClickListener(this, 5));
            return;
        }
        stopScan(false);
        // The first tap on a model that is not yet shown loads it through selectPose. A second tap
        // on the model already on screen takes the else branch and puts it into try mode.
        if (imageHolder.getDrawable() == null || model != currentModel) {
            choseFromQueue = true;
            selectPose(model);

        } else {

            int i = -1;
            // The row is matched by id, not by identity, so a model object from another list still
            // finds its row. If no row has that id, i stays -1 and no row is updated.
            for (int index = 0; index < selectedAdapter.poses.size(); index++) {
                if (((PoseModel) selectedAdapter.poses.get(index)).getId() == model.getId()) {
                    i = index;
                    break;
                }
            }
            if (i != -1) {
                int lastSelected = selectedAdapter.consumeSelectedIndex();
                PoseModel lastModel = (PoseModel) selectedAdapter.poses.get(i);
                lastModel.setSelected(true);
                lastModel.setReadyToTry(false);
                selectedAdapter.d(i);
                // The pending position is passed only when it differs from the previous selection,
                // so the same row is not passed to d twice.
                if (lastSelected != selectedAdapter.pendingPosition)
                    selectedAdapter.d(selectedAdapter.pendingPosition);
                selectedAdapter.d(lastSelected);
                selectedAdapter.pendingPosition = i;
            }

            shutter.setBackgroundResource(R.drawable.ring_purple);
            RequestCreator creator = PicassoHelper.get(this).load(model.getImage()).transform(new CropCircleTransformation());
            creator.memoryPolicy(MemoryPolicy.NO_STORE).into(shutter);
            shutter.setOnClickListener(new ControlClickListener(this, 6));
            if (heightAnimator == null) {
                // Both animators are created once on first use and reused afterwards. Height runs
                // from 1 to 0 and fade from 1 to 0.3, each over 2000 ms.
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
            // An overlay supplied with the model is loaded directly. Without one, an overlay is
            // generated by segmentation.
            if (model.getOverlay() != null) {
                RequestCreator creator1 = PicassoHelper.get(this).load(model.getOverlay()).error(R.drawable.gallery);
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
                // Segmentation runs only on API 29 and above. Older devices get the plain fading
                // overlay instead.
                if (Build.VERSION.SDK_INT >= 29) {
                    progress.setVisibility(View.VISIBLE);
                    OverlaySegmenter overlaySegmenter = segmenter;
                    // The drawable is non-null here because this branch runs only when imageHolder
                    // already shows the current model, and the cast assumes the pose image was set
                    // as a BitmapDrawable.
                    Bitmap source = ((BitmapDrawable) imageHolder.getDrawable()).getBitmap();
                    if (overlaySegmenter.imageSegmenter == null) {
                        overlaySegmenter.setup();
                    }
                    // The source size is kept so the 257x257 mask can be scaled back to the pose
                    // image's own size before it is drawn over it.
                    overlaySegmenter.width = source.getWidth();
                    overlaySegmenter.height = source.getHeight();
                    // The segmenter input is a fixed 257x257 square, so any aspect ratio is
                    // stretched here and restored when the mask is scaled back up.
                    Bitmap scaled = Bitmap.createScaledBitmap(source, 257, 257, true);
                    SystemClock.uptimeMillis();
                    t3.k_2 builder = new t3.k_2();
                    u3.a_2 operator = new u3.a_2(0);
                    ((List) builder.a).add(operator);
                    String operatorName = u3.a_2.class.getName();
                    Map operatorIndexes = (Map) builder.b;
                    // Operator indexes are grouped by class name, and the list is created on first
                    // use. The first operator added gets index 0, which is size - 1 after the add.
                    if (!operatorIndexes.containsKey(operatorName)) {
                        operatorIndexes.put(operatorName, new ArrayList<>());
                    }
                    ((List) operatorIndexes.get(operatorName)).add(Integer.valueOf(((List) builder.a).size() - 1));
                    z_2 processor = new z_2(builder, 0);
                    t3.m tensorImage = new t3.m(org.tensorflow.lite.a_2.UINT8);
                    tensorImage.b = new b2.n_2(scaled);
                    t3.m processed = (t3.m) processor.j(tensorImage);
                    ImageSegmenter imageSegmenter = overlaySegmenter.imageSegmenter;
                    Rect roi = x3.a_2.c;
                    if (roi == null) {
                        throw new NullPointerException("Null roi");
                    }
                    x3.b_2 orientation = x3.a_2.d;
                    if (orientation == null) {
                        throw new NullPointerException("Null orientation");
                    }
                    x3.a_2 options = new x3.a_2(new Rect(roi), orientation);
                    List results = BaseVisionTaskApi.A(new b2.n_2(9, imageSegmenter), processed, options);
                    SystemClock.uptimeMillis();
                    OverlayLoadCallback callback = overlaySegmenter.callback;
                    if (callback != null) {
                        int maskHeight = processed.b();
                        int maskWidth = processed.c();
                        MainActivity activity = callback.activity;
                        ImageView target = activity.overlayHolder;
                        OverlaySegmenter holder = activity.segmenter;
                        Bitmap mask = null;
                        if (results != null && !results.isEmpty()) {
                            t3.m maskImage = (t3.m) ((c4.c_2) results.get(0)).b.get(0);
                            int[] pixels = new int[maskWidth * maskHeight];
                            t3.j_2 container = maskImage.b;
                            if (container == null) {
                                throw new IllegalStateException("No image has been loaded yet.");
                            }
                            byte[] labels = container.b(maskImage.a).a.array();
                            // shade the pixels labelled 0, leave the rest transparent
                            int shade = Color.argb(40, 0, 0, 0);
                            for (int p = 0; p < labels.length; p++) {
                                pixels[p] = (labels[p] & 0xff) == 0 ? shade : 0;
                            }
                            Bitmap maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
                            maskBitmap.setPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
                            // The mask is rebuilt at segmenter resolution and then stretched to
                            // holder.width x holder.height. For example, a 257x257 mask over a
                            // 1080x1440 image becomes 1080x1440.
                            mask = Bitmap.createScaledBitmap(maskBitmap, holder.width, holder.height, true);
                        }
                        // When the segmenter returns no results, mask stays null and the overlay
                        // is cleared, but the sliders and animation below still run.
                        target.setImageBitmap(mask);
                        activity.progress.setVisibility(View.INVISIBLE);
                        activity.overlaySlider.setVisibility(View.VISIBLE);
                        activity.overlaySlider.setValue(1);
                        activity.imageSlider.setValue(1);
                        activity.heightAnimator.start();
                        activity.opacityLayer.setVisibility(View.VISIBLE);
                        // The slider showcase keeps appearing each time until SLIDER_SHOWCASE is
                        // stored as true.
                        if (!((SharedPreferences) activity.preferencesHelper.a).getBoolean("SLIDER_SHOWCASE", false)) {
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
     * With no overlay available, the overlay slider is zeroed and hidden, and only the image fade
     * is shown.
     */
    public final void showFallbackOverlay() {
        overlayHolder.setImageDrawable(null);
        imageSlider.setValue(1);
        fadeAnimator.start();
        opacityLayer.setVisibility(View.VISIBLE);
        overlaySlider.setValue(0);
        overlaySlider.setVisibility(View.INVISIBLE);
    }

    public final void showScanToast(boolean on) {
        // The toast and its view are built once and reused, and only the text changes between
        // calls.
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

            // Characters 7 to 9 of "Scan : ON" are "ON", so only that word is coloured.
            wordtoSpan.setSpan(new ForegroundColorSpan(getColor(R.color.yellow)), 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText("Scan : OFF");
        }
        scanToast.show();
    }


    public final void expandBottomPanel() {
        // The panel animates from its current measured height, so it works from either state. Both
        // animations last 500 ms.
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
        // The empty label appears only when the panel is open and the list has no items.
        // collapseBottomPanel always hides it.
        if (posePatternsList.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back triggers clear only when both sheets exist, neither reports r(), and clear is
        // visible. In every other case it falls through to the default back behaviour.
        if (sheet != null && !sheet.r() && postSearch != null && !postSearch.r() && clear.getVisibility() == View.VISIBLE) {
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
        // Frame processors are cleared so no analyzer runs on frames after the activity is
        // destroyed.
        camera.clearFrameProcessors();
        executor.shutdown();
        if (scanToast != null) {
            scanToast.cancel();
        }
    }

    @Override
    public final void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // The permissions are checked again after the user answers. If they are still not
            // granted, the activity closes.
            if (!checkStoragePermission()) {
                Toast.makeText(
                        this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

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

    public static class SuggestionSheet extends u1.j_2 {
        public static final int DEFAULT_MODE = 0;
        public final ArrayList<String> keywords = new ArrayList<>();
        public PoseAdapter en;
        public List<String> selected;
        public List<PoseModel> whole;
        public OutlineKeyAdapter ex;

        public SuggestionSheet(ArrayList<PoseModel> source, ArrayList<String> list) {
            selected = list;
            this.whole = source;
        }

        public SuggestionSheet() {

        }

        public RelativeLayout exLayer;
        public EditText exText;
        public ImageView search, cancel, del;
        public ProgressBar progress;
        public ProgressBar load;
        public TextView title;
        public boolean resetAdapter, fromList, softCloset = false;

        public final SheetScrollListener scrollListener = new SheetScrollListener(this);
        public final SearchTextWatcher searchWatcher = new SearchTextWatcher(this);
        public final ArrayList<String> cache = new ArrayList<>();
        public MyAsyncTask task;
        public OfflineKeywordsLoader listTask;

        public static void startListTask(SuggestionSheet sheet) {
            if (sheet.listTask != null) {
                // Passing true to cancel allows the running loader to be interrupted before it is
                // replaced.
                sheet.listTask.cancel(true);
            }
            // an AsyncTask runs only once, so every search gets a fresh loader
            sheet.listTask = new OfflineKeywordsLoader(sheet);
            sheet.listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Both requests are cancelled on dismiss so no result reaches a closed sheet.
            if (task != null) {
                task.cancel();
            }
            if (listTask != null) {
                listTask.cancel(true);
            }

            if (resetAdapter) {
                MainActivity parent = (MainActivity) f();
                if (parent.selectedAdapter != null) {
                    parent.selectedAdapter.c();
                }
            }
            // Closing the sheet after a list change restarts paging: page 0 with can cleared, then
            // a new detection request.
            if (fromList) {
                CartAdapter parent = ((MainActivity) f()).analyzeObjectAdapter;
                if (parent != null) {
                    parent.c();
                }
                ((MainActivity) f()).currentPage = 0;
                ((MainActivity) f()).can = false;
                ((MainActivity) f()).fixDetect();
            }

            if (recyclerView0.m0 != null) {
                recyclerView0.m0.clear();
            }
        }


        @Override
        public final View v(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.suggestion_sheet, container, false);
            exLayer = rootView.findViewById(R.id.suggestion_sheet_search_layout);
            recyclerView0 = rootView.findViewById(R.id.suggestion_sheet_result_recycler);
            rec1 = rootView.findViewById(R.id.suggestion_sheet_selected_recycler);
            exText = rootView.findViewById(R.id.suggestion_sheet_search_edt);
            search = rootView.findViewById(R.id.suggestion_sheet_search_img);
            cancel = rootView.findViewById(R.id.suggestion_sheet_search_icon);
            del = rootView.findViewById(R.id.suggestion_sheet_search_close);
            load = rootView.findViewById(R.id.keyword_progress);
            progress = rootView.findViewById(R.id.keyword_bottom_progress);
            title = rootView.findViewById(R.id.suggestion_sheet_title);

            rec1.setLayoutManager(new LinearLayoutManager(0));
            recyclerView0.setLayoutManager(new GridLayoutManager());
            int space = m().getDimensionPixelSize(R.dimen.recycler_space);
            recyclerView0.g(new SpaceItemDecoration(space));
            ((s0.k_2) recyclerView0.getItemAnimator()).g = false;


            en = new PoseAdapter(whole, (d.m) f());
            en.itemListener = new PoseItemListener(this);

            ex = new OutlineKeyAdapter(selected, f());

            rec1.setAdapter(ex);

            recyclerView0.setAdapter(en);
            cancel.setColorFilter(Color.GRAY);
            del.setColorFilter(Color.GRAY);
            recyclerView0.setOnTouchListener(new RecyclerTouchListener());

            search.setOnClickListener(new SearchClickListener(this));


            del.setOnClickListener(new ClearSearchClickListener(this));

            if ((m().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES) {
                exLayer.setBackgroundResource(R.drawable.rounded_dark);
            } else {
                exLayer.setBackgroundResource(R.drawable.rounded_gray);
            }

            return rootView;
        }

        @Override
        public final void C() {

            // The softCloset flag reopens the keyword list once after the sheet resumes, and then
            // clears itself. Both flags are reset on every call.
            if (softCloset) {
                softCloset = false;
                showKeywordList();
            } else if (((MainActivity) f()).boo.getVisibility() == View.GONE) {
                recyclerView0.h(scrollListener);
            }
            resetAdapter = false;
            fromList = false;
        }

        @Override
        public final Dialog M(Bundle savedInstanceState) {

            Dialog dialog = (u1.i_2) super.M(savedInstanceState);
            dialog.setOnShowListener(new SheetShowListener());
            return dialog;
        }

        public RecyclerView recyclerView0, rec1;
        public KeywordAdapter keyWordsAdapter;

        public final void showKeywordList() {
            title.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            exLayer.setVisibility(View.VISIBLE);
            exText.addTextChangedListener(searchWatcher);
            // Keywords are fetched from the server only while the cache is empty. After that, the
            // list is refilled from the cache.
            if (cache.isEmpty()) {
                if (task == null) {
                    task = new MyAsyncTask("https://server.example/api/keywords/all");
                    task.setEventListener(new KeywordsLoadCallback(this));
                }
                task.connect();
            } else {
                keywords.clear();
                keywords.addAll(cache);
            }
            // The keyword adapter is created once and reused. Each call only switches the recycler
            // to a vertical layout and this adapter.
            if (keyWordsAdapter == null) {
                keyWordsAdapter = new KeywordAdapter(keywords, f());
                keyWordsAdapter.onClickListener = new MainActivityListener(this);
            }
            recyclerView0.setLayoutManager(new LinearLayoutManager(1));
            recyclerView0.setAdapter(keyWordsAdapter);
        }
    }


    public final void slideInLayout(LinearLayout layout, long delay) {
        Animation slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        // The delay is in milliseconds and is applied before the slide-in starts.
        slideInAnimation.setStartOffset(delay);
        layout.startAnimation(slideInAnimation);
    }
}
