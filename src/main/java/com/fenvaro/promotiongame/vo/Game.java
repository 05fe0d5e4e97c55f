/*
 * Holds one game entry parsed from JSON by Gson, whose SerializedName keys map id, adUrl, iconUrl,
 * orientation, title and url onto the fields, and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel is read back strictly in sequence. Two games are equal when both their ids and their urls
 * match. The hash uses only the id, so equal games always share a hash.
 */
package com.fenvaro.promotiongame.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏实例，包含游戏的ID、Url、Title、IconUrl、AdUrl、屏幕方向
 */
public class Game implements Parcelable {

    /**
     * 游戏方向，竖屏
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    /**
     * 游戏方向，横屏
     */
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Gson fills these fields by the JSON key names given here, so renaming a field leaves the
     * wire format unchanged, while changing a key changes it.
     */
    @SerializedName("id")
    private int mId;
    @SerializedName("adUrl")
    private String mAdUrl;
    @SerializedName("iconUrl")
    private String mIconUrl;
    /**
     * Expected to be ORIENTATION_PORTRAIT (0) or ORIENTATION_LANDSCAPE (1); the annotation is
     * checked only at compile time, so a parsed value is not constrained to these two.
     */
    @SerializedName("orientation")
    @Orientation
    private int mOrientation;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("url")
    private String mUrl;

    /**
     * Sets only id and orientation; url, title and the two image addresses stay null until their
     * setters are called.
     */
    public Game(int id, int orientation) {
        mId = id;
        mOrientation = orientation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null urls as equal, so two games with id 7 and no url on
        // either side compare equal.
        if (obj instanceof Game) {
            Game game = (Game) obj;
            return TextUtils.equals(game.getUrl(), getUrl()) && game.getId() == getId();
        }
        return false;
    }

    /**
     * 获取游戏广告图片地址
     *
     * @return 返回游戏广告图片地址
     */
    public String getAdUrl() {
        return mAdUrl;
    }

    /**
     * 获取游戏图标地址
     *
     * @return 返回游戏图标地址
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * 获取游戏ID
     *
     * @return 返回游戏Id
     */
    public int getId() {
        return mId;
    }

    /**
     * 获取游戏横竖屏方向
     *
     * @return 返回游戏横竖屏方向代码
     */
    @Orientation
    public int getOrientation() {
        return mOrientation;
    }

    /**
     * 获取游戏标题
     *
     * @return 返回游戏标题
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取游戏资源路径
     *
     * @return 返回游戏资源路径
     */

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int hashCode() {
        // An Integer's hash is the int itself, so id 42 hashes to 42; hashing only the id keeps
        // the contract with equals, which also requires matching ids.
        return Integer.valueOf(getId()).hashCode();
    }

    /**
     * 设置游戏广告图片Url地址
     *
     * @param adUrl 游戏Url地址
     */
    public void setAdUrl(String adUrl) {
        this.mAdUrl = adUrl;
    }

    /**
     * 设置游戏图标Url地址
     *
     * @param iconUrl 游戏图标Url地址
     */
    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    /**
     * 设置游戏Id
     *
     * @param id 游戏ID
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * 设置游戏屏幕方向
     *
     * @param orientation 游戏横竖屏方向
     */
    public void setOrientation(@Orientation int orientation) {
        this.mOrientation = orientation;
    }

    /**
     * 设置游戏标题
     *
     * @param title 游戏标题
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * 设置游戏资源路径
     *
     * @param url 游戏资源路径
     */

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order is the read order in the Parcel constructor; a new field must be added
        // at the same position in both.
        parcel.writeInt(mId);
        parcel.writeString(mUrl);
        parcel.writeString(mTitle);
        parcel.writeString(mIconUrl);
        parcel.writeString(mAdUrl);
        parcel.writeInt(mOrientation);
    }

    public static final Creator<Game> CREATOR = new Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel parcel) {
            return new Game(parcel);
        }

        @Override
        public Game[] newArray(int i) {
            return new Game[i];
        }
    };

    /**
     * Reads in the order writeToParcel writes: id, url, title, icon url, ad url, orientation.
     */
    public Game(Parcel parcel) {
        this.mId = parcel.readInt();
        this.mUrl = parcel.readString();
        this.mTitle = parcel.readString();
        this.mIconUrl = parcel.readString();
        this.mAdUrl = parcel.readString();
        this.mOrientation = parcel.readInt();
    }

    /**
     * Source retention means this annotation only guides lint checks on int arguments and return
     * values and leaves nothing at runtime.
     */
    @IntDef({
            ORIENTATION_LANDSCAPE,
            ORIENTATION_PORTRAIT
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
}
