/*
 * Plain holder pairing an int channel_id with a homelink string, each reachable directly or
 * through an accessor pair that only reads or assigns.
 */
package com.tools.tiantianshouru.model;

public class ChannelModel {
    public int channel_id;
    public String homelink;

    public int getChannel_id() {
        return channel_id;
    }

    public String getHomelink() {
        return homelink;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setHomelink(String homelink) {
        this.homelink = homelink;
    }
}
