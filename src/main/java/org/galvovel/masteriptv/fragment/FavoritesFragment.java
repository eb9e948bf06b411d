/*
 * Shows the stored favorites in a list, or an empty-state layout when there are none. onCreateView
 * inflates the layout, bindViews captures the views and a FavoritesDatabase, and loadFavorites
 * logs the screen and draws the list; onResume redraws it each time the fragment comes back.
 * showFavorites rebuilds both the list and the adapter from the database on every call, is public,
 * and hands this fragment to the adapter. The view and store fields must be bound before any
 * showFavorites call, since it uses all of them.
 */
package org.galvovel.masteriptv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.adapter.FavoritesAdapter;
import org.galvovel.masteriptv.data.FavoriteItem;
import org.galvovel.masteriptv.data.FavoritesDatabase;
import org.galvovel.masteriptv.util.AnalyticsTracker;

public class FavoritesFragment extends Fragment {

    public List<FavoriteItem> favorites;
    private ListView listView;
    private LinearLayout emptyView;
    private FavoritesAdapter adapter;
    private Context context;
    private FavoritesDatabase dataStore;

    /**
     * Creates the list before drawing so that the clear() at the start of showFavorites has a
     * non-null list to act on.
     */
    private void loadFavorites() {
        favorites = new ArrayList<>();
        AnalyticsTracker.trackScreen(getActivity(), "Frag_Favoritos");
        showFavorites(0);
    }

    private void bindViews(View view) {
        context = getActivity();
        listView = view.findViewById(R.id.lv_lista);
        emptyView = view.findViewById(R.id.llnolist);
        dataStore = new FavoritesDatabase(context);
    }

    /**
     * Runs only when no favorites remain: writes 0 under "id" in the private "idfav" preferences,
     * and apply() stores it asynchronously.
     */
    private void clearSavedId() {
        SharedPreferences pref = context.getSharedPreferences("idfav", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("id", 0);
        editor.apply();
    }

    /**
     * Position 0 means no scroll; any other value, e.g. 5, scrolls the rebuilt list toward row 5.
     */
    public void showFavorites(final int position) {
        favorites.clear();
        favorites = dataStore.getAllFavorites();
        adapter = new FavoritesAdapter(context, favorites, this);
        if (favorites.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            clearSavedId();
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            listView.setAdapter(null);
            listView.setAdapter(adapter);
            if (!(position == 0)) {
                // The scroll is posted to this thread's looper 100 ms later, so it runs after
                // setAdapter has returned rather than inside this call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(position);
                    }
                }, 100L);
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_layout_fav, container, false);
        bindViews(view);
        loadFavorites();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showFavorites(0);
    }
}
