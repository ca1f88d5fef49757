/*
 * Plays one of 18 bundled clips in a looping video view over looping background music, and shows
 * banner and interstitial ads. Prev and next only change the selected clip and its label; run
 * loads or restarts it, and taps on the video pause or resume it. A tap inside a short window of
 * clip 16 switches to a winning clip. The fields chooseMovie and playingMovie are shared by these
 * handlers. While the activity is resumed, a handler message fires every minute to show an
 * interstitial if one is loaded.
 */
package com.ralnevex.sct01;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {
    //for handler purposes
    public static final int MSG_INTERS = 0;
    /**
     * In milliseconds, as sendEmptyMessageDelayed expects, so 60000 gives one interstitial attempt
     * per minute.
     */
    public static final int INTERS_INTERVAL = 60000;

	//General
    VideoView vv1 = null;
    Uri uriMovie = null;
    TextView tvInfo = null;
    /**
     * Number of the clip loaded in vv1: 1 to 18, or 0 while the winning clip is loaded. It starts
     * at 1 because onCreate loads m01.
     */
    int playingMovie = 1;
    /**
     * Clip selected by prev and next and shown in tvInfo, kept between 1 and 18. It becomes
     * playingMovie only when clickRun is called.
     */
    int chooseMovie = 1;
    String strTmp = "";
    MediaPlayer mpBackground = null;
    int curPos = 0;
    public InterstitialAd inters;
    public AdView av1 = null;
    AdRequest adRequest = null;
    ImageButton imbSelf = null;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Hide top banner bar
        try { getActionBar().hide();  } catch (Exception e) { };

        //Start music
        mpBackground = MediaPlayer.create(this, R.raw.audio_bk);
        mpBackground.setVolume(0.6f, 0.6f);
        mpBackground.setLooping(true);

        //...play video
        vv1 = findViewById(R.id.vv1);
        uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.m01 ); 

        vv1.setVideoURI(uriMovie); 
        
        vv1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The listener stays attached, so every clip loaded later, the winning clip
                // included, also loops.
                mp.setLooping(true);
            }
        });
        
        vv1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) { 
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(vv1.isPlaying()){
                    	// The position is in milliseconds, so the window below is 2133 to 2670
                    	// inclusive, a span of 537 ms.
                    	curPos = vv1.getCurrentPosition();
                    	// a tap at the right moment of movie 16 plays the winning clip
                    	if( (playingMovie == 16)&& (curPos>=2133)&& (curPos<=2670)){
                            uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.m_win);                     	
                            vv1.setVideoURI(uriMovie); 
                            vv1.start();
                            // The winning clip is none of the 18, so the next run loads the
                            // chosen clip, 16 too, instead of restarting the winning clip.
                            playingMovie=0;
                            chooseMovie=1;
                    	}
                    	else {
                    		vv1.pause();
                    	}
                    	
                    } else{
                        // Any tap while the video is stopped resumes it, including after the pause
                        // in the branch above.
                        vv1.start(); 
                    }
                }
                // Runs for every touch action, not only ACTION_DOWN. Returning true consumes the
                // gesture, so the later events of the same touch also arrive here.
                updateInfo();
                return true;
            }
        });

        
        //...AdMob things
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adRequest = new AdRequest.Builder().build();

        inters=new InterstitialAd(this);
        inters.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        inters.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                // Loads the next ad as soon as one is closed, so a later timer tick can find it
                // loaded.
                inters.loadAd(new AdRequest.Builder().build());
            }
        });
        inters.loadAd(adRequest);
        
        av1 = findViewById(R.id.av1);
        av1.loadAd(adRequest);        
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the pending tick so no interstitial appears while the activity is in the
        // background.
        mHandler.removeMessages(MSG_INTERS);

        vv1.pause();
        if(mpBackground!=null)
            mpBackground.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a single timer chain, since each tick posts the next one.
        mHandler.removeMessages(MSG_INTERS);
        mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);

        updateInfo();
    	// onResume also runs right after onCreate, so first playback and the music start here, not
    	// in onCreate.
    	vv1.start();
        if(mpBackground!=null)
        	mpBackground.start();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
 
    	vv1.stopPlayback();

    	mpBackground.stop();
    	mpBackground.release();
    	
    	vv1=null;
    
    }

    
    public void click_policy(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://policy.example/privacy_policy.html"));
        startActivity(intent); 
    }
    
    public void clickPrev(View v){
    	if(chooseMovie>1){
            chooseMovie--;
            updateInfo();
    	}
    }

    public void clickNext(View v){
    	if(chooseMovie<18){
            chooseMovie++;
        	updateInfo();
    	}
    }
    
    public void clickAd(View v){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralnevex.sdt02"));
        startActivity(intent); 
    }

    
    public void clickRun(View v){
    	// Same clip as loaded: restart it from 0 without reloading the URI.
    	if(chooseMovie == playingMovie){
		    vv1 = findViewById(R.id.vv1);
		    vv1.seekTo(0);
		    vv1.start();
    	}
    	else{
        	playingMovie=chooseMovie;
        	// Relies on m01 to m18 having consecutive ids. For example chooseMovie 5 gives m01 + 4
        	// = 0x7f0a000b, which is m05.
        	uriMovie = Uri.parse("android.resource://" + getPackageName() + "/" + (R.raw.m01+chooseMovie-1) ); 
            vv1.setVideoURI(uriMovie); 
        	vv1.start();
    	}
    }

    public void maybeInters() {

        // If no ad is loaded yet, this tick does nothing and the next try comes one interval
        // later.
        if (inters.isLoaded()){
            inters.show();
        }
    }

    public final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_INTERS:
                    // Posts the next tick before showing the ad, so the one-minute chain continues
                    // while the ad is on screen.
                    mHandler.sendEmptyMessageDelayed(MSG_INTERS, INTERS_INTERVAL);
                    maybeInters();
                    break;

            }
        }
    };

    
    
    /**
     * The label follows chooseMovie, not the clip that is playing. For example, 11 gives
     * "Simulation #11/18", then "Ramp to ramp", then "(almost)", each on its own line. A value
     * outside 1 to 18 would get only the first line.
     */
    public void updateInfo(){
        tvInfo = findViewById(R.id.tvInfo);
    	
        strTmp = "Simulation #"+chooseMovie+"/18\n";

        if(chooseMovie==1)strTmp += "Intro\n";
        if(chooseMovie==2)strTmp += "Hard barrier\n";
        if(chooseMovie==3)strTmp += "End of the line\n";
        if(chooseMovie==4)strTmp += "Curved Impact Test\n";
        if(chooseMovie==5)strTmp += "Top View\n";
        if(chooseMovie==6)strTmp += "Crazy Jump\n";
        if(chooseMovie==7)strTmp += "Rear Ended\n";
        if(chooseMovie==8)strTmp += "Intersection A\n";
        if(chooseMovie==9)strTmp += "Intersection B\n";
        if(chooseMovie==10)strTmp += "Fun Wall\n";
        if(chooseMovie==11)strTmp += "Ramp to ramp\n(almost)\n";
        if(chooseMovie==12)strTmp += "Ramp to ramp\n(almost) - Part 2\n";   
        if(chooseMovie==13)strTmp += "Over the Edge\n";
        if(chooseMovie==14)strTmp += "Acrobatics\n";
        if(chooseMovie==15)strTmp += "Small Castles\nIn Reverse\n";
        if(chooseMovie==16)strTmp += "Small Castles\nKart Cam\n";
        if(chooseMovie==17)strTmp += "COW !!!\n";
        if(chooseMovie==18)strTmp += "Lots o' Bricks\n";
        
        tvInfo.setText(strTmp);
    }
        
}
