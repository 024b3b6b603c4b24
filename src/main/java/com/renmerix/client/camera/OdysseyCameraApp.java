/*
 * Entry point that adds the capture service's tick listener, once, before switching into camera
 * mode.
 */
package com.renmerix.client.camera;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class OdysseyCameraApp {
	private OdysseyCameraApp() {
	}

	public static void open() {
		OdysseyCameraCaptureService.register();
		OdysseyCameraCaptureService.openCamera();
	}
}
