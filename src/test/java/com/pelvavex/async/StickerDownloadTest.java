/*
 * Exercises the sticker pack download tasks against StubServer, which serves the files of a
 * temporary folder. The class setup writes two PNG entries per pack and starts the server once,
 * and stopServer shuts it down after the last test. openStickerScreen reaches BoysStickerActivity
 * the way the edit screen launches it, and tapDownloadTile strips a category down to its download
 * tile before tapping it. The other tests call the tasks directly: extractFolder on a zip with an
 * escaping entry, execute while the server is down, extractZIP on a file that is not a zip, and
 * the sticker task at a position.
 */
package com.pelvavex.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvavex.photosuit.BoysStickerActivity;
import com.pelvavex.photosuit.R;
import com.pelvavex.photosuit.StickerEditActivity;
import com.pelvavex.photosuit.n3.DownloadDialog;
import com.pelvavex.photosuit.utils.AdKeys;
import com.pelvavex.photosuit.utils.AdUnitIds;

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
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Sticker packs: the download tile of a row fetches its pack from the stub server and the row
 * lists it; offline the tile only warns; unpacking skips entries outside the folder; the task by
 * position fetches the pack named in AdUnitIds.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDownloadTest {
    /**
     * Root that StubServer serves, kept so the failure test can restart the server on the same
     * files.
     */
    private static File dataDir;
    /**
     * Shared by all tests and replaced when failedDownloadOrUnpackingReportsFailure restarts the
     * server.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        dataDir = Files.createTempDirectory("stub-data").toFile();
        // hair's pack is fetched as hairstyle.zip
        for (String pack : new String[]{"beard", "hairstyle"}) {
            new File(dataDir, pack).mkdirs();
            for (int i = 1; i <= 2; i++) {
                // Each pack folder gets pack1.data and pack2.data as 8x8 PNGs, the names the
                // downloads are later expected to produce.
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dataDir, pack + "/" + pack + i + ".data"));
            }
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

    /**
     * Up to 400 rounds of 25 ms that pump the main looper so task callbacks posted there can run,
     * followed by a final assert.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The sticker screen as StickerEditActivity opens it, on a photo made here. */
    private static BoysStickerActivity openStickerScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", photo);
        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class,
                new Intent().putExtra("image_path", photo.getPath())).setup().get();
        // StickerEditActivity starts the sticker screen during its setup, and its recorded intent
        // carries the extras the sticker screen is opened with.
        Intent next = shadowOf(edit).getNextStartedActivity();
        return Robolectric.buildActivity(BoysStickerActivity.class, next).setup().get();
    }

    /** Empties the category folder but for its download tile, opens its row and taps the tile. */
    private static ViewGroup tapDownloadTile(BoysStickerActivity screen, String folder, int tab, int list) throws Exception {
        // Files ending in down.data are the tile images; keeping only them leaves the row with
        // just the tile, so downloaded stickers show up as new items.
        for (File file : new File(AdKeys.STORAGE_PATH + "boys_sticker/" + folder).listFiles()) {
            if (!file.getName().endsWith("down.data")) {
                file.delete();
            }
        }
        screen.findViewById(tab).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(list)).getChildAt(0);
        // The row fills asynchronously, so it is polled until it holds only the tile.
        waitFor(() -> row.getChildCount() == 1);
        row.getChildAt(0).performClick();
        return row;
    }

    @Test
    public void downloadTileFetchesThePackAndListsIt() throws Exception {
        BoysStickerActivity screen = openStickerScreen();
        // Folder name first and server pack name second, since the hair category's files arrive
        // named hairstyle.
        String[][] packs = {{"beard", "beard"}, {"hair", "hairstyle"}};
        int[][] views = {{R.id.tab_beard, R.id.beard_layout}, {R.id.tab_hair, R.id.hair_layout}};
        for (int p = 0; p < 2; p++) {
            ViewGroup row = tapDownloadTile(screen, packs[p][0], views[p][0], views[p][1]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());

            // Three children are the two downloaded stickers plus the tile.
            waitFor(() -> row.getChildCount() == 3);
            File folder = new File(AdKeys.STORAGE_PATH + "boys_sticker/" + packs[p][0]);
            assertTrue(new File(folder, packs[p][1] + "1.data").isFile());
            assertTrue(new File(folder, packs[p][1] + "2.data").isFile());
            // No beard.zip or hair.zip may be left in the category folder after unpacking.
            assertFalse(new File(folder, packs[p][0] + ".zip").exists());
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void offlineTileShowsTheConnectionAlertAndStartsNothing() throws Exception {
        BoysStickerActivity screen = openStickerScreen();
        // A disconnected Wi-Fi network set as the active one makes the screen see no connection.
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tapDownloadTile(screen, "beard", R.id.tab_beard, R.id.beard_layout);

        // The alert is the latest dialog, and its standard message view holds the text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.connection_not_available), message.getText().toString());
        // No download dialog may have been shown at any point, not just as the latest dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof DownloadDialog);
        }
    }

    @Test
    public void unpackingSkipsEntriesOutsideTheFolder() throws Exception {
        File dir = Files.createTempDirectory("pack").toFile();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry ../x would land in dir beside every target folder, so dir/x existing after
            // any task marks an escape, while in.data must still be written.
            for (String name : new String[]{"../x", "in.data"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // Every task has its own copy of the rule.
        Context context = RuntimeEnvironment.getApplication();
        // Method references let each task's extractFolder be called as (zip path, target folder)
        // without running the task.
        List<BiConsumer<String, String>> tasks = Arrays.asList(
                new DownloadBeardFromServerAsync(context, false, null)::extractFolder,
                new DownloadGogglesFromServerAsync(context, false, null)::extractFolder,
                new DownloadMustacheFromServerAsync(context, false, null)::extractFolder,
                new DownloadHairFromServerAsync(context, false, null)::extractFolder,
                new DownloadCapFromServerAsync(context, false, null)::extractFolder,
                new DownloadStickerFromServerAsync(context, false, 0, null)::extractFolder);
        for (int i = 0; i < tasks.size(); i++) {
            // A fresh target that does not exist yet, so in.data being a file shows that
            // extractFolder created it.
            File folder = new File(dir, "folder" + i);
            tasks.get(i).accept(zip.getPath(), folder.getPath());
            assertTrue(new File(folder, "in.data").isFile());
            assertFalse(new File(dir, "x").exists());
        }
    }

    /** A listener of the given type that notes each call it hears. */
    private static <T> T listener(Class<T> type, List<String> heard) {
        // Records the name of each method called on the proxy and answers with null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            heard.add(method.getName());
            return null;
        }));
    }

    @Test
    public void failedDownloadOrUnpackingReportsFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Copy-on-write because the tasks may call the listener from another thread while waitFor
        // reads the list.
        List<String> heard = new CopyOnWriteArrayList<>();
        BooleanSupplier ended = () -> heard.contains("onTaskFail") || heard.contains("onTaskCompleted");
        // With the server down, each download attempt must end in onTaskFail, whatever it reported
        // before that.
        server.stop();
        try {
            List<AsyncTask<Void, String, Void>> tasks = Arrays.asList(
                    new DownloadBeardFromServerAsync(context, false, listener(DownloadBeardFromServerAsync.OnTaskStateListner.class, heard)),
                    new DownloadGogglesFromServerAsync(context, false, listener(DownloadGogglesFromServerAsync.OnTaskStateListner.class, heard)),
                    new DownloadMustacheFromServerAsync(context, false, listener(DownloadMustacheFromServerAsync.OnTaskStateListner.class, heard)),
                    new DownloadHairFromServerAsync(context, false, listener(DownloadHairFromServerAsync.OnTaskStateListner.class, heard)),
                    new DownloadCapFromServerAsync(context, false, listener(DownloadCapFromServerAsync.OnTaskStateListner.class, heard)),
                    new DownloadStickerFromServerAsync(context, false, 0, listener(DownloadStickerFromServerAsync.OnTaskStateListner.class, heard)));
            for (AsyncTask<Void, String, Void> task : tasks) {
                // Cleared for each task, so the last entry is that task's own ending.
                heard.clear();
                task.execute();
                waitFor(ended);
                assertEquals("onTaskFail", heard.get(heard.size() - 1));
            }
        } finally {
            // Restarted on the same data in finally, so later tests can still download even when
            // an assert above failed.
            server = StubServer.start(dataDir);
        }

        // A zip that is no zip fails when it is unpacked.
        File notAZip = new File(context.getCacheDir(), "not-a.zip");
        Files.write(notAZip.toPath(), new byte[]{1, 2, 3});
        DownloadCapFromServerAsync cap = new DownloadCapFromServerAsync(context, false, listener(DownloadCapFromServerAsync.OnTaskStateListner.class, heard));
        DownloadMustacheFromServerAsync mustache = new DownloadMustacheFromServerAsync(context, false, listener(DownloadMustacheFromServerAsync.OnTaskStateListner.class, heard));
        // The zip and target paths are set directly on the fields extractZIP reads, so no download
        // happens.
        cap.Ziproot = mustache.Ziproot = notAZip.getPath();
        cap.UnZiproot = mustache.UnZiproot = context.getCacheDir().getPath();
        for (Runnable extract : new Runnable[]{cap::extractZIP, mustache::extractZIP}) {
            heard.clear();
            extract.run();
            waitFor(ended);
            // Exactly one call: unpacking the three-byte file reports only the failure, with no
            // start, progress or completion.
            assertEquals(Arrays.asList("onTaskFail"), heard);
        }
    }

    @Test
    public void stickerTaskFetchesAndUnpacksThePackAtAPosition() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda below reads.
        final boolean[] completed = {false};
        // The position is looked up in AdUnitIds.zipNames rather than fixed, so the test follows
        // that array's order.
        int hair = Arrays.asList(AdUnitIds.zipNames).indexOf("hair.zip");
        new DownloadStickerFromServerAsync(RuntimeEnvironment.getApplication(), false, hair,
                new DownloadStickerFromServerAsync.OnTaskStateListner() {
                    public void onTaskStarted() {
                    }

                    public void onTaskRunning() {
                    }

                    public void onTaskCompleted() {
                        completed[0] = true;
                    }

                    public void onTaskFail() {
                    }
                }).execute();
        waitFor(() -> completed[0]);
        // This task unpacks into the stickers folder under rootPath, and the files keep the
        // server's hairstyle names.
        File stickers = new File(AdKeys.rootPath + "stickers");
        assertTrue(new File(stickers, "hairstyle1.data").isFile());
        assertTrue(new File(stickers, "hairstyle2.data").isFile());
    }
}
