package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "EventOptions")
public class EventOptions {

    /**
     * The string id is the primary key; events name their options by it. Its accessors are
     * getId/setId, as in Category.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String displayName;
    @DatabaseField
    private String url;
    /**
     * True when the option opens its own url.
     */
    @DatabaseField
    private boolean custom;
    /**
     * The time window in which the option's tab is shown; either may be null.
     */
    @DatabaseField
    private Date from;
    @DatabaseField
    private Date to;
    @DatabaseField
    private Date lastUpdated;

    /**
     * ORMLite builds objects from rows through this no-argument constructor, so it has to stay.
     */
    public EventOptions() {
        //for ormlite
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Date getFrom() {
        return from;
    }

    public void setFrom(Date from) {
        this.from = from;
    }

    public Date getTo() {
        return to;
    }

    public void setTo(Date to) {
        this.to = to;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void save(DatabaseHelper helper) {
        helper.getEventOptionDao().createOrUpdate(this);
    }

    public void delete(DatabaseHelper helper) {
        helper.getEventOptionDao().delete(this);
    }
}
