/*
 * Loads banner ads into the activity's R.id.ads layout through a fallback chain: Facebook 90dp,
 * then Facebook 50dp, then AdMob smart banner, then AdMob standard banner, with each step started
 * from the previous one's failure callback. Separately, loadInterstitial requests an AdMob
 * interstitial and starts a one-second polling loop. A successful load runs a short TextView
 * countdown before showing the ad, while a failed load, a closed ad or a timeout opens Tela_1. All
 * state sits in static fields, so every call shares one container, counter, handler and enable
 * flag.
 */
package org.galvovel.masteriptv.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.galvovel.masteriptv.R;
import org.galvovel.masteriptv.Tela_1;

public class AdManager {
    public static AdView bannerAd;
    public static AdView standardBannerAd;
    /**
     * Reassigned by each banner loader; loadStandardBanner hides whatever this points to before
     * adding its own view.
     */
    public static LinearLayout adContainer;
    
    /**
     * Set only by loadInterstitial; showInterstitial and the wait loop dereference it, so
     * loadInterstitial must run before startCountdown is called.
     */
    private static InterstitialAd interstitialAd;
    
    /**
     * Kept so onAdFailedToLoad can cancel the pending poll through waitHandler.removeCallbacks.
     */
    private static Runnable waitRunnable;
    private static Handler waitHandler;
    
    /**
     * Counts wait-loop ticks from 0 up to 6 and never past it; onAdClosed also writes it to cut
     * the loop short.
     */
    public static int elapsedSeconds;

    /**
     * "sim" lets showInterstitial show the ad; the wait loop sets "não" on timeout so a
     * late-loading ad is never shown.
     */
    static String interstitialEnabled = "sim";
    
    
    // AdMob smart banner; falls back to a standard AdMob banner on failure
    public static void loadSmartBanner(final Activity activity, final String placementId, final String fallbackId){
        adContainer = activity.findViewById(R.id.ads);

        bannerAd = new AdView(activity);
        bannerAd.setAdUnitId(placementId);
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        // Each loader adds a new view to the same container, so views from earlier steps of the
        // chain stay in it.
        adContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DEA3F60F34BE647348242EF130FB8A41")
                .addTestDevice("1C24BDEDE4CBB97063000D66712C05A1")
                .addTestDevice("461A696872612E6077EEF29DC87BFD27")
                .build();

        bannerAd.loadAd(adRequest);
        
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			
			@Override
			public void onAdLoaded() {
				// The container is made visible here only once a smart banner actually fills.
				adContainer.setVisibility(AdView.VISIBLE);
			};
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// fallbackId becomes the ad unit of the standard banner.
				loadStandardBanner(activity, fallbackId);
			};
			
