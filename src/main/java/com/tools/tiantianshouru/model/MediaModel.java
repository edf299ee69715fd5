/*
 * Carries one media card's display data and can travel between Android components as a Parcelable.
 * writeToParcel writes thirteen fields in a fixed order and the Parcel constructor reads them back
 * in that same order, with CREATOR calling that constructor when the system rebuilds an object or
 * needs a typed array. Getters and setters only read and assign the public fields.
 */
package com.tools.tiantianshouru.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaModel implements Parcelable {

    /**
     * Android looks up this static field by name to unparcel instances; newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel source) {
            return new MediaModel(source);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String title;
    //封面
    public String picture;
    public int join_number;
    public String nickname;
    //头像
    public String avatar;
    public int is_auth;
    public int merchant_id;
    public String details_url;
    //封面宽
    public int width;
    //封面高
    public int height;
    public int is_ad;
    //广告详情
    public String ad_link;
    //id
    public int id;

    /**
     * The only constructor takes a Parcel. Reads must mirror writeToParcel one for one: id is
     * written first, so reading title first would shift every later value, for example putting
     * picture's string into title.
     */
    public MediaModel(Parcel in) {
        id = in.readInt();
        title = in.readString();
        picture = in.readString();
        join_number = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        is_auth = in.readInt();
        merchant_id = in.readInt();
        details_url = in.readString();
        width = in.readInt();
        height = in.readInt();
        is_ad = in.readInt();
        ad_link = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAd_link() {
        return ad_link;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }

    public int getHeight() {
        return height;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getJoin_number() {
        return join_number;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setJoin_number(int join_number) {
        this.join_number = join_number;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors; none of these fields is one.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: adding a field means inserting a write here and a read
        // in the constructor at the same position, or every later field reads the wrong data.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(picture);
        dest.writeInt(join_number);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeInt(is_auth);
        dest.writeInt(merchant_id);
        dest.writeString(details_url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(is_ad);
        dest.writeString(ad_link);
    }
}
