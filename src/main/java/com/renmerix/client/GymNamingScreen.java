/*
 * Edits a gym's name in a dialog laid out on a 512 by 336 design canvas that is scaled uniformly
 * and centred in the window. A text field pre-filled with the current name is placed in screen
 * coordinates, while mouse clicks are mapped back into canvas coordinates to hit the cancel and
 * save areas. Saving sends a SetGymNamePayload and closes the screen. When the screen was opened
 * from the admin panel, every close also asks the server to refresh that gym.
 */
package com.renmerix.client;

import com.renmerix.network.AdminPanelActionPayload;
import com.renmerix.network.SetGymNamePayload;
import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GymNamingScreen extends class_437 {
	private final String gymId;
	private final String initialName;
	private final class_2338 pos;
	private final boolean fromAdminPanel;

	private class_342 input;
	private float scale;
	private int ox;
	private int oy;

	public GymNamingScreen(final String gymId, final String currentName, final class_2338 pos, final boolean fromAdminPanel) {
		super(class_2561.method_43470("Nombrar Gimnasio Odyssey"));
		this.gymId = gymId;
		// A null or blank current name falls back to "Gimnasio Territorial", which is also what
		// save sends if the field is left blank.
		this.initialName = currentName == null || currentName.isBlank() ? "Gimnasio Territorial" : currentName;
		this.pos = pos;
		this.fromAdminPanel = fromAdminPanel;
	}

	/**
	 * Fits the canvas by the tighter axis. On a 1024 by 600 window, scale is min(2.0, 1.786) =
	 * 1.786, ox rounds (1024 - 914.3) / 2 to 55, and oy is 0.
	 */
	private void transform() {
		scale = Math.min(field_22789 / 512.0F, field_22790 / 336.0F);
		ox = Math.round((field_22789 - 512.0F * scale) / 2F);
		oy = Math.round((field_22790 - 336.0F * scale) / 2F);
	}

	@Override
	protected void method_25426() {
		transform();
		// The field gets already-scaled coordinates because it is drawn after the matrix is popped
		// in method_25394; its text is limited to 32 characters.
		input = new class_342(field_22793, Math.round(58 * scale) + ox, Math.round(145 * scale) + oy, Math.round(396 * scale), Math.round(29 * scale), class_2561.method_43470("Nombre del gimnasio"));
		input.method_1880(32);
		input.method_1852(initialName);
		input.method_25365(true);
		method_37063(input);
		method_48265(input);
	}

	private void save() {
		// The trimmed text is sent, or initialName if trimming leaves nothing. method_25419 then
		// closes the screen and, for the admin panel, sends the refresh after the name update.
		final String newName = input.method_1882().trim();
		ClientPlayNetworking.send(new SetGymNamePayload(
				gymId, newName.isBlank() ? initialName : newName));
		method_25419();
	}

	@Override
	public void method_25394(final class_332 g, final int mx, final int my, final float delta) {
		// Recomputed every frame from the current width and height before the canvas is translated
		// and scaled.
		transform();
		g.method_25294(0, 0, field_22789, field_22790, 0x99000000);
		g.method_51448().method_22903();
		g.method_51448().method_46416(ox, oy, 0.0F);
		g.method_51448().method_22905(scale, scale, 1.0F);
		final String visualKey = fromAdminPanel ? "admin_name" : "gym_name";
		final JsonObject layout = ApprovedGymCanvas.layout(visualKey);
		ApprovedGymCanvas.render(g, field_22793, visualKey, "NEUTRAL",
				ApprovedGymCanvas.string(layout, "title", "NOMBRAR GIMNASIO"),
				ApprovedGymCanvas.string(layout, "subtitle", "COBBLE ODYSSEY"), "",
				(context, values) -> {}, s -> s, 0F, 0F);

		// The pop happens before super draws the text field, which keeps the field in unscaled
		// screen space.
		g.method_51448().method_22909();
		super.method_25394(g, mx, my, delta);
	}

	@Override
	public boolean method_25402(final double mouseX, final double mouseY, final int button) {
		// Other buttons return false here without reaching the superclass, so they never reach the
		// text field.
		if (button != 0) {
			return false;
		}

		// Example: with scale 1.786 and ox 55, a click at x 700 maps to px (700 - 55) / 1.786 =
		// 361, inside the save range 346 to 504.
		final int px = (int) ((mouseX - ox) / scale);
		final int py = (int) ((mouseY - oy) / scale);

		if (py >= 306 && py <= 330) {
			if (px >= 8 && px <= 138) {
				method_25419();
				return true;
			}

			if (px >= 346 && px <= 504) {
				save();
				return true;
			}
		}

		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25404(final int keyCode, final int scanCode, final int modifiers) {
		// Enter and keypad Enter save rather than being passed on to the text field.
		if (keyCode == 257 || keyCode == 335) {
			save();
			return true;
		}

		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public void method_25419() {
		super.method_25419();

		if (fromAdminPanel) {
			ClientPlayNetworking.send(
					new AdminPanelActionPayload(
							"REFRESH_GYM", gymId, ""
					)
			);
		}
	}

	@Override
	public boolean method_25421() {
		return false;
	}
}
