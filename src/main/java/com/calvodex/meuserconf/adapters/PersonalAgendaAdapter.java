/*
 * Feeds a sticky-header list with the personal agenda, grouped by day. The constructor reads
 * "eventID" from the hosting PersonalAgendaActivity's intent and loads that event. It then builds
 * two arrays: mSections, one "MMM dd" label per event day, and sectionIndices, the first list
 * position of each day. Both expect the list to be sorted by start time. Each row shows the time
 * range, the title in the event's primary colour, and the speaker names loaded through
 * DatabaseHelper. Tapping a row opens the detail screen. A confirmed long press deletes the item
 * through PrefUtil and then calls remove, which records the deletion, swaps in the empty view when
 * needed and recomputes sectionIndices.
 */
package com.calvodex.meuserconf.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.PersonalAgendaActivity;
import com.calvodex.meuserconf.activities.PersonalAgendaDescActivity;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.utils.CommonUtils;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.calvodex.meuserconf.widget.MeUserConfTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/*
 * This class defines the adapter used for displaying personal agenda
 */
public class PersonalAgendaAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {

    /**
     * One "dd-MM-yyyy HH:mm,track" string per row removed through remove, read back via
     * getDeletedItems.
     */
    ArrayList<String> deletedItems = new ArrayList<String>();
    ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private Context context;
    private List<Agenda> myAgenda;
    /**
     * Both arrays stay null if the list was empty at construction, and the section methods read
     * them without a null check.
     */
    private String[] mSections;
    private int[] sectionIndices;
    SimpleDateFormat printFormat = new SimpleDateFormat("MMM dd");
    DatabaseHelper helper;
    Event event;
    
    
    public PersonalAgendaAdapter(Context context, List<Agenda> agendaList, Bundle bundle, DatabaseHelper helper) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        myAgenda = agendaList;
        this.helper = helper;
        
        // The context must be a PersonalAgendaActivity whose intent has extras, or this cast or
        // lookup fails.
        String strEventId = ((PersonalAgendaActivity)context).getIntent().getExtras().getString("eventID");
        event = ((PersonalAgendaActivity)context).getEvent(strEventId);

