/*
 * Shows one ViewPager page per event, or a single placeholder page when the event list is empty.
 * instantiateItem inflates each page and switches between the placeholder and the event content.
 * It also sets the page-dot visibility on the hosting activity. When there are events it calls
 * setData, which fills in the title, a date line and the city, and rebuilds the shared onClick
 * listener. instantiateItem then attaches that listener to the share button and the details area,
 * so a tap opens the agenda for that page's event.
 */
package com.calvodex.meuserconf.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventPagerAdapter extends PagerAdapter {

    Context context;
    int layoutResourceId;
    List<Event> eventList = null;
    /**
     * Reassigned by every setData call, so the listener attached right after that call belongs to
     * the event on the page being built.
     */
    View.OnClickListener onClick;

    /**
     * Used only to compare calendar days: two Dates count as the same day when their
     * month-day-year strings match, whatever their time of day.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM-dd-yyyy");
    /**
     * Pinned to English so the abbreviations match the "JAN".."NOV" checks in expandMonth on any
     * device locale.
     */
    SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Scratch flags written and read within a single setData call to decide whether the plain date
     * range should replace the status text.
     */
    boolean isEventDay = false;
    boolean hasEventEnded = false;

    /*
     * Constructor to Event Pager Adapter Class
     */
    public EventPagerAdapter(Context context, int layoutResourceId, List<Event> eventList) {
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.eventList = eventList;
    }

    /*
     * Instantiate item of view pager
     * Check if any items exist in view pager
     * No, set visibility and show no content text
     * Yes, display event details
     * show the current page dot only when there is more than one event
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Not attached to the container here because the view is added explicitly with addView
        // below.
        View itemView = LayoutInflater.from(context).inflate(R.layout.event_pager_list_item, container, false);

        if (itemView != null) {

            // With an empty list, getCount still reports one page, so position 0 shows the
            // placeholder and setData is skipped, because it would call get(0) on the empty list.
            if (eventList.size() > 0) {
                itemView.findViewById(R.id.noContentViewLayout).setVisibility(View.GONE);
                itemView.findViewById(2131230922).setVisibility(View.VISIBLE);
                setData(itemView, position);
            } else {
                itemView.findViewById(R.id.noContentViewLayout).setVisibility(View.VISIBLE);
                itemView.findViewById(2131230922).setVisibility(View.INVISIBLE);
            }

            // Casts the context to Activity, so the adapter must be built with an Activity; a
            // single event hides the dot.
            if (eventList.size() <= 1) {
                ((Activity) context).findViewById(R.id.dotLayout).findViewById(R.id.currentDot).setVisibility(View.INVISIBLE);
            } else {
                ((Activity) context).findViewById(R.id.dotLayout).findViewById(R.id.currentDot).setVisibility(View.VISIBLE);
            }

            // ViewPager expects instantiateItem to add the page itself; the returned view is also
            // the key checked in isViewFromObject.
            container.addView(itemView);

            RelativeLayout eventDetailsLayout = (RelativeLayout) itemView.findViewById(2131230883);

            itemView.findViewById(R.id.event_pager_list_item_share).setOnClickListener(onClick);
            eventDetailsLayout.setOnClickListener(onClick);

            // Only direct children get the listener, so tapping the text views inside the layout
            // also opens the agenda.
            for (int i = 0; i < eventDetailsLayout.getChildCount(); i++) {
                eventDetailsLayout.getChildAt(i).setOnClickListener(onClick);
            }
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Never returns zero, which keeps the placeholder page visible when there are no events.
        return (eventList.size() > 0) ? eventList.size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    /*
     * Bind event details to view
     * set the click listener that opens the event agenda
     */
    void setData(View view, int position) {
        MeUserConfTextView eventTitle = (MeUserConfTextView) view.findViewById(R.id.tvEventName);
        final MeUserConfTextView date = (MeUserConfTextView) view.findViewById(2131230828);
        MeUserConfTextView city = (MeUserConfTextView) view.findViewById(R.id.tvEventAddress);

        final Event anEvent = eventList.get(position);

        eventTitle.setText(anEvent.getName());
        Date minDate = anEvent.getStartDate();
        Date maxDate = anEvent.getEndDate();

        Calendar calendar = Calendar.getInstance();

        // Steps d one day at a time from the start date towards the end date and stops at the
        // first step that falls on today. d keeps the start's time of day, so for a start at 10:00
        // and an end at 09:00 two days later, the last day's step lands after maxDate and is not
        // checked.
        for (Date d = minDate; !d.after(maxDate); ) {
            if (dateFormat.format(d).equals(dateFormat.format(new Date()))) {
                date.setText("The Event is Today");
                isEventDay = true;
                break;
            } else {
                calendar.setTime(d);
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                d = calendar.getTime();
                isEventDay = false;
            }
        }
        // Checked after the loop, so an ended event shows "The Event is Over" even if the loop set
        // the today text.
        if (anEvent.isOver()) {
            date.setText("The Event is Over");
            hasEventEnded = true;
        } else {
            hasEventEnded = false;
        }

        if (!isEventDay && !hasEventEnded) {
            // Single day gives "Month dd, yyyy"; dayFormat pads with zeros, so the 4th prints as
            // "04".
            if (dateFormat.format(minDate).equals(dateFormat.format(maxDate))) {
                date.setText(expandMonth(monthFormat.format(minDate)) + " " + dayFormat.format(minDate) + ", " + yearFormat.format(minDate));
            } else {
                // Only the month abbreviations are compared, so "Month dd-dd, yyyy" is chosen
                // whenever both ends share a month name; otherwise both ends are printed, with the
                // end month left abbreviated.
                if (monthFormat.format(minDate).equals(monthFormat.format(maxDate))) {
                    date.setText(expandMonth(monthFormat.format(minDate)) + " " + dayFormat.format(minDate) + "-" + dayFormat.format(maxDate) + ", " + yearFormat.format(minDate));
                } else {
                    date.setText(expandMonth(monthFormat.format(minDate)) + " " + dayFormat.format(minDate) + ", " + yearFormat.format(minDate) + " - " + monthFormat.format(maxDate) + " " + dayFormat.format(maxDate) + ", " + yearFormat.format(maxDate));
                }
            }
        }
        city.setText(anEvent.getCity() + ", " + anEvent.getRegion());

        // Captures this page's event; REORDER_TO_FRONT brings an existing AgendaActivity forward
        // instead of stacking a new one, and the transition override must follow startActivity.
        onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, AgendaActivity.class);
                i.putExtra("eventID", anEvent.getID());
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.coming_from_left_half, R.anim.to_right_part);
            }
        };

    }

    /*
     * Expand the month from short form to value
     * @param month
     * @return monthValue
     */
    private String expandMonth(String month) {
        // Compares in upper case; any input other than the first eleven abbreviations falls
        // through to "December".
        String monthValue;
        if (month.toUpperCase().equals("JAN")) {
            monthValue = "January";
        } else if (month.toUpperCase().equals("FEB")) {
            monthValue = "February";
        } else if (month.toUpperCase().equals("MAR")) {
            monthValue = "March";
        } else if (month.toUpperCase().equals("APR")) {
            monthValue = "April";
        } else if (month.toUpperCase().equals("MAY")) {
            monthValue = "May";
        } else if (month.toUpperCase().equals("JUN")) {
            monthValue = "June";
        } else if (month.toUpperCase().equals("JUL")) {
            monthValue = "July";
        } else if (month.toUpperCase().equals("AUG")) {
            monthValue = "August";
        } else if (month.toUpperCase().equals("SEP")) {
            monthValue = "September";
        } else if (month.toUpperCase().equals("OCT")) {
            monthValue = "October";
        } else if (month.toUpperCase().equals("NOV")) {
            monthValue = "November";
        } else {
            monthValue = "December";
        }
        return monthValue;
    }
}
