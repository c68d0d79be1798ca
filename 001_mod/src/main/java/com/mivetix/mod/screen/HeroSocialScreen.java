/*
 * Renders a four-tab social hub (friends, guilds, parties, voice) and turns button presses into
 * calls on the social services held by the mod bootstrap. Each rebuild of the screen's widgets
 * recreates the tab bar, a close button, a name field and the action buttons for the active tab,
 * with labels taken from current state. Rendering reads the service lists every frame, draws
 * selectable rows through drawRow, and records each row's y position so a mouse click can be
 * mapped back to a row index. That index, selectedRow, is what the action methods use to pick
 * their target; on the Friends tab, pending requests come first and accepted friends follow. After
 * an action changes state, the method sets the header status text, raises a notification and
 * rebuilds the widgets. The friend list is also requested from the web service once, when the
 * screen is constructed.
 */
package com.mivetix.mod.screen;

import com.mivetix.core.social.friends.FriendRecord;
import com.mivetix.core.social.guilds.GuildRecord;
import com.mivetix.core.social.guilds.GuildVisibility;
import com.mivetix.core.social.parties.Party;
import com.mivetix.core.social.parties.PartyMember;
import com.mivetix.core.social.parties.PartyRole;
import com.mivetix.core.social.voice.VoiceParticipant;
import com.mivetix.core.social.voice.VoiceSession;
import com.mivetix.mod.DrawStringCompat;
import com.mivetix.mod.MiveTixBootstrap;
import com.mivetix.mod.MiveTixMod;
import com.mivetix.mod.json.Json;
import com.mivetix.mod.screen.compat.InputCompatScreen;
import com.mivetix.mod.web.AccountService;
import com.mivetix.mod.web.WebApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Social hub covering the social backends in one screen:
 * Friends, Guilds, Parties and Voice. Each tab is wired to the services
 * from {@link MiveTixBootstrap}:
 * <ul>
 *   <li><b>Friends</b> – send/accept requests, remove friends, online dot.</li>
 *   <li><b>Guilds</b> – create guilds, join/leave by selection.</li>
 *   <li><b>Parties</b> – create parties, invite/kick players, leave.</li>
 *   <li><b>Voice</b> – join/leave the general channel, mute toggle and a
 *       volume setting.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class HeroSocialScreen extends InputCompatScreen {

    /**
     * The array order sets each tab button's x position. Because activeTab is compared as a string
     * in every switch, each name here must match the case labels exactly.
     */
    private static final String[] TABS = {"Friends", "Guilds", "Parties", "Voice"};
    /**
     * Y coordinate of the first list line. onPress also uses it as the top edge of the clickable
     * list area.
     */
    private static final int LIST_TOP = 40;
    /**
     * Vertical step between list lines, in pixels. It is also the height drawRow uses for a row's
     * hit box and highlight.
     */
    private static final int ROW_H = 12;
    /**
     * Name of the single channel that joinVoice looks up, or creates if it does not exist.
     */
    private static final String VOICE_CHANNEL = "general";

    /**
     * Starts on the first tab. It is changed only by the tab buttons, which then rebuild the
     * widgets.
     */
    private String activeTab = TABS[0];
    /**
     * A new, empty field is created on every rebuild, so any typed text is cleared whenever an
     * action rebuilds the screen.
     */
    private net.minecraft.class_342 nameInput;
    /**
     * Index into the active tab's selectable rows, or -1 when nothing is selected. Switching tabs
     * resets it, because the same index refers to a different list on each tab.
     */
    private int selectedRow = -1;
    /** Top y of each selectable row, in row-index order, as the last frame drew them. */
    private final List<Integer> rowYs = new java.util.ArrayList<>();
    /**
     * Result of the last action, appended to the header line. An empty string hides that part of
     * the header.
     */
    private String status = "";
    // Voice state
    private String voiceSessionId;
    /**
     * Local copy of the mute state, used for the button label and the microphone line. toggleMute
     * pushes each change to the session.
     */
    private boolean muted;
    /**
     * Kept between 0 and 100 by adjustVolume, which moves it in steps of 10. The value is only
     * displayed on the Voice tab.
     */
    private int volume = 80;

    /**
     * The friend fetch starts before the first init. Its results arrive later, but the Friends tab
     * reads the service every frame, so they appear without a rebuild.
     */
    public HeroSocialScreen() {
        super(net.minecraft.class_2561.method_43470("Social Hub"));
        loadFriends();
    }

    /**
     * Signed in, the friend list and incoming requests come from the web service
     * (GET /account/friends, entries with id, username, displayName and status) and are merged
     * into the friend service, which the Friends tab reads every frame. Signed out, or when the
     * call fails, the local list stays as it is.
     */
    @SuppressWarnings("unchecked")
    private void loadFriends() {
        MiveTixBootstrap b = bootstrap();
        // Returns before sending any request when there is no bootstrap, no friend service, or no
        // signed-in account.
        if (b == null || b.friends() == null || !AccountService.get().isLoggedIn()) return;
        WebApi.get().friends().thenAccept(res -> {
            // An unsuccessful response leaves the friend service unchanged.
            if (!res.ok()) return;
            List<FriendRecord> records = new ArrayList<>();
            for (Object item : res.list("friends")) {
                // Entries that are not JSON objects are skipped rather than failing the whole
                // list.
                if (!(item instanceof Map)) continue;
                Map<String, Object> f = (Map<String, Object>) item;
                String name = Json.getString(f, "username", "");
                // The id and display name both fall back to the username. The status is
                // upper-cased in the root locale so it matches an enum constant name, and a
                // missing status is read as "accepted".
                records.add(new FriendRecord(Json.getString(f, "id", name), name, Json.getString(f, "displayName", name),
                        FriendRecord.Status.valueOf(Json.getString(f, "status", "accepted").toUpperCase(Locale.ROOT))));
            }
            // The service is updated once, after every entry has been parsed.
            b.friends().merge(records);
        });
    }

    /**
     * Runs when the screen opens and on every rebuild. All widgets are created from the current
     * activeTab and muted values, which is why actions rebuild after changing them.
     */
    @Override
    protected void method_25426() {
        var mc = net.minecraft.class_310.method_1551();
        // Buttons are 66 px wide and placed every 70 px, leaving 4 px between them. The active tab
        // is drawn green and the others grey.
        for (int i = 0; i < TABS.length; i++) {
            String tab = TABS[i];
            boolean active = tab.equals(activeTab);
            // Switching tabs clears the selection and rebuilds, so the tab colours and the action
            // row follow the new tab.
            method_37063(net.minecraft.class_4185.method_46430(
                    net.minecraft.class_2561.method_43470((active ? "§a" : "§8") + tab),
                    b -> { activeTab = tab; selectedRow = -1; method_41843(); }
            ).method_46433(10 + i * 70, 10).method_46437(66, 18).method_46431());
        }
        method_37063(net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43470("Close"),
                b -> com.mivetix.mod.compat.McCompat.setScreen(mc, null)
        ).method_46433(this.field_22789 - 60, 5).method_46437(50, 20).method_46431());

        // The field sits 38 px above the bottom edge, below the action buttons. It is 140 px wide,
        // so it ends at x 150.
        nameInput = new net.minecraft.class_342(mc.field_1772, 10, this.field_22790 - 38, 140, 18,
                net.minecraft.class_2561.method_43470("Name..."));
        // Input is limited to 24 characters.
        nameInput.method_1880(24);
        method_37063(nameInput);

        // The action buttons are 20 px high and sit 62 px above the bottom, ending 4 px above the
        // name field.
        int by = this.field_22790 - 62;
        switch (activeTab) {
            case "Friends" -> {
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§a+ Add"), b -> addFriend()
                ).method_46433(10, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§eAccept"), b -> acceptPending()
                ).method_46433(74, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§cRemove"), b -> removeFriend()
                ).method_46433(138, by).method_46437(60, 20).method_46431());
            }
            case "Guilds" -> {
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§aCreate"), b -> createGuild()
                ).method_46433(10, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§eJoin"), b -> joinGuild()
                ).method_46433(74, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§cLeave"), b -> leaveGuild()
                ).method_46433(138, by).method_46437(60, 20).method_46431());
            }
            case "Parties" -> {
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§aCreate"), b -> createParty()
                ).method_46433(10, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§eInvite"), b -> inviteToParty()
                ).method_46433(74, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§cKick"), b -> kickFromParty()
                ).method_46433(138, by).method_46437(60, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("Leave"), b -> leaveParty()
                ).method_46433(202, by).method_46437(60, 20).method_46431());
            }
            case "Voice" -> {
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§aJoin"), b -> joinVoice()
                ).method_46433(10, by).method_46437(55, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§cLeave"), b -> leaveVoice()
                ).method_46433(69, by).method_46437(55, 20).method_46431());
                // The label shows the action a press will take, so it reads "Unmute" while muted.
                // toggleMute rebuilds to refresh it.
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470(muted ? "§cUnmute" : "§eMute"),
                        b -> toggleMute()
                ).method_46433(128, by).method_46437(60, 20).method_46431());
                // Each press moves the volume by 10, with clamping done in adjustVolume.
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§8Vol-"), b -> adjustVolume(-10)
                ).method_46433(192, by).method_46437(45, 20).method_46431());
                method_37063(net.minecraft.class_4185.method_46430(
                        net.minecraft.class_2561.method_43470("§8Vol+"), b -> adjustVolume(10)
                ).method_46433(241, by).method_46437(45, 20).method_46431());
            }
        }
    }

    // ─── helpers ──────────────────────────────────────────────────────────

    private MiveTixBootstrap bootstrap() { return MiveTixMod.getBootstrap(); }

    /**
     * Uses the player's UUID when it is known and non-empty, otherwise the fixed id
     * "local-player". Guild ownership, party membership and voice identity are all keyed by this
     * value.
     */
    private String userId() {
        MiveTixBootstrap b = bootstrap();
        if (b != null && b.player() != null) {
            String id = b.player().getUUID();
            if (id != null && !id.isEmpty()) return id;
        }
        return "local-player";
    }

    /**
     * An unavailable player, a null name or the literal "unknown" all fall back to "Player".
     */
    private String username() {
        MiveTixBootstrap b = bootstrap();
        if (b != null && b.player() != null) {
            String n = b.player().getUsername();
            if (n != null && !"unknown".equals(n)) return n;
        }
        return "Player";
    }

    /**
     * Returns the trimmed text, or null for a missing or blank field, so callers only need a null
     * check.
     */
    private String typedName() {
        String v = nameInput != null ? nameInput.method_1882().trim() : "";
        return v.isEmpty() ? null : v;
    }

    /**
     * This and the other list helpers below return an empty list when the bootstrap or the service
     * is missing, so rendering and input code can size and loop over them without null checks.
     */
    private List<FriendRecord> friends() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.friends() != null ? b.friends().getFriends() : List.of();
    }

    private List<FriendRecord> pendingIncoming() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.friends() != null ? b.friends().getPendingIncoming() : List.of();
    }

    /**
     * Returns false when no presence service is available, which shows every friend as offline.
     */
    private boolean isOnline(String userId) {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.presence() != null && b.presence().isOnline(userId);
    }

    private List<GuildRecord> guilds() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.guilds() != null ? b.guilds().listGuilds() : List.of();
    }

    private List<Party> parties() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.parties() != null ? b.parties().listParties() : List.of();
    }

    /**
     * Returns null until joinVoice has stored a session id, or when the voice service is missing.
     */
    private VoiceSession voiceSession() {
        MiveTixBootstrap b = bootstrap();
        return b != null && b.voice() != null && voiceSessionId != null
                ? b.voice().getSession(voiceSessionId) : null;
    }

    // ─── Friends actions ──────────────────────────────────────────────────

    private void addFriend() {
        // Service availability is checked before the typed name, so an unavailable service reports
        // an error even when the field is empty.
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        if (b == null || b.friendRequests() == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Friend system unavailable");
            return;
        }
        if (name == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Type a player name first");
            return;
        }
        // The typed name is passed as both arguments. A null result is reported as an existing
        // relationship with that player.
        FriendRecord record = b.friendRequests().sendRequest(name, name);
        if (record != null) {
            status = "Request sent to " + name;
            com.mivetix.mod.feature.notification.NotificationManager.success(
                    "Friend request sent to " + name);
        } else {
            status = "Already have a relationship with " + name;
            com.mivetix.mod.feature.notification.NotificationManager.warning(status);
        }
        // The rebuild also clears the name field.
        method_41843();
    }

    /**
     * Uses the selected row only while it falls within the pending section. Otherwise it accepts
     * the first pending request.
     */
    private void acceptPending() {
        MiveTixBootstrap b = bootstrap();
        List<FriendRecord> pending = pendingIncoming();
        if (pending.isEmpty()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("No pending friend requests");
            return;
        }
        // With 2 pending requests and 3 friends, selectedRow 1 accepts the second request, while
        // selectedRow 3 (a friend row) falls back to pending.get(0).
        FriendRecord target = selectedRow >= 0 && selectedRow < pending.size()
                ? pending.get(selectedRow) : pending.get(0);
        // When the request service is missing, nothing happens and no message is shown.
        if (b != null && b.friendRequests() != null) {
            b.friendRequests().acceptRequest(target.relationshipId());
            status = "Accepted " + target.displayName();
            com.mivetix.mod.feature.notification.NotificationManager.success(
                    "You are now friends with " + target.displayName());
            selectedRow = -1;
            method_41843();
        }
    }

    private void removeFriend() {
        MiveTixBootstrap b = bootstrap();
        List<FriendRecord> list = friends();
        // Friend rows are listed after the pending requests
        int index = selectedRow - pendingIncoming().size();
        if (index >= 0 && index < list.size()) {
            FriendRecord target = list.get(index);
            if (b != null && b.friendRequests() != null) {
                b.friendRequests().removeFriend(target.relationshipId());
                status = "Removed " + target.displayName();
                com.mivetix.mod.feature.notification.NotificationManager.info(
                        "Removed " + target.displayName() + " from friends");
                selectedRow = -1;
                method_41843();
            }
        } else {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Select a friend first");
        }
    }

    // ─── Guild actions ────────────────────────────────────────────────────

    private void createGuild() {
        // Service availability is checked before the name, as in addFriend.
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        if (b == null || b.guilds() == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Guild system unavailable");
            return;
        }
        if (name == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Type a guild name first");
            return;
        }
        // The current player becomes the owner. The description and PUBLIC visibility are fixed.
        GuildRecord guild = b.guilds().createGuild(name, "Created from the Social Hub", userId(),
                username(), GuildVisibility.PUBLIC);
        // The status line uses the name returned on the record, while the notification uses the
        // typed name.
        status = "Created guild " + guild.name();
        com.mivetix.mod.feature.notification.NotificationManager.success(
                "Guild '" + name + "' created");
        method_41843();
    }

    /**
     * The selected row indexes guilds() directly, because the Guilds tab has no header rows.
     */
    private void joinGuild() {
        MiveTixBootstrap b = bootstrap();
        List<GuildRecord> list = guilds();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Select a guild first");
            return;
        }
        if (b != null && b.guilds() != null) {
            GuildRecord guild = list.get(selectedRow);
            // A false return from addMember becomes the "Could not join" status.
            boolean joined = b.guilds().addMember(guild.guildId(), userId(), username());
            status = joined ? "Joined " + guild.name() : "Could not join " + guild.name();
            com.mivetix.mod.feature.notification.NotificationManager.info(status);
            method_41843();
        }
    }

    /**
     * For the guild's owner, leaving disbands the whole guild. Any other player is removed as a
     * member.
     */
    private void leaveGuild() {
        MiveTixBootstrap b = bootstrap();
        List<GuildRecord> list = guilds();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Select a guild first");
            return;
        }
        if (b != null && b.guilds() != null) {
            GuildRecord guild = list.get(selectedRow);
            // Ownership is judged by comparing userId() with the record's owner id, the same test
            // renderGuilds uses for its owner marker.
            if (userId().equals(guild.ownerId())) {
                b.guilds().disbandGuild(guild.guildId());
                status = "Disbanded " + guild.name();
                com.mivetix.mod.feature.notification.NotificationManager.warning(
                        "Guild '" + guild.name() + "' disbanded");
            } else {
                b.guilds().removeMember(guild.guildId(), userId());
                status = "Left " + guild.name();
                com.mivetix.mod.feature.notification.NotificationManager.info(
                        "You left guild '" + guild.name() + "'");
            }
            // The selection is cleared because the guild list may have changed, so the old index
            // could point to a different guild.
            selectedRow = -1;
            method_41843();
        }
    }

    // ─── Party actions ────────────────────────────────────────────────────

    private void createParty() {
        // Unlike the other create actions, a blank name is allowed here.
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        if (b == null || b.parties() == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Party system unavailable");
            return;
        }
        // With no typed name and no known username, the party is named "Player's Party".
        if (name == null) name = username() + "'s Party";
        Party party = b.parties().createParty(name, userId(), username());
        status = "Created party " + party.name();
        com.mivetix.mod.feature.notification.NotificationManager.success("Party '" + name + "' created");
        method_41843();
    }

    /**
     * The party selection is checked before the typed name, so both problems can never be reported
     * at once.
     */
    private void inviteToParty() {
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        List<Party> list = parties();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Select a party first");
            return;
        }
        if (name == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning(
                    "Type the player name to invite first");
            return;
        }
        if (b != null && b.parties() != null) {
            Party party = list.get(selectedRow);
            // The typed name is used as both the member id and the display name. The member is
            // added directly to the selected party as a MEMBER, stamped with the current time.
            boolean added = party.addMember(new PartyMember(name, name, PartyRole.MEMBER, false,
                    System.currentTimeMillis()));
            // Any false result from addMember is reported as the party being full.
            status = added ? "Invited " + name + " to " + party.name() : party.name() + " is full";
            com.mivetix.mod.feature.notification.NotificationManager.info(status);
            method_41843();
        }
    }

    private void kickFromParty() {
        MiveTixBootstrap b = bootstrap();
        String name = typedName();
        List<Party> list = parties();
        if (selectedRow < 0 || selectedRow >= list.size()) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Select a party first");
            return;
        }
        if (name == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning(
                    "Type the player name to kick first");
            return;
        }
        if (b != null && b.parties() != null) {
            Party party = list.get(selectedRow);
            // The return value of removeMember is not checked, so the "Kicked" status appears even
            // if no member had that name.
            party.removeMember(name);
            status = "Kicked " + name + " from " + party.name();
            com.mivetix.mod.feature.notification.NotificationManager.warning(status);
            method_41843();
        }
    }

    /**
     * Acts on the party the player belongs to, found through the service, not on the selected row.
     */
    private void leaveParty() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.parties() == null) return;
        Party myParty = b.parties().findPartyByMember(userId());
        if (myParty == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("You are not in a party");
            return;
        }
        PartyMember me = myParty.getMember(userId());
        // A player missing from their own party's member list is treated as a non-leader.
        boolean iAmLeader = me != null && me.role() == PartyRole.LEADER;
        if (iAmLeader) {
            // A leader leaving disbands the party for everyone. Other members are removed only
            // from this party object.
            b.parties().disbandParty(myParty.id());
            status = "Disbanded party " + myParty.name();
            com.mivetix.mod.feature.notification.NotificationManager.warning(status);
        } else {
            myParty.removeMember(userId());
            status = "Left party " + myParty.name();
            com.mivetix.mod.feature.notification.NotificationManager.info(status);
        }
        method_41843();
    }

    // ─── Voice actions ────────────────────────────────────────────────────

    private void joinVoice() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) {
            com.mivetix.mod.feature.notification.NotificationManager.error("Voice system unavailable");
            return;
        }
        // The first join creates the channel's session. Later joins reuse the session found by
        // channel name.
        VoiceSession session = b.voice().findSessionByChannel(VOICE_CHANNEL);
        if (session == null) session = b.voice().createSession(VOICE_CHANNEL);
        voiceSessionId = session.sessionId();
        // A false result is reported as already being in the channel. The session id is kept in
        // either case.
        boolean joined = b.voice().joinSession(voiceSessionId, userId(), username());
        // Only the local flag is reset, so the button and microphone line show "Live" after
        // joining.
        muted = false;
        status = joined ? "Joined voice channel '" + VOICE_CHANNEL + "'" : "Already in voice channel '" + VOICE_CHANNEL + "'";
        com.mivetix.mod.feature.notification.NotificationManager.info(status);
        method_41843();
    }

    /**
     * Without a stored session id there is nothing to leave, so only a warning is shown.
     */
    private void leaveVoice() {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null || voiceSessionId == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("You are not in voice");
            return;
        }
        b.voice().leaveSession(voiceSessionId, userId());
        // Clearing the id makes voiceSession() return null, so the Voice tab shows "Not connected"
        // and toggleMute asks the player to join first.
        voiceSessionId = null;
        muted = false;
        status = "Left voice";
        com.mivetix.mod.feature.notification.NotificationManager.info("Left voice chat");
        method_41843();
    }

    private void toggleMute() {
        VoiceSession session = voiceSession();
        if (session == null) {
            com.mivetix.mod.feature.notification.NotificationManager.warning("Join voice first");
            return;
        }
        // The local flag is flipped first, and the session call then follows its new value.
        muted = !muted;
        if (muted) {
            session.muteParticipant(userId());
        } else {
            session.unmuteParticipant(userId());
        }
        status = muted ? "Microphone muted" : "Microphone unmuted";
        com.mivetix.mod.feature.notification.NotificationManager.info(status);
        method_41843();
    }

    /**
     * The new value is clamped to 0..100. From 80, two presses of Vol+ give 90 and then 100, and
     * further presses stay at 100.
     */
    private void adjustVolume(int delta) {
        volume = Math.max(0, Math.min(100, volume + delta));
        status = "Voice volume: " + volume + "%";
        method_41843();
    }

    // ─── input & rendering ────────────────────────────────────────────────

    @Override
    protected void onPress(double mouseX, double mouseY, int button) {
        // Only button 0 (usually the left mouse button) is handled.
        if (button != 0) return;
        // Ignores clicks above the list and clicks in the bottom 70 px, where the buttons and name
        // field are. With a height of 240, only y values from 40 up to 169 are tested.
        if (mouseY < LIST_TOP || mouseY >= this.field_22790 - 70) return;
        // The click is matched against the rows drawn last frame, so section headers, "None"
        // placeholders and gaps select nothing.
        int row = -1;
        // Each recorded row covers [y, y + 12). Rows are 12 px apart and never overlap, so at most
        // one row can match.
        for (int i = 0; i < rowYs.size(); i++) if (mouseY >= rowYs.get(i) && mouseY < rowYs.get(i) + ROW_H) row = i;
        // Counts the selectable rows for the active tab. Friends counts pending requests and
        // friends together, matching the row order renderFriends uses.
        int count = switch (activeTab) {
            case "Friends" -> friends().size() + pendingIncoming().size();
            case "Guilds" -> guilds().size();
            case "Parties" -> parties().size();
            case "Voice" -> voiceSession() != null ? voiceSession().getParticipants().size() : 0;
            default -> 0;
        };
        // A click that misses every row keeps the current selection rather than clearing it.
        if (row >= 0 && row < count) selectedRow = row;
    }

    /**
     * Scrolling up moves the selection up, stopping at 0. Scrolling down moves it down, and the
     * result is then clamped to the list.
     */
    @Override
    protected void onScroll(double mouseX, double mouseY, double amount) {
        if (amount > 0 && selectedRow > 0) selectedRow--;
        else if (amount < 0) selectedRow++;
        int count = switch (activeTab) {
            case "Friends" -> friends().size() + pendingIncoming().size();
            case "Guilds" -> guilds().size();
            case "Parties" -> parties().size();
            case "Voice" -> voiceSession() != null ? voiceSession().getParticipants().size() : 0;
            default -> 0;
        };
        // With 3 rows, scrolling down from row 2 gives 3, which is clamped back to 2. On an empty
        // list the result is 0, which the action methods' own bounds checks reject.
        selectedRow = Math.max(0, Math.min(selectedRow, count - 1));
    }

    @Override
    public void renderHero(net.minecraft.class_332 gui, int mouseX, int mouseY, float delta) {
        // The parent's rendering runs first, so the panels and text below are drawn on top of it.
        renderSuperHero(gui, mouseX, mouseY, delta);
        var font = net.minecraft.class_310.method_1551().field_1772;
        // Draws a 30 px header bar and fills the rest of the screen with the body colour.
        gui.method_25294(0, 0, this.field_22789, 30, 0xFF0A0A0F);
        gui.method_25294(0, 30, this.field_22789, this.field_22790, 0xFF1A1A2E);
        DrawStringCompat.draw(gui, font, "§l§dMiveTix", 10, 6, 0xFF7C3AED);
        DrawStringCompat.draw(gui, font, "§7Social Hub · " + activeTab + (status.isEmpty() ? "" : " · " + status),
                10, 16, 0xFF6B7280);

        int y = LIST_TOP;
        // Clearing the list first means rowYs holds only the rows drawn this frame, in the index
        // order that onPress relies on.
        rowYs.clear();
        switch (activeTab) {
            case "Friends" -> renderFriends(gui, font, y);
            case "Guilds" -> renderGuilds(gui, font, y);
            case "Parties" -> renderParties(gui, font, y);
            case "Voice" -> renderVoice(gui, font, y);
            default -> {}
        }

        // Draws a label to the right of the name field, which ends at x 150.
        if (nameInput != null) {
            DrawStringCompat.draw(gui, font, "§8Name:", 155, this.field_22790 - 34, 0xFF6B7280);
        }
    }

    /**
     * Layout from LIST_TOP (40): the header at 40, pending rows or "None" from 52, then a 4 px
     * gap, the Friends header, and the friend rows. Only request and friend rows go through
     * drawRow, so headers and placeholders cannot be selected.
     */
    private void renderFriends(net.minecraft.class_332 gui, net.minecraft.class_327 font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.friends() == null) {
            DrawStringCompat.draw(gui, font, "§cFriend system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        DrawStringCompat.draw(gui, font, "§6Pending Requests", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        List<FriendRecord> pending = pendingIncoming();
        if (pending.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8None", 14, y, 0xFF6B7280);
            y += ROW_H;
        }
        for (FriendRecord f : pending) {
            // A request is highlighted by its position in the pending list, which gives the same
            // index that acceptPending reads.
            drawRow(gui, font, 10, y, "§e" + f.displayName() + " §8(pending)", pending.indexOf(f) == selectedRow);
            y += ROW_H;
        }
        // Adds extra space between the two sections. onPress ignores it because no row is recorded
        // there.
        y += 4;
        DrawStringCompat.draw(gui, font, "§6Friends", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        List<FriendRecord> list = friends();
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8No friends yet · add one below", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            FriendRecord f = list.get(i);
            boolean online = isOnline(f.userId());
            drawRow(gui, font, 10, y, (online ? "§a● " : "§8● ") + "§f" + f.displayName()
                    + "§7 · " + (online ? "Online" : "Offline"), pending.size() + i == selectedRow);
            y += ROW_H;
        }
    }

    private void renderGuilds(net.minecraft.class_332 gui, net.minecraft.class_327 font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.guilds() == null) {
            DrawStringCompat.draw(gui, font, "§cGuild system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        List<GuildRecord> list = guilds();
        DrawStringCompat.draw(gui, font, "§6Guilds (" + list.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8No guilds yet · type a name and press Create", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            GuildRecord g = list.get(i);
            // A guild is marked as owned when the current userId() matches its owner id.
            boolean owner = userId().equals(g.ownerId());
            // The member count is requested from the service for each guild on every frame.
            drawRow(gui, font, 10, y, (owner ? "§6* " : "§7- ") + "§f" + g.name()
                    + "§8 · " + b.guilds().memberCount(g.guildId()) + " members"
                    + (owner ? " §6(owner)" : ""), i == selectedRow);
            y += ROW_H;
        }
    }

    private void renderParties(net.minecraft.class_332 gui, net.minecraft.class_327 font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.parties() == null) {
            DrawStringCompat.draw(gui, font, "§cParty system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        List<Party> list = parties();
        DrawStringCompat.draw(gui, font, "§6Parties (" + list.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (list.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8No parties yet · type a name and press Create", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < list.size(); i++) {
            Party p = list.get(i);
            // A party counts as "yours" when the current userId() is found among its members.
            boolean mine = p.getMember(userId()) != null;
            drawRow(gui, font, 10, y, (mine ? "§b* " : "§7- ") + "§f" + p.name()
                    + "§8 · " + p.memberCount() + "/" + p.maxMembers() + " members"
                    + (mine ? " §b(yours)" : ""), i == selectedRow);
            y += ROW_H;
        }
    }

    /**
     * Layout: the connection line at 40, the microphone and volume line at 52, a blank line, the
     * participants header at 76, and participant rows from 88. Only participant rows are recorded
     * as selectable.
     */
    private void renderVoice(net.minecraft.class_332 gui, net.minecraft.class_327 font, int y) {
        MiveTixBootstrap b = bootstrap();
        if (b == null || b.voice() == null) {
            DrawStringCompat.draw(gui, font, "§cVoice system unavailable", 10, y, 0xFFEF4444);
            return;
        }
        VoiceSession session = voiceSession();
        DrawStringCompat.draw(gui, font, "§6Voice · "
                + (session != null ? "§aConnected to '" + session.channelId() + "'" : "§8Not connected"),
                10, y, 0xFFB0B0C0);
        y += ROW_H;
        DrawStringCompat.draw(gui, font, "§7Microphone: " + (muted ? "§cMUTED" : "§aLive")
                + "§7 · Volume: §f" + volume + "%", 10, y, 0xFF9CA3AF);
        y += ROW_H * 2;
        // When not connected, the participant list is empty, so the count reads 0 and the "press
        // Join" hint is shown.
        List<VoiceParticipant> participants = session != null ? session.getParticipants() : List.of();
        DrawStringCompat.draw(gui, font, "§6Participants (" + participants.size() + ")", 10, y, 0xFFB0B0C0);
        y += ROW_H;
        if (participants.isEmpty()) {
            DrawStringCompat.draw(gui, font, "§8Nobody in voice · press Join", 14, y, 0xFF6B7280);
        }
        for (int i = 0; i < participants.size(); i++) {
            VoiceParticipant p = participants.get(i);
            drawRow(gui, font, 10, y, (p.muted() ? "§c[M] " : "§a[V] ") + "§f" + p.displayName()
                    + (p.userId().equals(userId()) ? "§b (you)" : ""), i == selectedRow);
            y += ROW_H;
        }
    }

    /**
     * Every selectable row is drawn through this method, so it is the only place that adds to
     * rowYs.
     */
    private void drawRow(net.minecraft.class_332 gui, net.minecraft.class_327 font, int x, int y, String text, boolean selected) {
        // The y value is recorded before drawing, so the recorded position always matches the
        // row's text.
        rowYs.add(y);
        if (selected) {
            // The highlight runs from 2 px left of the text to 10 px from the right edge, and
            // covers y - 1 to y + 10.
            gui.method_25294(x - 2, y - 1, this.field_22789 - 10, y + ROW_H - 2, 0xFF252545);
        }
        DrawStringCompat.draw(gui, font, text, x, y, 0xFFFFFFFF);
    }
}
