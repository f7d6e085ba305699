/*
 * Holds the settings the crop screen uses for its output and its starting window, and carries them
 * between components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so a field added, removed or moved in one must be changed the same
 * way in the other. Enum values travel differently: the compress format goes by name, and the size
 * option goes by ordinal, so it depends on the order of RequestSizeOptions' constants.
 */
package creatives.com.ghostphotoeditor.cropper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the crop screen does with the crop. The defaults write a JPEG of the crop's own size to a
 * new cache file.
 */
public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    public boolean noOutputImage = false;
    public Bitmap.CompressFormat outputCompressFormat = Bitmap.CompressFormat.JPEG;
    /**
     * A value from 0 to 100, passed as the quality argument of Bitmap.compress.
     */
    public int outputCompressQuality = 90;
    /**
     * If these are passed to CropImageView.saveCroppedImageAsync, the default 0 turns the resize
     * off, because that method resizes only when both the width and the height are above 0.
     */
    public int outputRequestWidth = 0;
    public int outputRequestHeight = 0;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
    public Uri outputUri = Uri.EMPTY;
    public Rect initialCropRect = null;
    public int initialRotation = -1;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        noOutputImage = in.readByte() != 0;
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        // A null Uri or Rect written by writeParcelable comes back as null here, so the null
        // default of initialCropRect survives the round trip.
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        initialCropRect = in.readParcelable(Rect.class.getClassLoader());
        initialRotation = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeParcelable(outputUri, flags);
        dest.writeParcelable(initialCropRect, flags);
        dest.writeInt(initialRotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
