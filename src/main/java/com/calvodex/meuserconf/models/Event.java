/*
 * Maps one row of the Event table through ORMLite: each annotated field becomes a column named
 * after the field, and the string id is the primary key. Callers fill an instance through its
 * setters, then save writes it through the Event DAO cached by DatabaseHelper, inserting or
 * replacing the row with that id, and delete removes it. Several values that look typed, such as
 * coordinates, colours and the options, are kept as plain strings.
 */
package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "Event")
public class Event {

    /**
     * Primary key; save and delete both find the row by this value, so it must be set before
     * either is called.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String city;
    @DatabaseField
    private String country;
    @DatabaseField
    private String region;
    @DatabaseField
    private String dateCheck;
    @DatabaseField
    private String month;
    @DatabaseField
    private String primaryColor;
    @DatabaseField
    private String agendaUrl;

    @DatabaseField
    private String bgImage;
    @DatabaseField
    private String contactUrl;
    @DatabaseField
    private String continent;
    @DatabaseField
    private String secondaryColor;
    @DatabaseField
    private Date lastUpdated;
    /**
     * Coordinates are stored as text, so any parsing into numbers is left to the reader.
     */
    @DatabaseField
    private String latitude;
    @DatabaseField
    private String longitude;
    @DatabaseField
    private String timeZone;

    @DatabaseField
    private String onTheRoad;
    @DatabaseField
    private String registrationUrl;
    @DatabaseField
    private String venueDetail;
    /**
     * A plain int column, separate from the string id, which is the only primary key.
     */
    @DatabaseField
    private int key;
    /**
     * Start and end are typed dates, unlike dateCheck and month, which hold free text.
     */
    @DatabaseField
    private Date startDate;
    @DatabaseField
    private Date endDate;
    @DatabaseField
    private String categoryName;
    /**
     * The column is named isOver after the field, although its setter is setIsOver.
     */
    @DatabaseField
    private boolean isOver;
    @DatabaseField
    private String oneToOneSessionUrl;
    /**
     * Options are held as one string column on the event row, apart from the EventOptions table
     * that DatabaseHelper also creates.
     */
    @DatabaseField
    private String eventOptions;

    public String getEventOptions() {
        return eventOptions;
    }

    public void setEventOptions(String eventOptions) {
        this.eventOptions = eventOptions;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * ORMLite builds an object for each row it reads through this no-argument constructor and then
     * fills the fields, so removing it breaks every query on Event.
     */
    public Event() {
        //for ormlite
    }

    public void setDateCheck(String dateCheck) {
        this.dateCheck = dateCheck;
    }

    public String getVenueDetail() {
        return venueDetail;
    }

    public void setVenueDetail(String venueDetail) {
        this.venueDetail = venueDetail;
    }

    public void setOnTheRoad(String onTheRoad) {
        this.onTheRoad = onTheRoad;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public void setRegistrationUrl(String registrationUrl) {
        this.registrationUrl = registrationUrl;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setSecondaryColor(String secondaryColor) {
        this.secondaryColor = secondaryColor;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }


    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setContactUrl(String contactUrl) {
        this.contactUrl = contactUrl;
    }

    public void setContinent(String continent) {
        this.continent = continent;
    }

    public void setAgendaUrl(String agendaUrl) {
        this.agendaUrl = agendaUrl;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setIsOver(boolean isOver) {
        this.isOver = isOver;
    }

    /**
     * The accessor names differ from the field, and the column takes the field name
     * oneToOneSessionUrl.
     */
    public String getOne_one_session_url() {
        return oneToOneSessionUrl;
    }

    public void setOne_one_session_url(String one_one_session_url) {
        this.oneToOneSessionUrl = one_one_session_url;
    }


    /**
     * createOrUpdate updates the row with this id if one exists and inserts otherwise; every
     * column is written, so a field left null clears the stored value.
     */
    public void save(DatabaseHelper helper) {
        helper.getEventDao().createOrUpdate(this);
    }

    public void delete(DatabaseHelper helper) {
        helper.getEventDao().delete(this);
    }

}
