package com.mivetix.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.command.CommandManager;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.core.cosmetics.CosmeticRegistry;
import com.mivetix.core.profile.ProfileManager;
import com.mivetix.core.social.friends.FriendService;
import com.mivetix.core.social.guilds.GuildService;
import com.mivetix.core.social.parties.PartyService;
import com.mivetix.core.social.presence.PresenceService;
import com.mivetix.core.social.voice.VoiceService;
import com.mivetix.mod.adapter.ChatAdapter;
import com.mivetix.mod.adapter.InventoryAdapter;
import com.mivetix.mod.adapter.PlayerAdapter;
import com.mivetix.mod.adapter.WorldAdapter;
import com.mivetix.mod.feature.command.CoreCommandBridge;
import com.mivetix.mod.feature.fullbright.NightVisionFeature;
import com.mivetix.mod.feature.pvp.AntiAfk;
import com.mivetix.mod.feature.pvp.AutoSprint;
import com.mivetix.mod.feature.replay.ReplayManager;
import com.mivetix.mod.feature.social.FriendAlerts;
import com.mivetix.mod.feature.survival.AutoEat;
import com.mivetix.mod.feature.waypoints.DeathWaypoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_746;

/**
 * Service container built once by {@link MiveTixMod}: the game adapters, the core command
 * manager with its chat bridge, and the local social, cosmetic and profile services.
 *
 * <p>The social and cosmetic services keep their data in memory for this run; nothing is sent
 * over the network. Every getter returns null until {@link #initialize()} has run.
 */
@Environment(EnvType.CLIENT)
public class MiveTixBootstrap {

    private static final Logger log = LoggerFactory.getLogger(MiveTixBootstrap.class);

    /** The instance MiveTixMod created; MacroService reaches it through {@link #get()}. */
    private static volatile MiveTixBootstrap instance;

    /** Play time is counted from construction, which happens during client start-up. */
    private final long startTimeMs = System.currentTimeMillis();
    private volatile boolean initialized = false;

    private ChatAdapter chatAdapter;
    private PlayerAdapter player;
    private WorldAdapter world;
    private InventoryAdapter inventory;

    private CommandManager commandManager;
    private CoreCommandBridge commandBridge;

    private FriendService friends;
    private PresenceService presence;
    private GuildService guilds;
    private PartyService parties;
    private VoiceService voice;

    private CosmeticRegistry cosmeticRegistry;
    private CosmeticManager cosmetics;
    private ProfileManager profiles;

    public MiveTixBootstrap() {
        instance = this;
    }

    /** The bootstrap MiveTixMod created, or null before client start-up. */
    public static MiveTixBootstrap get() {
        return instance;
    }

    public void initialize() {
        chatAdapter = new ChatAdapter();
        player = new PlayerAdapter();
        world = new WorldAdapter();
        inventory = new InventoryAdapter();

        friends = new FriendService();
        // A user counts as online while listed in the current server's player list.
        presence = new PresenceService(MiveTixBootstrap::onlinePlayerNames);
        guilds = new GuildService();
        parties = new PartyService();
        voice = new VoiceService();

        cosmeticRegistry = new CosmeticRegistry();
        // The marketplace keys ownership by the player name, or "local" before a player exists.
        cosmetics = new CosmeticManager(cosmeticRegistry, () -> {
            String name = player.getUsername();
            return name == null || "unknown".equals(name) ? "local" : name;
        });
        profiles = new ProfileManager();

        // The command layer is wired last; a failure there leaves the other services usable and
        // only commandManager()/commandBridge() null.
        try {
            commandManager = new CommandManager();
            commandBridge = new CoreCommandBridge(commandManager, chatAdapter, () -> MiveTixMod.MOD_VERSION);
            commandBridge.installChatHook();
        } catch (Throwable t) {
            log.error("Command bridge unavailable: {}", t.toString(), t);
        }

        initialized = true;
        log.info("MiveTix bootstrap initialized");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Called on every client tick while initialized: each feature checks its own toggle and the player. */
    public void onTick() {
        class_310 mc = class_310.method_1551();
        NightVisionFeature.onClientTick();
        AutoSprint.clientTick(mc);
        AntiAfk.clientTick(mc);
        AutoEat.clientTick(mc);
        DeathWaypoint.clientTick(mc);
        FriendAlerts.clientTick(mc);
        ReplayManager replay = ReplayManager.get();
        if (replay.isRecording() && mc != null && mc.field_1724 != null) {
            class_746 p = mc.field_1724;
            replay.recordFrame(p.method_23317(), p.method_23318(), p.method_23321(), p.method_36454(), p.method_36455());
        }
    }

    /** Milliseconds since the bootstrap was created. */
    public long getUptimeMs() {
        return System.currentTimeMillis() - startTimeMs;
    }

    public ChatAdapter chatAdapter() { return chatAdapter; }
    public PlayerAdapter player() { return player; }
    public WorldAdapter world() { return world; }
    public InventoryAdapter inventory() { return inventory; }

    public CommandManager commandManager() { return commandManager; }
    public CoreCommandBridge commandBridge() { return commandBridge; }

    public FriendService friends() { return friends; }
    /** Requests are handled by the same service that holds the friend list. */
    public FriendService friendRequests() { return friends; }
    public PresenceService presence() { return presence; }
    public GuildService guilds() { return guilds; }
    public PartyService parties() { return parties; }
    public VoiceService voice() { return voice; }

    /** The marketplace buys and equips through the cosmetic manager. */
    public CosmeticManager marketplace() { return cosmetics; }
    public CosmeticManager cosmetics() { return cosmetics; }
    public CosmeticRegistry cosmeticRegistry() { return cosmeticRegistry; }
    public ProfileManager profiles() { return profiles; }

    /** Names in the connected server's player list; empty when not connected. */
    private static Collection<String> onlinePlayerNames() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.method_1562() == null) return List.of();
        List<String> names = new ArrayList<>();
        for (class_640 info : mc.method_1562().method_2880()) {
            if (info.method_2966() != null) names.add(info.method_2966().name());
        }
        return names;
    }
}
