/*
 * Shows a full-screen black overlay over the activity content view that plays a startup video and
 * then fades in a health bulletin image. The overlay is removed only when both the splash sequence
 * is done and Unity's first frame has been reported, or when the handoff timer fires. A one-shot
 * chain of stage methods drives the sequence: start, playVideo, advanceToBulletin,
 * onSequenceCompleted and finish. Each stage is guarded by boolean flags, so repeated or late
 * callbacks do nothing. Apart from the cross-thread notify entry point, all state is used on the
 * main thread through mainHandler.
 */
package com.syrador.official.splash;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Native splash overlay on the activity content view: startup video, then health bulletin. The overlay stays
 * until both the video+bulletin sequence has finished and Unity's AOT first frame has been reported, or until
 * the handoff timeout expires.
 */
public final class SyraDorNativeSplashOverlay {

    private static final String TAG = "TCNativeSplash";
    private static final String VIDEO_ASSET_PATH = "Splash/logo.mp4";
    private static final String IMAGE_ASSET_PATH = "Splash/healthBulletin.png";
    /**
     * Upper bound on the video stage; if playback has not completed or failed by then, the
     * bulletin is shown anyway.
     */
    private static final long VIDEO_TIMEOUT_MS = 12000L;
    private static final long IMAGE_FADE_IN_MS = 500L;
    private static final long IMAGE_DISPLAY_MS = 1500L;
    /**
     * Armed once in start and re-armed when the sequence ends, so Unity gets this long after the
     * bulletin before the overlay is forced off.
     */
    private static final long AOT_HANDOFF_TIMEOUT_MS = 20000L;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FrameLayout rootView;
    private TextureView videoView;
    private ImageView bulletinView;
    private Surface videoSurface;
    private MediaPlayer mediaPlayer;
    private Bitmap bulletinBitmap;

    /**
     * Volatile so isActive can be read from any thread; set once start has found the content view
     * and cleared by finish.
     */
    private volatile boolean active;
    /**
     * Terminal flag set only by finish; every callback checks it first, so nothing runs against
     * views or players that have been released.
     */
    private boolean released;
    /**
     * These three flags only ever go from false to true. They make each stage transition happen at
     * most once, whichever of the timeout, completion, error or notify paths arrives first.
     */
    private boolean videoStageCompleted;
    private boolean sequenceCompleted;
    private boolean aotFirstScreenReady;
    /**
     * Intrinsic video size from the player; it stays 0 until prepared, and
     * applyCenterCropTransform does nothing while it is 0.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Cancelled by advanceToBulletin, but still guarded in case it was already queued when the
     * stage ended.
     */
    private final Runnable videoTimeoutRunnable = () -> {
        if (videoStageCompleted || released) {
            return;
        }
        Log.w(TAG, "Startup video timed out; advancing to health bulletin.");
        advanceToBulletin();
    };

    /**
     * Posted after the bulletin fade-in; onSequenceCompleted also removes it, so an early
     * completion cannot fire it twice.
     */
    private final Runnable finishRunnable = this::onSequenceCompleted;

    /**
     * If Unity already reported, finish has run or will run elsewhere, so the timer only acts when
     * the report is still missing.
     */
    private final Runnable handoffTimeoutRunnable = () -> {
        if (released || aotFirstScreenReady) {
            return;
        }
        Log.w(TAG, "Unity AOT first frame not reported in time; releasing overlay to avoid a stuck splash.");
        finish();
    };

