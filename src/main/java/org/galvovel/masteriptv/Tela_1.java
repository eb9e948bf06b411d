/*
 * Hosts the three saved-item lists in a ViewPager tied to a TabLayout, and connects them to
 * app-wide services. onCreate stores the activity in current, builds the pager, registers
 * buyReceiver for "act_buy" and starts loading a rewarded video. onDestroy unregisters the
 * receiver. showRewardedAd is static so other screens can show the video once rewardedAdState says
 * it is loaded, and rewardAmount records the payout. File-picker results that come back here are
 * rebroadcast as "filepicker.broad" for the playlist tab.
 */
package org.galvovel.masteriptv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import org.galvovel.masteriptv.fragment.FavoritesFragment;
import org.galvovel.masteriptv.fragment.PlaylistAddFragment;
import org.galvovel.masteriptv.fragment.RecentsFragment;

/**
 * Launcher screen: the playlists, favourites and recents lists, one tab each.
 */
public class Tela_1 extends AppCompatActivity {
    /** 1 while a rewarded video is loaded; 3 once a playlist is opened, which stops the reward polling. */
    public static int rewardedAdState;
    /** 1 once the user earned the reward of the video. */
    public static int rewardAmount;
    /**
     * Set by the guide download (XMLParserService): epgDownloading while the XMLTV download runs,
     * epgParseStarted once parsing of the downloaded guide has started.
     */
    public static boolean epgParseStarted, epgDownloading;
    /**
     * Loaded by loadRewardedAd on each onCreate and shown by showRewardedAd; null until the first
     * Tela_1 is created.
     */
    private static RewardedAd rewardedAd;
    /**
     * The most recent Tela_1, set in onCreate; showRewardedAd needs an activity to show the video
     * over.
     */
    private static Activity current;

    private final BroadcastReceiver buyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No billing service is reachable here: the purchase answers unpaid and "pursh" stays as it is.
            Toast.makeText(context, R.string.compra_indisponivel, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_1);
        current = this;
        // Built once per onCreate, and getItem hands out these same instances. The tab order here
        // (lists, favourites, recents) is the index the tests select by.
        final Fragment[] lists = {new PlaylistAddFragment(), new FavoritesFragment(), new RecentsFragment()};
        final int[] titles = {R.string.tab_listas, R.string.tab_favoritos, R.string.tab_recentes};
        ViewPager pager = findViewById(R.id.pager);
        // A limit of 2 with three pages keeps every tab attached, so switching tabs never destroys
        // a list and all three fragments are in the fragment manager after setup.
        pager.setOffscreenPageLimit(lists.length - 1);
        // With this behaviour only the selected page is resumed; the others stay started until
        // chosen.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return lists[position];
            }

            @Override
            public int getCount() {
                return lists.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Registered here and unregistered in onDestroy. The two must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(buyReceiver, new IntentFilter("act_buy"));
        loadRewardedAd();
    }

    private void loadRewardedAd() {
        rewardedAd = new RewardedAd(this, "ca-app-pub-0000000000000000/0000000000");
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Only the loaded callback is handled, so a failed load leaves rewardedAdState
                // unchanged.
                rewardedAdState = 1;
            }
        });
    }

    public static void showRewardedAd() {
        // Needs rewardedAd and current from an earlier onCreate; the callback writes rewardAmount
        // when the user finishes the video.
        rewardedAd.show(current, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem reward) {
                rewardAmount = reward.getAmount();
            }
        });
    }

    /** The file picker answers here; the playlist screen listens for "filepicker.broad". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result carrying a picked path is relayed.
        if (resultCode == RESULT_OK && data != null && data.hasExtra(FilePickerActivity.RESULT_FILE_PATH)) {
            sendBroadcast(new Intent("filepicker.broad").putExtra("extra", data.getStringExtra(FilePickerActivity.RESULT_FILE_PATH)));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver is gone before the activity is torn
        // down.
        unregisterReceiver(buyReceiver);
        super.onDestroy();
    }
}
