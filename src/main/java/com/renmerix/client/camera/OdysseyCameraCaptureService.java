/*
 * Runs a phone-camera mode that takes over the game view. openCamera saves the player's camera
 * type, GUI-hidden flag and open screen, then switches the view, hides the GUI and clears the
 * screen; closeCamera restores them. While the mode is active, key, mouse and scroll handlers
 * drive zoom, selfie toggling, capture and exit, beginFrame eases the zoom each frame, and a tick
 * listener closes the mode when its conditions fail. Capture takes two steps: queueWorldCapture
 * sets a flag, and captureRenderedWorld later grabs the framebuffer and writes a PNG on a
 * background executor. All state is static, so a client has one camera session, and the gallery is
 * the set of odyssey_phone_ files under screenshots/odyssey.
 */
package com.renmerix.client.camera;

import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.client.OdysseyPhoneMotionController;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseySounds;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1109;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3414;
import net.minecraft.class_437;
import net.minecraft.class_5498;

@Environment(EnvType.CLIENT)
public final class OdysseyCameraCaptureService {
	/**
	 * Checked before each capture against a fresh directory count, so deleting files outside the
	 * game also frees slots.
	 */
	public static final int MAX_PHOTOS = 30;
	/**
	 * The millisecond field keeps two shots taken in the same second apart, and the fixed-width
	 * fields make names sort in time order, which photos() relies on.
	 */
	private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss_SSS");

	/**
	 * Guards register so the tick listener is added once, however often the camera is opened.
	 */
	private static boolean registered;
	private static boolean cameraActive;
	/**
	 * captureRequested marks a queued shot waiting for captureRenderedWorld. captureSaving stays
	 * true from the framebuffer read until the background write reports back, and it blocks new
	 * queues meanwhile.
	 */
	private static boolean captureRequested;
	private static boolean captureSaving;
	private static boolean previousHideGui;
	private static boolean zoomInHeld;
	private static boolean zoomOutHeld;

	/**
	 * Snapshot taken in openCamera and restored in closeCamera; returnScreen is also the parent
	 * passed to the gallery and to returnToPhone.
	 */
	private static class_5498 previousCameraType;
	private static class_437 returnScreen;
	private static Path latestPhoto;
	private static int capturedPhotoCount;

	/**
	 * zoom is the displayed factor and eases toward targetZoom; clampZoom keeps targetZoom in
	 * 1..4, and both reset to 1 on open and close.
	 */
	private static double zoom = 1.0D;
	private static double targetZoom = 1.0D;
	private static long lastFrameNanos;
	private static String status = "";
	private static long statusUntil;

	private OdysseyCameraCaptureService() {
	}

	public static void register() {
		if (registered) {
			return;
		}
		registered = true;
		refreshPhotoCount();
		ClientTickEvents.END_CLIENT_TICK.register(OdysseyCameraCaptureService::tick);
	}

	public static void openCamera() {
		class_310 client = class_310.method_1551();
		// Does nothing without a player and a world, or when the mode is already active, so a
		// second call cannot overwrite the saved state with the camera's own settings.
		if (client.field_1724 == null || client.field_1687 == null || cameraActive) {
			return;
		}
		previousCameraType = client.field_1690.method_31044();
		previousHideGui = client.field_1690.field_1842;
		returnScreen = client.field_1755;
		cameraActive = true;
		phoneSound(OdysseySounds.PHONE_OPEN);
		captureRequested = false;
		zoomOutHeld = false;
		zoomInHeld = false;
		targetZoom = 1.0D;
		zoom = 1.0D;
		lastFrameNanos = System.nanoTime();
		status = "";
		refreshPhotoCount();
		client.field_1690.method_31043(class_5498.field_26664);
		client.field_1690.field_1842 = true;
		// Clearing the screen is required because tick closes the camera as soon as any screen is
		// open.
		client.method_1507(null);
		// Sets three key bindings to not pressed so a key held when the phone was used does not
		// keep acting in camera mode.
		client.field_1690.field_1886.method_23481(false);
		client.field_1690.field_1904.method_23481(false);
		client.field_1690.field_1831.method_23481(false);
		OdysseyPhoneMotionController.resetCameraPose();
	}

