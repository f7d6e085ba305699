/*
 * Shows the image named in the launch intent in a CropImageView, lets the user rotate, mirror and
 * pick an aspect ratio, and on done saves the crop and passes the saved uri to the next editor
 * screen. bindViews finds the views and checks the 1:1 radio button; setupListeners needs those
 * view fields filled, because it reads the source uri and options from the intent, starts the
 * async load and wires each button to onClick. The view reports back through
 * onSetImageUriComplete, which applies the initial crop rect and rotation from the options, and
 * onCropImageComplete, which forwards the saved uri or ends with the error. The shared text held
 * by EditorApplication decides whether the ratio bar shows and which screen opens next.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.creative.attitude.photo.editor.R;

import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.cropper.CropImageOptions;
import creatives.com.ghostphotoeditor.cropper.CropImageView;
import creatives.com.ghostphotoeditor.cropper.CropResult;

import java.io.File;
import java.io.IOException;

/**
 * Activity use to perform cropping operation with image.
 */
public class CropActivity extends BaseActivity
        implements View.OnClickListener,
        CropImageView.OnSetImageUriCompleteListener,
        CropImageView.OnCropImageCompleteListener {

    /**
     * Bar of ratio buttons, made invisible when the shared text is "Add".
     */
    RelativeLayout ratioLayout;
    private CropImageView cropImageView;
    private Uri sourceUri;
    /**
     * Read from the launch intent in setupListeners and used by cropImage, createOutputUri and
     * onSetImageUriComplete, so the launching screen must pass it.
     */
    private CropImageOptions cropOptions;
    private ImageButton homeButton;
    private ImageButton doneButton;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private ImageButton flipVerticalButton;
    private ImageButton flipHorizontalButton;
    private RadioButton freeRatioButton;
    private RadioButton ratio11Button;
    private RadioButton ratio34Button;
    private RadioButton ratio43Button;
    private RadioButton ratio916Button;
    private RadioButton ratio169Button;

    /**
     * Flip image in the given orientation.
     */
    private Bitmap flipBitmap(Bitmap source, Orientation type) {
        // Scaling y by -1 mirrors top to bottom for HORIZONTAL, and scaling x by -1 mirrors left
        // to right for VERTICAL; any other value, null included, returns the source itself.
        Matrix matrix = new Matrix();
        if (type == Orientation.HORIZONTAL) {
            matrix.preScale(1, -1);
        } else if (type == Orientation.VERTICAL) {
            matrix.preScale(-1, 1);
        } else {
            return source;
        }
        // Builds a new bitmap of the same size through the matrix, with filtering on.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Move to next editor screen
     */
    private void openNextEditor(Uri result) {
        // Shared text "Add" leads to AddBackgroundActivity; any other text, or none, leads to
        // EraserActivity. In both branches the saved crop uri goes as the intent data and this
        // screen finishes after a slide transition.
        if (EditorApplication.getSharedText() != null) {
            Intent openActivity;
            if (EditorApplication.getSharedText().equals("Add")) {
                openActivity = new Intent(CropActivity.this, AddBackgroundActivity.class);
            } else {
                openActivity = new Intent(CropActivity.this, EraserActivity.class);
            }
            openActivity.setData(result);
            startActivity(openActivity);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        } else {
            Intent openActivity = new Intent(CropActivity.this, EraserActivity.class);
            openActivity.setData(result);
            startActivity(openActivity);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    @Override
    protected void setupListeners() {
        Intent intent = getIntent();
        // These keys must match the extras set by the launching screen.
        sourceUri = intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = intent.getParcelableExtra("CROP_IMAGE_EXTRA_OPTIONS");

        // The load listener is registered before setImageUriAsync starts the load, so
        // onSetImageUriComplete is called for it.
        cropImageView.setOnSetImageUriCompleteListener(this);
        cropImageView.setImageUriAsync(sourceUri);
        cropImageView.setOnCropImageCompleteListener(this);

        homeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        freeRatioButton.setOnClickListener(this);
        ratio11Button.setOnClickListener(this);
        ratio34Button.setOnClickListener(this);
        ratio43Button.setOnClickListener(this);
        ratio916Button.setOnClickListener(this);
        ratio169Button.setOnClickListener(this);
        // set default 1:1 ratio
        cropImageView.setAspectRatio(1, 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_crop;
    }

    @Override
    protected void bindViews() {
        cropImageView = findViewById(R.id.cropImageView);
        homeButton = findViewById(R.id.imb_home_crop);
        doneButton = findViewById(R.id.imb_done_crop);
        rotateLeftButton = findViewById(R.id.imb_rotate_left);
        rotateRightButton = findViewById(R.id.imb_rotate_right);
        flipHorizontalButton = findViewById(R.id.imb_flip_horizontal);
        flipVerticalButton = findViewById(R.id.imb_flip_vertical);
        ratioLayout = findViewById(R.id.rl_ratio_crop);
        freeRatioButton = findViewById(R.id.rbt_free);
        ratio11Button = findViewById(R.id.rbt_11);
        ratio34Button = findViewById(R.id.rbt_34);
        ratio43Button = findViewById(R.id.rbt_43);
        ratio916Button = findViewById(R.id.rbt_916);
        ratio169Button = findViewById(R.id.rbt_169);

        ratio11Button.setChecked(true); // default 1:1
        freeRatioButton.setChecked(false);
        ratio34Button.setChecked(false);
        ratio43Button.setChecked(false);
        ratio916Button.setChecked(false);
        ratio169Button.setChecked(false);

        // With no shared text, the bar keeps the visibility set in the layout.
        if (EditorApplication.getSharedText() != null) {
            if (EditorApplication.getSharedText().equals("Add")) {
                ratioLayout.setVisibility(View.INVISIBLE);
            } else {
                ratioLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Execute crop image and save the result output image.<br>
     */
    protected void cropImage() {
        // When the options ask for no output image, the screen ends at once with OK and no uri.
        // Otherwise the view saves asynchronously, and onCropImageComplete continues the flow.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri output = createOutputUri();
            cropImageView.saveCroppedImageAsync(
                    output,
                    cropOptions.outputCompressFormat,
                    cropOptions.outputCompressQuality,
                    cropOptions.outputRequestWidth,
                    cropOptions.outputRequestHeight,
                    cropOptions.outputRequestSizeOptions);
        }
    }

    /**
     * Create Uri to save the cropped image
     */
    protected Uri createOutputUri() {
        // Uri.EMPTY means no target was given. A temp file with the prefix "cropped" is then made
        // in the cache dir, with an extension from the compress format: JPEG gives ".jpg", PNG
        // gives ".png", and any other format gives ".webp".
        Uri outputUri = cropOptions.outputUri;
        if (outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // Failing to create the file is rethrown unchecked, so it leaves the click handler
                // instead of reaching onCropImageComplete.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    /**
     * Create result intent with the cropping result data.
     *
     * @param uri        the result Android uri of cropped image
     * @param error      if error occurred during saving will have the error, null if successful
     * @param sampleSize the sample size stored in the result
     */
    protected Intent createResultIntent(Uri uri, Exception error, int sampleSize) {
        // Crop points, crop rect and rotation are read from the view at call time, so they reflect
        // the user's current edits. The first builder argument is passed as null.
        CropResult.CropResultBuilder result = new CropResult.CropResultBuilder(
                null,
                uri,
                error,
                cropImageView.getCropPoints(),
                cropImageView.getCropRect(),
                cropImageView.getRotatedDegrees(),
                sampleSize);
        Intent intent = new Intent();
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    /**
     * Rotate image by the given degrees.
     */
    protected void rotateImage(int degrees) {
        cropImageView.rotateImage(degrees);
    }

    /**
     * End crop activity with given result or error, finish will return to calling activity.<br>
     */
    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        // Any error gives result code 204. The result extra is attached in both cases.
        int resultCode = error == null ? RESULT_OK : 204;
        setResult(resultCode, createResultIntent(uri, error, sampleSize));
        finish();
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (error == null) {
            // The initial rect and rotation from the options apply only after a successful load. A
            // rotation below 0 means none is set.
            Rect initialCropRect = cropOptions.initialCropRect;
            if (initialCropRect != null) {
                cropImageView.setCropRect(initialCropRect);
            }
            int initialRotation = cropOptions.initialRotation;
            if (initialRotation > -1) {
                cropImageView.setRotatedDegrees(initialRotation);
            }
        } else {
            // A failed load ends the screen with the error and skips the flips below.
            finishWithResult(null, error, 1);
            return;
        }

        // Two VERTICAL flips cancel out. The picture keeps its orientation, but the view now holds
        // a newly created bitmap.
        cropImageView.setImageBitmap(flipBitmap(cropImageView.getImageBitmap(), Orientation.VERTICAL));
        cropImageView.setImageBitmap(flipBitmap(cropImageView.getImageBitmap(), Orientation.VERTICAL));
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropImageResult result) {
        // A failed save ends the screen with its error, as a failed load does. Otherwise the crop
        // result is not returned to the caller; the saved uri is passed on to the next editor.
        if (result.getError() != null) {
            finishWithResult(null, result.getError(), 1);
        } else {
            this.openNextEditor(result.getUri());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide pair is applied after super has handled the back press.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_home_crop: {
                onBackPressed();
                break;
            }
            case R.id.imb_done_crop:
                cropImage();
                break;
            case R.id.imb_rotate_left:
                rotateImage(-90);
                break;
            case R.id.imb_rotate_right:
                rotateImage(90);
                break;
            case R.id.imb_flip_horizontal:
                // The horizontal button passes VERTICAL, which mirrors left to right. The vertical
                // button below passes HORIZONTAL, which mirrors top to bottom.
                cropImageView.setImageBitmap(flipBitmap(cropImageView.getImageBitmap(), Orientation.VERTICAL));
                break;
            case R.id.imb_flip_vertical:
                cropImageView.setImageBitmap(flipBitmap(cropImageView.getImageBitmap(), Orientation.HORIZONTAL));
                break;
            case R.id.rbt_free: {
                // The ratio is cleared only when one is currently fixed.
                if (cropImageView.isFixAspectRatio()) {
                    cropImageView.clearAspectRatio();
                }
                break;
            }
            case R.id.rbt_11:
                // Arguments are width then height, so 9:16 gives a tall crop box and 16:9 a wide
                // one.
                cropImageView.setAspectRatio(1, 1);
                break;
            case R.id.rbt_34:
                cropImageView.setAspectRatio(3, 4);
                break;
            case R.id.rbt_43:
                cropImageView.setAspectRatio(4, 3);
                break;
            case R.id.rbt_916:
                cropImageView.setAspectRatio(9, 16);
                break;
            case R.id.rbt_169:
                cropImageView.setAspectRatio(16, 9);
                break;
        }
    }

    /**
     * Selects the mirroring axis in flipBitmap.
     */
    private enum Orientation {
        VERTICAL, HORIZONTAL;
    }
}