    private SyraDorNativeSplashOverlay(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns null when the activity is absent or finishing. Otherwise returns an overlay that has
     * already been attached and started; start may quietly do nothing if the content view is
     * missing.
     */
    public static SyraDorNativeSplashOverlay attachAndPlay(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        SyraDorNativeSplashOverlay overlay = new SyraDorNativeSplashOverlay(activity);
        overlay.start();
        return overlay;
    }

    public boolean isActive() {
        return active && !released;
    }

    /**
     * Reports that Unity's AOT first frame is on screen. May be called from any thread; the work is posted to the
     * main thread, and the overlay is removed once the splash sequence has also completed.
     */
    public void notifyAotFirstScreenVisible() {
        // The fast check avoids posting work after release. The posted block checks again, because
        // finish may run before the post executes.
        if (released) {
            return;
        }
        mainHandler.post(() -> {
            if (released) {
                return;
            }
            aotFirstScreenReady = true;
            mainHandler.removeCallbacks(handoffTimeoutRunnable);
            Log.i(TAG, "Unity AOT first frame reported; handing off.");
            if (sequenceCompleted) {
                finish();
            }
        });
    }

    /**
     * IllegalStateException is swallowed because the player may be in a state such as preparing or
     * error where isPlaying and pause are not allowed.
     */
    public void onPause() {
        if (released) {
            return;
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException ignored) {
            // no-op
        }
    }

    public void onResume() {
        if (released) {
            return;
        }
        try {
            // Resumes only while the video stage is still running. After advanceToBulletin the
            // player has been released and set to null, so a resume cannot restart playback.
            if (mediaPlayer != null && !videoStageCompleted && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (IllegalStateException ignored) {
            // no-op
        }
    }

    /**
     * Tears everything down at once without waiting for Unity or the bulletin.
     */
    public void onDestroy() {
        finish();
    }

    /**
     * The handoff timer is armed before any asset check, so the overlay is bounded by the timeout
     * even if the video and bulletin never get going.
     */
    private void start() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        active = true;

        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(Color.BLACK);
        // A clickable, focusable root takes touches and focus, so views underneath cannot be
        // reached while the overlay is showing.
        rootView.setClickable(true);
        rootView.setFocusable(true);
        mainHandler.postDelayed(handoffTimeoutRunnable, AOT_HANDOFF_TIMEOUT_MS);

        videoView = new TextureView(activity);
        // Kept transparent over the black root until the player is prepared or reports rendering
        // start, so no empty surface is shown.
        videoView.setAlpha(0f);
        rootView.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        bulletinView = new ImageView(activity);
        bulletinView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bulletinView.setAlpha(0f);
        bulletinView.setVisibility(View.GONE);
        rootView.addView(bulletinView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        content.addView(rootView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Without the video the bulletin is shown at once and no video timeout is armed.
        if (!hasAsset(VIDEO_ASSET_PATH)) {
            Log.w(TAG, "Startup video asset missing: " + VIDEO_ASSET_PATH);
            advanceToBulletin();
            return;
        }

        mainHandler.postDelayed(videoTimeoutRunnable, VIDEO_TIMEOUT_MS);
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                playVideo(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Recomputes the crop when the view is resized, using the video size already
                // stored.
                applyCenterCropTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture; the player and
                // wrapper Surface are released here first.
                releaseVideo();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * Called when the texture becomes available. width and height are the surface size at that
     * moment and serve as a fallback until the view reports its own size. Any exception thrown
     * while setting up moves on to the bulletin instead of leaving the overlay stuck.
     */
    private void playVideo(SurfaceTexture surface, int width, int height) {
        if (released || videoStageCompleted) {
            return;
        }
        AssetFileDescriptor afd = null;
        try {
            afd = activity.getAssets().openFd(VIDEO_ASSET_PATH);
            videoSurface = new Surface(surface);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(
                    afd.getFileDescriptor(),
                    afd.getStartOffset(),
                    afd.getLength());
            mediaPlayer.setSurface(videoSurface);
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnVideoSizeChangedListener((mp, vw, vh) -> {
                videoWidth = vw;
                videoHeight = vh;
                applyCenterCropTransform(videoView.getWidth(), videoView.getHeight());
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && videoView != null) {
                    videoView.setAlpha(1f);
                }
                // Returning false means the info event is not treated as handled here.
                return false;
            });
            mediaPlayer.setOnPreparedListener(mp -> {
                if (released || videoStageCompleted) {
                    return;
                }
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                // videoView may not be laid out yet and report 0, so the surface size passed to
                // playVideo is used instead.
                applyCenterCropTransform(
                        videoView.getWidth() > 0 ? videoView.getWidth() : width,
                        videoView.getHeight() > 0 ? videoView.getHeight() : height);
                videoView.setAlpha(1f);
                mp.start();
            });
            mediaPlayer.setOnCompletionListener(mp -> advanceToBulletin());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                Log.w(TAG, "Startup video error what=" + what + " extra=" + extra);
                advanceToBulletin();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception error) {
            Log.w(TAG, "Startup video playback failed: " + error.getClass().getSimpleName());
            advanceToBulletin();
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                    // no-op
                }
            }
        }
    }

    /**
     * A TextureView stretches the video to fill the view, so the stretched axis is scaled back up
     * around the centre, which crops the overflow. For example, a 1080x1920 view has aspect 0.5625
     * and a 1920x1080 video has aspect 1.778. videoAspect is larger, so scaleX = 1.778 / 0.5625 ≈
     * 3.16 and scaleY = 1, and the sides are cropped.
     */
    private void applyCenterCropTransform(int viewWidth, int viewHeight) {
        if (videoView == null || viewWidth <= 0 || viewHeight <= 0
                || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float viewAspect = (float) viewWidth / viewHeight;
        float videoAspect = (float) videoWidth / videoHeight;
        float scaleX;
        float scaleY;
        if (videoAspect > viewAspect) {
            scaleX = videoAspect / viewAspect;
            scaleY = 1f;
        } else {
            scaleX = 1f;
            scaleY = viewAspect / videoAspect;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth * 0.5f, viewHeight * 0.5f);
        videoView.setTransform(matrix);
    }

    /**
     * Reached from the video timeout, completion, error, setup failure and missing-asset paths;
     * videoStageCompleted makes only the first call count. The player is released before the
     * bitmap is decoded.
     */
    private void advanceToBulletin() {
        if (released || videoStageCompleted) {
            return;
        }
        videoStageCompleted = true;
        mainHandler.removeCallbacks(videoTimeoutRunnable);
        releaseVideo();

        bulletinBitmap = decodeAssetBitmap(IMAGE_ASSET_PATH);
        // If the bulletin cannot be loaded, the splash counts as done at once.
        if (bulletinBitmap == null || bulletinView == null) {
            onSequenceCompleted();
            return;
        }

        bulletinView.setImageBitmap(bulletinBitmap);
        bulletinView.setVisibility(View.VISIBLE);
        bulletinView.animate()
                .alpha(1f)
                .setDuration(IMAGE_FADE_IN_MS)
                .withEndAction(() -> {
                    if (released) {
                        return;
                    }
                    if (videoView != null) {
                        videoView.setVisibility(View.GONE);
                    }
                    mainHandler.postDelayed(finishRunnable, IMAGE_DISPLAY_MS);
                })
                .start();
    }

    /**
     * If Unity has already reported, the overlay is removed now. Otherwise the handoff timer is
     * restarted so the full timeout counts from here, not from start.
     */
    private void onSequenceCompleted() {
        if (released || sequenceCompleted) {
            return;
        }
        sequenceCompleted = true;
        mainHandler.removeCallbacks(finishRunnable);
        if (aotFirstScreenReady) {
            finish();
            return;
        }
        Log.i(TAG, "Splash sequence finished; holding overlay until Unity AOT first frame.");
        mainHandler.removeCallbacks(handoffTimeoutRunnable);
        mainHandler.postDelayed(handoffTimeoutRunnable, AOT_HANDOFF_TIMEOUT_MS);
    }

    /**
     * Idempotent teardown. It cancels all three timers, releases the player and bitmap, and
     * removes the root from its parent. After this, every guarded callback returns early.
     */
    private void finish() {
        if (released) {
            return;
        }
        released = true;
        active = false;
        mainHandler.removeCallbacks(videoTimeoutRunnable);
        mainHandler.removeCallbacks(finishRunnable);
        mainHandler.removeCallbacks(handoffTimeoutRunnable);
        releaseVideo();
        if (bulletinView != null) {
            // Stops any fade still running before the bitmap is cleared and recycled.
            bulletinView.animate().cancel();
            bulletinView.setImageDrawable(null);
            bulletinView = null;
        }
        if (bulletinBitmap != null) {
            // The ImageView's drawable is cleared first, so the recycled bitmap is no longer
            // drawn.
            bulletinBitmap.recycle();
            bulletinBitmap = null;
        }
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            rootView = null;
        }
        videoView = null;
    }

    /**
     * Safe to call repeatedly: each resource is nulled after release. The reset and release calls
     * are caught separately, so a failure in one still lets the other run.
     */
    private void releaseVideo() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception ignored) {
                // no-op
            }
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
                // no-op
            }
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            try {
                videoSurface.release();
            } catch (Exception ignored) {
                // no-op
            }
            videoSurface = null;
        }
    }

    /**
     * An asset counts as present only if openFd succeeds and reports a length above zero. Any
     * IOException from openFd counts as absent.
     */
    private boolean hasAsset(String assetPath) {
        try (AssetFileDescriptor descriptor = activity.getAssets().openFd(assetPath)) {
            return descriptor != null && descriptor.getLength() > 0;
        } catch (IOException ignored) {
            return false;
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; advanceToBulletin then skips the
     * bulletin.
     */
    private Bitmap decodeAssetBitmap(String assetPath) {
        try (InputStream stream = activity.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(stream);
        } catch (Exception error) {
            Log.w(TAG, "Health bulletin asset unavailable: " + error.getClass().getSimpleName());
            return null;
        }
    }
}
