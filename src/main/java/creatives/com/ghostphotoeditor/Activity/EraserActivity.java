/*
 * Runs an image editor that loads a picture on a worker thread behind a progress dialog, using a
 * bundled demo image in tutorial mode and the intent's URI otherwise. The picture goes into a
 * PaintView stacked over a green-tinted copy, with a switchable background image behind both. Tool
 * buttons call selectTool and set a PaintView mode, the seek bars feed offset, radius and
 * threshold into that view, and undo/redo state comes back through a listener. While the tutorial
 * flag in SharedPreferences is set, the tools start locked and PaintView action callbacks unlock
 * them one at a time until a finished zoom gesture ends the tutorial. Saving stores the result in
 * the static finalBitmap field and starts FeatherActivity, and interstitial ads load on save and
 * on a counter of tool switches.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.creative.attitude.photo.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.ImageTouchHandler;
import creatives.com.ghostphotoeditor.View.PaintView;

import java.util.EnumSet;

public class EraserActivity extends AppCompatActivity implements View.OnClickListener,InterstitialAdListener {


    /**
     * Public and static. The save button stores PaintView's result here just before starting
     * FeatherActivity, and onDestroy recycles and clears it, so any other reader of the field sees
     * a recycled bitmap once this activity is destroyed.
     */
    public static Bitmap finalBitmap;
    // Counts tool switches; every fourth one loads an interstitial ad
    public static int mInterstitialAdCounter;
    /**
     * The only ad instance kept. loadInterstitialAd destroys the previous one before replacing it,
     * and onAdLoaded shows an ad only when it is this current instance.
     */
    private InterstitialAd interstitialAd;
    /**
     * Stays null until the import succeeds and setupEditor runs. Until then onClick refuses every
     * button except back, and the seek listeners skip their updates.
     */
    private PaintView paintView;
    /**
     * Same-size copy of the image with a green overlay, placed underneath paintView. selectTool
     * makes it visible only for the restore tool.
     */
    private ImageView tintedView;
    private int screenWidth;
    /**
     * Screen height minus 120 dp. Together with screenWidth it bounds the imported bitmap and each
     * background bitmap.
     */
    private int maxHeight;
    private ImageButton zoomButton;
    private RelativeLayout zoomButtonLayout;
    private ImageButton eraseButton;
    private RelativeLayout eraseButtonLayout;
    private ImageButton redoButton;
    private ImageButton undoButton;
    private TextView undoText;
    private TextView redoText;
    private TextView headerText;
    private RelativeLayout restoreButtonLayout;
    private ImageButton restoreButton;
    private RelativeLayout lassoButtonLayout;
    private ImageButton lassoButton;
    private ImageButton autoButton;
    private RelativeLayout autoButtonLayout;
    private RelativeLayout mainLayout;
    /**
     * selectTool syncs this bar for erase and restore, offsetSeekBar1 for auto and offsetSeekBar2
     * for lasso. All three share one listener, so each writes the same PaintView offset.
     */
    private SeekBar offsetSeekBar;
    private SeekBar offsetSeekBar1;
    private SeekBar offsetSeekBar2;
    private SeekBar radiusSeekBar;
    private SeekBar thresholdSeekBar;
    /**
     * Written by the import thread and read on the UI thread once the dismiss listener calls
     * setupEditor, which recycles it. onDestroy recycles it only if it is still non-null.
     */
    private Bitmap sourceBitmap=null;
    /**
     * Parallel arrays indexed auto, erase, restore, lasso, zoom. selectTool walks both together,
     * so index i in each must belong to the same tool, and every outer entry must be a
     * RelativeLayout with a child at index 0.
     */
    private View[] toolButtonLayouts=new View[5];
    private View[] toolButtonInnerLayouts=new View[5];
    private LinearLayout offsetSeekLayout;
    private LinearLayout thresholdSeekLayout;
    private LinearLayout lassoCutLayout;
    private RelativeLayout insideCutLayout;
    private RelativeLayout outsideCutLayout;
    private RelativeLayout offsetSeekLayoutOuter;
    private ImageButton upButton;
    private ImageButton backButton;
    private ImageButton bgButton;
    private ImageView backgroundImage;
    private RelativeLayout upButtonsLayout;
    private RelativeLayout downButtonsLayout;
    private RelativeLayout downLayout;
    private ImageButton saveButton;
    /**
     * Static and reset to 2 in onCreate, since the screen starts on tbg1, the image step 1 shows.
     * It records the current step of the background cycle, not a drawable id.
     */
    public static int backgroundIndex=1;
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private Animation scaleAnim;
    private RelativeLayout arrowUpLayout;
    private RelativeLayout autoPanelLayout;
    private RelativeLayout lassoLayout;
    private RelativeLayout zoomLayout;
    private RelativeLayout descLayout;
    private LinearLayout instructionLayout;
    private RelativeLayout instruction1Layout;
    private RelativeLayout instruction2Layout;
    private RelativeLayout bwButtonLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout seekContainerLayout;
    private TextView descText;
    /**
     * Read from the "needForTut" preference, which defaults to true when absent, so a first run
     * starts in tutorial mode. Both the tutorial's OK button and the skip dialog write false.
     */
    private boolean tutorialMode=false;
    SharedPreferences prefs;
    /**
     * Set by the import thread and read by the progress dialog's dismiss listener, which uses it
     * to choose between an error toast plus finish and opening the editor.
     */
    private boolean importFailed=false;
    /**
     * Static copy of the URI last passed to loadImage; the import thread decodes from it.
     */
    public static Uri importUri;

    Typeface fontTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so the window setup comes
        // ahead of the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_eraser);

        slideUpAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        scaleAnim= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        // Typeface applied to every label below. createFromAsset throws if the asset is missing,
        // so a missing font fails at startup.
        fontTypeface=Typeface.createFromAsset(getAssets(), "chutzpah.ttf");
        // Must run before startTutorial and before the StartupRunnable, because both use the view
        // fields it fills.
        initViews();
        TextView headerTv=(TextView)findViewById(R.id.headertext);
        headerTv.setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_offset)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_offset1)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_offset2)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_radius)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_threshold)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_inside)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_outside)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_erase)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_auto)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_lasso)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_restore)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_zoom)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_erase1)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_auto1)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_lasso1)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_restore1)).setTypeface(fontTypeface);
        ((TextView)findViewById(R.id.txt_zoom1)).setTypeface(fontTypeface);
        // In this activity the "MyPrefs" file is used only for the needForTut flag.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        tutorialMode = prefs.getBoolean("needForTut", true);
        if (tutorialMode) {
            startTutorial();
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // Example: on a 1920 px tall screen where dpToPx(120) returns 360, maxHeight is 1560.
        maxHeight = screenHeight - BitmapUtils.dpToPx(this, 120);
        backgroundIndex = 2;
        // Posted through mainLayout's message queue, so the background and the import both start
        // on the UI thread one second after creation.
        mainLayout.postDelayed(new StartupRunnable(), 1000);

    }

    /**
     * Loads tbg1 as the first background at the screen bounds, then imports the intent's data URI.
     * In tutorial mode the URI is stored but the demo image is decoded instead.
     */
    class StartupRunnable implements Runnable{
        @Override
        public void run() {
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg1, screenWidth, maxHeight));
            loadImage(getIntent().getData());
        }
    }

    /**
     * Decodes on a worker thread behind a progress dialog that cannot be cancelled. Dismissing the
     * dialog is the hand-off: the dismiss listener either shows the error toast and finishes, or
     * calls setupEditor.
     */
    private void loadImage(Uri uri){
        importUri=uri;
        importFailed=false;


        final ProgressDialog progress=ProgressDialog.show(EraserActivity.this,"",getResources().getString(R.string.importing_image) , true);
        progress.setCancelable(false);

        Thread importThread=new Thread(new Runnable() {
            @Override
            public void run() {

                try{

                    // Tutorial runs edit the bundled demo image rather than the URI.
                    if(tutorialMode){
                        sourceBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.demo_img);
                        sourceBitmap=BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);
                    }else{

                        // Passes the larger of screenWidth and maxHeight as the decode limit, e.g.
                        // 1560 for a 1080 by 1560 area. Fitting both bounds is left to the check
                        // below.
                        sourceBitmap = BitmapUtils.decodeSampledBitmap(importUri, EraserActivity.this, screenWidth > maxHeight ? screenWidth : maxHeight);
                        // A null decode throws here at getWidth, and the Exception catch turns
                        // that into importFailed.
                        Log.i("texting",sourceBitmap.getWidth()+" "+screenWidth+" Resizing Image "+(sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight)+" "+sourceBitmap.getHeight()+" "+maxHeight);
                        // Resizes when either side exceeds its bound or when both sides fall
                        // short. With bounds 1080 by 1560: 2000 by 1500 is resized because it is
                        // too wide, 800 by 1000 is resized because it is smaller in both, and 1080
                        // by 1000 is kept because it meets the width bound.
                        if((sourceBitmap.getWidth() > screenWidth || sourceBitmap.getHeight() > maxHeight) || (sourceBitmap.getWidth() < screenWidth && sourceBitmap.getHeight() < maxHeight)){
                            sourceBitmap=BitmapUtils.resizeBitmap(sourceBitmap, screenWidth, maxHeight);
                        }

                    }
                    // Catches a null from the tutorial decode or from resizeBitmap.
                    if(sourceBitmap==null)importFailed=true;
                    // On success the dialog stays up for at least a second.
                    Thread.sleep(1000);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                    importFailed=true;
                    progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    importFailed=true;
                    progress.dismiss();
                }

                // Dialog.dismiss posts itself to the dialog's handler when called off the main
                // thread, so the dismiss listener runs on the UI thread.
                progress.dismiss();
            }
        });
        importThread.start();

        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(importFailed){
                    Toast.makeText(EraserActivity.this,getResources().getString(R.string.import_error),Toast.LENGTH_SHORT).show();
                    EraserActivity.this.finish();
                }else{

                    // setupEditor adds views to the layout, and this listener gives it the UI
                    // thread it needs.
                    setupEditor();
                }
            }
        });
    }

    /**
     * Looks up every view the activity keeps and makes this activity the click listener for the
     * buttons and cut choices. It ends with toggleUpButtons(false), which outside tutorial mode
     * only slides the panel away if it is visible.
     */
    private void initViews(){
        arrowUpLayout=(RelativeLayout)findViewById(R.id.rel_arrow_up);
        autoPanelLayout=(RelativeLayout)findViewById(R.id.rel_auto);
        colorLayout=(RelativeLayout)findViewById(R.id.rel_color);
        bwButtonLayout=(RelativeLayout)findViewById(R.id.rel_bw);
        lassoLayout=(RelativeLayout)findViewById(R.id.rel_lasso);
        zoomLayout=(RelativeLayout)findViewById(R.id.rel_zoom);
        descLayout=(RelativeLayout)findViewById(R.id.rel_desc);
        instructionLayout=(LinearLayout)findViewById(R.id.rel_instr);
        instruction1Layout=(RelativeLayout)findViewById(R.id.rel_instr1);
        instruction2Layout=(RelativeLayout)findViewById(R.id.rel_instr2);
        offsetSeekLayoutOuter=(RelativeLayout)findViewById(R.id.offset_seekbar_lay);
        seekContainerLayout=(RelativeLayout)findViewById(R.id.rel_seek_container);
        autoButtonLayout=(RelativeLayout)findViewById(R.id.auto_btn_rel);
        eraseButtonLayout=(RelativeLayout)findViewById(R.id.erase_btn_rel);
        restoreButtonLayout=(RelativeLayout)findViewById(R.id.restore_btn_rel);
        lassoButtonLayout=(RelativeLayout)findViewById(R.id.lasso_btn_rel);
        zoomButtonLayout=(RelativeLayout)findViewById(R.id.zoom_btn_rel);
        headerText = (TextView) findViewById(R.id.headertext);
        descText=(TextView)findViewById(R.id.txt_desc);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);
        thresholdSeekLayout = (LinearLayout) findViewById(R.id.lay_threshold_seek);
        offsetSeekLayout = (LinearLayout) findViewById(R.id.lay_offset_seek);
        lassoCutLayout = (LinearLayout) findViewById(R.id.lay_lasso_cut);
        insideCutLayout =(RelativeLayout) findViewById(R.id.inside_cut_lay);
        outsideCutLayout =(RelativeLayout)findViewById(R.id.outside_cut_lay);
        undoButton =(ImageButton)findViewById(R.id.btn_undo);
        redoButton =  (ImageButton)findViewById(R.id.btn_redo);
        upButton =(ImageButton)findViewById(R.id.btn_up);
        upButtonsLayout =(RelativeLayout)findViewById(R.id.rel_up_btns);
        downButtonsLayout=(RelativeLayout)findViewById(R.id.rel_down_btns);
        downLayout=(RelativeLayout)findViewById(R.id.rel_down);
        autoButton =(ImageButton)findViewById(R.id.auto_btn);
        eraseButton = (ImageButton)findViewById(R.id.erase_btn);
        restoreButton = (ImageButton)findViewById(R.id.restore_btn);
        lassoButton = (ImageButton)findViewById(R.id.lasso_btn);
        zoomButton = (ImageButton)findViewById(R.id.zoom_btn);
        backButton = (ImageButton)findViewById(R.id.btn_back);
        saveButton = (ImageButton)findViewById(R.id.save_image_btn);
        bgButton = (ImageButton)findViewById(R.id.btn_bg);
        backgroundImage=(ImageView)findViewById(R.id.tbg_img);
        undoText=((TextView) findViewById(R.id.txt_undo));
        redoText=(TextView)findViewById(R.id.txt_redo);

        upButton.setOnClickListener(this);
        downLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        // Both stay disabled until the UndoRedoListener set in setupEditor reports steps.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        bgButton.setOnClickListener(this);
        eraseButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        lassoButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        insideCutLayout.setOnClickListener(this);
        outsideCutLayout.setOnClickListener(this);
        // selectTool matches these outer layouts by id; the inner *_lay1 views receive the
        // selection background.
        toolButtonLayouts[0]=findViewById(R.id.auto_btn_lay);
        toolButtonLayouts[1]=findViewById(R.id.erase_btn_lay);
        toolButtonLayouts[2]=findViewById(R.id.restore_btn_lay);
        toolButtonLayouts[3]=findViewById(R.id.lasso_btn_lay);
        toolButtonLayouts[4]=findViewById(R.id.zoom_btn_lay);
        toolButtonInnerLayouts[0]=findViewById(R.id.auto_btn_lay1);
        toolButtonInnerLayouts[1]=findViewById(R.id.erase_btn_lay1);
        toolButtonInnerLayouts[2]=findViewById(R.id.restore_btn_lay1);
        toolButtonInnerLayouts[3]=findViewById(R.id.lasso_btn_lay1);
        toolButtonInnerLayouts[4]=findViewById(R.id.zoom_btn_lay1);
        offsetSeekBar = (SeekBar) findViewById(R.id.offset_seekbar);
        offsetSeekBar1 = (SeekBar) findViewById(R.id.offset_seekbar1);
        offsetSeekBar2 = (SeekBar) findViewById(R.id.offset_seekbar2);
        // One listener instance serves all three offset bars.
        OffsetSeekListener offsetSeekListener=new OffsetSeekListener();
        offsetSeekBar.setOnSeekBarChangeListener(offsetSeekListener);
        offsetSeekBar1.setOnSeekBarChangeListener(offsetSeekListener);
        offsetSeekBar2.setOnSeekBarChangeListener(offsetSeekListener);
        radiusSeekBar = (SeekBar) findViewById(R.id.radius_seekbar);
        radiusSeekBar.setOnSeekBarChangeListener(new RadiusSeekListener());
        thresholdSeekBar=(SeekBar) findViewById(R.id.threshold_seekbar);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener());
        toggleUpButtons(false);
    }

    /**
     * Maps progress to a signed offset by subtracting 150: progress 0 gives -150, 150 gives 0, and
     * 225 (the value setupEditor sets) gives 75. selectTool adds 150 back when it syncs a bar, so
     * the two mappings stay inverse.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (paintView != null) {
                paintView.setOffset(progress - 150);
                paintView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Radius is progress plus 2, so it is never below 2; setupEditor's progress of 18 gives radius
     * 20.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (paintView != null) {
                paintView.setRadius(progress + 2);
                paintView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Unlike the other bars, only onStopTrackingTouch acts, so the threshold and applyThreshold
     * run once per drag. A programmatic setProgress never reaches this method, so setupEditor's
     * progress of 20 does not set a threshold.
     */
    class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener{

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            if (paintView != null) {
                // Threshold is progress plus 10, e.g. progress 20 gives 30.
                paintView.setThreshold(seekBar.getProgress() + 10);
                paintView.applyThreshold();
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View v) {
        // Until setupEditor creates paintView, every button except back shows a warning and does
        // nothing else.
        if (paintView == null && v.getId() != R.id.btn_back) {
            Toast.makeText(EraserActivity.this, getResources().getString(R.string.import_img_warning),Toast.LENGTH_LONG).show();

            return;
        }
        // Ids not listed here fall through with no effect.
        switch (v.getId()) {
            // Each tool case accepts three ids (button, inner layout and outer layout), all
            // leading to the same tool.
            case R.id.auto_btn:
            case R.id.auto_btn_lay1:
            case R.id.auto_btn_rel:
                selectTool(R.id.auto_btn_lay);
                if(mInterstitialAdCounter==3){
                    loadInterstitialAd();
                    mInterstitialAdCounter=0;
                }else mInterstitialAdCounter++;
                // Drawing tools turn paintView touch back on and remove any pinch handler the zoom
                // tool placed on mainLayout, so drags edit the image instead of zooming.
                paintView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                // The auto tool sets mode 2. Erase uses 1, lasso 3, restore 4, and zoom 0, which
                // is also the mode setupEditor starts in.
                paintView.setMODE(2);
                paintView.invalidate();
                // A click that arrives through the inner layout id leaves the tool panel open; any
                // other source collapses it, outside tutorial mode only.
                if(v.getId()!=R.id.auto_btn_lay1)toggleUpButtons(false);
                
                // In the tutorial, picking the tool hides its hint, shows that step's instruction
                // text and stops the button's pulse. The next hint appears when PaintView reports
                // an action to updateToolVisibility.
                if(tutorialMode){
                    autoPanelLayout.setVisibility(View.GONE);
                    autoPanelLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.targate_drag));

                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    autoButtonLayout.clearAnimation();

                }
                break;
            case R.id.lasso_btn:
            case R.id.lasso_btn_lay1:
            case R.id.lasso_btn_rel:
                // Lasso also brings back the offset panel, which the action listeners hide on
                // state 5.
                offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                selectTool(R.id.lasso_btn_lay);
                if(mInterstitialAdCounter==3){
                    loadInterstitialAd();
                    mInterstitialAdCounter=0;
                }else mInterstitialAdCounter++;
                paintView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                paintView.setMODE(3);
                paintView.invalidate();
                if(v.getId()!=R.id.lasso_btn_lay1)toggleUpButtons(false);
                
                if(tutorialMode){
                    lassoLayout.setVisibility(View.GONE);
                    lassoLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.draw_lasso));

                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    lassoButtonLayout.clearAnimation();

                }
                break;
            case R.id.erase_btn:
            case R.id.erase_btn_lay1:
            case R.id.erase_btn_rel:
                selectTool(R.id.erase_btn_lay);
                if(mInterstitialAdCounter==3){
                    loadInterstitialAd();
                    mInterstitialAdCounter=0;
                }else mInterstitialAdCounter++;
                paintView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                paintView.setMODE(1);
                paintView.invalidate();
                if(v.getId()!=R.id.erase_btn_lay1)toggleUpButtons(false);
                if(tutorialMode){
                    colorLayout.setVisibility(View.GONE);
                    colorLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_color));

                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    eraseButtonLayout.clearAnimation();

                }
                break;
            case R.id.restore_btn_rel:
            case R.id.restore_btn:
            case R.id.restore_btn_lay1:
                selectTool(R.id.restore_btn_lay);
                if(mInterstitialAdCounter==3){
                    loadInterstitialAd();
                    mInterstitialAdCounter=0;
                }else mInterstitialAdCounter++;
                paintView.setTouchEnabled(true);
                mainLayout.setOnTouchListener(null);
                paintView.setMODE(4);
                paintView.invalidate();
                if(v.getId()!=R.id.restore_btn_lay1)toggleUpButtons(false);
                
                if(tutorialMode){
                    bwButtonLayout.setVisibility(View.GONE);
                    bwButtonLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.drag_bw));

                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    restoreButtonLayout.clearAnimation();

                }
                break;
            case R.id.zoom_btn_lay1:
            case R.id.zoom_btn_rel:
            case R.id.zoom_btn:
                // Turns off paintView touch so gestures reach the ImageTouchHandler placed on
                // mainLayout below.
                paintView.setTouchEnabled(false);
                if(mInterstitialAdCounter==3){
                    loadInterstitialAd();
                    mInterstitialAdCounter=0;
                }else mInterstitialAdCounter++;

                // A new handler is created on each zoom selection, and setting it as the listener
                // drops the previous one.
                ImageTouchHandler imageTouchHandler=new ImageTouchHandler();
                mainLayout.setOnTouchListener(imageTouchHandler);
                selectTool(R.id.zoom_btn_lay);
                paintView.setMODE(0);
                paintView.invalidate();
                if(v.getId()!=R.id.zoom_btn_lay1)toggleUpButtons(false);
                if(tutorialMode){
                    zoomLayout.setVisibility(View.GONE);
                    zoomLayout.clearAnimation();
                    descText.setText(getResources().getString(R.string.zoom_pinch));

                    descLayout.setVisibility(View.VISIBLE);
                    descLayout.startAnimation(scaleAnim);
                    zoomButtonLayout.clearAnimation();
                    // The handler gets a callback only in the tutorial; its onZoomEnd opens the
                    // closing dialog.
                    imageTouchHandler.setZoomCallback(new InstructionZoomCallback());

                }
                break;
            case R.id.save_image_btn:
                // The result is stored in the static field before FeatherActivity starts. A null
                // result closes the editor instead.
                finalBitmap=paintView.getFinalBitmap();
                if(finalBitmap!=null){
                    Intent i = new Intent(EraserActivity.this, FeatherActivity.class);
                    i.setData(getIntent().getData());
                    // REORDER_TO_FRONT brings an existing FeatherActivity instance forward instead
                    // of stacking a new one. The original image URI travels as the intent data.
                    i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                    // Saving always loads an ad, whatever the tool-switch counter holds.
                    loadInterstitialAd();
                }else finish();

                break;
            case R.id.btn_back:
                confirmLeave();
                break;
            case R.id.btn_bg:
                cycleBackground();
                break;
            // The inside and outside cuts differ only in the boolean passed to applyLassoCut. Both
            // bring back the offset panel and stop the tutorial pulses on the two choices.
            case R.id.inside_cut_lay:
                offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                paintView.applyLassoCut(true);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;
            case R.id.outside_cut_lay:
                offsetSeekLayoutOuter.setVisibility(View.VISIBLE);
                paintView.applyLassoCut(false);
                insideCutLayout.clearAnimation();
                outsideCutLayout.clearAnimation();
                break;
            case R.id.btn_undo:
                // The worker thread posts the undo to the UI thread, sleeps 500 ms, then
                // dismisses. The dismiss is queued after the undo, so the dialog stays up for
                // roughly half a second and closes only after the undo has run.
                final ProgressDialog undoProgress=ProgressDialog.show(EraserActivity.this, "", getString(R.string.undoing)+"...", true);
                undoProgress.setCancelable(false);

                Thread undoThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            // The undo changes a view, so it has to run on the UI thread.
                            runOnUiThread(new UndoRunnable());
                            Thread.sleep(500);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        undoProgress.dismiss();
                    }
                    class UndoRunnable implements Runnable{
                        @Override
                        public void run() {

                            paintView.undo();
                        }
                    }
                });

                undoThread.start();


                break;
            case R.id.btn_redo:
                final ProgressDialog redoProgress=ProgressDialog.show(EraserActivity.this, "", getString(R.string.redoing)+"...", true);

                redoProgress.setCancelable(false);

                Thread redoThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            runOnUiThread(new RedoRunnable());
                            Thread.sleep(500);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        redoProgress.dismiss();
                    }
                    class RedoRunnable implements Runnable{
                        @Override
                        public void run() {

                            paintView.redo();
                        }
                    }
                });

                redoThread.start();

                break;
            // Tapping the lower bar collapses the tool panel, and btn_up expands it.
            case R.id.rel_down:
                toggleUpButtons(false);
                break;
            case R.id.btn_up:
                toggleUpButtons(true);
                break;
        }
    }
    /**
     * Builds the editor after a successful import: the two image layers, the starting seek values,
     * the undo/redo listener and the action listener that fits the mode.
     */
    private void setupEditor() {
        paintView = new PaintView(this);
        tintedView = new ImageView(this);
        paintView.setImageBitmap(sourceBitmap);
        tintedView.setImageBitmap(applyGreenTint(sourceBitmap));
        paintView.setTouchEnabled(false);
        paintView.setMODE(0);
        paintView.invalidate();
        // Set after paintView exists, so when the value changes the listeners push offset 75 and
        // radius 20 into it. The threshold bar ignores programmatic changes.
        offsetSeekBar.setProgress(225);
        radiusSeekBar.setProgress(18);
        thresholdSeekBar.setProgress(20);
        RelativeLayout relmain = (RelativeLayout) findViewById(R.id.main_rel_parent);
        RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) (relmain
                .getLayoutParams());
        // Clears the layout and resets any zoom scale before adding the layers. tintedView is
        // added first, so it is drawn underneath paintView.
        mainLayout.removeAllViews();
        mainLayout.setScaleX(1.0f);
        mainLayout.setScaleY(1.0f);
        mainLayout.addView(tintedView);
        mainLayout.addView(paintView);
        // Re-applying the same params requests a new layout pass.
        relmain.setLayoutParams(relparams);
        paintView.invalidate();
        tintedView.setVisibility(View.GONE);
        // Each callback chooses the active icon or the _1 variant from the enabled flag and shows
        // the step count next to the button.
        paintView.setUndoRedoListener(new PaintView.UndoRedoListener() {
            @Override
            public void onRedoStateChanged(boolean enabled, int count) {

                if (enabled) {
                    setUndoRedoState(redoText, count, redoButton, R.drawable.ic_redo, enabled);
                }else{
                    setUndoRedoState(redoText, count, redoButton, R.drawable.ic_redo_1, enabled);
                }
            }

            @Override
            public void onUndoStateChanged(boolean enabled, int count) {

                if (enabled) {
                    setUndoRedoState(undoText, count, undoButton, R.drawable.ic_undo, enabled);
                }else{
                    setUndoRedoState(undoText, count, undoButton, R.drawable.ic_undo_1, enabled);
                }
            }
        });
        // From here on sourceBitmap is recycled and must not be drawn or read. The tinted copy
        // above was already drawn from its pixels.
        sourceBitmap.recycle();
        // Tutorial runs send every PaintView action to updateToolVisibility; normal runs react
        // only to state 5, by hiding the offset panel.
        if(tutorialMode){
            paintView.setActionListener(new PaintView.ActionListener() {
                @Override
                public void onAction(final int state) {
                    updateToolVisibility(state);
                }

                @Override
                public void onTouchStateChanged(final int state) {
                    // Touch state 0 hides the seek container and 1 shows it; any other value
                    // leaves it as it is. The change is posted to the UI thread, so PaintView may
                    // report from any thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 0) {
                                seekContainerLayout.setVisibility(View.GONE);
                            }
                            if (state == 1) {
                                seekContainerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }else {
            paintView.setActionListener(new PaintView.ActionListener() {
                @Override
                public void onAction(int state) {
                    if (state == 5) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                offsetSeekLayoutOuter.setVisibility(View.GONE);
                            }
                        });

                    }

                }

                @Override
                public void onTouchStateChanged(final int state) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (state == 0) {
                                seekContainerLayout.setVisibility(View.GONE);
                            }
                            if (state == 1) {
                                seekContainerLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }
    /**
     * Ends the tutorial after the first completed zoom gesture. It shows the lower bar, removes
     * the instruction text and opens a dialog that cannot be cancelled, whose OK button clears the
     * tutorial flag and closes the editor.
     */
    class InstructionZoomCallback implements ImageTouchHandler.ZoomCallback{

        @Override
        public void onZoomEnd(View v) {
            downButtonsLayout.setVisibility(View.VISIBLE);
            upButtonsLayout.setVisibility(View.GONE);
            descLayout.setVisibility(View.GONE);
            descLayout.clearAnimation();
            // Uses the device-default dialog theme from Ice Cream Sandwich on and the older
            // Theme_Dialog below it.
            int style=Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH?android.R.style.Theme_DeviceDefault_Dialog:android.R.style.Theme_Dialog;

            final Dialog dialog = new Dialog(EraserActivity.this,style);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.instructiondialog);
            dialog.setCancelable(false);
            Button dialogButton = (Button) dialog.findViewById(R.id.ok);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("needForTut", false);
                    // commit writes synchronously, so the flag is saved before finish, and the
                    // next launch opens without the tutorial.
                    editor.commit();
                    dialog.dismiss();
                    finish();
                }
            });
            // The window animation is set on the attributes before show, so it applies when the
            // dialog opens.
            dialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation_;
            dialog.show();
        }

        @Override
        public void onZoomStart(View v) {

        }
    }

    /**
     * At the tutorial's start only the arrow hint to the tool panel shows, and every tool stays
     * locked until its step unlocks it.
     */
    private void startTutorial() {
        arrowUpLayout.setVisibility(View.VISIBLE);
        arrowUpLayout.startAnimation(scaleAnim);
        View[] tools = {autoButton, autoButtonLayout, eraseButton, eraseButtonLayout, restoreButton,
                restoreButtonLayout, lassoButton, lassoButtonLayout, zoomButton, zoomButtonLayout};
        for (View tool : tools) {
            tool.setEnabled(false);
        }
        for (View tool : toolButtonInnerLayouts) {
            tool.setEnabled(false);
        }
    }

    /**
     * Shows or hides the upper tool panel with a slide. Showing animates only when the panel is
     * not already visible. Hiding is skipped entirely in tutorial mode, so the panel stays open
     * for the walkthrough. When hiding, the lower bar appears as the slide starts and the panel
     * becomes GONE when it ends.
     */
    private void toggleUpButtons(boolean show){
         if(show){
            if(upButtonsLayout.getVisibility()!=View.VISIBLE) {
                upButtonsLayout.setVisibility(View.VISIBLE);
                upButtonsLayout.startAnimation(slideUpAnim);
                // Attached after startAnimation but before the animation's first frame, so
                // AutoPanelAnimListener still receives onAnimationEnd.
                slideUpAnim.setAnimationListener(new AutoPanelAnimListener());
            }
        }else {
             if(!tutorialMode){
            if(upButtonsLayout.getVisibility()==View.VISIBLE) {
                upButtonsLayout.startAnimation(slideDownAnim);
                slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        downButtonsLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        upButtonsLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
             }
        }
    }

    /**
     * Replaces any earlier ad with a new one and requests it. Nothing is shown here; onAdLoaded
     * shows the ad once loading completes.
     */
    public void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        interstitialAd = new InterstitialAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd(EnumSet.of(CacheFlag.VIDEO));
    }

    /**
     * Load failures are ignored, so the editor simply carries on without an ad.
     */
    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

        // Ignores callbacks from an ad that has been replaced since its request.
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

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    /**
     * Runs when the panel's slide-up ends. It hides the lower bar as INVISIBLE, so the bar keeps
     * its layout space. In the tutorial it also swaps the arrow hint for the auto-tool hint and
     * unlocks the auto button, the first step.
     */
    class AutoPanelAnimListener implements Animation.AnimationListener{

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            downButtonsLayout.setVisibility(View.INVISIBLE);

            if(tutorialMode){
                arrowUpLayout.setVisibility(View.GONE);
                autoPanelLayout.setVisibility(View.VISIBLE);
                arrowUpLayout.clearAnimation();
                autoPanelLayout.startAnimation(scaleAnim);
                autoButton.setEnabled(true);
                autoButtonLayout.setEnabled(true);
                autoButtonLayout.startAnimation(scaleAnim);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
    /**
     * Steps through six backgrounds in the order tbg1, tbg2, tbg3, tbg4, tbg5, tbg, then repeats.
     * The button always shows the image the next press will load: at index 5 it loads tbg5, sets
     * the button to tbg and moves to 6. An index outside 1 to 6 changes nothing.
     */
    private void cycleBackground(){
        if(backgroundIndex==1){
            backgroundIndex=2;
            // Clears the view before decoding the next bitmap, so the view no longer refers to the
            // old one.
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg1, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg2);
        }else if(backgroundIndex==2) {
            backgroundIndex=3;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg2, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg3);
        }else if(backgroundIndex==3) {
            backgroundIndex=4;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg3, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg4);
        }else if(backgroundIndex==4) {
            backgroundIndex=5;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg4, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg5);
        }else if(backgroundIndex==5) {
            backgroundIndex=6;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg5, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg);
        }else if(backgroundIndex==6) {
            backgroundIndex=1;
            backgroundImage.setImageBitmap(null);
            backgroundImage.setImageBitmap(BitmapUtils.getResizedResourceBitmap(EraserActivity.this, R.drawable.tbg, screenWidth, maxHeight));
            bgButton.setBackgroundResource(R.drawable.tbg1);
        }

    }
    /**
     * Posts to the UI thread, so PaintView's listener can call it from any thread. It sets the
     * icon, the enabled state and the count text together.
     */
    public void setUndoRedoState(final TextView tv,final int count,final ImageView v, final int resId, final boolean enabled){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                v.setBackgroundResource(resId);
                v.setEnabled(enabled);
                tv.setText(String.valueOf(count));
            }
        });


    }
    /**
     * Advances the tutorial by PaintView action state. State 2 unlocks erase and locks auto; 1
     * unlocks restore and locks erase; 4 unlocks lasso and locks restore; 5 shows the
     * inside/outside cut instructions; 3 hides them, unlocks zoom and locks lasso. Each step shows
     * the next hint and pulses its button, and any other state does nothing.
     */
    private void updateToolVisibility(final int state){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (state == 2) {
                    descLayout.setVisibility(View.GONE);
                    descLayout.clearAnimation();

                    colorLayout.setVisibility(View.VISIBLE);
                    colorLayout.startAnimation(scaleAnim);
                    eraseButtonLayout.startAnimation(scaleAnim);
                    eraseButton.setEnabled(true);
                    eraseButtonLayout.setEnabled(true);
                    autoButton.setEnabled(false);
                    autoButtonLayout.setEnabled(false);

                }
                if (state == 1) {
                    descLayout.setVisibility(View.GONE);
                    descLayout.clearAnimation();

                    bwButtonLayout.setVisibility(View.VISIBLE);
                    bwButtonLayout.startAnimation(scaleAnim);
                    restoreButtonLayout.startAnimation(scaleAnim);
                    restoreButton.setEnabled(true);
                    restoreButtonLayout.setEnabled(true);
                    eraseButton.setEnabled(false);
                    eraseButtonLayout.setEnabled(false);

                }
                if (state == 4) {
                    descLayout.setVisibility(View.GONE);
                    descLayout.clearAnimation();

                    lassoLayout.setVisibility(View.VISIBLE);
                    lassoLayout.startAnimation(scaleAnim);
                    lassoButtonLayout.startAnimation(scaleAnim);
                    lassoButton.setEnabled(true);
                    lassoButtonLayout.setEnabled(true);
                    restoreButton.setEnabled(false);
                    restoreButtonLayout.setEnabled(false);


                }
                if (state == 3) {
                    instructionLayout.setVisibility(View.GONE);
                    zoomLayout.setVisibility(View.VISIBLE);
                    zoomLayout.startAnimation(scaleAnim);
                    zoomButtonLayout.startAnimation(scaleAnim);
                    zoomButton.setEnabled(true);
                    zoomButtonLayout.setEnabled(true);
                    lassoButton.setEnabled(false);
                    lassoButtonLayout.setEnabled(false);
                }
                if (state == 5) {
                    descLayout.setVisibility(View.GONE);
                    descLayout.clearAnimation();

                    instructionLayout.setVisibility(View.VISIBLE);
                    instruction1Layout.startAnimation(scaleAnim);
                    instruction2Layout.startAnimation(scaleAnim);
                    outsideCutLayout.startAnimation(scaleAnim);
                    insideCutLayout.startAnimation(scaleAnim);
                    offsetSeekLayoutOuter.setVisibility(View.GONE);
                    zoomLayout.setVisibility(View.GONE);
                    zoomButton.clearAnimation();

                }

            }
        });

    }

    /**
     * Highlights the chosen tool and shows its panel. id is a tool's outer layout id, not its
     * button id. The match gets crop_buttons1 on both its layouts; the other tools get
     * crop_buttons and a transparent inner layout.
     */
    public void selectTool(int id){
        for(int i=0;i<toolButtonLayouts.length;i++){
            if(toolButtonLayouts[i].getId()==id){
                ((RelativeLayout)toolButtonLayouts[i]).getChildAt(0).setBackgroundResource(R.drawable.crop_buttons1);
                toolButtonInnerLayouts[i].setBackgroundResource(R.drawable.crop_buttons1);
            }else{
                ((RelativeLayout)toolButtonLayouts[i]).getChildAt(0).setBackgroundResource(R.drawable.crop_buttons);
                toolButtonInnerLayouts[i].setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if(id==R.id.erase_btn_lay){
            // Syncs the bar to PaintView's offset plus 150, the inverse of OffsetSeekListener. For
            // example, offset 75 sets progress 225, and if the value changes the listener writes
            // the same offset back.
            offsetSeekBar.setProgress(paintView.getOffset()+150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.erase));
        }
        if(id==R.id.auto_btn_lay){
            offsetSeekBar1.setProgress(paintView.getOffset()+150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.VISIBLE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.auto));
        }
        if(id==R.id.lasso_btn_lay){
            offsetSeekBar2.setProgress(paintView.getOffset()+150);
            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.VISIBLE);
            headerText.setText(getResources().getString(R.string.lasso));
        }
        if(id==R.id.restore_btn_lay){
            offsetSeekBar.setProgress(paintView.getOffset()+150);
            offsetSeekLayout.setVisibility(View.VISIBLE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.restore));
        }
        // Zoom shows none of the three panels.
        if(id==R.id.zoom_btn_lay){

            offsetSeekLayout.setVisibility(View.GONE);
            thresholdSeekLayout.setVisibility(View.GONE);
            lassoCutLayout.setVisibility(View.GONE);
            headerText.setText(getResources().getString(R.string.zoom));
        }
        // The green-tinted copy under paintView is visible only with the restore tool.
        if(id==R.id.restore_btn_lay){
            tintedView.setVisibility(View.VISIBLE);

        }else{
            tintedView.setVisibility(View.GONE);

        }
        // Every tool except zoom passes mainLayout's current scale to paintView, so edits made
        // after zooming use the scale the pinch gesture left behind.
        if(id!=R.id.zoom_btn_lay){
            paintView.updateScale(mainLayout.getScaleX());
        }
    }
    /**
     * Asks before closing: Yes finishes and No only dismisses. Both the back button and
     * onBackPressed outside the tutorial use it.
     */
    public void confirmLeave(){

        int style=Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH? android.R.style.Theme_DeviceDefault_Dialog_NoActionBar:android.R.style.Theme_Holo_Dialog_NoActionBar;
        AlertDialog alertDialog = new AlertDialog.Builder(this,style)
                .setMessage(getResources().getString(R.string.leave_page_msg))
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.cancel();
                    }
                }).create();

        alertDialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation_;
        alertDialog.show();
    }
    @Override
    public void onBackPressed() {


        // In the tutorial, back offers to skip it, and Continue has no listener so it only closes
        // the dialog. super.onBackPressed is never called, so back never closes the activity
        // directly.
        if(tutorialMode){
            int style=Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH?android.R.style.Theme_DeviceDefault_Dialog:android.R.style.Theme_Dialog;

            AlertDialog alertDialog = new AlertDialog.Builder(this,style)
                    .setTitle(getResources().getString(R.string.tut_ext_title))
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage(getResources().getString(R.string.tut_ext_msg))
                    .setPositiveButton(getResources().getString(R.string.skip), new TutorialSkipListener())
                    .setNegativeButton(getResources().getString(R.string.cont), null).create();
            alertDialog.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation_;
            alertDialog.show();

        }else{
        confirmLeave();
        }
    }
    /**
     * Skipping saves the tutorial flag as false with a synchronous commit, then closes the editor.
     */
    class TutorialSkipListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("needForTut", false);
            editor.commit();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if(sourceBitmap!=null){
            sourceBitmap.recycle();
            sourceBitmap=null;
        }
        // finalBitmap is static, so recycling it here affects every other reader of the field once
        // this activity is destroyed.
        if(finalBitmap!=null){
            finalBitmap.recycle();
            finalBitmap=null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }


    // Returns a copy of the bitmap with a translucent green overlay
    public Bitmap applyGreenTint(Bitmap src) {
        // The new bitmap has the same size and config as src. src is drawn first, then drawPaint
        // covers the whole canvas, transparent pixels included, with green at alpha 80 of 255,
        // about 31 percent.
        Bitmap b = Bitmap.createBitmap(src.getWidth(), src.getHeight(),src.getConfig());
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        p.setAlpha(80);
        c.drawBitmap(src, 0, 0, null);
        c.drawPaint(p);
        return b;
    }




}
