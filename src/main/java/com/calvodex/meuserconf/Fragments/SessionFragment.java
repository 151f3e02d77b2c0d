package com.calvodex.meuserconf.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.BaseActivity;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

/**
 * The 1:1 Session tab of AgendaActivity: the event's one-to-one session page in a WebView, or the
 * unregistered layout when the event is over or has no session page, as SessionActivity does. The
 * arguments carry the event's "eventID".
 */
public class SessionFragment extends RegisterFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Event event = ((BaseActivity) getActivity()).getEvent(getArguments().getString("eventID"));
        String sessionUrl = event.getOne_one_session_url();

        if (event.isOver()) {
            return inflater.inflate(R.layout.activity_unregister_call, container, false);
        }
        if (sessionUrl == null || sessionUrl.isEmpty()) {
            View rootView = inflater.inflate(R.layout.activity_unregister_call, container, false);
            ((MeUserConfTextView) rootView.findViewById(R.id.text)).setText(R.string.no_one_on_one_session_available);
            return rootView;
        }
        return createPage(inflater, container, sessionUrl);
    }
}
