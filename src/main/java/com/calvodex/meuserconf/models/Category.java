/*
 * Maps one row of the Category table through ORMLite, keyed by a string id, and stores or removes
 * itself through the Category DAO that DatabaseHelper caches.
 */
package com.calvodex.meuserconf.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calvodex.meuserconf.data.DatabaseHelper;

import java.util.Date;

@DatabaseTable(tableName = "Category")
public class Category {

    /**
     * The string id is the primary key, so saving an object whose id already exists updates that
     * row instead of adding a second one.
     */
    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String category_name;
    @DatabaseField
    private int category_order;
    @DatabaseField
    private Date lastUpdated;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setCategory_order(int category_order) {
        this.category_order = category_order;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }


    public void save(DatabaseHelper helper) {
        helper.getCategoryDao().createOrUpdate(this);
    }


    /**
     * The row to remove is found by id, so the id must be set first.
     */
    public void delete(DatabaseHelper helper) {
        helper.getCategoryDao().delete(this);
    }
}
