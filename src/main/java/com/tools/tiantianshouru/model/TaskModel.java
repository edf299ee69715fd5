/*
 * Plain holder for one task listing's full set of display fields, wider than CutTaskModel: it adds
 * counts, publish dates, share and ad fields, a follow flag, a service region, a list of user
 * avatar strings and its own TagsBean tag list. The fields are public and the accessors only read
 * or assign them, so setting a field directly and calling its setter have the same effect. Nothing
 * here checks or converts values; dates stay as the strings they were given.
 */
package com.tools.tiantianshouru.model;

import java.util.List;

public class TaskModel {
    /**
     * The int fields start at Java's default of 0 and keep it until assigned, so a 0 can't be told
     * apart from a value that was never set.
     */
    public int id;
    public String title;
    public int merchant_id;
    public int type_id;
    public String nickname;
    public String avatar;
    public String remuneration;
    public String unit;
    public String picture;
    public int is_auth;
    public int join_number;
    public int follow_number;
    /**
     * Two separate strings with no link between them; setting one leaves the other unchanged.
     */
    public String publish_date;
    public String publish_date_text;
    public int forward_number;
    public String share_url;
    public String details_url;
    public int is_ad;
    public int ad_visit_way;
    public String ad_link;
    public int is_follow;
    public String introduce;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<String> getUser_avatars() {
        return user_avatars;
    }

    public void setUser_avatars(List<String> user_avatars) {
        this.user_avatars = user_avatars;
    }

    /**
     * Declared after its accessors, which Java allows; like tags it has no initializer, so it is
     * null until set and needs a null check before iterating.
     */
    public List<String> user_avatars;

    /**
     * Uses TaskModel.TagsBean, a different class from CutTaskModel.TagsBean with the same icon and
     * name fields, so a list of one can't be assigned to the other without copying each element.
     */
    public List<TagsBean> tags;

    public List<TagsBean> getTags() {
        return tags;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public String getAd_link() {
        return ad_link;
    }

    public int getAd_visit_way() {
        return ad_visit_way;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }


    public int getFollow_number() {
        return follow_number;
    }

    public int getForward_number() {
        return forward_number;
    }

    public int getIs_ad() {
        return is_ad;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getIs_follow() {
        return is_follow;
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

    public String getPublish_date() {
        return publish_date;
    }

    public String getPublish_date_text() {
        return publish_date_text;
    }

    public String getRemuneration() {
        return remuneration;
    }

    public String getService_region() {
        return service_region;
    }

    public String getShare_url() {
        return share_url;
    }


    public String getTitle() {
        return title;
    }

    public int getType_id() {
        return type_id;
    }

    public String getUnit() {
        return unit;
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public void setAd_visit_way(int ad_visit_way) {
        this.ad_visit_way = ad_visit_way;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    /**
     * Declared among the setters but otherwise an ordinary field; getService_region above and
     * setService_region below reach it.
     */
    public String service_region;

    public void setFollow_number(int follow_number) {
        this.follow_number = follow_number;
    }

    public void setForward_number(int forward_number) {
        this.forward_number = forward_number;
    }

    public void setIs_ad(int is_ad) {
        this.is_ad = is_ad;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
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

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public void setPublish_date_text(String publish_date_text) {
        this.publish_date_text = publish_date_text;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setService_region(String service_region) {
        this.service_region = service_region;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * Holds just icon and name; turning one into a stored Tags row means copying both and setting
     * that row's cutTask.
     */
    public static class TagsBean {
        public String icon;
        public String name;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}
