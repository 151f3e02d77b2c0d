/*
 * Maps the Speaker table through ORMLite, one @DatabaseField per column, and stores or removes a
 * row keyed by its string id. Only id, name and designation can be read back here; the other
 * fields have setters only.
 */
package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "Speaker")
public class Speaker {

    /**
     * The string id is the primary key, matched by the ids an agenda's speakers column lists.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String designation;
    @DatabaseField
    private String company;
    @DatabaseField
    private String picture;
    @DatabaseField
    private String events;
    /**
     * Written through setLastUpdated and never read in this class.
     */
    @DatabaseField
    private Date lastUpdated;

    /**
     * ORMLite builds objects from rows through this no-argument constructor, so it has to stay.
     */
    public Speaker() {
        //for ormlite
    }

    /**
     * The accessors are capitalised getID/setID, as in Agenda.
     */
    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * createOrUpdate inserts when no row has this id, and otherwise overwrites every mapped column
     * of that row.
     */
    public void save(DatabaseHelper helper) {
        helper.getSpeakerDao().createOrUpdate(this);
    }

    /**
     * Removes the row with this object's id.
     */
    public void delete(DatabaseHelper helper) {
        helper.getSpeakerDao().delete(this);
    }
}
