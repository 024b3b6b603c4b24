/*
 * Sets up the client side of the mod when the client initializes. It registers network receivers
 * that open or refresh screens from server payloads, a tick hook that runs a looping balloon music
 * track, attack and outline hooks for the phone and camera, renderers for the mod's block entities
 * and entities, a resource reload listener and a client command. Most receivers hand their work to
 * context.client().execute, and several check the current screen first so that a payload refreshes
 * a matching open screen instead of replacing it. The balloon track lives in two static fields:
 * the music receiver writes them, and the end-of-tick handler reads and clears them. Optional
 * integrations with the mods whose ids are entityculling and cobblemon_minimons are reached by
 * reflection and are skipped when those mods are not loaded.
 */
package com.renmerix.client;

import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.StructureCells;
import com.renmerix.client.camera.OdysseyCameraCaptureService;
import com.renmerix.client.photo.NativePhotoClient;
import com.renmerix.client.photo.PrintPhotoClient;
import com.renmerix.client.renderer.OdysseyGymRenderer;
import com.renmerix.client.renderer.OdysseyPowerSpotRenderer;
import com.renmerix.client.renderer.OdysseyShopRenderer;
import com.renmerix.client.renderer.RocketTrainerRenderer;
import com.renmerix.client.renderer.WillowVendorRenderer;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.LureTooltipInfo;
import com.renmerix.network.AchievementToastPayload;
import com.renmerix.network.AppraisalPayload;
import com.renmerix.network.BalloonMusicPayload;
import com.renmerix.network.LureTooltipPayload;
import com.renmerix.network.OpenAdminPanelPayload;
import com.renmerix.network.OpenForestLabConfirmationPayload;
import com.renmerix.network.OpenGymNamingPayload;
import com.renmerix.network.OpenMaxBattlePreviewPayload;
import com.renmerix.network.OpenMaxBattleResultPayload;
import com.renmerix.network.OpenOdysseyPhonePayload;
import com.renmerix.network.OpenPokestopScreenPayload;
import com.renmerix.network.OpenRocketEncounterPayload;
import com.renmerix.network.OpenShopPayload;
import com.renmerix.network.OpenTeamSelectionPayload;
import com.renmerix.network.PokestopSpinResultPayload;
import com.renmerix.network.ShopPurchaseResultPayload;
import com.renmerix.network.StatusRequestPayload;
import com.renmerix.network.StatusSnapshotPayload;
import com.renmerix.network.UpdateMaxBattleLobbyPayload;
import com.renmerix.network.UsePhoneStructurePayload;
import com.renmerix.network.WillowPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.client.player.ClientPreAttackCallback;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_5616;

/**
 * Loaded only in the client environment, and its only state is the two static balloon fields
 * below, which are shared by the music receiver and the tick handler.
 */
@Environment(EnvType.CLIENT)
public final class RenmeRixClient implements ClientModInitializer {
    /**
     * Sound instance of the balloon track that is playing or fading out, or null when there is
     * none. It is set by the music receiver and cleared only by the tick handler once the track
     * has stopped.
     */
    private static net.minecraft.class_1113 BALLOON_TRACK;
    /**
     * Client ticks since the current balloon track started. It is reset to 0 with each new track
     * and is only compared against 40, which gives a grace period during which the track is kept
     * even if the sound manager does not report it as playing.
     */
    private static int BALLOON_TRACK_TICKS;