	public static boolean isCameraActive() {
		return cameraActive;
	}

	public static double zoomFactor() {
		return zoom;
	}

	public static boolean isSelfie() {
		return class_310.method_1551().field_1690.method_31044() == class_5498.field_26666;
	}

	/**
	 * Empty once the 4-second window set by showStatus has passed.
	 */
	public static String statusText() {
		return System.currentTimeMillis() < statusUntil ? status : "";
	}

	public static void closeCamera() {
		if (!cameraActive) {
			return;
		}
		class_310 client = class_310.method_1551();
		cameraActive = false;
		captureRequested = false;
		zoomOutHeld = false;
		zoomInHeld = false;
		targetZoom = 1.0D;
		zoom = 1.0D;
		// Restores the state saved by openCamera; returnScreen is left as is so returnToPhone and
		// the gallery can still read it.
		client.field_1690.field_1842 = previousHideGui;
		if (previousCameraType != null) {
			client.field_1690.method_31043(previousCameraType);
		}
		client.field_1690.field_1886.method_23481(false);
		client.field_1690.field_1904.method_23481(false);
		client.field_1690.field_1831.method_23481(false);
		OdysseyPhoneMotionController.resetCameraPose();
	}

	private static void returnToPhone() {
		phoneSound(OdysseySounds.PHONE_BACK);
		// Read before closeCamera; the parent is reopened only if nothing else opened a screen in
		// between and the player and world still exist.
		class_437 parent = returnScreen;
		closeCamera();
		class_310 client = class_310.method_1551();
		if (client.field_1724 != null && client.field_1687 != null && client.field_1755 == null) {
			client.method_1507(parent);
		}
	}

	/**
	 * Returns false when the mode is inactive, without a world, while a shot is pending or saving,
	 * or when the gallery already holds 30 photos. On true, the actual grab waits for
	 * captureRenderedWorld.
	 */
	public static boolean queueWorldCapture() {
		class_310 client = class_310.method_1551();
		if (!cameraActive || client.field_1687 == null || captureRequested || captureSaving) {
			return false;
		}
		refreshPhotoCount();
		if (capturedPhotoCount >= MAX_PHOTOS) {
			showStatus("Galería llena: elimina una foto para continuar.");
			return false;
		}
		captureRequested = true;
		return true;
	}

	public static void captureRenderedWorld() {
		if (!cameraActive || !captureRequested || captureSaving) {
			return;
		}
		class_310 client = class_310.method_1551();
		// A pending request stays queued while a screen is open, since the flag is cleared only
		// after this check passes.
		if (client.field_1687 == null || client.field_1755 != null) {
			return;
		}
		// Both flags flip before any work, so a second call in the same frame or during the write
		// returns early.
		captureRequested = false;
		captureSaving = true;
		Path output = client.field_1697.toPath().resolve("screenshots/odyssey")
				.resolve("odyssey_phone_" + FILE_TIME.format(LocalDateTime.now()) + ".png");
		class_1011 image;
		try {
			// The framebuffer is read here on the calling thread; on failure captureSaving is
			// reset so later shots remain possible.
			image = class_318.method_1663(client.method_1522());
			client.method_1483().method_4873(class_1109.method_4758(OdysseySounds.PHONE_SHUTTER, 1.0F));
		} catch (Exception failure) {
			captureSaving = false;
			captureFailed(failure);
			return;
		}
		// Encoding and writing the PNG happens off the render thread; the result is reported back on it.
		class_156.method_27958().execute(() -> {
			Exception writeError = null;
			// This task owns closing the image through try-with-resources, on success and on
			// failure alike.
			try (class_1011 result = image) {
				Files.createDirectories(output.getParent());
				image.method_4314(output);
				// A missing or zero-byte file counts as a failure even if the write call itself
				// returned normally.
				if (!Files.isRegularFile(output) || Files.size(output) == 0L) {
					throw new IOException("Empty photo file");
				}
			} catch (Exception exception) {
				writeError = exception;
			}
			Exception saveError = writeError;
			// Shared state is updated back on the client thread, so captureSaving and the photo
			// count are never touched from the executor.
			client.execute(() -> {
				captureSaving = false;
				if (saveError != null) {
					captureFailed(saveError);
				} else {
					latestPhoto = output;
					refreshPhotoCount();
					showStatus("Foto guardada en Galería · " + capturedPhotoCount + " / " + MAX_PHOTOS);
					RenmeRix.LOGGER.info("Odyssey phone photo saved: {}", output);
				}
			});
		});
	}

