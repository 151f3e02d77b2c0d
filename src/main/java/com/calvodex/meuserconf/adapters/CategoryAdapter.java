/*
 * Adapts a list of categories to rows of the category_list_item layout, showing each category's
 * name and reusing recycled rows.
 */
package com.calvodex.meuserconf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Category;

import java.util.List;

/**
 * Lists categories by name, in the order of the given list.
 */
public class CategoryAdapter extends ArrayAdapter<Category> {

    public CategoryAdapter(Context context, List<Category> categories) {
        // The layout given here is also the one getView inflates.
        super(context, R.layout.category_list_item, categories);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its name text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.category_name)).setText(getItem(position).getCategory_name());
        return convertView;
    }
}
