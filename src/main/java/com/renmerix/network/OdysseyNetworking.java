/*
 * Wires the mod's client-server messages: registerPayloadTypes declares every payload type for
 * each direction, and the register*Handlers methods attach a server receiver to each
 * client-to-server type. Most receivers parse ids and check distance, permission or team, then
 * call a game service and answer with chat text, sounds or a reply payload. Gym receivers share
 * sendGymScreenUpdate, which first resyncs the gym's block state and Minimon display through
 * syncMinimonForGym and then rebuilds the screen payload; both find the gym block through
 * findGymBlockEntity. The admin panel is rebuilt by openAdminPanelForPlayer after almost every
 * handleAdminPanelAction. Screen data is flattened into delimited strings by encodeParty and
 * encodeDefenders. registerPayloadTypes must run before any handler registration.
 */
package com.renmerix.network;

import com.renmerix.arena.GymRaidLobbyManager;
import com.renmerix.arena.RaidArenaManager;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.StructureCells;
import com.renmerix.catalog.TeamBadgeItem;
import com.renmerix.catalog.TeamContractItem;
import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.FeatureFlags;
import com.renmerix.core.OdysseyMessages;
import com.renmerix.core.OdysseySounds;
import com.renmerix.core.RuntimeEnvironment;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.GymMotivationService;
import com.renmerix.core.api.LobbyService;
import com.renmerix.core.api.OdysseyProfileRepository;
import com.renmerix.core.api.PlayerPartyMemberSnapshot;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.PokestopMarkerService;
import com.renmerix.core.api.PokestopService;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialCombatService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.exchange.CurrencyExchangeService;
import com.renmerix.gym.AdminRaidCatalog;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.DefenderMutationResult;
import com.renmerix.gym.GymBattleService;
import com.renmerix.gym.GymBerryService;
import com.renmerix.gym.GymMutationResult;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.GymState;
import com.renmerix.gym.MotivationApplicationResult;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.gym.TerritorialCombatSession;
import com.renmerix.gym.TerritorialSessionState;
import com.renmerix.photo.PhotoPrintService;
import com.renmerix.poi.PoiRecord;
import com.renmerix.pokestop.GrantedItem;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.pokestop.OdysseyPokestopMarkerBlock;
import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PokestopSpinResult;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.powerspot.OdysseyPowerSpotBlock;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.renmerix.powerspot.PowerSpotStationedAssignment;
import com.renmerix.research.WillowService;
import com.renmerix.shop.ShopService;
import com.renmerix.team.PendingGymAction;
import com.renmerix.team.PendingGymInteraction;
import com.renmerix.team.PendingGymInteractionRegistry;
import com.renmerix.team.TeamAssignmentResult;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3738;
import net.minecraft.class_3965;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only holder. The private constructor keeps it from being instantiated, and nothing here
 * keeps per-instance state. The only shared mutable object is the RateLimiter created inside
 * registerServerHandlers, which its lambdas capture.
 */
public final class OdysseyNetworking {
    private OdysseyNetworking() {
    }

    /**
     * Declares the codec for every payload in its direction: playC2S for messages the client
     * sends, playS2C for messages the server sends. Fabric refuses a global receiver for a payload
     * type that has not been registered. This method must therefore run before
     * registerServerHandlers and the other register* methods. Each type appears exactly once here,
     * because registering the same id twice in one direction fails.
     */
    public static void registerPayloadTypes() {
        // The incubation, Willow and photo-print features register their own payload types. They
        // are called first, and their receivers are attached separately by their own
        // registerHandlers or registerServerHandlers calls.
        IncubationNetworking.registerTypes();
        WillowService.registerTypes();
        PhotoPrintService.registerTypes();

        PayloadTypeRegistry.playC2S().register(StatusRequestPayload.TYPE, StatusRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StatusSnapshotPayload.TYPE, StatusSnapshotPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BalloonMusicPayload.TYPE, BalloonMusicPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AppraisalPayload.TYPE, AppraisalPayload.CODEC);

        // Team selection is a round trip. The server pushes OpenTeamSelectionPayload, and the
        // client answers with ChooseTeamPayload, handled in registerTeamSelectionHandlers.
        PayloadTypeRegistry.playS2C().register(OpenTeamSelectionPayload.TYPE, OpenTeamSelectionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChooseTeamPayload.TYPE, ChooseTeamPayload.CODEC);

        // The gym screen protocol: the server sends OpenGymScreenPayload through
        // sendGymScreenUpdate, and each client action below comes back as its own C2S type,
        // handled in registerGymHandlers.
        PayloadTypeRegistry.playS2C().register(OpenGymScreenPayload.TYPE, OpenGymScreenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimGymPayload.TYPE, ClaimGymPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(DepositDefenderPayload.TYPE, DepositDefenderPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WithdrawDefenderPayload.TYPE, WithdrawDefenderPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ChallengeGymPayload.TYPE, ChallengeGymPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(GymCombatResultPayload.TYPE, GymCombatResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FeedDefenderBerryPayload.TYPE, FeedDefenderBerryPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(FeedOwnDefenderPayload.TYPE, FeedOwnDefenderPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpinGymPhotoDiscPayload.TYPE, SpinGymPhotoDiscPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RefreshGymPayload.TYPE, RefreshGymPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenOdysseyPhonePayload.TYPE, OpenOdysseyPhonePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(AchievementToastPayload.TYPE, AchievementToastPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(LureTooltipPayload.TYPE, LureTooltipPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenOdysseyPhoneRequestPayload.TYPE, OpenOdysseyPhoneRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(OpenPhoneShopRequestPayload.TYPE, OpenPhoneShopRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(UsePhoneStructurePayload.TYPE, UsePhoneStructurePayload.CODEC);

        PayloadTypeRegistry.playC2S().register(BuyShopItemPayload.TYPE, BuyShopItemPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ExchangePokecoinsPayload.TYPE, ExchangePokecoinsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenShopPayload.TYPE, OpenShopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ShopPurchaseResultPayload.TYPE, ShopPurchaseResultPayload.CODEC);

        // Max battle lobby messages carry a spot position; their receivers only forward to
        // MaxBattleArenaManager, which owns lobby state.
        PayloadTypeRegistry.playS2C().register(OpenMaxBattlePreviewPayload.TYPE, OpenMaxBattlePreviewPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(JoinMaxBattleLobbyPayload.TYPE, JoinMaxBattleLobbyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(UpdateMaxBattleLobbyPayload.TYPE, UpdateMaxBattleLobbyPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ToggleMaxBattleReadyPayload.TYPE, ToggleMaxBattleReadyPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(LeaveMaxBattleLobbyPayload.TYPE, LeaveMaxBattleLobbyPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(OpenMaxBattleResultPayload.TYPE, OpenMaxBattleResultPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ContinueToCatchPayload.TYPE, ContinueToCatchPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(CollectPowerSpotParticlesPayload.TYPE, CollectPowerSpotParticlesPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RequestOpenRaidPCPayload.TYPE, RequestOpenRaidPCPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ConfirmMaxBattlePartyPayload.TYPE, ConfirmMaxBattlePartyPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenRocketEncounterPayload.TYPE, OpenRocketEncounterPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RocketBattleActionPayload.TYPE, RocketBattleActionPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenPokestopScreenPayload.TYPE, OpenPokestopScreenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SpinPokestopPayload.TYPE, SpinPokestopPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PokestopSpinResultPayload.TYPE, PokestopSpinResultPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(StaffApprovePlacementPayload.TYPE, StaffApprovePlacementPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(StaffRejectPlacementPayload.TYPE, StaffRejectPlacementPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(WithdrawStationedPokemonPayload.TYPE, WithdrawStationedPokemonPayload.CODEC);

        PayloadTypeRegistry.playC2S().register(StationPowerSpotPayload.TYPE, StationPowerSpotPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ClaimPowerSpotCandiesPayload.TYPE, ClaimPowerSpotCandiesPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenAdminPanelPayload.TYPE, OpenAdminPanelPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(AdminPanelActionPayload.TYPE, AdminPanelActionPayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenGymNamingPayload.TYPE, OpenGymNamingPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetGymNamePayload.TYPE, SetGymNamePayload.CODEC);

        PayloadTypeRegistry.playS2C().register(OpenForestLabConfirmationPayload.TYPE, OpenForestLabConfirmationPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(EnterForestLabPayload.TYPE, EnterForestLabPayload.CODEC);
    }

    /**
     * Registers the general receivers and the join hook. The profiles repository and featureFlags
     * supplier feed the status snapshot. rateLimitMillis is passed to the one RateLimiter used by
     * status requests only. The flags are read through the supplier on each send, so a later
     * change to the flags shows up in the next snapshot.
     */
    public static void registerServerHandlers(
            OdysseyProfileRepository profiles,
            AuditEventService audit,
            Supplier<FeatureFlags> featureFlags,
            long rateLimitMillis
    ) {
        // A single limiter is shared by every player, keyed by player UUID in the status handler,
        // so each player's cooldown is independent.
        RateLimiter rateLimiter = new RateLimiter(rateLimitMillis);
        IncubationNetworking.registerHandlers();
        WillowService.registerHandlers();

        // Both ids are parsed inside the queued task. A malformed gym or Pokémon id throws
        // IllegalArgumentException before GymBerryService.feedOwn is reached, so nothing is fed
        // and the client gets no reply.
        ServerPlayNetworking.registerGlobalReceiver(FeedOwnDefenderPayload.TYPE, (payload, context) -> {
            context.server().execute(() -> {
                try {
                    GymBerryService.feedOwn(context.player(), UUID.fromString(payload.gymId()), UUID.fromString(payload.pokemonUuid()));
                } catch (IllegalArgumentException ignored) {
                    // UUID inválido: se ignora sin tocar el estado.
                }
            });
        });
        PhotoPrintService.registerServerHandlers();

        // The phone screen opens or refreshes only while the player holds the phone. A request
        // from a player without one is dropped with no message.
        ServerPlayNetworking.registerGlobalReceiver(OpenOdysseyPhoneRequestPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (OdysseyPhoneItem.isHoldingPhone(player)) {
                    OdysseyPhoneItem.openOrUpdate(player);
                }
            });
        });
        // Also requires the held phone. The profile is fetched with getOrCreate before the shop
        // opens, so a player without a profile has one created here. ShopService.open gets true
        // for the from-phone argument, the same flag BuyShopItemPayload carries.
        ServerPlayNetworking.registerGlobalReceiver(OpenPhoneShopRequestPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (OdysseyPhoneItem.isHoldingPhone(player)) {
                    RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667()).pokecoins();
                    ShopService.open(player, true, null);
                }
            });
        });
        // Two checks stop the client from naming arbitrary positions. The squared distance from
        // the player to the block's center must be at most 36, i.e. 6 blocks. The player's own
        // look trace of 6 blocks must land on that same block. Example: block (10,64,10), center
        // (10.5,64.5,10.5); a player at (15,64.5,10.5) is 4.5 away, 20.25 squared, and passes.
        ServerPlayNetworking.registerGlobalReceiver(UsePhoneStructurePayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (!OdysseyPhoneItem.isHoldingPhone(player) || player.method_5649(payload.pos().method_10263() + .5, payload.pos().method_10264() + .5, payload.pos().method_10260() + .5) > 36D) {
                    return;
                }
                class_239 hit = player.method_5745(6D, 1F, false);
                if (hit instanceof class_3965 blockHit && blockHit.method_17777().equals(payload.pos())) {
                    // A structure may span several cells. The clicked cell is mapped through
                    // StructureCells.anchor, and the block found at that anchor decides whether
                    // the pokestop, gym or power-spot handler runs. Any other block is ignored.
                    class_2338 anchor = StructureCells.anchor(player.method_37908(), payload.pos());
                    class_2248 block = player.method_37908().method_8320(anchor).method_26204();
                    if (block instanceof OdysseyPokestopMarkerBlock pokestop) pokestop.useFromPhone(player, anchor);
                    else if (block instanceof OdysseyGymMarkerBlock gym) gym.useFromPhone(player, anchor);
                    else if (block instanceof OdysseyPowerSpotBlock spot) spot.useFromPhone(player, anchor);
                }
            });
        });
        // The join work is deferred by queuing a task due 40 ticks after the current server tick.
        // The task captures only the UUID and looks the player up again. A player who left in the
        // meantime, or whose network handler is gone, is skipped, so nothing is sent to a dead
        // connection.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.field_14140;
            java.util.UUID playerUuid = player.method_5667();
            server.method_18858(new class_3738(server.method_3780() + 40, () -> {
                class_3222 target = server.method_3760().method_14602(playerUuid);
                if (target != null && target.field_13987 != null) {
                    // Repairs defender labels once the player has finished joining.
                    CobblemonPartyAccessorImpl.repairDefenderLabels(target);
                    OdysseyProfile profile = profiles.getOrCreate(server, playerUuid);
                    // The snapshot is sent unasked on every join, and later only on request
                    // through StatusRequestPayload.
                    ServerPlayNetworking.send(target, buildSnapshot(profile, featureFlags.get()));
                }
            }));
        });

        // This receiver does not queue a server task; it reads the profile and replies directly. A
        // request inside the player's cooldown gets no reply, only an audit entry carrying the
        // remaining wait the limiter reports. The client therefore cannot tell a throttled request
        // from a lost one.
        ServerPlayNetworking.registerGlobalReceiver(StatusRequestPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            long now = System.currentTimeMillis();
            if (!rateLimiter.tryAcquire(player.method_5667(), now)) {
                long waitMillis = rateLimiter.remainingCooldownMillis(player.method_5667(), now);
                audit.record(server, "network.status_request_rejected_rate_limited", player.method_5667(), "cooldownRemainingMs=" + waitMillis);
                return;
            }
            OdysseyProfile profile = profiles.getOrCreate(server, player.method_5667());
            ServerPlayNetworking.send(player, buildSnapshot(profile, featureFlags.get()));
        });

        // The shop, exchange and max-battle receivers below only forward client-supplied values to
        // their services. Any checks on quantity, amount, spot position or selected slots must
        // happen in those services, because nothing here looks at them.
        ServerPlayNetworking.registerGlobalReceiver(BuyShopItemPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> ShopService.buyItem(player, payload.itemId(), payload.quantity(), payload.fromPhone()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ExchangePokecoinsPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> CurrencyExchangeService.exchange(player, payload.amount()));
        });

        ServerPlayNetworking.registerGlobalReceiver(JoinMaxBattleLobbyPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> MaxBattleArenaManager.joinLobby(player, payload.spotPos()));
        });

        ServerPlayNetworking.registerGlobalReceiver(ToggleMaxBattleReadyPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> MaxBattleArenaManager.toggleReady(player, payload.spotPos(), payload.ready(), payload.selectedSlots()));
        });