	private static void captureFailed(Exception failure) {
		showStatus("No se pudo guardar la foto. Revisa el registro.");
		RenmeRix.LOGGER.error("Could not save Odyssey phone photo", failure);
	}

	private static void showStatus(String message) {
		status = message;
		statusUntil = System.currentTimeMillis() + 4_000L;
	}

	private static void tick(class_310 client) {
		if (!cameraActive) {
			return;
		}
		// Closes the mode if the player or world is gone, a screen has opened, method_5805 returns
		// false for the player, or the phone is no longer held.
		if (client.field_1724 == null || client.field_1687 == null || client.field_1755 != null
				|| !client.field_1724.method_5805() || !OdysseyPhoneItem.isHoldingPhone(client.field_1724)) {
			closeCamera();
		}
	}

	public static void beginFrame() {
		if (!cameraActive) {
			return;
		}
		long now = System.nanoTime();
		// Frame time is capped at 0.1 s so a long stall does not make the zoom jump; a negative
		// gap counts as zero.
		double seconds = Math.min(0.1D, Math.max(0.0D, (now - lastFrameNanos) / 1_000_000_000.0D));
		lastFrameNanos = now;
		// Z and X held together cancel out. Holding one of them for a second multiplies targetZoom
		// by about e, e.g. from 1.0 to 2.72, before clamping.
		if (zoomInHeld != zoomOutHeld) {
			targetZoom = clampZoom(targetZoom * Math.exp((zoomInHeld ? 1 : -1) * seconds));
		}
		// Exponential easing: at 60 frames per second, zoom covers 1-exp(-14/60), about 21%, of
		// the remaining gap each frame, and the total over time does not depend on frame rate.
		zoom += (targetZoom - zoom) * (1.0D - Math.exp(-14.0D * seconds));
		// Forces the GUI-hidden flag back on every frame while the mode is active.
		class_310.method_1551().field_1690.field_1842 = true;
	}

	public static boolean handleScroll(double amount) {
		if (!cameraActive) {
			return false;
		}
		// Each unit of scroll scales the zoom by 1.16, so one notch up from 1.0 gives 1.16 and one
		// notch down returns it to 1.0; negative amounts zoom out.
		targetZoom = clampZoom(targetZoom * Math.pow(1.16D, amount));
		return true;
	}

	private static double clampZoom(double value) {
		return Math.max(1.0D, Math.min(4.0D, value));
	}

