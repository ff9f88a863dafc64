package com.CyroDor;

import android.hardware.Camera;

final class TorchOnTask implements Runnable {
	@Override
	public void run() {
		try {
			if (CyroDor.camera != null) {
				CyroDor.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				CyroDor.camera.setParameters(CyroDor.cameraParameters);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
