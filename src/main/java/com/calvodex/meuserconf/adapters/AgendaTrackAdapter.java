/*
 * Lists the agendas (tracks) of one agenda group as rows inside a pager page, and also drives that
 * page's detail panel. Each row shows "Track n", the title and an add button whose icon comes from
 * the personal agenda IDs stored through PrefUtil. Tapping a row that has a description copies its
 * title, description and speaker names into views found under agendaView. The tap also points the
 * page's add-to-agenda layout at that track, records its ID in agendaID and flips the page's
 * ViewFlipper forward. Saving, from the row button or from the panel layout, calls
 * PrefUtil.savePersonalAgenda with the track's ID, start time, key and eventID.
 */
package com.calvodex.meuserconf.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.utils.CommonUtils;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.util.ArrayList;
import java.util.List;

public class AgendaTrackAdapter extends BaseAdapter {
    Context context;
    List<Agenda> agendaList;
    /**
     * Root of the page that owns this list. Every detail-panel view is looked up under it, so it
     * must contain the panel, add button and ViewFlipper ids.
     */
    View agendaView;
    String eventID;
    /**
     * ID of the last tapped row that has a description; set only by the row click handler.
     */
    String agendaID;

    public AgendaTrackAdapter (Context context, View agendaView, String eventID, List<Agenda> agendaList) {
        this.context = context;
        this.agendaList = agendaList;
        this.agendaView = agendaView;
        this.eventID = eventID;
    }

    @Override
    public int getCount() {
        // One row per agenda in the group.
        return agendaList.size();
    }

