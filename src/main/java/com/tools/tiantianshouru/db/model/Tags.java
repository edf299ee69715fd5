/*
 * One tag row saved through LitePal; the cutTask field points back at the owning CutTask, whose
 * tags list holds these rows, giving the one-to-many link.
 */
package com.tools.tiantianshouru.db.model;

import org.litepal.crud.LitePalSupport;

public class Tags extends LitePalSupport {

    public CutTask cutTask;
    public String icon;
    public String name;

    public CutTask getCutTask() {
        return cutTask;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public void setCutTask(CutTask cutTask) {
        this.cutTask = cutTask;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }


}
