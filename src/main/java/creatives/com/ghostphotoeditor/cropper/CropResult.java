/*
 * Carries the outcome of a crop between components as a Parcelable CropResultBuilder: the source
 * and output Uris, any error, the corner points, the window, and two further ints. Only the error
 * can be read back through an accessor. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, so both must change together. A null error, points array or
 * rect is written as null and read back as null.
 */
package creatives.com.ghostphotoeditor.cropper;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a crop as the crop screen hands it back.
 */
public class CropResult {

    public static class CropResultBuilder implements Parcelable {

        public static final Creator<CropResultBuilder> CREATOR = new Creator<CropResultBuilder>() {
            @Override
            public CropResultBuilder createFromParcel(Parcel in) {
                return new CropResultBuilder(in);
            }

            @Override
            public CropResultBuilder[] newArray(int size) {
                return new CropResultBuilder[size];
            }
        };

        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        /**
         * The array is stored as passed, not copied, so later changes to the caller's array show
         * up here until the object is parcelled.
         */
        private final float[] cropPoints;
        private final Rect cropRect;
        private final int rotation;
        private final int sampleSize;

        public CropResultBuilder(Uri originalUri, Uri uri, Exception error, float[] cropPoints,
                                 Rect cropRect, int rotation, int sampleSize) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        protected CropResultBuilder(Parcel in) {
            originalUri = in.readParcelable(Uri.class.getClassLoader());
            uri = in.readParcelable(Uri.class.getClassLoader());
            // The exception travels by Java serialization, so it arrives as a new object, not the
            // instance that was written.
            error = (Exception) in.readSerializable();
            cropPoints = in.createFloatArray();
            cropRect = in.readParcelable(Rect.class.getClassLoader());
            rotation = in.readInt();
            sampleSize = in.readInt();
        }

        public Exception getError() {
            return error;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(originalUri, flags);
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
            dest.writeFloatArray(cropPoints);
            dest.writeParcelable(cropRect, flags);
            dest.writeInt(rotation);
            dest.writeInt(sampleSize);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
