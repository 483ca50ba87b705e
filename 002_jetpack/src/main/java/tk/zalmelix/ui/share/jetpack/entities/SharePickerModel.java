package tk.zalmelix.ui.share.jetpack.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Settings for the share picker. Setting a section title also enables that section, except for the
 * all-apps title.
 */
public class SharePickerModel implements Parcelable {
    /**
     * The context is not written to the Parcel, so an instance rebuilt from a Parcel returns null
     * from getContext.
     */
    private Context context;
    private String pickerTitle, recentUsersTitle, mostlyUsersTitle, allUsersTitle;
    private String recentAppsTitle, mostlyAppsTitle, allAppsTitle;
    private boolean enableMostlyAppView, enableMostlyUserView, enableRecentUserView;
    private boolean enableRecentAppView, enableUserView;
    private ArrayList<AppModel> appArrayList;
    private ArrayList<UserModel> userModelArrayList;
    /**
     * FileProvider authority. It must match the provider declared in the manifest.
     */
    private String storageProvider;
    /**
     * Static, so every instance shares one value. AppRepo and UserRepo read it once when they are
     * constructed, so set it before creating them for it to size the recent and mostly-used lists.
     * The default is 4 columns.
     */
    public static int spanCount = 4;

    public Context getContext() {
        return context;
    }

    /**
     * @param context         Context
     * @param storageProvider Authority of the FileProvider declared in the Manifest File.
     */
    public SharePickerModel(@NonNull Context context, @NonNull String storageProvider) {
        this.storageProvider = storageProvider;
        this.context = context;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * @param spanCount It requires the number of columns you want to hold in the RecyclerView. Value
     *                  must be greater than 3 for good experience of the view.
     */
    public void setSpanCount(int spanCount) {
        // This writes the static field, so the last call wins for all instances.
        SharePickerModel.spanCount = spanCount;
    }

    public String getPickerTitle() {
        return pickerTitle;
    }

    /**
     * @param pickerTitle It sets the title of picker
     */
    public void setPickerTitle(String pickerTitle) {
        this.pickerTitle = pickerTitle;
    }

    public String getRecentUsersTitle() {
        return recentUsersTitle;
    }

    /**
     * @param recentUsersTitle It sets title of text which used as heading of recent shared user view at top of layout.
     */
    public void setRecentUsersTitle(@NonNull String recentUsersTitle) {
        // The title also turns the section on. Call setEnableRecentUserView(false) afterwards to
        // hide it again.
        this.recentUsersTitle = recentUsersTitle;
        setEnableRecentUserView(true);
    }

    public String getMostlyUsersTitle() {
        return mostlyUsersTitle;
    }

    /**
     * @param mostlyUsersTitle It sets title of text which used as heading of mostly shared user view at top of layout.
     */
    public void setMostlyUsersTitle(@NonNull String mostlyUsersTitle) {
        this.mostlyUsersTitle = mostlyUsersTitle;
        setEnableMostlyUserView(true);
    }

    public String getAllUsersTitle() {
        return allUsersTitle;
    }

    /**
     * @param allUsersTitle It sets title of text which used as heading of all user view at top of layout.
     */
    public void setAllUsersTitle(@NonNull String allUsersTitle) {
        this.allUsersTitle = allUsersTitle;
        setEnableUserView(true);
    }

    public String getRecentAppsTitle() {
        return recentAppsTitle;
    }

    public void setRecentAppsTitle(@NonNull String recentAppsTitle) {
        this.recentAppsTitle = recentAppsTitle;
        setEnableRecentAppView(true);
    }

    public String getMostlyAppsTitle() {
        return mostlyAppsTitle;
    }

    /**
     * @param mostlyAppsTitle It sets title of text which used as heading of mostly used app view at bottom of layout.
     */
    public void setMostlyAppsTitle(@NonNull String mostlyAppsTitle) {
        this.mostlyAppsTitle = mostlyAppsTitle;
        setEnableMostlyAppView(true);
    }

    public String getAllAppsTitle() {
        return allAppsTitle;
    }

    /**
     * @param allAppsTitle It sets title of text which used as heading of all apps view at bottom of layout.
     */
    public void setAllAppsTitle(@NonNull String allAppsTitle) {
        this.allAppsTitle = allAppsTitle;
    }

    public boolean isEnableMostlyAppView() {
        return enableMostlyAppView;
    }

    public void setEnableMostlyAppView(boolean enableMostlyAppView) {
        this.enableMostlyAppView = enableMostlyAppView;
    }

    public boolean isEnableMostlyUserView() {
        return enableMostlyUserView;
    }

    public void setEnableMostlyUserView(boolean enableMostlyUserView) {
        this.enableMostlyUserView = enableMostlyUserView;
    }

    public boolean isEnableRecentUserView() {
        return enableRecentUserView;
    }

    public void setEnableRecentUserView(boolean enableRecentUserView) {
        this.enableRecentUserView = enableRecentUserView;
    }

    public boolean isEnableRecentAppView() {
        return enableRecentAppView;
    }

    public void setEnableRecentAppView(boolean enableRecentAppView) {
        this.enableRecentAppView = enableRecentAppView;
    }

    public boolean isEnableUserView() {
        return enableUserView;
    }

    public void setEnableUserView(boolean enableUserView) {
        this.enableUserView = enableUserView;
    }

    public ArrayList<AppModel> getAppArrayList() {
        return appArrayList;
    }

    public ArrayList<UserModel> getUserModelArrayList() {
        return userModelArrayList;
    }

    public void setUserModelArrayList(@NonNull ArrayList<UserModel> userModelArrayList) {
        this.userModelArrayList = userModelArrayList;
    }

    public String getStorageProvider() {
        return storageProvider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order in the private constructor. A new field must go at the
     * same position in both. The context is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pickerTitle);
        dest.writeString(this.recentUsersTitle);
        dest.writeString(this.mostlyUsersTitle);
        dest.writeString(this.allUsersTitle);
        dest.writeString(this.recentAppsTitle);
        dest.writeString(this.mostlyAppsTitle);
        dest.writeString(this.allAppsTitle);
        // Each boolean is stored as one byte, 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        dest.writeByte(this.enableMostlyAppView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableMostlyUserView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableRecentUserView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableRecentAppView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableUserView ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.appArrayList);
        dest.writeTypedList(this.userModelArrayList);
        dest.writeString(this.storageProvider);
    }

