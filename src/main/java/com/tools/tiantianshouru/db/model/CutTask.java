/*
 * Holds one task row stored through LitePal, the Android SQLite ORM behind the superclass, with a
 * list of Tags rows attached to it. Tags keeps a reference back to CutTask, and that pair of
 * fields is what lets LitePal link each tag row to its task. Values are set either directly on the
 * public fields or through the setters, which only assign.
 */
package com.tools.tiantianshouru.db.model;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class CutTask extends LitePalSupport {
    //头像
    public String avatar;
    //详情地址
    public String details_url;
    /**
     * Declared as long while CutTaskModel uses int for the same name, so copying from that model
     * widens the value; taskId is a separate int field.
     */
    public long id;
    public String introduce;
    public int is_auth;
    public int merchant_id;
    public String nickname;
    public String remuneration;
    public String title;
    public String unit;
    public int taskId;
    /**
     * CutTaskModel has no matching field, so this value has to be filled in separately when
     * copying from it.
     */
    public long publishdate;

    public long getPublishdate() {
        return publishdate;
    }

    public void setPublishdate(long publishdate) {
        this.publishdate = publishdate;
    }

    /**
     * Starts as an empty list, so a fresh object returns an empty list from getTags rather than
     * null; setTags stores the caller's own list object, not a copy.
     */
    public List<Tags> tags = new ArrayList<>();

    public String getAvatar() {
        return avatar;
    }

    public String getDetails_url() {
        return details_url;
    }

    public long getId() {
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

    public List<Tags> getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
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

    public void setId(long id) {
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

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


}