    @Override
    public Object getItem(int i) {
        return agendaList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids follow positions rather than agendas.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.list_item_agenda_short_details, parent, false);
            holder.container = (LinearLayout) convertView.findViewById(R.id.container);
            holder.trackId = (TextView) convertView.findViewById(R.id.track_id);
            holder.trackName = (TextView) convertView.findViewById(R.id.track_name);
            holder.addToAgenda = (ImageButton) convertView.findViewById(R.id.addToAgenda);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // These widgets belong to the page, not to the row, so every row's click handler writes
        // into the same three views.
        final ImageView add_btn = (ImageView) agendaView.findViewById(R.id.add_btn);
        final MeUserConfTextView addAgenda = (MeUserConfTextView) agendaView.findViewById(R.id.addAgenda);
        final LinearLayout addAgendaLayout = (LinearLayout) agendaView.findViewById(R.id.addAgendaLayout);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with a null description ignore taps; an empty description still opens the
                // panel, with a centered placeholder text.
                if (agendaList.get(position).getDescription() != null) {
                    setAgendaID(agendaList.get(position).getID());

                    // Sets the panel's add control for the tapped track, replacing the state
                    // AgendaPagerAdapter derived from the group's first agenda.
                    if (new PrefUtil(context).getPersonalAgendaIds() != null &&
                            new PrefUtil(context).getPersonalAgendaIds().size() != 0) {
                        if (new PrefUtil(context).getPersonalAgendaIds().contains(agendaList.get(position).getID())) {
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

                    MeUserConfTextView titleText = (MeUserConfTextView) agendaView.findViewById(R.id.txt_agenda_name);
                    titleText.setText(agendaList.get(position).getTitle());

                    MeUserConfTextView descriptionText =
                            (MeUserConfTextView) agendaView.findViewById(R.id.txt_agenda_description);
                    if (agendaList.get(position).getDescription().equals(""))  {
                        descriptionText.setText("Description not available");
                        descriptionText.setGravity(Gravity.CENTER);
                    } else {
                        descriptionText.setText(agendaList.get(position).getDescription());
                        descriptionText.setGravity(Gravity.TOP | Gravity.START);
                    }

                    MeUserConfTextView agendaTitle =
                            (MeUserConfTextView) agendaView.findViewById(R.id.agenda_title);
                    agendaTitle.setText(agendaList.get(position).getTitle());

                    LayoutInflater inflater = LayoutInflater.from(context);
                    if (agendaList.get(position).getSpeakers().length() > 0) {

                        List<Speaker> speakerList = new ArrayList<Speaker>();
                        String speakerIDs = agendaList.get(position).getSpeakers();
                        if(speakerIDs.length() > 0) {
                            // Requires the context to be an AgendaActivity, which turns the
                            // speaker IDs into Speaker objects; any other Context fails here with
                            // ClassCastException.
                            speakerList = ((AgendaActivity)context).loadSpeakerList
                                    (CommonUtils.getStringArray(speakerIDs));
                        }

                        // Joins the speaker names with ", ": speakers A and B give "A, B", a
                        // single speaker gives just the name, and no resolved speakers leave the
                        // heading empty.
                        String heading = "";
                        for (int i = 0; i < speakerList.size(); i++) {
                            if (i == 0)
                                heading = speakerList.get(i).getName();
                            else {
                                heading = heading.concat(", " + speakerList.get(i).getName());
                            }

                        }
                        // The speaker text and its companion view appear only when at least one
                        // name was resolved; otherwise both are hidden, the same as for an agenda
                        // without speaker IDs.
                        if (!TextUtils.isEmpty(heading)) {
                            MeUserConfTextView txt_time_break =
                                    (MeUserConfTextView) agendaView.findViewById(R.id.txt_time_break);
                            txt_time_break.setVisibility(View.VISIBLE);
                            MeUserConfTextView txt_similar_speaker =
                                    (MeUserConfTextView) agendaView.findViewById(R.id.txt_similar_speaker);
                            txt_similar_speaker.setVisibility(View.VISIBLE);
                            txt_similar_speaker.setText(heading);
                        } else {
                            MeUserConfTextView txt_time_break =
                                    (MeUserConfTextView) agendaView.findViewById(R.id.txt_time_break);
                            txt_time_break.setVisibility(View.GONE);
                            MeUserConfTextView txt_similar_speaker =
                                    (MeUserConfTextView) agendaView.findViewById(R.id.txt_similar_speaker);
                            txt_similar_speaker.setVisibility(View.GONE);
                        }
                    } else {
                        MeUserConfTextView txt_time_break =
                                (MeUserConfTextView) agendaView.findViewById(R.id.txt_time_break);
                        txt_time_break.setVisibility(View.GONE);
                        MeUserConfTextView txt_similar_speaker =
                                (MeUserConfTextView) agendaView.findViewById(R.id.txt_similar_speaker);
                        txt_similar_speaker.setVisibility(View.GONE);
                    }

                    // Replaces the panel's add listener on each tap so that it saves the track
                    // opened last. After saving, the panel shows the check, and
                    // notifyDataSetChanged reruns getView so that row's button also turns into the
                    // check.
                    addAgendaLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new PrefUtil(context).savePersonalAgenda
                                    (context, agendaList.get(position).getID(), agendaList.get(position)
                                            .getStartTime(), agendaList.get(position).getKey(), eventID);
                            addAgenda.setText(context.getResources().getString(R.string.added_to_my_agenda));
                            add_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check_purple));
                            addAgendaLayout.setClickable(false);
                            notifyDataSetChanged();
                        }
                    });

                    // Moves to the ViewFlipper's next child, which the page's back button and
                    // description tap undo with showPrevious.
                    ViewFlipper viewFlipper = (ViewFlipper) agendaView.findViewById(R.id.vf_agenda_view);
                    if (viewFlipper != null) {
                        viewFlipper.setInAnimation(context, R.anim.slide_in_left);
                        viewFlipper.setOutAnimation(context, R.anim.slide_out_right);
                        viewFlipper.showNext();
                    }
                }
            }
        });

        // Track numbers are 1-based: position 0 reads "Track 1".
        holder.trackId.setText("Track "+ (position + 1));
        holder.trackName.setText(agendaList.get(position).getTitle());

        // Saves directly from the row, shows a toast and disables the button. This path does not
        // call notifyDataSetChanged; the next getView derives the icon again from the saved IDs.
        holder.addToAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new PrefUtil(context).savePersonalAgenda(context, agendaList.get(position).getID(),
                        agendaList.get(position).getStartTime(), agendaList.get(position).getKey(), eventID);
                holder.addToAgenda.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_check_purple));
                Toast.makeText(context, R.string.added_to_my_agenda, Toast.LENGTH_SHORT).show();
                holder.addToAgenda.setClickable(false);
            }
        });

        // Icon and clickability come from the saved IDs on every bind, so a recycled row never
        // keeps another track's check. Null or empty saved IDs count as not added.
        if (new PrefUtil(context).getPersonalAgendaIds() != null &&
                new PrefUtil(context).getPersonalAgendaIds().size() != 0 &&
                new PrefUtil(context).getPersonalAgendaIds().contains(agendaList.get(position).getID())) {
            holder.addToAgenda.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_check_purple));
            holder.addToAgenda.setClickable(false);
        } else {
            holder.addToAgenda.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.ic_add_to_my_agenda));
            holder.addToAgenda.setClickable(true);
        }
        return convertView;
    }

    /**
     * Caches a row's child views, stored in the row's tag.
     */
    private class ViewHolder {
        LinearLayout container;
        TextView trackId, trackName;
        ImageButton addToAgenda;
    }
    /**
     * Returns null until a row with a description has been tapped.
     */
    public String getAgendaID() {
        return agendaID;
    }

    public void setAgendaID(String agendaID) {
        this.agendaID = agendaID;
    }
}
