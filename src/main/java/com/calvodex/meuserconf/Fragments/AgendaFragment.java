/*
 * Shows one event's agenda one day at a time, as a pager of time slots with a day picker of up to
 * three buttons. When the view is created, the fragment fetches the event from the host
 * AgendaActivity and finds the first day's starting and ending hours to build the time indicator.
 * It then labels the day buttons from the event's date range and clicks the default one. Each day
 * click runs loadAgendaList, which queries that day's agendas, groups them by start time, and
 * gives the groups to a new pager adapter and to the indicator. The pager, indicator, buttons and
 * placeholder views are fields looked up from the activity, so they must exist before any day is
 * loaded.
 */
package com.calvodex.meuserconf.Fragments;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.activities.AgendaActivity;
import com.calvodex.meuserconf.adapters.AgendaPagerAdapter;
import com.calvodex.meuserconf.adapters.AgendaTrackAdapter;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.AgendaGroup;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.utils.CommonUtils;
import com.calvodex.meuserconf.utils.PrefUtil;
import com.calvodex.meuserconf.widget.MeUserConfTextView;
import com.calvodex.meuserconf.widget.TimePageIndicator;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

public class AgendaFragment extends Fragment implements View.OnClickListener {
    private Button leftButton;
    private Button rightButton;
    private Button centerButton;
    private TimePageIndicator indicator;

    private ViewPager pager;

    /**
     * Replaced on each day load and shared with the indicator, so it always holds the groups of
     * the day shown last.
     */
    List<AgendaGroup> lstAgendaGroup;
    private AgendaPagerAdapter agendaPagerAdapter;

    /**
     * Hours from 0 to 23 set by findStartAndEndTime; they stay 0 if that lookup fails.
     */
    private int iStartTime;
    /**
     * Passed unchanged to each new adapter; nothing in this class assigns it, so it holds its
     * default 0.
     */
    private int iEndTime, index;

