/*
 * Starts Tela_1 through Robolectric's full lifecycle and checks its tab labels in order. It then
 * moves the ViewPager to each page and checks that the fragment at that index in the fragment
 * manager has the expected class and a created view.
 */
package org.galvovel.masteriptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.galvovel.masteriptv.fragment.FavoritesFragment;
import org.galvovel.masteriptv.fragment.PlaylistAddFragment;
import org.galvovel.masteriptv.fragment.RecentsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Tela1Test {
    @Test
    public void startShowsTheThreeLists() {
        Tela_1 screen = Robolectric.buildActivity(Tela_1.class).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Listas", tabs.getTabAt(0).getText().toString());
        assertEquals("Favoritos", tabs.getTabAt(1).getText().toString());
        assertEquals("Recentes", tabs.getTabAt(2).getText().toString());
        Class<?>[] lists = {PlaylistAddFragment.class, FavoritesFragment.class, RecentsFragment.class};
        for (int i = 0; i < lists.length; i++) {
            ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(i);
            // Index i matches page i only while fragments are added in page order, which moving
            // right from page 0 gives.
            assertEquals(lists[i], screen.getSupportFragmentManager().getFragments().get(i).getClass());
            assertNotNull(screen.getSupportFragmentManager().getFragments().get(i).getView());
        }
    }
}
