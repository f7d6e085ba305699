/*
 * Start screen that shows example pages in a cube-turning ViewPager and starts the pick-then-crop
 * flow. pickImage and openCrop are shared with AddBackgroundActivity, which matches the same
 * PICK_IMAGE result and forwards the uri to the crop screen.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.creative.attitude.photo.editor.R;

import app.editor.adapter.PreviewPagerAdapter;
import app.editor.data.EditorApplication;
import creatives.com.ghostphotoeditor.Utils.CubePageTransformer;
import creatives.com.ghostphotoeditor.cropper.CropImageOptions;

/**
 * The start screen: the example pages, and a button that picks a photo for the crop screen.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code for the image picker; both this activity and AddBackgroundActivity match
     * results against it.
     */
    static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new PreviewPagerAdapter(this));
        pager.setPageTransformer(true, new CubePageTransformer());
        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage(MainActivity.this);
            }
        });
    }

    static void pickImage(Activity activity) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        activity.startActivityForResult(pick, PICK_IMAGE);
    }

    /**
     * Opens the crop screen on the picked photo.
     */
    static void openCrop(Activity activity, Uri source) {
        Intent crop = new Intent(activity, CropActivity.class);
        // The source uri and a default CropImageOptions travel as extras under these two string
        // keys.
        crop.putExtra("CROP_IMAGE_EXTRA_SOURCE", source);
        crop.putExtra("CROP_IMAGE_EXTRA_OPTIONS", new CropImageOptions());
        activity.startActivity(crop);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a uri, such as a cancelled picker, are ignored. The shared text is
        // cleared for a crop started here, while AddBackgroundActivity sets it to "Add" before
        // picking.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            EditorApplication.setSharedText(null);
            openCrop(this, data.getData());
        }
    }
}