    /**
     * Runs once at client start and only registers hooks and renderers, so none of the handlers
     * below runs during this call.
     */
    @Override
    public void onInitializeClient() {
        IncubationScreen.register();
        EggAppearance.register();
        IncubatorAppearance.register();

        // Solo registra el snapshot recibido en el log.
        ClientPlayNetworking.registerGlobalReceiver(StatusSnapshotPayload.TYPE,
                (payload, context) -> RenmeRix.LOGGER.info(
                        "Cobble GO Odyssey: snapshot recibido (version servidor={}, schemaVersion={}, teams={}, lobbies={}, gym={}, rocket={}, perfilCreadoEn={})",
                        payload.modVersion(),
                        payload.schemaVersion(),
                        payload.teamsEnabled(),
                        payload.lobbiesEnabled(),
                        payload.gymEnabled(),
                        payload.rocketEnabled(),
                        payload.profileCreatedAt()));

        // Shows a toast whose second line is built from the payload, so a title "X" with 5 coins
        // reads "X  +5 Pokécoins". The toast is queued through execute like the other receivers.
        ClientPlayNetworking.registerGlobalReceiver(AchievementToastPayload.TYPE, (payload, context) ->
                context.client().execute(() -> context.client().method_1566().method_1999(new net.minecraft.class_372(
                        net.minecraft.class_372.class_373.field_2235,
                        class_2561.method_43470("¡Logro conseguido!"),
                        class_2561.method_43470(payload.title() + "  +" + payload.coins() + " Pokécoins"),
                        false))));

        // Replaces whatever screen is open with a fresh TeamSelectionScreen, with no check of the
        // current screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenTeamSelectionPayload.TYPE,
                (payload, context) -> context.client().execute(() -> context.client().method_1507(new TeamSelectionScreen())));

        // Networking de Gimnasios
        ClientPlayNetworking.registerGlobalReceiver(com.renmerix.network.OpenGymScreenPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // An open GymScreen is updated in place so that its state survives. Otherwise
                    // a new GymScreen is opened, unless the payload is marked refreshOnly; in that
                    // case the payload is dropped because there is no gym screen to refresh.
                    net.minecraft.class_437 currentScreen = context.client().field_1755;
                    if (currentScreen instanceof GymScreen gymScreen) {
                        gymScreen.updatePayload(payload);
                    } else if (!payload.refreshOnly()) {
                        context.client().method_1507(new GymScreen(payload));
                    }
                }));

        // Combat results are handled only by an open GymScreen. If the player has closed it or
        // moved to another screen, the result is discarded.
        ClientPlayNetworking.registerGlobalReceiver(com.renmerix.network.GymCombatResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    net.minecraft.class_437 currentScreen = context.client().field_1755;
                    if (currentScreen instanceof GymScreen gymScreen) {
                        gymScreen.onCombatResult(payload);
                    }
                }));

        // Networking de Willow y de la tasación
        ClientPlayNetworking.registerGlobalReceiver(WillowPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // An open WillowScreen receives the new JSON through update. Otherwise a new
                    // WillowScreen is built from the same JSON, so a repeated payload updates the
                    // screen rather than reopening it.
                    net.minecraft.class_437 screen = context.client().field_1755;
                    if (screen instanceof WillowScreen willow) {
                        willow.update(payload.json());
                    } else {
                        context.client().method_1507(new WillowScreen(payload.json()));
                    }
                }));
        // Always opens a new AppraisalScreen over whatever is showing.
        ClientPlayNetworking.registerGlobalReceiver(AppraisalPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().method_1507(new AppraisalScreen(payload))));

        // play() true starts a new balloon track, and false asks the current track to fade out. A
        // fade leaves BALLOON_TRACK set, so the tick handler keeps silencing the music category
        // until the track has actually stopped.
        ClientPlayNetworking.registerGlobalReceiver(BalloonMusicPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    net.minecraft.class_1144 soundManager = context.client().method_1483();
                    if (payload.play()) {
                        // Purge older track immediately if exists
                        if (BALLOON_TRACK != null) {
                            // Stops the previous balloon track before a new one replaces the
                            // field, so two copies never overlap and no playing track is left
                            // without a reference.
                            soundManager.method_4870(BALLOON_TRACK);
                        }
                        // Stop standard background music
                        context.client().method_1538().method_4859();
                        soundManager.method_4875(null, net.minecraft.class_3419.field_15253); // Stop every sound in the music category
                        
                        // The tick counter is reset before play, so the 40-tick grace period in
                        // the tick handler counts from this track.
                        BALLOON_TRACK = new BalloonMusicSound();
                        BALLOON_TRACK_TICKS = 0;
                        soundManager.method_4873(BALLOON_TRACK);
                    } else {
                        // The instanceof check also covers null: with no track set, a stop request
                        // does nothing.
                        if (BALLOON_TRACK instanceof BalloonMusicSound balloonMusic) {
                            balloonMusic.fadeOut();
                        }
                    }
                }));

