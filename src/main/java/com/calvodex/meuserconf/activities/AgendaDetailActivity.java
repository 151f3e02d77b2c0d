/*
 * Shows one agenda item of an event and lets the user step to the neighbouring items of the same
 * event. onCreate loads the event and the chosen agenda, then the event's agendas ordered by start
 * time and track, and records the chosen item's position in currentIndex. setData fills every view
 * from one agenda and ends with setVideoPlayer. setNextPrevBtn enables or greys out the previous
 * and next buttons from currentIndex. onClick handles the presentation, play, next and prev
 * buttons; next and prev move currentIndex by one and then repeat setData and setNextPrevBtn, so
 * the index and the shown item stay in step.
 */
package com.calvodex.meuserconf.activities;

import android.annotation.SuppressLint;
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
import java.util.List;

/**
 * Details Agenda Item Here
 *
 */

public class AgendaDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Position of the shown agenda in agendaList; it stays -1 when no list entry has the shown
     * agenda's ID.
     */
    private int currentIndex = -1;
    /**
     * Agendas of the same event in start-time then track order; next and prev walk through this
     * list.
     */
    private List<Agenda> agendaList = new ArrayList<>();

    /**
     * Expects "eventId" and "agendaId" string extras. Each is resolved to the first row with that
     * ID. A failed or empty lookup is caught by the RuntimeException handlers and leaves the value
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_detail);
        setActionBar();

        Event event = null;
        Agenda agenda = null;
        try {
           event = getHelper().getEventDao().queryForEq("ID",getIntent().getStringExtra("eventId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            agenda = getHelper().getAgendaDao().queryForEq("ID",getIntent().getStringExtra("agendaId")).get(0);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        agendaList = new ArrayList<>();
        try {
            // Agendas are matched by the event's name, not its ID, and ordered the same way as on
            // the list screen, so next and prev follow the order the list showed.
            agendaList = getHelper().getAgendaDao().queryBuilder().orderBy("startTime",true).orderBy("track",true).where().eq("event",event.getName()).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The scan does not stop at the first match, so if an ID appears twice the last position
        // wins.
        for (int i = 0; i < agendaList.size(); i++){
            if(agendaList.get(i).getID().equals(agenda.getID()))
                currentIndex = i;
        }

        setData(agenda);
        setNextPrevBtn();

    }

    /**
     * Prev is enabled unless the item is first, and next unless it is last. Example: with 5
     * agendas and currentIndex 4, prev is enabled and next is greyed out; with a single agenda at
     * index 0 both are disabled.
     */
    private void setNextPrevBtn() {
        if(currentIndex != 0){
            setEnablesBtn(R.id.prev_btn,true);
        }else{
            setEnablesBtn(R.id.prev_btn,false);
        }

        if(currentIndex != (agendaList.size() - 1))
            setEnablesBtn(R.id.next_btn,true);
        else
            setEnablesBtn(R.id.next_btn,false);
    }

    /**
     * Disabling greys the text and removes the click listener, so a disabled button cannot reach
     * onClick; enabling restores the icons colour and this activity as listener.
     */
    private void setEnablesBtn(int id,boolean isEnabled) {
        if(!isEnabled){
            ((TextView)findViewById(id)).setTextColor(getResources().getColor(R.color.txt_color_light));
            ((TextView)findViewById(id)).setOnClickListener(null);
        }else {
            ((TextView)findViewById(id)).setTextColor(getResources().getColor(R.color.icons));
            ((TextView)findViewById(id)).setOnClickListener(this);
        }
    }


    /**
     * Sets every field of the detail view from the given agenda, so calling it for another agenda
     * replaces what the previous one showed. The time line joins the start and end times, as
     * formatted by DateUtils.getTimeAsString, with " - ".
     */
    private void setData(Agenda agenda){

        ((TextView)findViewById(R.id.time)).setText(DateUtils.getTimeAsString(agenda.getStartTime())+" - "+DateUtils.getTimeAsString(agenda.getEndTime()));
        ((TextView)findViewById(R.id.det_agenda_item_title)).setText(agenda.getTitle());


        // getSpeakers holds speaker IDs separated by commas. Each ID is queried on its own, and
        // only the first speaker's name and designation are shown. They are cleared first, so an
        // agenda without a known first speaker shows none rather than the previous agenda's.
        String speakerIds = agenda.getSpeakers();
        List<Speaker> speakers;
        ((TextView)findViewById(R.id.agenda_item_speaker_name)).setText("");
        ((TextView)findViewById(R.id.agenda_item_sp_designation)).setText("");
        if(!TextUtils.isEmpty(speakerIds)){
            // Example: "12,7" gives two lookups, for "12" and "7". The parts are not trimmed, so
            // "12, 7" looks up " 7".
            String[] speakers_arr = speakerIds.split(",");
            speakers = new ArrayList<>();
            for(String speakerId  : speakers_arr){
                Speaker speaker =  null;
                try {
                  speaker= getHelper().getSpeakerDao().queryForEq("ID",speakerId).get(0);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }

                // If the lookup failed or found nothing, a null entry is added at this position.
                speakers.add(speaker);
            }

            if (speakers.get(0) != null) {
                ((TextView)findViewById(R.id.agenda_item_speaker_name)).setText(speakers.get(0).getName().trim());
                ((TextView)findViewById(R.id.agenda_item_sp_designation)).setText(speakers.get(0).getDesignation().trim());
            }
        }
        // The description section is made visible in both branches; an empty description shows the
        // fixed text "No Description.".
        if(!TextUtils.isEmpty(agenda.getDescription())){
            findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.det_agenda_item_desc)).setText(agenda.getDescription());
        }else
        {
            findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.det_agenda_item_desc)).setText("No Description.");
        }
        // The presentation key is stored as the button's tag, and onClick appends it to the
        // presentation page address. Without a key the button is GONE and takes no space.
        if(!TextUtils.isEmpty(agenda.getPresentationKey())){
            findViewById(R.id.btn_presentation).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_presentation).setOnClickListener(this);
            findViewById(R.id.btn_presentation).setTag(agenda.getPresentationKey());
        }else{
            findViewById(R.id.btn_presentation).setVisibility(View.GONE);
        }
        // Video setup runs last and is deferred until the web view's next layout.
        setVideoPlayer(agenda);

    }

    /**
     * Builds an HTML page that embeds the agenda's video through the YouTube IFrame API and loads
     * it into the web view. JavaScript is enabled because the page loads that API script. The
     * video frame is INVISIBLE, keeping its space, until the layout listener shows it or removes
     * it. The requestLayout at the end asks for a layout pass, so the listener fires even if the
     * view's size has not changed.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setVideoPlayer(final  Agenda agenda) {

        final WebView myWebView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.play_btn).setOnClickListener(this);

        myWebView.getSettings().setJavaScriptEnabled(true);

        findViewById(R.id.frame_layout_video).setVisibility(View.INVISIBLE);
        // The embedded player is sized from the web view's laid-out dimensions
        myWebView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Runs once, on the layout that follows setData, so the page is built with
                    // the current size and a later layout or agenda does not reload it.
                    v.removeOnLayoutChangeListener(this);
                    if (!TextUtils.isEmpty(agenda.getVideoUrl())) {
                        findViewById(R.id.frame_layout_video).setVisibility(View.VISIBLE);
                        // The video URL value is HTML-escaped before it goes into the page, where
                        // it is placed after the embed path as the video identifier.
                        String video = TextUtils.htmlEncode(agenda.getVideoUrl());
                        // Width and height come from the web view's laid-out pixel size passed
                        // through DisplayUtil.convertPixelsToDp, so the frame follows the size of
                        // the view.
                        String frameVideo = "<html><body style='margin:0px;padding:0px;'><script type='text/javascript' src='http://www.youtube.com/iframe_api'></script>" +
                                "<script type='text/javascript'>" +
                                "function onYouTubeIframeAPIReady()  {  " +
                                "ytplayer=new YT.Player('playerId',{events:{" +
                                "onReady:onPlayerReady" +
                                "}})" +
                                "}" +
                                "function onPlayerReady(a)  {  }     " +
                                "</script>" +
                                "<iframe id='playerId' type='text/html' width='" + DisplayUtil.convertPixelsToDp(v.getWidth(),AgendaDetailActivity.this) + "' height='" + DisplayUtil.convertPixelsToDp(v.getHeight(),AgendaDetailActivity.this) + "' src='http://www.youtube.com/embed/" + video + "?enablejsapi=1&rel=0&playsinline=1&autoplay=1' frameborder='0'>" +
                                "</body></html>";
                        myWebView.loadData(frameVideo, "text/html", "utf-8");
                        // The play button keeps the unescaped URL value as its tag; onClick
                        // appends it to a watch address to open the video outside the app.
                        findViewById(R.id.play_btn).setTag(agenda.getVideoUrl());
                    }else {
                        // Without a video URL the frame is GONE, so it takes no space.
                        findViewById(R.id.frame_layout_video).setVisibility(View.GONE);
                    }
            }
        });
        myWebView.requestLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) arrow closes the screen through finish, so the slide-out transition
        // applies. Every item is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
                break;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation,R.anim.slide_out);
    }

    /**
     * Tints the back arrow with the icons colour, fills the bar with colorPrimary and replaces the
     * title with the custom actionbar_title view. Unlike the list screen, this screen leaves the
     * custom title's text as the layout gives it.
     */
    private void setActionBar() {

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        if (upArrow != null) {
            upArrow.setColorFilter(getResources().getColor(R.color.icons),
                    PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.actionbar_title, null);
        getSupportActionBar().setCustomView(v);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){

            case R.id.btn_presentation:
                // If no app can handle the view intent, the exception is swallowed and the click
                // does nothing.
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://attend.zoho.com/"+v.getTag()));
                try {
                    startActivity(i);
                }catch (ActivityNotFoundException e){}
                break;

            case R.id.play_btn:
                try {
                    // If no app can open the watch link, a short toast reports that the video
                    // can't be played.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+v.getTag().toString())));
                }catch (ActivityNotFoundException e){
                    Toast.makeText(this,"Can't Play Video",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.next_btn:
                // The bounds checks repeat setNextPrevBtn's rules, so currentIndex stays within
                // agendaList.
                if(currentIndex != (agendaList.size() - 1)){
                    setData(agendaList.get(++currentIndex));
                    setNextPrevBtn();
                }

                break;
            case R.id.prev_btn:
                if(currentIndex > 0){
                    setData(agendaList.get(--currentIndex));
                    setNextPrevBtn();
                }
                break;
        }

    }
}
