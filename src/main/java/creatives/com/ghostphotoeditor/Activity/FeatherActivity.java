/*
 * Shows the erased image from EraserActivity over a fixed background and lets a seek bar feather
 * its edges. The seek value is used as a blur size: applyFeather blurs the alpha of
 * EraserActivity.finalBitmap, shrinks that blur back inside the outline with shrinkBitmap, then
 * keeps the mask image's pixels only where the soft alpha remains. onCreate loads the mask from
 * EraserActivity.importUri and sets up the views, touch handling and an interstitial ad. onResume
 * and the seek listener recompute the static resultBitmap and show it. Saving hands the intent
 * data on to AddBackgroundActivity.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creative.attitude.photo.editor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.ImageTouchHandler;

public class FeatherActivity extends Activity implements View.OnClickListener
{
    private ImageView mainImageView, backgroundImageView;
    private SeekBar smoothSeekBar;
    /**
     * Image loaded from EraserActivity.importUri at the erased bitmap's width. applyFeather
     * replaces it with a copy scaled to the erased bitmap's full size. It stays null if loading
     * failed, and feathering is then skipped.
     */
    private Bitmap maskBitmap;
    /**
     * The bitmap shown in the main view: either the erased bitmap itself or a feathered copy.
     * Because it is static, it is recycled and cleared in onDestroy.
     */
    public static Bitmap resultBitmap;
    /**
     * Size of the background area: screen width by screen height minus 105 dp.
     */
    private int canvasHeight, canvasWidth;
    private RelativeLayout mainLayout;
    private Bitmap cachedBitmap = null;
    private InterstitialAd interstitialAd;
    Typeface typeface;

    private final String logTag = FeatherActivity.class.getSimpleName();

    public Bitmap blurMask(Bitmap mask, int shadowSize)
    {
        // extractAlpha keeps only the alpha channel, so the blur works on the outline and not on
        // colours. The blurred copy takes the mask's size and config.
        Bitmap blurredMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), mask.getConfig());
        Bitmap alphaMask = mask.extractAlpha();
        Canvas c = new Canvas();
        c.setBitmap(blurredMask);

        Paint p = new Paint();
        p.setAntiAlias(true);

        BlurMaskFilter blurFilter = new BlurMaskFilter(shadowSize, BlurMaskFilter.Blur.NORMAL);
        p.setMaskFilter(blurFilter);

        c.drawBitmap(alphaMask, 0, 0, p);
        // The blurred edge spreads outward by about shadowSize, and shrinking by the same amount
        // pulls it back inside the original outline.
        return shrinkBitmap(blurredMask, shadowSize);
    }

    /**
     * Return Bitmap scaled down by the given size on each side and centred in a bitmap of the original dimensions
     */
    public Bitmap shrinkBitmap(Bitmap mask, int size)
    {
        Bitmap shrunkBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), mask.getConfig());
        // size must stay under half of each side. For example, 400x300 with size 10 is scaled to
        // 380x280 and drawn at (10,10). With size 150, the scaled height is 0 and
        // createScaledBitmap throws.
        Bitmap smallerBitmap = Bitmap.createScaledBitmap(mask, mask.getWidth() - (2 * size), mask.getHeight() - (2 * size), true);

        Canvas c = new Canvas();
        c.setBitmap(shrunkBitmap);
        c.drawBitmap(smallerBitmap, size, size, null);
        return shrunkBitmap;
    }

    /**
     * Return Bitmap to apply feather effect; without a mask the bitmap is returned as it is
     */
    Bitmap applyFeather(Bitmap originalBitmap, int shadowSize)
    {
        if (maskBitmap == null) return originalBitmap;
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());

        // The mask is rescaled to the erased bitmap on every call, unfiltered, so the two layers
        // line up pixel for pixel.
        maskBitmap = Bitmap.createScaledBitmap(maskBitmap, originalBitmap.getWidth(), originalBitmap.getHeight(), false);
        // The blur comes from the erased bitmap, not the mask, so the erased shape is what gets
        // the soft edge.
        Bitmap blurredBitmap = blurMask(originalBitmap, shadowSize);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(blurredBitmap, 0, 0, paint);
        // SRC_IN keeps the mask's pixels only where the blurred alpha below is set, scaled by that
        // alpha. The result has the mask's colours inside the feathered outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        // The intermediate blur is freed once drawn. The returned bitmap is new, and the caller
        // holds it.
        blurredBitmap.recycle();
        return result;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.save_image_btn:
                // The data uri that started this screen is passed on. REORDER_TO_FRONT brings a
                // running AddBackgroundActivity forward instead of stacking a new one, and this
                // screen stays open.
                Intent intentOpen = new Intent(this, AddBackgroundActivity.class);
                intentOpen.setData(getIntent().getData());
                intentOpen.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentOpen);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_feather);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        typeface = Typeface.createFromAsset(getAssets(), "chutzpah.ttf");

        backgroundImageView = (ImageView) findViewById(R.id.tbg_img);
        mainImageView = (ImageView) findViewById(R.id.main_img);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rel);

        @SuppressWarnings("unused")
        LinearLayout logLayout = (LinearLayout) findViewById(R.id.logo_ll);
        try
        {
            // Any failure here, such as no erased bitmap yet, is only printed. It leaves
            // maskBitmap null and resultBitmap unchanged.
            maskBitmap = BitmapUtils.loadScaledBitmap(EraserActivity.importUri, this, EraserActivity.finalBitmap.getWidth());
            resultBitmap = EraserActivity.finalBitmap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        canvasWidth = displaymetrics.widthPixels;
        canvasHeight = displaymetrics.heightPixels - BitmapUtils.dpToPx(this, 105);

        // Posted to the layout so the images are set after the views are attached.
        mainLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                backgroundImageView.setImageBitmap(BitmapUtils.getResizedResourceBitmap(
                        FeatherActivity.this
                        , R.drawable.tbg3
                        , canvasWidth,
                        canvasHeight));
                mainImageView.setImageBitmap(resultBitmap);
            }
        });

        ImageTouchHandler touchController = new ImageTouchHandler();
        touchController.setEnabled(true);
        mainImageView.setOnTouchListener(touchController);

        smoothSeekBar = (SeekBar) findViewById(R.id.seekbar);
        // Progress 0 means no feathering.
        smoothSeekBar.setProgress(0);
        smoothSeekBar.setOnSeekBarChangeListener(new SmoothSeekListener());

        TextView title = (TextView) findViewById(R.id.headertext);
        title.setTypeface(typeface);
        TextView text = (TextView) findViewById(R.id.txt_smooth);
        text.setTypeface(typeface);

        interstitialAd = new InterstitialAd(FeatherActivity.this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdClicked(Ad ad)
            {
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
                // The ad is shown as soon as it loads, without waiting for a user action.
                interstitialAd.show();
            }

            @Override
            public void onError(Ad ad, AdError error)
            {
                Log.e(logTag, "Interstitial ad failed to load: " + error.getErrorMessage());
            }

            @Override
            public void onInterstitialDismissed(Ad ad)
            {
                Log.e(logTag, "Interstitial ad dismissed.");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad)
            {
                Log.e(logTag, "Interstitial ad displayed.");
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
    }

    @Override
    protected void onDestroy()
    {
        // Frees the bitmaps held by this screen and the ad before the superclass teardown.
        if (maskBitmap != null)
        {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (cachedBitmap != null)
        {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        if (resultBitmap != null)
        {
            resultBitmap.recycle();
            resultBitmap = null;
        }

        if (interstitialAd != null)
        {
            interstitialAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Resuming refreshes the result from the current erased bitmap from EraserActivity,
        // feathered as far as the seek bar shows.
        resultBitmap = smoothSeekBar.getProgress() == 0 ? EraserActivity.finalBitmap
                : applyFeather(EraserActivity.finalBitmap, smoothSeekBar.getProgress());

        mainLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                backgroundImageView.setImageBitmap(BitmapUtils.getResizedResourceBitmap(
                        FeatherActivity.this
                        , R.drawable.tbg3
                        , canvasWidth
                        , canvasHeight));
                mainImageView.setImageBitmap(resultBitmap);
            }
        });
    }

    class SmoothSeekListener implements SeekBar.OnSeekBarChangeListener
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Feathering runs only when the user lets go, not on each progress change, since each
            // run builds new bitmaps. A value of 0 shows the erased bitmap directly.
            if (seekBar.getProgress() == 0)
            {
                resultBitmap = EraserActivity.finalBitmap;
                mainImageView.setImageBitmap(resultBitmap);
            }
            else
            {
                resultBitmap = applyFeather(EraserActivity.finalBitmap, seekBar.getProgress());
                mainImageView.setImageBitmap(resultBitmap);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }
    }
}