    private SharePickerModel(Parcel in) {
        this.pickerTitle = in.readString();
        this.recentUsersTitle = in.readString();
        this.mostlyUsersTitle = in.readString();
        this.allUsersTitle = in.readString();
        this.recentAppsTitle = in.readString();
        this.mostlyAppsTitle = in.readString();
        this.allAppsTitle = in.readString();
        this.enableMostlyAppView = in.readByte() != 0;
        this.enableMostlyUserView = in.readByte() != 0;
        this.enableRecentUserView = in.readByte() != 0;
        this.enableRecentAppView = in.readByte() != 0;
        this.enableUserView = in.readByte() != 0;
        // writeTypedList records a null list as null, so a list that was never set comes back
        // null, not empty.
        this.appArrayList = in.createTypedArrayList(AppModel.CREATOR);
        this.userModelArrayList = in.createTypedArrayList(UserModel.CREATOR);
        this.storageProvider = in.readString();
    }

    public static final Parcelable.Creator<SharePickerModel> CREATOR = new Parcelable.Creator<SharePickerModel>() {
        @Override
        public SharePickerModel createFromParcel(Parcel source) {
            return new SharePickerModel(source);
        }

        @Override
        public SharePickerModel[] newArray(int size) {
            return new SharePickerModel[size];
        }
    };

    /**
     * Callback that receives the text to put on the clipboard.
     */
    public interface CopyToClipboard {
        void getTextToCopy(String text);
    }
}
