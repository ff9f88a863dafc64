package com.zalralor.browserscanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The photocards camera: opens the front or rear camera on a preview surface, sizes its preview to the surface,
 * and takes pictures.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	public static final String TAG = CameraManager.class.getName();

	private static CameraManager cameraManager;

	private Camera camera;
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public boolean hasFrontCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
	}

	public boolean hasRearCamera() {
		return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK) >= 0;
	}

	public void useFrontCamera() {
		facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	public void useRearCamera() {
		facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	}

	public boolean usingFrontCamera() {
		return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Opens the chosen camera (closing one open before) and shows its preview on the holder's surface.
	 *
	 * @param portrait the preview turned for a portrait screen
	 * @param torch the flash kept on
	 */
	public void openDriver(SurfaceHolder holder, boolean portrait, boolean torch) throws IOException {
		closeDriver();
		int id = findCamera(facing);
		camera = id >= 0 ? Camera.open(id) : Camera.open();
		if (camera == null) {
			throw new IOException("no camera");
		}
		camera.setPreviewDisplay(holder);
		if (portrait) {
			camera.setDisplayOrientation(90);
		}
		if (torch) {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
			}
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** the supported preview size nearest the surface's (width and height of the turned preview) */
	public void setOptimalPreviewSize(int width, int height) {
		if (camera == null || width <= 0 || height <= 0) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		double ratio = (double) Math.max(width, height) / Math.min(width, height);
		Camera.Size best = null;
		double bestDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - ratio) * 1000 + Math.abs(size.height - Math.min(width, height));
			if (diff < bestDiff) {
				best = size;
				bestDiff = diff;
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (camera != null && previewing) {
			previewing = false;
			camera.takePicture(shutter, raw, jpeg);
		}
	}

	public Camera.Size getPictureSize() {
		return camera == null ? null : camera.getParameters().getPictureSize();
	}

	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}
}
