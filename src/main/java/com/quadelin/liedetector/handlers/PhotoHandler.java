/*
 * Drives the Android camera for pupil tracking: it opens a camera of the requested facing (falling
 * back to the other one), picks a preview size, and turns each non-null preview frame into a JPEG
 * kept in Images, which holds the two newest frames. Two GeneralThread workers are built with this
 * handler in onResume and interrupted in onPause. searchPupil decodes and rotates a frame,
 * thresholds it inside either the fixed overlay rectangle or a window around the last pupil, and
 * reports results through PupilHandler. Tracking state carried between frames (last position,
 * threshold index, failure streak) is read and written inside synchronized blocks in searchPupil.
 */
package com.quadelin.liedetector.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quadelin.liedetector.GeneralThread;
import com.quadelin.liedetector.R;
import com.quadelin.liedetector.imageprocessing.Picture;
import com.quadelin.liedetector.instance.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoHandler implements Camera.PictureCallback, 
									 Camera.PreviewCallback, 
									 SurfaceHolder.Callback,
									 Camera.AutoFocusCallback
{
	/**
	 * Number of GeneralThread workers built in onResume; also sizes _pupilSearcher.
	 */
	private final int ThreadCount = 2;
	
	private final int InitialCamera = CameraInfo.CAMERA_FACING_BACK;
	
	/**
	 * Newest JPEG-encoded preview frames, oldest first, capped at two by onPreviewFrame; readers
	 * must lock the list itself, as the writer does.
	 */
	public List<byte[]> Images;
	
	private GeneralThread[] _pupilSearcher;
	private PupilHandler _pupilHandler;
	/**
	 * -1 until a camera opens successfully; kept across onPause so onResume reopens the same
	 * camera.
	 */
	private int _cameraId;
	/**
	 * Search area used when no previous pupil is known, in units scaled by _divRatio; also the
	 * default focus and metering area.
	 */
	private Rect _overlayBoundaries;

	/**
	 * Longer side of the chosen picture size divided by 320 in integer maths; 640x480 gives 2.
	 */
	private int _divRatio;
	
	private long _totalFrames;
	private long _totalFound;
	private long _totalFoundFromOld;
	private long _totalFailed;
	/**
	 * Consecutive frames without a pupil; cleared on success and on the tracking reset in
	 * searchPupil.
	 */
	private int _resetFailed;
	/**
	 * Threshold position used by algorithm 2; -1 means no track yet.
	 */
	private int _lastPupilIndex;
	/**
	 * Copy of the last accepted result: x, y, radius, a value mapped to a colour name, and at
	 * index 4 the seed for _lastPupilIndex. Null until found and after a reset.
	 */
	private float[] _lastPupilPosition;
	
	private boolean _layoutCentered;
	/**
	 * Set by onPause and read by initializeCamera to decide whether to start the preview itself.
	 */
	private boolean _wasPaused;
	private boolean _isFocusSupported;
	private boolean _isMeteringSupported;
	
	/*Android specific*/
	private Camera _camera;
	private SurfaceView _previewSurface;
	private SurfaceHolder _previewSurfaceHolder;
	private ImageView _overlayImage;
	private Size _pictureSize;
	private Size _previewSize;
	private int _lightSensorValue;
	
	/**
	 * Opens nothing; onResume must run before frames arrive.
	 */
	public PhotoHandler(SurfaceView previewSurface, ImageView overlayImage, PupilHandler pupilHandler)
	{		
		Images = new ArrayList<byte[]>();
		_pupilSearcher = new GeneralThread[ThreadCount];
		_cameraId = -1;
		_totalFrames = 0;
		_totalFound = 0;
		_totalFoundFromOld = 0;
		_totalFailed = 0;
		_resetFailed = 0;
		_lastPupilIndex = -1;
		_previewSurface = previewSurface;
		_overlayImage = overlayImage;
		_pupilHandler = pupilHandler;
	}
	
	/*ANDROID SPECIFIC*/
	
	public boolean onResume()
	{
		boolean inited = false;
		
		// Threads are rebuilt on every resume because onPause interrupts the previous ones.
		for (int i = 0; i < ThreadCount; i++)
		{
			_pupilSearcher[i] = new GeneralThread(this);
			_pupilSearcher[i].start();
		}
		
		_previewSurfaceHolder = _previewSurface.getHolder();
		if (initializeCamera((_cameraId == -1) ? InitialCamera : _cameraId))
		{
			_wasPaused = false;
			inited = true;
		}
		return inited;
	}
	
	public void onPause()
	{
		System.out.println("Total Frames : " + _totalFrames + " Found Total : " + _totalFound + " Found Total From old : " + _totalFoundFromOld + " Failed Total : " + _totalFailed);
		
		// Null when opening the camera failed.
		if (_camera != null)
		{
			releaseCamera(_camera);
		}
		
		for (int i = 0; i < ThreadCount; i++)
		{
			_pupilSearcher[i].interrupt();
		}
		
		_wasPaused = true;
	}
	
	public Camera.Size getCameraPreviewResolution()
	{
		return _previewSize;
	}
	
	public Camera.Size getCameraPictureResolution()
	{
		return _pictureSize;
	}
	
	public float[] getLastPupilPosition()
	{
		return _lastPupilPosition;
	}
	
	public int getCurrentCameraId()
	{
		return _cameraId;
	}
	
	public void setLightSensorValue(int val)
	{
		_lightSensorValue = val;
	}
	
	/**
	 * Reads the facing of _cameraId, so it needs an id set by a successful initializeCamera.
	 */
	public boolean isMirrored()
	{
		boolean isMirrorCamera = false;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(_cameraId, info);
		
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT)
		{
			isMirrorCamera = true;
		}
		return isMirrorCamera;
	}
	
	public GeneralThread getFirstThread()
	{
		return _pupilSearcher[0];
	}
	
	public boolean initializeCamera(int cameraFacing)
	{
		boolean inited = false;
		boolean hasPreviousCamera;
		int cameraId;
		
		System.out.println("Initial preview !");
		
		// On a first start the preview is left to surfaceChanged, which starts it once the holder
		// reports the surface; after a pause or with a camera already open it is started directly
		// below.
		hasPreviousCamera = (_camera != null || _wasPaused);
		cameraId = findCamera(cameraFacing);
		if (cameraId == -1)
		{
			/*fall back to the camera facing the other way*/
			cameraId = findCamera((cameraFacing == CameraInfo.CAMERA_FACING_BACK) ? CameraInfo.CAMERA_FACING_FRONT : CameraInfo.CAMERA_FACING_BACK);
		}

		// Releasing also removes this handler from the holder and preview callbacks, which are
		// added back below.
		if (_camera != null)
		{
			releaseCamera(_camera);
		}
		
		try
		{
			_camera = Camera.open(cameraId);
		}
		catch (RuntimeException ex)
		{
			Toast.makeText(_overlayImage.getContext(), R.string.lCannotStartTheCamera, Toast.LENGTH_LONG).show();
			// _cameraId keeps its previous value on failure.
			return inited;
		}
		
		// Both helpers use _camera, so they must come after open.
		adjustRotation(cameraId);
		adjustPreviewRotation(_camera);
		
		// Callbacks are registered only when a usable size was found.
		if (adjustCameraResolution(_camera))
		{
			_previewSurfaceHolder.addCallback(this);
			_camera.setPreviewCallback(this);
			
			if (hasPreviousCamera)
			{
				try
				{
					_camera.setPreviewDisplay(_previewSurfaceHolder);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
				
				_camera.startPreview();

				onCameraPreviewStarted();
			}
			
			inited = true;
			// Stored only after success, so onResume and isMirrored keep a valid id.
			_cameraId = cameraId;
		}
		else
		{
			Toast.makeText(_overlayImage.getContext(), R.string.lCameraNotSupports, Toast.LENGTH_LONG).show();
		}
		return inited;
	}
	
	private void onCameraPreviewStarted()
	{
		focusCamera(_overlayBoundaries);
	}
	
	/**
	 * Returns the index of the first camera with the given facing, or -1 when none matches.
	 */
	private int findCamera(int cameraFacing)
	{
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		
		for (int i = 0; i < numberOfCameras; i++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraFacing)
			{
				Log.d(this.getClass().getName(), "Camera found");
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}
	
	private void adjustRotation(int cameraId)
	{
	    int degrees, result = 0;
	    // The display rotation constant (0 to 3) times 90 gives degrees.
	    int rotation = ((WindowManager)_overlayImage.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
	    
	    // Rounds to the nearest multiple of 90, which leaves these values unchanged.
	    degrees = ((rotation + 45) / 90 * 90);
	    
	    CameraInfo info = new CameraInfo();
	    Camera.getCameraInfo(cameraId, info);

	    // Sensor orientation 90 with the display at 90 gives 0; with the display at 0 it gives 90.
	    result = (info.orientation - degrees + 360) % 360;
	    Camera.Parameters camParam = _camera.getParameters();
	    
	    camParam.setRotation(result);
	    // Flags read later by focusCamera.
	    _isFocusSupported = camParam.getMaxNumFocusAreas() > 0;
	    _isMeteringSupported = camParam.getMaxNumMeteringAreas() > 0;
	    _camera.setParameters(camParam);
	}
	
	private void adjustPreviewRotation(Camera camera)
	{
		Display display = ((WindowManager)_overlayImage.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Only rotations 0 and 270 change the preview orientation; 90 and 180 keep the camera
		// default.
		if(display.getRotation() == Surface.ROTATION_0)
		{
			camera.setDisplayOrientation(90);
		}
		else if(display.getRotation() == Surface.ROTATION_270)
		{
			camera.setDisplayOrientation(180);
		}
	}
	
	private boolean adjustCameraResolution(Camera camera)
	{
		// Both lists go through the same size rule; only the preview size is applied, and
		// _pictureSize reads back the camera's current picture size.
		Camera.Size selectedCameraSize = findOptimalResolution(camera, camera.getParameters().getSupportedPictureSizes());
		Camera.Size selectedPreviewSize = findOptimalResolution(camera, camera.getParameters().getSupportedPreviewSizes());
		boolean adjusted;
		
		if (selectedCameraSize != null && selectedPreviewSize != null)
		{
			adjusted = true;
			// The listener learns the preview size before the camera is reconfigured.
			_pupilHandler.onResolutionSelected(selectedPreviewSize);
			Camera.Parameters param = camera.getParameters();
			
			param.setPreviewFormat(ImageFormat.NV21);
			param.setPreviewSize(selectedPreviewSize.width, selectedPreviewSize.height);
			camera.setParameters(param);

			_divRatio = (selectedCameraSize.width > selectedCameraSize.height) ? (selectedCameraSize.width / 320) :
				  																(selectedCameraSize.height / 320);
			// With _divRatio 2 this is Rect(54, 210, 200, 284).
			_overlayBoundaries = new Rect(27 * _divRatio, 105 * _divRatio, 100 * _divRatio, 142 * _divRatio);
			
			_previewSize = _camera.getParameters().getPreviewSize();
			_pictureSize = _camera.getParameters().getPictureSize();
		}
		else
		{
			adjusted = false;
		}
		return adjusted;
	}
	
	private Camera.Size findOptimalResolution(Camera camera, List<Camera.Size> supportedSizes)
	{
		Camera.Size fallBackSize = null;
		Camera.Size selectedSize = null;
		
		// An exact match to either tested size wins, the last one if several match; otherwise the
		// first size no wider than 640 whose width is a multiple of 320 and height of 240, such as
		// 320x240; null if none.
		for (Camera.Size size : supportedSizes)
		{
			if (size.width == 642 && size.height == 480)
			{
				selectedSize = size;
			}
			else if (size.width == 480 && size.height == 640)
			{
				selectedSize = size;
			}
			else if (fallBackSize == null && 
					 size.width <= 640 && size.width % 320 == 0 && size.height % 240 == 0)
			{
				fallBackSize = size;
			}
		}
		if (selectedSize == null)
		{
			selectedSize = fallBackSize;
		}
		return selectedSize;
	}
	
	private void releaseCamera(Camera camera)
	{
		// Callbacks are detached first so no frame or surface event reaches a released camera.
		_previewSurfaceHolder.removeCallback(this);
		camera.setPreviewCallback(null);
		camera.release();
		_camera = null;
	}
	
	public void takePicture()
	{
		// The preview stops during capture; onPictureTaken restarts it.
		_camera.takePicture(null, null, this);
	}
	
	/**
	 * Encodes an NV21 frame of the current preview size to JPEG at quality 100, so data must match
	 * that size; the process exits when the output array cannot be allocated.
	 */
	public byte[] transformImage(byte[] data)
	{				
		byte[] result = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		YuvImage img = new YuvImage(data, ImageFormat.NV21, getCameraPreviewResolution().width, getCameraPreviewResolution().height, null);
		
		img.compressToJpeg(new Rect(0, 0, getCameraPreviewResolution().width, getCameraPreviewResolution().height), 100, byteArrayOutputStream);
		
		try
		{
			result = byteArrayOutputStream.toByteArray();
		}
		catch (OutOfMemoryError ex)
		{
			Toast.makeText(_overlayImage.getContext(), R.string.lNotEnoughMemoryOnDevice, Toast.LENGTH_LONG).show();
			System.exit(1);
		}
		return result;
	}
	
	/***
	 * This one is thread safe.
	 * Be aware of multiple calls
	 */
	public void searchPupil(byte[] data)
	{ 
		Bitmap decodedBitmap;
		float[] pupilPos;
		int lastPupilIndex;
		
		synchronized (this)
		{
			// Decoding, rotation and the reads of shared tracking state happen under the lock, so
			// each call works from a consistent snapshot.
			Matrix matrix = new Matrix();
			
			// Front camera frames are turned 270 degrees, back camera frames 90.
			matrix.postRotate(isMirrored() ? 270 : 90);			
			decodedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			
			/*Because during crop operation it might required bytes more than available.*/
			try
			{
				decodedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, getCameraPreviewResolution().width, getCameraPreviewResolution().height, matrix, true);
			}
			catch (OutOfMemoryError ex)
			{
				Toast.makeText(_overlayImage.getContext(), R.string.lNotEnoughMemoryOnDevice, Toast.LENGTH_LONG).show();
				System.exit(1);
			}
			
			pupilPos = _lastPupilPosition;
			lastPupilIndex = _lastPupilIndex;
		}
		
		Picture pic = new Picture(decodedBitmap, _divRatio, _lightSensorValue);
		List<Integer> thresHoldValues = new ArrayList<Integer>();
		Rect pbounds = null;
		int msgId;
		
		// Default thresholds run from 65 down to 15, 51 values.
		for (int i = 65; i >= 15; i--)
		{
			thresHoldValues.add(i);
		}
		
		boolean fromOld = false;
		
		// The window spans 8 radii left and right and 2 radii up and down, clipped to the bitmap;
		// x=100, y=80, r=5 gives Rect(60, 70, 140, 90).
		if (pupilPos != null)
		{
			/*search around the last found pupil*/
			int left = (int)pupilPos[0] - (int)(pupilPos[2] * 8);
			int right = (int)pupilPos[0] + (int)(pupilPos[2] * 8);
			int top = (int)pupilPos[1] - (int)(pupilPos[2] * 2);
			int bottom = (int)pupilPos[1] + (int)(pupilPos[2] * 2);
			
			if (left < 0) left = 0;
			if (right > decodedBitmap.getWidth()) right = decodedBitmap.getWidth();
			if (top < 0) top = 0;
			if (bottom > decodedBitmap.getHeight()) bottom = decodedBitmap.getHeight();
			
			pbounds = new Rect(left, top, right, bottom);
			pic.setLastRadius(pupilPos[2]);
			
			if (Config.AlgorithmId == 2)
			{
				thresHoldValues.clear();
				int tempStart, tempStop;
				
				// Thresholds count down from the stored index capped at 60: index 40 gives 40 to
				// -4, while any index below 15 sets the stop to 15, so an index of 10 leaves the
				// list empty.
				tempStart = lastPupilIndex > 60 ? 60 : lastPupilIndex;
				tempStop = lastPupilIndex < 15 ? 15 : -5; 
	
				for (int i = tempStart; i > tempStop; i--)
				{
					thresHoldValues.add(i);
				}
			}
			
			fromOld = true;
		}
		else
		{
			pbounds = _overlayBoundaries;
		}
		
		// The third argument is true when the old-pupil window is used.
		msgId = pic.thresHold(thresHoldValues, pbounds, !pbounds.equals(_overlayBoundaries));
		
		float[] possition = null;
		
		if (Config.AlgorithmId == 1)
		{
			// Calls findPupil from the local index upward until y is above zero or the index
			// reaches the list size minus one; from -1 with 51 thresholds it tries indexes -1 to
			// 49. The field _lastPupilIndex is not changed here.
			do
			{
				possition = pic.findPupil(lastPupilIndex++);
			} while ((possition == null || possition[1] == 0) && thresHoldValues.size() > (lastPupilIndex + 1));
		}
		else if (Config.AlgorithmId == 2)
		{
			possition = pic.findPupilNew(thresHoldValues);
		}
		
		// A result counts only with positive y and radius.
		if (possition != null &&
			possition[1] > 0 &&
			possition[2] > 0)
		{
			synchronized (this)
			{
				if (fromOld)
				{
					_totalFoundFromOld++;
					System.out.println("From Old !");
				}
				
				_lastPupilPosition = new float[possition.length];
				System.arraycopy(possition, 0, _lastPupilPosition, 0, possition.length);
				
				// Recorded once per track. It is -1 before the first pupil and after a reset.
				if (Config.AlgorithmId == 2 && _lastPupilIndex == -1)
					_lastPupilIndex = (int)possition[4];
				
				_totalFound++;
				String color = "N/A";
				
				// Values below 0 or from 360 up keep N/A.
				if (possition[3] >= 0 && possition[3] < 60)
					color = "brown";
				else if (possition[3] >= 60 && possition[3] < 120)
					color = "green";
				else if (possition[3] >= 120 && possition[3] < 240)
					color = "blue";
				else if (possition[3] >= 240 && possition[3] < 360)
					color = "brown";
				
				// Square of ±4 truncated radii, cut to the frame. x=200, y=150, r=10.7 gives
				// Rect(160, 110, 240, 190), 80x80.
				Rect myrect = new Rect((int)(possition[0] - ((int)(possition[2]) << 2)), (int)(possition[1] - ((int)(possition[2]) << 2)), (int)(possition[0] + ((int)(possition[2]) << 2)), (int)(possition[1] + ((int)(possition[2]) << 2)));
				myrect.intersect(0, 0, pic.width(), pic.height());
				int width = myrect.right - myrect.left;
				int height = myrect.bottom - myrect.top;
				// Crops that square from the picture's bitmap 0 for the listener.
				Bitmap bImg = Bitmap.createBitmap(pic.getBitmap(0), myrect.left, myrect.top, width, height);
		
				_pupilHandler.onPupilFound(possition, !pbounds.equals(_overlayBoundaries), color, bImg);
				// A success after five or more straight misses also asks the user not to blink.
				if (_resetFailed >= 5)
				{
					_pupilHandler.onPupilMessage(R.string.lTryNotToBlink);
				}
				_resetFailed = 0;
			}
		}
		else
		{			
			synchronized (this)
			{
				// msgId from thresHold is forwarded when positive, otherwise -1.
				if (msgId > 0)
				{
					_pupilHandler.onPupilMessage(msgId);
				}
				else
				{
					_pupilHandler.onPupilMessage(-1);
				}
				// The counter reaches 20 on the 20th straight miss, so the reset runs on the 21st:
				// tracking clears and later searches use the overlay rectangle again.
				if (_resetFailed == 20)
				{
					_lastPupilPosition = null;
					_lastPupilIndex = -1;
					_resetFailed = 0;
					_pupilHandler.onPupilNotFound();
				}
				else 
				{
					_resetFailed++;
				}
				_totalFailed++;
			}
		}
		
		// Called on both the found and the not-found path.
		pic.delete();
	}
	
	public void focusCamera(Rect focusPos)
	{
		// Does nothing without focus-area support or an open camera; a null rectangle falls back
		// to the overlay area, weighted 1000, and the same area meters when supported.
		if (_isFocusSupported &&
	    	_camera != null)
	    {
			_camera.cancelAutoFocus();
			Camera.Parameters parameters = _camera.getParameters();
			
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			
			ArrayList<Camera.Area> focusRectangle = new ArrayList<Camera.Area>();
			
			focusRectangle.add(new Camera.Area((focusPos == null ? _overlayBoundaries : focusPos), 1000));
			parameters.setFocusAreas(focusRectangle);

			if (_isMeteringSupported)
			{
				parameters.setMeteringAreas(focusRectangle);
			}
			
			try
			{
				_camera.setParameters(parameters);
				_camera.autoFocus(this);
			}
			catch (RuntimeException ex)
			{
				Toast.makeText(_overlayImage.getContext(), R.string.lCameraAutoFocusFailed, Toast.LENGTH_LONG).show();
			}
	    }
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{
	}
	
	/**
	 * The preview stops after a capture, so it is restarted here; the JPEG data is not kept.
	 */
	public void onPictureTaken(byte[] data, Camera camera)
	{
		_camera.startPreview();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{		
		/*Skip frames without data*/
		if (data != null)
		{				
			// Encoding runs on the callback thread before the lock, keeping the locked section
			// short; the oldest frame is dropped past two.
			byte[] result = transformImage(data);
			
			synchronized (Images)
			{
				Images.add(result);
				if (Images.size() > 2)
				{
					Images.remove(0);
				}
				_totalFrames++;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (_camera != null)
		{
			try
			{
				_camera.setPreviewDisplay(holder);
				_camera.startPreview();
				System.out.println("Camera white : " + _camera.getParameters().getWhiteBalance());
				System.out.println("Camera exposure : " + _camera.getParameters().getExposureCompensation());
				onCameraPreviewStarted();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Sizing runs once per handler. Width becomes width squared over height: a 1080x1920
		// surface gets ratio 0.5625, width 607 and height 1920, and both views share the centred
		// params.
		if (!_layoutCentered)
		{
			float proportionalWidth = _previewSurface.getWidth();
			float proportionalHeight = _previewSurface.getHeight();
			float ratio = proportionalWidth / proportionalHeight;
			
			_layoutCentered = true;
			
			proportionalWidth = (int)(ratio * proportionalWidth);
			proportionalHeight = (int)proportionalHeight;
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)proportionalWidth, (int)proportionalHeight);
			
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			_overlayImage.setLayoutParams(params);
			_previewSurface.setLayoutParams(params);
			
			// The drawing cache is built only for a bitmap that is present and not recycled.
			synchronized (_overlayImage)
			{
				BitmapDrawable bd = (BitmapDrawable) _overlayImage.getDrawable();
				if (bd != null &&
					!bd.getBitmap().isRecycled())
				{
					_overlayImage.buildDrawingCache();
				}
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) { }
}
