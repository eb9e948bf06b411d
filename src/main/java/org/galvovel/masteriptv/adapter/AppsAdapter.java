/*
 * Binds a list of LinkItem objects to rows of list_row_apps and fills in a title and subtitle for
 * each row. It also briefly flashes the row whose position equals the shared selectedPosition.
 * ListView calls getCount and getItem to size and read the list, and getView to build or recycle
 * each row. The inflater is fetched lazily on the first getView.
 */
package org.galvovel.masteriptv.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.util.LinkItem;
import org.galvovel.masteriptv.util.appController;

@SuppressWarnings("deprecation")
public class AppsAdapter extends BaseAdapter {

    /**
     * Taken from the appController singleton at construction; getView fetches it again only if it
     * is null.
     */
    private ImageLoader imageLoader = appController.getInstance().getImageLoader();
    private List<LinkItem> items;
    private Activity activity;
    private LayoutInflater inflater;

    public AppsAdapter(Activity activity, List<LinkItem> items) {

        this.activity = activity;
        this.items = items;

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {


        // Created on first use from the activity, so the constructor does not touch system
        // services.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (view == null)
            view = inflater.inflate(R.layout.list_row_apps, null);

        if (imageLoader == null)
            imageLoader = appController.getInstance().getImageLoader();


        TextView title = view.findViewById(R.id.title);
        final LinearLayout llapp = view.findViewById(R.id.lapps);

        TextView subtitle = view.findViewById(R.id.subt);

        final LinkItem item = items.get(i);

        // The row turns the darker color, then a Handler on the calling thread's looper resets it
        // to white 100 ms later. The flash repeats each time this row is rebound while
        // selectedPosition still equals i. Rows at other positions keep whatever background they
        // already have.
        if (selectedPosition == i) {
            llapp.setBackgroundColor(Color.parseColor("#783D3D3D"));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    llapp.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }, 100);
        }

        title.setText(item.getName());
        subtitle.setText(item.getLabel());

        return view;
    }

    /**
     * Static, so one value is shared by every AppsAdapter; -1 matches no row, since positions
     * start at 0.
     */
    public static Integer selectedPosition = -1;
}
