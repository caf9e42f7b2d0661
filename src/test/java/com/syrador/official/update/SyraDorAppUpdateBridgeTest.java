/*
 * Exercises the update bridge's APK downloader, storage helpers, install-permission flow and
 * archive checks against loopback HTTP servers and Robolectric's package manager. serve starts a
 * server that answers Range requests according to a mode and stalls each reply after 64 KiB until
 * a latch opens, so a test can see a "running" state mid-download and cancel there. Download state
 * is a pipe-separated string of status, downloaded bytes, total bytes and reason, which awaitState
 * polls for up to 30 s. tearDown cancels any download, opens the shared gate and stops every
 * server, so handler threads blocked on the gate end.
 */
package com.syrador.official.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SyraDorAppUpdateBridgeTest {
    /**
     * 2 MiB plus 4321 gives 2101473 bytes: well over the 64 KiB each reply sends before stalling,
     * and not divisible by 4.
     */
    private static final int SIZE = 2 * 1024 * 1024 + 4321;
    /**
     * The static block fills this from Random(7), so every run serves the same bytes.
     */
    private static final byte[] BODY = new byte[SIZE];
    /**
     * The finished state: status, both counts equal to SIZE, and an empty reason field after the
     * last pipe.
     */
    private static final String DONE = "succeeded|" + SIZE + "|" + SIZE + "|";
    static { new Random(7).nextBytes(BODY); }

    /**
     * ALL honours every Range header with 206; NONE ignores them and sends the full body with 200;
     * PROBE_ONLY answers only "bytes=0-0" with 206 and treats every other ranged request like
     * NONE.
     */
    private enum Ranges { ALL, NONE, PROBE_ONLY }

    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Shared by the tests that need to hold replies; tearDown opens it in case a test did not.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Handlers run on pool threads, so adds must be synchronized; a request without Range is
     * recorded as the string "null" through String.valueOf.
     */
    private final List<String> rangeHeaders = Collections.synchronizedList(new ArrayList<>());
    private Activity activity;
    private File part;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The partial file sits in the bridge's own download folder, so cleanup and folder tests
        // see it there.
        part = new File(SyraDorAppUpdateBridge.getApkDownloadDirectory(activity), "game.apk.part");
    }

    @After
    public void tearDown() {
        // Cancelling before opening the gate and stopping servers keeps a live download from
        // writing into the next test's file.
        SyraDorAppUpdateBridge.cancelApkDownload(activity);
        gate.countDown();
        for (HttpServer server : servers) server.stop(0);
    }

    /** Serves BODY; each reply sends its first 64 KiB at once and the rest once the gate opens. */
    private String serve(Ranges mode, CountDownLatch gate) throws IOException {
        // Port 0 lets the system pick a free port; getAddress later reads the real one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets several chunk requests stall on the gate at once; with one handler
        // thread the first stalled reply would block every other chunk.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            rangeHeaders.add(String.valueOf(range));
            int start = 0, end = SIZE - 1, code = 200;
            // && binds tighter than ||, so PROBE_ONLY qualifies only for the exact probe header.
            if (range != null && (mode == Ranges.ALL || mode == Ranges.PROBE_ONLY && range.equals("bytes=0-0"))) {
                // The -1 limit keeps a trailing empty field, so "bytes=100-" gives an empty end
                // bound and the reply runs to SIZE - 1; "bytes=0-0" gives start 0, end 0.
                String[] bounds = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(bounds[0]);
                if (!bounds[1].isEmpty()) end = Integer.parseInt(bounds[1]);
                code = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + SIZE);
            }
            // Example: the probe gets length 1 and first 1; a full reply gets length 2101473 and
            // first 65536.
            int length = end - start + 1, first = Math.min(length, 64 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                // A positive length sends a fixed Content-Length, so the client knows how many
                // bytes to expect after the stall.
                exchange.sendResponseHeaders(code, length);
                out.write(BODY, start, first);
                out.flush();
                // The one-byte probe never waits; a latch already at 0, or one counted down, lets
                // await return at once.
                if (length > 1) gate.await(30, TimeUnit.SECONDS);
                // For replies no longer than 64 KiB this writes zero bytes.
                out.write(BODY, start + first, length - first);
            } catch (IOException | InterruptedException ignored) {
                // the client went away
            }
        });
        server.start();
        servers.add(server);
        // The context "/" matches any path, so the file name in the URL only matters to the
        // client.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /**
     * The last state is returned even if the predicate never held, so the caller's assert shows
     * what the bridge reported at the deadline.
     */
    private String awaitState(Predicate<String> done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        String state = SyraDorAppUpdateBridge.getApkDownloadState(activity);
        while (!done.test(state) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            state = SyraDorAppUpdateBridge.getApkDownloadState(activity);
        }
        return state;
    }

    private String awaitEnd() throws InterruptedException {
        return awaitState(s -> !s.startsWith("running"));
    }

    /**
     * Downloaded bytes must be strictly between 0 and SIZE: some data arrived, but the closed gate
     * held the rest.
     */
    private static boolean inProgress(String state) {
        String[] f = state.split("\\|", -1);
        return f[0].equals("running") && Long.parseLong(f[1]) > 0 && Long.parseLong(f[1]) < SIZE;
    }

    private void downloadAndCheck(Ranges mode) throws Exception {
        String url = serve(mode, gate);
        // The last argument is the thread count; "started" means the work runs in the background
        // and only the state string reports the outcome.
        assertEquals("started", SyraDorAppUpdateBridge.startApkDownload(activity, url, part.getPath(), SIZE, 4));
        // With the gate closed every reply stops after 64 KiB, so the download cannot finish
        // before this check.
        assertTrue(inProgress(awaitState(SyraDorAppUpdateBridgeTest::inProgress)));
        // Opening the gate releases all stalled replies at once.
        gate.countDown();
        assertEquals(DONE, awaitEnd());
        assertArrayEquals(BODY, Files.readAllBytes(part.toPath()));
        // A successful download removes its ".meta" checkpoint; cancelling leaves it, as the
        // cancel test checks.
        assertFalse(new File(part + ".meta").exists());
    }

    @Test
    public void multiChunkDownloadWithRanges() throws Exception {
        downloadAndCheck(Ranges.ALL);
        // The probe, then four chunks.
        assertEquals("bytes=0-0", rangeHeaders.get(0));
        // Only ranged requests start with "bytes=", so a full request recorded as "null" would not
        // count here.
        assertEquals(5, rangeHeaders.stream().filter(h -> h.startsWith("bytes=")).count());
    }

    @Test
    public void singleStreamWithoutRanges() throws Exception {
        downloadAndCheck(Ranges.NONE);
        // Without a 206 to the probe the bridge makes exactly one more request, with no Range
        // header, and streams the whole file.
        assertEquals(Arrays.asList("bytes=0-0", "null"), rangeHeaders);
    }

    @Test
    public void chunkAnsweredWith200FallsBackToAFullDownload() throws Exception {
        // The probe succeeds with 206, but every chunk gets a 200 with the full body; the open
        // latch lets it all arrive, and the file must still match byte for byte.
        SyraDorAppUpdateBridge.startApkDownload(activity, serve(Ranges.PROBE_ONLY, new CountDownLatch(0)),
            part.getPath(), SIZE, 4);
        assertEquals(DONE, awaitEnd());
        assertArrayEquals(BODY, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void cancelKeepsCheckpointAndSingleStreamResumeRefetches() throws Exception {
        SyraDorAppUpdateBridge.startApkDownload(activity, serve(Ranges.ALL, gate), part.getPath(), SIZE, 4);
        awaitState(SyraDorAppUpdateBridgeTest::inProgress);
        // cancelApkDownload returns "cancelled" directly, and the polled state then starts with
        // the same status.
        assertEquals("cancelled", SyraDorAppUpdateBridge.cancelApkDownload(activity));
        assertTrue(SyraDorAppUpdateBridge.getApkDownloadState(activity).startsWith("cancelled|"));
        // The checkpoint file stays after a cancel.
        assertTrue(new File(part + ".meta").isFile());
        // The part file already has the full length although only part of it arrived, because it
        // was sized up front.
        assertEquals(SIZE, part.length());

        // One thread takes the single-stream path over the preallocated, partly filled file.
        SyraDorAppUpdateBridge.startApkDownload(activity, serve(Ranges.ALL, new CountDownLatch(0)),
            part.getPath(), SIZE, 1);
        // The single-stream pass must overwrite the stale and unwritten regions, since the final
        // bytes are compared in full.
        assertEquals(DONE, awaitEnd());
        assertArrayEquals(BODY, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void badArgumentsAndMissingFolderFail() throws Exception {
        // An empty URL is rejected synchronously with "invalid_url" instead of "started".
        assertEquals("invalid_url", SyraDorAppUpdateBridge.startApkDownload(activity, "", part.getPath(), SIZE, 4));
        // A plain file named "blocker" means the folder "blocker/sub" can never be created.
        File blocker = new File(part.getParentFile(), "blocker");
        assertTrue(blocker.createNewFile());
        String target = new File(blocker, "sub/game.apk.part").getPath();
        SyraDorAppUpdateBridge.startApkDownload(activity, serve(Ranges.ALL, gate), target, 10, 1);
        // That failure comes back through the state string, with 0 of the 10 announced bytes and
        // reason download_dir_unavailable.
        assertEquals("failed|0|10|download_dir_unavailable", awaitEnd());
    }

    @Test
    public void folderSpaceAndCleanup() throws Exception {
        String dir = SyraDorAppUpdateBridge.getApkDownloadDirectory(activity);
        // Asking for the directory also creates it under Download/updates.
        assertTrue(dir.endsWith("/Download/updates") && new File(dir).isDirectory());
        // Arguments are block count, free blocks and available blocks; the expected value uses the
        // 25 available blocks, not the 50 free ones.
        ShadowStatFs.registerStats(dir, 100, 50, 25);
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, SyraDorAppUpdateBridge.getAvailableDownloadSpaceBytes(activity));

        // Cleanup takes .apk, .apk.part and .apk.part.meta files and leaves the unrelated
        // notes.txt.
        for (String name : new String[] {"a.apk", "a.apk.part", "a.apk.part.meta", "notes.txt"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        SyraDorAppUpdateBridge.cleanupDownloadedApks(activity);
        assertArrayEquals(new String[] {"notes.txt"}, new File(dir).list());
    }

    @Test
    public void installPermissionAndInstallerLaunch() throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // With install permission denied, requesting it returns "permission_required" and opens
        // the unknown-sources settings screen for this package.
        packages.setCanRequestPackageInstalls(false);
        assertFalse(SyraDorAppUpdateBridge.canRequestInstallPackages(activity));
        assertEquals("permission_required", SyraDorAppUpdateBridge.requestInstallPermission(activity));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.syrador.official", settings.getDataString());

        packages.setCanRequestPackageInstalls(true);
        assertEquals("granted", SyraDorAppUpdateBridge.requestInstallPermission(activity));
        File apk = new File(part.getParentFile(), "game.apk");
        // One byte is enough: launching the installer only needs the file to exist.
        Files.write(apk.toPath(), new byte[] {1});
        assertEquals("installer_launched", SyraDorAppUpdateBridge.installApk(activity, apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the update FileProvider authority, and the read
        // grant flag lets it open that URI.
        assertEquals("com.syrador.official.tcupdate.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A path that does not exist is refused with "apk_file_unavailable" instead of starting an
        // intent.
        assertEquals("apk_file_unavailable", SyraDorAppUpdateBridge.installApk(activity, apk + ".gone"));
    }

    /**
     * %064x pads with leading zeros to 64 lowercase hex digits; BigInteger(1, hash) treats the
     * digest as positive so no sign appears.
     */
    private static String sha256(Signature signature) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
        return String.format("%064x", new BigInteger(1, hash));
    }

    @Test
    public void verifyApkChecksIdentity() throws Exception {
        String pkg = activity.getPackageName();
        Signature ours = new Signature(new byte[] {1, 2, 3}), theirs = new Signature(new byte[] {4, 5, 6});
        File apk = new File(part.getParentFile(), "game.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // Before any archive info is registered, the one-byte file cannot be parsed as a package,
        // giving apk_archive_invalid.
        assertEquals("apk_archive_invalid", SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 2, "", sha256(ours)));

        // The archive's parse result is given to Robolectric's package manager.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.setLongVersionCode(2);
        archive.versionName = "2.0";
        archive.applicationInfo = new ApplicationInfo();
        archive.signatures = new Signature[] {ours};
        packages.setPackageArchiveInfo(apk.getPath(), archive);
        // The installed package is given the same signature, so archive, installed app and
        // expected hash all agree.
        packages.getInternalMutablePackageInfo(pkg).signatures = new Signature[] {ours};

        // Matching package, version code 2, version name "2.0" and certificate hash yield "ok".
        assertEquals("ok", SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 2, "2.0", sha256(ours)));
        assertEquals("apk_version_name_mismatch",
            SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 2, "3.0", sha256(ours)));
        // An empty expected version name does not give a name mismatch here; the wrong expected
        // hash fails on the archive's certificate.
        assertEquals("apk_signing_certificate_mismatch",
            SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 2, "", sha256(theirs)));
        // Now the archive matches the expected hash but the installed app is signed differently.
        packages.getInternalMutablePackageInfo(pkg).signatures = new Signature[] {theirs};
        assertEquals("installed_signing_identity_mismatch",
            SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 2, "", sha256(ours)));
        packages.getInternalMutablePackageInfo(pkg).signatures = new Signature[] {ours};
        // The archive and the expected code both drop to 1, so they agree with each other, yet 1
        // is not accepted as newer than the installed package.
        archive.setLongVersionCode(1);
        assertEquals("apk_version_not_newer",
            SyraDorAppUpdateBridge.verifyApk(activity, apk.getPath(), pkg, 1, "", sha256(ours)));
    }
}
