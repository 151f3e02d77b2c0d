/*
 * Shows one agenda item from an event's webinar schedule and lets the user step to the previous or
 * next item. onCreate finds the event and the starting agenda from the "eventId" and "agendaId"
 * extras. It then fetches all of the event's agenda items, ordered by start time and then track,
 * and stores the start item's position in currentIndex. setData fills the screen from an Agenda,
 * setVideoPlayer builds an embedded player once the view is laid out, and setNextPrevBtn enables
 * the arrows from currentIndex. A single onClick handles registration, stepping, the external
 * video and the presentation link.
 */
package com.calvodex.meuserconf.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.utils.DateUtils;
import com.calvodex.meuserconf.utils.DisplayUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WebinarDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Looked up once in onCreate. Its name filters agendaList, and its start date gives the date
     * line for every item.
     */
    Event event = null;
    /**
     * Position of the shown item in agendaList. It stays -1 if the starting agenda is not found
     * there. In that case previous is enabled but does nothing, and next moves to index 0.
     */
    private int currentIndex = -1;
    private List<Agenda> agendaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_webinar);
        setActionBar();
        try {
            // If the query matches nothing, get(0) throws IndexOutOfBoundsException. The catch
            // handles it and leaves the field null.
            event = getHelper().getEventDao().queryForEq("ID", getIntent().getStringExtra("eventId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Agenda agenda = null;
        try {
            agenda = getHelper().getAgendaDao().queryForEq("ID", getIntent().getStringExtra("agendaId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        agendaList = new ArrayList<Agenda>();
        try {
            // Items with the same start time are stepped through in track order. The event column
            // is matched against the event's name, not its ID.
            agendaList = getHelper().getAgendaDao().queryBuilder().orderBy("startTime", true).orderBy("track",true).where().eq("event",event.getName()).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A linear scan compares IDs. The loop does not stop at a match, so with duplicate IDs the
        // last match wins.
        for (int i = 0; i < agendaList.size();i++) {
            if (agendaList.get(i).getID().equals(agenda.getID()))
                currentIndex = i;
        }
        setData(agenda);
        setNextPrevBtn();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return true;
    }

    private void setNextPrevBtn() {
        // For example, with three items, index 0 disables previous, index 2 disables next, and
        // index 1 enables both. A single-item list disables both.
        if (currentIndex != 0) {
            setEnablesBtn(R.id.previous, true);
        }
        else
            setEnablesBtn(R.id.previous, false);
        if (currentIndex != agendaList.size() - 1) {
            setEnablesBtn(R.id.next, true);
        }
        else
            setEnablesBtn(R.id.next, false);
    }
    private void setEnablesBtn(int btnId, boolean isEnable) {
        // Disabling sets the accent colour and drops the listener. Enabling sets white and sends
        // clicks to this activity's onClick.
        if (!isEnable) {
            ((TextView) findViewById(btnId)).setTextColor(getResources().getColor(R.color.accentColor));
            ((TextView) findViewById(btnId)).setOnClickListener(null);
        }
        else {
            ((TextView) findViewById(btnId)).setTextColor(getResources().getColor(R.color.colorWhite));
            ((TextView) findViewById(btnId)).setOnClickListener(this);
        }
    }

    /**
     * Every field is rewritten on each call, because the same views are reused when stepping
     * between items.
     */
    private void setData(Agenda agenda) {
        Calendar calendar = Calendar.getInstance();
        // The date comes from the event's start date and only the two times come from the item. So
        // every item shows the event date on one line and its own start - end times below it.
        calendar.setTime(event.getStartDate());
        ((TextView) findViewById(R.id.date)).setText(DateUtils.getCurrentDateInSpecificFormat(calendar)+"\n"+DateUtils.getTimeAsString(agenda.getStartTime())+" - "+DateUtils.getTimeAsString(agenda.getEndTime()));
        ((TextView) findViewById(R.id.title)).setText(agenda.getTitle());
        findViewById(R.id.btn_register).setOnClickListener(this);
        String spkrId = agenda.getSpeakers();
        // Cleared first, so an item without a known first speaker shows none rather than the
        // previous item's.
        ((TextView)findViewById(R.id.speakerName)).setText("");
        ((TextView)findViewById(R.id.designation)).setText("");
        if (!TextUtils.isEmpty(spkrId)) {
            // The comma-separated IDs are split with no trimming. A failed lookup adds null, so
            // the list keeps the order of the split. Only the first entry is displayed.
            String[] speakerIds = spkrId.split(",");
            List<Speaker> speakers = new ArrayList<Speaker>();
            for (String speakerId : speakerIds) {
                Speaker speaker = null;
                try {
                    speaker = getHelper().getSpeakerDao().queryForEq("ID", speakerId).get(0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                speakers.add(speaker);
            }
            if (speakers.get(0) != null) {
                ((TextView)findViewById(R.id.speakerName)).setText(speakers.get(0).getName());
                ((TextView)findViewById(R.id.designation)).setText(speakers.get(0).getDesignation());
            }
        }
        // TextUtils.isEmpty treats null and "" alike, so either one hides the whole details
        // section.
        if (!TextUtils.isEmpty(agenda.getDescription())) {
            findViewById(R.id.details).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.description)).setText(agenda.getDescription());
        }
        else {
            findViewById(R.id.details).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(agenda.getPresentationKey())) {
            findViewById(R.id.accessPresentation).setVisibility(View.VISIBLE);
            findViewById(R.id.accessPresentation).setOnClickListener(this);
            // The key is stored in the view's tag so that onClick builds the link for whichever
            // item is currently shown.
            findViewById(R.id.accessPresentation).setTag(agenda.getPresentationKey());
        }
        else {
            findViewById(R.id.accessPresentation).setVisibility(View.GONE);
        }
        setVideoPlayer(agenda);
    }

    private void setVideoPlayer(final Agenda agenda) {
        WebView myWebView = (WebView) findViewById(R.id.player);
        findViewById(R.id.container).setOnClickListener(this);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // INVISIBLE keeps the container in layout, unlike GONE, while the player waits for its
        // layout callback.
        findViewById(R.id.videoContainer).setVisibility(View.INVISIBLE);
        // The embedded player is sized from the WebView's laid-out dimensions
        myWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, on the player's layout that follows setData, so a later layout or
                // item does not reload it. The iframe size is taken from the view's current width
                // and height.
                v.removeOnLayoutChangeListener(this);
                // An empty video URL hides the container. Otherwise an iframe page is built from
                // the view's width and height, each passed through DisplayUtil.convertPixelsToDp,
                // with the video ID appended to the embed path.
                if (!TextUtils.isEmpty(agenda.getVideoUrl())) {
                    findViewById(R.id.videoContainer).setVisibility(View.VISIBLE);
                    String data = "<html><body style='margin:0px;padding:0px;'><script type='text/javascript' src='http://www.youtube.com/iframe_api'></script><script type='text/javascript'>" +
                            "function onYouTubeIframeAPIReady()  {  ytplayer=new YT.Player('playerId',{events:{onReady:onPlayerReady}})}" +
                            "function onPlayerReady(a)  {  }     </script><iframe id='playerId' type='text/html' width='" +
                            DisplayUtil.convertPixelsToDp(v.getWidth(), WebinarDetailActivity.this) +
                            "' height='" + DisplayUtil.convertPixelsToDp(v.getHeight(), WebinarDetailActivity.this) +
                            "' src='http://www.youtube.com/embed/" + agenda.getVideoUrl() + "?enablejsapi=1&rel=0&playsinline=1&autoplay=1' frameborder='0'></body></html>";
                    // The page is loaded from a string, so the external script and iframe sources
                    // are fetched when it renders.
                    myWebView.loadData(data, "text/html", "utf-8");
                    // The container's tag holds the video ID that a tap on it opens outside the
                    // app.
                    findViewById(R.id.container).setTag(agenda.getVideoUrl());
                }
                else {
                    findViewById(R.id.videoContainer).setVisibility(View.GONE);
                }
            }
        });
        // Forces a layout pass so that the newly added listener runs for this item, even when the
        // view's size has not changed.
        myWebView.requestLayout();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);

    }

    private void setActionBar() {
        Drawable back= getResources().getDrawable(R.drawable.material_ic_menu_arrow_back_24dp);
        if (back != null) {
            back.setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(back);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primaryColor)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.custom_action_bar, null);
        getSupportActionBar().setCustomView(customView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register : {
                Intent regPage = new Intent(this, RegistrationActivity.class);
                // Registration is for the whole event, so the event's ID is passed rather than the
                // agenda item's.
                regPage.putExtra("eventID",event.getID());
                startActivity(regPage);
                overridePendingTransition(R.anim.slide_in_left_faster, R.anim.slide_out_right_faster);
                break;
            }
            case R.id.previous : {
                // These bounds checks repeat those in setNextPrevBtn, so a click can never step
                // past either end of agendaList.
                if (currentIndex > 0) {
                    currentIndex--;
                    setData(agendaList.get(currentIndex));
                    setNextPrevBtn();
                }
                break;
            }
            case R.id.next : {
                if (currentIndex != agendaList.size() - 1) {
                    currentIndex++;
                    setData(agendaList.get(currentIndex));
                    setNextPrevBtn();
                }
                break;
            }
            case R.id.container : {
                try {
                // Builds a watch URL from the tagged video ID and hands it to any app that can
                // view it. If none can, a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + v.getTag().toString())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this,"Can't Play Video",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.accessPresentation : {
                // The tag is appended as the path of the presentation site's URL. If no app can
                // open it, the exception is swallowed and nothing happens.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse( "https://attend.zoho.com/" + v.getTag()));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
                break;
            }
        }
    }
}
