/*
 * Runs the lie-detector screen: a camera preview where PhotoHandler reports pupil detections back
 * through the PupilHandler callbacks, plus a truth meter that slides horizontally after a two-tap
 * recording sequence. Detection callbacks post to the main looper, draw a marker on the eye
 * overlay and add the pupil diameter to whichever recording sum is active. The track button drives
 * the phase field through none, truth and unknown, and the last tap hands the meter animation to a
 * PhotoHandler worker thread. The light sensor feeds a normalized brightness to PhotoHandler and
 * the dark-light icon, and banner, interstitial and AdBuddiz ads are shown around detections and
 * on exit.
 */
package com.quadelin.liedetector;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quadelin.liedetector.handlers.PhotoHandler;
import com.quadelin.liedetector.handlers.PupilHandler;
import com.quadelin.liedetector.handlers.SoundHandler;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

/*
 * Track View
 * 
 * Main view, shows Truth Meter
 */

public class TrackActivity extends Activity implements PupilHandler,SensorEventListener,AdBuddizDelegate {
	private PhotoHandler 	_photoHandler;
	private ImageView 		_ivMeter,_ivEyeOverlay,_ivTruthBar,_ivDetect,_ivDetectDummy,_ivLightCondition;
	private ImageButton 	_ibTrackNow,_ibCycleCamera;
	private SurfaceView 	_svCameraPreview;
	private TextView 		_tvNote,_tvEyeColor,_tvResolution;
	private Handler 		_handler;
	private boolean 		_exitAdShown = false;
	/**
	 * Epoch milliseconds until which the current note should stay visible; at 0 the first note can
	 * be shown at once.
	 */
	private long 			_hideNote = 0;
	private byte 			_recordingPhase = 0; //0: none, 1: truth, 2: unknown(2nd phase)
	/**
	 * _meterInitial stays at the -1 sentinel until the first tap records the meter's starting X,
	 * which later resets use.
	 */
	private float 			_truthAverage,_unknownAverage,_meterInitial = -1;
	private AdView _adView;
	private AdRequest adRequestInterstitial;
	private InterstitialAd interstitial;
	private static final float InitalLightSensorMeter = 10000f; //light sensors have different max values, use this as default/inital, will be adjusted if needed
	/**
	 * Scale that maps this device's light-sensor range onto a common range of 10000; stays 1
	 * without a sensor.
	 */
	private float _lightSensorDivVal = 1f; //divide value for light sensor
	/**
	 * _recordingSamples counts pupil callbacks since the last track-button tap and is reset at the
	 * end of every tap.
	 */
	private int _recordingSamples,_totalDetections = 0; 
	private Bitmap 			_bmpDetect;
	/**
	 * Half width and half height of the detect marker, used to centre it on the pupil.
	 */
	private int[] 			_bmpSize;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		//set view
       try{ setContentView(R.layout.activity_track); }
       catch(OutOfMemoryError ex) { 
    	
    	   // If the layout cannot be inflated for lack of memory, a toast is shown and the whole
    	   // process exits with status 1.
    	   Toast.makeText(getBaseContext(),R.string.lNotEnoughMemoryOnDevice ,Toast.LENGTH_LONG).show();
    	   System.exit(1);
       }
       //////////
       
       _handler = new Handler(getMainLooper());
       
       //admob
       initializeAds();
       //////
       
