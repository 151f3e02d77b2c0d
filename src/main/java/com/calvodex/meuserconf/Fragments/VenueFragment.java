/*
 * Shows an event's venue text with tappable links and a button that starts Google Maps navigation
 * to the venue. onCreateView looks up the event in the hosting BaseActivity by the "eventID"
 * argument and keeps it for the click handler. openDirections builds a google.navigation uri, ties
 * the intent to the Maps package, and starts it only when isGoogleMapsInstalled finds that
 * package; otherwise it shows a toast.
 */
package com.calvodex.meuserconf.Fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.BaseActivity;
import com.calvodex.meuserconf.models.Event;

/**
 * The Venue tab of AgendaActivity: the event's venue text and a get-directions button that opens
 * Google Maps, as EventHomeActivity's venue view does. The arguments carry the event's "eventID".
 */
public class VenueFragment extends Fragment {

    /**
     * Set in onCreateView and read by openDirections on each click.
     */
    private Event event;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View venue = inflater.inflate(R.layout.venue_vew, container, false);
        // The host must be a BaseActivity and the fragment must have arguments, or this line
        // throws.
        event = ((BaseActivity) getActivity()).getEvent(getArguments().getString("eventID"));

        TextView venueDetail = (TextView) venue.findViewById(R.id.venue_detail);
        venueDetail.setText(event.getVenueDetail());
        // Without a LinkMovementMethod, links in the venue text would not respond to taps.
        venueDetail.setMovementMethod(LinkMovementMethod.getInstance());
        venue.findViewById(R.id.get_directions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDirections();
            }
        });
        return venue;
    }

    /**
     * Navigates to the coordinates, or to the venue text when either coordinate is empty.
     */
    private void openDirections() {
        Uri gmmIntentUri;
        // TextUtils.isEmpty also treats null as empty; for example "12.97" and "77.59" give
        // "google.navigation:q=12.97,77.59".
        if (TextUtils.isEmpty(event.getLatitude()) || TextUtils.isEmpty(event.getLongitude())) {
            gmmIntentUri = Uri.parse("google.navigation:q=" + event.getVenueDetail());
        } else {
            gmmIntentUri = Uri.parse("google.navigation:q=" + event.getLatitude() + "," + event.getLongitude());
        }
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // With the package set, only the Maps app can handle the intent.
        mapIntent.setPackage("com.google.android.apps.maps");
        // Checked first because starting an intent tied to a package that is not installed throws
        // ActivityNotFoundException.
        if (isGoogleMapsInstalled()) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(getActivity(), "Google Maps app note found", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isGoogleMapsInstalled() {
        try {
            // Only whether this throws matters; the returned info is not used.
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
