/*
 * A one-screen photo editor. It loads a picture into mainImage, lets the user lay text stickers
 * over it inside canvasLayout, tint or retype the selected sticker, apply tone-curve filters
 * listed in a raw JSON resource, and blend background overlays through GPUImage into touchView.
 * Button handlers switch which bottom panel is visible and start the work. Background tasks report
 * back through setFilterItems and showResultImage, which close the dialog that showProgress
 * opened. Save and share both draw canvasLayout into a bitmap and write it to public storage. Tap
 * counters decide when an interstitial ad is requested, and onAdLoaded shows it.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.creative.attitude.photo.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.editor.adapter.FilterAdapter;
import app.editor.adapter.ThumbnailAdapter;
import app.editor.data.EditorApplication;
import app.editor.data.FilterItem;

import creatives.com.ghostphotoeditor.AutoResize.ResizableView;
import creatives.com.ghostphotoeditor.AutoResize.StickerView;
import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.FilterUtils;
import creatives.com.ghostphotoeditor.Utils.FilterList;
import creatives.com.ghostphotoeditor.Utils.SharedState;
import creatives.com.ghostphotoeditor.Utils.ThumbnailLoader;
import creatives.com.ghostphotoeditor.View.FilterTask;
import creatives.com.ghostphotoeditor.View.ImageTouchView;
import creatives.com.ghostphotoeditor.View.ThumbnailFilterTask;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own SeekBar listener with empty callbacks. setOnSeekBarChangeListener keeps
 * only one listener, so the eraser bar ends up with the anonymous listener that onCreate sets
 * later.
 */
public class EditActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, InterstitialAdListener {

    ImageView mainImage;
    ImageView frameView;

    RecyclerView backgroundRecycler;
    RecyclerView effectRecycler;
    RecyclerView colorRecycler;
    RecyclerView listRecycler;
    SeekBar opacitySeekBar;
    RelativeLayout canvasLayout;
    RelativeLayout bottomLayout;
    StickerView stickerView;

    ImageView effectButton;
    ImageView saveButton;
    ImageView filterButton;
    ImageView textButton;
    ImageView eraserButton;
    ImageView shareButton;

    private InterstitialAd interstitialAd;

    /**
     * Runs 0..3 inside tickAdCounter and is reset to 0 after the call that finds 3.
     */
    int adCounter = 0;
    /**
     * Shared by color and font taps, so both kinds count toward the same third-tap ad request.
     */
    int colorTapCount;
    SeekBar imageOpacitySeekBar;
    GPUImage gpuImage;
    /**
     * Filled by parseFilterJson. showFilterPanel checks whether it is empty to choose between
     * loading filters and only showing the panel.
     */
    private ArrayList<FilterItem> filters = new ArrayList<>();
    ImageTouchView touchView;
    /**
     * Current background overlay, always held as an ARGB_8888 copy of a drawable. It feeds both
     * the effect thumbnails and the GPUImage render placed in touchView.
     */
    Bitmap overlayBitmap;

    /**
     * Non-null only between showProgress and dismissProgress.
     */
    ProgressDialog progressDialog;

    SeekBar eraserOpacitySeekBar;


    /**
     * Adapter for the tone-curve list in listRecycler. It stays null until setFilterItems runs.
     */
    private ThumbnailAdapter filterAdapter;
    /**
     * Adapter for the effect presets in the HListView. It is rebuilt each time new thumbnails
     * arrive.
     */
    private FilterAdapter thumbAdapter;

    private HListView filterList;


