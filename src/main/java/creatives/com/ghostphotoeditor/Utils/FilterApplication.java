/*
 * Keeps the application context in a static field and, at each process start, initializes the
 * Audience Network ad SDK with multiprocess support turned off.
 */
package creatives.com.ghostphotoeditor.Utils;

import android.app.Application;
import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

public class FilterApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        AudienceNetworkAds.initialize(this);
        AdSettings.setMultiprocessSupportMode(AdSettings.MultiprocessSupportMode.MULTIPROCESS_SUPPORT_MODE_OFF);
    }
}
