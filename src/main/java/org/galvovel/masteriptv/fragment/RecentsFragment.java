/*
 * Shows recently used items in a list, or an empty-state layout when the store has none.
 * onCreateView inflates the layout, bindViews grabs the list, the empty view and a RecentDatabase,
 * and loadRecents logs the screen and draws the first time. showRecents reloads everything from
 * the database and replaces the adapter on each call, and onResume calls it again whenever the
 * fragment returns. The adapter receives this fragment, and showRecents is public.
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
import org.galvovel.masteriptv.adapter.RecentsAdapter;
import org.galvovel.masteriptv.data.PositionedItem;
import org.galvovel.masteriptv.data.RecentDatabase;
import org.galvovel.masteriptv.util.AnalyticsTracker;

public class RecentsFragment extends Fragment {

    public List<PositionedItem> recents;
    ListView listView;
    LinearLayout emptyView;
    RecentsAdapter adapter;
    Context context;
    RecentDatabase dataStore;

    /**
     * The list has to exist before showRecents runs because its first step clears it.
     */
    private void loadRecents() {
        AnalyticsTracker.trackScreen(getActivity(), "Frag_Recentes");
        recents = new ArrayList<>();
        showRecents(0);
    }

    private void bindViews(View view) {
        context = getActivity();
        listView = view.findViewById(R.id.lv_lista);
        emptyView = view.findViewById(R.id.llnolist);
        dataStore = new RecentDatabase(context);

    }

    /**
     * Called only for an empty store: sets the int "id" in the private "idrecentes" preferences
     * back to 0, written asynchronously by apply().
     */
    private void clearSavedId() {
        SharedPreferences pref = context.getSharedPreferences("idrecentes", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("id", 0);
        editor.apply();
    }

    /**
     * A position of 0 leaves the list at the top; a non-zero position such as 3 smooth-scrolls
     * there 100 ms after the new adapter is attached.
     */
    public void showRecents(final int position) {
        recents.clear();
        recents = dataStore.getAllRecents();
        adapter = new RecentsAdapter(context, recents, this);
        if (recents.size() == 0) {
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_layout_rec, container, false);
        bindViews(view);
        loadRecents();
        return view;
    }

    /**
     * Rereads the store on each resume; on first display this repeats the load already done in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        showRecents(0);
    }


}
