/*
 * Feeds a sticky-header list with an event's agendas: each row shows the start and end times and
 * the title, and each header shows the agenda's startTimeString. The list decides which rows share
 * a header by comparing the ids from getHeaderId, so labels that parse to the same number share
 * one header. Both row and header views are reused when the list hands back a recycled view.
 */
package com.calvodex.meuserconf.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.utils.DateUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Lists an event's agendas with their time and title, under sticky headers holding each agenda's
 * "Day N" label (its startTimeString).
 */
public class AgendaListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final LayoutInflater inflater;
    /**
     * Kept as given; positions index straight into it.
     */
    private List<Agenda> agendaList;

    public AgendaListAdapter(Context context, List<Agenda> agendaList) {
        this.inflater = LayoutInflater.from(context);
        this.agendaList = agendaList;
    }

    @Override
    public int getCount() {
        return agendaList.size();
    }

    @Override
    public Agenda getItem(int position) {
        return agendaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflated when no recycled row is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.agenda_list_item, parent, false);
        }
        Agenda agenda = getItem(position);
        ((TextView) convertView.findViewById(R.id.agenda_time)).setText(
                DateUtils.getTimeAsString(agenda.getStartTime()) + " - " + DateUtils.getTimeAsString(agenda.getEndTime()));
        ((TextView) convertView.findViewById(R.id.agenda_item_title)).setText(agenda.getTitle());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Header views are recycled the same way as rows.
            convertView = inflater.inflate(R.layout.agenda_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.lbtime)).setText(getItem(position).getStartTimeString());
        return convertView;
    }

    /**
     * Agendas with the same label share a header: "Day 3" gives 3, any other label its hash.
     */
    @Override
    public long getHeaderId(int position) {
        // Null gives 0, the same id as "Day 0".
        String label = getItem(position).getStartTimeString();
        if (label == null) {
            return 0;
        }
        try {
            // For example "Day 3" becomes " 3", then "3", then 3; a label such as "Keynote" throws
            // and falls back to its hash code.
            return Long.parseLong(label.replace("Day", "").trim());
        } catch (NumberFormatException e) {
            return label.hashCode();
        }
    }
}
