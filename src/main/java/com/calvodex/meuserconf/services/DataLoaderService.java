/*
 * Keeps the local conference database in step with remote data. On creation it fetches a config
 * version and compares it with the stored one. If they match, the service stops; otherwise it
 * broadcasts a request to show a dialog and waits for a client broadcast carrying start_process.
 * getList then fires five independent requests: categories, event options, events, agendas and
 * speakers. Each handler saves rows stamped with a fresh time, deletes rows older than that stamp
 * and sets its flag. When all five flags are set, checkAndStopService stores the new version,
 * broadcasts service_ended and stops the service.
 */
package com.calvodex.meuserconf.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.data.DatabaseHelper;
import com.calvodex.meuserconf.models.Agenda;
import com.calvodex.meuserconf.models.Category;
import com.calvodex.meuserconf.models.Event;
import com.calvodex.meuserconf.models.EventOptions;
import com.calvodex.meuserconf.models.Speaker;
import com.calvodex.meuserconf.utils.MeUserConfRestClient;
import com.calvodex.meuserconf.utils.PrefUtil;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderService extends OrmLiteBaseService<DatabaseHelper> {
	/**
	 * Listens for the client's start_process broadcast; it is registered in onCreate and
	 * unregistered in onDestroy, so it lives as long as the service.
	 */
	BroadcastReceiver dataLoaderClientReceiver;
	/**
	 * One flag per dataset; onCreate resets all five to false, and checkAndStopService finishes
	 * only once every one of them is true.
	 */
	boolean eventLoaded, agendaLoaded, speakerLoaded, categoryLoaded, eventOptionsLoaded;
	/**
	 * Version string read from the config response; it is written to preferences only after all
	 * five datasets finish, so an interrupted load leaves the old version stored and the next run
	 * sees a mismatch again.
	 */
	String newVersion;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MeUserConf", "service start");
		eventLoaded = false;
		agendaLoaded = false;
		speakerLoaded = false;
		categoryLoaded = false;
		eventOptionsLoaded = false;

		// Checking for Config changes
		MeUserConfRestClient.get("https://creator.zoho.com/api/json/meeventapp/view/Config_Report?scope=creatorapi&authtoken=YOUR_AUTH_TOKEN&zc_ownername=exampleowner&raw=true", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					PrefUtil pref = new PrefUtil(DataLoaderService.this);
					String currentVersion = pref.getVersion();
					// An empty stored version counts as "1", so on a first run a server version of
					// "1" matches and no load is offered.
					if(currentVersion.equals("")) {
						currentVersion = "1";
						pref.setVersion("1");
					}
					JSONArray jsonArray = response.getJSONArray("Config");
					// Only the first Config entry is read, and the cast expects its Version to be
					// a JSON string.
					newVersion = (String) jsonArray.getJSONObject(0).get("Version");
					// Matching versions stop the service with no data load. A mismatch only asks
					// the client to show a dialog; loading waits for the client's reply.
					if(newVersion.equals(currentVersion)) {
						stopSelf();
						return;
					} else {
						Intent i = new Intent("com.calvodex.meuserconf.dataLoaderService.service.broadcast");
						i.putExtra("show_dialog", true);
						DataLoaderService.this.sendBroadcast(i);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, false);

		dataLoaderClientReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Loading starts only when the broadcast carries start_process set to true. A
				// repeated start_process broadcast calls getList again and issues all five
				// requests once more.
				if(intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("start_process"))
					getList();
			}
		};
		registerReceiver(dataLoaderClientReceiver, new IntentFilter("com.calvodex.meuserconf.dataLoaderService.client.broadcast"));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// START_STICKY asks the system to recreate the service after it is killed; recreation runs
		// onCreate again, which repeats the version check.
		return START_STICKY;
	}

	/**
	 * Fires five asynchronous requests whose replies may arrive in any order; each success handler
	 * calls checkAndStopService. When offline, no request is made and no flag is set.
	 */
	private void getList() {
		if(isOnline()) {
			// Fetch categories
			MeUserConfRestClient.getCategories(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Taken before any row is saved; every category saved below carries this time,
					// so removeOldCategories deletes only rows with an earlier stamp, which are
					// the categories absent from this response.
					Date date = new Date();
					try {
						JSONArray jsonArray = response.getJSONArray("Category");

						for (int i= 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							Category category = new Category();

							category.setCategory_name(object.getString("Category_Name"));
							category.setId(object.getString("ID"));
							category.setLastUpdated(date);
							// Category_Order arrives as text and is parsed to an int here.
							category.setCategory_order(Integer.parseInt(object.getString("Category_Order")));
							category.save(getHelper());
						}
						removeOldCategories(date);
						categoryLoaded = true;
						checkAndStopService();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, false);

			// Fetch event options
			MeUserConfRestClient.getEventOptions(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Date date = new Date();
					try {
						JSONArray jsonArray = response.getJSONArray("Event_Options");
						// The pattern expects day, English month abbreviation, four-digit year and
						// 24-hour time; Locale.ENGLISH keeps month parsing independent of the
						// device language.
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
						for (int i= 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							EventOptions eventOptions = new EventOptions();

							// Only the exact text "true" marks a custom action; any other value,
							// including "TRUE", gives false.
							eventOptions.setCustom(object.getString("Custom_Action").equals("true"));
							eventOptions.setDisplayName(object.getString("Display_Name"));
							eventOptions.setName(object.getString("Name"));
							eventOptions.setId(object.getString("ID"));
							eventOptions.setUrl(object.getString("Action_URL"));
							eventOptions.setLastUpdated(date);
							// An empty From or To leaves that date unset instead of failing the
							// parse.
							if(!TextUtils.isEmpty(object.getString("From")))
								eventOptions.setFrom(simpleDateFormat.parse(object.getString("From")));
							if(!TextUtils.isEmpty(object.getString("To")))
								eventOptions.setTo(simpleDateFormat.parse(object.getString("To")));

							eventOptions.save(getHelper());
						}
						removeOldEventOptions(date);
						eventOptionsLoaded = true;
						checkAndStopService();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}, false);

			// Fetch events
			MeUserConfRestClient.getEventUpdates(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Date date = new Date();
						JSONArray jsonArray = response.getJSONArray("Events");
						Event event;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
						// The loop runs one-based and reads index i - 1, so it visits each element
						// exactly once.
						for (int i = 1; i <= jsonArray.length(); i++) {
							event = new Event();
							event.setDateCheck(jsonArray.getJSONObject(i - 1).getString("date_check"));
							event.setVenueDetail(jsonArray.getJSONObject(i - 1).getString("Venue_Detail"));
							event.setOnTheRoad(jsonArray.getJSONObject(i - 1).getString("On_the_road"));
							// Start and end dates carry no time part. A parse failure jumps to the
							// catch below, leaving eventLoaded false.
							event.setEndDate(simpleDateFormat.parse(jsonArray.getJSONObject(i - 1).getString("End_Date")));
							event.setRegistrationUrl(jsonArray.getJSONObject(i - 1).getString("Registration_Url"));
							event.setBgImage(jsonArray.getJSONObject(i - 1).getString("Bg_Image"));
							event.setCountry(jsonArray.getJSONObject(i - 1).getString("Country"));
							event.setMonth(jsonArray.getJSONObject(i - 1).getString("Month"));
							event.setSecondaryColor(jsonArray.getJSONObject(i - 1).getString("Secondary_Color"));
							event.setCity(jsonArray.getJSONObject(i - 1).getString("City"));
							event.setName(jsonArray.getJSONObject(i - 1).getString("Name"));
							event.setRegion(jsonArray.getJSONObject(i - 1).getString("Region"));
							event.setStartDate(simpleDateFormat.parse(jsonArray.getJSONObject(i - 1).getString("Start_Date")));
							event.setPrimaryColor(jsonArray.getJSONObject(i - 1).getString("Primary_color"));
							event.setID(jsonArray.getJSONObject(i - 1).getString("ID"));
							event.setLatitude(jsonArray.getJSONObject(i - 1).getString("Latitude"));
							event.setLongitude(jsonArray.getJSONObject(i - 1).getString("Longitude"));
							event.setContactUrl(jsonArray.getJSONObject(i - 1).getString("Contact_Url"));
							event.setContinent(jsonArray.getJSONObject(i - 1).getString("Continent"));
							event.setAgendaUrl(jsonArray.getJSONObject(i - 1).getString("Agenda_Url"));
							event.setTimeZone(jsonArray.getJSONObject(i - 1).getString("Time_Zone"));
							event.setOne_one_session_url(jsonArray.getJSONObject(i - 1).getString("One_One_Session_Url"));
							// Each row gets its own timestamp, never earlier than date, so
							// removeOldEvents keeps it.
							event.setLastUpdated(new Date());
							// isOver is computed from the end date set above, so it reflects the
							// day of the load.
							event.setIsOver(isEventOver(event));
							event.setCategoryName(jsonArray.getJSONObject(i - 1).getString("Category_Name"));
							String eventOptions = jsonArray.getJSONObject(i - 1).getString("Event_Options");
							if(!TextUtils.isEmpty(eventOptions))
								event.setEventOptions(eventOptions.substring(1, eventOptions.length() - 1));
							// Overwrites the Primary_color value set earlier, so every stored
							// event gets the app's resource colour.
							event.setPrimaryColor(getResources().getString(R.color.primaryColor));
							event.save(getHelper());
						}
						removeOldEvents(date);
						eventLoaded = true;
						checkAndStopService();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, false);

			// Fetch agendas
			MeUserConfRestClient.getAgendaUpdates(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Date date = new Date();
						JSONArray jsonArray = response.getJSONArray("Agenda_Entry_Form");
						Agenda agenda;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
						// No locale is given, so this day label uses the device's default month
						// names; the key pass below groups sessions by it.
						SimpleDateFormat simpleDateStamped = new SimpleDateFormat("MMM dd");
						List<String> eventNames = new ArrayList<String>();
						int j = 0;

						for (int i = 1; i <= jsonArray.length(); i++) {
							agenda = new Agenda();
							agenda.setDescription(jsonArray.getJSONObject(i - 1).getString("Description"));
							agenda.setType(jsonArray.getJSONObject(i - 1).getString("Type"));
							agenda.setEvent(jsonArray.getJSONObject(i - 1).getString("Event"));
							agenda.setID(jsonArray.getJSONObject(i - 1).getString("ID"));
							// removeChars keeps digits, dots and commas; for example "[12, 34]"
							// becomes "12,34".
							agenda.setSpeakers(removeChars(jsonArray.getJSONObject(i - 1).getString("Speakers")));
							agenda.setStartTime(simpleDateFormat.parse(jsonArray.getJSONObject(i - 1).getString("Start_Time")));
							agenda.setTrack(jsonArray.getJSONObject(i - 1).getString("Track"));
							agenda.setTitle(jsonArray.getJSONObject(i - 1).getString("Title"));
							agenda.setEndTime(simpleDateFormat.parse(jsonArray.getJSONObject(i - 1).getString("End_Time")));
							agenda.setLastUpdated(new Date());
							agenda.setAgendaDate(simpleDateStamped.format(agenda.getStartTime()));
							agenda.setPresentationKey(jsonArray.getJSONObject(i - 1).getString("Presentation_Key"));
							agenda.setVideoUrl(jsonArray.getJSONObject(i - 1).getString("Video_URL"));

							// eventNames collects event names in response order, adding a name
							// whenever it differs from the last one added; j indexes that last
							// entry.
							if(eventNames.size() == 0 || eventNames.get(0).isEmpty())
								eventNames.add(0, agenda.getEvent());
							// Only consecutive repeats are collapsed: events A, A, B, A give [A,
							// B, A], so A's keys are rebuilt twice with the same result.
							if (!eventNames.get(j).equals(agenda.getEvent()))
								eventNames.add(++j, agenda.getEvent());

							agenda.save(getHelper());
						}

						// Second pass reloads each event's saved agendas, sorted by start time and
						// then track, and assigns display keys per day.
						for(String itemEventName : eventNames) {
							List<Agenda> agendas = getAllAgendas(itemEventName);
							int k = 0;
							String currentAgendaDate = "";
							for(int l = 0; l < agendas.size(); l++) {
								agenda = agendas.get(l);
								// Updating based on dates
								if(l == 0)
									currentAgendaDate = agenda.getAgendaDate();
								// k restarts at 0 whenever the day label changes.
								if(!currentAgendaDate.equals(agenda.getAgendaDate())) {
									currentAgendaDate = agenda.getAgendaDate();
									k = 0;
								}
								// Track "1" rows take the next key. Other tracks take k - 1, the
								// key of the preceding row, so parallel sessions share a position.
								// Rows T1, T2, T1 on one day get 0, 0, 1; a day that starts with a
								// non-"1" track gets -1.
								if(agenda.getTrack().equals("1")) {
									agenda.setKey(k++);
								} else {
									agenda.setKey(--k);
									k++;
								}
								// Writes the assigned key back to the row just loaded.
								agenda.save(getHelper());
							}
						}

						// date was taken before both saves, so rows written or rewritten in this pass
						// are not deleted.
						removeOldAgendas(date);
						agendaLoaded = true;
						checkAndStopService();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, false);

			// Fetch speakers
			MeUserConfRestClient.getSpeakerUpdates(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						Date date = new Date();
						JSONArray jsonArray = response.getJSONArray("Speakers_Entry_Form");
						Speaker speaker;
						for (int i = 1; i <= jsonArray.length(); i++) {
							speaker = new Speaker();
							speaker.setPicture(jsonArray.getJSONObject(i - 1).getString("Picture"));
							speaker.setName(jsonArray.getJSONObject(i - 1).getString("Name"));
							speaker.setEvents(jsonArray.getJSONObject(i - 1).getString("Events"));
							speaker.setID(jsonArray.getJSONObject(i - 1).getString("ID"));
							speaker.setCompany(jsonArray.getJSONObject(i - 1).getString("Company"));
							speaker.setDesignation(jsonArray.getJSONObject(i - 1).getString("Designation"));
							speaker.setLastUpdated(new Date());
							speaker.save(getHelper());
						}
						// Deletes speakers not present in this response, using the stamp taken
						// before the loop.
						removeOldSpeakers(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Unlike the other four handlers, this flag is set outside the try, so a parse
					// or save failure still counts speakers as done.
					speakerLoaded = true;
					checkAndStopService();
				}
			}, false);
		}
	}
	/**
	 * Whichever response finishes last triggers the version save, the service_ended broadcast and
	 * stopSelf; earlier calls do nothing.
	 */
	private void checkAndStopService() {
		if(eventLoaded && agendaLoaded && speakerLoaded && categoryLoaded && eventOptionsLoaded) {
			new PrefUtil(this).setVersion(newVersion);
			Intent i = new Intent("com.calvodex.meuserconf.dataLoaderService.service.broadcast");
			i.putExtra("service_ended", true);
			sendBroadcast(i);
			stopSelf();
		}
	}

	/**
	 * Queries every row whose lastUpdated is before now and deletes them one by one. If the query
	 * throws, the list stays empty and nothing is deleted. The four methods below follow the same
	 * scheme for their own tables.
	 */
	protected void removeOldEventOptions(Date now) {
		List<EventOptions> eventOptions = new ArrayList<EventOptions>();
		try {
			QueryBuilder<EventOptions, Integer> queryBuilder =  getHelper().getEventOptionDao().queryBuilder();
			queryBuilder.where().lt("lastUpdated", now);
			eventOptions = getHelper().getEventOptionDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(EventOptions eventOption : eventOptions) {
			eventOption.delete(getHelper());
		}
	}

	protected void removeOldEvents(Date now) {
		List<Event> events = new ArrayList<Event>();
		try {
			QueryBuilder<Event, Integer> queryBuilder =  getHelper().getEventDao().queryBuilder();
			queryBuilder.where().lt("lastUpdated", now);
			events = getHelper().getEventDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(Event event : events) {
			event.delete(getHelper());
		}
	}

	protected void removeOldAgendas(Date now) {
		List<Agenda> agendas = new ArrayList<Agenda>();
		try {
			QueryBuilder<Agenda, Integer> queryBuilder =  getHelper().getAgendaDao().queryBuilder();
			queryBuilder.where().lt("lastUpdated", now);
			agendas = getHelper().getAgendaDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(Agenda agenda : agendas) {
			agenda.delete(getHelper());
		}
	}

	protected void removeOldCategories(Date now) {
		List<Category> categories = new ArrayList<Category>();
		try {
			QueryBuilder<Category, Integer> queryBuilder =  getHelper().getCategoryDao().queryBuilder();
			queryBuilder.where().lt("lastUpdated", now);
			categories = getHelper().getCategoryDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(Category category : categories) {
			category.delete(getHelper());
		}
	}

	protected void removeOldSpeakers(Date now) {
		List<Speaker> speakers = new ArrayList<Speaker>();
		try {
			QueryBuilder<Speaker, Integer> queryBuilder =  getHelper().getSpeakerDao().queryBuilder();
			queryBuilder.where().lt("lastUpdated", now);
			speakers = getHelper().getSpeakerDao().query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		for(Speaker speaker : speakers) {
			speaker.delete(getHelper());
		}
	}

	private String removeChars(String string) {
		// Removes every character except digits, dots and commas.
		return string.replaceAll("[^0-9.,]", "");
	}

	// Checking network
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means no active network, which counts as offline.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; onDestroy follows stopSelf in both the
		// matching-version path and the all-loaded path.
		unregisterReceiver(dataLoaderClientReceiver);
		Log.d("MEuserconf", "serviceEnd");
	}

	/* Checks whether the event's end date lies before today,
	 * comparing calendar days only.
	 */
	public boolean isEventOver(Event event) {
		// Formatting and then parsing with a date-only pattern drops the time of day. An end date
		// earlier today truncates to today and is not before it, giving false; yesterday gives
		// true. Both steps use the default locale, so the round trip matches.
		SimpleDateFormat sFormat = new SimpleDateFormat("MMM-dd-yyyy");
		Date currentDate = null;
		Date endDate = null;
		try {
			currentDate = sFormat.parse(sFormat.format(new Date()));
			endDate = sFormat.parse(sFormat.format(event.getEndDate()));
		} catch (Exception e) {
			Log.d("", "" + e);
		}
		return endDate.before(currentDate);
	}

	/* Fetches All agendas based on event.
	 */
	public List<Agenda> getAllAgendas(String eventName) {
		List<Agenda> agendas = new ArrayList<Agenda>();
		try {
			// Ordered by startTime ascending and then track ascending, which is the order the key
			// pass in the agenda handler depends on. It returns an empty list if the query throws.
			agendas = getHelper().getAgendaDao().queryBuilder().orderBy("startTime", true).orderBy("track", true).where().eq("event", eventName).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return agendas;
	}
}