        // getSectionIndices reads item 0, so both arrays are only built for a non-empty list.
        if (myAgenda.size() > 0) {
            sectionIndices = getSectionIndices();
            mSections = getDateSections();
        }
    }


    /**
     * Each label is the event start plus i days; every branch adds i, since i==0 adds nothing and
     * the last adds count-1. With count 3 the labels are start, start+1 and start+2.
     */
    private String[] getDateSections() {
        String[] sections;
        Calendar cal = Calendar.getInstance();

        Date minDate = event.getStartDate();

        int count = CommonUtils.getDaysCount(event.getStartDate(), event.getEndDate());
        sections = new String[count];
        for (int i = 0; i < count; i++) {
            cal.setTime(minDate);
            if (i == 0) {
                sections[i] = printFormat.format(cal.getTime());
            } else if (i == count - 1) {
                cal.add(Calendar.DAY_OF_MONTH, count - 1);
                sections[i] = printFormat.format(cal.getTime());
            } else {
                cal.add(Calendar.DAY_OF_MONTH, i);
                sections[i] = printFormat.format(cal.getTime());
            }
        }
        return sections;
    }

    /**
     * Starts a new section wherever the day-of-month string changes from the previous item. Items
     * on days 03, 03, 04, 04, 05 give [0, 2, 4]. Only "dd" is compared, so consecutive items on
     * the same day number in different months stay in one section.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<>();
        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String lastHeader = formatter.format(myAgenda.get(0).getStartTime());

        sectionIndices.add(0);
        for (int i = 1; i < myAgenda.size(); i++) {
            String startHeader = formatter.format(myAgenda.get(i).getStartTime());
            if (!startHeader.equals(lastHeader)) {
                sectionIndices.add(i);
                lastHeader = startHeader;
            }
        }

        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    @Override
    public int getCount() {
        return myAgenda.size();
    }

    @Override
    public Agenda getItem(int position) {
        return myAgenda.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	/*
	 * Loads the time, session name and speakers of an agenda item
	 * Session name is colored with the event's primary color
	 * A long press offers to remove the item from the personal agenda
	 */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String speakerList = "";
        ViewHolder holder = null;
        // The 12-hour start has no AM/PM marker and the end has one, giving for example "09:30 -
        // 10:15 AM".
        SimpleDateFormat startTimeFormat = new SimpleDateFormat("hh:mm");
        SimpleDateFormat endTimeFormat = new SimpleDateFormat("hh:mm a");
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.personal_agenda_list_row, parent, false);
            if (convertView != null){
                holder.time = (MeUserConfTextView) convertView
                        .findViewById(R.id.time);
                holder.title = (MeUserConfTextView) convertView
                        .findViewById(R.id.sessionName);
                holder.name = (MeUserConfTextView) convertView
                        .findViewById(2131230900);
                convertView.setTag(holder);
            }

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Agenda anAgenda = getItem(position);

        holder.time.setText(startTimeFormat.format(anAgenda.getStartTime()) + " - " + endTimeFormat.format(anAgenda.getEndTime()));
        holder.title.setText(getItem(position).getTitle());
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not
        // parseable.
        holder.title.setTextColor(Color.parseColor(event.getPrimaryColor()));
        // Speakers are stored as one string; "[]" means none, and the speaker line is hidden.
        if (!getItem(position).getSpeakers().equals("[]")) {

            if (anAgenda.getSpeakers().length() > 0) {
                List<Speaker> speakers = new ArrayList<Speaker>();
                // A recycled row may come from an item whose speaker line was hidden.
                holder.name.setVisibility(View.VISIBLE);

                if (anAgenda.getSpeakers().length() > 0) {
                    // CommonUtils turns the stored string into ids, which are then resolved
                    // against the database.
                    String[] speakerArray = CommonUtils.getStringArray(anAgenda
                            .getSpeakers());
                    speakers = loadSpeakerList(context, speakerArray);
                } else {
                    holder.name.setVisibility(View.GONE);
                }

                // The first name replaces any text left from a recycled row and later names are
                // appended, while speakerList builds the same text for the detail screen.
                for (int i = 0; i < speakers.size(); i++) {
                    if (i == 0) {
                        holder.name.setText(speakers.get(i).getName());
                        speakerList = speakers.get(i).getName();
                        holder.name
                                .setTextColor(context.getResources().getColor(2131034176));
                    } else {
                        holder.name.append(", " + speakers.get(i).getName());
                        speakerList = speakerList.concat(", " + speakers.get(i).getName());
                    }
                }

            } else
                holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.GONE);
        }

        if (convertView != null) {
            // Copied into a final local so the click listener can capture it.
            final String speakerNames = speakerList;
           
            
            // Listeners are replaced on every bind so the captured anAgenda always matches the
            // row's current item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PersonalAgendaDescActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("agendaID", anAgenda.getID());
                    bundle.putString("speakerList", speakerNames);
                    bundle.putString("primaryColor", event.getPrimaryColor());
                    i.putExtras(bundle);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(i);
                }
            });

           // Inside the anonymous listeners this refers to the listener, so the adapter is
           // captured here.
           final PersonalAgendaAdapter adapter = this;
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(context)
                            .setTitle("Delete Agenda")
                            .setMessage("Are you sure want to delete?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrefUtil preferenceObj = new PrefUtil(context);
                                    // The deletion is stored in preferences first, and then remove
                                    // updates the in-memory list and the screen.
                                    preferenceObj.deletePersonalAgenda(context, anAgenda.getID(), anAgenda.getStartTime(), anAgenda.getKey(), event.getID());
                                    adapter.remove(position);
                                    Toast.makeText(context, "Removed from agenda", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("No", null);
                    adb.show();
                    // Returning true consumes the long press so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.agenda_header, parent, false);
            if (convertView != null){
                holder.text1 = (TextView) convertView.findViewById(R.id.lbtime);
                convertView.setTag(holder);
            }

        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header shows the item's own start day, in the same format as the section labels.
        String headerText = printFormat.format(myAgenda.get(position).getStartTime());
        holder.text1.setText(headerText);
        return convertView;
    }

    /**
     * The header id is the index of the day section matching the item's start date.
     */
    @Override
    public long getHeaderId(int position) {
        // Returns the index of the first day label contained in the item's label, so an item on
        // the event's second day gets header id 1. Items matching no label, or any item when
        // mSections is null, also get 1.
        if (mSections != null) {
            for (int i = 0; i < mSections.length; i++) {
                String content = printFormat.format(myAgenda.get(position).getStartTime());
                if (content.contains(mSections[i])) {
                    return i;
                }
            }
        }
        return 1;
    }

    class HeaderViewHolder {
        TextView text1;
    }

    public class ViewHolder {

        MeUserConfTextView time;
        MeUserConfTextView title;
        MeUserConfTextView name;
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the requested section into the range of sectionIndices before searching.
        if (section >= sectionIndices.length) {
            section = sectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        // Returns the first item whose day label matches: section 0 compares with the event start,
        // and the others with mSections. If no item falls on that day, it falls back to
        // sectionIndices[section].
        for (int i = 0; i < getCount(); i++) {
            if (section == 0) {
                String content = printFormat.format(myAgenda.get(i).getStartTime());
                String sectionVal = printFormat.format(event.getStartDate());
                if (content.equals(sectionVal)) {
                    return i;
                }
            } else {
                String content = printFormat.format(myAgenda.get(i).getStartTime());
                String sectionVal = mSections[section];
                if (content.equals(sectionVal)) {
                    return i;
                }
            }
        }
        return sectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Finds the first section start beyond position and returns the section before it. With
        // indices [0, 2, 5], position 3 stops at 5 and returns 1, and position 6 returns the last
        // section, 2.
        for (int i = 0; i < sectionIndices.length; i++) {
            if (position < sectionIndices[i]) {
                return i - 1;
            }
        }
        return sectionIndices.length - 1;
    }

    @Override
    public Object[] getSections() {

        // Hands out a copy, so callers cannot change mSections.
        String[] sections = new String[mSections.length];
        for (int i = 0; i < mSections.length; i++) {
            sections[i] = mSections[i];
        }

        return sections;
    }


    /**
     * This method loads the speaker list based on the array of speaker IDs.
     *
     * @param aContext           Current Context
     * @param speakerIds : Array of speaker IDs to be loaded
     */
    private List<Speaker> loadSpeakerList(Context aContext, String[] speakerIds) {

        List<Speaker> speakers = new ArrayList<Speaker>();

        try {
            // Queries each id separately, so ordering by name applies only within one id's results
            // and the overall order follows speakerIds. On SQLException the speakers loaded so far
            // are returned.
            for (String item : speakerIds) {
                if (item != null) {

                    // query for all speakers with the given id, ordered by name
                    speakers.addAll(helper.getSpeakerDao().queryBuilder()
                            .orderBy("name", true).where().eq("id", item).query());

                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return speakers;

    }

    public void remove(int position) {
        // Recorded before the removal because the item is gone afterwards; later positions shift
        // down by one.
        deletedItems.add(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(myAgenda.get(position).getStartTime()) + "," + myAgenda.get(position).getTrack());
    	myAgenda.remove(position);
    	// mSections depends only on the event dates, so only sectionIndices is recomputed when
    	// rows remain.
    	if(getCount() == 0)
        {
            ((Activity) context).findViewById(R.id.no_agenda).setVisibility(View.VISIBLE);
    		((Activity) context).findViewById(R.id.listLayout).setVisibility(View.GONE);
        }
    	else
        {
            // The day boundaries move with the removed row.
            sectionIndices = getSectionIndices();
    		((Activity) context).findViewById(R.id.no_agenda).setVisibility(View.GONE);
    		((Activity) context).findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
        }
        // Needed so the list redraws the rows and headers after the change.
        notifyDataSetChanged();
    }


    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<String> getDeletedItems() {
        return deletedItems;
    }
}
