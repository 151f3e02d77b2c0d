/*
 * Lists events with their name and start date, one row each. Rows are recycled through a holder
 * kept in the view tag, so the views are looked up only once per inflated row. The date text comes
 * from DateUtils, given a Calendar set to the event's start.
 */
package com.calvodex.meuserconf.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class EventsListAdapter extends BaseAdapter {

    private final Context context;
    private List<Event> eventList;

    /*
     * @param context
     * @param eventList
     */
    public EventsListAdapter(Context context, List<Event> eventList) {
        this.context = context;
        this.eventList = eventList;
    }

    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Event getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity for this cast; the row is inflated against the
            // parent for its layout params but not attached.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.event_list_item, parent, false);
            holder = new EventHolder();
            if (convertView != null){
                holder.txtTitle = (TextView) convertView.findViewById(2131230836);
                holder.txtDate = (TextView) convertView.findViewById(2131230828);
                convertView.setTag(holder);
            }

        } else {
            // A recycled row carries the holder that was set as its tag when it was first
            // inflated.
            holder = (EventHolder) convertView.getTag();
        }


        Event event = eventList.get(position);
        // A null event leaves a recycled row showing the previous item's text.
        if (null != event && holder != null) {
            holder.txtTitle.setText(event.getName());
            Calendar cal = Calendar.getInstance();
            // DateUtils takes a Calendar, so the start Date is wrapped in one first.
            cal.setTime(event.getStartDate());
            holder.txtDate.setText(DateUtils.getCurrentDateInSpecificFormat(cal));
        }
        return convertView;
    }

    private class EventHolder {
        private TextView txtTitle;
        private TextView txtDate;
    }
}
