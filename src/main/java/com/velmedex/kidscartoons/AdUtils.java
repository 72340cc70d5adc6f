/*
 * Loads an interstitial ad and either shows it as soon as it arrives or keeps it until displayAd
 * is called, acting as its own ad listener. showAdMobAd picks the mode and starts a load, and
 * onReceiveAd then shows the ad or marks it ready. If the hosting activity is the YouTube player,
 * a dismissed or failed ad finishes it.
 */
package com.velmedex.kidscartoons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.keyes.youtube.OpenYouTubePlayerActivity;

public class AdUtils implements AdListener {

 

		InterstitialAd interstitial = null;
		private boolean displayAd = true;
		/**
		 * True only when an ad arrived while display was deferred; each new load clears it.
		 */
		private boolean  isAdDownloaded;
		Activity activity;
		private Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {        	
	        	switch (msg.what) {
	        	case 1:
	        		if( RhymeConstants.adUtils == null){
	        			// Creates the shared instance only when none exists, so an existing one
	        			// keeps the activity it was built with.
	        			RhymeConstants.adUtils = new AdUtils(activity);
	        		}
	        		RhymeConstants.adUtils.showAdMobAd(true);
	        		
	        		// Finishes the player right after the load starts, not after the ad closes.
	        		if(OpenYouTubePlayerActivity.class.isInstance(activity))
	        			activity.finish();
		        	
	        		break;
	        	}
	        }
	    };
	
	    
		public AdUtils(Activity activity){
			
			interstitial = new InterstitialAd(activity,RhymeConstants.INTERSTITIAL_ID);
			this.activity = activity;
	}
    
    
    
   
    
    public void showAdMobAd( boolean displayAd){
    	// When SAMSUNG is set no ad is loaded and no callback fires.
    	if(!RhymeConstants.SAMSUNG){
			
			    
		    
			    this.displayAd = displayAd;
    		isAdDownloaded = false;
	    	    AdRequest adRequest = new AdRequest();
	    		  interstitial.loadAd(adRequest);
    		

			
			interstitial.setAdListener(this);
		
	}
		
    }
    

    
    public void onDismissScreen(Ad ad) {
    	if(OpenYouTubePlayerActivity.class.isInstance(activity))
    		activity.finish();
  }

  public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	  if(OpenYouTubePlayerActivity.class.isInstance(activity))
		  activity.finish();
    }

@Override
public void onLeaveApplication(Ad arg0) {
	
}

@Override
public void onPresentScreen(Ad arg0) {
	
}

@Override
public void onReceiveAd(Ad arg0) {
	
	if(displayAd){
	    interstitial.show();
		}
	else
		isAdDownloaded = true;	
}
    
   public void  displayAd(){
	   // Does nothing if no ad has loaded yet, or if the ad was already shown on arrival because
	   // displayAd was true.
	   if(isAdDownloaded){
	    interstitial.show();
	   }
}  


    
 
    
    public void  rateMe(){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(
				activity);

		// The back key cannot cancel this dialog; its only button opens KidsCharacters.
		dialog.setMessage(activity.getResources()
				.getString(R.string.app_review)).setCancelable(
				false).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(activity,
								 KidsCharacters.class);
						activity.startActivity(i);
					}
				});
		AlertDialog alert = dialog.create();
		alert.setTitle("App Review");
		alert.show();
    }

}