    public String[] colors = {"#FFFFFF", "#000000", "#FFCDD2", "#E57373", "#F44336", "#D32F2F", "#B71C1C", "#FF8A80", "#D50000",
            "#F8BBD0", "#F06292", "#E91E63", "#C2185B", "#880E4F", "#FF80AB", "#C51162", "#F8BBD0", "#F06292", "#E91E63",
            "#C2185B", "#880E4F", "#FF80AB",
            "#C51162", "#E1BEE7", "#BA68C8", "#9C27B0", "#7B1FA2", "#4A148C", "#EA80FC", "#AA00FF", "#D1C4E9", "#9575CD",
            "#673AB7", "#512DA8", "#311B92", "#B388FF", "#6200EA", "#C5CAE9", "#7986CB", "#3F51B5", "#303F9F", "#1A237E",
            "#8C9EFF", "#304FFE", "#BBDEFB", "#64B5F6", "#2196F3", "#1976D2", "#0D47A1", "#82B1FF", "#2962FF", "#B3E5FC",
            "#4FC3F7", "#03A9F4", "#0288D1", "#01579B", "#80D8FF", "#0091EA", "#B2EBF2", "#4DD0E1", "#00BCD4", "#0097A7",
            "#006064", "#84FFFF", "#00B8D4", "#B2DFDB", "#4DB6AC", "#009688", "#00796B", "#004D40", "#A7FFEB", "#00BFA5",
            "#C8E6C9", "#81C784", "#4CAF50", "#388E3C", "#1B5E20", "#B9F6CA", "#00C853", "#DCEDC8", "#AED581", "#8BC34A",
            "#689F38", "#33691E", "#CCFF90", "#64DD17", "#F0F4C3", "#DCE775", "#CDDC39", "#AFB42B", "#827717", "#F4FF81",
            "#AEEA00", "#FFF9C4", "#FFF176", "#FFEB3B", "#FBC02D", "#F57F17", "#FFFF8D", "#FFD600", "#FFECB3", "#FFD54F",
            "#FFC107", "#FFA000", "#FF6F00", "#FFE57F", "#FFAB00", "#FFE0B2", "#FFB74D", "#FF9800", "#F57C00", "#E65100",
            "#FFD180", "#FF6D00", "#FFCCBC", "#FF8A65", "#FF5722", "#E64A19", "#BF360C", "#FF9E80", "#DD2C00","#D7CCC8", "#A1887F", "#795548", "#5D4037", "#3E2723", "#F5F5F5",
            "#E0E0E0", "#9E9E9E", "#616161", "#212121", "#CFD8DC", "#90A4AE", "#607D8B", "#455A64", "#263238"};

    /**
     * Asset file names looked up under "fonts/". Asset paths are case-sensitive, so the mixed
     * ".ttf"/".TTF" endings must match the packaged files exactly.
     */
    public String[] fonts = {"a1.ttf", "a2.TTF", "a3.ttf", "a4.ttf", "a5.ttf", "a6.TTF", "a7.ttf", "a8.ttf", "a9.ttf", "a10.ttf",
            "a11.otf", "a12.TTF", "a13.ttf", "a14.ttf", "a15.TTF", "a16.TTF", "a17.ttf", "a18.ttf", "a19.ttf", "a20.ttf",
            "a21.ttf", "a22.TTF", "a23.otf", "a24.ttf", "a25.ttf", "a26.ttf"};
    /**
     * View id of the sticker that color and font taps act on. It is static, so it is shared by
     * every instance of the activity.
     */
    private static int selectedStickerId;
    /**
     * Increases by one for each new sticker and becomes that sticker's id and tag, so stickers get
     * ids 1, 2, 3 and so on.
     */
    int viewCounter = 0;
    /**
     * Path of the most recent file written. Save and share both overwrite it.
     */
    String savedPath;
    /**
     * Background overlay drawables. Index 0 is the default overlay set in onCreate.
     */
    int backgroundIds[] = new int[]{R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04, R.drawable.a05, R.drawable.a06, R.drawable.a07,
            R.drawable.a08, R.drawable.a09, R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16,
            R.drawable.a17, R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a23, R.drawable.a24, R.drawable.a25};


    /**
     * Set only when the launching intent carries data. It is handed to both filter tasks.
     */
    private Uri imageUri;

