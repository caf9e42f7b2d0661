/*
 * Downloads, checks and installs an update package for the running Android app, with every public
 * entry point returning a short status string rather than throwing. A typical caller gets a
 * writable updates folder, starts a background download with startApkDownload, polls
 * getApkDownloadState until it reports "succeeded", then calls verifyApk and installApk. Only one
 * download exists at a time: it is held in a static field replaced under DOWNLOAD_LOCK, and its
 * coordinator thread chooses between a ranged multi-chunk download and a single sequential stream.
 * The multi-chunk path writes into a preallocated file and checkpoints per-chunk offsets in a
 * sidecar ".meta" file so a later run can resume. Installation passes a FileProvider content URI
 * to the system installer; when the unknown-sources grant is missing, the APK path is parked until
 * onActivityResult sees the grant.
 */
package com.syrador.official.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class SyraDorAppUpdateBridge {

    private static final String TAG = "TCAppUpdate";
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * getUriForFile needs the package name plus this suffix to name a configured provider; if none
     * matches it throws, and launchPackageInstaller then reports android_installer_launch_failed.
     */
    private static final String PROVIDER_SUFFIX = ".tcupdate.fileprovider";
    /**
     * Sent by requestInstallPermissionForResult and matched in onActivityResult, so the two must
     * agree.
     */
    private static final int REQUEST_CODE_INSTALL_PERMISSION = 21_571;
    /**
     * A second launch within this window is reported as launched without opening another
     * installer, so installApk and onActivityResult firing close together give one installer
     * screen.
     */
    private static final long INSTALLER_LAUNCH_DEBOUNCE_MS = 1500L;

    private static final int MAX_DOWNLOAD_THREADS = 4;
    private static final int CONNECT_TIMEOUT_MS = 15_000;
    private static final int READ_TIMEOUT_MS = 20_000;
    private static final int IO_BUFFER_BYTES = 64 * 1024;
    /**
     * Attempts per chunk, so a chunk gets the first try plus two retries.
     */
    private static final int CHUNK_MAX_RETRIES = 3;
    /**
     * Files under 2 MiB always take the single-stream path, whatever thread count was asked for.
     */
    private static final long MIN_MULTIPART_BYTES = 2L * 1024L * 1024L;
    /**
     * Each chunk worker rewrites the checkpoint after about every 512 KiB it writes.
     */
    private static final long META_FLUSH_INTERVAL_BYTES = 512L * 1024L;
    /**
     * The multipart download is abandoned when the total byte counter does not grow for this long.
     */
    private static final long STALL_TIMEOUT_MS = 30_000L;
    /**
     * APK waiting for the unknown-sources grant; an empty string means nothing is pending. It is
     * written by installApk and read later by onActivityResult.
     */
    private static volatile String pendingInstallApkPath = "";
    /**
     * elapsedRealtime of the last successful installer start; 0 means none yet, which turns the
     * debounce off.
     */
    private static volatile long lastInstallerLaunchAtMs;

    private static final Object DOWNLOAD_LOCK = new Object();
    /**
     * Read without the lock by getApkDownloadState; replaced only while DOWNLOAD_LOCK is held.
     */
    private static volatile ActiveApkDownload activeDownload;

    private SyraDorAppUpdateBridge() {
    }

    /**
     * Returns the absolute path of an "updates" folder inside app-specific external Downloads,
     * creating it if needed. It returns an empty string on a null activity, when
     * getExternalFilesDir gives null (no external storage), when the folder cannot be made, or
     * when it is not a writable directory.
     */
    public static String getApkDownloadDirectory(Activity activity) {
        if (activity == null) {
            return "";
        }

        File base = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            return "";
        }

        File dir = new File(base, "updates");
        // Checking exists first keeps mkdirs' false result for an existing folder from being read
        // as a failure.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        if (!dir.isDirectory() || !dir.canWrite()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    public static long getAvailableDownloadSpaceBytes(Activity activity) {
        String directory = getApkDownloadDirectory(activity);
        // -1 means "unknown", which callers can tell apart from 0 bytes free.
        if (directory.isEmpty()) {
            return -1L;
        }
        try {
            // StatFs throws for a path it cannot stat; the catch turns that into -1 as well.
            return new StatFs(directory).getAvailableBytes();
        } catch (Exception error) {
            Log.w(TAG, "Unable to query available storage: " + error.getClass().getSimpleName());
            return -1L;
        }
    }

    public static boolean canRequestInstallPackages(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Before API 26 there is no per-app install grant to query, so true is returned and the
        // installer applies the device-wide setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        return activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * Opens the per-app unknown-sources settings screen and returns at once. "permission_required"
     * only means the user must act, and nothing is sent back to onActivityResult. Callers must
     * check canRequestInstallPackages again later.
     */
    public static String requestInstallPermission(Activity activity) {
        if (activity == null) {
            return "android_activity_unavailable";
        }
        if (canRequestInstallPackages(activity)) {
            return "granted";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "permission_unavailable";
        }

        try {
            Intent intent = new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())
            );
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return "permission_required";
        } catch (ActivityNotFoundException | SecurityException error) {
            Log.w(TAG, "Unable to open install permission settings: " + error.getClass().getSimpleName());
            return "permission_settings_unavailable";
        }
    }

    /**
     * Runs the checks in a fixed order and returns the first failure code: readable non-empty
     * file, self-update only, parseable archive, package name, exact version code, optional
     * version name, the archive's single signer hash, the installed app's signer hash, and finally
     * a strictly newer version code. Only when all pass does it return "ok".
     */
    public static String verifyApk(
        Activity activity,
        String apkPath,
        String expectedPackageName,
        long expectedVersionCode,
        String expectedVersionName,
        String expectedSignerSha256
    ) {
        if (activity == null) {
            return "android_activity_unavailable";
        }
        if (
            apkPath == null
                || expectedPackageName == null
                || expectedSignerSha256 == null
        ) {
            return "apk_verification_arguments_invalid";
        }

        File apk = new File(apkPath);
        if (!apk.isFile() || !apk.canRead() || apk.length() <= 0L) {
            return "apk_file_unavailable";
        }
        // Only updates of the running app are accepted; this is rejected before the archive is
        // parsed.
        if (!expectedPackageName.equals(activity.getPackageName())) {
            return "apk_package_not_current_application";
        }

        try {
            PackageManager packageManager = activity.getPackageManager();
            // getPackageArchiveInfo returns null for a file it cannot parse as a package.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(
                apk.getAbsolutePath(),
                signingFlags()
            );
            if (archiveInfo == null || archiveInfo.applicationInfo == null) {
                return "apk_archive_invalid";
            }
            if (!expectedPackageName.equals(archiveInfo.packageName)) {
                return "apk_package_name_mismatch";
            }
            if (versionCode(archiveInfo) != expectedVersionCode) {
                return "apk_version_code_mismatch";
            }
            // A null or empty expected version name skips this check; only the version code is
            // mandatory.
            if (
                expectedVersionName != null
                    && !expectedVersionName.isEmpty()
                    && !expectedVersionName.equals(archiveInfo.versionName)
            ) {
                return "apk_version_name_mismatch";
            }

            String apkSignature = signerSha256(archiveInfo);
            if (apkSignature.isEmpty()) {
                return "apk_signing_certificate_missing";
            }
            // signerSha256 emits 64 lowercase hex digits with no separators, so the expected value
            // must use the same form; case is ignored, so "AB01…" matches "ab01…".
            if (!apkSignature.equalsIgnoreCase(expectedSignerSha256)) {
                return "apk_signing_certificate_mismatch";
            }

            PackageInfo installedInfo = packageManager.getPackageInfo(
                activity.getPackageName(),
                signingFlags()
            );
            String installedSignature = signerSha256(installedInfo);
            if (installedSignature.isEmpty()) {
                return "installed_signing_certificate_missing";
            }
            // The installed app must carry the same expected fingerprint too, so an expected hash
            // that fits the archive but not the installed signer is rejected.
            if (!installedSignature.equalsIgnoreCase(expectedSignerSha256)) {
                return "installed_signing_identity_mismatch";
            }
            // Equal codes also fail: installed 42 and archive 42 give apk_version_not_newer.
            if (versionCode(archiveInfo) <= versionCode(installedInfo)) {
                return "apk_version_not_newer";
            }
            return "ok";
        } catch (PackageManager.NameNotFoundException error) {
            return "installed_package_not_found";
        } catch (Exception error) {
            Log.w(TAG, "APK identity validation failed: " + error.getClass().getSimpleName());
            return "apk_identity_validation_failed";
        }
    }

    /**
     * Tries the installer first. Only a SecurityException result, with the grant still missing,
     * leads to parking the path and opening settings for a result. If the grant turns out to be
     * present, the path is cleared and the launch retried at once. The status of the last step is
     * returned, so "permission_required" means installation is expected to continue from
     * onActivityResult.
     */
    public static String installApk(Activity activity, String apkPath) {
        if (activity == null) {
            return "android_activity_unavailable";
        }
        if (apkPath == null) {
            return "apk_path_missing";
        }

        File apk = new File(apkPath);
        if (!apk.isFile() || !apk.canRead()) {
            return "apk_file_unavailable";
        }

        String result = launchPackageInstaller(activity, apk);
        if (!"installer_launched".equals(result)) {
            if ("installer_permission_denied".equals(result) && !canRequestInstallPackages(activity)) {
                pendingInstallApkPath = apk.getAbsolutePath();
                result = requestInstallPermissionForResult(activity);
                if ("granted".equals(result)) {
                    pendingInstallApkPath = "";
                    result = launchPackageInstaller(activity, apk);
                }
            }
            return result;
        }

        // Clears a path parked by an earlier deferred attempt, so a later settings result does not
        // launch a second install.
        pendingInstallApkPath = "";
        return result;
    }

    /**
     * Must be forwarded from the host Activity's onActivityResult. resultCode and data are
     * ignored; the decision rests only on whether the grant now holds. Without it, the parked path
     * is kept, so a later return from settings with the grant still installs.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_INSTALL_PERMISSION || activity == null) {
            return;
        }

        String pendingPath = pendingInstallApkPath;
        if (pendingPath == null || pendingPath.isEmpty() || !canRequestInstallPackages(activity)) {
            return;
        }

        // Cleared before the file check, so a vanished file is not retried on later callbacks.
        pendingInstallApkPath = "";
        File apk = new File(pendingPath);
        if (!apk.isFile() || !apk.canRead()) {
            return;
        }

        // The launch status is dropped here; failures only show in the log.
        launchPackageInstaller(activity, apk);
    }

    /**
     * Within 1500 ms of the last successful launch it returns "installer_launched" without
     * starting anything. For example, a launch at 10,000 ms and a call at 11,200 ms gives 1,200 <
     * 1,500, which is skipped; a call at 11,600 ms launches again.
     */
    private static String launchPackageInstaller(Activity activity, File apk) {
        long now = SystemClock.elapsedRealtime();
        if (
            lastInstallerLaunchAtMs > 0L
                && now - lastInstallerLaunchAtMs < INSTALLER_LAUNCH_DEBOUNCE_MS
        ) {
            return "installer_launched";
        }

        try {
            Uri uri = FileProvider.getUriForFile(
                activity,
                activity.getPackageName() + PROVIDER_SUFFIX,
                apk
            );
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, APK_MIME);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            // Recorded only after a successful start, so a failed launch never blocks an immediate
            // retry.
            lastInstallerLaunchAtMs = now;
            return "installer_launched";
        } catch (SecurityException error) {
            Log.w(TAG, "Installer rejected due to permission: " + error.getClass().getSimpleName());
            return "installer_permission_denied";
        } catch (ActivityNotFoundException error) {
            Log.w(TAG, "No Android package installer activity is available");
            return "android_installer_unavailable";
        } catch (Exception error) {
            Log.w(TAG, "Unable to launch Android package installer: " + error.getClass().getSimpleName());
            return "android_installer_launch_failed";
        }
    }

    /**
     * Like requestInstallPermission, but started with a request code so the return lands in
     * onActivityResult. It omits FLAG_ACTIVITY_NEW_TASK, which would make Android deliver a
     * cancelled result at once.
     */
    private static String requestInstallPermissionForResult(Activity activity) {
        if (canRequestInstallPackages(activity)) {
            return "granted";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "permission_unavailable";
        }

        try {
            Intent intent = new Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())
            );
            activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
            return "permission_required";
        } catch (ActivityNotFoundException | SecurityException error) {
            Log.w(TAG, "Unable to open install permission settings: " + error.getClass().getSimpleName());
            return "permission_settings_unavailable";
        }
    }

    /**
     * Deletes regular files in the updates folder by suffix: finished ".apk" files, ".apk.part"
     * downloads and their ".apk.part.meta" checkpoints. Subfolders and other names, such as
     * ".meta.tmp" leftovers, are untouched.
     */
    public static void cleanupDownloadedApks(Activity activity) {
        if (activity == null) {
            return;
        }
        File base = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            return;
        }
        File dir = new File(base, "updates");
        if (!dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null || !child.isFile()) {
                continue;
            }
            String name = child.getName();
            if (name.endsWith(".apk") || name.endsWith(".apk.part") || name.endsWith(".apk.part.meta")) {
                //noinspection ResultOfMethodCallIgnored
                child.delete();
            }
        }
    }

    /**
     * Validates arguments, clamps the thread count, cancels any current download and starts a new
     * one in the background. It returns "started" right away; progress comes from
     * getApkDownloadState. maxThreads of 8 becomes 4, 2 stays 2, and 0 or a negative value becomes
     * 4.
     */
    public static String startApkDownload(
        Activity activity,
        String downloadUrl,
        String targetPartPath,
        long expectedSizeBytes,
        int maxThreads
    ) {
        // The prefix test runs on the untrimmed string, so leading spaces fail here even though
        // the URL is trimmed afterwards.
        if (
            downloadUrl == null
                || (!downloadUrl.startsWith("http://") && !downloadUrl.startsWith("https://"))
        ) {
            return "invalid_url";
        }
        // The size must be positive because completion is judged by the file length equalling it
        // exactly.
        if (
            targetPartPath == null
                || targetPartPath.trim().isEmpty()
                || expectedSizeBytes <= 0L
        ) {
            return "invalid_arguments";
        }

        int threads = maxThreads > 0
            ? Math.min(MAX_DOWNLOAD_THREADS, maxThreads)
            : MAX_DOWNLOAD_THREADS;

        synchronized (DOWNLOAD_LOCK) {
            // cancel only sets the old download's flag and interrupts its coordinator; it does not
            // wait for its threads to finish.
            if (activeDownload != null) {
                activeDownload.cancel();
            }
            activeDownload = new ActiveApkDownload(
                downloadUrl.trim(),
                targetPartPath.trim(),
                expectedSizeBytes,
                threads
            );
            activeDownload.start();
            return "started";
        }
    }

    /**
     * Reports "state|downloadedBytes|expectedBytes|errorCode", for example
     * "running|1048576|5242880|", or "idle|0|0|" when nothing has started. A finished download
     * keeps being reported until the next start replaces it.
     */
    public static String getApkDownloadState(Activity activity) {
        ActiveApkDownload download = activeDownload;
        if (download == null) {
            return "idle|0|0|";
        }
        return download.formatState();
    }

    /**
     * Always answers "cancelled", even with nothing running. Part and meta files are kept, so the
     * same arguments can resume later.
     */
    public static String cancelApkDownload(Activity activity) {
        synchronized (DOWNLOAD_LOCK) {
            if (activeDownload != null) {
                activeDownload.cancel();
            }
        }
        return "cancelled";
    }

    @SuppressWarnings("deprecation")
    private static int signingFlags() {
        // On API 28+ both flags are set, so signingInfo is filled as well as the older signatures
        // field that signerSha256 falls back to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES;
        }
        return PackageManager.GET_SIGNATURES;
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getLongVersionCode folds versionCodeMajor into the high bits, so on API 28+
            // comparisons use the full 64-bit code.
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }

    /**
     * Hashes the single signing certificate as lowercase hex SHA-256. It returns "" when there are
     * no signers or more than one, so multi-signer packages always fail verifyApk.
     * getApkContentsSigners gives the current signers, not rotation history; a 32-byte digest
     * becomes 64 characters.
     */
    @SuppressWarnings("deprecation")
    private static String signerSha256(PackageInfo info) throws Exception {
        Signature[] signatures;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
            signatures = info.signingInfo.getApkContentsSigners();
        } else {
            signatures = info.signatures;
        }
        if (signatures == null || signatures.length != 1 || signatures[0] == null) {
            return "";
        }

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(signatures[0].toByteArray());
        StringBuilder output = new StringBuilder(hash.length * 2);
        for (byte value : hash) {
            // Masking with 0xff keeps a negative byte from sign-extending: -1 prints as "ff".
            output.append(String.format(Locale.ROOT, "%02x", value & 0xff));
        }
        return output.toString();
    }

    /**
     * One download's settings and live progress. state starts at "running" and ends in cancelled,
     * succeeded or failed; the coordinator writes it, and cancel may write "cancelled" from the
     * caller's thread. The chunk arrays are shared by the worker threads and only touched under
     * metaLock.
     */
    static final class ActiveApkDownload {

        private final String url;
        private final String targetPartPath;
        /**
         * The checkpoint sits beside the part file, named with ".meta" appended.
         */
        private final String metaPath;
        private final long expectedSizeBytes;
        private final int maxThreads;
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * Restored bytes plus bytes written in this run; polled from other threads by formatState.
         */
        private final AtomicLong downloadedBytes = new AtomicLong(0L);
        private final Object metaLock = new Object();
        private volatile String state = "running";
        private volatile String errorCode = "";
        private volatile Thread coordinatorThread;

        /**
         * Inclusive last byte offset of each chunk.
         */
        private long[] chunkEnds;
        /**
         * Next offset to write for each chunk; ends[i] + 1 marks chunk i complete.
         */
        private long[] chunkProgress;

        ActiveApkDownload(String url, String targetPartPath, long expectedSizeBytes, int maxThreads) {
            this.url = url;
            this.targetPartPath = targetPartPath;
            this.metaPath = targetPartPath + ".meta";
            this.expectedSizeBytes = expectedSizeBytes;
            this.maxThreads = Math.max(1, maxThreads);
        }

        /**
         * A daemon thread, so an unfinished download does not keep the process alive; call only
         * once per instance.
         */
        void start() {
            Thread thread = new Thread(this::runCoordinator, "TCApkDownload");
            thread.setDaemon(true);
            coordinatorThread = thread;
            thread.start();
        }

        /**
         * Every loop checks the flag between reads. The interrupt wakes the coordinator from its
         * 100 ms sleeps so it can shut the pool down. Only a "running" state is overwritten, so a
         * finished result stays as it was.
         */
        void cancel() {
            cancelled.set(true);
            if ("running".equals(state)) {
                state = "cancelled";
            }
            Thread thread = coordinatorThread;
            if (thread != null) {
                thread.interrupt();
            }
        }

        /**
         * The fields are read one by one, so a string read during progress may mix values from
         * slightly different moments.
         */
        String formatState() {
            return state
                + "|"
                + downloadedBytes.get()
                + "|"
                + expectedSizeBytes
                + "|"
                + errorCode;
        }

        /**
         * Order: make the parent folder, probe range support only when multipart is worthwhile,
         * try multipart, fall back to one stream if it returns false, then accept only a file
         * whose length equals the expected size. A 1.5 MiB file with 4 threads skips the probe and
         * goes straight to one stream.
         */
        private void runCoordinator() {
            try {
                File target = new File(targetPartPath);
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    fail("download_dir_unavailable");
                    return;
                }

                boolean useMultipart = maxThreads > 1
                    && expectedSizeBytes >= MIN_MULTIPART_BYTES;
                boolean rangeSupported = false;
                if (useMultipart) {
                    rangeSupported = probeRangeSupport();
                }

                // The probe can take up to the connect plus read timeouts, so cancellation is
                // checked again before downloading.
                if (cancelled.get()) {
                    state = "cancelled";
                    return;
                }

                boolean downloaded = false;
                if (useMultipart && rangeSupported) {
                    downloaded = downloadMultipart(target);
                }

                if (!downloaded && !cancelled.get()) {
                    // 降级单线程：删除可能存在的分片元数据
                    // A multipart part file is preallocated, so its length says nothing: drop it too.
                    if (rangeSupported || new File(metaPath).exists()) deleteQuietly(target);
                    deleteQuietly(new File(metaPath));
                    downloaded = downloadSingleStream(target);
                }

                if (cancelled.get()) {
                    state = "cancelled";
                    return;
                }

                // Completion is judged by file length alone here.
                if (downloaded && target.isFile() && target.length() == expectedSizeBytes) {
                    deleteQuietly(new File(metaPath));
                    // After retries the running counter can differ from the file length, so the
                    // final figure is set exactly.
                    downloadedBytes.set(expectedSizeBytes);
                    state = "succeeded";
                } else {
                    // A more specific code set earlier, such as apk_download_stalled, is kept in
                    // place of the generic one.
                    fail(errorCode.isEmpty() ? "apk_download_failed" : errorCode);
                }
            } catch (Exception error) {
                // Errors caused by a cancellation, such as interrupted I/O, are reported as
                // cancelled rather than failed.
                if (cancelled.get()) {
                    state = "cancelled";
                } else {
                    Log.w(TAG, "Native APK download failed: " + error.getClass().getSimpleName());
                    fail("apk_download_exception");
                }
            }
        }

        /**
         * Requests only the first byte. Only a 206 counts as support; a 200 means the server
         * ignored Range. A missing Content-Range, or one without a usable slash, is accepted. A
         * stated total must equal the expected size: "bytes 0-0/5242880" with 5242880 expected
         * gives true. A "*" total fails to parse and gives false.
         */
        private boolean probeRangeSupport() {
            HttpURLConnection connection = null;
            try {
                connection = openConnection(url, "GET", "bytes=0-0");
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL) {
                    return false;
                }
                String contentRange = connection.getHeaderField("Content-Range");
                if (contentRange == null) {
                    return true;
                }
                int slash = contentRange.lastIndexOf('/');
                if (slash <= 0) {
                    return true;
                }
                long total = Long.parseLong(contentRange.substring(slash + 1).trim());
                return total == expectedSizeBytes;
            } catch (Exception error) {
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Splits the file into n contiguous inclusive ranges, with the last one taking the
         * remainder. For a size of 10,000,003 and n = 4 the chunk is 2,500,000: ranges
         * 0–2,499,999, 2,500,000–4,999,999 and 5,000,000–7,499,999, then 7,500,000–10,000,002. It
         * returns false on any failure.
         */
        private boolean downloadMultipart(File target) {
            int n = maxThreads;
            long[] starts = new long[n];
            long[] ends = new long[n];
            long chunk = expectedSizeBytes / n;
            for (int i = 0; i < n; i++) {
                // chunk is a long, so i * chunk cannot overflow int.
                starts[i] = i * chunk;
                ends[i] = (i == n - 1)
                    ? expectedSizeBytes - 1
                    : (i + 1) * chunk - 1;
            }

            long[] restored = tryLoadMeta(target, n, starts, ends);
            if (restored == null) {
                deleteQuietly(new File(metaPath));
                // Any stale part file is removed, then setLength reserves the full size so each
                // chunk can write at its own offset in any order. It also gives the length
                // tryLoadMeta requires on a later resume.
                deleteQuietly(target);
                try (RandomAccessFile raf = new RandomAccessFile(target, "rw")) {
                    raf.setLength(expectedSizeBytes);
                } catch (IOException error) {
                    Log.w(TAG, "Unable to pre-allocate APK file: "
                        + error.getClass().getSimpleName());
                    return false;
                }
                // Each chunk's next offset starts at its own start, meaning nothing is written
                // yet.
                restored = starts.clone();
                synchronized (metaLock) {
                    chunkEnds = ends;
                    chunkProgress = restored;
                    // The checkpoint is saved before any worker starts, so a crash right away
                    // still leaves resumable metadata.
                    saveMetaLocked();
                }
            } else {
                synchronized (metaLock) {
                    chunkEnds = ends;
                    chunkProgress = restored;
                }
            }

            // Restored work counts toward progress: chunk 0 resumed at 1,000,000 from start 0 adds
            // 1,000,000.
            long initialBytes = 0L;
            for (int i = 0; i < n; i++) {
                initialBytes += Math.max(0L, restored[i] - starts[i]);
            }
            downloadedBytes.set(initialBytes);

            ExecutorService pool = Executors.newFixedThreadPool(n);
            // Set by any worker that gets a 200 for a ranged request; all other workers and the
            // poll loop stop when they see it.
            AtomicBoolean rangeUnsupported = new AtomicBoolean(false);
            try {
                List<Future<Boolean>> futures = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    final int index = i;
                    final long chunkEnd = ends[i];
                    futures.add(pool.submit(() -> downloadChunk(
                        target,
                        index,
                        chunkEnd,
                        rangeUnsupported
                    )));
                }

                // Polls every 100 ms until every future is done, the download is cancelled or
                // ranges turn out unsupported. It also watches for 30 s without byte growth.
                long lastBytes = downloadedBytes.get();
                long lastProgressAt = SystemClock.elapsedRealtime();
                while (!cancelled.get() && !rangeUnsupported.get()) {
                    boolean allDone = true;
                    for (Future<Boolean> future : futures) {
                        if (!future.isDone()) {
                            allDone = false;
                            break;
                        }
                    }
                    if (allDone) {
                        break;
                    }
                    long current = downloadedBytes.get();
                    long now = SystemClock.elapsedRealtime();
                    if (current > lastBytes) {
                        lastBytes = current;
                        lastProgressAt = now;
                    } else if (now - lastProgressAt >= STALL_TIMEOUT_MS) {
                        errorCode = "apk_download_stalled";
                        pool.shutdownNow();
                        return false;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException interrupted) {
                        break;
                    }
                }

                if (cancelled.get() || rangeUnsupported.get()) {
                    pool.shutdownNow();
                    return false;
                }

                // Every future is done by now, so get does not block; a worker exception comes
                // back as ExecutionException and is caught below.
                for (Future<Boolean> future : futures) {
                    if (!Boolean.TRUE.equals(future.get())) {
                        return false;
                    }
                }
                return true;
            } catch (Exception error) {
                Log.w(TAG, "Multipart APK download failed: " + error.getClass().getSimpleName());
                return false;
            } finally {
                // Runs on every exit path and interrupts any worker still running.
                pool.shutdownNow();
            }
        }

        /**
         * Each attempt restarts from the checkpointed offset, not from the last byte written, so
         * bytes after the last checkpoint are fetched again and overwritten. It returns true only
         * once the chunk is complete. A 200 reply means the server sent the whole body, so the
         * shared flag is raised for every worker.
         */
        private boolean downloadChunk(
            File target,
            int chunkIndex,
            long chunkEnd,
            AtomicBoolean rangeUnsupported
        ) {
            for (int attempt = 1; attempt <= CHUNK_MAX_RETRIES; attempt++) {
                if (cancelled.get() || rangeUnsupported.get()) {
                    return false;
                }
                long chunkStart;
                synchronized (metaLock) {
                    chunkStart = chunkProgress[chunkIndex];
                }
                // Already complete from a resumed checkpoint, for example end 2,499,999 with
                // progress 2,500,000.
                if (chunkStart > chunkEnd) {
                    return true;
                }

                HttpURLConnection connection = null;
                try {
                    String range = "bytes=" + chunkStart + "-" + chunkEnd;
                    connection = openConnection(url, "GET", range);
                    int code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        rangeUnsupported.set(true);
                        return false;
                    }
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("Unexpected HTTP status " + code);
                    }

                    long position = chunkStart;
                    try (InputStream input = connection.getInputStream();
                        RandomAccessFile raf = new RandomAccessFile(target, "rw")
                    ) {
                        raf.seek(chunkStart);
                        long sinceMeta = 0L;
                        byte[] buffer = new byte[IO_BUFFER_BYTES];
                        // Remaining inclusive bytes: start 2,000,000 and end 2,499,999 give
                        // 500,000.
                        long need = chunkEnd - chunkStart + 1;
                        while (need > 0 && !cancelled.get() && !rangeUnsupported.get()) {
                            int read = input.read(
                                buffer,
                                0,
                                (int) Math.min(IO_BUFFER_BYTES, need)
                            );
                            // An early end of stream leaves position at or below chunkEnd, so the
                            // loop moves to the next attempt without a pause.
                            if (read <= 0) {
                                break;
                            }
                            raf.write(buffer, 0, read);
                            position += read;
                            need -= read;
                            sinceMeta += read;
                            downloadedBytes.addAndGet(read);
                            // The whole progress array is written under metaLock, so this save
                            // also records the other chunks' latest offsets.
                            if (sinceMeta >= META_FLUSH_INTERVAL_BYTES || need == 0) {
                                synchronized (metaLock) {
                                    chunkProgress[chunkIndex] = position;
                                    saveMetaLocked();
                                }
                                sinceMeta = 0;
                            }
                        }
                    }

                    // Recording end + 1 lets a later resume skip this chunk at once.
                    if (position > chunkEnd) {
                        synchronized (metaLock) {
                            chunkProgress[chunkIndex] = position;
                            saveMetaLocked();
                        }
                        return true;
                    }
                } catch (Exception error) {
                    // Back-off is 500 ms, then 1,000 ms; there is no pause after the last attempt.
                    // An unexpected status also arrives here as an IOException.
                    if (attempt < CHUNK_MAX_RETRIES && !cancelled.get() && !rangeUnsupported.get()) {
                        try {
                            Thread.sleep(500L * attempt);
                        } catch (InterruptedException interrupted) {
                            return false;
                        }
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return false;
        }

        /**
         * Makes two attempts, each starting from the current file length. A partial file is
         * resumed with an open-ended Range; a 200 reply to that request means the full body is
         * coming, so the file is deleted and rewritten from zero. For example, 3,000,000 of
         * 5,000,000 bytes present gives "bytes=3000000-". Success requires the length to equal the
         * expected size.
         */
        private boolean downloadSingleStream(File target) {
            for (int attempt = 0; attempt < 2; attempt++) {
                if (cancelled.get()) {
                    return false;
                }
                long currentSize = target.isFile() ? target.length() : 0L;
                // An oversized leftover cannot be resumed, so it is dropped and the download
                // restarts.
                if (currentSize > expectedSizeBytes) {
                    deleteQuietly(target);
                    currentSize = 0L;
                }
                if (currentSize == expectedSizeBytes) {
                    downloadedBytes.set(expectedSizeBytes);
                    return true;
                }

                HttpURLConnection connection = null;
                try {
                    String rangeHeader = currentSize > 0
                        ? "bytes=" + currentSize + "-"
                        : null;
                    connection = openConnection(url, "GET", rangeHeader);
                    int code = connection.getResponseCode();
                    boolean append = currentSize > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                    if (currentSize > 0 && code == HttpURLConnection.HTTP_OK) {
                        deleteQuietly(target);
                        currentSize = 0L;
                        append = false;
                    } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        // Other statuses skip to the next attempt; the finally block still
                        // disconnects.
                        continue;
                    }

                    // The counter is reset to the bytes actually on disk before streaming.
                    downloadedBytes.set(currentSize);
                    try (InputStream input = connection.getInputStream();
                        FileOutputStream output = new FileOutputStream(target, append)
                    ) {
                        long progress = currentSize;
                        byte[] buffer = new byte[IO_BUFFER_BYTES];
                        // Reads to end of stream with no upper bound; a longer body leaves the
                        // file too long, and the length check below fails.
                        while (!cancelled.get()) {
                            int read = input.read(buffer);
                            if (read <= 0) {
                                break;
                            }
                            output.write(buffer, 0, read);
                            progress += read;
                            downloadedBytes.set(progress);
                        }
                    }

                    if (target.isFile() && target.length() == expectedSizeBytes) {
                        return true;
                    }
                } catch (Exception error) {
                    Log.w(TAG, "Single-stream APK download attempt failed: "
                        + error.getClass().getSimpleName());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            return false;
        }

        /**
         * Returns saved chunk offsets only when the part file already has exactly the expected
         * length, the header equals "url|size|threadCount", and each offset lies between its chunk
         * start and end + 1. Any mismatch, short file or parse error gives null, which means a
         * fresh start; a different thread count therefore discards earlier progress.
         */
        private long[] tryLoadMeta(
            File target,
            int threadCount,
            long[] starts,
            long[] ends
        ) {
            File metaFile = new File(metaPath);
            if (!target.isFile() || target.length() != expectedSizeBytes) {
                return null;
            }
            if (!metaFile.isFile()) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(metaFile))) {
                String header = reader.readLine();
                String expectedHeader = url + "|" + expectedSizeBytes + "|" + threadCount;
                if (!expectedHeader.equals(header)) {
                    return null;
                }
                long[] progress = new long[threadCount];
                for (int i = 0; i < threadCount; i++) {
                    String line = reader.readLine();
                    if (line == null) {
                        return null;
                    }
                    long value = Long.parseLong(line.trim());
                    if (value < starts[i] || value > ends[i] + 1) {
                        return null;
                    }
                    progress[i] = value;
                }
                return progress;
            } catch (Exception error) {
                return null;
            }
        }

        /**
         * The caller must hold metaLock. The data goes to a ".tmp" file first, so a failed write
         * leaves the previous checkpoint in place. Between the delete and the rename there is
         * briefly no checkpoint, which tryLoadMeta treats as a fresh start.
         */
        private void saveMetaLocked() {
            if (chunkProgress == null || chunkEnds == null) {
                return;
            }
            File tmp = new File(metaPath + ".tmp");
            File meta = new File(metaPath);
            try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(tmp),
                StandardCharsets.UTF_8
            )) {
                writer.write(url + "|" + expectedSizeBytes + "|" + chunkProgress.length + "\n");
                for (long progress : chunkProgress) {
                    writer.write(Long.toString(progress));
                    writer.write('\n');
                }
                writer.flush();
            } catch (IOException error) {
                deleteQuietly(tmp);
                return;
            }
            // File.renameTo may not replace an existing file on every filesystem, so the old one
            // is deleted first.
            if (meta.exists()) {
                //noinspection ResultOfMethodCallIgnored
                meta.delete();
            }
            tmp.renameTo(meta);
        }

        /**
         * Redirects are followed, though HttpURLConnection does not follow a change between http
         * and https. Asking for identity encoding keeps byte ranges and lengths in terms of raw
         * file bytes rather than a compressed body.
         */
        private static HttpURLConnection openConnection(
            String target,
            String method,
            String rangeHeader
        ) throws IOException {
            HttpURLConnection connection =
                (HttpURLConnection) new URL(target).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Accept-Encoding", "identity");
            if (rangeHeader != null && !rangeHeader.isEmpty()) {
                connection.setRequestProperty("Range", rangeHeader);
            }
            return connection;
        }

        private void fail(String code) {
            // A null code maps to the generic failure code, so errorCode is never null.
            errorCode = code == null ? "apk_download_failed" : code;
            state = "failed";
        }

        private static void deleteQuietly(File file) {
            if (file != null && file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }
}