// Runs at the end of every client tick and acts only while a balloon track is set. For the first
// 40 ticks the track is kept whether or not the sound manager reports it as playing. From tick 41
// on, once it is no longer playing, the field is cleared and the music category is no longer
// silenced. For example, a track that stops on tick 30 is still held, and music is still muted,
// until tick 41 clears it.
net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (BALLOON_TRACK != null) {
                BALLOON_TRACK_TICKS++;
                net.minecraft.class_1144 soundManager = client.method_1483();
                if (BALLOON_TRACK_TICKS > 40 && !soundManager.method_4877(BALLOON_TRACK)) {
                    BALLOON_TRACK = null;
                } else {
                    // Keep the music category silent every tick while the balloon track is active
                    soundManager.method_4875(null, net.minecraft.class_3419.field_15253);
                }
            }
        });

        // Lure tooltip data arrives as JSON and is stored through LureTooltipInfo.receive on the
        // client thread. The disconnect hook clears it, so data from one server is not kept after
        // leaving.
        ClientPlayNetworking.registerGlobalReceiver(LureTooltipPayload.TYPE,
                (payload, context) -> context.client().execute(() -> LureTooltipInfo.receive(payload.json())));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> LureTooltipInfo.clear());

        // The phone motion controller, the two photo clients and the camera capture service
        // register their own hooks here. The attack callback below reads the camera state and
        // drives the phone motion controller.
        OdysseyPhoneMotionController.register();
        PrintPhotoClient.register();
        NativePhotoClient.registerClient();
        OdysseyCameraCaptureService.register();

        // Returning true cancels the normal attack, following the Fabric pre-attack callback
        // contract. While the camera is active, every attack is swallowed. Only a tick with a new
        // press of the attack key (clickCount not 0) queues a world capture, so holding the button
        // does not queue a capture on every tick.
        ClientPreAttackCallback.EVENT.register((client, player, clickCount) -> {
            if (OdysseyCameraCaptureService.isCameraActive()) {
                if (clickCount != 0) {
                    OdysseyCameraCaptureService.queueWorldCapture();
                }
                return true;
            }

            // Without the phone in hand, the attack goes ahead normally.
            if (!OdysseyPhoneItem.isHoldingPhone(player)) {
                return false;
            }

            // With the phone in hand, a press aimed at a block whose structure anchor is a
            // Pokéstop, gym or power spot plays the phone's context motion and sends the targeted
            // position to the server. Any other attack made with the phone is cancelled with no
            // effect.
            if (clickCount != 0 && client.field_1765 instanceof class_3965 blockHit
                    && isPhoneStructure(client, blockHit.method_17777())) {
                OdysseyPhoneMotionController.beginContextInteraction();
                ClientPlayNetworking.send(new UsePhoneStructurePayload(blockHit.method_17777()));
            }

            return true;
        });

        // On each reload of client resources, this listener empties the ApprovedStructureModel and
        // RaidIndicatorRenderer caches, so entries built from earlier resources are not reused.
        net.fabricmc.fabric.api.resource.ResourceManagerHelper.get(net.minecraft.class_3264.field_14188)
                .registerReloadListener(new net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener() {
                    @Override
                    public net.minecraft.class_2960 getFabricId() {
                        // Identifier that Fabric uses to track this reload listener.
                        return class_2960.method_60655("cobble_go_odyssey", "approved_structures");
                    }
                    @Override
                    public void method_14491(net.minecraft.class_3300 manager) {
                        com.renmerix.client.renderer.ApprovedStructureModel.clearCache();
                        com.renmerix.client.renderer.RaidIndicatorRenderer.clearCache();
                    }
                });

        // Hands the screen opening to OdysseyPhoneMotionController.playOpenThen as a callback, so
        // the phone screen is created inside that callback with every payload field passed through
        // unchanged.
        ClientPlayNetworking.registerGlobalReceiver(OpenOdysseyPhonePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        OdysseyPhoneMotionController.playOpenThen(() ->
                                context.client().method_1507(new OdysseyPhoneScreen(
                                        payload.trainerName(),
                                        payload.team(),
                                        payload.partyData(),
                                        payload.nearbyPoiData(),
                                        payload.rocketThreatLevel(),
                                        payload.maxParticles(),
                                        payload.pokecoins(),
                                        payload.stationedData(),
                                        payload.researchData(),
                                        payload.achievementData())))));

        // An open AdminPanelScreen is refreshed with the payload. Any other screen, or no screen,
        // is replaced by a new panel.
        ClientPlayNetworking.registerGlobalReceiver(OpenAdminPanelPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    net.minecraft.class_437 screen = context.client().field_1755;
                    if (screen instanceof AdminPanelScreen adminPanel) {
                        adminPanel.updatePayload(payload);
                    } else {
                        context.client().method_1507(new AdminPanelScreen(payload));
                    }
                }));

        // Opens the naming screen with the payload's gym id, default name and position. The last
        // constructor argument is always false from this receiver.
        ClientPlayNetworking.registerGlobalReceiver(OpenGymNamingPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> context.client().method_1507(
                            new GymNamingScreen(payload.gymId(), payload.defaultName(), payload.pos(), false)));
                });


        // Networking de la tienda
        ClientPlayNetworking.registerGlobalReceiver(OpenShopPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().method_1507(new ShopScreen(payload))));
        // Purchase results are delivered only to an open ShopScreen and are dropped otherwise.
        ClientPlayNetworking.registerGlobalReceiver(ShopPurchaseResultPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    net.minecraft.class_437 screen = context.client().field_1755;
                    if (screen instanceof ShopScreen shopScreen) {
                        shopScreen.onPurchaseResult(payload);
                    }
                }));

        // Networking de Dynamax / MaxBattle
        ClientPlayNetworking.registerGlobalReceiver(OpenMaxBattlePreviewPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // An open preview is refreshed only when it shows the same spot position. A
                    // preview for a different spot, or any other screen, is replaced by a new
                    // preview for the payload's spot.
                    net.minecraft.class_437 screen = context.client().field_1755;
                    if (screen instanceof MaxBattlePreviewScreen previewScreen &&
                        previewScreen.getSpotPos().equals(payload.spotPos())) {
                        previewScreen.updatePayload(payload);
                    } else {
                        context.client().method_1507(
                                new MaxBattlePreviewScreen(payload));
                    }
                }));

        // Worked example of the drop window: if the lobby screen closed at 10000 ms, an update at
        // 20000 ms is 10000 ms later and is ignored, while one at 26000 ms is 16000 ms later and
        // is processed.
        ClientPlayNetworking.registerGlobalReceiver(UpdateMaxBattleLobbyPayload.TYPE,
                (payload, context) -> context.client().execute(() -> {
                    // Ignore lobby updates within 15 seconds of the lobby screen being closed
                    if (System.currentTimeMillis() - MaxBattleLobbyScreen.LAST_CLOSED_TIME < 15000) {
                        return;
                    }
                    // A lobby screen for the same spot gets the new state. Otherwise a lobby
                    // screen is opened only over a preview screen or when no screen is open, so a
                    // lobby update does not replace any other screen.
                    net.minecraft.class_437 screen = context.client().field_1755;
                    if (screen instanceof MaxBattleLobbyScreen lobbyScreen &&
                        lobbyScreen.getSpotPos().equals(payload.spotPos())) {
                        lobbyScreen.updateLobbyState(payload);
                    } else if (context.client().field_1755 instanceof
                            MaxBattlePreviewScreen
                            || context.client().field_1755 == null) {
                        context.client().method_1507(
                                new MaxBattleLobbyScreen(payload));
                    }
                }));

        // Battle results, Rocket encounters and Pokéstop screens always open fresh over whatever
        // is showing, with no check of the current screen.
        ClientPlayNetworking.registerGlobalReceiver(OpenMaxBattleResultPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().method_1507(
                                new MaxBattleResultScreen(payload))));

        // Networking de encuentros Rocket
        ClientPlayNetworking.registerGlobalReceiver(OpenRocketEncounterPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().method_1507(
                                new RocketEncounterScreen(payload))));

        ClientPlayNetworking.registerGlobalReceiver(OpenPokestopScreenPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().method_1507(
                                new PokestopScreen(payload))));

        // A spin result goes to an open PokestopScreen or, failing that, to an open GymScreen.
        // With neither open, it is dropped.
        ClientPlayNetworking.registerGlobalReceiver(PokestopSpinResultPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() -> {
                        net.minecraft.class_437 screen = context.client().field_1755;
                        if (screen instanceof PokestopScreen pokestopScreen) {
                            pokestopScreen.onSpinResult(payload);
                        } else {
                            net.minecraft.class_437 currentScreen = context.client().field_1755;
                            if (currentScreen instanceof GymScreen gymScreen) {
                                gymScreen.onGymSpinResult(payload);
                            }
                        }
                    });
                });

        // Opens the confirmation screen without using any payload data.
        ClientPlayNetworking.registerGlobalReceiver(OpenForestLabConfirmationPayload.TYPE,
                (payload, context) -> {
                    context.client().execute(() ->
                            context.client().method_1507(new ForestLabConfirmationScreen()));
                });

        // Registrar renderizadores de bloques dinámicos con geometria 3D
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_GYM_BE,
                OdysseyGymRenderer::new);
        // Each block entity type from OdysseyBlocks is paired with a renderer constructor
        // reference. The constructors are passed as factories here, not called here.
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_POWER_SPOT_BE,
                OdysseyPowerSpotRenderer::new);
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_POKESTOP_BE,
                com.renmerix.client.renderer.OdysseyPokestopRenderer::new);
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_ROULETTE_BE,
                com.renmerix.client.renderer.OdysseyRouletteRenderer::new);
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_SHOP_BE,
                OdysseyShopRenderer::new);
        class_5616.method_32144(
                com.renmerix.catalog.OdysseyBlocks.ODYSSEY_ULTRAUMBRAL_BE,
                com.renmerix.client.renderer.OdysseyUltraumbralRenderer::new);

        // Registrar renderizadores de entidades
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                com.renmerix.entity.OdysseyEntities.ROCKET_BALLOON,
                com.renmerix.client.renderer.ApprovedRocketBalloonRenderer::new);
        // Entity renderers are registered the same way, with the constructor reference used as the
        // factory.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                com.renmerix.entity.OdysseyEntities.ROCKET_TRAINER,
                RocketTrainerRenderer::new);

        // The Willow vendor's entity type comes from ShopVendor rather than OdysseyEntities, but
        // it is registered in the same way.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry.register(
                com.renmerix.shop.ShopVendor.WILLOW,
                WillowVendorRenderer::new);

        // Replaces the renderer factories of Minimons display block entities when that mod is
        // loaded; the method does nothing otherwise.
        setupStructureMinimonAnchors();

        // Oculta el outline estándar de Minecraft sobre los bloques de las estructuras y sobre los bloques
        // de Minimons; con la cámara activa no se dibuja ningún outline.
        net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.BLOCK_OUTLINE.register((context, outline) -> {
            // Returning false suppresses the standard outline. The checks run in order: camera
            // active, then the seven structure block classes, then any block whose registry
            // namespace is cobblemon_minimons. Every other block keeps its outline.
            if (OdysseyCameraCaptureService.isCameraActive()) {
                return false;
            }
            net.minecraft.class_2248 block = outline.blockState().method_26204();
            if (block instanceof com.renmerix.catalog.OdysseyRouletteFootprintBlock
                    || block instanceof com.renmerix.shop.OdysseyShopFootprintBlock
                    || block instanceof com.renmerix.powerspot.OdysseyPowerSpotBlock
                    || block instanceof com.renmerix.gym.OdysseyGymMarkerBlock
                    || block instanceof com.renmerix.pokestop.OdysseyPokestopMarkerBlock
                    || block instanceof com.renmerix.shop.OdysseyShopBlock
                    || block instanceof com.renmerix.catalog.OdysseyRouletteBlock) {
                return false;
            }
            // The namespace test covers every Minimons block by registry id without listing
            // classes. A null id falls through to the default outline.
            net.minecraft.class_2960 id = net.minecraft.class_7923.field_41175.method_10221(block);
            if (id != null && "cobblemon_minimons".equals(id.method_12836())) {
                return false;
            }
            return true;
        });

        // The client-only command odysseyresync sends a StatusRequestPayload and prints a local
        // note. The server's answer arrives as a StatusSnapshotPayload, which the receiver above
        // only logs. The command returns 1 as its Brigadier result.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommandManager.literal("odysseyresync")
                        .executes(context -> {
                            ClientPlayNetworking.send(new StatusRequestPayload());
                            context.getSource()
                                    .sendFeedback(class_2561.method_43470(
                                            "Cobble GO Odyssey: solicitando snapshot al servidor..."));
                            return 1;
                        })));

        // Registers the Dynamax cloud scale hooks, then the optional culling filter.
        DynamaxCloudScaleManager.register();
        registerEntityCullingWhitelist();

        RenmeRix.LOGGER.info("Cobble GO Odyssey cliente cargado exitosamente con Gimnasios 3D y Power Spots.");
    }

    /**
     * Passes a filter to the entityculling mod's addDynamicBlockEntityWhitelist method through
     * reflection, so there is no compile-time reference to that mod. Nothing is registered if the
     * mod is absent, and the reflective calls are deferred to CLIENT_STARTED instead of running
     * during initialization.
     */
    private static void registerEntityCullingWhitelist() {
        if (!net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("entityculling")) {
            return;
        }
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            try {
                Class<?> entityCullingClass = Class.forName("dev.tr7zw.entityculling.EntityCullingModBase");
                Object instance = entityCullingClass.getField("instance").get(null);
                // Matches a block entity whose type id has the namespace cobble_go_odyssey, or any
                // namespace that starts with cobblemon_minimons. Every other id, and a null id,
                // yields false.
                java.util.function.Function<net.minecraft.class_2586, Boolean> blockEntityFilter = blockEntity -> {
                    net.minecraft.class_2960 id = net.minecraft.class_7923.field_41181
                            .method_10221(blockEntity.method_11017());
                    return id != null && ("cobble_go_odyssey".equals(id.method_12836())
                            || id.method_12836().startsWith("cobblemon_minimons"));
                };
                entityCullingClass.getMethod("addDynamicBlockEntityWhitelist", java.util.function.Function.class)
                        .invoke(instance, blockEntityFilter);
                RenmeRix.LOGGER.info("Cobble GO Odyssey: estructuras excluidas del culling de EntityCulling.");
            } catch (Throwable e) {
                RenmeRix.LOGGER.warn("Cobble GO Odyssey: no se pudo registrar la excepcion en EntityCulling: {}",
                        e.toString());
            }
        });
    }

    /**
     * Looks up the block at StructureCells.anchor of the clicked position rather than at the
     * clicked cell itself, and tests it against the three marker block classes. Returns false
     * while no world is loaded.
     */
    private static boolean isPhoneStructure(net.minecraft.class_310 client, class_2338 pos) {
        if (client.field_1687 == null) {
            return false;
        }
        net.minecraft.class_2248 block = client.field_1687
                .method_8320(StructureCells.anchor(client.field_1687, pos)).method_26204();
        return block instanceof com.renmerix.pokestop.OdysseyPokestopMarkerBlock
                || block instanceof com.renmerix.gym.OdysseyGymMarkerBlock
                || block instanceof com.renmerix.powerspot.OdysseyPowerSpotBlock;
    }

    /**
     * For each of the two Minimons display ids that is found in the registry, registers a factory
     * that wraps the Minimons renderer, built through its one-argument constructor. The wrapper
     * asks StructureDisplayAnchors for an anchor for each block entity: hidden anchors draw
     * nothing, and the rest draw the delegate shifted up by offsetY. A failure during lookup logs
     * a warning and keeps any registrations already made.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setupStructureMinimonAnchors() {
        if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("cobblemon_minimons")) {
            try {
                Class<?> rendererClass = Class.forName("com.minimons.client.render.MinimonDisplayBlockEntityRenderer");
                java.lang.reflect.Constructor<?> ctor = rendererClass.getConstructor(net.minecraft.class_5614.class_5615.class);

                // A lookup that returns null is skipped, so either id, both or neither may end up
                // wrapped.
                String[] blockIds = new String[] { "minimon_display", "display" };
                for (String idStr : blockIds) {
                    net.minecraft.class_2591 type = net.minecraft.class_7923.field_41181
                            .method_10223(class_2960.method_60655("cobblemon_minimons", idStr));
                    if (type != null) {
                        class_5616.method_32144(type, ctx -> {
                            try {
                                // A new delegate is built each time this factory runs, using the
                                // same context that the wrapper receives.
                                net.minecraft.class_827 delegate = (net.minecraft.class_827) ctor.newInstance(ctx);
                                return new net.minecraft.class_827<net.minecraft.class_2586>() {
                                    @Override
                                    public void method_3569(net.minecraft.class_2586 be, float tickDelta, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, int overlay) {
                                        com.renmerix.client.renderer.StructureDisplayAnchors.Anchor anchor =
                                                com.renmerix.client.renderer.StructureDisplayAnchors.resolve(be);
                                        if (anchor.hidden()) {
                                            return;
                                        }
                                        // Push and pop bracket the translation, and the finally
                                        // block pops even if the delegate throws, so the shift by
                                        // offsetY never carries over into later rendering.
                                        matrices.method_22903();
                                        matrices.method_22904(0.0, anchor.offsetY(), 0.0);
                                        try {
                                            delegate.method_3569(be, tickDelta, matrices, vertexConsumers, light, overlay);
                                        } finally {
                                            matrices.method_22909();
                                        }
                                    }

                                    @Override
                                    public boolean method_3563(net.minecraft.class_2586 be) {
                                        // Answers true for every block entity, whatever the
                                        // delegate would answer.
                                        return true;
                                    }

                                    @Override
                                    public int method_33893() {
                                        // Reports the larger of 128 and the delegate's own value:
                                        // a delegate value of 64 becomes 128, while 256 stays 256.
                                        return Math.max(128, delegate.method_33893());
                                    }
                                };
                            } catch (Exception e) {
                                // If the constructor call fails, the error is logged with the id
                                // and this block entity type gets a renderer whose render method
                                // draws nothing.
                                RenmeRix.LOGGER.error("Error al instanciar renderer delegado de Minimons para {}", idStr, e);
                                return new net.minecraft.class_827<net.minecraft.class_2586>() {
                                    @Override
                                    public void method_3569(net.minecraft.class_2586 be, float tickDelta, net.minecraft.class_4587 matrices, net.minecraft.class_4597 vertexConsumers, int light, int overlay) {
                                    }
                                };
                            }
                        });
                    }
                }
                RenmeRix.LOGGER.info("Cobble GO Odyssey: Anclajes de gimnasio y Power Spot registrados.");
            } catch (Throwable e) {
                // Throwable is caught here as well, so a missing Minimons class or constructor
                // only logs a warning with the exception message.
                RenmeRix.LOGGER.warn("No se pudo registrar anclajes de Minimons: {}", e.getMessage());
            }
        }
    }
}
