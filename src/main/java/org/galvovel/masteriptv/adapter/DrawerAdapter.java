/*
 * Shows a list of CategoryCard entries as drawer rows with a logo image and a name, reusing
 * recycled rows through a view holder stored in each view's tag. For every row it binds, getView
 * also passes the position to the owning fragment through updateDrawerVisibility. For that reason
 * the fragment given to the constructor must be a Drawer_Fragment. Logos are loaded from each
 * card's image URL by the app's ImageLoader utility.
 */
package org.galvovel.masteriptv.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

import org.galvovel.masteriptv.Ftela_2.Drawer_Fragment;
import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.model.CategoryCard;
import org.galvovel.masteriptv.util.ImageLoader;

public class DrawerAdapter extends BaseAdapter {
    private FavoritesDatabase controller;
    private Context context;
    private List<CategoryCard> items;
    private BottomSheetBehavior bottomSheet;
    private Fragment fragment;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;

    public DrawerAdapter(Context context, List<CategoryCard> items, Fragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Only freshly inflated rows get a new holder; a recycled convertView already carries one
        // in its tag, which is read back below.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_row_drawer, parent, false);
            DrawerViewHolder holder = new DrawerViewHolder();
            holder.logo = vi.findViewById(R.id.logo);
            holder.name = vi.findViewById(R.id.name);
            vi.setTag(holder);
        }

        ((Drawer_Fragment) fragment).updateDrawerVisibility(position);
        Log.e("posição", String.valueOf(position));



        DrawerViewHolder holder = (DrawerViewHolder) vi.getTag();
        TextView name = holder.name;
        ImageView logo = holder.logo;

        final CategoryCard category = items.get(position);

        String url = category.getImageUrl();
        String cat = category.getCategory();
        String letter = "";
        // The letter is the first character left after removing spaces, so " Sports" gives "S". A
        // null or empty category throws, the exception is swallowed and letter stays "".
        try {
            letter = cat.replaceAll(" ", "").substring(0, 1);
        } catch (Exception ignore) {

        }
        int color = b.a.a.d.a_2.d.c();
        // letter drawable is built but not used
        b.a.a.c_2.a().n().d(0).b().l().j(letter, color);

        ImageLoader.loadImage(context, url, "", logo);

        name.setText(cat);


        return vi;
    }

    public static class DrawerViewHolder {
        ImageView logo;
        TextView name;

    }
}
