/*
 * JUnit tests drive the static Jaltenix API on a fresh data directory per test and read results
 * from the app event bus and the message getters. Before each test, restart stops any running
 * instance, starts on dir, keeps the settings event, drains queued contact events and loads
 * profiles with password pw. Tests call restart again partway through to check that state survives
 * on disk.
 */
package jaltenix;

import static jaltenix.Jaltenix.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.Base64;
import org.junit.*;
import org.junit.rules.Timeout;

public class JaltenixTest {
    @Rule public Timeout timeout = Timeout.seconds(20);
    String dir = "target/data/" + System.nanoTime(), settings;

    // next skips app events until one holds every text in want.
    static String next(String... want) {
        String e = getAppBusEvent();
        // Any missing text fetches a fresh event and recurses, so each skipped event adds a stack
        // frame, and a search that never matches ends only at the 20 second timeout.
        for (String w : want) if (!e.contains(w)) return next(want);
        return e;
    }

    static String profile(String nick) {
        createProfile(nick, "pw");
        // Keeps characters 43 to 98 of the matching event, 56 characters in all, which is the
        // shape the first test checks with its regex.
        return next(nick).substring(43, 99);
    }

    @Before public void restart() {
        shutdownJaltenix();
        // Returns 0 here because the instance was just shut down; a second start while it is
        // running returns 1, as the first test checks.
        assertEquals(0, startJaltenix(dir, "stubs/tor"));
        settings = next("UpdateGlobalSettings");
        next("\"100\"");
        while (!contactEvents().isEmpty());
        loadProfiles("pw");
    }

    @After public void tearDown() { shutdownJaltenix(); }

    @Test public void profilesTorAndSettingsComeBack() {
        assertEquals(1, startJaltenix(dir, "stubs/tor"));
        resetTor();
        next("\"100\"");
        sendAppEvent("{\"EventType\":\"UpdateGlobalSettings\",\"Data\":{\"Data\":\"dark\"}}");
        String amy = profile("Amy");
        assertTrue(amy.matches("[a-z2-7]{55}d"));
        createProfile("Bob", "other");
        sendProfileEvent(amy, "{\"EventType\":\"SetAttribute\",\"Data\":{\"Key\":\"Name\",\"Data\":\"Ada\"}}");
        reconnectJaltenixForeground();
        next(amy, "Ada");
        // This uses the wrong password, so the profile must survive, and Ada still appears after
        // the restart below.
        deleteProfile(amy, "bad");
        restart();
        assertTrue(settings.contains("dark"));
        createProfile("Cid", "pw");
        assertTrue(next("NewPeer").contains("Ada") && next("NewPeer").contains("Cid"));
        deleteProfile(amy, "pw");
        next("PeerDeleted", amy);
        assertFalse(new File(dir, "profiles/" + amy).exists());
        shutdownJaltenix();
        startJaltenix(dir, "stubs/none");
        // Starting with another tor path must report "-1" where the normal start reported "100".
        next("\"-1\"");
    }

    @Test public void messagesReachContactsUntilBlocked() {
        String al = profile("Al"), bo = profile("Bo");
        importBundle(al, bo);
        sendProfileEvent(al, "{\"EventType\":\"SetAttribute\",\"Data\":{\"Key\":\"ImagePath\",\"Data\":\"al.png\"}}");
        sendMessage(al, bo, "hi");
        next("NewMessageFromPeer", bo, al, "hi");
        acceptContact(bo, al);
        blockContact(bo, al);
        // Three successive reads must show the contact moving from unknown to approved to blocked,
        // in that order.
        assertTrue((contactEvents() + contactEvents() + contactEvents()).matches(".*unknown.*approved.*blocked.*"));
        sendMessage(al, bo, "hey");
        updateMessageFlags(bo, al, 0, 3);
        restart();
        String m = getMessage(bo, al, 0);
        // Index 1 is hey, sent after the block, and it must be stored with an empty message.
        assertTrue(m.contains("\"Flags\":3,") && m.contains("al.png") && getMessage(bo, al, 1).contains("\"Message\":\"\""));
        // Piece 17 of the message, split on quotes, is passed as its content hash.
        assertTrue(getMessagesByContentHash(bo, al, m.split("\"")[17]).startsWith("[{\"LocalIndex\":0,"));
        rejectInvite(bo, al);
        leaveConversation(al, bo);
        sendMessage(bo, al, "back");
        rejectInvite(al, bo);
        assertTrue(getMessage(al, bo, 0).contains("\"Message\":\"\"") && getMessage(bo, al, 0).contains("hi"));
    }

    @Test public void groupsTakeInvitedMembers() {
        String ed = profile("Ed"), fa = profile("Fa");
        importBundle(ed, fa);
        createGroup(ed, "server", "club");
        String g = next("NewGroup").substring(43, 75);
        setGroupAttribute(ed, g, "name", "band");
        sendInvitation(ed, fa, g);
        String invite = "group:" + Base64.getEncoder().encodeToString(("{\"GroupID\":\"" + g + "\",\"Server\":\"server\",\"Name\":\"band\"}").getBytes());
        // The invitation is stored as escaped JSON inside the message text, so its quotes appear
        // as backslash-quote.
        assertTrue(getMessage(fa, ed, 0).contains("{\\\"o\\\":101,\\\"d\\\":\\\"" + invite));
        importBundle(fa, "group:x");
        next("error");
        importBundle(fa, invite);
        sendMessage(fa, g, "yo");
        next("NewMessageFromPeer", ed, g, "yo");
        leaveGroup(fa, g);
        assertTrue(getMessage(fa, g, 0).contains("\"Message\":\"\""));
    }

    @Test public void valueTypesKeepTheirFieldsInGo() {
        Profile p = new Profile();
        p.setName("Dan");
        assertEquals("Profile{Name:Dan,Onion:,ImagePath:,}", p.toString());
    }
}
