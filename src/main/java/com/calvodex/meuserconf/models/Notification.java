/*
 * Maps one notification to a row of the ORMLite "Notification" table, holding its subject,
 * message, read and HTML flags and its dates. save and delete pass the object to the
 * DatabaseHelper's notification DAO, so a row is identified only by the generated id.
 */
package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "Notification")
public class Notification {

    /**
     * A generated key: save() inserts a row without one and updates the row that has it. The
     * server's record id is kept apart in notificationId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String notificationId;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String message;
    @DatabaseField
    private boolean isHTML;
    @DatabaseField
    private boolean read;
    @DatabaseField
    private Date receivedDate;
    @DatabaseField
    private Date lastUpdated;

    /**
     * ORMLite creates instances through this no-argument constructor and then fills the annotated
     * fields.
     */
    public Notification() {
        //for ormlite
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isHTML() {
        return isHTML;
    }

    public void setHTML(boolean isHTML) {
        this.isHTML = isHTML;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public Date getReceivedDate() {
        return receivedDate;
    }

    public void setReceivedDate(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Inserts when id is still null, otherwise updates that row.
     */
    public void save(DatabaseHelper helper) {
        // After the first insert, ORMLite writes the generated key back into id, so a later save
        // on the same object updates its row instead of adding a second one.
        helper.getNotificationDao().createOrUpdate(this);
    }

    public void delete(DatabaseHelper helper) {
        helper.getNotificationDao().delete(this);
    }
}
