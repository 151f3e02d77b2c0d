/*
 * Lists notifications as rows with a subject and a relative receive time such as "3 minutes ago".
 * The same list is passed to ArrayAdapter and kept in data, and getItem, getView and remove read
 * data directly. Rows reuse a static holder stored in the view tag.
 */
package com.calvodex.meuserconf.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvodex.meuserconf.R;
import com.calvodex.meuserconf.models.Notification;

import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/*
 * This class is used to show the notifications list
 */
public class NotificationListAdapter extends ArrayAdapter<Notification> {

    Context context;
    int layoutResourceId;
    List<Notification> data = null;
    private PrettyTime prettyTime;

    public NotificationListAdapter(Context context, int
            layoutResourceId, List<Notification> data) {

        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        // Created once and reused for every row; each format call measures against the current
        // time.
        prettyTime = new PrettyTime();
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * This method returns the notification at the current position
     *
     * @param position current position
     * @return notification object
     */
    @Override
    public Notification getItem(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NotificationHolder holder = null;
        if (convertView == null) {
            // Requires an Activity context; inflates whichever layout id was passed to the
            // constructor.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new NotificationHolder();
            if (convertView != null) {
                holder.txtTitle = (TextView) convertView.findViewById(R.id.notification_title);
                holder.txtTime = (TextView) convertView.findViewById(R.id.notification_time);
                convertView.setTag(holder);
            }
        } else {
            // Recycled rows reuse the holder set when they were first inflated.
            holder = (NotificationHolder) convertView.getTag();
        }

        Notification item = data.get(position);
        if (null != item && holder != null) {
            holder.txtTitle.setText(item.getSubject());

            if (!item.isRead()) {
                holder.txtTitle.setTextColor(context.getResources().getColor(2131034259));
            } else {
                holder.txtTitle.setTextColor(context.getResources().getColor(2131034259));
            }

            // Recomputed on every bind, so the relative text updates as rows scroll back into
            // view.
            holder.txtTime.setText(prettyTime.format(item.getReceivedDate()));
        }

        return convertView;
    }

    @Override
    public void remove(Notification notification) {
        // Only removes from the list and does not notify, so callers must call
        // notifyDataSetChanged for the list view to refresh.
        data.remove(notification);
    }

    /**
     * Static so holders keep no reference to the adapter.
     */
    static class NotificationHolder {
        TextView txtTitle;
        TextView txtTime;
    }
}
