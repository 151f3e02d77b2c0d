package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "Agenda")
public class Agenda {

    /**
     * The string id is the primary key used by save() and delete(). Its accessors are getID/setID,
     * as in Event.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String title;
    @DatabaseField
    private String description;
    @DatabaseField
    private String type;
    /**
     * The name of the event this agenda belongs to, not its id.
     */
    @DatabaseField
    private String event;
    /**
     * Comma-separated speaker ids, e.g. "201,202".
     */
    @DatabaseField
    private String speakers;
    @DatabaseField
    private String track;
    @DatabaseField
    private Date startTime;
    @DatabaseField
    private Date endTime;
    /**
     * The start day as "MMM dd", matched against the day buttons of the agenda tab.
     */
    @DatabaseField
    private String agendaDate;
    @DatabaseField
    private String presentationKey;
    @DatabaseField
    private String videoUrl;
    /**
     * The page of this agenda's start-time group within its day.
     */
    @DatabaseField
    private int key;
    @DatabaseField
    private Date lastUpdated;

    /**
     * Not stored: the "Day N" label set for display by AgendaListActivity.
     */
    private String startTimeString;

    /**
     * ORMLite builds objects from rows through this no-argument constructor, so it has to stay.
     */
    public Agenda() {
        //for ormlite
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getSpeakers() {
        return speakers;
    }

    public void setSpeakers(String speakers) {
        this.speakers = speakers;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getAgendaDate() {
        return agendaDate;
    }

    public void setAgendaDate(String agendaDate) {
        this.agendaDate = agendaDate;
    }

    public String getPresentationKey() {
        return presentationKey;
    }

    public void setPresentationKey(String presentationKey) {
        this.presentationKey = presentationKey;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getStartTimeString() {
        return startTimeString;
    }

    public void setStartTimeString(String startTimeString) {
        this.startTimeString = startTimeString;
    }

    /**
     * createOrUpdate matches on id and writes every mapped field.
     */
    public void save(DatabaseHelper helper) {
        helper.getAgendaDao().createOrUpdate(this);
    }

    public void delete(DatabaseHelper helper) {
        helper.getAgendaDao().delete(this);
    }
}
