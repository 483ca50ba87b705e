/*
 * Holds one installed app both as a Room row keyed by package name and as a Parcelable, carrying a
 * label, a use count and the time of last use. Room builds rows through the no-argument
 * constructor and the setters, while the app scan uses the three-argument constructor. The icon
 * lives only in memory and is neither stored nor parcelled.
 */
package tk.zalmelix.ui.share.jetpack.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import tk.zalmelix.ui.share.jetpack.extras.Converters;
import tk.zalmelix.ui.share.jetpack.extras.DatabaseKeys;

@Entity(tableName = DatabaseKeys.APP_TABLE)
public class AppModel implements Parcelable {
    private String name;
    @NonNull
    @PrimaryKey
    private String packageName;
    @Ignore
    private Drawable drawable;
    private int recentCount;
    /**
     * Stored through the Converters type converter; the three-argument constructor leaves it null.
     */
    @TypeConverters(Converters.class)
    @Nullable
    private Date recentDate;

    public AppModel() {
    }

    @Nullable
    public Date getRecentDate() {
        return recentDate;
    }

    public void setRecentDate(@Nullable Date recentDate) {
        this.recentDate = recentDate;
    }

    /**
     * Marked ignored so Room uses the no-argument constructor instead; recentCount starts at 0 and
     * recentDate at null.
     */
    @Ignore
    public AppModel(@NonNull String name, @NonNull String packageName, Drawable drawable) {
        this.name = name;
        this.packageName = packageName;
        this.drawable = drawable;
        this.recentDate = null;
    }

    public void setName(@NonNull String name) {
        this.name = name;
    }

    public void setPackageName(@NonNull String packageName) {
        this.packageName = packageName;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public void setRecentCount(int recentCount) {
        this.recentCount = recentCount;
    }

    /**
     * Reads and writes the same field as getRecentDate and setRecentDate.
     */
    public Date getDate() {
        return recentDate;
    }

    public void setDate(Date recentDate) {
        this.recentDate = recentDate;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four fields in a fixed order that the Parcel constructor reads back in the same
     * order; the drawable is not written, so a copy made from a parcel has a null icon.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeInt(this.recentCount);
        dest.writeSerializable(this.recentDate);
    }

    /**
     * The read order must match writeToParcel exactly, or values land in the wrong fields.
     */
    protected AppModel(Parcel in) {
        this.name = in.readString();
        this.packageName = in.readString();
        this.recentCount = in.readInt();
        this.recentDate = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<AppModel> CREATOR = new Parcelable.Creator<AppModel>() {
        @Override
        public AppModel createFromParcel(Parcel source) {
            return new AppModel(source);
        }

        @Override
        public AppModel[] newArray(int size) {
            return new AppModel[size];
        }
    };
}
