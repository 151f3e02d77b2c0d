/*
 * Supplies one ViewPager page per AgendaGroup by inflating item_agenda_details and filling it in
 * setData from the group's first Agenda. For "Agenda" groups the page's ListView gets an
 * AgendaTrackAdapter over all of the group's agendas. That adapter writes into this same page view
 * tree: the detail panel, the add button and the ViewFlipper. Break-like types show an icon and a
 * name instead of tracks. An empty list still yields one page carrying a "No Agenda Found."
 * message, and each page is tagged with its formatted start time.
 */
package com.calvodex.meuserconf.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.AgendaGroup;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.calvodex.meuserconf.widget.MeUserConfTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;

public class AgendaPagerAdapter extends PagerAdapter {
    DatabaseHelper helper;
    private Context context;
    private int type;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Groups backing the pages, one page per group, held by reference as passed in by the caller.
     */
    private List<AgendaGroup> lstAgenda;
    /**
     * primaryColor must be a string Color.parseColor accepts, such as "#3F51B5", and tints the
     * header, title and break names; eventID is only handed on to AgendaTrackAdapter for saving
     * personal agenda entries.
     */
    String primaryColor, eventID;

    public AgendaPagerAdapter(Context context, String eventID, List<AgendaGroup> agendaList,
                              int type, String primaryColor, DatabaseHelper helper) {
        this.lstAgenda = agendaList;
        this.context = context;
        this.type = type;
        this.eventID = eventID;
        this.helper = helper;
        this.primaryColor = primaryColor;

        // Context.getDrawable exists only from API 21 (Lollipop), so older devices load the same
        // placeholder through Resources.getDrawable. Both branches build the same options: memory
        // and disk caching, the view reset before each load, thumbnail_small shown while loading,
        // on failure and for an empty URI, and corners rounded with a 100 px radius.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(this.context.getResources().getDrawable(R.drawable.thumbnail_small))
                    .showImageOnFail(this.context.getResources().getDrawable(R.drawable.thumbnail_small))
                    .showImageOnLoading(this.context.getResources().getDrawable(R.drawable.thumbnail_small))
            .displayer(new RoundedBitmapDisplayer(100))
                    .build();
        } else {
            options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(this.context.getDrawable(R.drawable.thumbnail_small))
                    .showImageOnFail(this.context.getDrawable(R.drawable.thumbnail_small))
            .showImageOnLoading(this.context.getDrawable(R.drawable.thumbnail_small))
            .displayer(new RoundedBitmapDisplayer(100))
                    .build();
        }
    }

    @Override
    public int getCount() {
        // Reports one page when there are no groups, so the pager still shows the "No Agenda
        // Found." page built by setData; 0 groups gives 1 page, 3 groups give 3.
        return lstAgenda.size() > 0 ? lstAgenda.size() : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself as its key, so identity comparison
        // is enough to match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // Both branches inflate item_agenda_details and bind it through setData. A JSONException
        // from setData is only logged, and the page is still added to the container.
        if (lstAgenda.size() > 0 && lstAgenda.get(position).getAgendaList().size() != 1) {
            view = inflater.inflate(R.layout.item_agenda_details, container, false);
            if (view != null) {
                try {
                    setData(view, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                container.addView(view);
            }
        } else {
            view = inflater.inflate(R.layout.item_agenda_details, container, false);
            if (view != null) {
                try {
                    setData(view, position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                container.addView(view);
            }
        }
try {
    if (view != null && lstAgenda != null) {
        // Tags the page with its first agenda's start time in day-month-year, 24-hour form. With
        // an empty list, get(position) throws, the catch logs it and the placeholder page stays
        // untagged.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        view.setTag(sdf.format(lstAgenda.get(position).getAgendaList().get(0).getStartTime()));
    }
} catch (Exception e) {
    e.printStackTrace();
}
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added; the object is that same view.
        container.removeView((View) object);
    }

    /**
     * Binds a page from its group; a null parent is ignored, and an empty or null list produces
     * the "No Agenda Found." page.
     */
    private void setData(View parent, final int position) throws JSONException {
        if (parent == null)
            return;

        final ViewFlipper viewFlipper = (ViewFlipper) parent.findViewById(R.id.vf_agenda_view);
        View backButton = parent.findViewById(R.id.btn_back);
        View headerBackground = parent.findViewById(R.id.layout_title);
        MeUserConfTextView titleText = (MeUserConfTextView) parent.findViewById(R.id.txt_agenda_name);
        MeUserConfTextView descriptionText = (MeUserConfTextView) parent.findViewById(R.id.txt_agenda_description);
        MeUserConfTextView agendaTitle = (MeUserConfTextView) parent.findViewById(R.id.agenda_title);
        MeUserConfTextView txt_similar_speaker = (MeUserConfTextView) parent.findViewById(R.id.txt_similar_speaker);
        MeUserConfTextView txt_time_break = (MeUserConfTextView) parent.findViewById(R.id.txt_time_break);
        MeUserConfTextView txt_break_name = (MeUserConfTextView) parent.findViewById(R.id.txt_break_name);
        ListView agendaTrack = (ListView) parent.findViewById(R.id.agenda_tracks);
        ImageView add_btn = (ImageView) parent.findViewById(R.id.add_btn);
        MeUserConfTextView addAgenda = (MeUserConfTextView) parent.findViewById(R.id.addAgenda);
        final LinearLayout addAgendaLayout = (LinearLayout) parent.findViewById(R.id.addAgendaLayout);

        if (lstAgenda != null && lstAgenda.size() > 0) {
            // The first agenda stands for the whole group: its type and its start and end times
            // drive the page, while the full list goes to the track ListView.
            final Agenda agenda = lstAgenda.get(position).getAgendaList().get(0);

            final MeUserConfTextView time = (MeUserConfTextView) parent.findViewById(R.id.txt_time);
            // Only "Agenda" groups list their tracks; the AgendaTrackAdapter gets this page's root
            // view so row taps can fill the page's detail panel.
            if (agenda.getType().equals("Agenda")) {
                agendaTrack.setAdapter(new AgendaTrackAdapter(context, parent, eventID,
                        lstAgenda.get(position).getAgendaList()));
            } else {
                agendaTrack.setVisibility(View.GONE);
            }
            // hh is the 12-hour hour and only the end time carries the AM/PM marker, so 14:05 to
            // 15:30 renders as "02:05 - 03:30 PM".
            SimpleDateFormat startTimeFormat = new SimpleDateFormat("hh:mm");
            SimpleDateFormat endTimeFormat = new SimpleDateFormat("hh:mm a");

            time.setText(startTimeFormat.format(agenda.getStartTime()) + " - "
                    + endTimeFormat.format(agenda.getEndTime()));

            ImageView break_image = (ImageView) parent.findViewById(R.id.break_image);
            if (agenda.getType().equals("Agenda")) {
                break_image.setVisibility(View.GONE);
                // The add control reflects whether the first agenda's ID is in the saved personal
                // list: a match shows the check, makes it visible and disables the layout,
                // otherwise the add icon and label appear and the layout stays clickable. With no
                // saved IDs the widgets keep their inflated state.
                if (new PrefUtil(context).getPersonalAgendaIds() != null &&
                        new PrefUtil(context).getPersonalAgendaIds().size() != 0) {
                    if (new PrefUtil(context).getPersonalAgendaIds().contains(agenda.getID())) {
                        addAgenda.setText(context.getResources().getString(R.string.added_to_my_agenda));
                        add_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_purple));
                        add_btn.setVisibility(View.VISIBLE);
                        addAgendaLayout.setClickable(false);
                    } else {
                        add_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_to_my_agenda));
                        addAgenda.setText(context.getResources().getString(R.string.add_agenda));
                        addAgendaLayout.setClickable(true);
                    }
                }
                // The back button and a tap on the description both return the ViewFlipper to its
                // previous child, undoing the showNext that AgendaTrackAdapter performs when a
                // track is opened.
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewFlipper.setInAnimation(context, R.anim.slide_in_left);
                        viewFlipper.setOutAnimation(context, R.anim.slide_out_right);
                        viewFlipper.showPrevious();
                    }
                });
                descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewFlipper.setInAnimation(context, R.anim.slide_in_left);
                        viewFlipper.setOutAnimation(context, R.anim.slide_out_right);
                        viewFlipper.showPrevious();
                    }
                });
            } else if (agenda.getType().equals("Break") || agenda.getType().equals("Registration/Breakfast") ||
                    agenda.getType().equals("Lunch") || agenda.getType().equals("Reception")) {
                // Break-like types show a type-specific icon and the title in primaryColor; any
                // other non-"Agenda" type only hides the track list.
                break_image.setVisibility(View.VISIBLE);
                txt_break_name.setVisibility(View.VISIBLE);
                txt_break_name.setText(agenda.getTitle());
                txt_break_name.setTextColor(Color.parseColor(primaryColor));

                if (agenda.getType().equals("Break"))
                    break_image.setImageResource(R.drawable.ic_coffee_break);
                else if (agenda.getType().equals("Registration/Breakfast"))
                    break_image.setImageResource(R.drawable.ic_breakfast);
                else if (agenda.getType().equals("Lunch"))
                    break_image.setImageResource(R.drawable.ic_lunch);
                else if (agenda.getType().equals("Reception"))
                    break_image.setImageResource(R.drawable.ic_reception);
            }
        } else {
            // No groups: only the message is shown and the track list is hidden.
            titleText.setText("No Agenda Found.");
            agendaTrack.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
        // Runs for every page, empty or not; Color.parseColor throws IllegalArgumentException if
        // primaryColor cannot be parsed.
        headerBackground.setBackgroundColor(Color.parseColor(primaryColor));
        titleText.setTextColor(Color.parseColor(primaryColor));

    }

}
