/*
 * Pins the file formats and the rules around them without any screen: the access log and whitelist
 * text files, the comparison of network traffic, the trial stamps and the settings byte file. Each
 * test writes a file through AppHost, lets the class under test read or write it, and reads the
 * result back.
 */
package kvd.antispy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Milliseconds in a day, used to age the trial stamps.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void accessInfoReadsCountsAndTimesNewestFirstAndWritesThemBack() throws Exception {
        // Each line is [KIND]package{count}(time); the GPS line carries no numbers.
        AppHost.writeFile(AccessInfo.path, "[CAM]com.example.old{2}(1000)\n[MIC]com.example.talk{1}(3000)\n"
                + "[CAM]com.example.new{3}(2000)\n[GPS]com.example.map{x}(y)\n");
        AccessInfo info = new AccessInfo(context);
        info.Open(context);

        // Counts add up per kind, 2 + 3 = 5 for camera, and the malformed GPS line counts as 0 but
        // is still listed.
        assertEquals(5, info.getCAMCount());
        assertEquals(1, info.getMICCount());
        assertEquals(0, info.getGPSCount());
        // Within a kind the newest time comes first: new at 2000 comes before old at 1000, and the
        // group's last time is 2000.
        assertEquals("com.example.new", info.CAM_list.get(0).getPackageName());
        assertEquals(2000, info.CAM_ai_group.GetLastTime());
        assertEquals(0, info.GPS_list.get(0).getCount());
        List<String> groups = new ArrayList<>();
        for (GroupInfo group : info.getData().keySet())
            groups.add(group.GetGroupName());
        // Groups come out sorted by name, and each shows its total.
        assertEquals("[Camera - 5, GPS - 0, Microphone - 1, Network - 0]", groups.toString());

        // Adding to a known package raises its count from 2 to 3 and takes the new time, while an
        // unseen package gets a NET entry with count 1. The file is rewritten at once, with the
        // GPS line normalised to {0}(0).
        info.AddNewAccess("com.example.old", GroupInfo.CAM_TYPE, 5000, context);
        info.AddNewAccess("com.example.web", GroupInfo.NET_TYPE, 6000, context);
        assertEquals("[MIC]com.example.talk{1}(3000)\n[CAM]com.example.new{3}(2000)\n[CAM]com.example.old{3}(5000)\n"
                + "[GPS]com.example.map{0}(0)\n[NET]com.example.web{1}(6000)\n", AppHost.readFile(AccessInfo.path));
        assertEquals(6, info.getCAMCount());
    }

    @Test
    public void accessInfoStopsAtALineOfAnUnknownKind() throws Exception {
        // Reading stops at the [XYZ] line, so the MIC line after it is never counted.
        AppHost.writeFile(AccessInfo.path, "[CAM]com.example.a{1}(1000)\n[XYZ]junk\n[MIC]com.example.b{1}(2000)\n");
        AccessInfo info = new AccessInfo(context);
        info.Open(context);
        assertEquals(1, info.getCAMCount());
        assertEquals(0, info.getMICCount());
    }

    @Test
    public void whiteListBitsAreReadAndWrittenAndAnEntryWithoutBitsIsDropped() throws Exception {
        // The number in braces is a bit mask over four kinds: 5 = 1 + 4 sets the first and third,
        // 10 = 2 + 8 sets the second and fourth, and an entry of 0 is dropped on reading.
        AppHost.writeFile(WhiteList.path, "com.example.a{5}\ncom.example.b{0}\ncom.example.c{10}\n");
        WhiteList list = new WhiteList(context);
        list.Open(context);

        assertArrayEquals(new boolean[]{true, false, true, false}, list.GetWhiteAppInfo("com.example.a").getWhiteList());
        assertArrayEquals(new boolean[]{false, true, false, true}, list.GetWhiteAppInfo("com.example.c").getWhiteList());
        assertNull(list.GetWhiteAppInfo("com.example.b"));

        // Clearing every bit removes the app from the file, and all four bits for d are written as
        // 15.
        list.AddWhiteApp("com.example.a", context, new boolean[]{false, false, false, false});
        list.AddWhiteApp("com.example.d", context, new boolean[]{true, true, true, true});
        assertEquals("com.example.c{10}\ncom.example.d{15}\n", AppHost.readFile(WhiteList.path));
    }

    @Test
    public void networkItemsEqualWhenTrafficIsUnchangedOrChangesAgainAfterAChange() {
        // Items match when uid and traffic agree; a different uid never matches.
        NetworkItem last = new NetworkItem(10001, 5, 5, 0);
        assertTrue(last.Equals(new NetworkItem(10001, 5, 5, 0)));
        assertFalse(last.Equals(new NetworkItem(10002, 5, 5, 0)));

        NetworkItem fresh = new NetworkItem(10001, 5, 5, 0);
        // A rise in received traffic makes a fresh item unequal and puts the newer item into state
        // 1; from that state a further rise to 12 still counts as equal.
        NetworkItem changed = new NetworkItem(10001, 9, 5, 0);
        assertFalse(fresh.Equals(changed));
        assertEquals(1, changed.GetState());
        assertTrue(changed.Equals(new NetworkItem(10001, 12, 5, 0)));

        NetworkItem old = new NetworkItem(10001, 5, 5, 0);
        // With the state set to 11, the next rise is unequal again.
        old.SetState(11);
        assertFalse(old.Equals(new NetworkItem(10001, 6, 5, 0)));
    }

    @Test
    public void trialIsSevenDaysOrTwoForTheSafetyNetStamp() throws Exception {
        // Without the create flag no stamp is made and 1 comes back; with the flag the first call
        // returns 2, after which the same stamp yields 1.
        assertEquals(1, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_MIC, false));
        assertFalse(context.getFileStreamPath(MainActivity.pathTS_MIC).exists());
        assertEquals(2, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_MIC, true));
        assertEquals(1, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_MIC, true));

        // A camera stamp that is 6 days old is still within its trial, while one that is 8 days
        // old is past it.
        AppHost.writeFile(MainActivity.pathTS_CAM, String.valueOf(System.currentTimeMillis() - 6 * DAY));
        assertEquals(1, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_CAM, true));
        AppHost.writeFile(MainActivity.pathTS_CAM, String.valueOf(System.currentTimeMillis() - 8 * DAY));
        assertEquals(0, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_CAM, true));
        // The SafetyNet stamp is already over after 3 days.
        AppHost.writeFile(MainActivity.pathTS_SAFETYNET, String.valueOf(System.currentTimeMillis() - 3 * DAY));
        assertEquals(0, MainActivity.IsFunctionAvailable(context, MainActivity.pathTS_SAFETYNET, true));
    }

    @Test
    public void settingIsElevenFlagBytes() throws Exception {
        // Eleven flags are written as one byte each, 0 or 1, and the byte order differs from the
        // constructor's argument order, so the expected array pins the file layout.
        Setting setting = new Setting(false, true, false, true, true, false, false, true, true, false, false);
        setting.Save(context);
        assertArrayEquals(new byte[]{0, 1, 0, 1, 0, 0, 1, 0, 0, 1, 1},
                java.nio.file.Files.readAllBytes(context.getFileStreamPath(Setting.path).toPath()));

        // Reading the file back restores the flags, which are checked through their getters.
        Setting read = new Setting();
        read.Open(context);
        assertFalse(read.getMICcheck());
        assertTrue(read.getNETcheck());
        assertTrue(read.getLEDcheck());
        assertFalse(read.GetStartStatus());
        assertTrue(read.getNETtotalblock());
    }
}