    /**
     * Keeps at most one interstitial. Any previous one is destroyed before a new one is created.
     * Loading is asynchronous, and onAdLoaded shows the ad once it arrives.
     */
    public void loadInterstitialAd() {

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Create the interstitial unit with a placement ID.
        interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_PLACEMENT_ID");

        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(this);

        // Load a new interstitial.
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    // loads an interstitial on every fourth call
    public void tickAdCounter() {
        // Example: on successive calls the counter reads 0, 1, 2, 3. The call that finds 3 loads
        // an ad and resets the counter to 0.
        if (adCounter == 3) {
            loadInterstitialAd();
            adCounter = 0;
        } else {
            adCounter++;
        }

    }

    /**
     * Parses first so filters is populated before the task starts. The dialog shown here stays up
     * until setFilterItems dismisses it. parseFilterJson appends without clearing, so each call
     * adds the JSON entries again.
     */
    public void loadFilters() {

        // load filter json from the raw resource
        parseFilterJson();

        // show progress
        showProgress("Loading...");

        // run filter task
        new ThumbnailFilterTask(getApplicationContext(), this, imageUri, filters).execute();
    }

    /**
     * Expects a dialog opened by showProgress. It clears the field so the next showProgress starts
     * fresh.
     */
    private void dismissProgress() {
        progressDialog.dismiss();
        progressDialog = null;
    }


    /**
     * Hides every sticker's border, drops stickers whose text is empty and deselects resizable
     * views. This runs before a new sticker is added, before saving, on canvas or sticker taps and
     * on back press.
     */
    private void removeEmptyStickers() {
        // remove all black dot and border
        int childCount = canvasLayout.getChildCount();
        StickerView stickerView;
        ResizableView resizableView;
        // Walks backwards, so removing a sticker does not skip the child after it.
        for (int i = childCount - 1; i >= 0; i--) {
            if (canvasLayout.getChildAt(i) instanceof StickerView) {
                // Looks the child up again by its id. The id is unique per sticker because
                // viewCounter never repeats.
                stickerView = findViewById(canvasLayout.getChildAt(i).getId());
                stickerView.hideBorder();

                String text = stickerView.textField.getText().toString();
                if (text.isEmpty()) {
                    canvasLayout.removeView(stickerView);
                }
                // Runs once per sticker found. The keyboard is dismissed even when no sticker was
                // removed.
                hideKeyboard(EditActivity.this);
            } else {
                if (canvasLayout.getChildAt(i) instanceof ResizableView) {
                    resizableView = findViewById(canvasLayout.getChildAt(i).getId());
                    resizableView.deselect();
                }
            }

        }
    }

    /**
     * Reads the raw filter resource byte by byte into memory, then turns each element of its
     * "Filter" array into an unselected FilterItem. Example: {"FilterName":"Warm","FilterId":"w1"}
     * gives subtitle "Warm" and name "w1".
     */
    private void parseFilterJson() {

        InputStream input = getResources().openRawResource(R.raw.filter);
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int b;
        try {
            b = input.read();
            while (b != -1) {
                output.write(b);
                b = input.read();
            }
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // creating JSONObject from String and reading its "Filter" array
            JSONArray jsonArray = new JSONObject(output.toString()).getJSONArray("Filter");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);

                String filterName = entry.getString("FilterName");
                String filterId = entry.getString("FilterId");

                FilterItem item = new FilterItem();
                item.setSubtitle(filterName);
                item.setName(filterId);

                item.setBitmap(null);
                item.setTitle(null);
                item.setSelected(false);
                filters.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches every exception. When nothing has focus, getCurrentFocus returns null, the resulting
     * exception is swallowed and the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view;

        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            view = activity.getCurrentFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {

        }


    }

    /**
     * Stretches the bitmap to exactly newWidth×newHeight without keeping its aspect ratio.
     * Example: 200×100 to 400×400 gives scale factors 2.0 and 4.0. The input is recycled, so
     * callers must not use bm afterwards.
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        bm.recycle();

        return resizedBitmap;
    }
    /**
     * Binds effect thumbnails to the HListView. Position i in thumbs matches
     * FilterList.filters.get(i), which supplies the preset type on click.
     */
    private void setupFilterList(List<Bitmap> thumbs) {

        // the effect presets shown in the list
        final List<creatives.com.ghostphotoeditor.Utils.FilterItem> items = FilterList.filters;

        // create new adapter for filter list
        thumbAdapter = new FilterAdapter(EditActivity.this, thumbs, overlayBitmap);

        // select first item
        thumbAdapter.refresh(0);
        thumbAdapter.setSelectedPosition(0);

        // set HListView Adapter
        filterList.setAdapter(thumbAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the selected item does nothing, which avoids a second GPU render.
                if (thumbAdapter.getSelectedPosition() != position) {
                    thumbAdapter.setSelectedPosition(position);
                    thumbAdapter.refresh(position);

                    // get selected filter
                    creatives.com.ghostphotoeditor.Utils.FilterItem item = items.get(position);

                    // Renders the overlay, not the photo, through the chosen preset. It is then
                    // scaled to mainImage's bitmap size so it lines up over the photo at 65%
                    // alpha. The cast assumes mainImage holds a BitmapDrawable.
                    GPUImageFilter filter = FilterUtils.createFilter(getApplicationContext(), item.getType());
                    gpuImage.setFilter(filter);

                    touchView.setVisibility(View.VISIBLE);
                    touchView.setAlpha(0.65f);
                    Bitmap rawImage = ((BitmapDrawable) mainImage.getDrawable()).getBitmap();
                    int w = rawImage.getWidth();
                    int h = rawImage.getHeight();

                    touchView.setPlaceholderImageBitmap(scaleBitmap(gpuImage.getBitmapWithFilterApplied(overlayBitmap),w,h));
                }
            }
        });
    }

    /**
     * The intent's Uri path is decoded as a plain file path. If a shared bitmap exists it replaces
     * that image, so the shared bitmap wins when both are present.
     */
    private void loadInitialImage() {

        Intent intent =getIntent();
        if (intent.getData() != null) {
            imageUri = intent.getData();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageUri.getPath());


            mainImage.setImageBitmap(myBitmap);

        }
        if (EditorApplication.getSharedBitmap() != null) {
            mainImage.setImageBitmap( EditorApplication.getSharedBitmap());

        }
    }

    /**
     * The dialog stays up until showResultImage receives the filtered bitmap.
     */
    private void applyFilterEffect(GPUImageFilter filter) {

        // show progress and run task
        showProgress("Applying...");
        new FilterTask(EditActivity.this, this, imageUri, filter).execute();
    }

    /**
     * Each call starts a fresh load for the current overlayBitmap. When it finishes,
     * setupFilterList rebuilds the adapter and the selection returns to item 0.
     */
    private void loadFilterThumbnails() {

        new ThumbnailLoader(getApplicationContext()) {
            @Override
            public void onLoaded(List<Bitmap> result) {
                setupFilterList(result);
            }
        }.load(overlayBitmap);
    }

    /**
     * Decides between loading filters and only showing them. Example: on the first tap
     * listRecycler has no adapter and filterAdapter is null, so the two compare equal and the
     * inner else calls loadFilters. Once setFilterItems has run, a later tap only makes
     * bottomLayout visible.
     */
    private void showFilterPanel() {

        // show filter panel
        if (bottomLayout.isShown()) {

            // if bottom panel already showing
            // check the current view
            if (listRecycler.getAdapter() != filterAdapter) {

                // switch panel to filter mode
                if (!filters.isEmpty()) {
                    listRecycler.setAdapter(filterAdapter);
                } else {

                    // list is empty the load filters first
                    loadFilters();
                }
            } else {
                if (filterAdapter == null) {

                    // if filter list is not loaded, then load it
                    loadFilters();
                } else {

                    // already loaded?
                    // then only show the panel
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {

            // if bottom panel is not showing,
            // then showing it first
            if (!filters.isEmpty()) {
                listRecycler.setAdapter(filterAdapter);
            } else {

                // list is empty the load filters first
                loadFilters();
            }

            // finally show the panel
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The dialog cannot be cancelled, so it stays until a callback dismisses it. Each call creates
     * a new dialog and replaces the reference.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(EditActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Lets other classes point color and font taps at a different sticker.
     */
    public static void setSelectedStickerId(int id) {
        selectedStickerId = id;
    }

    /**
     * Draws the layout at its current size into an ARGB_8888 bitmap and passes it to
     * BitmapUtils.trim. The view must already be laid out, because a zero width or height makes
     * createBitmap throw.
     */
    private Bitmap captureLayout(RelativeLayout view) {
        try {
            // create bitmap screen capture
            Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
            return BitmapUtils.trim(bmp);
        } finally {
            view.destroyDrawingCache();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_from_edit);
        backgroundRecycler = findViewById(R.id.recyclerview_background);
        effectRecycler = findViewById(R.id.rcv_effect);
        // Created once and reused for every effect render in setupFilterList.
        gpuImage = new GPUImage(getApplicationContext());
        effectRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        backgroundRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorRecycler = findViewById(R.id.recyclerview_color);
        colorRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        listRecycler = findViewById(R.id.rcv_list);
        opacitySeekBar = findViewById(R.id.opacity_imageview);
        mainImage = (ImageView) findViewById(R.id.zoom_image);
        frameView = (ImageView) findViewById(R.id.frame);
        filterButton = (ImageView) findViewById(R.id.imb_filter);
        effectButton = (ImageView) findViewById(R.id.imb_effect);
        saveButton = findViewById(R.id.imb_save);
        textButton = findViewById(R.id.image_text);
        canvasLayout = findViewById(R.id.relative);
        bottomLayout = findViewById(R.id.rl_Bottom);
        eraserButton = (ImageView) findViewById(R.id.imb_eraser);
        touchView = (ImageTouchView) findViewById(R.id.back);
        shareButton = (ImageView) findViewById(R.id.imb_share);
        filterList = (HListView) findViewById(R.id.list_filter);


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        eraserOpacitySeekBar = (SeekBar) findViewById(R.id.opacity_eraseimageview);
        // The eraser starts enabled and active even before the eraser button is tapped.
        SharedState.Eraser.enabled = true;
        SharedState.Eraser.active = true;

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        listRecycler.setLayoutManager(layoutManager);
        // effectRecycler holds the background overlay choices. It stays hidden until the effect
        // button is tapped.
        final BackgroundAdapter backgroundAdapter = new BackgroundAdapter();
        effectRecycler.setAdapter(backgroundAdapter);
        effectRecycler.setVisibility(View.GONE);
        imageOpacitySeekBar = findViewById(R.id.opacityimgview);
        imageOpacitySeekBar.setVisibility(View.GONE);

        if (imageOpacitySeekBar != null) {
            imageOpacitySeekBar.setOnSeekBarChangeListener(this);

            // This registration is replaced later in onCreate by the listener that writes
            // SharedState.eraserOpacity.
            eraserOpacitySeekBar.setOnSeekBarChangeListener(this);


        }
        // Called before the listeners are attached, so the first image is on screen before any
        // tool can run.
        loadInitialImage();

        // Leaves only the eraser opacity bar visible among the tool controls.
        eraserButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                SharedState.Eraser.enabled = true;
                SharedState.Eraser.active = true;
                eraserOpacitySeekBar.setVisibility(View.VISIBLE);
                imageOpacitySeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                filterList.setVisibility(View.GONE);

            }
        });

        // Clears empty stickers before adding a new one, so an untouched sticker never piles up.
        // The new sticker becomes the target for color and font taps.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tickAdCounter();
                removeEmptyStickers();
                viewCounter++;
                stickerView = new StickerView(getApplicationContext(), viewCounter);
                stickerView.setId(viewCounter);
                stickerView.setTag(viewCounter);
                selectedStickerId = viewCounter;
                canvasLayout.addView(stickerView);
                // Tapping a sticker raises it above its siblings and then hides all borders.
                stickerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.bringToFront();
                        removeEmptyStickers();
                    }
                });
                opacitySeekBar.setVisibility(View.GONE);
                listRecycler.setVisibility(View.GONE);
                colorRecycler.setVisibility(View.VISIBLE);
                backgroundRecycler.setVisibility(View.VISIBLE);
                eraserOpacitySeekBar.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                filterList.setVisibility(View.GONE);

                // Fresh font and color adapters are attached on each tap.
                backgroundRecycler.setAdapter(new FontAdapter());
                colorRecycler.setAdapter(new ColorAdapter());
            }
        });
        // Hides the panels and saves a PNG of canvasLayout into an app-named folder under DCIM,
        // then asks the media scanner to index it. The return after the write means the final line
        // runs only when the folder cannot be made or the capture throws.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tickAdCounter();
                removeEmptyStickers();
                colorRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                try {
                    // take the screen capture
                    Bitmap result = captureLayout(canvasLayout);

                    // get the save directory
                    File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File dest = new File(sd, "/" + getResources().getString(R.string.app_name));

                    // if it's not exist then create new directory
                    if (dest.exists() || dest.mkdirs()) {
                        // The file name carries the current time in milliseconds, e.g.
                        // Photo_<millis>.png, so repeated saves get distinct names.
                        savedPath = dest.getPath() + File.separator + "Photo_" + System.currentTimeMillis() + ".png";
                        // finally save and insert to media store
                        File file = new File(savedPath);
                        try {
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            fos.flush();
                            fos.close();
                            result.recycle();
                            // The scan broadcast makes the new file appear in gallery apps.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            Toast.makeText(EditActivity.this, "Image Save Successfully", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;

                    } else {
                        Log.d("", "Can't create directory to save image.");
                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {

                }
                eraserOpacitySeekBar.setVisibility(View.GONE);

            }
        });

        // Requests an interstitial on every tap, not through a counter, then shows the tone-curve
        // list.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd();
                colorRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                listRecycler.setVisibility(View.VISIBLE);
                imageOpacitySeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                eraserOpacitySeekBar.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.GONE);
                filterList.setVisibility(View.GONE);
                showFilterPanel();
            }
        });

        // Also requests an ad on every tap. It shows the overlay picker and the effect list, then
        // rebuilds thumbnails for the current overlay.
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInterstitialAd();
                colorRecycler.setVisibility(View.GONE);
                backgroundRecycler.setVisibility(View.GONE);
                listRecycler.setVisibility(View.GONE);
                effectRecycler.setVisibility(View.VISIBLE);
                filterList.setVisibility(View.VISIBLE);
                imageOpacitySeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.VISIBLE);
                loadFilterThumbnails();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Views change only on the UI thread, before the capture thread starts.
                opacitySeekBar.setVisibility(View.GONE);
                // The capture, JPEG write, scan broadcast and share chooser all run on this
                // thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            canvasLayout.setDrawingCacheEnabled(true);
                            canvasLayout.buildDrawingCache();
                            // Uses the view's drawing cache instead of captureLayout, so the
                            // output is not trimmed.
                            Bitmap bm = canvasLayout.getDrawingCache();
                            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                            File dest = new File(sd, "/" + getResources().getString(R.string.app_name));
                            // The share copy goes under the public Documents directory, not DCIM,
                            // with Photo_<millis>.jpg naming.
                            if (dest.exists() || dest.mkdirs()) {
                                savedPath = dest.getPath() + File.separator + "Photo_" + System.currentTimeMillis() + ".jpg";
                                // finally save and insert to media store
                                File file = new File(savedPath);
                                try {
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    FileOutputStream fos = new FileOutputStream(file);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                    fos.close();
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                    // The chooser gets the file as EXTRA_STREAM, plus the app name
                                    // as subject and a store link built from the package name as
                                    // text.
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    share.setType("image/*");
                                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                    share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    startActivity(Intent.createChooser(share, "Select File"));
                                } catch (Exception e) {
                                    Log.d("<>))", e.getMessage());
                                    e.printStackTrace();
                                }

                                Thread.sleep(1000);
                            } else {
                                Log.d("<>))", "Can't create directory to save image.");
                                Toast.makeText(EditActivity.this, "Can't create directory to save image.", Toast.LENGTH_LONG).show();

                            }
                        } catch (Exception e) {

                            Log.d("<>))", e.getMessage());
                        }


                    }
                });
                t.start();

            }
        });


        // Tapping empty canvas finishes any sticker editing by hiding borders and dropping empty
        // stickers.
        canvasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeEmptyStickers();
            }
        });

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frameView.setAlpha(progress);
                touchView.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Publishes the eraser bar's progress into SharedState.eraserOpacity. This listener
        // replaces the activity set earlier.
        eraserOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SharedState.eraserOpacity = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Sizes the canvas from the shared bitmap's width for both sides, pins it to the top and
        // centres it horizontally with a 20-pixel top margin. Unlike loadInitialImage, this line
        // requires getSharedBitmap() to be non-null.
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(EditorApplication.getSharedBitmap().getWidth(), EditorApplication.getSharedBitmap().getWidth());
        vp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vp.setMargins(0, 20, 0, 0);
        canvasLayout.setLayoutParams(vp);

        // The first background is the default overlay until the user picks another one. It is a
        // copy, so recycling it in onDestroy leaves the resources' cached drawable intact.
        overlayBitmap = ((BitmapDrawable) getResources().getDrawable(backgroundIds[0])).getBitmap().copy(Bitmap.Config.ARGB_8888, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the overlay copy. The check keeps a second teardown from recycling it twice.
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Removes empty stickers first so none are left behind when the screen closes.
        removeEmptyStickers();
        super.onBackPressed();
    }

    /**
     * Marks only the exact object passed in as selected (reference comparison), refreshes the list
     * and then loads the item's tone curve. Two equal-looking entries are still told apart.
     */
    public void selectFilter(FilterItem item) {

        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i) == item) {
                filters.get(i).setSelected(true);
            } else {
                filters.get(i).setSelected(false);
            }
        }

        filterAdapter.notifyDataSetChanged();

        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            // item.getDescription() is opened as an asset path. On IOException nothing is
            // applied, but the selection flags and adapter refresh above have already happened.
            filter.setFromCurveFileInputStream(getApplicationContext().getAssets().open(item.getDescription()));
            applyFilterEffect(filter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for FilterTask. It closes the "Applying..." dialog and shows the filtered photo.
     */
    public void showResultImage(Bitmap bitmap) {

        // hide progress bar and show the filter image
        dismissProgress();
        mainImage.setImageBitmap(bitmap);
    }

    /**
     * No-op. The image and eraser seek bars registered here react through other listeners or not
     * at all.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Ignores positions outside [0, times). Position 0 restores the shared original bitmap, and
     * any other position applies filters.get(position). Example: with times 10, position 3 applies
     * entry 3 and position 10 is ignored.
     */
    public void onFilterPositionChosen(int position, int times) {
        if (position >= 0 && position < times) {
            if (position == 0) {
                mainImage.setImageBitmap(EditorApplication.getSharedBitmap());
            } else {
                selectFilter(filters.get(position));
                if (!mainImage.isShown()) {
                    mainImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Callback for the filter-loading task. It closes the "Loading..." dialog and binds the items,
     * which is what lets showFilterPanel stop loading on later taps.
     */
    public void setFilterItems(ArrayList<FilterItem> items) {

        // hide loading progress and show the list of filter
        dismissProgress();

        // create new adapter
        filterAdapter = new ThumbnailAdapter(this, EditActivity.this, items);

        // set adapter
        listRecycler.setAdapter(filterAdapter);
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    /**
     * Shows the ad only if it belongs to the current interstitial. A callback from an instance
     * replaced by loadInterstitialAd is ignored.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (ad == interstitialAd) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }


    /**
     * Lists the background overlays. Tapping one replaces overlayBitmap with a mutable-free
     * ARGB_8888 copy and rebuilds the effect thumbnails from it.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundHolder> {
        @Override
        public int getItemCount() {
            return backgroundIds.length;
        }

        @Override
        public void onBindViewHolder(BackgroundHolder holder, int position) {
            holder.image.setImageResource(backgroundIds[position]);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Drawable image = getResources().getDrawable(backgroundIds[position]);
                    overlayBitmap = ((BitmapDrawable) image).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                    loadFilterThumbnails();
                }
            });
        }


        @Override
        public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new BackgroundHolder(LayoutInflater.from(EditActivity.this).inflate(R.layout.adepter_bg_row, parent, false));

        }
    }

    private class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public BackgroundHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.bg_row_image);
        }
    }

    /**
     * Lists the color swatches. A tap recolors the text of the sticker whose id is
     * selectedStickerId; if that sticker was removed, findViewById returns null and only the tap
     * count changes.
     */
    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            // SRC_ATOP paints the color over the swatch image's opaque pixels and keeps its
            // transparent shape.
            holder.image.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_ATOP);
            Log.d("color", "adpter");
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerView sticker = (StickerView) findViewById(selectedStickerId);
                    if (sticker != null) {
                        sticker.setColorText(Color.parseColor(colors[position]));
                    }
                    // Shared with font taps. Example: a color tap, a font tap and a color tap
                    // reach 3, which loads an ad and resets the count to 0.
                    colorTapCount++;
                    if (colorTapCount == 3) {
                        loadInterstitialAd();
                        colorTapCount = 0;

                    }
                }
            });
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EditActivity.ColorHolder(LayoutInflater.from(EditActivity.this).inflate(R.layout.stricker_color, parent, false));

        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ColorHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.text_sticker_color);
        }
    }

    /**
     * Lists the fonts, each previewed in its own typeface. A tap applies that typeface to the
     * selected sticker and counts toward the shared ad tap count.
     */
    private class FontAdapter extends RecyclerView.Adapter<EditActivity.FontHolder> {
        @Override
        public int getItemCount() {
            return fonts.length;
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            // The typeface is created from assets each time a row is bound. Scrolling a row back
            // into view loads it again.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + fonts[position]);
            holder.label.setTypeface(typeface);
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StickerView sticker = (StickerView) findViewById(selectedStickerId);
                    if (sticker != null) {
                        sticker.setFont(typeface);
                    }
                    colorTapCount++;
                    if (colorTapCount == 3) {
                        loadInterstitialAd();
                        colorTapCount = 0;
                    }
                }
            });
        }


        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EditActivity.FontHolder(LayoutInflater.from(EditActivity.this).inflate(R.layout.stricker_font, parent, false));

        }
    }

    /**
     * Holds the label that previews a font and receives its taps.
     */
    private class FontHolder extends RecyclerView.ViewHolder {
        TextView label;

        public FontHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.text_font_style);
        }
    }
}
