/*
 * Lets the player pick one of three teams on a 512x336 canvas drawn by ApprovedGymCanvas, scaled
 * down to fit the window and centered. The click handler maps the mouse back into canvas pixels
 * using the scale and offsets stored by the last render. Clicking a team only records the choice,
 * while confirm sends ChooseTeamPayload and closes the screen.
 */
package com.renmerix.client;

import com.renmerix.network.ChooseTeamPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Team selection screen for choosing MYSTIC, VALOR or INSTINCT. */
@Environment(EnvType.CLIENT)
public final class TeamSelectionScreen extends class_437 {
  private String selectedTeam;
  private float scale;
  private int ox, oy;

  public TeamSelectionScreen() {
    super(class_2561.method_43470("Elige tu equipo"));
  }

  private void transform() {
    // Fits the canvas inside an 8-pixel margin and never enlarges it: a 400x300 window gives
    // min(384/512, 284/336) = 0.75, then ox = 8 and oy = 24.
    scale = Math.min(1f, Math.min((this.field_22789 - 16f) / 512f, (this.field_22790 - 16f) / 336f));
    ox = Math.round((this.field_22789 - 512f * scale) / 2f);
    oy = Math.round((this.field_22790 - 336f * scale) / 2f);
  }

  private int lx(double mx) {
    // Inverts the translate and scale applied in render, using the values stored by its latest
    // transform call.
    return (int) ((mx - ox) / scale);
  }

  private int ly(double my) {
    return (int) ((my - oy) / scale);
  }

  @Override
  public void method_25394(
      class_332 graphics, int mouseX, int mouseY, float partialTick) {
    transform();
    graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
    graphics.method_51448().method_22903();
    graphics.method_51448().method_46416(ox, oy, 0.0f);
    graphics.method_51448().method_22905(scale, scale, 1.0f);
    ApprovedGymCanvas.render(
        graphics,
        this.field_22793,
        "team_choice",
        "NEUTRAL",
        "ELIGE TU EQUIPO",
        "COBBLE ODYSSEY",
        "",
        (total, selected) -> {},
        recommendation -> recommendation,
        0.0f,
        0.0f);

    // Team selection feedback
    if (selectedTeam != null) {
      int frameX = selectedTeam.equals("MYSTIC") ? 8 : selectedTeam.equals("VALOR") ? 176 : 344;
      graphics.method_49601(frameX, 55, 160, 230, 0xFFFFD470);
      graphics.method_51433(this.field_22793, "Seleccionado: " + selectedTeam, 18, 300, 0xFFFFD470, false);
    }
    graphics.method_51448().method_22909();
  }

  @Override
  public boolean method_25402(double mouseX, double mouseY, int button) {
    int mx = lx(mouseX), my = ly(mouseY);

    // Team buttons
    if (my >= 242 && my <= 268) {
      if (mx >= 20 && mx <= 156) {
        selectedTeam = "MYSTIC";
      } else if (mx >= 188 && mx <= 324) {
        selectedTeam = "VALOR";
      } else if (mx >= 356 && mx <= 492) {
        selectedTeam = "INSTINCT";
      }
      return true;
    }

    // Confirm button
    if (mx >= 346
        && mx <= 504
        && my >= 306
        && my <= 330
        && selectedTeam != null) {
      ClientPlayNetworking.send(new ChooseTeamPayload(selectedTeam));
      this.method_25419();
      return true;
    }
    return super.method_25402(mouseX, mouseY, button);
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
