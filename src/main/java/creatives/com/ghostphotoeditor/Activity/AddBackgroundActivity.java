/*
 * Builds a screen-wide square composition: a background decoded from the intent's data and
 * center-cropped to the square, under the cut-out left in FeatherActivity.resultBitmap, which
 * ImageTouchHandler lets the user drag and pinch. Picking another background goes through
 * MainActivity's picker and crop screen, with the shared text set to "Add" first. Saving renders
 * the square container, including the cut-out's current translation and scale, into one bitmap,
 * stores it with EditorApplication and opens EditActivity.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.creative.attitude.photo.editor.R;

import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.Utils.BitmapUtils;
import creatives.com.ghostphotoeditor.Utils.ImageTouchHandler;

/**
 * Puts the feathered cut-out over a square background decoded from the intent's data. The
 * cut-out can be moved and zoomed; another background is picked and cropped 1:1; done draws both
 * into one bitmap for the edit screen.
 */
public class AddBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The square container whose drawing becomes the saved picture; onCreate sizes it and onClick
     * renders it.
     */
    private RelativeLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_background);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The square's side is the screen width in pixels, e.g. 1080 on a 1080 x 2340 display.
        int side = metrics.widthPixels;
        mainLayout = findViewById(R.id.main_rel);
        mainLayout.getLayoutParams().width = side;
        mainLayout.getLayoutParams().height = side;

        // Sampling keeps the longer edge at least side when the source is that large;
        // extractThumbnail then scales and center-crops to side x side, e.g. 2000 x 1500 becomes
        // 1440 x 1080 and keeps the middle 1080 x 1080. A null decode leaves the background view
        // as the layout set it.
        Bitmap background = BitmapUtils.decodeSampledBitmap(getIntent().getData(), this, side);
        if (background != null) {
            ((ImageView) findViewById(R.id.tbg_img)).setImageBitmap(ThumbnailUtils.extractThumbnail(background, side, side));
        }
        ImageView mainImageView = findViewById(R.id.main_img);
        mainImageView.setImageBitmap(FeatherActivity.resultBitmap);
        mainImageView.setOnTouchListener(new ImageTouchHandler());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_bg:
                EditorApplication.setSharedText("Add");
                MainActivity.pickImage(this);
                break;
            case R.id.save_image_btn:
                // The bitmap takes the container's measured size, so layout must have run before
                // this branch.
                Bitmap result = Bitmap.createBitmap(mainLayout.getWidth(), mainLayout.getHeight(), Bitmap.Config.ARGB_8888);
                mainLayout.draw(new Canvas(result));
                EditorApplication.setSharedBitmap(result);
                startActivity(new Intent(this, EditActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MainActivity.PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            MainActivity.openCrop(this, data.getData());
        }
    }
}