			@Override
			public void onAdClosed() {};
			
			
		});
    }
    
    
    // Facebook 90dp banner; falls back to the 50dp Facebook banner on error
    public static void loadFacebookBanner90(final Activity activity, final String placementId, final String fallbackId){
    	adContainer = activity.findViewById(R.id.ads);
    	
    	com.facebook.ads.AdView adFacebook90 = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
		AdSettings.addTestDevice("46ea00be-833c-45be-b234-58f73e185ceb");		
		adContainer.addView(adFacebook90);

		
		adFacebook90.setAdListener(new com.facebook.ads.AdListener() {
		    @Override
		    public void onError(Ad ad, AdError error) {
		        // The same placementId is passed on, so the 50dp attempt requests the 90dp
		        // placement; fallbackId is carried through for the AdMob steps.
		        loadFacebookBanner50(activity, placementId, fallbackId);
		    }
		
		    @Override
		    public void onAdLoaded(Ad ad) {}
		
		    @Override
		    public void onAdClicked(Ad ad) {}
		
		    @Override
		    public void onLoggingImpression(Ad ad) {}
		});
		
		adFacebook90.loadAd();
    }


    // Facebook 50dp banner; falls back to the AdMob smart banner on error
    public static void loadFacebookBanner50(final Activity activity, final String placementId, final String fallbackId){
    	adContainer = activity.findViewById(R.id.ads);
    	
    	com.facebook.ads.AdView adFacebook50 = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		AdSettings.addTestDevice("46ea00be-833c-45be-b234-58f73e185ceb");		
		adContainer.addView(adFacebook50);

		
		adFacebook50.setAdListener(new com.facebook.ads.AdListener() {
		    @Override
		    public void onError(Ad ad, AdError error) {
		    	// fallbackId fills both parameters, so the smart banner and its standard fallback
		    	// request the same AdMob unit.
		    	loadSmartBanner(activity, fallbackId, fallbackId);
		    }

		    @Override
		    public void onAdLoaded(Ad ad) {}
		
		    @Override
		    public void onAdClicked(Ad ad) {}
		
		    @Override
		    public void onLoggingImpression(Ad ad) {}
		});
		
		adFacebook50.loadAd();
    }
    
    
    private static void showInterstitial(){
        // Needs both a loaded ad and an enabled flag; after a timeout the flag is "não" and
        // nothing is shown.
        if (interstitialAd.isLoaded() && interstitialEnabled.equals("sim")) {
            interstitialAd.show();
        }
    }
    
    
    private static void loadStandardBanner(Activity activity, String placementId){
        // Made visible again only in onAdLoaded below, and this listener has no failure handler,
        // so the container stays gone if this last fallback fails too.
        adContainer.setVisibility(AdView.GONE);
        
        final LinearLayout container = activity.findViewById(R.id.ads);

        standardBannerAd = new AdView(activity);
        standardBannerAd.setAdUnitId(placementId);
        standardBannerAd.setAdSize(AdSize.BANNER);
        container.addView(standardBannerAd);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DEA3F60F34BE647348242EF130FB8A41")
                .addTestDevice("1C24BDEDE4CBB97063000D66712C05A1")
                .addTestDevice("461A696872612E6077EEF29DC87BFD27")
                .build();

        standardBannerAd.loadAd(adRequest);
        
        standardBannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdLoaded() {
				container.setVisibility(AdView.VISIBLE);
			}
			
			@Override
			public void onAdClosed() {}
		});
    }
    
    
    public static void loadInterstitial(final Activity activity, final TextView tvAd) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        AdRequest interstitial_adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DEA3F60F34BE647348242EF130FB8A41")
                .addTestDevice("1DC9473CDD041EC82622A524F55A8989")
                .build();

        interstitialAd.loadAd(interstitial_adRequest);

        // Started right after the load request, so the timeout runs alongside loading rather than
        // after it.
        startWaitLoop(activity);
        
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
        	
        	@Override
        	public void onAdLoaded() {
        		try {
        			// The countdown ends in showInterstitial, so a loaded ad appears about three
        			// seconds later unless the wait loop has disabled it meanwhile.
        			startCountdown(activity, tvAd);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		// A failed load stops the wait loop, skips the countdown and moves straight on to
        		// Tela_1, once.
        		waitHandler.removeCallbacks(waitRunnable);
        		Intent it = new Intent( activity ,  Tela_1.class);
        		activity.startActivity(it);

        		activity.finish();
        	}
        	
        	@Override
        	public void onAdClosed() {
        		// Example: closed at elapsedSeconds 3, so setting 6 makes the next poll take its
        		// == 6 branch and stop reposting, and that branch opens Tela_1 only if the ad no
        		// longer reports loaded.
        		if (elapsedSeconds <= 5) {
        			elapsedSeconds=6;
        		} else {
        			// Reached only at 6, when the loop has already finished, so this callback
        			// opens Tela_1 and finishes the activity itself.
        			Intent it = new Intent( activity ,  Tela_1.class);
        			activity.startActivity(it);

        			activity.finish();
        		}
        	}
        });
    }
    
    
    public static void startCountdown(final Context context, final TextView tvAd){
        // A one-element array so the anonymous timer can change the count; starting at 4, the
        // first tick shows 3.
        final int[] contador = {4};

        // 3000 ms in 1000 ms steps; each onTick lowers the number shown by one, and onFinish then
        // replaces it.
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                contador[0]--;
                String carrega = context.getResources().getString(R.string.carre);
                String anuncio = context.getResources().getString(R.string.anuncio);
                String segundos = String.valueOf(contador[0]);
                tvAd.setText(String.format("%s%s %s", carrega, anuncio, segundos));
            }

            @Override
            public void onFinish() {
                tvAd.setText(context.getResources().getString(R.string.ok));
                // Shows nothing if the wait loop timed out first and set the flag to "não".
                showInterstitial();
            }
        }.start();
    }
    
    
    // Polls once per second; after six ticks without a loaded interstitial, disables it and opens Tela_1
    private static void startWaitLoop(final Context context) {
        // Each load waits its own six ticks with the interstitial enabled again.
        elapsedSeconds = 0;
        interstitialEnabled = "sim";
        // Stored statically so onAdFailedToLoad can remove the pending runnable.
        final Handler handler = waitHandler = new Handler();
        handler.postDelayed(waitRunnable = new Runnable() {
             public void run() {            	 
                // Trace: the first run at 1 s sees 0, and each run below 6 increments and reposts,
                // so this check happens on the seventh run, about 7 s after loading began, and the
                // loop ends whatever the outcome.
                if(elapsedSeconds == 6) {
                    // If the ad has loaded by now, this run does nothing more and the countdown
                    // path takes over.
                    if (!interstitialAd.isLoaded()) {
                    	interstitialEnabled = "não";                    	
                        if ("não".equals("não")) {
				        	// Opens Tela_1 without finishing the calling activity, unlike the
				        	// failure and close paths.
				        	Intent it = new Intent( context ,  Tela_1.class);
				        	context.startActivity(it);
				        }
                    }
                } else {
                    elapsedSeconds++;
                    handler.postDelayed(waitRunnable, 1000);
                }
            }
        }, 1000);
    }
    
}
