/*
 * Home screen that lists categories in category_order. Tapping a category opens EventActivity with
 * its ID, and two buttons open the notifications and about screens. Before the layout is set,
 * checkVersion starts DataLoaderService when a network is available. Back must be pressed twice
 * within three seconds to close the screen: the first press shows a toast and sets exitConfirm,
 * which a delayed task clears.
 */
package com.calvodex.meuserconf.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.stmt.QueryBuilder;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.adapters.CategoryAdapter;
import com.calvodex.meuserconf.models.Category;
import com.calvodex.meuserconf.services.DataLoaderService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private CategoryAdapter categoryAdapter;
    /**
     * True between a first back press and the delayed reset three seconds later.
     */
    private boolean exitConfirm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the base receiver is already registered when the service
        // starts.
        checkVersion();
        setContentView(R.layout.activity_category);
        getSupportActionBar().hide();

        List<Category> categoryList = new ArrayList<>();
        try {
            QueryBuilder<Category, Integer> queryBuilder = getHelper().getCategoryDao().queryBuilder();
            queryBuilder.orderBy("category_order", true);
            categoryList = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        categoryAdapter = new CategoryAdapter(this, categoryList);
        ListView categoryList_listView = (ListView) findViewById(R.id.category_list);
        categoryList_listView.setAdapter(categoryAdapter);
        categoryList_listView.setOnItemClickListener(this);
        findViewById(R.id.notification_btn).setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);
    }

    private void checkVersion() {
        // When offline no refresh is started, and the stored data is shown as it is.
        if(isOnline()){
            Intent msgIntent = new Intent(this, DataLoaderService.class);
            startService(msgIntent);
        }

    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 0 s shows the toast; a second press at 2 s finds exitConfirm
        // true and finishes; a second press at 4 s finds it reset and shows the toast again.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitConfirm = false;
            }
        }, 3000);

        if (exitConfirm) {
            finish();
        } else {
            Toast.makeText(CategoryActivity.this, this.getResources().getString(R.string.exit_confirm_txt), Toast.LENGTH_SHORT).show();
            exitConfirm = true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Category category = categoryAdapter.getItem(position);

        Intent i = new Intent(this,EventActivity.class);
        // EventActivity receives the category ID under the key "id".
        i.putExtra("id",category.getId());
        startActivity(i);
        overridePendingTransition(R.anim.slide_in,R.anim.stay);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Both buttons slide the new screen in over this one.
        switch (v.getId()){
            case R.id.notification_btn:
                i = new Intent(CategoryActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in,R.anim.stay);
                break;
            case R.id.settings_btn:
                i = new Intent(CategoryActivity.this, AboutActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in,R.anim.stay);
                break;
        }
    }
}