        ServerPlayNetworking.registerGlobalReceiver(LeaveMaxBattleLobbyPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> MaxBattleArenaManager.leaveLobby(player, payload.spotPos()));
        });

        // The capture flag picks between the two outcomes after a max battle: true continues to
        // the catch phase, false declines it.
        ServerPlayNetworking.registerGlobalReceiver(ContinueToCatchPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (payload.capture()) {
                    MaxBattleArenaManager.handleContinueToCatch(player);
                } else {
                    MaxBattleArenaManager.declineCatch(player);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(CollectPowerSpotParticlesPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> MaxBattleArenaManager.handleCollectParticles(player, payload.spotPos()));
        });

        // Runs only when the Cobblemon mod is loaded. It opens the player's own PC by adding a PC
        // link for the player's UUID and sending the open packet with box index 0. Any Throwable,
        // including linkage errors from the optional dependency, is logged with the player's name
        // and reported in chat instead of reaching the networking layer.
        ServerPlayNetworking.registerGlobalReceiver(RequestOpenRaidPCPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (player != null && net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("cobblemon")) {
                    try {
                        com.cobblemon.mod.common.api.storage.pc.PCStore pc =
                                com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getPC(player);
                        if (pc != null) {
                            com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager.INSTANCE
                                    .addLink(new com.cobblemon.mod.common.api.storage.pc.link.PCLink(
                                            pc, player.method_5667()));
                            new com.cobblemon.mod.common.net.messages.client.storage.pc.OpenPCPacket(
                                    pc, 0).sendToPlayer(player);
                        }
                    } catch (Throwable e) {
                        RenmeRix.LOGGER.error("Error al abrir PC autorizada para " + player.method_5820(), e);
                        player.method_43496(class_2561.method_43470("No se pudo abrir la PC. Tu equipo no se modificó; vuelve a intentarlo."));
                    }
                }
            });
        });

        // Confirms the party chosen in the native PC for the lobby at spotPos. The selection
        // itself is read by MaxBattleArenaManager, not taken from this payload.
        ServerPlayNetworking.registerGlobalReceiver(ConfirmMaxBattlePartyPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                MaxBattleArenaManager.confirmPartyFromNativePc(player, payload.spotPos());
            });
        });

        // The admin and gym-name actions run in a queued task. Their permission checks live inside
        // handleAdminPanelAction and handleSetGymName, so those methods are also safe to call from
        // other code paths.
        ServerPlayNetworking.registerGlobalReceiver(AdminPanelActionPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                handleAdminPanelAction(player, payload);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(SetGymNamePayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                handleSetGymName(player, payload);
            });
        });

        // The success sound plays only when ForestLabOdysseyService.enter returns true. Otherwise
        // the player gets a retry message, and a player whose world is not a server world gets
        // nothing.
        ServerPlayNetworking.registerGlobalReceiver(EnterForestLabPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (player != null && player.method_37908() instanceof class_3218 world) {
                    if (com.renmerix.rocket.ForestLabOdysseyService.enter(player)) {
                        world.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                                class_3417.field_14981,
                                class_3419.field_15248, 0.75F, 1.15F);
                    } else {
                        player.method_43496(class_2561.method_43470("§cLa Guarida de Giovanni no pudo prepararse. Inténtalo de nuevo."));
                    }
                }
            });
        });
    }

    /**
     * Returns true when the action must stop, after telling the player to come closer. An unknown
     * gym returns false, leaving the following service call to report the missing gym. The player
     * must be in the POI's dimension, and the squared distance to the POI block center must be at
     * most 144, i.e. 12 blocks. Example: POI (0,64,0) has center (0.5,64.5,0.5); a player at
     * (12.5,64.5,0.5) gives exactly 144 and passes, while one at 13 does not.
     */
    private static boolean rejectDistantGym(class_3222 player, MinecraftServer server, UUID gymId, TerritorialGymService gyms, PoiRegistryService pois) {
        GymRecord gym = gyms.find(server, gymId).orElse(null);
        if (gym == null) return false;
        PoiRecord poi = pois.find(server, gym.poiId()).orElse(null);
        if (poi != null
                && player.method_51469().method_27983().method_29177().toString().equals(poi.dimensionKey())
                && player.method_5707(class_243.method_24953(class_2338.method_49637(poi.x(), poi.y(), poi.z()))) <= 144D) {
            return false;
        }
        player.method_43496(class_2561.method_43470("§cAcércate al gimnasio para usarlo."));
        return true;
    }

    /**
     * Sends the same PokestopSpinResultPayload shape as a successful gym photodisc spin, with
     * success false, cooldown 0 and no items, plus the chat text. The "gym:" prefix with the raw
     * client string keeps the reason field in the form used on the success path.
     */
    private static void rejectGymSpin(class_3222 player, String gymId, String message) {
        ServerPlayNetworking.send(player, new PokestopSpinResultPayload(false, "gym:" + gymId, 0L, ""));
        player.method_43496(class_2561.method_43470(message));
    }

    /**
     * Convenience overload that takes the defender service from RenmeRix.gymDefenders() at
     * registration time.
     */
    public static void registerTeamSelectionHandlers(TeamService teams, AuditEventService audit, PendingGymInteractionRegistry pendingInteractions, TerritorialGymService gyms, LobbyService lobbies) {
        registerTeamSelectionHandlers(teams, audit, pendingInteractions, gyms, lobbies, RenmeRix.gymDefenders());
    }

    /**
     * Handles team choice both for new players and for switches. Switching costs one team contract
     * for non-operators and releases all the player's gym defenders. The team is then cleared and
     * reassigned, the badge replaced, and a lobby teleport attempted. Finally a gym action that
     * was waiting for a team resumes.
     */
    public static void registerTeamSelectionHandlers(TeamService teams, AuditEventService audit, PendingGymInteractionRegistry pendingInteractions, TerritorialGymService gyms, LobbyService lobbies, GymDefenderService defenders) {
        ServerPlayNetworking.registerGlobalReceiver(ChooseTeamPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            
            TeamId currentTeam = teams.currentTeam(server, player.method_5667());
            // TeamId.NONE is filtered out, so asking for no team is treated as an invalid choice,
            // not as leaving a team. Clearing a team only happens through the admin reset.
            Optional<TeamId> requested = TeamId.parse(payload.team()).filter(team -> team != TeamId.NONE);
            
            if (requested.isEmpty()) {
                audit.record(server, "team.self_selection_rejected_invalid", player.method_5667(), "team=" + payload.team());
                player.method_43496(class_2561.method_43470("§cEquipo inválido."));
                return;
            }
            
            // Picking the current team is answered before any contract check, so it never consumes
            // a contract or touches defenders.
            if (currentTeam == requested.get()) {
                player.method_43496(class_2561.method_43470("§eYa eres parte del Equipo " + requested.get().displayName() + "."));
                return;
            }

            boolean hadTeamPreviously = (currentTeam != TeamId.NONE);
            if (hadTeamPreviously) {
                // Creative mode or permission level 2 exempts the player from the contract cost.
                // Everyone else must carry a TeamContractItem.
                boolean isOp = player.method_7337() || player.method_5687(2);
                if (!isOp) {
                    // Look for a team contract in the inventory
                    class_1799 contractStack = class_1799.field_8037;
                    // The first slot holding a contract wins. If none is found the stack stays the
                    // empty stack, and method_7960 reports it empty, which stops the switch.
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 stack = player.method_31548().method_5438(i);
                        if (stack.method_7909() instanceof TeamContractItem) {
                            contractStack = stack;
                            break;
                        }
                    }

                    if (contractStack.method_7960()) {
                        player.method_43496(class_2561.method_43470("§cPara cambiar de equipo necesitas un Contrato de Equipo en tu inventario."));
                        return;
                    }

                    // One contract is taken from that stack before defenders are released and
                    // before the new team is saved.
                    contractStack.method_7934(1);
                    player.method_43496(class_2561.method_43470("§6Has consumido 1 Contrato de Equipo."));
                }

                // Cascade release all Pokémon defending across any gyms
                GymDefenderService activeDefenders = (defenders != null) ? defenders : RenmeRix.gymDefenders();
                // The service passed at registration is preferred; RenmeRix.gymDefenders() is only
                // a fallback. If both are null the switch goes ahead without releasing defenders.
                if (activeDefenders != null) {
                    int returned = activeDefenders.releaseAllDefendersOfPlayer(server, player.method_5667());
                    if (returned > 0) {
                        player.method_43496(class_2561.method_43470("§eTus " + returned + " Pokémon defensores en gimnasios han sido retirados de vuelta a tu cuenta para evitar conflictos territoriales."));
                    }
                }
            }

            // The old assignment is cleared before the new one is made. If assign reports failure,
            // the player is told the reason and the badge, lobby and pending-action steps below
            // are skipped.
            teams.clear(server, player.method_5667());
            TeamAssignmentResult result = teams.assign(server, player.method_5667(), requested.get());
            if (!result.success()) {
                player.method_43496(class_2561.method_43470("No se pudo guardar el equipo: " + result.reason()));
                return;
            }

            // The audit event name separates a switch from a first choice. The "from" value is the
            // team read before clearing, which is NONE for a first choice.
            audit.record(server, hadTeamPreviously ? "team.switched_team" : "team.self_selected_via_gym_gate", player.method_5667(), "from=" + currentTeam + " to=" + result.newTeam());
            player.method_43496(class_2561.method_43470("§a¡Bienvenido al Equipo " + requested.get().displayName() + "!"));

            // Give custom team badge item based on the team
            giveTeamBadge(player, requested.get());

            // The teleport is skipped when no lobby service was given or the team's lobby is not
            // ready to receive players.
            if (lobbies != null && lobbies.isReadyForTeleport(requested.get())) {
                lobbies.teleportToLobby(server, player, requested.get());
            }

            // consume removes the pending interaction whether or not it runs. An ENTER_AREA entry
            // is dropped without action. CLAIM and CHALLENGE run with the newly chosen team, and
            // the outcome is reported in chat.
            Optional<PendingGymInteraction> pending = pendingInteractions.consume(player.method_5667());
            if (pending.isPresent() && pending.get().action() != PendingGymAction.ENTER_AREA) {
                GymMutationResult actionResult = switch (pending.get().action()) {
                    case CLAIM -> gyms.claim(server, pending.get().gymId(), player.method_5667(), requested.get());
                    case CHALLENGE -> gyms.challenge(server, pending.get().gymId(), player.method_5667(), requested.get());
                    // ENTER_AREA is filtered out by the if above, so this branch is never taken.
                    // It still has to exist so that the switch covers every enum value.
                    case ENTER_AREA -> null;
                };
                if (actionResult != null) {
                    player.method_43496(class_2561.method_43470(actionResult.success() ? "Acción de gimnasio completada." : "Acción de gimnasio no completada: " + actionResult.reason()));
                }
            }
        });
    }

    /**
     * Registers the pokestop spin and the staff placement decisions. All rule checks for a spin,
     * such as distance and cooldown, are left to PokestopService.attemptSpin, which gets the
     * player's dimension and exact coordinates.
     */
    public static void registerPokestopHandlers(
            PokestopService pokestops,
            PokestopMarkerService markers,
            PoiRegistryService pois,
            AuditEventService audit,
            java.util.function.Supplier<FeatureFlags> featureFlags) {
        ServerPlayNetworking.registerGlobalReceiver(SpinPokestopPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();

            // A malformed id gets an explicit failure payload, so the client screen can react
            // instead of waiting.
            UUID pokestopId;
            try {
                pokestopId = UUID.fromString(payload.pokestopId());
            } catch (IllegalArgumentException e) {
                ServerPlayNetworking.send(player, new PokestopSpinResultPayload(false, "ID de Poképarada inválido", 0, ""));
                return;
            }

            String dimensionKey = player.method_37908().method_27983().method_29177().toString();
            double playerX = player.method_23317();
            double playerY = player.method_23318();
            double playerZ = player.method_23321();

            PokestopSpinResult result = pokestops.attemptSpin(
                    server,
                    pokestopId,
                    player.method_5667(),
                    dimensionKey,
                    playerX,
                    playerY,
                    playerZ);

            // On failure the service's reason text goes straight to the client. No audit entry,
            // research progress, effects or sounds are produced.
            if (!result.success()) {
                ServerPlayNetworking.send(player, new PokestopSpinResultPayload(false, result.reason(), 0, ""));
                return;
            }

            // The spin is audited with its spin id, and the pokestop_spin research counter is
            // recorded only after a successful spin.
            audit.record(server, "pokestop.spun_via_gui", player.method_5667(), "pokestop=" + pokestopId + " spinId=" + result.spinId());
            com.renmerix.research.ResearchService.record(server, player.method_5667(), "pokestop_spin");

            // Find the pokestop to spawn effects and update its block entity
            Optional<OdysseyPokestopRecord> pokestopOpt = pokestops.find(server, pokestopId);
            // The record is looked up again only for effects. If it is gone, or the world is not a
            // server world, the spin still counts and the reply is still sent.
            if (pokestopOpt.isPresent()) {
                OdysseyPokestopRecord pokestop = pokestopOpt.get();
                var world = player.method_37908();
                if (world instanceof class_3218 serverWorld) {
                    class_2338 blockPos = class_2338.method_49637(pokestop.x(), pokestop.y(), pokestop.z());

                    // 1. Record the spin on the pokestop block entity
                    var be = serverWorld.method_8321(blockPos);
                    // The spin is first recorded on the block entity at the record's position.
                    // When that position holds no pokestop block entity, the 5x5x5 cube around it
                    // (offsets -2 to +2, 125 positions) is scanned, and only the first pokestop
                    // block entity found gets the spin.
                    if (be instanceof OdysseyPokestopBlockEntity pokestopBe) {
                        pokestopBe.recordSpin(player.method_5667());
                    } else {
                        // Otherwise look for it among the neighbouring cells
                        for (class_2338 pos : class_2338.method_10097(blockPos.method_10069(-2, -2, -2), blockPos.method_10069(2, 2, 2))) {
                            var checkBe = serverWorld.method_8321(pos);
                            if (checkBe instanceof OdysseyPokestopBlockEntity checkPokestopBe) {
                                checkPokestopBe.recordSpin(player.method_5667());
                                break;
                            }
                        }
                    }

                    // 2. Spawn particles over the stop
                    serverWorld.method_14199(class_2398.field_11211,
                            pokestop.x(), pokestop.y() + 1.0, pokestop.z(),
                            15, 0.3, 0.3, 0.3, 0.2);
                }
            }

            // Play the spin sounds at the player
            player.method_37908().method_43128(
                    null,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14709,
                    class_3419.field_15248,
                    1.0f, 1.2f);

            player.method_37908().method_43128(
                    null,
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15197,
                    class_3419.field_15248,
                    1.0f, 1.0f);

            // The item list sent back is the human-readable form from summarizeItemsForPlayer. The
            // third field carries a cooldown, filled here with a fixed 300, not a value from the
            // spin result.
            String grantedItemsSummary = summarizeItemsForPlayer(result.items());
            ServerPlayNetworking.send(player, new PokestopSpinResultPayload(true, "ok", 300, grantedItemsSummary));
        });

        // Approval requires permission level 2. A malformed placement id is dropped without a
        // message. The name, description and category come from the staff client and go to the
        // marker service as sent.
        ServerPlayNetworking.registerGlobalReceiver(StaffApprovePlacementPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();

            if (!player.method_5687(2)) {
                player.method_43496(class_2561.method_43470("§cNo tienes permiso para aprobar solicitudes de Poképaradas."));
                return;
            }

            UUID placementId;
            try {
                placementId = UUID.fromString(payload.placementId());
            } catch (IllegalArgumentException e) {
                return;
            }

            var result = markers.approve(server, placementId, player.method_5667(), payload.name(), payload.description(), payload.category());
            if (result.success()) {
                audit.record(server, "pokestop_marker.approved_via_gui", player.method_5667(), "placement=" + placementId);
                player.method_43496(class_2561.method_43470("§a✔ Solicitud de Poképarada aprobada exitosamente."));
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15195, class_3419.field_15248, 1.0f, 1.0f);
            } else {
                player.method_43496(class_2561.method_43470("§c✖ Error al aprobar solicitud: " + result.reason()));
            }
        });

        // Same permission and id handling as approval; the staff-provided reason is stored by the
        // marker service.
        ServerPlayNetworking.registerGlobalReceiver(StaffRejectPlacementPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();

            if (!player.method_5687(2)) {
                player.method_43496(class_2561.method_43470("§cNo tienes permiso para rechazar solicitudes de Poképaradas."));
                return;
            }

            UUID placementId;
            try {
                placementId = UUID.fromString(payload.placementId());
            } catch (IllegalArgumentException e) {
                return;
            }

            var result = markers.reject(server, placementId, player.method_5667(), payload.reason());
            if (result.success()) {
                audit.record(server, "pokestop_marker.rejected_via_gui", player.method_5667(), "placement=" + placementId);
                player.method_43496(class_2561.method_43470("§e✦ Solicitud de Poképarada rechazada."));
            } else {
                player.method_43496(class_2561.method_43470("§c✖ Error al rechazar solicitud: " + result.reason()));
            }
        });
    }

    /**
     * Machine-readable form: "id:count" entries joined by commas. Example: two poke balls and one
     * potion give "cobblemon:poke_ball:2,cobblemon:potion:1". An empty list gives "".
     */
    private static String summarizeItems(List<GrantedItem> items) {
        StringBuilder sb = new StringBuilder();
        for (GrantedItem item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item.itemId()).append(':').append(item.count());
        }
        return sb.toString();
    }

    /** Formats granted items as readable text for the player. */
    private static String summarizeItemsForPlayer(List<GrantedItem> items) {
        // Example: count 3 of "cobblemon:ultra_ball" gives "3x ultra ball", and a second entry is
        // appended after ", ". Only the cobblemon namespace is stripped, so "minecraft:apple"
        // stays "minecraft:apple" apart from underscores becoming spaces.
        StringBuilder sb = new StringBuilder();
        for (GrantedItem item : items) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(item.count()).append("x ").append(item.itemId().replace("cobblemon:", "").replace('_', ' '));
        }
        return sb.toString();
    }

    /**
     * The snapshot combines the mod version, the profile's schema version and creation time, and
     * four feature switches read from the flags current at call time.
     */
    private static StatusSnapshotPayload buildSnapshot(OdysseyProfile profile, FeatureFlags flags) {
        return StatusSnapshotPayload.of(
                RuntimeEnvironment.modVersion(),
                profile.schemaVersion(),
                flags.teamsEnabled(),
                flags.lobbiesEnabled(),
                flags.gymEnabled(),
                flags.rocketEnabled(),
                profile.createdAt());
    }

    /**
     * Registers the gym screen actions. These receivers run without a queued server task and share
     * one pattern: parse the gym id (a malformed id silently ends the request), check distance and
     * Rocket occupation for actions that change the gym, then call a service and re-send the
     * screen through sendGymScreenUpdate.
     */
    public static void registerGymHandlers(
            TerritorialGymService gyms,
            GymDefenderService defenders,
            TerritorialCombatService combat,
            GymMotivationService motivation,
            PoiRegistryService pois,
            TeamService teams,
            AuditEventService audit) {
        ServerPlayNetworking.registerGlobalReceiver(ClaimGymPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                return;
            }
            if (rejectDistantGym(player, server, gymId, gyms, pois)) return;
            if (rejectRocketTerritoryMutation(player, server, gymId)) return;

            TeamId team = teams.currentTeam(server, player.method_5667());
            // A player with no stored team may still claim when carrying or wearing a team badge.
            // detectTeamFromPlayer finds it, and the team is assigned before the claim. The assign
            // result is not checked, so the claim goes ahead with the detected team either way.
            if (team == TeamId.NONE) {
                // Try dynamic team detection from player items (physical badge or trinket)
                team = detectTeamFromPlayer(player);
                if (team == TeamId.NONE) {
                    player.method_43496(class_2561.method_43470("§cDebes pertenecer a un equipo o llevar tu insignia para reclamar un gimnasio."));
                    sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
                    return;
                }
                // Auto-assign the detected team
                teams.assign(server, player.method_5667(), team);
                player.method_43496(class_2561.method_43470("§a[Odyssey] ¡Insignia del Equipo " + team.displayName() + " reconocida automáticamente!"));
            }

            // A failed claim still re-sends the screen, so the client's buttons match the server
            // state again.
            GymMutationResult claimResult = gyms.claim(server, gymId, player.method_5667(), team);
            if (!claimResult.success()) {
                player.method_43496(class_2561.method_43470("No se pudo reclamar: " + claimResult.reason()));
                sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
                return;
            }

            // Deposit a defender right away; without a slot, use the first healthy party member
            int partySlot = payload.partySlot();
            // A slot below 1 means the client chose none. The first party member that is not
            // fainted is used. If every member is fainted, the original value is passed on and the
            // defender service decides.
            if (partySlot < 1) {
                for (var member : RenmeRix.partyAccessor().resolvePartyOverview(server, player.method_5667())) {
                    if (!member.isFainted()) { partySlot = member.slot(); break; }
                }
            }
            // When the chosen slot cannot be deposited, every other healthy party slot is tried in
            // order, skipping the slot already tried. The first success replaces partySlot, so the
            // audit line below records the slot actually used.
            DefenderMutationResult dr = defenders.assignFromPartySlot(server, gymId, player.method_5667(), partySlot);
            if (!dr.success()) {
                // Fall back to any other healthy party member.
                for (var record : RenmeRix.partyAccessor().resolvePartyOverview(server, player.method_5667())) {
                    if (record.slot() == partySlot || record.isFainted()) continue;
                    dr = defenders.assignFromPartySlot(server, gymId, player.method_5667(), record.slot());
                    if (dr.success()) { partySlot = record.slot(); break; }
                }
            }
            // The claim stands even when no defender could be deposited; the player is told the
            // gym was claimed without one.
            if (dr.success()) {
                player.method_43496(class_2561.method_43470("§a¡Has reclamado este Gimnasio para el Equipo " + team.displayName() + " con tu defensor!"));
            } else {
                player.method_43496(class_2561.method_43470("§cGimnasio reclamado, pero no se pudo depositar el defensor: " + dr.reason()));
            }
            audit.record(server, "gym.claimed_via_gui", player.method_5667(), "gym=" + gymId + " team=" + team + " slot=" + partySlot);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15195, class_3419.field_15248, 1.0f, 1.0f);

            // Update the Minimon display of the gym
            syncMinimonForGym(server, gymId, gyms, defenders, pois, null);

            sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
        });

        ServerPlayNetworking.registerGlobalReceiver(DepositDefenderPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                return;
            }
            if (rejectDistantGym(player, server, gymId, gyms, pois)) return;
            if (rejectRocketTerritoryMutation(player, server, gymId)) return;

            // Unlike claim, depositing needs an explicit slot from the client. The defender
            // service decides whether the slot, team and gym allow it.
            DefenderMutationResult result = defenders.assignFromPartySlot(server, gymId, player.method_5667(), payload.partySlot());
            if (!result.success()) {
                player.method_43496(class_2561.method_43470("No se pudo depositar el defensor: " + result.reason()));
                sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
                return;
            }

            audit.record(server, "gym.defender_assigned_via_gui", player.method_5667(), "gym=" + gymId + " slot=" + payload.partySlot());
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_14709, class_3419.field_15248, 1.0f, 1.2f);
            player.method_43496(class_2561.method_43470("§a¡Pokémon depositado como defensor en el gimnasio!"));

            sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
        });

        ServerPlayNetworking.registerGlobalReceiver(WithdrawDefenderPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                return;
            }

            // release works from the player's UUID and the gym id alone. The service picks which
            // of the player's defenders leaves, and on failure the screen is not re-sent.
            DefenderMutationResult result = defenders.release(server, gymId, player.method_5667());
            if (!result.success()) {
                player.method_43496(class_2561.method_43470("No se pudo retirar el defensor: " + result.reason()));
                return;
            }

            audit.record(server, "gym.defender_released_via_gui", player.method_5667(), "gym=" + gymId);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_15197, class_3419.field_15248, 1.0f, 1.0f);
            player.method_43496(class_2561.method_43470("§eHas retirado a tu defensor del gimnasio."));
            sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
        });

        ServerPlayNetworking.registerGlobalReceiver(ChallengeGymPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                return;
            }

            // Only the distance check applies here; the Rocket state is handled below through the
            // block entity.
            if (rejectDistantGym(player, server, gymId, gyms, pois)) return;

            // An active raid on the gym block takes precedence over the territorial battle
            Optional<GymRecord> gymOpt = gyms.find(server, gymId);
            if (gymOpt.isPresent()) {
                Optional<PoiRecord> poiOpt = pois.find(server, gymOpt.get().poiId());
                PoiRecord poi = poiOpt.orElse(null);
                OdysseyGymBlockEntity gymEntity = findGymBlockEntity(server, player, poi, null);
                // A raid running on the gym block replaces the territorial battle. A hatching egg
                // only reports its countdown. Example: 125 remaining seconds gives 125/60 = 2 and
                // 125%60 = 5, shown as "02:05".
                if (gymEntity != null && gymEntity.isRocketOccupied() && !gymEntity.isRaidActive()) {
                    gymEntity.setRocketOccupied(true);
                }
                
                if (gymEntity != null && gymEntity.isRaidActive()) {
                    // Stage 1 is the egg countdown, stage 2 the active boss.
                    if (gymEntity.getRaidStage() == 1) {
                        int rem = gymEntity.getRaidRemainingSeconds();
                        int mins = rem / 60;
                        int secs = rem % 60;
                        player.method_43496(class_2561.method_43470(String.format("§c✕ ¡No puedes combatir por el gimnasio! Hay un Huevo de Incursión preparándose (eclosiona en %02d:%02d).", mins, secs)));
                        return;
                    }
                    // During the boss stage the player goes into the gym raid arena, and no gym
                    // battle is started.
                    if (gymEntity.getRaidStage() == 2) {
                        RaidArenaManager.enterGymRaid(player, gymEntity);
                        return;
                    }
                }
            }

            // Whenever the gym record exists, a GymBattleService battle starts, and the player's
            // open screen is closed with method_7346 when it reports true. The territorial combat
            // resolution below therefore runs only when no gym record was found for the id.
            if (gymOpt.isPresent()) {
                if (GymBattleService.start(player, gymOpt.get())) player.method_7346();
                return;
            }
            // The combat service resolves the whole fight at once and returns a session whose
            // state decides the outcome. Any state other than the two win states counts as
            // invalid, and its resultReason is shown.
            TerritorialCombatSession session = combat.attemptChallenge(server, gymId, player.method_5667(), payload.challengerPartySlot());
            audit.record(server, "gym.territorial_combat_via_gui", player.method_5667(), "gym=" + gymId + " session=" + session.sessionId() + " state=" + session.state());

            boolean won = session.state() == TerritorialSessionState.CHALLENGER_WON;
            boolean lost = session.state() == TerritorialSessionState.DEFENDER_WON;
            int moralePenalty = 0;

            // Motivation is applied only for a decided fight, and the penalty shown is the number
            // of defenders affected times the configured loss per defeat. Example: 3 defenders and
            // a config value of 10 give 30. If the service reports nothing applied, 0 is sent.
            if (won || lost) {
                MotivationApplicationResult applied = motivation.applyTerritorialCombatResult(server, session.sessionId());
                if (applied.applied()) {
                    moralePenalty = applied.defendersAffected() * RenmeRix.configService().config().gym.motivationLossPerDefeat;
                }
            }

            String resultType = won ? "CHALLENGER" : (lost ? "DEFENDER" : "INVALID");
            // Placeholder names are sent when the session has no challenger snapshot or no
            // defenders. Only the first defender's species is shown even when several fought.
            String challengerSpecies = session.challengerSnapshot() != null ? session.challengerSnapshot().speciesIdSnapshot() : "Pokémon";
            String defenderSpecies = session.defenderSnapshots().isEmpty() ? "Defensor" : session.defenderSnapshots().get(0).speciesIdSnapshot();

            if (won) {
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14709, class_3419.field_15248, 1.0f, 1.2f);
                player.method_43496(class_2561.method_43470("§a¡Victoria en Combate Territorial! Los defensores perdieron motivación."));
            } else if (lost) {
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_15008, class_3419.field_15248, 0.8f, 1.0f);
                player.method_43496(class_2561.method_43470("§cDerrota: un defensor detuvo a tu Pokémon."));
            } else {
                player.method_43496(class_2561.method_43470("§cNo se pudo combatir: " + session.resultReason()));
            }

            // The defender count sent is the number of defender snapshots in the session, not a
            // count read again from the gym.
            ServerPlayNetworking.send(player, new GymCombatResultPayload(won, resultType, challengerSpecies, defenderSpecies, session.defenderSnapshots().size(), moralePenalty, session.resultReason()));
            sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
        });

        ServerPlayNetworking.registerGlobalReceiver(FeedDefenderBerryPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                return;
            }
            // The screen is re-sent only when GymBerryService.feed reports success. A failed feed
            // leaves the client screen unchanged, so any feedback must come from the berry
            // service.
            if (GymBerryService.feed(player, gymId, payload.defenderIndex(), payload.berryItemId())) {
                sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams);
            }
        });

        ServerPlayNetworking.registerGlobalReceiver(RefreshGymPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            // Every failed check, including a malformed id caught below, ends the request
            // silently, with nothing sent back.
            try {
                UUID gymId = UUID.fromString(payload.gymId());
                // The payload is client-controlled: only refresh gyms in the player's
                // dimension and within 12 blocks of the player.
                GymRecord gymRec = gyms.find(server, gymId).orElse(null);
                if (gymRec == null) return;
                PoiRecord poiRec = pois.find(server, gymRec.poiId()).orElse(null);
                if (poiRec == null
                        || !player.method_51469().method_27983().method_29177().toString().equals(poiRec.dimensionKey())) return;
                class_2338 gymPos = class_2338.method_49637(poiRec.x(), poiRec.y(), poiRec.z());
                if (player.method_5707(class_243.method_24953(gymPos)) > 144D) return;
                // Re-send the screen payload flagged as a refresh.
                sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams, gymPos, true);
            } catch (IllegalArgumentException ignored) {
            }
        });

        // Checks run in order, each ending in rejectGymSpin with its own message: id syntax, gym
        // record, POI in the player's current dimension, then loaded chunk and distance. The
        // squared-distance limit of 64 means 8 blocks, tighter than the 12 used for other gym
        // actions.
        ServerPlayNetworking.registerGlobalReceiver(SpinGymPhotoDiscPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            // The screen payload is client-controlled, so validate the gym before spinning.
            UUID gymId;
            try {
                gymId = UUID.fromString(payload.gymId());
            } catch (IllegalArgumentException e) {
                rejectGymSpin(player, payload.gymId(), "El gimnasio de esta pantalla ya no es válido.");
                return;
            }
            Optional<GymRecord> gymRecord = gyms.find(server, gymId);
            if (gymRecord.isEmpty()) {
                rejectGymSpin(player, payload.gymId(), "Este gimnasio ya no existe.");
                return;
            }
            Optional<PoiRecord> poiRecord = pois.find(server, gymRecord.get().poiId());
            PoiRecord poi = poiRecord.orElse(null);
            if (poi == null || !player.method_51469().method_27983().method_29177().toString().equals(poi.dimensionKey())) {
                rejectGymSpin(player, payload.gymId(), "Vuelve a abrir el gimnasio en su dimensión.");
                return;
            }
            class_2338 pos = class_2338.method_49637(poi.x(), poi.y(), poi.z());
            // Block coordinates become chunk coordinates with an arithmetic shift by 4, which
            // rounds toward negative infinity. Example: x = -17 gives chunk -2, and x = 31 gives
            // chunk 1. Checking that the chunk is loaded first keeps the block-entity lookup from
            // reaching an unloaded chunk.
            if (!player.method_51469().method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4) || player.method_5707(class_243.method_24953(pos)) > 64D) {
                rejectGymSpin(player, payload.gymId(), "Acércate al gimnasio para girar el fotodisco.");
                return;
            }
            // Only the exact POI position is checked. Unlike findGymBlockEntity, there is no
            // search of nearby blocks.
            class_2586 gymBe = player.method_51469().method_8321(pos);
            OdysseyGymBlockEntity gymEntity = gymBe instanceof OdysseyGymBlockEntity e ? e : null;
            
            if (gymEntity != null) {
                // The cooldown is read after the spin attempt, so a successful spin reports the
                // new cooldown. Items are read only on success, from what the block entity
                // recorded for this player. Research progress counts successful spins only.
                boolean spun = gymEntity.spinPhotoDisc(player);
                if (spun) com.renmerix.research.ResearchService.record(server, player.method_5667(), "gym_photodisc");
                long cooldown = gymEntity.getPhotoDiscCooldownSeconds(player.method_5667());
                String items = spun ? gymEntity.lastSpinItems(player.method_5667()) : "";
                ServerPlayNetworking.send(player, new PokestopSpinResultPayload(spun, "gym:" + payload.gymId(), cooldown, items));

                // Re-send the gym screen so it reflects the spin.
                sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams, gymEntity.method_11016());
            } else {
                rejectGymSpin(player, payload.gymId(), "El bloque de gimnasio ya no está disponible.");
            }
        });

        // Withdraws a stationed Pokémon, picked by the payload's targetType: "GYM" or
        // "POWER_SPOT", in any case. Any other type does nothing except refresh the phone screen
        // at the end, which every path reaches.
        ServerPlayNetworking.registerGlobalReceiver(WithdrawStationedPokemonPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();

            if ("GYM".equalsIgnoreCase(payload.targetType())) {
                UUID gymId = null;
                // Any parse failure, including a null id, leaves gymId null and switches to
                // matching through the saved defender assignments.
                try { gymId = UUID.fromString(payload.locationId()); } catch (Exception e) {}
                if (gymId == null) {
                    // Without a gym id: withdraw the defender matching the pokemon uuid,
                    // or every defender of the player when no uuid is given.
                    var list = com.renmerix.data.OdysseySavedData.get(server).defenderAssignmentsByPlayer(player.method_5667());
                    // With a Pokémon id, only the first assignment with that UUID is released,
                    // compared without regard to case. With no id, every assignment of the player
                    // is released. Each release goes by gym id, so the service decides which of
                    // the player's defenders at that gym leaves.
                    for (var a : list) {
                        if (payload.pokemonUuid() != null && !payload.pokemonUuid().isBlank()) {
                            if (a.pokemonUuid().toString().equalsIgnoreCase(payload.pokemonUuid())) {
                                defenders.release(server, a.gymId(), player.method_5667());
                                break;
                            }
                        } else {
                            defenders.release(server, a.gymId(), player.method_5667());
                        }
                    }
                } else {
                    defenders.release(server, gymId, player.method_5667());
                }
                // The sound and success message play on this path whatever the release calls
                // returned.
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15197, class_3419.field_15248, 1.0f, 1.0f);
                player.method_43496(class_2561.method_43470("§a✔ Defensor retirado del Gimnasio exitosamente."));
            } else if ("POWER_SPOT".equalsIgnoreCase(payload.targetType())) {
                // Match by pokemon uuid when one is given, otherwise by spot position.
                com.renmerix.data.OdysseySavedData saved = com.renmerix.data.OdysseySavedData.get(server);
                PowerSpotStationedAssignment assignment = null;
                for (var a : saved.powerSpotAssignmentsByPlayer(player.method_5667())) {
                    if (payload.pokemonUuid() != null && !payload.pokemonUuid().isBlank()) {
                        if (!a.pokemonUuid().toString().equalsIgnoreCase(payload.pokemonUuid())) {
                            continue;
                        }
                    } else {
                        if (payload.locationId() == null || payload.locationId().isBlank()) {
                            continue;
                        }
                        String spot = a.spotPos().method_10263() + "," + a.spotPos().method_10264() + "," + a.spotPos().method_10260();
                        if (!spot.equals(payload.locationId())) {
                            continue;
                        }
                    }
                    assignment = a;
                    break;
                }
                if (assignment != null) {
                    // The assignment is removed before the Pokémon is cleaned up. Failures while
                    // reaching the Cobblemon party or PC are swallowed, so the withdrawal and
                    // reward still go through even if the marks stay on the Pokémon.
                    saved.removePowerSpotAssignment(assignment.assignmentId());
                    
                    try {
                        var party = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
                        var pc = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getPC(player);
                        // The party is searched first, then the PC, for the stationed UUID. The
                        // charging flag and aspect are removed here; they are the ones
                        // StationPowerSpotPayload adds.
                        com.cobblemon.mod.common.pokemon.Pokemon pkmn = party != null ? party.get(assignment.pokemonUuid()) : null;
                        if (pkmn == null && pc != null) {
                            pkmn = pc.get(assignment.pokemonUuid());
                        }
                        if (pkmn != null) {
                            // Clear persistent NBT
                            if (pkmn.getPersistentData() != null) {
                                pkmn.getPersistentData().method_10551("powerspot_charging");
                            }
                            // Remove aspect
                            pkmn.getAspects().remove("powerspot_charging");
                        }
                    } catch (Throwable e) {}
                    
                    // Sync the power spot display
                    var be = player.method_37908().method_8321(assignment.spotPos());
                    if (be instanceof com.renmerix.powerspot.OdysseyPowerSpotBlockEntity spotEntity) {
                        com.renmerix.powerspot.PowerSpotMinimonIntegration.syncPowerSpotDisplay(player.method_37908(), assignment.spotPos(), spotEntity);
                    }

                    // The reward is never zero: available candies below 1 count as 1. A vanilla
                    // fallback item is used, capped at 16, unless the registry has
                    // cobblemon:rare_candy. An unknown id gives the registry's air default, so the
                    // fallback stays. Rare candies are capped at 5. Example: 12 available gives 5
                    // rare candies, or 12 of the fallback item.
                    int availableRareCandies = Math.max(1, assignment.getAvailableCandies());
                    class_1799 reward = new class_1799(class_1802.field_16998, Math.min(16, availableRareCandies));
                    class_1792 rareCandy = class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy"));
                    if (rareCandy != null && rareCandy != class_1802.field_8162) {
                        reward = new class_1799(rareCandy, Math.min(5, availableRareCandies));
                    }
                    // Count and name are read before the inventory takes the stack and empties it.
                    int rewardCount = reward.method_7947();
                    String rewardName = reward.method_7964().getString();
                    // Whatever does not fit in the inventory is dropped at the player's position,
                    // not lost.
                    if (!player.method_31548().method_7394(reward)) {
                        player.method_7328(reward, false);
                    }
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_14709, class_3419.field_15248, 1.0f, 1.3f);
                    player.method_43496(OdysseyMessages.powerSpotStationedWithdrawn(rewardCount, rewardName));
                } else {
                    player.method_43496(OdysseyMessages.powerSpotStationedNotFound());
                }
            }
            // Reopening the phone makes its stationed lists show the removal. It also runs for
            // unknown target types.
            OdysseyPhoneItem.openOrUpdate(player);
        });

        ServerPlayNetworking.registerGlobalReceiver(StationPowerSpotPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            
            // Nothing happens unless a power-spot block entity sits at the client-given position
            // in the player's current world. A missing one ends the request without a message.
            var be = player.method_37908().method_8321(payload.spotPos());
            if (be instanceof OdysseyPowerSpotBlockEntity spotEntity) {
                // Only a player the spot recorded as victorious may station. That victory is spent
                // by consumeVictory below, so each station needs a new win.
                if (!spotEntity.isVictoriousPlayer(player.method_5667())) {
                    player.method_43496(OdysseyMessages.mm("<red>✕ Solo puedes dejar un Pokémon si ganaste la Incursión Max de este Nodo.</red>"));
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), OdysseySounds.UI_ERROR, class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }

                com.renmerix.data.OdysseySavedData saved = com.renmerix.data.OdysseySavedData.get(server);
                
                // Only one stationed Pokémon per player per spot
                if (saved.findPowerSpotAssignmentByPlayerAndPos(player.method_5667(), payload.spotPos()).isPresent()) {
                    player.method_43496(OdysseyMessages.powerSpotStationedAlreadyHave());
                    return;
                }

                // Fetch the victorious Pokémon from party or PC using the slot
                java.util.List<PlayerPartyMemberSnapshot> storedParty =
                        RenmeRix.partyAccessor().resolvePartyAndPcOverview(server, player.method_5667(), 3);

                // The client's slot number is matched against the combined party-and-PC overview.
                // A slot with no match is reported as empty, with the slot number echoed back.
                PlayerPartyMemberSnapshot victorPkmn = null;
                for (var pkmn : storedParty) {
                    if (pkmn.slot() == payload.partySlot()) {
                        victorPkmn = pkmn;
                        break;
                    }
                }

                if (victorPkmn == null) {
                    player.method_43496(OdysseyMessages.powerSpotStationedSlotEmpty(payload.partySlot()));
                    return;
                }

                // Two more rules: the Pokémon must be flagged as from a Dynamax raid, and it must
                // not already be stationed anywhere. isPokemonStationed is checked across all
                // spots, while the earlier check only covered this spot.
                if (!victorPkmn.isDynamaxRaid()) {
                    player.method_43496(OdysseyMessages.mm("<red>✕ Solo puedes dejar Pokémon Dinamax obtenidos en Incursiones Max del Power Spot.</red>"));
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
                    return;
                }
                if (saved.isPokemonStationed(victorPkmn.pokemonUuid())) {
                    player.method_43496(OdysseyMessages.pokemonStationedRestricted(victorPkmn.displayName()));
                    return;
                }
                
                // A Pokémon sent out in the world is recalled before it is stationed.
                RenmeRix.partyAccessor().recallIfSpawned(server, player.method_5667(), victorPkmn.pokemonUuid());

                long now = System.currentTimeMillis();

                // The record stores the dimension, the spot, owner name and UUID, and a species,
                // name and level snapshot. The stationing time is now. The last two fields are the
                // ones the candy claim later resets to 0 and the current time.
                PowerSpotStationedAssignment assignment = new PowerSpotStationedAssignment(
                        UUID.randomUUID(),
                        player.method_37908().method_27983().method_29177().toString(),
                        payload.spotPos(),
                        player.method_5667(),
                        player.method_7334().getName(),
                        victorPkmn.pokemonUuid(),
                        victorPkmn.species(),
                        victorPkmn.displayName(),
                        victorPkmn.level(),
                        now,
                        0,
                        now);

                // The assignment is saved before the Pokémon is marked. If the Cobblemon lookup
                // below fails, the Pokémon stays stationed without the charging flag or aspect.
                saved.putPowerSpotAssignment(assignment);
                
                try {
                    com.cobblemon.mod.common.api.storage.party.PlayerPartyStore party = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
                    com.cobblemon.mod.common.api.storage.pc.PCStore pc = com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getPC(player);
                    com.cobblemon.mod.common.pokemon.Pokemon pkmn = party != null ? party.get(assignment.pokemonUuid()) : null;
                    if (pkmn == null && pc != null) {
                        pkmn = pc.get(assignment.pokemonUuid());
                    }
                    if (pkmn != null) {
                        // Mark the Pokémon as charging in its persistent data
                        if (pkmn.getPersistentData() != null) {
                            pkmn.getPersistentData().method_10556("powerspot_charging", true);
                        }
                        // Also add it as an aspect
                        pkmn.getAspects().add("powerspot_charging");
                    }
                } catch (Throwable e) {}
                
                // Consume the victory and sync the block
                spotEntity.consumeVictory(player.method_5667());
                spotEntity.method_5431(); // notify state change
                player.method_37908().method_8413(payload.spotPos(), player.method_37908().method_8320(payload.spotPos()), player.method_37908().method_8320(payload.spotPos()), 3); // sync

                com.renmerix.powerspot.PowerSpotMinimonIntegration.syncPowerSpotDisplay(player.method_37908(), payload.spotPos(), spotEntity);

                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14709, class_3419.field_15248, 1.0f, 1.25f);
                player.method_43496(OdysseyMessages.powerSpotStationedAssigned(victorPkmn.displayName()));
            }
        });

        // Pays out a stationed Pokémon's accumulated candies at this spot and restarts its
        // accumulation. A player with no assignment at the position gets a message, and none is
        // created.
        ServerPlayNetworking.registerGlobalReceiver(ClaimPowerSpotCandiesPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            
            com.renmerix.data.OdysseySavedData saved = com.renmerix.data.OdysseySavedData.get(server);
            Optional<PowerSpotStationedAssignment> existing = saved.findPowerSpotAssignmentByPlayerAndPos(player.method_5667(), payload.spotPos());

            if (existing.isEmpty()) {
                player.method_43496(class_2561.method_43470("§cNo tienes ningún Pokémon asignado a este Power Spot."));
                return;
            }

            PowerSpotStationedAssignment assignment = existing.get();
            // Nothing is paid at 0 or fewer candies. Unlike the withdrawal reward, this amount is
            // not capped. Example: 7 available gives one stack of 7 rare candies, or 7 of the
            // vanilla fallback item if the registry has no cobblemon:rare_candy.
            int available = assignment.getAvailableCandies();
            if (available <= 0) {
                player.method_43496(class_2561.method_43470("§eAún no hay caramelos acumulados para reclamar."));
                player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), OdysseySounds.UI_ERROR, class_3419.field_15248, 0.8f, 1.0f);
                return;
            }

            class_1799 candies = new class_1799(class_1802.field_16998, available);
            class_1792 rareCandy = class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy"));
            if (rareCandy != null && rareCandy != class_1802.field_8162) {
                candies = new class_1799(rareCandy, available);
            }

            // The name is read before the inventory takes the stack and empties it.
            String candyName = candies.method_7964().getString();
            if (!player.method_31548().method_7394(candies)) {
                player.method_7328(candies, false);
            }

            // The record is rebuilt with the same identity and stationing time. The two trailing
            // fields are reset to 0 and the current time, and putPowerSpotAssignment stores it
            // under the same assignment id.
            PowerSpotStationedAssignment updated = new PowerSpotStationedAssignment(
                    assignment.assignmentId(),
                    assignment.dimensionKey(),
                    assignment.spotPos(),
                    assignment.playerUuid(),
                    assignment.playerName(),
                    assignment.pokemonUuid(),
                    assignment.speciesId(),
                    assignment.displayName(),
                    assignment.level(),
                    assignment.stationedAt(),
                    0,
                    System.currentTimeMillis());

            saved.putPowerSpotAssignment(updated);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), OdysseySounds.UI_COMPLETE, class_3419.field_15248, 1.0f, 1.0f);
            player.method_43496(class_2561.method_43470("§a¡Reclamaste " + available + "x " + candyName + "!"));
            
            // Re-open the preview panel so that cards refresh automatically
            var be = player.method_37908().method_8321(payload.spotPos());
            // Reopening the preview rebuilds the spot panel, so the claimed amount shows as
            // cleared.
            if (be instanceof com.renmerix.powerspot.OdysseyPowerSpotBlockEntity spotEntity) {
                MaxBattleArenaManager.openPreview(player, payload.spotPos(), spotEntity);
            }
        });
    }

    /**
     * Finds a gym block entity in four steps, returning the first hit. First the hint position,
     * then the nearest gym block within 24/16/24 of the player, then the exact POI position, then
     * the nearest within 32/24/32 of the POI. The hint is used only when a player is given, since
     * it is read from that player's world. If there is a player scan hit, it wins even when a POI
     * is also given.
     */
    public static OdysseyGymBlockEntity findGymBlockEntity(MinecraftServer server, @Nullable class_3222 player, @Nullable PoiRecord poi, @Nullable class_2338 centerHint) {
        if (centerHint != null && player != null) {
            var be = player.method_51469().method_8321(centerHint);
            if (be instanceof OdysseyGymBlockEntity gym) return gym;
        }
        if (player != null) {
            class_3218 playerWorld = player.method_51469();
            class_2338 center = player.method_24515();
            // Pick the gym block closest to the player
            OdysseyGymBlockEntity nearest = null;
            double nearestDist = Double.MAX_VALUE;
            // The player scan visits 49 x 33 x 49 = 79,233 positions. Squared distance is compared
            // with a strict less-than, so among equally close gym blocks the first one visited is
            // kept.
            for (class_2338 scanPos : class_2338.method_10097(center.method_10069(-24, -16, -24), center.method_10069(24, 16, 24))) {
                var scanBe = playerWorld.method_8321(scanPos);
                if (scanBe instanceof OdysseyGymBlockEntity gym) {
                    double d = scanPos.method_10262(center);
                    if (d < nearestDist) {
                        nearestDist = d;
                        nearest = gym;
                    }
                }
            }
            if (nearest != null) return nearest;
        }
        if (poi != null) {
            class_3218 world = null;
            // The POI's world is found by comparing each server world's dimension id string with
            // the POI's dimension key. An unknown key leaves world null and the method returns
            // null.
            for (class_3218 w : server.method_3738()) {
                if (w.method_27983().method_29177().toString().equals(poi.dimensionKey())) {
                    world = w;
                    break;
                }
            }
            if (world != null) {
                class_2338 center = class_2338.method_49637(poi.x(), poi.y(), poi.z());
                // First check exact center
                var be = world.method_8321(center);
                if (be instanceof OdysseyGymBlockEntity gym) return gym;
                
                // If not found, pick the closest gym block around the center
                OdysseyGymBlockEntity closest = null;
                double minDist = Double.MAX_VALUE;
                // The fallback scan around the POI covers 65 x 49 x 65 = 207,025 positions and
                // again keeps the first of equally close gym blocks.
                for (class_2338 scanPos : class_2338.method_10097(center.method_10069(-32, -24, -32), center.method_10069(32, 24, 32))) {
                    var scanBe = world.method_8321(scanPos);
                    if (scanBe instanceof OdysseyGymBlockEntity gymScan) {
                        double d = scanPos.method_10262(center);
                        if (d < minDist) {
                            minDist = d;
                            closest = gymScan;
                        }
                    }
                }
                if (closest != null) return closest;
            }
        }
        return null;
    }

    /** Synchronizes the Minimon display and block state of a gym. */
    public static void syncMinimonForGym(MinecraftServer server, UUID gymId, TerritorialGymService gyms, GymDefenderService defenders, PoiRegistryService pois) {
        // Overload without a position hint, used after admin changes.
        syncMinimonForGym(server, gymId, gyms, defenders, pois, null);
    }

    /**
     * Brings the world in line with the stored gym. The block's team property is set to the owner
     * team when it differs. The block entity gets the team and defender count. The Minimon display
     * is then cleared for a raid egg, replaced by the boss for an active raid, or rebuilt from the
     * defenders. Because findGymBlockEntity is called without a player, the centerHint given here
     * is not used.
     */
    public static void syncMinimonForGym(MinecraftServer server, UUID gymId, TerritorialGymService gyms, GymDefenderService defenders, PoiRegistryService pois, @Nullable class_2338 centerHint) {
        Optional<GymRecord> gymOpt = gyms.find(server, gymId);
        if (gymOpt.isEmpty()) return;
        GymRecord gym = gymOpt.get();
        Optional<PoiRecord> poiOpt = pois.find(server, gym.poiId());
        PoiRecord poi = poiOpt.orElse(null);

        OdysseyGymBlockEntity initialEntity = findGymBlockEntity(server, null, poi, centerHint);
        class_3218 targetWorld = null;
        class_2338 basePos = null;

        // The found block entity's own world and position take precedence. Without one, the POI's
        // world and coordinates are used as the base.
        if (initialEntity != null && initialEntity.method_10997() instanceof class_3218) {
            targetWorld = (class_3218) initialEntity.method_10997();
            basePos = initialEntity.method_11016();
        } else if (poi != null) {
            for (class_3218 w : server.method_3738()) {
                if (w.method_27983().method_29177().toString().equals(poi.dimensionKey())) {
                    targetWorld = w;
                    basePos = class_2338.method_49637(poi.x(), poi.y(), poi.z());
                    break;
                }
            }
        }

        if (targetWorld == null || basePos == null) return;
        // When the base position does not hold a gym marker block, the 5x5x5 cube around it is
        // searched, and the first marker found becomes the base for the team state and displays.
        if (!(targetWorld.method_8320(basePos).method_26204() instanceof OdysseyGymMarkerBlock)) {
             for (class_2338 p : class_2338.method_10097(basePos.method_10069(-2, -2, -2), basePos.method_10069(2, 2, 2))) {
                 if (targetWorld.method_8320(p).method_26204() instanceof OdysseyGymMarkerBlock) {
                     basePos = p;
                     break;
                 }
             }
        }

        // Update static block state blockstate property representing team ownership
        class_2680 currentState = targetWorld.method_8320(basePos);
        // The team property is written only when it differs, so an unchanged gym causes no block
        // update. Flag 3 notifies neighbours and clients.
        if (currentState.method_26204() instanceof OdysseyGymMarkerBlock && currentState.method_28498(OdysseyGymMarkerBlock.TEAM)) {
            if (currentState.method_11654(OdysseyGymMarkerBlock.TEAM) != gym.ownerTeam()) {
                targetWorld.method_8652(basePos, currentState.method_11657(OdysseyGymMarkerBlock.TEAM, gym.ownerTeam()), 3);
            }
        }

        List<DefenderAssignment> assignments = defenders.defendersOf(server, gymId);
        
        // When the first search found no block entity, the one at the final marker position is
        // used.
        if (initialEntity == null && targetWorld.method_8321(basePos) instanceof OdysseyGymBlockEntity found) {
            initialEntity = found;
        }
        
        if (initialEntity != null) {
            initialEntity.setTeam(gym.ownerTeam());
            initialEntity.setDefendersCount(assignments.size());
            
            // Raid stage 1 is the egg: the defender display is removed and the method returns
            // before the normal sync. Stage 2 shows one synthetic assignment built from the boss
            // species with random ids, so the boss appears where defenders would.
            if (initialEntity.getRaidStage() == 1) {
                // Raid egg: clear the normal Minimon display
                com.renmerix.gym.GymMinimonIntegration.removeDisplay(targetWorld, basePos);
                return;
            } else if (initialEntity.getRaidStage() == 2) {
                // Raid boss: show a single Minimon of the boss species instead
                List<DefenderAssignment> raidAssignment = List.of(new DefenderAssignment(
                    UUID.randomUUID(), gymId, UUID.randomUUID(), UUID.randomUUID(),
                    initialEntity.getRaidBossSpecies(), System.currentTimeMillis(), 100, 1
                ));
                com.renmerix.gym.GymMinimonIntegration.syncDefenderDisplay(targetWorld, basePos, gym.ownerTeam(), raidAssignment);
                return;
            }
        }
        
        // Normal Defense sync
        com.renmerix.gym.GymMinimonIntegration.syncDefenderDisplay(targetWorld, basePos, gym.ownerTeam(), assignments);
    }

    /**
     * Overload without a position hint or refresh flag.
     */
    public static void sendGymScreenUpdate(
            class_3222 player,
            MinecraftServer server,
            UUID gymId,
            TerritorialGymService gyms,
            GymDefenderService defenders,
            PoiRegistryService pois,
            TeamService teams) {
        sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams, null);
    }

    /**
     * Overload with a position hint; the refresh flag stays false.
     */
    public static void sendGymScreenUpdate(
            class_3222 player,
            MinecraftServer server,
            UUID gymId,
            TerritorialGymService gyms,
            GymDefenderService defenders,
            PoiRegistryService pois,
            TeamService teams,
            @Nullable class_2338 centerHint) {
        sendGymScreenUpdate(player, server, gymId, gyms, defenders, pois, teams, centerHint, false);
    }

    /**
     * @param refresh passed to the screen payload as its refresh flag.
     */
    private static void sendGymScreenUpdate(
            class_3222 player,
            MinecraftServer server,
            UUID gymId,
            TerritorialGymService gyms,
            GymDefenderService defenders,
            PoiRegistryService pois,
            TeamService teams,
            @Nullable class_2338 centerHint,
            boolean refresh) {
        // Always sync the Minimon display first.
        syncMinimonForGym(server, gymId, gyms, defenders, pois, centerHint);

        // The gym is looked up after the display sync. If it no longer exists, no screen is sent
        // at all, and the client keeps whatever it shows.
        Optional<GymRecord> gymOptional = gyms.find(server, gymId);
        if (gymOptional.isEmpty()) return;
        GymRecord gym = gymOptional.get();
        Optional<PoiRecord> poiOptional = pois.find(server, gym.poiId());
        String payloadName = poiOptional.map(PoiRecord::name).orElse("Gimnasio Territorial");

        // The screen's party list comes from the combined party-and-PC overview, encoded with each
        // member's stationed state from the saved data.
        List<DefenderAssignment> activeAssignments = defenders.defendersOf(server, gymId);
        String defendersSerialized = encodeDefenders(activeAssignments);
        
        TeamId playerTeam = teams.currentTeam(server, player.method_5667());
        List<PlayerPartyMemberSnapshot> storedParty =
                RenmeRix.partyAccessor().resolvePartyAndPcOverview(server, player.method_5667(), 3);
        String partySerialized = encodeParty(storedParty, com.renmerix.data.OdysseySavedData.get(server));

        boolean playerIsDefender = activeAssignments.stream().anyMatch(a -> a.playerUuid().equals(player.method_5667()));
        // Claiming needs an EMPTY or VACANT gym and a team. Assigning needs the owner team to be
        // the player's, fewer than 6 defenders, and the player not already defending. Example: 6
        // defenders disables assigning for everyone. Challenging needs another real team as owner
        // and at least one defender. A player with no team gets none of the three.
        boolean canClaim = gym.state() == GymState.EMPTY || gym.state() == GymState.VACANT;
        
        canClaim = canClaim && playerTeam != TeamId.NONE;

        boolean canAssign = gym.ownerTeam() == playerTeam && activeAssignments.size() < 6 && !playerIsDefender && playerTeam != TeamId.NONE;
        boolean canChallenge = gym.ownerTeam() != playerTeam && gym.ownerTeam() != TeamId.NONE && !activeAssignments.isEmpty() && playerTeam != TeamId.NONE;

        PoiRecord poi = poiOptional.orElse(null);
        OdysseyGymBlockEntity gymBlockEnt = findGymBlockEntity(server, player, poi, centerHint);

        // These defaults are sent when no gym block entity is found. isRaidActive and raidStage
        // then stay false and 0, so the client should not show the default raid data as a running
        // raid.
        int cooldown = 0;
        boolean isRaidActive = false;
        String raidSpecies = "charizard";
        boolean isMegaRaid = true;
        int raidTier = 6;
        int raidCp = 54200;
        int raidRemainingSeconds = 0;
        int raidStage = 0;

        if (gymBlockEnt != null) {
            cooldown = gymBlockEnt.getPhotoDiscCooldownSeconds(player.method_5667());
            isRaidActive = gymBlockEnt.isRaidActive();
            raidSpecies = gymBlockEnt.getRaidBossSpecies();
            isMegaRaid = gymBlockEnt.isMegaRaid();
            raidTier = gymBlockEnt.getRaidTier();
            raidCp = gymBlockEnt.getRaidBossCp();
            raidRemainingSeconds = gymBlockEnt.getRaidRemainingSeconds();
            raidStage = gymBlockEnt.getRaidStage();
        }

        // An active raid or Rocket occupation turns off claim, assign and challenge whatever the
        // team checks said.
        boolean occupied = gymBlockEnt != null && gymBlockEnt.isRocketOccupied();
        if (isRaidActive || occupied) {
            canClaim = false;
            canChallenge = false;
            canAssign = false;
        }

        // The state string sent is ROCKET_SHADOW when the gym is Rocket-occupied with an active
        // shadow raid, ROCKET_OCCUPIED when it is only occupied, and the stored gym state name
        // otherwise.
        ServerPlayNetworking.send(player, new OpenGymScreenPayload(
                gymId.toString(), payloadName,
                occupied ? (gymBlockEnt.isShadowRaid() && isRaidActive ? "ROCKET_SHADOW" : "ROCKET_OCCUPIED") : gym.state().name(),
                gym.ownerTeam().name(), defendersSerialized, playerTeam.name(),
                canClaim, canAssign, playerIsDefender, canChallenge,
                partySerialized, cooldown,
                isRaidActive, raidSpecies, isMegaRaid, raidTier, raidCp, raidRemainingSeconds, raidStage, refresh));
    }

    /**
     * Returns true, after an action-bar message, when the gym block entity found for this gym is
     * Rocket-occupied. It uses the global RenmeRix services, not the ones passed to
     * registerGymHandlers. An unknown gym or a missing block entity does not block the action.
     */
    private static boolean rejectRocketTerritoryMutation(class_3222 player, MinecraftServer server, UUID gymId) {
        var gymOpt = RenmeRix.gyms().find(server, gymId);
        if (gymOpt.isEmpty()) return false;
        PoiRecord poi = RenmeRix.pois().find(server, gymOpt.get().poiId()).orElse(null);
        OdysseyGymBlockEntity gym = findGymBlockEntity(server, player, poi, null);
        if (gym != null && gym.isRocketOccupied()) {
            player.method_7353(class_2561.method_43470("§cGimnasio ocupado por Rocket: no puedes reclamarlo ni asignar defensores."), true);
            return true;
        }
        return false;
    }

    /**
     * Entries are separated by ';' and hold ten ':'-separated fields: slot, UUID, species without
     * namespace, display name, level, current HP, max HP, shiny, Dynamax-raid and stationed flags.
     * Example: "1:<uuid>:pikachu:Pika_chu:25:40:55:false:false:false" for a Pokémon named
     * "Pika:chu". Only the display name has both separators replaced. Without saved data,
     * stationed is always false.
     */
    public static String encodeParty(List<PlayerPartyMemberSnapshot> party, com.renmerix.data.OdysseySavedData saved) {
        if (party == null || party.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (var m : party) {
            if (sb.length() > 0) sb.append(';');
            String species = m.species();
            if (species.contains(":")) {
                species = species.substring(species.lastIndexOf(':') + 1);
            }
            boolean stationed = saved != null && saved.isPokemonStationed(m.pokemonUuid());
            sb.append(m.slot()).append(':')
              .append(m.pokemonUuid()).append(':')
              .append(species).append(':')
              .append(m.displayName().replace(':', '_').replace(';', '_')).append(':')
              .append(m.level()).append(':')
              .append(m.currentHp()).append(':')
              .append(m.maxHp()).append(':')
              .append(m.isShiny()).append(':')
              .append(m.isDynamaxRaid()).append(':')
              .append(stationed);
        }
        return sb.toString();
    }

    /**
     * Entries are separated by ';' and hold five fields: species without namespace, the first 8
     * characters of the owner UUID, motivation, the pending-expulsion flag, and a cooldown. The
     * cooldown is derived from the hashes of the Pokémon UUID and species, so the same defender
     * always gets the same value. Example: a combined hash of 2500 gives 1800 + 2500 % 1200 =
     * 1900.
     */
    public static String encodeDefenders(List<DefenderAssignment> defenders) {
        if (defenders == null || defenders.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (var d : defenders) {
            if (sb.length() > 0) sb.append(';');
            int hash = Math.abs(d.pokemonUuid().hashCode() ^ d.speciesIdSnapshot().hashCode());
            int cooldownSeconds = 1800 + (hash % 1200);
            String species = d.speciesIdSnapshot();
            if (species.contains(":")) {
                species = species.substring(species.lastIndexOf(':') + 1);
            }
            sb.append(species).append(':')
              .append(d.playerUuid().toString().substring(0, Math.min(8, d.playerUuid().toString().length()))).append(':')
              .append(d.motivation()).append(':')
              .append(d.isPendingExpulsion()).append(':')
              .append(cooldownSeconds);
        }
        return sb.toString();
    }

    /**
     * Handles the Rocket encounter screen's actions for both balloon and pokestop encounters. The
     * id field is tried first as a Rocket balloon entity in every loaded world, and only if none
     * matches is it treated as a pokestop id. A malformed UUID or any failure below is caught,
     * logged with the action name, and reported to the player.
     */
    public static void registerRocketHandlers(com.renmerix.rocket.RocketInvasionService invasionService) {
        ServerPlayNetworking.registerGlobalReceiver(RocketBattleActionPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            MinecraftServer server = context.server();
            try {
                UUID pokestopId = UUID.fromString(payload.pokestopId());
                // The id may also refer to a Rocket balloon entity in any loaded world.
                for (class_3218 world : server.method_3738()) {
                    class_1297 entity = world.method_14190(pokestopId);
                    if (entity instanceof com.renmerix.rocket.RocketBalloonEntity balloon) {
                        // For a balloon, BATTLE always goes to the balloon battle service. DECLINE
                        // starts the crew's return only when the player is the balloon's target,
                        // within 32 blocks (squared distance 1024), and no balloon battle is
                        // running. Every other case only gets a message.
                        if ("BATTLE".equalsIgnoreCase(payload.action())) {
                            com.renmerix.rocket.RocketBalloonBattleService.start(player, balloon);
                        } else if ("DECLINE".equalsIgnoreCase(payload.action())
                                && balloon.isTargetPlayer(player) && player.method_5858(balloon) <= 1024D
                                && !com.renmerix.rocket.RocketBalloonBattleService.active(balloon)) {
                            balloon.beginCrewReturn();
                        } else {
                            player.method_43496(class_2561.method_43470("Esta acción no está disponible para el globo."));
                        }
                        return;
                    }
                }
                // For a pokestop, BATTLE, RESCUE and PURIFY go to the invasion service, and
                // DECLINE is accepted silently. Unknown action strings are reported to the player.
                if ("BATTLE".equalsIgnoreCase(payload.action())) {
                    invasionService.startRocketBattle(server, player, pokestopId);
                } else if ("RESCUE".equalsIgnoreCase(payload.action())) {
                    invasionService.rescueShadowPokemon(server, player, pokestopId);
                } else if ("PURIFY".equalsIgnoreCase(payload.action())) {
                    invasionService.purifyPokestop(server, player, pokestopId);
                } else if (!"DECLINE".equalsIgnoreCase(payload.action())) {
                    player.method_43496(class_2561.method_43470("Acción Rocket desconocida. Cierra y vuelve a abrir el encuentro."));
                }
            } catch (Exception e) {
                RenmeRix.LOGGER.error("Rocket action failed: " + payload.action(), e);
                player.method_43496(class_2561.method_43470("No se pudo procesar el encuentro Rocket. Vuelve a abrirlo; el error quedó registrado."));
            }
        });
    }

    /**
     * Builds the whole admin panel in one payload: the selected gym with its defenders, a list of
     * nearby gyms, the online players with teams and defender counts, and totals. Only permission
     * level 2 can open it. The selected gym is the requested one when it exists, otherwise the
     * nearest.
     */
    public static void openAdminPanelForPlayer(class_3222 player, @Nullable UUID selectedGymId) {
        MinecraftServer server = player.field_13995;
        if (!player.method_5687(2)) {
            player.method_43496(class_2561.method_43470("§cSe requieren permisos de operador para abrir la Interfaz Administrativa."));
            return;
        }

        TerritorialGymService gyms = RenmeRix.gyms();
        GymDefenderService defenders = RenmeRix.gymDefenders();
        PoiRegistryService pois = RenmeRix.pois();
        
        java.util.List<GymRecord> allGyms = (gyms != null) ? gyms.all(server) : java.util.List.of();
        java.util.List<GymRecord> sortedGyms = new java.util.ArrayList<>(allGyms);
        
        String currentDim = player.method_37908().method_27983().method_29177().toString();
        // Gyms in the player's dimension sort by squared distance; gyms elsewhere, or without a
        // POI, get MAX_VALUE and go to the end. List.sort is stable, so those keep their stored
        // order. Each comparison looks up both POIs again.
        sortedGyms.sort((g1, g2) -> {
            Optional<PoiRecord> p1 = (pois != null) ? pois.find(server, g1.poiId()) : Optional.empty();
            Optional<PoiRecord> p2 = (pois != null) ? pois.find(server, g2.poiId()) : Optional.empty();
            double d1 = (p1.isPresent() && p1.get().dimensionKey().equals(currentDim)) ? player.method_5649(p1.get().x(), p1.get().y(), p1.get().z()) : Double.MAX_VALUE;
            double d2 = (p2.isPresent() && p2.get().dimensionKey().equals(currentDim)) ? player.method_5649(p2.get().x(), p2.get().y(), p2.get().z()) : Double.MAX_VALUE;
            return Double.compare(d1, d2);
        });

        GymRecord selectedGym = null;
        if (selectedGymId != null && gyms != null) {
            selectedGym = gyms.find(server, selectedGymId).orElse(null);
        }
        if (selectedGym == null && !sortedGyms.isEmpty()) {
            selectedGym = sortedGyms.get(0);
        }

        String gymId = "";
        String gymName = "Sin Gimnasios";
        String ownerTeam = "NONE";
        String status = "VACANT";
        String defendersStr = "";

        if (selectedGym != null) {
            gymId = selectedGym.gymId().toString();
            Optional<PoiRecord> poiOpt = (pois != null) ? pois.find(server, selectedGym.poiId()) : Optional.empty();
            gymName = poiOpt.map(PoiRecord::name).orElse("Gimnasio Territorial");
            ownerTeam = selectedGym.ownerTeam().name();
            status = selectedGym.state().name();
            
            // Selected-gym defenders are joined by '|' with five ':'-separated fields: full player
            // UUID, name, species id, motivation and pending-expulsion flag. The name is the
            // online profile name, or the first 8 UUID characters for an offline player.
            java.util.List<DefenderAssignment> assignments = (defenders != null) ? defenders.defendersOf(server, selectedGym.gymId()) : java.util.List.of();
            StringBuilder sbDefs = new StringBuilder();
            for (DefenderAssignment a : assignments) {
                if (sbDefs.length() > 0) sbDefs.append('|');
                String playerName;
                class_3222 defPlayer = server.method_3760().method_14602(a.playerUuid());
                if (defPlayer != null) {
                    playerName = defPlayer.method_7334().getName();
                } else {
                    playerName = a.playerUuid().toString().substring(0, 8);
                }
                sbDefs.append(a.playerUuid().toString()).append(':')
                      .append(playerName).append(':')
                      .append(a.speciesIdSnapshot()).append(':')
                      .append(a.motivation()).append(':')
                      .append(a.isPendingExpulsion());
            }
            defendersStr = sbDefs.toString();
        }

        StringBuilder allGymsSb = new StringBuilder();
        int count = 0;
        for (GymRecord g : sortedGyms) {
            // The count is checked before incrementing, so iterations see 0 through 25 and the
            // 27th stops the loop: at most 26 gyms are sent. Example: 40 gyms send the 26 nearest.
            if (count++ > 25) break; // limit transfer
            Optional<PoiRecord> gymPoiOpt = (pois != null) ? pois.find(server, g.poiId()) : Optional.empty();
            String gName = gymPoiOpt.map(PoiRecord::name).orElse("Gimnasio");
            
            // Distance stays -1 for gyms without a POI or in another dimension. Otherwise it is
            // the whole-block distance, the square root of the squared distance cut to an int.
            // Example: 1000 squared gives 31. Gym and requester names have ':' and '|' replaced so
            // they cannot break the format.
            int dist = -1;
            int x = 0, y = 0, z = 0;
            String dim = "minecraft:overworld";
            String requesterName = "Servidor";

            if (gymPoiOpt.isPresent()) {
                PoiRecord poi = gymPoiOpt.get();
                x = (int)poi.x();
                y = (int)poi.y();
                z = (int)poi.z();
                dim = poi.dimensionKey();

                // Resolve original requester's name
                if (poi.requesterUuid() != null) {
                    class_3222 reqPlayer = server.method_3760().method_14602(poi.requesterUuid());
                    requesterName = (reqPlayer != null) ? reqPlayer.method_7334().getName() : poi.requesterUuid().toString().substring(0, 8);
                }
                
                if (dim.equals(player.method_37908().method_27983().method_29177().toString())) {
                    dist = (int)Math.sqrt(player.method_5649(poi.x(), poi.y(), poi.z()));
                }
            }
            if (allGymsSb.length() > 0) allGymsSb.append('|');
            allGymsSb.append(g.gymId()).append(':')
                     .append(gName.replace(':', '_').replace('|', '_')).append(':')
                     .append(g.ownerTeam().name()).append(':')
                     .append(dist).append(':')
                     .append(x).append(':')
                     .append(y).append(':')
                     .append(z).append(':')
                     .append(dim).append(':')
                     .append(requesterName.replace(':', '_').replace('|', '_'));
        }

        // Compile online players list
        StringBuilder playersSb = new StringBuilder();
        TeamService teams = RenmeRix.teams();
        com.renmerix.data.OdysseySavedData savedData = com.renmerix.data.OdysseySavedData.get(server);
        // Player entries are joined by '|' as UUID, profile name, team name and the number of
        // defender assignments in the saved data.
        for (class_3222 p : server.method_3760().method_14571()) {
            TeamId pTeam = teams.currentTeam(server, p.method_5667());
            java.util.List<com.renmerix.gym.DefenderAssignment> pDefs = savedData.defenderAssignmentsByPlayer(p.method_5667());
            int pDefCount = pDefs.size();
            if (playersSb.length() > 0) playersSb.append('|');
            playersSb.append(p.method_5667()).append(':')
                     .append(p.method_7334().getName()).append(':')
                     .append(pTeam.name()).append(':')
                     .append(pDefCount);
        }

        // Summarize stats
        int nominatedCount = pois != null ? pois.listByStatus(server, com.renmerix.poi.NominationStatus.APPROVED).size() : 0;
        int totalGyms = sortedGyms.size();
        int totalPlayers = server.method_3760().method_14574();
        String stats = "POIs=" + nominatedCount + ";Gimnasios=" + totalGyms + ";Jugadores=" + totalPlayers;

        ServerPlayNetworking.send(player, new OpenAdminPanelPayload(
                gymId, gymName, ownerTeam, status, defendersStr, allGymsSb.toString(), playersSb.toString(), stats));
    }

    /**
     * Applies one admin panel action and, unless the case returns early, reopens the panel with
     * the same target so it shows the new state. targetId is a gym UUID for gym actions and a
     * player UUID for player actions. After a player action, openAdminPanelForPlayer finds no gym
     * under that id and selects the nearest gym.
     */
    public static void handleAdminPanelAction(class_3222 player, AdminPanelActionPayload payload) {
        MinecraftServer server = player.field_13995;
        if (!player.method_5687(2)) {
            player.method_43496(class_2561.method_43470("§c[Admin Panel] Se requieren permisos de operador (OP)."));
            return;
        }

        // A missing, blank or malformed target leaves targetId null, and the gym actions that need
        // it then do nothing before the refresh.
        UUID targetId = null;
        try {
            if (payload.targetId() != null && !payload.targetId().isBlank()) {
                targetId = UUID.fromString(payload.targetId());
            }
        } catch (Exception e) {
            // Ignore parsing errors, only used for gym/player actions
        }

        switch (payload.action()) {
            // Arena ids are taken as raw strings and must match a known ArenaStudioManager arena.
            // These cases and ARENA_RETURN return without reopening the panel.
            case "ARENA_VISIT", "ARENA_SAVE" -> {
                String arenaId = payload.targetId();
                boolean validArena = arenaId != null && com.renmerix.arena.ArenaStudioManager.ARENAS.stream().anyMatch(a -> a.id().equals(arenaId));
                if (!validArena) {
                    player.method_43496(class_2561.method_43470("§c[Admin Panel] Estructura no válida."));
                    return;
                }
                if (payload.action().equals("ARENA_VISIT")) {
                    com.renmerix.arena.ArenaStudioManager.teleportToArena(player, arenaId);
                } else {
                    com.renmerix.arena.ArenaStudioManager.saveArena(player, arenaId);
                }
                return; // Explicitly skip refresh!
            }
            case "ARENA_RETURN" -> {
                com.renmerix.arena.ArenaStudioManager.returnFromStudio(player);
                return; // Explicitly skip refresh!
            }
            // extraData holds the defender owner's UUID. When the kick leaves no defenders, the
            // gym is replaced by a fresh empty record on the same POI, clearing its owner team. A
            // malformed extraData UUID is caught and its message shown.
            case "KICK_DEFENDER" -> {
                if (targetId != null) {
                    try {
                        UUID defPlayerId = UUID.fromString(payload.extraData());
                        DefenderMutationResult res = RenmeRix.gymDefenders().adminKickDefender(server, targetId, defPlayerId);
                        if (res.success()) {
                            java.util.List<DefenderAssignment> remaining = RenmeRix.gymDefenders().defendersOf(server, targetId);
                            if (remaining.isEmpty()) {
                                // Clear the gym completely and reset state to EMPTY (Vacant)
                                Optional<GymRecord> gopt = RenmeRix.gyms().find(server, targetId);
                                if (gopt.isPresent()) {
                                    com.renmerix.data.OdysseySavedData.get(server).putGym(
                                            GymRecord.createEmpty(targetId, gopt.get().poiId(), System.currentTimeMillis())
                                    );
                                }
                            }
                            // 🎯 Synchronize defending Minimons in the world
                            syncMinimonForGym(server, targetId, RenmeRix.gyms(), RenmeRix.gymDefenders(), RenmeRix.pois());
                            
                            player.method_43496(class_2561.method_43470("§a✔ Defensor expulsado correctamente del gimnasio."));
                        } else {
                            player.method_43496(class_2561.method_43470("§c" + res.reason()));
                        }
                    } catch (Exception e) {
                        player.method_43496(class_2561.method_43470("§cError al expulsar defensor: " + e.getMessage()));
                    }
                }
            }
            // All defenders are kicked, and the gym is always reset to an empty record, even when
            // none were kicked, before the world display is synced.
            case "CLEAR_GYM" -> {
                if (targetId != null) {
                    int kicked = RenmeRix.gymDefenders().adminKickAllDefenders(server, targetId);
                    // Force reset gym state to EMPTY and clear owner team
                    Optional<GymRecord> gopt = RenmeRix.gyms().find(server, targetId);
                    if (gopt.isPresent()) {
                        com.renmerix.data.OdysseySavedData.get(server).putGym(
                                GymRecord.createEmpty(targetId, gopt.get().poiId(), System.currentTimeMillis())
                        );
                    }
                    // 🎯 Synchronize the Minimon display
                    syncMinimonForGym(server, targetId, RenmeRix.gyms(), RenmeRix.gymDefenders(), RenmeRix.pois());
                    
                    player.method_43496(class_2561.method_43470("§a✔ Gimnasio vaciado y restaurado a Neutral (" + kicked + " defensores expulsados)."));
                }
            }
            case "RESTORE_MOTIVATION" -> {
                if (targetId != null) {
                    java.util.List<DefenderAssignment> defs = RenmeRix.gymDefenders().defendersOf(server, targetId);
                    // Motivation is restored by position in the defender list, 0 to size-1, each
                    // to 100. The count shown is the list size read before restoring.
                    for (int i = 0; i < defs.size(); i++) {
                        RenmeRix.gymDefenders().restoreMotivation(server, targetId, i, 100);
                    }
                    // Trigger visual synchronization
                    syncMinimonForGym(server, targetId, RenmeRix.gyms(), RenmeRix.gymDefenders(), RenmeRix.pois());
                    
                    player.method_43496(class_2561.method_43470("§a✔ Motivación de " + defs.size() + " defensores restaurada al 100%."));
                }
            }
            case "SET_GYM_TEAM" -> {
                if (targetId != null) {
                    // An unparsable team becomes NONE, which fully empties the gym. A real team
                    // gets an administrative claim with the admin as claimer and value 100,
                    // keeping the current defenders.
                    Optional<TeamId> tOpt = TeamId.parse(payload.extraData());
                    TeamId newTeam = tOpt.orElse(TeamId.NONE);
                    Optional<GymRecord> gopt = RenmeRix.gyms().find(server, targetId);
                    if (gopt.isPresent()) {
                        GymRecord g = gopt.get();
                        if (newTeam == TeamId.NONE) {
                            // Dueño NONE -> vaciado completo (expulsa defensores, limpia claim)
                            RenmeRix.gymDefenders().adminKickAllDefenders(server, targetId);
                            com.renmerix.data.OdysseySavedData.get(server)
                                    .putGym(GymRecord.createEmpty(targetId, g.poiId(), System.currentTimeMillis()));
                        } else {
                            // Reclamo administrativo sin defensores.
                            com.renmerix.data.OdysseySavedData.get(server)
                                    .putGym(g.withClaim(newTeam, player.method_5667(), 100, System.currentTimeMillis()));
                        }
                        // 🎯 Refresh the world display and block state
                        syncMinimonForGym(server, targetId, RenmeRix.gyms(), RenmeRix.gymDefenders(), RenmeRix.pois());
                        
                        player.method_43496(class_2561.method_43470("§a✔ Gimnasio asignado al Equipo " + newTeam.displayName() + "."));
                    }
                }
            }
            case "START_RAID_EGG" -> {
                // findSelectedGymBlockEntity only returns a block entity in a loaded chunk, hence
                // the advice to visit the gym first. A non-numeric extraData keeps tier 5; the
                // remaining egg arguments are fixed.
                OdysseyGymBlockEntity gymEntity = findSelectedGymBlockEntity(player, targetId);
                if (gymEntity != null) {
                    int tier = 5;
                    try { tier = Integer.parseInt(payload.extraData()); } catch (Exception ignored) {}
                    gymEntity.startEgg(tier, 30, "mewtwo", false, 54148);
                    player.method_43496(class_2561.method_43470("§6⏳ Huevo Tier " + tier + " programado en el gimnasio."));
                } else {
                    player.method_43496(class_2561.method_43470("§cEl gimnasio seleccionado no está cargado o su bloque no existe. Visítalo primero."));
                }
            }
            case "START_TEST_RAID" -> {
                OdysseyGymBlockEntity gymEntity = findSelectedGymBlockEntity(player, targetId);
                if (gymEntity == null) {
                    player.method_43496(class_2561.method_43470("§cVisita primero el gimnasio seleccionado."));
                    break;
                }
                if (GymRaidLobbyManager.hasSession(gymEntity)) {
                    player.method_43496(class_2561.method_43470("§cTermina primero el lobby o combate activo."));
                    break;
                }
                // extraData must be "KIND|species|mode" with mode "now" or "egg", and the species
                // must be listed in AdminRaidCatalog for that kind. The split keeps trailing empty
                // parts, so "MEGA|lucario|" has three parts with an empty mode and is rejected. A
                // break here leaves the switch and still refreshes the panel.
                String[] args2 = payload.extraData() == null ? new String[0] : payload.extraData().split("\\|", -1);
                if (args2.length != 3 || !Set.of("now", "egg").contains(args2[2])
                        || !AdminRaidCatalog.species(args2[0]).contains(args2[1])) {
                    player.method_43496(class_2561.method_43470("§cTipo o especie de prueba no válido."));
                    break;
                }
                // Only a SHADOW raid may start on a Rocket-occupied gym. Tier and CP come from the
                // catalog for the kind. An egg then hatches into the chosen boss; "now" starts the
                // boss at once.
                boolean mega = args2[0].equals("MEGA"), shadow = args2[0].equals("SHADOW");
                if (gymEntity.isRocketOccupied() && !shadow) {
                    player.method_43496(class_2561.method_43470("§cLibera primero el gimnasio del Team Rocket."));
                    break;
                }
                int tier = AdminRaidCatalog.tier(args2[0]);
                int cp = AdminRaidCatalog.cp(args2[0]);
                if (args2[2].equals("egg")) gymEntity.startEgg(tier, 30, args2[1], mega, shadow, cp);
                else gymEntity.startRaid(args2[1], mega, shadow, tier, cp, 45);
                player.method_43496(class_2561.method_43470("§a" + (args2[2].equals("egg")
                    ? "Huevo creado: " : "Jefe activado: ") + RaidBossForm.displayName(args2[1]) + " · " + args2[0]));
            }
            case "START_MEGA_RAID" -> {
                OdysseyGymBlockEntity gymEntity = findSelectedGymBlockEntity(player, targetId);
                if (gymEntity != null) {
                    if (gymEntity.isRocketOccupied()) {
                        player.method_43496(class_2561.method_43470("§cLibera primero este gimnasio del Team Rocket."));
                        break;
                    }
                    if (GymRaidLobbyManager.hasSession(gymEntity)) {
                        player.method_43496(class_2561.method_43470("§cHay jugadores en el lobby o combate de este gimnasio. Termina esa sesión primero."));
                        break;
                    }
                    // The species is trimmed and lowercased, defaulting to lucario only when
                    // extraData is null. A blank string stays "" and is rejected if
                    // RaidBossForm.mega has no form for it.
                    String species = payload.extraData() != null ? payload.extraData().trim().toLowerCase(java.util.Locale.ROOT) : "lucario";
                    if (RaidBossForm.mega(species) == null) {
                        player.method_43496(class_2561.method_43470("§cEsta especie no tiene una forma Mega registrada."));
                        break;
                    }
                    gymEntity.startRaid(species, true, 6, 54200, 45);
                    player.method_43496(class_2561.method_43470("§aIncursión Mega activada: " + species + ". Interactúa con el gimnasio para entrar al lobby."));
                } else {
                    player.method_43496(class_2561.method_43470("§cVisita primero el gimnasio seleccionado para cargarlo."));
                }
            }
            case "START_RAID_BOSS" -> {
                OdysseyGymBlockEntity gymEntity = findSelectedGymBlockEntity(player, targetId);
                if (gymEntity != null) {
                    // A species containing "mega" anywhere, in any case, starts a mega raid at
                    // tier 6 and 54200 CP, otherwise tier 5 and 48000. A Rocket-occupied gym only
                    // accepts species from the SHADOW catalog and always starts a non-mega shadow
                    // raid. The rejection returns, so the panel is not refreshed.
                    String bossSpecies = payload.extraData() != null && !payload.extraData().isBlank() ? payload.extraData() : "charizard";
                    boolean mega = bossSpecies.toLowerCase().contains("mega");
                    int tier = mega ? 6 : 5;
                    int cp = mega ? 54200 : 48000;
                    if (gymEntity.isRocketOccupied()) {
                        if (!AdminRaidCatalog.species("SHADOW").contains(bossSpecies)) {
                            player.method_43496(class_2561.method_43470("§cElige un Pokémon del catálogo Oscuro preparado."));
                            return;
                        }
                        gymEntity.startRaid(bossSpecies, false, true, tier, cp, 45);
                    } else gymEntity.startRaid(bossSpecies, mega, tier, cp, 45);
                    player.method_43496(class_2561.method_43470("§d👾 Boss de Incursión " + bossSpecies.toUpperCase() + " iniciado."));
                } else {
                    player.method_43496(class_2561.method_43470("§cEl gimnasio seleccionado no está cargado o su bloque no existe. Visítalo primero."));
                }
            }
            case "END_RAID" -> {
                OdysseyGymBlockEntity gymEntity = findSelectedGymBlockEntity(player, targetId);
                if (gymEntity != null) {
                    gymEntity.endRaid();
                    player.method_43496(class_2561.method_43470("§a✔ Incursión finalizada."));
                } else {
                    player.method_43496(class_2561.method_43470("§cEl gimnasio seleccionado no está cargado o su bloque no existe. Visítalo primero."));
                }
            }
            case "SET_PLAYER_TEAM" -> {
                try {
                    // A target that is not a UUID, or a team that is missing or NONE, is handled
                    // without changes. The parse error is caught and reported; a NONE team changes
                    // nothing and sends no message. Defenders are released before the team is
                    // cleared and reassigned, so none stay under the old team.
                    UUID targetPlayerId = UUID.fromString(payload.targetId());
                    Optional<TeamId> tOpt = TeamId.parse(payload.extraData());
                    if (tOpt.isPresent() && tOpt.get() != TeamId.NONE) {
                        TeamId newTeam = tOpt.get();
                        // Clear historical gym defenders
                        RenmeRix.gymDefenders().releaseAllDefendersOfPlayer(server, targetPlayerId);
                        // Sincronizar el cambio de equipo
                        RenmeRix.teams().clear(server, targetPlayerId);
                        RenmeRix.teams().assign(server, targetPlayerId, newTeam);

                        // Entregar el emblema si el jugador está online
                        class_3222 target = server.method_3760().method_14602(targetPlayerId);
                        // The badge and notice only reach an online player; an offline player
                        // keeps the new team but gets no badge.
                        if (target != null) {
                            giveTeamBadge(target, newTeam);
                            target.method_43496(class_2561.method_43470("§aUn administrador te ha asignado al Equipo " + newTeam.displayName() + "."));
                        }
                        player.method_43496(class_2561.method_43470("§a✔ Equipo de jugador cambiado a " + newTeam.displayName() + "."));
                    }
                } catch (Exception e) {
                    player.method_43496(class_2561.method_43470("§cError al asignar equipo."));
                }
            }
            case "RESET_PLAYER_TEAM" -> {
                try {
                    // Defenders are released and the team cleared whether or not the player is
                    // online. Only an online player has badges removed and gets the team selection
                    // screen, whose ChooseTeamPayload reply will count as a first choice.
                    UUID targetPlayerId = UUID.fromString(payload.targetId());
                    // Clear historical gym defenders
                    RenmeRix.gymDefenders().releaseAllDefendersOfPlayer(server, targetPlayerId);
                    RenmeRix.teams().clear(server, targetPlayerId);
                    
                    class_3222 target = server.method_3760().method_14602(targetPlayerId);
                    if (target != null) {
                        removeOldTeamBadges(target);
                        ServerPlayNetworking.send(target, new OpenTeamSelectionPayload());
                        target.method_43496(class_2561.method_43470("§6§l¡Tu equipo ha sido reiniciado! §fElige tu nuevo equipo en la pantalla."));
                    }
                    player.method_43496(class_2561.method_43470("§a✔ Equipo reiniciado y pantalla de selección enviada al jugador."));
                } catch (Exception e) {
                    player.method_43496(class_2561.method_43470("§cError al reiniciar equipo."));
                }
            }
            case "GIVE_CONTRACT" -> {
                try {
                    UUID targetPlayerId = UUID.fromString(payload.targetId());
                    // The contract goes only to an online player, dropped on the ground if the
                    // inventory is full. Errors are swallowed and the admin gets no message.
                    class_3222 target = server.method_3760().method_14602(targetPlayerId);
                    if (target != null) {
                        class_1799 contract = new class_1799(OdysseyItems.TEAM_CONTRACT, 1);
                        if (!target.method_31548().method_7394(contract)) {
                            target.method_7328(contract, false);
                        }
                        target.method_43496(class_2561.method_43470("§aHas recibido 1x Contrato de Equipo Odyssey."));
                        player.method_43496(class_2561.method_43470("§a✔ Contrato entregado a " + target.method_5477().getString() + "."));
                    }
                } catch (Exception e) {}
            }
            case "RECALL_PLAYER_DEFENDERS" -> {
                try {
                    UUID targetPlayerId = UUID.fromString(payload.targetId());
                    // Reports how many defenders the service released; a malformed UUID is
                    // swallowed without a message.
                    int recalled = RenmeRix.gymDefenders().releaseAllDefendersOfPlayer(server, targetPlayerId);
                    player.method_43496(class_2561.method_43470("§a✔ Se retiraron " + recalled + " defensores del jugador."));
                } catch (Exception e) {}
            }
            case "UNSTUCK" -> {
                com.renmerix.command.OdysseyCommands.runUnstuck(player);
                player.method_43496(class_2561.method_43470("§a✔ Desatasco y reparación profunda ejecutada."));
            }
            case "TEST_CATCH" -> {
                com.renmerix.powerspot.MaxBattleArenaManager.startAdminTestCatchPhase(player, "charizard");
                return; // The panel closed itself; a refresh would cover the result screen.
            }
            case "OPEN_TEAM_SELECTION_SELF" -> {
                ServerPlayNetworking.send(player, new OpenTeamSelectionPayload());
                return;
            }
            // Teleports to one block above the POI position in its world, keeping the admin's
            // rotation. A successful teleport returns without refreshing the panel; a missing
            // dimension falls through to the refresh.
            case "TELEPORT_GYM" -> {
                if (targetId != null) {
                    Optional<GymRecord> gopt = RenmeRix.gyms().find(server, targetId);
                    if (gopt.isPresent()) {
                        GymRecord g = gopt.get();
                        Optional<PoiRecord> poiOpt = RenmeRix.pois().find(server, g.poiId());
                        if (poiOpt.isPresent()) {
                            PoiRecord poi = poiOpt.get();
                            class_3218 targetWorldTeleport = null;
                            for (class_3218 w : server.method_3738()) {
                                if (w.method_27983().method_29177().toString().equals(poi.dimensionKey())) {
                                    targetWorldTeleport = w;
                                    break;
                                }
                            }
                            if (targetWorldTeleport != null) {
                                player.method_48105(targetWorldTeleport, poi.x(), poi.y() + 1, poi.z(), java.util.Set.of(), player.method_36454(), player.method_36455());
                                player.method_43496(class_2561.method_43470("§a§l[Odyssey] §aTeletransportado al gimnasio: §6" + poi.name() + " §7(" + (int)poi.x() + ", " + (int)poi.y() + ", " + (int)poi.z() + ")"));
                                player.method_17356(class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
                                return;
                            } else {
                                player.method_43496(class_2561.method_43470("§cNo se pudo encontrar la dimensión " + poi.dimensionKey()));
                            }
                        }
                    }
                }
            }
            case "RENAME_GYM" -> {
                // The rename goes through handleSetGymName with the target gym and extraData as
                // the new name, so the same trimming, length limit and permission rules apply.
                if (targetId != null && payload.extraData() != null && !payload.extraData().isBlank()) {
                    SetGymNamePayload namePayload = new SetGymNamePayload(payload.targetId(), payload.extraData());
                    handleSetGymName(player, namePayload);
                }
            }
            case "REFRESH_GYM" -> {
                // Solo se vuelve a abrir el panel manteniendo el gimnasio seleccionado.
            }
        }

        // Refresh the panel to reflect latest state!
        openAdminPanelForPlayer(player, targetId);
    }

    /**
     * Renames the POI behind a gym. Only the POI's requester or a permission-level-2 player may do
     * it. A malformed id, blank name, unknown gym or missing POI ends silently. Names are trimmed
     * and cut to 32 characters. Example: a 40-character name keeps its first 32.
     */
    public static void handleSetGymName(class_3222 player, SetGymNamePayload payload) {
        MinecraftServer server = player.field_13995;
        UUID gymId;
        try {
            gymId = UUID.fromString(payload.gymId());
        } catch (Exception e) {
            return;
        }

        String newName = payload.newName() != null ? payload.newName().trim() : "";
        if (newName.isBlank()) return;
        if (newName.length() > 32) {
            newName = newName.substring(0, 32);
        }

        java.util.Optional<GymRecord> gopt = RenmeRix.gyms().find(server, gymId);
        if (gopt.isEmpty()) return;
        
        java.util.Optional<PoiRecord> poiOpt = RenmeRix.pois().find(server, gopt.get().poiId());
        if (poiOpt.isEmpty()) return;
        PoiRecord poi = poiOpt.get();

        // Verify permissions: must be the creator of the PoI, or an OP.
        boolean isCreator = poi.requesterUuid() != null && poi.requesterUuid().equals(player.method_5667());
        if (!isCreator && !player.method_5687(2)) {
            player.method_43496(class_2561.method_43470("§cSolo el creador del gimnasio o un administrador pueden renombrarlo."));
            return;
        }

        // POI records are rebuilt field by field. Only the name, the update time and stateVersion
        // change; stateVersion goes up by one so the change can be seen as a new version.
        PoiRecord updated = new PoiRecord(
                poi.poiId(), poi.schemaVersion(), newName, poi.description(), poi.category(), poi.dimensionKey(),
                poi.x(), poi.y(), poi.z(), poi.interactionRadius(), poi.requesterUuid(), poi.createdAt(),
                System.currentTimeMillis(), poi.nominationStatus(), poi.reviewerUuid(), poi.decisionReason(),
                poi.decidedAt(), poi.poiType(), poi.active(), poi.stateVersion() + 1
        );
        com.renmerix.data.OdysseySavedData.get(server).putPoi(updated);

        // Update the gym block entity in the world
        for (class_3218 world : server.method_3738()) {
            if (world.method_27983().method_29177().toString().equals(poi.dimensionKey())) {
                class_2338 pos = class_2338.method_49637(poi.x(), poi.y(), poi.z());
                if (world.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
                    gymEntity.setGymName(newName);
                    gymEntity.method_5431();
                    world.method_8413(pos, world.method_8320(pos), world.method_8320(pos), 3);
                }
            }
        }

        player.method_43496(class_2561.method_43470("§a§l[Odyssey] §a¡Nombre del Gimnasio actualizado a: §6" + newName + "§a!"));
        player.method_17356(class_3417.field_14709, class_3419.field_15248, 0.8f, 1.2f);
    }

    /**
     * Returns the gym block entity for a gym id only when its POI position is loaded in the POI's
     * world, and it never searches nearby positions. A null id, unknown gym, missing POI, unknown
     * dimension or unloaded position all give null.
     */
    private static OdysseyGymBlockEntity findSelectedGymBlockEntity(class_3222 player, UUID gymId) {
        if (gymId == null) return null;
        GymRecord g = RenmeRix.gyms().find(player.field_13995, gymId).orElse(null);
        if (g == null) return null;
        PoiRecord p = RenmeRix.pois().find(player.field_13995, g.poiId()).orElse(null);
        if (p == null) return null;
        for (class_3218 w : player.field_13995.method_3738()) {
            if (w.method_27983().method_29177().toString().equals(p.dimensionKey())) {
                class_2338 pos = class_2338.method_49637(p.x(), p.y(), p.z());
                if (!w.method_22340(pos)) return null;
                return w.method_8321(pos) instanceof OdysseyGymBlockEntity gym ? gym : null;
            }
        }
        return null;
    }

    /**
     * Every inventory slot is checked and any TeamBadgeItem stack removed. Trinket slots are not
     * touched, so a worn badge stays.
     */
    public static void removeOldTeamBadges(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7909() instanceof TeamBadgeItem) {
                player.method_31548().method_7378(stack);
            }
        }
    }

    /**
     * Old badges are removed first so the player keeps only one. For NONE, or any team without a
     * badge item, the result is the empty stack: old badges are still removed, but nothing is
     * given and no message is sent.
     */
    public static void giveTeamBadge(class_3222 player, TeamId team) {
        removeOldTeamBadges(player);
        class_1799 badge = switch (team) {
            case MYSTIC -> new class_1799(OdysseyItems.MYSTIC_BADGE);
            case VALOR -> new class_1799(OdysseyItems.VALOR_BADGE);
            case INSTINCT -> new class_1799(OdysseyItems.INSTINCT_BADGE);
            default -> class_1799.field_8037;
        };

        if (!badge.method_7960()) {
            if (!player.method_31548().method_7394(badge)) {
                player.method_7328(badge, false);
            }
            player.method_43496(class_2561.method_43470("§6¡Has recibido tu Insignia del Equipo " + team.displayName() + "! Puedes equipártela en tus accesorios (Curios / Trinkets)."));
        }
    }

    /**
     * Finds a team from a carried or worn badge. Inventory slots are scanned in order, and the
     * first slot with a badge decides, so a player carrying two different badges gets the one in
     * the earlier slot. Only if no inventory badge exists are equipped trinkets checked.
     */
    public static TeamId detectTeamFromPlayer(class_3222 player) {
        if (player == null) return TeamId.NONE;
        
        // 1. Check standard player inventory slots (physical badges or held items)
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_31574(OdysseyItems.MYSTIC_BADGE)) return TeamId.MYSTIC;
            if (stack.method_31574(OdysseyItems.VALOR_BADGE)) return TeamId.VALOR;
            if (stack.method_31574(OdysseyItems.INSTINCT_BADGE)) return TeamId.INSTINCT;
        }

        // 2. Dynamically check Trinkets inventory if the 'trinkets' mod is active
        try {
            // Trinkets is an optional mod, so its API is reached through reflection.
            // getTrinketComponent gives an Optional component, getAllEquipped a list of pairs, and
            // getB the pair's item stack. Any reflection or cast failure is swallowed, and the
            // method falls through to NONE.
            if (net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("trinkets")) {
                Class<?> tApiClass = Class.forName("dev.emi.trinkets.api.TrinketsApi");
                java.lang.reflect.Method getTComponent = tApiClass.getMethod("getTrinketComponent", class_1309.class);
                Optional<?> optionalComponent = (Optional<?>) getTComponent.invoke(null, player);
                if (optionalComponent != null && optionalComponent.isPresent()) {
                    Object trinketComponent = optionalComponent.get();
                    java.lang.reflect.Method getAllEquipped = trinketComponent.getClass().getMethod("getAllEquipped");
                    java.util.List<?> equippedPairs = (java.util.List<?>) getAllEquipped.invoke(trinketComponent);
                    for (Object pair : equippedPairs) {
                        java.lang.reflect.Method getB = pair.getClass().getMethod("getB");
                        class_1799 eq = (class_1799) getB.invoke(pair);
                        if (eq != null && !eq.method_7960()) {
                            if (eq.method_31574(OdysseyItems.MYSTIC_BADGE)) return TeamId.MYSTIC;
                            if (eq.method_31574(OdysseyItems.VALOR_BADGE)) return TeamId.VALOR;
                            if (eq.method_31574(OdysseyItems.INSTINCT_BADGE)) return TeamId.INSTINCT;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {}
        return TeamId.NONE;
    }
}