	public static boolean handleKey(int key, int action) {
		if (!cameraActive) {
			return false;
		}
		if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_Z || key == org.lwjgl.glfw.GLFW.GLFW_KEY_X) {
			if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_Z) {
				// Any non-zero action, press or repeat, counts as held; only action 0 releases the
				// key.
				zoomInHeld = action != 0;
			} else {
				zoomOutHeld = action != 0;
			}
			return true;
		}
		// The listed keys are consumed for every action while the mode is active, so other
		// handlers never see them; F1 is consumed with no effect.
		if (key != org.lwjgl.glfw.GLFW.GLFW_KEY_F && key != org.lwjgl.glfw.GLFW.GLFW_KEY_B
				&& key != org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE && key != org.lwjgl.glfw.GLFW.GLFW_KEY_G
				&& key != org.lwjgl.glfw.GLFW.GLFW_KEY_F1 && key != org.lwjgl.glfw.GLFW.GLFW_KEY_F5) {
			return false;
		}
		if (action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
			switch (key) {
				case org.lwjgl.glfw.GLFW.GLFW_KEY_B, org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE -> returnToPhone();
				case org.lwjgl.glfw.GLFW.GLFW_KEY_F, org.lwjgl.glfw.GLFW.GLFW_KEY_F5 -> toggleSelfie();
				case org.lwjgl.glfw.GLFW.GLFW_KEY_G -> {
					closeCamera();
					// closeCamera runs first, then the gallery opens with the screen saved at open
					// as its parent.
					class_310.method_1551().method_1507(new OdysseyPhotoGalleryScreen(returnScreen));
				}
			}
		}
		return true;
	}

	public static boolean handleMouseButton(int button, int action) {
		// Reads as: not active, or neither the left nor the right button; any other button passes
		// through.
		if (!cameraActive || button != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT
				&& button != org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
			return false;
		}
		// Only presses act; releases of the two buttons are still consumed.
		if (action == org.lwjgl.glfw.GLFW.GLFW_PRESS) {
			if (button == org.lwjgl.glfw.GLFW.GLFW_MOUSE_BUTTON_LEFT) {
				queueWorldCapture();
			} else {
				toggleSelfie();
			}
		}
		return true;
	}

	private static void phoneSound(class_3414 event) {
		class_310.method_1551().method_1483().method_4873(class_1109.method_4758(event, 1.0F));
	}

	private static void toggleSelfie() {
		phoneSound(OdysseySounds.PHONE_TAP);
		class_310 client = class_310.method_1551();
		// Flips between the selfie camera type and the one openCamera set, not the one saved
		// before opening.
		client.field_1690.method_31043(isSelfie() ? class_5498.field_26664 : class_5498.field_26666);
	}

	public static int capturedPhotoCount() {
		return capturedPhotoCount;
	}

	public static int remainingPhotoSlots() {
		// Floors at zero when more than 30 matching files are on disk.
		return Math.max(0, MAX_PHOTOS - capturedPhotoCount);
	}

	public static Optional<Path> latestPhoto() {
		return Optional.ofNullable(latestPhoto);
	}

	public static void refreshPhotoCount() {
		capturedPhotoCount = photos().size();
	}

	public static void deletePhoto(Path photo) throws IOException {
		if (photo == null) {
			throw new IOException("No photo selected");
		}
		// Both paths are made absolute and normalized, so a path with ".." segments is compared by
		// where it actually points before the prefix check.
		Path base = class_310.method_1551().field_1697.toPath().resolve("screenshots/odyssey")
				.toAbsolutePath().normalize();
		Path target = photo.toAbsolutePath().normalize();
		if (!target.startsWith(base) || !target.getFileName().toString().startsWith("odyssey_phone_")) {
			throw new IOException("Photo is outside the Odyssey gallery");
		}
		Files.delete(target);
		// Clears latestPhoto only when it names the deleted file.
		if (target.equals(latestPhoto == null ? null : latestPhoto.toAbsolutePath().normalize())) {
			latestPhoto = null;
		}
		refreshPhotoCount();
	}

	public static List<Path> photos() {
		Path base = class_310.method_1551().field_1697.toPath().resolve("screenshots/odyssey");
		if (!Files.isDirectory(base)) {
			return List.of();
		}
		// Walks at most three levels deep and keeps odyssey_phone_ files that end in .png or have
		// no extension. Paths are sorted in reverse, so with timestamped names the newest shot in
		// a folder comes first. An I/O error yields an empty list, which also makes the count
		// zero.
		try (Stream<Path> paths = Files.walk(base, 3)) {
			return paths.filter(Files::isRegularFile)
					.filter(path -> path.getFileName().toString().startsWith("odyssey_phone_")
							&& (path.toString().endsWith(".png") || !path.getFileName().toString().contains(".")))
					.sorted(Comparator.reverseOrder())
					.toList();
		} catch (IOException exception) {
			return List.of();
		}
	}
}
