package com.calvodex.meuserconf.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

/**
 * Calls to the data server. Its address is the system property "meuserconf.server" (default
 * https://creator.zoho.com), read at each call. sync true runs the request on the calling
 * (background) thread; false runs it asynchronously and answers on the calling thread's looper.
 */
public class MeUserConfRestClient {

    private static final String DEFAULT_SERVER = "https://creator.zoho.com";
    private static final String VIEW_QUERY = "?scope=creatorapi&authtoken=YOUR_AUTH_TOKEN&zc_ownername=exampleowner&raw=true";

    private static AsyncHttpClient asyncClient = new AsyncHttpClient();
    private static SyncHttpClient syncClient = new SyncHttpClient();

    private static String getServer() {
        return System.getProperty("meuserconf.server", DEFAULT_SERVER);
    }

    private static AsyncHttpClient getClient(boolean sync) {
        return sync ? syncClient : asyncClient;
    }

    /**
     * url is a full address on the default server; that prefix is replaced by the configured one.
     */
    public static void get(String url, AsyncHttpResponseHandler handler, boolean sync) {
        if (url.startsWith(DEFAULT_SERVER)) {
            url = getServer() + url.substring(DEFAULT_SERVER.length());
        }
        getClient(sync).get(url, handler);
    }

    public static void getCategories(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Category_Report"), handler);
    }

    public static void getEventOptions(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Event_Options_Report"), handler);
    }

    public static void getEventUpdates(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Events_Report"), handler);
    }

    public static void getAgendaUpdates(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Agenda_Entry_Form_Report"), handler);
    }

    public static void getSpeakerUpdates(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Speakers_Entry_Form_Report"), handler);
    }

    public static void getNotifications(AsyncHttpResponseHandler handler, boolean sync) {
        getClient(sync).get(getViewUrl("Notify_Users_Report"), handler);
    }

    /**
     * Adds a Users record holding the device's push registration id.
     */
    public static void addUser(String regId, AsyncHttpResponseHandler handler, boolean sync) {
        RequestParams params = new RequestParams();
        params.put("authtoken", "YOUR_AUTH_TOKEN");
        params.put("scope", "creatorapi");
        params.put("Registration_Id", regId);
        getClient(sync).post(getServer() + "/api/exampleowner/json/meeventapp/form/Users/record/add", params, handler);
    }

    private static String getViewUrl(String report) {
        return getServer() + "/api/json/meeventapp/view/" + report + VIEW_QUERY;
    }
}
