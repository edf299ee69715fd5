/*
 * Plain holder for version-update data, with public fields and accessors that only read and
 * assign. Nothing here compares version strings or acts on force_update; that is left to whatever
 * reads these fields.
 */
package com.tools.tiantianshouru.model;

public class VersionModel {
    //是否强制升级
    public int force_update;
    //版本
    public String version;
    //升级文案
    public String prompt;
    public String title;
    //下载地址
    public String download_url;
    public int channel_id;

    public int getChannel_id() {
        return channel_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public int getForce_update() {
        return force_update;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
