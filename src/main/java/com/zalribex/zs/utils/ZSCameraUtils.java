/*
 * Wraps one shared device camera behind a singleton created on first use. initCamera, or
 * getCamera, opens the camera and applies setupParameters, which picks a JPEG picture size with
 * the camera's default aspect ratio. takePhoto stores a PictureCallback and forces an autofocus.
 * onAutoFocus then restores the flash, reapplies the parameters, shows the loading indicator and
 * takes the picture. isFocusing, cameraFlashMode and pictureCallback carry state between these
 * calls, and releaseCamera clears the camera so a later initCamera opens it again.
 */
package com.zalribex.zs.utils;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;

import com.zalribex.guia900.application.ZalriBexApplication;

import java.util.List;

public class ZSCameraUtils implements AutoFocusCallback {

	private static ZSCameraUtils singleton = null;
	
	private Camera camera = null;
	/**
	 * Degrees passed to setDisplayOrientation when the camera is opened.
	 */
	private int cameraOrientation = 90;
	private boolean isFocusing;
	/**
	 * Last mode applied by setFlashEnabled; disableFlash leaves it unchanged, so onAutoFocus can
	 * turn the flash back on after focusing.
	 */
	private String cameraFlashMode;
	private float defaultCameraRatio;
	private final String CAMERA_FLASH_MODE_ON = Parameters.FLASH_MODE_ON;
	private final String CAMERA_FLASH_MODE_OFF = Parameters.FLASH_MODE_OFF;
	private final int PHOTO_HEIGHT_THRESHOLD = 960;
	private final int JPEG_QUALITY = 90;
	private PictureCallback pictureCallback;
	private Size pictureSize;
	
	public static ZSCameraUtils getInstance() {
		if (singleton == null) {
			singleton = new ZSCameraUtils();
		}
		return singleton;
	}

	private ZSCameraUtils() {}
	
	/**
	 * success is ignored, so the picture is taken even when focusing failed.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		
		isFocusing = false;
		// autofocus turned the flash off; it is restored only if the last chosen mode was on.
		if(CAMERA_FLASH_MODE_ON.equals(cameraFlashMode)) setFlashEnabled(true);
		if(pictureCallback != null) {
			setupParameters();
			ZalriBexApplication.getInstance().getCurrentActivity().showLoading();
			camera.takePicture(null, null, pictureCallback);
			// Cleared so later autofocus calls only focus and take no picture.
			pictureCallback = null;
		}
	}

	public boolean checkCameraHardware() {
		return ZalriBexApplication.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
	
	public Camera getCamera() throws Exception {
		if( camera == null ) {
			initCamera();
		} 
		return camera;
	}
	
	public void initCamera() {
		if( camera == null ) {
			isFocusing = false;
			pictureCallback = null;
			camera = Camera.open();
			// Orientation is set before the parameters are applied and the preview starts.
			camera.setDisplayOrientation(cameraOrientation);
			setupParameters();
		}
	}
	
	public void setupParameters() {
		Camera.Parameters params = camera.getParameters();
		// The ratio of the current picture size, for example 4000x3000 gives 1.333, is what
		// getPreferredPictureSize matches.
		defaultCameraRatio = (float)params.getPictureSize().width/params.getPictureSize().height;
		Size size = getPreferredPictureSize();
		// Without a smaller size of the same ratio, the current one stays.
		if(size == null) size = params.getPictureSize();
		params.setPictureSize(size.width, size.height); 
		params.setJpegQuality(JPEG_QUALITY);
		params.setPictureFormat(ImageFormat.JPEG);
		// The preview is stopped while the new parameters are applied and restarted afterwards.
		camera.stopPreview();
		camera.setParameters(params);
		camera.startPreview();
		pictureSize = size;
	}
	
	public void autofocus(boolean forceAutofocus) {
		// forceAutofocus lets takePhoto start a focus even while one is running; cancelAutoFocus
		// drops the earlier one.
		if( camera != null && ( !isFocusing || forceAutofocus ) ) {
			camera.cancelAutoFocus();
			disableFlash();
			isFocusing = true;
			// Results come back in onAutoFocus, since this object is the callback.
			camera.autoFocus(this);
		}
	}
	
	public void releaseCamera() {
		if( camera != null ) {
			camera.release();
			// Cleared so getCamera and initCamera open the camera again.
			camera = null;
		}
	}

	public void setPreviewCallbacl(PreviewCallback cb) {
		camera.setPreviewCallback(cb);
	}
	
	public void setFlashEnabled(boolean enable) {
		if( camera != null ) {
			// A camera without flash has no list of flash modes.
			List<String> flashModes = camera.getParameters().getSupportedFlashModes();
			if( enable ) {
				// A mode is applied only if the camera supports it; otherwise cameraFlashMode
				// keeps its old value.
				if( flashModes != null && flashModes.contains(CAMERA_FLASH_MODE_ON) ) {
					Parameters params = camera.getParameters();
					params.setFlashMode(CAMERA_FLASH_MODE_ON);
					camera.setParameters(params);
					cameraFlashMode =  CAMERA_FLASH_MODE_ON;
				}
			} else {
				if( flashModes != null && flashModes.contains(CAMERA_FLASH_MODE_OFF) ) {
					Parameters params = camera.getParameters();
					params.setFlashMode(CAMERA_FLASH_MODE_OFF);
					camera.setParameters(params);
					cameraFlashMode =  CAMERA_FLASH_MODE_OFF;
				}
			}
		}
	}

	public void disableFlash() {
		Parameters params = camera.getParameters();
		params.setFlashMode(CAMERA_FLASH_MODE_OFF);
		camera.setParameters(params);
	}
	
	public void takePhoto(PictureCallback pictureCallback) throws Exception {
		this.pictureCallback = pictureCallback;
		autofocus(true);
	}
	
	private Size getPreferredPictureSize() {
		Size res = null;
		List<Size> sizes = camera.getParameters().getSupportedPictureSizes();
		for(Size s : sizes) {
			float ratio = (float)s.width/s.height;
			// Exact float match: with a 2592x1944 default, 1280x960 gives the same 1.333 ratio
			// and, with height 960, is taken if it is the first such size in the list.
			if(ratio == defaultCameraRatio) {
				if(s.height <= PHOTO_HEIGHT_THRESHOLD) {
					res = s;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * Size from the last setupParameters; null before the camera is first set up.
	 */
	public Size getPictureSize() {
		return pictureSize;
	}

}