       //elements/views
       _ivMeter = findViewById(R.id.ivMeter);
       _ivEyeOverlay = findViewById(R.id.ivEyeOverlay);
       _ivEyeOverlay.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			_photoHandler.focusCamera(null);
			
		}
	});
       _ivTruthBar = findViewById(R.id.ivTruthBar);
       _ivDetect = findViewById(R.id.ivDetected);
       _ivDetectDummy = findViewById(R.id.ivDetectedDummy);
       _ibTrackNow = findViewById(R.id.ibTrackNow);
       
       //TrackNow button event
       _ibTrackNow.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// getX here is the meter's layout position before any animation has moved it, so
				// later resets return to it.
				if(_meterInitial == -1) //remember initial meter position
					 _meterInitial = _ivMeter.getX();
				
				if(_recordingPhase == 1) { //lie detector: recording first set
					SoundHandler.getInstance().play(TrackActivity.this, R.raw.tap, false);
					showNote(R.string.lAskTheWannaKnowQuestion,"#a8dafc",System.currentTimeMillis() + (5 * 1000));
					
					_recordingPhase++;
					// Turns the phase-1 sum into an average; with no pupil callback since the
					// previous tap the divisor is 0 and the float result is NaN.
					_truthAverage = _truthAverage / _recordingSamples;
				} else if (_recordingPhase == 2) { //detect lie
					_recordingPhase = 0;
					
					_unknownAverage = _unknownAverage / _recordingSamples;
					
					//random result, the recorded averages are only printed
					double diffResponse = Math.random() * (0.9f) * ((Math.random() >= 0.5f)  ? 1 : -1);
					// diffResponse lies in (-0.9, 0.9), so the bar moves at most 90% of the
					// maximum from where the meter currently is, e.g. 0.5 with a maximum of 180
					// moves 90 px right.
					moveTruthBarTo(_ivMeter.getX(),(float)diffResponse,getTruthBarMax());
					_totalDetections++;
					
					System.out.println("Truth : " + _truthAverage + " Unknown : " + _unknownAverage + " Is Lying : " + ((_truthAverage < _unknownAverage) ? "Yes" : "No") + " Diff Response : " + diffResponse);
					//////
				} else {
					// A session can only start after PhotoHandler has found a pupil at least once;
					// the early return also skips the sample reset below.
					if(_photoHandler.getLastPupilPosition() == null) {
						showNote(R.string.lWaitPupilDetectionFirst,"#a8dafc",System.currentTimeMillis() + (2500));
						return;
					} else {
						SoundHandler.getInstance().play(TrackActivity.this, R.raw.tap, false);
						showNote(R.string.lAskNoLieQuestion,"#a8dafc",System.currentTimeMillis() + (5 * 1000));
						
						_recordingPhase = 1;
						// Sums restart at 0 and the meter is reset to its initial X before phase-1
						// samples arrive.
						_truthAverage = _unknownAverage = 0;
						moveTruthBarTo(0,0,getTruthBarMax());
					}
			
				}

				System.out.println("Recording Samples : " + _recordingSamples);
				_recordingSamples = 0;
			}
		});
       
       	//switch camera event
       _ibCycleCamera = findViewById(R.id.ibCycleCamera);
       _ibCycleCamera.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Switches to the other facing camera; if that camera cannot be opened, the current
			// one is opened again so the preview stays running.
			if(!_photoHandler.initializeCamera((_photoHandler.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) ?  Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT))
				_photoHandler.initializeCamera(_photoHandler.getCurrentCameraId());
		}
       });
       
       _svCameraPreview = findViewById(R.id.svCameraPreview);
       
       _tvNote = findViewById(R.id.tvNote);
       _tvEyeColor = findViewById(R.id.tvEyeColor);
       _tvResolution = findViewById(R.id.tvResolution);
       _ivLightCondition = findViewById(R.id.ivLightCondition);
       //////////////
       
       _photoHandler = new PhotoHandler(_svCameraPreview,_ivEyeOverlay,this); //init camera
       
       _bmpDetect = BitmapFactory.decodeResource(getResources(), R.drawable.detect);
       
       //int bmp size /2
       _bmpSize = new int[2];
       // Halves are stored once so each frame can offset the marker by them instead of dividing
       // again.
       _bmpSize[0] = _bmpDetect.getWidth() / 2;
       _bmpSize[1] = _bmpDetect.getHeight() / 2;
       ////////
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.track, menu);
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// If PhotoHandler cannot resume the camera, the activity finishes.
		if(!_photoHandler.onResume())
			finish();
		
		//set wake lock
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//enable light sensor
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		
		if(lightSensor != null) { //light sensor exists ?
			// e.g. a sensor with a maximum range of 40000 gives 0.25, so a reading of 8000 becomes
			// 2.
			_lightSensorDivVal = InitalLightSensorMeter / lightSensor.getMaximumRange(); //calculate divide value
			// Registered here and unregistered in onPause, so readings only arrive while the
			// screen is in the foreground.
			sensorManager.registerListener(TrackActivity.this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else
			_photoHandler.setLightSensorValue(5); //no light sensor found, update value manually
		
		//resume AdMob banner
		if(_adView != null) {
			_adView.resume();
		}
	}
	
	@Override
	protected void onPause() {
		if(_adView != null)
			_adView.pause();
		
		_photoHandler.onPause();
		
		//remove wake lock
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//disable light sensor
		SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
		
		super.onPause();
	}

	@Override
    public void onDestroy() {
		// Passing false lets an exit ad show without triggering back navigation.
		showAd(false);
       if (_adView != null)
           _adView.destroy();
       super.onDestroy();
    }
	
	private void initializeAds() {
		//banner
	    _adView = new AdView(this);
	    _adView.setAdSize(AdSize.BANNER);
	    _adView.setAdUnitId(MainActivity.Settings[5]);
	   
	    RelativeLayout layout = findViewById(R.id.layoutAdvert2); 
	    layout.addView(_adView);
	    
	    // Requests mark the emulator and the device id from MainActivity.Settings as test devices.
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(MainActivity.Settings[4]).build();
	   
        AdBuddiz.setDelegate(this);
	    _adView.loadAd(adRequest);
	    
	    //AdBuddiz
        AdBuddiz.setPublisherKey(MainActivity.Settings[7]);
        AdBuddiz.cacheAds(this);
       
        //interstitial
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(MainActivity.Settings[6]);
    	
    	adRequestInterstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice(MainActivity.Settings[4]).build();
    	// A preloaded interstitial is needed because the ad paths below only show it when isLoaded
    	// is true.
    	interstitial.loadAd(adRequestInterstitial);
    	/////////
	}

	@Override
	public void onPupilFound(final float[] data, boolean fromOld,final String eyeColor,final Bitmap bmpDetectArea) {
		// fromOld true marks a repeated report, so the found sound plays only for new detections.
		if(!fromOld)
			SoundHandler.getInstance().play(this, R.raw.found, false);
        
		Handler handler = new Handler(getMainLooper()); //draw pupil circle since pupil is found
     	handler.post(new Runnable() {
			public void run() {
				
				//hide note
				hideNote();
				
				//Eye (truth/unknown) average detect (recording phase 1 = first set(normal), phase 2 = 2nd set(detect))
				if(_recordingPhase == 1)
					_truthAverage += data[2];
				else if(_recordingPhase == 2)
					_unknownAverage += data[2];
				// Counted in every phase; the average divides by the count since the last tap, and
				// the diameter is added before it is rescaled below.
				_recordingSamples++;
				//////////////
				
		        Bitmap oldBitmap = _ivEyeOverlay.getDrawingCache(); //get our stored image
		        // Without a cached overlay image there is nothing to draw on, so the whole marker
		        // update is skipped for that frame.
		        if(oldBitmap != null) {
		        	
		        	//calculate new pupil width and height based on display resultion and stored bitmap
		        	Camera.Size size = _photoHandler.getCameraPreviewResolution();
		        	
		        	// if mirrored (front camera), flip x
	        		if(_photoHandler.isMirrored())
	        			data[0] = Math.abs(data[0] - size.height);
	        		
		        	// Camera sizes are landscape, so the bitmap width pairs with size.height and
		        	// the height with size.width; e.g. a 720-wide bitmap over a height of 480
		        	// gives 1.5, turning x 100 into 150.
		        	float confertWidth = (float)oldBitmap.getWidth() / (float)size.height;
	        		float confertHeight = (float)oldBitmap.getHeight() / (float)size.width;
	        		
	        		data[0] *= confertWidth;
	        		data[1] *= confertHeight;
	        		// The diameter uses the width factor, so the circle below is drawn in overlay
	        		// scale.
	        		data[2] *= confertWidth;
	        		
	        		//show eye color
	        		if(_tvEyeColor.getVisibility() == View.INVISIBLE) { //not visible ? should we make it visible ?
	        			// "N/A" means no colour was found; the label is shown or hidden only when
	        			// this state changes.
	        			if(!eyeColor.equals("N/A"))
	        				_tvEyeColor.setVisibility(View.VISIBLE);
	        		} else { //visible ? should we make it hidden ?
	        			if(eyeColor.equals("N/A"))
	        				_tvEyeColor.setVisibility(View.INVISIBLE);
	        		}
	        		
	        		//update eye color
	        		_tvEyeColor.setText("Eye Color " + eyeColor);
	        		///////
	        		
	        		if(_ivDetect.getVisibility() == View.INVISIBLE) {
		        		_ivDetectDummy.setVisibility(View.VISIBLE);
		        		_ivDetect.setVisibility(View.VISIBLE);
	        		}
	        		
	        		//modify our bitmap, draw pupil marker
	        		Bitmap bmpOverlay = Bitmap.createBitmap(oldBitmap); //create a copy of stored image (don't change oldBitmap)

	        		// Drawing goes onto a copy so the cached frame stays free of markers for the
	        		// next callback.
	        		Canvas canvasOverlay = new Canvas(bmpOverlay);
	        		
	        		// Offsetting by the half size centres the marker on the pupil point.
	        		canvasOverlay.drawBitmap(_bmpDetect, data[0] - _bmpSize[0], data[1] - _bmpSize[1], null);

	        		_ivEyeOverlay.setImageBitmap(bmpOverlay); //update our view
	        		//////
	        		
	        		//draw detected circle overlay
	        		Paint pDetectOverlay = new Paint();                  
	        		pDetectOverlay.setStyle(Paint.Style.STROKE);
	        		pDetectOverlay.setStrokeWidth(2);
	        		pDetectOverlay.setColor(Color.RED);
	        		
	        		Canvas canvasDetectOverlay = new Canvas(bmpDetectArea);
	        		// The circle is centred at half the bitmap width on both axes, with a radius
	        		// of half the scaled diameter.
	        		int canvasDim = bmpDetectArea.getWidth() >> 1;
	        		canvasDetectOverlay.drawCircle(canvasDim, canvasDim, (int)data[2] >> 1, pDetectOverlay);
	        		
	        		_ivDetect.setImageBitmap(bmpDetectArea);
		        }
			}
     	});
    }

	@Override
	public void onPupilNotFound() {
		Handler handler = new Handler(getMainLooper()); 
     	handler.post(new Runnable() {
     		@Override
			public void run() {				
     			// Putting back the cached frame removes the last pupil marker from the overlay.
     			Bitmap oldBitmap = _ivEyeOverlay.getDrawingCache(); //get latest image
		        _ivEyeOverlay.setImageBitmap(oldBitmap); //update view
		        
		        if(_tvEyeColor.getVisibility() == View.VISIBLE) //hide elements on no pupil found
		        	_tvEyeColor.setVisibility(View.INVISIBLE);
		        
		        if(_ivDetect.getVisibility() == View.VISIBLE) {
		        	_ivDetect.setVisibility(View.INVISIBLE);
		        	_ivDetectDummy.setVisibility(View.INVISIBLE);
		        }
			}
		});
	}
	
	private void showNote(int resId) {
		showNote(resId, "#ff7da2", System.currentTimeMillis() + (2500));
	}
	
	/**
	 * The text is always replaced, but the new expiry, colour and visibility apply only once the
	 * previous note's expiry time has passed.
	 */
	private void showNote(int resId, String backgroundColor,long hideNoteAt) {
		if(!_tvNote.getText().equals(backgroundColor)) {
			_tvNote.setText(resId);
			
			if(hideNote()) {
				_hideNote = hideNoteAt;
				_tvNote.setBackgroundColor(Color.parseColor(backgroundColor));
				_tvNote.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private boolean hideNote() {
		// Returns true, after hiding the note, once the current time has reached _hideNote; an
		// unexpired note stays visible.
		if((System.currentTimeMillis() - _hideNote) >= 0) {
			_tvNote.setVisibility(View.INVISIBLE);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Runs on a PhotoHandler worker because it sleeps between steps; each 1-pixel move is posted
	 * to the main looper, so a 90 px move takes about 900 ms.
	 */
	private void moveTruthBarTo(final float currentPoint,final float point,final int maxPoint) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				Handler handler = new Handler(getMainLooper());
				
				// Both zero is the reset request made when a session starts; it returns the meter
				// to _meterInitial with no sound, delay or ad.
				if(currentPoint == 0 && point == 0) //manually clear results
					handler.post(new Runnable() {
						
						@Override
						public void run() {
	        				_ivMeter.setX(_meterInitial); //reset position
						}
					});
				else {
					int from = (int)currentPoint;
					int newTo = (int)(point * maxPoint);
					// Clamps the offset to ±maxPoint, then adds it to the current X to get the
					// target.
					int to = (Math.abs(newTo) < maxPoint) ? newTo : (newTo > 0) ? maxPoint : maxPoint * -1;
					
					to += from;
					
					if(from <= to) {
						SoundHandler.getInstance().play(TrackActivity.this, R.raw.truth, false);
						// When the offset truncates to 0, from equals to and the bar instead moves
						// a full maxPoint to the right.
						int addTo = (from == to) ? (int)(currentPoint + maxPoint) : to;
						
						for(int i=from;i<addTo;i++) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
			        				_ivMeter.setX(_ivMeter.getX() + 1);
		        					
								}
							});
			        		
			        		try {
								Thread.sleep(10);
							} catch (InterruptedException e) {}
						}
					} else {
						SoundHandler.getInstance().play(TrackActivity.this, R.raw.lies, false);
						for(int i=from;i>to;i--) {
							handler.post(new Runnable() {
								
								@Override
								public void run() {
			        				_ivMeter.setX(_ivMeter.getX() - 1);
								}
							});
			        		
			        		try {
								Thread.sleep(10);
							} catch (InterruptedException e) {}
						}
					}
					
					//delay
	        		try {
						// Pause after the animation before the possible ad, so the result can be
						// seen first.
						Thread.sleep(1000L);
					} catch (InterruptedException e) {}
					//////
					
					//show advert on X times
	        		handler.post(new Runnable() {
						
						@Override
						public void run() {
		        			int showEvery = Integer.parseInt(MainActivity.Settings[2]);
							// Every showEvery-th detection gets an ad, e.g. with 3 after
							// detections 3, 6 and 9; the interstitial is preferred and AdBuddiz is
							// the fallback.
							if(_totalDetections > 0 && _totalDetections % showEvery == 0) {
								if(interstitial.isLoaded()) {
					    			interstitial.show();
					    			// Reloads at once so the next qualifying detection has an
					    			// interstitial ready.
					    			interstitial.loadAd(adRequestInterstitial); //get a new ad
								} else {
					    			if(AdBuddiz.isReadyToShowAd(TrackActivity.this))
						            	AdBuddiz.showAd(TrackActivity.this);
								}
							}
						}
	        			
	        		});
					/////////////////////
					
	        		System.out.println("Finished Meter");
				}	
			}
			
		};
		
		 //schedule on the first available thread
		 _photoHandler.getFirstThread().addSchedule(run);
		 /////////////////////
	}

	@Override
	public void onPupilMessage(final int resId) {
		runOnMain(new Runnable() {
			
			@Override
			public void run() {
				// A positive id shows the note in the default pink for 2.5 s; zero or negative
				// only hides an expired note.
				if(resId > 0)
					showNote(resId);
				else 
					hideNote();
				
			}
		});
	}
	
	@Override
	public void onResolutionSelected(final Camera.Size resolution) {
		runOnMain(new Runnable() {

			@Override
			public void run() {
				_tvResolution.setText(String.valueOf(resolution.width) + "x" + String.valueOf(resolution.height));
				
			}

			
		});
	}

	public void onNewLightCondition(int value) {
		// Readings of 2 or less on the normalized scale show the low-light icon.
		if(value <= 2)
			_ivLightCondition.setVisibility(View.VISIBLE);
		else
			_ivLightCondition.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {	
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
	    	// The same normalized value goes to PhotoHandler and to the light-condition icon.
	    	_photoHandler.setLightSensorValue((int)(event.values[0] * _lightSensorDivVal)); //we need to provide a normalized light mesurment
	    	onNewLightCondition((int)(event.values[0] * _lightSensorDivVal));
	    }
	}
	
	private void runOnMain(Runnable run) {
		_handler.post(run);
	}
	
	public void onBackPressed() {
		showAd(true);
	}

	public void showAd(final boolean back) {
        // With ads disabled in Settings[1], back navigates at once and nothing is shown.
        if(!MainActivity.Settings[1].equals("true")) {
        	if(back)
        		super.onBackPressed();
			return;
        }
        
        if(MainActivity.Settings[3].equals("adbuddiz") && AdBuddiz.isReadyToShowAd(this)) {
        	// Marks the ad as an exit ad, so didHideAd finishes the activity when it closes.
        	_exitAdShown = true;
        	runOnMain(new Runnable() {
				
				@Override
				public void run() {
		        	AdBuddiz.showAd(TrackActivity.this);
					
				}
			});
        } else if(MainActivity.Settings[3].equals("admob") && interstitial.isLoaded()) {
			interstitial.show();
		}
        
        // Back still runs right after an ad is requested; the ad is not waited for.
        if(back)
			super.onBackPressed();
	}
	
	private int getTruthBarMax() {
		// Integer division runs first: a width of 401 gives 200, times 0.9 gives 180.
		return (int)(_ivTruthBar.getWidth() / 2 * 0.9f);
	}

	@Override
	public void didCacheAd() {}

	@Override
	public void didClick() {}

	@Override
	public void didFailToShowAd(AdBuddizError error) {
		System.out.println(error.name());}

	@Override
	public void didHideAd() {
		// Only an ad shown from showAd closes the activity; ads shown after detections leave it
		// open.
		if(_exitAdShown )
			finish();
	}

	@Override
	public void didShowAd() {}
}
