/*
 * One user the share picker can list, with the use count and last use date that rank the recent
 * and most used sections. The date column goes through Converters, and the same three fields are
 * written to and read from a Parcel in a fixed order, so a model comes back from Bundle arguments
 * unchanged.
 */
package tk.zalmelix.ui.share.jetpack.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Date;

import tk.zalmelix.ui.share.jetpack.extras.Converters;
import tk.zalmelix.ui.share.jetpack.extras.DatabaseKeys;

/**
 * Room entity keyed by user id, and Parcelable so it can travel in a Bundle.
 */
@Entity(tableName = DatabaseKeys.USER_TABLE)
public class UserModel implements Parcelable {
    /**
     * The id is the primary key, so a second model with the same id addresses the same row.
     */
    @NonNull
    @PrimaryKey
    private String userId;
    /**
     * Zero for a model that has never been used.
     */
    private int recentCount;
    /**
     * Stays null until the user is first recorded as used.
     */
    @TypeConverters(Converters.class)
    @Nullable
    private Date recentDate;

    public UserModel() {
    }

    @Ignore
    public UserModel(@NonNull String userId) {
        this.userId = userId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public int getRecentCount() {
        return recentCount;
    }

    public void setRecentCount(int recentCount) {
        this.recentCount = recentCount;
    }

    @Nullable
    public Date getRecentDate() {
        return recentDate;
    }

    public void setRecentDate(@Nullable Date recentDate) {
        this.recentDate = recentDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor below exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeInt(this.recentCount);
        // writeSerializable accepts null, so a model that was never used round-trips with
        // recentDate still null.
        dest.writeSerializable(this.recentDate);
    }

    protected UserModel(Parcel in) {
        this.userId = in.readString();
        this.recentCount = in.readInt();
        this.recentDate = (Date) in.readSerializable();
    }

    /**
     * Android looks up CREATOR by this exact name when it rebuilds models from a Parcel.
     */
    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
