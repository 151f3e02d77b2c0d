/*
 * Shows the details of one agenda item: its title, speakers, time range, track and description.
 * The agenda is loaded by the "agendaID" extra, while the speaker text and colour come straight
 * from the "speakerList" and "primaryColor" extras. onResume colours the action bar to match the
 * content background. The home button and the back button both finish with the same transition
 * pair.
 */
package com.calvodex.meuserconf.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.widget.MeUserConfTextView;

import java.text.SimpleDateFormat;

public class PersonalAgendaDescActivity extends BaseActivity {

	private MeUserConfTextView title, speaker, time, track, description;
	private Agenda agenda;
	private LinearLayout contentLayout;
	private ScrollView descLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131361872);

		title = (MeUserConfTextView) findViewById(2131230768);
		speaker = (MeUserConfTextView) findViewById(2131230764);
		time = (MeUserConfTextView) findViewById(2131230765);
		track = (MeUserConfTextView) findViewById(2131230769);
		description = (MeUserConfTextView) findViewById(2131230759);
		descLayout = (ScrollView) findViewById(2131230802);

		contentLayout = (LinearLayout) findViewById(2131230794);

		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		String agendaId = getIntent().getExtras().getString("agendaID");

		agenda = getAgenda(agendaId);

		// Both times use a 12-hour clock, and only the end time gets the AM/PM marker. For
		// example, 9:30 to 11:00 in the morning prints as "09:30 - 11:00 AM".
		String startTime = new SimpleDateFormat("hh:mm").format(agenda.getStartTime());
		String endTime = new SimpleDateFormat("hh:mm a").format(agenda.getEndTime());
		title.setText(agenda.getTitle());
		String speaker_names = getIntent().getExtras().getString("speakerList");
		speaker.setText(speaker_names);
		// An empty speaker string hides the view, so no blank line is left where the speakers
		// would be.
		if (speaker_names.equals(""))
			speaker.setVisibility(View.GONE);
		else
			speaker.setVisibility(View.VISIBLE);
		time.setText(startTime + " - " + endTime);
		track.setText("Track " + agenda.getTrack());

		description.setText(agenda.getDescription());

		// An empty description is replaced by a centred placeholder text.
		if (agenda.getDescription().equals("")) {
			description.setText("Description not available");
			description.setGravity(Gravity.CENTER);
		}

		contentLayout.setBackgroundColor(Color.parseColor(getIntent()
        .getExtras().getString("primaryColor")));
	}

  @Override  
  protected void onResume() 
  { 
    super.onResume(); 
  	// The bar is reapplied on every resume. It uses the same primaryColor as the content layout,
  	// with an empty title, zero elevation and no hide offset.
  	getSupportActionBar().setBackgroundDrawable(
        new ColorDrawable(Color.parseColor(getIntent()
                .getExtras().getString("primaryColor")))); 
    getSupportActionBar().setTitle("");
    getSupportActionBar().setElevation(0);
    getSupportActionBar().setHideOffset(0); 
  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(2130771997,
						2130771994);
				// Returning true consumes the event, so the superclass handler does not run as
				// well.
				return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(2130771997,
				2130771994);
	}

}
