/*
 * Settings screen for the wallpaper, backed by the "wallpaperpreference" preferences file, with a
 * banner ad and an interstitial ad. Every change to a setting fires onSharedPreferenceChanged,
 * which shows the interstitial only when it has loaded and interstitialAllowed is set; the
 * lifecycle methods switch that flag on when the screen starts or resumes and off when it stops or
 * is destroyed. On creation it may show a rating prompt. "OK" stores "rate" as false in the named
 * file, and "Not now" stores a reminder time one day ahead in the default preferences file. Other
 * entries open store listings or a share chooser.
 */
package com.LannoNex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

 public class WallpaperPreference extends PreferenceActivity implements
 SharedPreferences.OnSharedPreferenceChangeListener,Preference.OnPreferenceClickListener {
	/**
	 * The preference manager and sharedPref both use this file name, so the "rate" flag is stored
	 * alongside the settings.
	 */
	public static final String SHARED_PREFS_NAME = "wallpaperpreference" ;
	Drawable icon;
	private static final String TAG = "DialogActivity";
	private SharedPreferences sharedPref;
	boolean rainONOFF,seasonONOFF;
	ProgressDialog mProgress;
	Dialog dialog;
	private AdView mAdView;
	private AlertDialogButtonListener listener ;
	Button button;
	/**
	 * Set in onStart and onResume, cleared in onStop and onDestroy, so a settings change only
	 * shows the interstitial while the screen is visible.
	 */
	Boolean interstitialAllowed=true;

	 InterstitialAd interstitialAds ;


	
	@Override
	protected boolean isValidFragment(String fragmentName) {			
		// Accepts only a fragment whose name equals this class's name and returns false for any
		// other.
		return WallpaperPreference.class.getName().equals(fragmentName);
	}
	
	@Override
	protected void onDestroy() {
		interstitialAllowed=false;
		mAdView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		interstitialAllowed=true;
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		interstitialAllowed=true;
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		interstitialAllowed=false;
		super.onStop();
	}
	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
	}


		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference);
		// Must run before addPreferencesFromResource so the settings read and write the named file
		// rather than the default one.
		getPreferenceManager().setSharedPreferencesName(SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		// From here on, every edit to the named file calls onSharedPreferenceChanged; because
		// sharedPref names the same file, writing "rate" also reaches it.
		getPreferenceManager().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		sharedPref = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		// Create an ad.
		
	    mAdView = findViewById(R.id.adView);
	    mAdView.setAdListener(new ToastAdListener(this));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		 mAdView.loadAd(adRequestBuilder.build());
		// Create the interstitial.
	    interstitialAds = new InterstitialAd(WallpaperPreference.this);
		//ads
	    interstitialAds.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    // Loading starts before the listener is attached; the listener below only adds hooks that
	    // defer to the no-op base.
	    interstitialAds.loadAd(new AdRequest.Builder().build());
	    
	    // Both overrides end in the empty base callbacks, so load events show nothing; the ad is
	    // shown only from onSharedPreferenceChanged.
	    interstitialAds.setAdListener(new ToastAdListener(this) {
	    	@Override
	    	  public void onAdLoaded() {
	    		if (interstitialAds.isLoaded()) {
	    			
	    		      }
	    		super.onAdLoaded();
	    	  }
	    	
	    	@Override
	    	public void onAdFailedToLoad(int errorCode) {
	    		
	    		super.onAdFailedToLoad(errorCode);
	    	}
	    });
		listener = new AlertDialogButtonListener();
		 // The reminder defaults to 0 when never stored, so on a first launch with "rate" still
		 // true the prompt shows. After "Not now" at noon, the reminder is noon the next day, and
		 // launches before then skip the prompt.
		 Calendar c = Calendar.getInstance();
	        long currentTimeStamp = c.getTimeInMillis();
	        long reminderTimeStamp = getReminderTime();
	        // "rate" turns false only after "OK", which stops the prompt for good.
	        if(sharedPref.getBoolean("rate", true)){
	            if (currentTimeStamp > reminderTimeStamp) {
	                showDialog();
	            }	
		 }
		
	        //rating
		Preference rateus = findPreference("rating");
		// Each key used with findPreference must exist in R.xml.settings, since findPreference
		// returns null otherwise and setting the listener would fail. Returning true marks the
		// click as handled.
		rateus.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				  Uri uri = Uri.parse("market://details?id=com.LannoNex");
				  startActivity(new Intent(Intent.ACTION_VIEW, uri));					
				return true;
			}
		});
		
		//sharetheapp
		Preference share = findPreference("sharetheapp");
		share.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		
			@Override
			public boolean onPreferenceClick(Preference preference) {
				share();
				return true;				
			}
		});
		
		
		//more apps
		Preference moreapp = findPreference("moreapp");
		moreapp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		
			@Override
			public boolean onPreferenceClick(Preference preference) {
				  Uri uri = Uri.parse("market://search?q=pub:Sample+Studio");
				  startActivity(new Intent(Intent.ACTION_VIEW, uri));	
						
				return true;		
			}
		});
		
		//hearts
				Preference hearts = findPreference("hearts");
				hearts.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference preference) {
						  Uri uri = Uri.parse("market://details?id=com.galaxynote4.windmilllivewallpaper");
						  startActivity(new Intent(Intent.ACTION_VIEW, uri));							
						return true;		
					}
				});
				//beach
				
				Preference beach = findPreference("beach");
				beach.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference preference) {
						  Uri uri = Uri.parse("market://details?id=com.free.galaxynote4livewallpaper");
						  startActivity(new Intent(Intent.ACTION_VIEW, uri));												
						return true;		
					}
				});
				
				Preference pb = findPreference("pb");
				pb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference preference) {
					
						  Uri uri = Uri.parse("market://details?id=com.galaxynote4livewallpaper");
						  startActivity(new Intent(Intent.ACTION_VIEW, uri));															
						return true;		
					}
				});
				
				//city
				Preference city = findPreference("city");
				city.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
					@Override
					public boolean onPreferenceClick(Preference preference) {
						  Uri uri = Uri.parse("market://details?id=com.nightcity.galaxynote4wallpaper");
						  startActivity(new Intent(Intent.ACTION_VIEW, uri));															
						return true;		
					}
				});
				
	}

	/**
	 * The signature, public void with a View parameter, is the form a layout's onClick attribute
	 * needs.
	 */
	public void pro(View v){
		  Uri uri = Uri.parse("market://details?id=com.livewallpaper.halloween");
		  startActivity(new Intent(Intent.ACTION_VIEW, uri));	
	}
	
	public void free(View v){
		  Uri uri = Uri.parse("market://details?id=com.livewallpaper.halloweenfree");
		  startActivity(new Intent(Intent.ACTION_VIEW, uri));	
	}
	/**
	 * A new dialog is built on each call, and both buttons share one listener. Dismissing it
	 * without a button stores nothing, so the prompt can return on the next launch.
	 */
	private void showDialog() {
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(getIcon());
        builder.setTitle("Rate this app");
        builder.setMessage(Html
				.fromHtml(
						"If you like our wallpaper please rate us!!",
						null, null));
        builder.setPositiveButton("OK", listener);
        builder.setNegativeButton("Not now", listener);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // Skips showing the dialog over an activity that is already going away.
        if (!this.isFinishing()) {
            dialog.show();
        }

    }
	 /**
	  * Falls back to the application's own icon whenever icon is null.
	  */
	 public Drawable getIcon() {
	        return icon == null ?
	                getDefaultAppIcon() : icon;
	 }

	 
	 private Drawable getDefaultAppIcon() {
	        return getApplicationInfo().loadIcon(getPackageManager());
	    }
	 //dialog question
	 private class AlertDialogButtonListener implements DialogInterface.OnClickListener {

	        @SuppressWarnings("deprecation")
	        public void onClick(DialogInterface dialog, int which) {
	            // Cancelling with back or an outside touch does not call onClick, so neither
	            // branch runs.
	            switch (which) {
	                case AlertDialog.BUTTON_POSITIVE://ok
	                	SharedPreferences.Editor editor = sharedPref.edit();
	            		editor.putBoolean("rate", false);
	            		// commit writes synchronously, so the flag is saved before the store
	            		// listing opens.
	            		editor.commit();
	            		  Uri uri = Uri.parse("market://details?id=com.LannoNex");
	            		  startActivity(new Intent(Intent.ACTION_VIEW, uri));		
	     
	                    break;

	                case AlertDialog.BUTTON_NEGATIVE://not now
	                      // Puts the prompt off for one day (1440 minutes)
	                    remindMeLater(1440);

	                    break;
	            }
	        }
	    }

	/**
	 * Adds the given minutes to the current time and stores the result; for example, 1440 minutes
	 * gives now plus 86,400,000 ms. The cast to int limits the argument to the int range.
	 */
	public void remindMeLater(long reminderTimer){
       
        Calendar c = Calendar.getInstance();
       
        c.add(Calendar.MINUTE, ( int )reminderTimer);
        long reminderTimeStamp = c.getTimeInMillis();
        setReminderTime(reminderTimeStamp);

    }

 private void setReminderTime(long reminderTimeStamp) {
    
        // Written to the default preferences file, not the named one, so this edit does not
        // trigger the interstitial listener.
        PreferenceManager.
                getDefaultSharedPreferences(this)                
                .edit()
                .putLong("PREF_REMINDER_TIME", reminderTimeStamp)
                .commit();
    }
    
    public long getReminderTime() {
        // Returns 0 when never set, so any current time counts as past the reminder.
        return PreferenceManager.
                getDefaultSharedPreferences(this)                
                .getLong("PREF_REMINDER_TIME", 0L);

    }

	/**
	 * Sends plain text with a subject through a chooser, so the user picks the target app.
	 */
	public void share(){
		   Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    sharingIntent.setType("text/plain");
		 
		    String shareBody = "The  most customizable and realistic Leaf live wallpaper.Enjoy different views of  Autumn and nature i.e. . Customize the wallpaper according to setting given in wallpaper preferences.Get app https://play.google.com/store/apps/details?id=com.LannoNex";
		    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Leaf live wallpaper");
		    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		    startActivity(Intent.createChooser(sharingIntent, "Share via"));									
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key change qualifies. Both a finished load and the visibility flag are required
		// before showing.
		if(interstitialAds.isLoaded() && interstitialAllowed)						
		interstitialAds.show();	 
		
	 
	 }

	/**
	 * Casts each top-level entry to PreferenceCategory, so an entry of any other type would throw
	 * ClassCastException. Every child's listener is replaced with one returning false, which would
	 * override the store and share handlers set in onCreate.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		for(int x=0;x<getPreferenceScreen().getPreferenceCount();x++)
		{
		    PreferenceCategory category = (PreferenceCategory)getPreferenceScreen().getPreference(x);
		    for(int y=0;y<category.getPreferenceCount();y++)
		    {
		        Preference pref = category.getPreference(y);
		        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

		            @Override
		            public boolean onPreferenceClick(Preference preference) {
		                return false;
		            }
		        });
		    }
		}
		return false;
	}

}
