/*
 * Checks the tab home and the menus held in its activity groups, for a signed-in user whose rights
 * are read from SessionActivity.keyChars. Robolectric's TabHost records each tab's content without
 * starting it. So the first test starts each tab's ActivityGroup from its recorded intent and
 * names the screen or fragment that group shows. The other tests click menu rows and read either
 * the group's current activity or the next started intent. ATM rows download a PDF from the bank
 * and open it with a viewer intent.
 */
package com.lanvilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The older tab home: tabmenu, its activity groups, and the other-services and ATM menus in theirs. */
@RunWith(AppTestRunner.class)
@Config(shadows = ActivityParentShadow.class)
public class TabHomeTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBank.start();
        TestBank.signIn();
        app = RuntimeEnvironment.getApplication();
        // The activity groups launch their screens through ActivityThread.startActivityNow, whose SDK 35
        // check for SDK-sandbox activities asks the package manager a question Robolectric can't answer:
        // turn that check's flag off, as on a device without the SDK sandbox.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
    }

    /**
     * Builds the group through create, start and resume, so its LocalActivityManager already holds
     * the first menu screen when the caller reads it.
     */
    private static <T extends ActivityGroup> T group(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void tabHomeShowsAGroupForEachAllowedMenu() throws Exception {
        // the rights as signed in, less the requests menu (64)
        char[] rights = SessionActivity.keyChars.clone();
        rights[64] = '0';
        // A copy is edited and put back, so the array that sign-in left is not changed in place;
        // tabmenu, built next, reads these rights.
        SessionActivity.keyChars = rights;
        tabmenu home = Robolectric.buildActivity(tabmenu.class).setup().get();

        // Robolectric's TabHost records each tab's content intent without starting it: start each as the tab would
        List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(home.getTabHost()), "tabSpecs");
        List<String> tags = new ArrayList<>();
        List<String> menus = new ArrayList<>();
        for (TabHost.TabSpec spec : specs) {
            tags.add(spec.getTag());
            Intent content = shadowOf(spec).getContentAsIntent();
            ActivityGroup group = Robolectric.buildActivity(
                    Class.forName(content.getComponent().getClassName()).asSubclass(ActivityGroup.class), content).setup().get();
            Object shown = group.getLocalActivityManager().getCurrentActivity();
            if (shown instanceof MainActivity) {
                MainActivity main = (MainActivity) shown;
                // A MainActivity group shows its menu as a fragment in the tab content, so the
                // fragment's class names the tab rather than MainActivity.
                shown = main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
                if (shown instanceof ChequeStatusFragment) {
                    ListView cheques = main.findViewById(R.id.listChequeStatus);
                    // The cheque status list fills from a bank request on another thread; waiting
                    // for its 3 rows lets that reply land before the next tab is built.
                    TestBank.await(() -> cheques.getAdapter().getCount() == 3);
                }
            }
            // A group that shows no activity, such as ActivityStackGroup in the expected list, is
            // named by its own class.
            menus.add(shown == null ? group.getClass().getSimpleName() : shown.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("1", "9", "10", "2", "3", "4", "5", "8", "11", "0"), tags);
        assertEquals(Arrays.asList("AccountListFragment", "ActivityStackGroup", "StackActivityGroup", "MainTransferFragment",
                "DepositMenuFragment", "AccountListFragment2", "othmenu", "AccountListFragment3", "ChequeStatusFragment",
                "ActivityStackGroup"), menus);
    }

    @Test
    public void otherServicesOpenInsideTheirGroup() {
        ListViewGroup4 group = group(ListViewGroup4.class);
        othmenu menu = (othmenu) group.getLocalActivityManager().getCurrentActivity();
        ListView rows = menu.getListView();
        assertEquals(9, rows.getAdapter().getCount());
        rows.performItemClick(null, 6, 6);
        // Idling the main looper runs what the click posted, so the group has switched screens
        // before its current activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dthrecharge.class, group.getLocalActivityManager().getCurrentActivity().getClass());
    }

    @Test
    public void menusStartedOnTheirOwnOpenTheirScreens() throws Exception {
        othmenu other = Robolectric.buildActivity(othmenu.class).setup().get();
        other.getListView().performItemClick(null, 6, 6);
        // Started on its own, othmenu starts the row's screen as a new activity rather than inside
        // a group, so the intent is read from the menu activity.
        assertEquals(dthrecharge.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        atmmenu atm = Robolectric.buildActivity(atmmenu.class).setup().get();
        atm.getListView().performItemClick(null, 0, 0);
        Intent[] viewer = new Intent[1];
        // The viewer intent is started on the application once the download ends, so it is awaited
        // there; the one-element array lets the lambda hand out the intent it found.
        TestBank.await(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("tariff.pdf", new File(viewer[0].getData().getPath()).getName());
    }

    @Test
    public void atmDocumentsDownloadFromTheBankAndOpen() throws Exception {
        ListViewGroup5 group = group(ListViewGroup5.class);
        atmmenu menu = (atmmenu) group.getLocalActivityManager().getCurrentActivity();
        String[] documents = {"tariff.pdf", "atmmap.pdf"};
        for (int row = 0; row < documents.length; row++) {
            menu.getListView().performItemClick(null, row, row);
            Intent[] viewer = new Intent[1];
            // getNextStartedActivity takes the intent off the queue, so each pass waits for the
            // viewer intent of its own row.
            TestBank.await(() -> (viewer[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
            assertEquals("application/pdf", viewer[0].getType());
            File pdf = new File(viewer[0].getData().getPath());
            assertEquals(documents[row], pdf.getName());
            // ISO-8859-1 maps every byte to one char, so the file's first five bytes compare
            // directly as the text %PDF-.
            assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        }
    }
}
