package com.CyroDor;

import android.hardware.Camera;

final class TorchOffTask implements Runnable {
	@Override
	public void run() {
		try {
			if (CyroDor.camera != null) {
				CyroDor.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				CyroDor.camera.setParameters(CyroDor.cameraParameters);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