    /**
     * Only one of these two is visible after a load: the agenda list when the day has groups,
     * otherwise the placeholder.
     */
    private View agendaView, updatedShortlyView;
    int id = 0;
    private Event event;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        id = container.getId();
        View rootView = inflater.inflate(R.layout.agenda_main_fragment, container,
                false);
        // The cast needs an AgendaActivity host, and the intent must carry an "eventID" extra. The
        // event is then read by every later step.
        event = ((AgendaActivity)getActivity()).getEvent(getActivity().getIntent().getExtras().getString("eventID"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The buttons are found in the activity's CardForAgenda view, not in this fragment's own
        // root, so that card must already be in the activity's hierarchy.
        leftButton = (Button) getActivity().findViewById(R.id.CardForAgenda)
                .findViewById(R.id.left);
        rightButton = (Button) getActivity().findViewById(R.id.CardForAgenda)
                .findViewById(R.id.right);
        centerButton = (Button) getActivity().findViewById(R.id.CardForAgenda)
                .findViewById(R.id.center);
        getActivity().findViewById(R.id.CardForAgenda).bringToFront();

        // Initialize ViewPager
        pager = (ViewPager) getActivity().findViewById(R.id.agenda_list_view_item);

        agendaView = getActivity().findViewById(R.id.agenda_main_listview);
        // Color.parseColor throws IllegalArgumentException if the event's primary color is not a
        // colour string it accepts, such as "#RRGGBB".
        updatedShortlyView = getActivity().findViewById(R.id.updated_shortly);
        ((MeUserConfTextView) updatedShortlyView.findViewById(R.id.updated_text))
                .setTextColor(Color.parseColor(event.getPrimaryColor()));
        updatedShortlyView.findViewById(R.id.updated_view)
                .setBackgroundColor(Color.parseColor(event.getPrimaryColor()));

        FrameLayout timeIndicator = (FrameLayout) getActivity().findViewById(
                R.id.indicator);
        timeIndicator.setBackgroundColor(Color.WHITE);
        // This must run before the indicator is built, because the constructor reads iStartTime
        // and iEndTime. The indicator in turn must exist before initializeButtons, whose default
        // click loads a day into it.
        findStartAndEndTime(event.getName());
        indicator = new TimePageIndicator(getActivity(), iStartTime, iEndTime,event.getPrimaryColor());
        indicator.setFillColor(Color.parseColor(event.getPrimaryColor()));
        timeIndicator.addView(indicator);

        /*This function set default a button layout when open a Agenda Fragement by and get & set a string for a Particular Day
            */
        initializeButtons();

        // The default day has already been loaded by initializeButtons. A "date" argument equal to
        // the right button's label loads that day in its place. Only the right button is compared.
        if((getArguments().getString("date") != null) && (rightButton.getText().toString().equalsIgnoreCase(getArguments().getString("date")))){
            rightButton.performClick();
        }

        // getInt returns 0 when "page" is absent, so the pager then moves to page 0. A negative
        // value leaves the page as the load set it.
        if(getArguments().getInt("page")>=0){
            pager.setCurrentItem(getArguments().getInt("page"),true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Example: agendas at Mar-01 9:00–10:00, Mar-01 13:00–15:30 and Mar-02 9:00 give iStartTime 9.
     * The scan stops at the Mar-02 entry, so endTime is 15:30 and iEndTime is 15. Only the leading
     * run of entries that share the first entry's date counts.
     */
    private void findStartAndEndTime(String eventName) {
        try {
            List<Agenda> agendas = ((AgendaActivity)getActivity()).getAllAgendas(eventName);
            int size = agendas.size();
            // The new Date() is always overwritten, because the first entry matches its own date
            // and sets endTime.
            Date endTime = new Date(), startTime = agendas.get(0).getStartTime();
            iStartTime = Integer.parseInt(((AgendaActivity)getActivity()).getDateInFormat(startTime, "H")); //agenda first starttime hour

            String startDate = ((AgendaActivity)getActivity()).getDateInFormat(startTime, "MMM-dd-yyyy"); //agenda first start date value
            for (int i = 0; i < size; i++) {
                Agenda agenda = agendas.get(i);
                // Dates are compared as "MMM-dd-yyyy" text, so two times on the same calendar day
                // match.
                if (!(((AgendaActivity)getActivity()).getDateInFormat(agenda.getStartTime(), "MMM-dd-yyyy").equals(startDate))) { //agenda object start date not equal to start time. terminate loop.
                    break;
                }
                endTime = agenda.getEndTime(); //agenda object endtime
            }
            iEndTime = Integer.parseInt(((AgendaActivity)getActivity()).getDateInFormat(endTime,"H"));
        } catch (Exception ex) {
            // An empty agenda list makes get(0) throw, which lands here and leaves both hours
            // unchanged.
            ex.printStackTrace();
        }
    }

    //This function set default a button layout when open a Agenda Fragement by and get & set a string for a Particular Day
    private void initializeButtons() {
        String left = "";
        String right = "";
        String center = "";
        // The labels use the default locale and look like "Mar 05". They also serve as the
        // agendaDate value that loadAgendaList queries, so stored agenda dates must use the same
        // text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        Calendar calendar = Calendar.getInstance();
        // One drawable instance is shared by all three buttons and marks the unselected state.
        // setBackgroundColor swaps a button's background for a colour drawable, so "background ==
        // defaultView" means the button is not selected.
        final GradientDrawable defaultView = new GradientDrawable();
        defaultView.setShape(GradientDrawable.RECTANGLE);
        defaultView.setStroke(1, Color.LTGRAY);
        defaultView.setColor(Color.TRANSPARENT);
        // setBackground exists from API 16 (Jelly Bean); older versions need
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            leftButton.setBackground(defaultView);
            rightButton.setBackground(defaultView);
            centerButton.setBackground(defaultView);
        }
        else {
            leftButton.setBackgroundDrawable(defaultView);
            rightButton.setBackgroundDrawable(defaultView);
            centerButton.setBackgroundDrawable(defaultView);
        }
        // Only counts of 1, 2 and 3 set up the buttons. Any other count leaves them unlabelled
        // with no listeners, and no day is loaded.
        int days = CommonUtils.getDaysCount(event.getStartDate(), event.getEndDate());
        switch (days) {
            case 3:
                // A start date of Mar 05 gives left "Mar 05", center "Mar 06" and right "Mar 07";
                // the calendar advances one day between labels.
                calendar.setTime(event.getStartDate());
                left = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                center = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                right = dateFormat.format(calendar.getTime());
                leftButton.setText(left);
                rightButton.setText(right);
                centerButton.setText(center);
                // Left starts out selected, so the performClick below skips the restyle branch and
                // only loads the first day.
                leftButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                leftButton.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      // Restyling happens only when this button was
                                                      // unselected. The other two go back to the shared
                                                      // drawable, so exactly one button shows the primary
                                                      // colour.
                                                      if (leftButton.getBackground() == defaultView) {
                                                          leftButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                                                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                                              rightButton.setBackground(defaultView);
                                                              centerButton.setBackground(defaultView);
                                                          }
                                                          else {
                                                              rightButton.setBackgroundDrawable(defaultView);
                                                              centerButton.setBackgroundDrawable(defaultView);
                                                          }

                                                      }
                                                      // The list reloads even when this day is already
                                                      // selected.
                                                      loadAgendaList(leftButton.getText().toString());
                                                  }
                                              }

                );
                rightButton.setOnClickListener(new View.OnClickListener()

                                               {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (rightButton.getBackground() == defaultView) {
                                                           rightButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                               leftButton.setBackground(defaultView);
                                                               centerButton.setBackground(defaultView);
                                                           } else{
                                                               leftButton.setBackgroundDrawable(defaultView);
                                                               centerButton.setBackgroundDrawable(defaultView);
                                                           }
                                                       }
                                                       loadAgendaList(rightButton.getText()
                                                               .toString());
                                                   }
                                               }

                );
                centerButton.setOnClickListener(new View.OnClickListener()

                                                {
                                                    @Override
                                                    public void onClick(View v) {
                                                        if (centerButton.getBackground() == defaultView) {
                                                            centerButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                                leftButton.setBackground(defaultView);
                                                                rightButton.setBackground(defaultView);
                                                            }
                                                            else{
                                                                leftButton.setBackgroundDrawable(defaultView);
                                                                rightButton.setBackgroundDrawable(defaultView);
                                                            }

                                                        }

                                                        loadAgendaList(centerButton
                                                                .getText().toString());
                                                    }
                                                }
                );

                // The first day loads when the fragment opens.
                leftButton.performClick();
                break;
            case 2:
                // For two days the labels come from the start and end dates themselves, and the
                // center button is hidden.
                left = dateFormat.format(event.getStartDate());
                right = dateFormat.format(event.getEndDate());
                leftButton.setText(left);
                rightButton.setText(right);
                centerButton.setVisibility(View.GONE);
                // The selected day takes white text on the primary color; the other keeps the
                // default text color, which stays readable on the unselected background.
                final ColorStateList defaultTextColor = rightButton.getTextColors();
                leftButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                leftButton.setTextColor(Color.WHITE);
                leftButton.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {

                                                      if (leftButton.getBackground() == defaultView) {
                                                          leftButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                                                          leftButton.setTextColor(Color.WHITE);
                                                          // The default text colour captured before any change
                                                          // is restored on the button being deselected.
                                                          rightButton.setTextColor(defaultTextColor);
                                                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                              rightButton.setBackground(defaultView);
                                                          }else {
                                                              rightButton.setBackgroundDrawable(defaultView);
                                                          }
                                                      }
                                                      loadAgendaList(leftButton.getText()
                                                              .toString());
                                                  }
                                              }

                );
                rightButton.setOnClickListener(new View.OnClickListener()

                                               {
                                                   @Override
                                                   public void onClick(View v) {
                                                       if (rightButton.getBackground() == defaultView) {
                                                           rightButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                                                           rightButton.setTextColor(Color.WHITE);
                                                           leftButton.setTextColor(defaultTextColor);
                                                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                               leftButton.setBackground(defaultView);
                                                           }else {
                                                               leftButton.setBackgroundDrawable(defaultView);
                                                           }
                                                       }
                                                       loadAgendaList(rightButton.getText()
                                                               .toString());
                                                   }
                                               }

                );
                leftButton.performClick();
                break;
            case 1:
                center = dateFormat.format(event.getStartDate());
                // A single day needs no toggling: only the center button shows, and it stays
                // selected.
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                centerButton.setText(center);
                centerButton.setBackgroundColor(Color.parseColor(event.getPrimaryColor()));
                centerButton.setTextColor(Color.WHITE);
                centerButton.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View v) {
                            loadAgendaList(centerButton.getText().toString());
                        }
                    }

                );
                // The only day loads when the fragment opens.
                centerButton.performClick();
                break;
                
        }


    }

    /**
     * The agendas come back ordered by startTime and then track, so agendas that share a start
     * time sit next to each other. The grouping loop below depends on that order. Each call builds
     * a new adapter and rebinds the pager and the indicator.
     */
    private void loadAgendaList(String agendaDate) {
    	 List<Agenda> list = new ArrayList<Agenda>();
    	 try {
             // The filter is the event name plus the exact day label, as in "Mar 05".
             list = ((AgendaActivity)getActivity()).getHelper().getAgendaDao().queryBuilder().orderBy("startTime", true).orderBy("track", true).where().eq("event", event.getName()).and().eq("agendaDate", agendaDate).query();

         } catch (SQLException e) {
             // On a query failure the list stays empty, so the placeholder view is shown.
             e.printStackTrace();
         }
         // Example: start times 9:00, 9:00, 10:00 give groups [0,1] and [2]. The inner loop takes
         // index 1 and advances i to 1, then the outer i++ moves on to 2.
         lstAgendaGroup = new ArrayList<AgendaGroup>();
    	 AgendaGroup group;
         int i,j;
         // Agendas sharing a start time form one group
         for(i=0;i<list.size();i++){
        	 group = new AgendaGroup();
        	 group.addAgenda(list.get(i));
        	 for(j=i+1;j<list.size();j++){
        		 if(list.get(i).getStartTime().equals(list.get(j).getStartTime())){
            		 group.addAgenda(list.get(j));
            		 // Advancing i here stops an absorbed agenda from starting a group of its own.
            		 i++;
        		 }else{
        			 // Equal start times are adjacent in the sorted list, so the first different
        			 // one ends the group.
        			 break;
        		 }
        	 }
        	 lstAgendaGroup.add(group);
         }
        // An empty day shows the "updated shortly" view in place of the list.
        if(lstAgendaGroup.size()>0){
            agendaView.setVisibility(View.VISIBLE);
            updatedShortlyView.setVisibility(View.GONE);

        }else{
            agendaView.setVisibility(View.GONE);
            updatedShortlyView.setVisibility(View.VISIBLE);
        }
    	agendaPagerAdapter = new AgendaPagerAdapter(getActivity(), event.getID(), lstAgendaGroup,index, event.getPrimaryColor(),((AgendaActivity)getActivity()).getHelper());
         pager.setAdapter(agendaPagerAdapter);
        indicator.setAgendaArray(lstAgendaGroup);
        // The time constant is set only when there are groups; on an empty day the indicator keeps
        // its earlier value.
        if(lstAgendaGroup.size()>0) {
            indicator.setTimeConstant(iStartTime);
        }
        // This runs after setAdapter, so the indicator attaches to a pager that already has the
        // new pages.
        indicator.setViewPager(pager);
    }


    /**
     * Each entry is split on commas. The first token is the start time ("dd-MM-yyyy HH:mm") and
     * the second is read and discarded. An entry without a comma throws; the exception is caught,
     * and the remaining entries are skipped. Pages are found by their start-time tag, and pages
     * not currently in the pager are skipped.
     */
    public void updateView(ArrayList<String> deletedItems) {
        try {
            for (int i = 0; i < deletedItems.size(); i++) {
                StringTokenizer stringTokenizer = new StringTokenizer(deletedItems.get(i), ",");
                // A token like "05-03-2024 09:00" is matched against page tags with equals, so it
                // must equal the tag text exactly.
                String startTime = stringTokenizer.nextToken();
                stringTokenizer.nextToken();
                // Only pages the pager currently holds as child views can be found, so the others
                // return null.
                View listviewParent = pager.findViewWithTag(startTime);
                if (listviewParent != null) {
                    MeUserConfTextView textView = (MeUserConfTextView) listviewParent.findViewById(R.id.addAgenda);
                    ImageView alarmImage = (ImageView) listviewParent.findViewById(R.id.add_btn);
                    LinearLayout parentLayout = (LinearLayout) listviewParent.findViewById(R.id.addAgendaLayout);
                    // A page whose adapter's agenda ID is in the saved personal agenda IDs shows
                    // the "remove" state and cannot be clicked. Otherwise it shows the add bell
                    // and check-in text and is clickable again.
                    if (new PrefUtil(getActivity()).getPersonalAgendaIds() != null && new PrefUtil(getActivity()).getPersonalAgendaIds().size() != 0 && new PrefUtil(getActivity()).getPersonalAgendaIds().contains(((AgendaTrackAdapter) ((ListView) listviewParent.findViewById(R.id.agenda_tracks)).getAdapter()).getAgendaID())) {
                        textView.setText(getActivity().getResources().getString(R.string.remove));
                        alarmImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.remove_bell));
                        alarmImage.setVisibility(View.VISIBLE);
                        parentLayout.setClickable(false);
                    } else {
                        // This branch does not change the bell's visibility, so the image keeps
                        // whatever visibility it had before.
                        alarmImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.add_bell));
                        textView.setText(getActivity().getResources().getString(R.string.check_in));
                        parentLayout.setClickable(true);
                    }
                    ((AgendaTrackAdapter) ((ListView) listviewParent.findViewById(R.id.agenda_tracks)).getAdapter()).notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            // Any failure on one entry, such as a page without these child views or a bad cast,
            // stops the rest of the entries.
            ex.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {

        // This handler only has a default branch, so clicks routed here do nothing; the day
        // buttons use their own listeners.
        int id = v.getId();

        switch (id) {


            default:
                break;
        }
    }

}
