/*
 * Runs DashboardActivity under Robolectric against a StubServer serving a temp folder, where
 * startServer writes eight 7-by-5 PNG ideas. Each test builds the screen, then polls with waitFor,
 * which idles the main looper so network callbacks reach the views, until shown reports every slot
 * decoded. The server and the ideas folder are static and shared: tests that add, rename or stop
 * them restore them in finally, so each test starts with idea1 to idea8 served.
 */
package com.app.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.http.NetworkClient;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AppUtils;

import org.conscrypt.Conscrypt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Ideas: pages of six images from the stub server, next/previous, the details screen and its
 * download, the menu to My photos, and the replies and failures that keep or leave the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * dataDir is the server's root; the images in ideas are the ideas the screen pages through.
     */
    private static File dataDir, ideas;
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        dataDir = Files.createTempDirectory("stub-data").toFile();
        ideas = new File(dataDir, "ideas");
        ideas.mkdirs();
        // Eight images at six a page: page one is idea1 to idea6, and page two holds idea7 and
        // idea8 with four slots empty.
        for (int i = 1; i <= 8; i++) {
            // The width of 7 is what shown looks for to tell a decoded server image from a
            // placeholder.
            ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(ideas, "idea" + i + ".png"));
        }
        // Robolectric makes Conscrypt the first provider only once a test starts; a server on
        // the JDK's own TLS breaks the handshake then, so it gets Conscrypt here.
        Security.insertProviderAt(Conscrypt.newProvider(), 1);
        server = StubServer.start(dataDir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // seconds * 40 rounds with a 25 ms sleep each, so 10 gives 400 rounds, about ten seconds
        // plus the looper's work; the final assert fails the test on timeout.
        for (int i = 0; i < seconds * 40 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The ids in the six slots ("-" for an empty one), or null while a slot still loads. */
    private static String[] shown(DashboardActivity a) {
        ImageView[] slots = {a.firstImageView, a.secondImageView, a.thirdImageView, a.fourthImageView, a.fifthImageView, a.sixthImageView};
        String[] ids = new String[6];
        for (int i = 0; i < 6; i++) {
            ImageData image = (ImageData) slots[i].getTag();
            // A tagged slot counts only once its drawable is a bitmap 7 pixels wide; one slot
            // still loading makes the whole result null, so waitFor keeps polling.
            if (image != null && !(slots[i].getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) slots[i].getDrawable()).getBitmap().getWidth() == 7)) {
                return null;
            }
            // An untagged slot is empty, like the last four slots of page two.
            ids[i] = image == null ? "-" : image.id;
        }
        return ids;
    }

    private static DashboardActivity openOnPageOne() throws InterruptedException {
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // setup sends the first request; both the page text and the decoded slots have to match
        // before the test reads the grid.
        waitFor(() -> "1".equals(a.pageText.getText().toString()) && shown(a) != null, 10);
        return a;
    }

    private static final String[] PAGE_ONE = {"idea1", "idea2", "idea3", "idea4", "idea5", "idea6"};

    /**
     * Reads the message view of the most recent dialog, which is where the screen reports an empty
     * or failed reply.
     */
    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pagesThroughIdeasAndDownloadsOne() throws Exception {
        DashboardActivity a = openOnPageOne();
        assertArrayEquals(PAGE_ONE, shown(a));

        NetworkClient first = a.httpClient;
        a.nextButton.performClick();
        waitFor(() -> "2".equals(a.pageText.getText().toString()) && shown(a) != null, 10);
        assertArrayEquals(new String[]{"idea7", "idea8", "-", "-", "-", "-"}, shown(a));
        // Moving forward uses a new client, while going back keeps the one from page two.
        assertNotSame(first, a.httpClient);
        // Page two is the last, so the next icon carries the DIM filter.
        assertEquals(ImageDetailsGalleryActivityTest.DIM, a.nextIcon.getColorFilter());

        NetworkClient second = a.httpClient;
        a.previousButton.performClick();
        waitFor(() -> "1".equals(a.pageText.getText().toString()) && shown(a) != null, 10);
        assertArrayEquals(PAGE_ONE, shown(a));
        assertSame(second, a.httpClient);

        // Any copy left from an earlier run is deleted, so the download below has to write it.
        File saved = new File(AppUtils.getDownloadedPath(a, "idea3"));
        saved.delete();
        a.thirdImageView.performClick();
        // Idling lets the click's startActivity run, so the shadow can record the intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageDetailsDashActivity.class.getName(), details.getComponent().getClassName());
        // The third slot's start extra is "2"; the image itself travels as Gson JSON in Category.
        assertEquals("2", details.getStringExtra("start"));
        assertEquals("idea3", new Gson().fromJson(details.getStringExtra("Category"), ImageData.class).id);

        ImageDetailsDashActivity detailsScreen = Robolectric.buildActivity(ImageDetailsDashActivity.class, details).setup().get();
        detailsScreen.downloadFrame.performClick();
        // The file is listed as soon as it is created, so the wait is for all of its bytes.
        waitFor(() -> AppUtils.getSdcardImages().stream().anyMatch(image -> image.id.equals("idea3"))
                && saved.length() == new File(ideas, "idea3.png").length(), 10);
        // Same bytes as the server's file: the download stores the PNG as it was served.
        assertArrayEquals(Files.readAllBytes(new File(ideas, "idea3.png").toPath()), Files.readAllBytes(saved.toPath()));

        // The ivShare menu item leads to My photos.
        shadowOf(a).clickMenuItem(R.id.ivShare);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyGalleryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twelveIdeasEndOnPageTwo() throws Exception {
        // Four more images make twelve, so page two is full and is still the last.
        for (int i = 1; i <= 4; i++) {
            ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(ideas, "more" + i + ".png"));
        }
        try {
            DashboardActivity a = openOnPageOne();
            String[] pageTwo = {"idea7", "idea8", "more1", "more2", "more3", "more4"};
            // Two clicks: the second has to stay on page two, since a third page would be empty.
            for (int click = 0; click < 2; click++) {
                a.nextButton.performClick();
                waitFor(() -> "2".equals(a.pageText.getText().toString()) && shown(a) != null, 10);
                assertArrayEquals(pageTwo, shown(a));
                assertEquals(ImageDetailsGalleryActivityTest.DIM, a.nextIcon.getColorFilter());
            }
        } finally {
            // Removed so the other tests see eight ideas again.
            for (int i = 1; i <= 4; i++) {
                new File(ideas, "more" + i + ".png").delete();
            }
        }
    }

    @Test
    public void emptyRepliesKeepThePage() throws Exception {
        DashboardActivity a = openOnPageOne();
        // spare holds page two's files and ideas-off is where the whole folder goes; finally moves
        // both back.
        File spare = new File(dataDir, "spare"), ideasOff = new File(dataDir, "ideas-off");
        spare.mkdirs();
        try {
            // Page 2 is gone from the server: status 0.
            for (String name : new String[]{"idea7.png", "idea8.png"}) {
                new File(ideas, name).renameTo(new File(spare, name));
            }
            a.nextButton.performClick();
            // Status 0 shows the no-media text but keeps page one and its images, and leaves the
            // service flag unset.
            waitFor(() -> a.noMediaText.getVisibility() == View.VISIBLE && shown(a) != null, 10);
            assertEquals("1", a.pageText.getText().toString());
            assertArrayEquals(PAGE_ONE, shown(a));
            assertFalse(AppUtils.getBoolean(a, AdKeys.SERVICE_UNAVAILABLE, false));

            // No ideas folder at all: status 3.
            ideas.renameTo(ideasOff);
            a.nextButton.performClick();
            // Status 3 sets SERVICE_UNAVAILABLE and shows the no_service_available dialog, again
            // without leaving page one.
            waitFor(() -> AppUtils.getBoolean(a, AdKeys.SERVICE_UNAVAILABLE, false) && shown(a) != null, 10);
            assertEquals(a.getString(R.string.no_service_available), latestMessage());
            assertEquals("1", a.pageText.getText().toString());
            assertArrayEquals(PAGE_ONE, shown(a));
        } finally {
            // The folder goes back first, since the two files are moved into it.
            ideasOff.renameTo(ideas);
            for (String name : new String[]{"idea7.png", "idea8.png"}) {
                new File(spare, name).renameTo(new File(ideas, name));
            }
        }
    }

    @Test
    public void unreachableServiceOpensFlickerGridAndOfflineWarns() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A disconnected network makes AppUtils.isNetworkAvailable false before the screen starts.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        DashboardActivity offline = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(offline.getString(R.string.connection_not_available), latestMessage());
        // Offline, the screen warns and never builds a client.
        assertNull(offline.httpClient);

        // Back online, but with the server stopped every connection is refused.
        shadowOf(manager).setActiveNetworkInfo(online);
        server.stop();
        try {
            // loopj retries a refused connection a few times before it gives up.
            DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            // The screen gives up by finishing and opening FlickerGrid; 30 seconds leaves room for
            // the retries.
            waitFor(a::isFinishing, 30);
            assertEquals(FlickerGrid.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // A new server on the same folder, stored in the static field for the tests that
            // follow.
            server = StubServer.start(dataDir);
        }
    }
}
