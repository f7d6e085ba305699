/*
 * Fixes the onCreate order for subclasses: the layout is inflated before bindViews, so its views
 * can be found, and listeners are set only after the views are bound.
 */
package creatives.com.ghostphotoeditor.Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the layout from getLayoutId, then binds the views, then sets up the listeners.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        bindViews();
        setupListeners();
    }

    protected abstract int getLayoutId();

    protected abstract void bindViews();

    protected abstract void setupListeners();
}
