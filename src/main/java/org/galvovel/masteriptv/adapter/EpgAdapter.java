/*
 * Binds ProgramInfo guide entries to rows of item_row_epg, showing the title, a scrolling
 * description and a start time in the device's time zone. A title that begins with "antes",
 * "agora" or "proximo" has that prefix removed and shows the matching badge view instead. The
 * converted start time is kept in the localTime field, so it carries over from one bound row to
 * the next. Rows are recycled through a holder stored in each view's tag.
 */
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
     * Written by getView when it converts a start time and read when the start text is set; it
     * stays null until the first conversion.
     */
    private String localTime;

    public EpgAdapter(Context activity, List<ProgramInfo> entries) {
        this.context = activity;
        this.entries = entries;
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

        final ProgramInfo program = entries.get(i);
        String programTitle = program.getTitle();
        // Replaces only the first literal "(n)" in the description with a period.
        String description = program.getDescription().replaceFirst("\\(n\\)", ".");

        // The start is expected as digits of the form yyyyMMddHHmm followed by two more digits.
        // Dropping the first eight and the last two leaves HHmm, so an entry ending in 183000
        // yields "183000" and then "1830".
        String startText = String.valueOf(program.getStart());
        Log.i("start", startText);
        String startHhmmss = startText.substring(8);
        String startHhmm = startHhmmss.substring(0, startHhmmss.length() - 2);

        // Selecting the TextView lets a marquee-scrolling view run its scroll.
        subtitle.setSelected(true);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Log.i("hora", String.valueOf(localTime));


        // hourText is the current UTC hour with a leading zero below 10, so it always has two
        // digits; for example, 7 becomes "07".
        String hourText = String.valueOf(hour);
        if(hour <= 9)  hourText = ("0" + hourText);

        // shift the start from UTC to the device's time zone, with its daylight saving and half
        // hours at that date: 1830 gives "00:00" in UTC+5:30
        if (!startHhmm.substring(0, 1).equals(hourText)) {
            // Parses the first 12 digits as UTC; the HH:mm formatter then uses the device's
            // default time zone.
            SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmm");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.localTime = new SimpleDateFormat("HH:mm").format(utc.parse(startText.substring(0, 12), new ParsePosition(0)));
        }

        // Each branch hides the badges tested before it and shows its own, and a title with none
        // of the prefixes hides all three. For "agoraNews" the title becomes "News", the agora
        // badge is shown and the antes badge is hidden.
        if (programTitle.startsWith("antes")) {
            title.setText(programTitle.replaceFirst("antes", ""));
            antes.setVisibility(View.VISIBLE);
        } else {
            antes.setVisibility(View.GONE);
            title.setText(programTitle);
            if (programTitle.startsWith("agora")) {
                title.setText(programTitle.replaceFirst("agora", ""));
                agora.setVisibility(View.VISIBLE);
            } else {
                agora.setVisibility(View.GONE);
                title.setText(programTitle);
                if (programTitle.startsWith("proximo")) {
                    title.setText(programTitle.replaceFirst("proximo", ""));
                    prox.setVisibility(View.VISIBLE);
                } else {
                    prox.setVisibility(View.GONE);
                    title.setText(programTitle);
                }
            }
        }

        subtitle.setText(description);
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
