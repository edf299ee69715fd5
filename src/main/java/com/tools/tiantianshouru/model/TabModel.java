package com.tools.tiantianshouru.model;

/**
 * A task category, shown as one tab of the home page.
 */
public class TabModel {
    public int id;
    public String name;
}
