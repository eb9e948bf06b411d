package org.galvovel.masteriptv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.repassXML.ProgramInfo;

public class EpgAdapter extends BaseAdapter {

    private Context context;
    private List<ProgramInfo> entries;
    private static LayoutInflater inflater = null;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One value for the whole adapter, not per row. When the shift branch is skipped, the row
     * shows whatever the previously bound row computed.
     */
    private String localTime;

    public EpgAdapter(Context activity, List<ProgramInfo> porCatItems) {
        this.context = activity;
        this.entries = porCatItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;

        if (view == null) {
            vi = inflater.inflate(R.layout.item_row_epg, null);

            EpgViewHolder holder = new EpgViewHolder();
            holder.title = vi.findViewById(R.id.txtitulo);
            holder.subtitle = vi.findViewById(R.id.txsubt);
            holder.start = vi.findViewById(R.id.txstart);
            holder.before = vi.findViewById(R.id.txantes);
            holder.now = vi.findViewById(R.id.txagora);
            holder.next = vi.findViewById(R.id.txprox);

            vi.setTag(holder);
        }
        EpgViewHolder holder = (EpgViewHolder) vi.getTag();
        TextView title = holder.title;
        TextView subtitle = holder.subtitle;
        TextView start = holder.start;
        TextView agora = holder.now;
        TextView antes = holder.before;
        TextView prox = holder.next;

        final ProgramInfo p = entries.get(i);
        String pr = p.getTitle();
        // Only the first literal "(n)" in the description becomes a period.
        String prb = p.getDescription().replaceFirst("\\(n\\)", ".");

        String s = String.valueOf(p.getStart());
        Log.i("start", String.valueOf(s));
        // For a yyyyMMddHHmmss value, substring(8) gives HHmmss and dropping the last two
        // characters gives HHmm, e.g. "183000" gives "1830". Values shorter than 10 characters
        // throw.
        String start2 = s.substring(8);
        String start3 = start2.substring(0, start2.length() - 2);

        String start4 = start3;
        subtitle.setSelected(true);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Current hour in UTC, 0–23.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Log.i("hora", String.valueOf(localTime));


        String update = String.valueOf(hour);
        // Padded to two digits, e.g. 7 becomes "07".
        if(hour <= 9)  update = ("0" + update);

        // shift the start from UTC to the device's time zone, with its daylight saving and half
        // hours at that date: 1830 gives "00:00" in UTC+5:30
        if (!start4.substring(0, 1).equals(update)) {
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.localTime = new SimpleDateFormat("HH:mm").format(utc.parse(s.substring(0, 12), new ParsePosition(0)));
        }

        // Prefixes are tested in the order "antes", "agora", "proximo". The first match is
        // stripped from the title and shows its marker.
        if (pr.startsWith("antes")) {
            title.setText(pr.replaceFirst("antes", ""));
            antes.setVisibility(View.VISIBLE);
        } else {
            antes.setVisibility(View.GONE);
            title.setText(pr);
            if (pr.startsWith("agora")) {
                title.setText(pr.replaceFirst("agora", ""));
                agora.setVisibility(View.VISIBLE);
            } else {
                agora.setVisibility(View.GONE);
                title.setText(pr);
                if (pr.startsWith("proximo")) {
                    title.setText(pr.replaceFirst("proximo", ""));
                    prox.setVisibility(View.VISIBLE);
                } else {
                    prox.setVisibility(View.GONE);
                    title.setText(pr);
                }
            }
        }

        subtitle.setText(prb);
        start.setText(localTime);
        return vi;
    }

    private static class EpgViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView start;
        private TextView now;
        private TextView before;
        private TextView next;
    }

}
