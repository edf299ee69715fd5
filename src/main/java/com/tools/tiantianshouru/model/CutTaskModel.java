/*
 * Plain, unpersisted counterpart of CutTask with the same fields except publishdate and taskId,
 * and with tags held as its own nested TagsBean type instead of stored Tags rows. Moving data into
 * a CutTask means copying each field and building a Tags for every TagsBean, because the two tag
 * types are unrelated classes. Fields are public, and the getters and setters only read and assign
 * them.
 */
package com.tools.tiantianshouru.model;

import java.util.List;

public class CutTaskModel {

    public String avatar;
    public String details_url;
    /**
     * An int here, while CutTask.id is long, so copying into CutTask widens without loss.
     */
    public int id;
    public String introduce;
    public int is_auth;
    public int merchant_id;
    public String nickname;
    public String remuneration;
    public String title;
    public String unit;
    /**
     * Has no initializer, unlike CutTask.tags, so it is null until set; check for null before
     * iterating.
     */
    public List<TagsBean> tags;

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }

    public int getId() {
        return id;
    }

    public String getIntroduce() {
        return introduce;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemuneration() {
        return remuneration;
    }

    public List<TagsBean> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDetails_url(String details_url) {
        this.details_url = details_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRemuneration(String remuneration) {
        this.remuneration = remuneration;
    }

    public void setTags(List<TagsBean> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    /**
     * Same icon and name as Tags but with no back-reference to a task.
     */
    public static class TagsBean {

        public String icon;
        public String name;

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
