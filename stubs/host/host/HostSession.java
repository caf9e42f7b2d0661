/*
 * Part of the start command (a stand-in for the Android device and the Unity engine). It starts
 * the backend stand-in, points the app's server settings at it, launches the app's launcher
 * activity and then runs commands, one per line:
 *   METHOD [ARG|ARG...]        a public method of the game activity Unity runs in now, as Unity
 *                              calls it (doSDKInit x, requestPrivacyConsent current, doLogin cb, doPay {...})
 *   CLASS.METHOD [ARG|ARG...]  a static bridge call (GameRestartActivity, SyraDorAIHelp,
 *                              SyraDorAppUpdateBridge), or a call on DSChannelManager.getInstance();
 *                              an Activity parameter gets the game activity, an Object one a JSON object as a Map,
 *                              an enum one a constant's name
 *   views                      print every shown window (position, size) and its views (id name,
 *                              class, text, disabled; leaves and views that take taps without an id as "-")
 *   type ID TEXT               type TEXT into the view with that id name
 *   tap ID [N]                 tap the view with that id name, or its child at position N
 *   taptext TEXT               tap the shown view with that text, or its nearest parent that takes taps
 *   touch X Y                  press and release at that point of the top window
 *   open LINK                  open a link as the browser does: the activity the manifest declares for it
 *   back                       press back
 *   wait MS                    let MS milliseconds pass
 *   png FILE                   save a PNG of every shown window, as the screen shows them
 *   account USER PASS [FIELD=VALUE...]  create an account in the backend stand-in (a user the server
 *                              knows), with its phone=, email=, question=, answer=, age=, verify=
 *   config KEY VALUE           set a common_config flag the account stand-in sends (e.g. need_bind_phone 1)
 *   accounts FIELD VALUE       set the account stand-in's guestPlaySeconds or guestTipsSeconds
 *   union FIELD VALUE          set the union stand-in's minorDailySeconds, tips, interval, banStart,
 *                              banEnd (HH:mm), verifyMode or verifyLimitLevel
 * The device has an Android ID and this machine's storage figures.
 * Every UnitySendMessage is printed by the Unity stand-in; a new toast is printed as "toast: ...".
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import com.unity3d.player.UnityPlayer;

import backend.AccountRoutes;
import backend.BackendServer;
import backend.UnionRoutes;
import wechat.WeChatApp;
import com.obrelin.provider.common.ProviderConstant;
import com.obrelin.resource.ServerConfig;
import com.talletra.sdk.common.core.DSChannelManager;
import com.talletra.sdk.common.ex.CoreExKt;

public final class HostSession implements Closeable {
    private static final String[] BRIDGE_CLASSES = {
        "com.game.main.GameRestartActivity",
        "com.syrador.official.support.SyraDorAIHelp",
        "com.syrador.official.update.SyraDorAppUpdateBridge",
        "com.talletra.sdk.common.core.DSChannelManager",
    };

    public final BackendServer backend;
    /** The launcher activity the session started (Unity's calls go to {@link #gameActivity()}). */
    public final Activity activity;
    private final PrintStream out;
    private Toast lastToast;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public HostSession(PrintStream out) throws Exception {
        this.out = out;
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
        backend = BackendServer.start(0);
        pointSettingsAt(backend.url());
        Context context = RuntimeEnvironment.getApplication();
        // The device: an Android ID of its own, and this machine's storage figures.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
            String.format("%016x", new Random().nextLong()));
        File disk = new File(".").getAbsoluteFile();
        ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getFreeSpace()), blocks(disk.getUsableSpace()));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) throw new IllegalStateException("no launcher activity in the manifest");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
            (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        shadowOf(context.getPackageManager()).installPackage(WeChatApp.packageInfo());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        controllers.add(controller);
        activity = controller.get();
        settle();
        out.println("host: started " + launcher.getName());
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /** The game activity Unity runs in now: the newest one that the Unity stand-in started. */
    public Activity gameActivity() {
        return UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : activity;
    }

    /** Consent as the player gives it, then the SDK init Unity asks for. */
    public void consentAndInit() throws Exception {
        exec("requestPrivacyConsent v1");
        exec("tap button1");
        exec("doSDKInit x");
    }

    /** The argument of the last message sent to that Unity method, or null. */
    public static String lastMessage(String method) {
        synchronized (UnityPlayer.messages) {
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String[] parts = UnityPlayer.messages.get(i).split("\\|", 3);
                if (parts[1].equals(method)) return parts[2];
            }
        }
        return null;
    }

    /** Points the app's server settings at the backend stand-in. */
    public static void pointSettingsAt(String url) {
        ServerConfig.setReleaseURL(url);
        ServerConfig.setQaURL(url);
        ProviderConstant.INSTANCE.setBASE_URL(url);
        CoreExKt.setUnionUrl(url);
    }

    /** Runs one command line and lets the app settle. */
    public void exec(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return;
        out.println("> " + line);
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1).trim();
        switch (command) {
            case "views":
                for (View root : shownWindows()) {
                    Rect at = windowBounds(root);
                    out.println("window " + root.getClass().getSimpleName() + " at " + at.left + "," + at.top
                        + " " + at.width() + "x" + at.height());
                    printViews(root, 1);
                }
                break;
            case "type": {
                int gap = rest.indexOf(' ');
                String id = gap < 0 ? rest : rest.substring(0, gap);
                ((TextView) find(id)).setText(gap < 0 ? "" : rest.substring(gap + 1));
                break;
            }
            case "tap": {
                String[] words = rest.split("\\s+");
                View view = find(words[0]);
                (words.length > 1 ? ((ViewGroup) view).getChildAt(Integer.parseInt(words[1])) : view).performClick();
                break;
            }
            case "taptext": {
                View view = waitFor(() -> withText(topWindow(), rest), "no view showing " + rest);
                while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
                break;
            }
            case "touch": {
                String[] xy = rest.split("\\s+");
                touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                break;
            }
            case "open": open(rest); break;
            case "back": {
                View root = topWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait": ShadowLooper.idleMainLooper(Long.parseLong(rest), TimeUnit.MILLISECONDS); break;
            case "png": savePng(rest); break;
            case "account": {
                String[] words = rest.split("\\s+", 3);
                AccountRoutes.Account account = AccountRoutes.of(backend).createAccount(words[0], words[1]);
                // FIELD=VALUE pairs; a value may hold spaces up to the next FIELD=
                if (words.length > 2) {
                    for (String pair : words[2].split("\\s+(?=\\w+=)")) {
                        setField(account, pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                    }
                }
                out.println("host: account uid " + account.uid);
                break;
            }
            case "accounts":
            case "union": {
                String[] words = rest.split("\\s+", 2);
                setField(command.equals("union") ? UnionRoutes.of(backend) : AccountRoutes.of(backend), words[0], words[1]);
                break;
            }
            case "config": {
                String[] words = rest.split("\\s+");
                AccountRoutes.of(backend).commonConfig.put(words[0], words[1].matches("-?\\d+") ? Integer.parseInt(words[1]) : words[1]);
                break;
            }
            default: call(command, rest);
        }
        settle();
    }

    private static void setField(Object target, String name, String value) throws Exception {
        Field field = target.getClass().getField(name);
        field.set(target, convert(value, field.getType()));
    }

    private void call(String name, String rest) throws Exception {
        Activity game = gameActivity();
        Object target = game;
        Class<?> type = game.getClass();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = bridgeClass(name.substring(0, dot));
            name = name.substring(dot + 1);
            target = type == DSChannelManager.class ? DSChannelManager.getInstance() : null;
        }
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || (target == null) != Modifier.isStatic(method.getModifiers())) continue;
            Class<?>[] params = method.getParameterTypes();
            int strings = 0;
            for (Class<?> p : params) if (!Activity.class.isAssignableFrom(p)) strings++;
            String[] args = strings <= 1 ? new String[] {rest} : rest.split("\\|", -1);
            if (args.length != strings && !(strings == 0 && rest.isEmpty())) continue;
            Object[] values = new Object[params.length];
            for (int i = 0, a = 0; i < params.length; i++) {
                values[i] = Activity.class.isAssignableFrom(params[i]) ? game : convert(args[a++].trim(), params[i]);
            }
            Object result = method.invoke(target, values);
            if (method.getReturnType() != void.class) out.println("=> " + result);
            return;
        }
        throw new IllegalArgumentException("no such call: " + name + " " + rest);
    }

    private static Class<?> bridgeClass(String simpleName) throws ClassNotFoundException {
        for (String name : BRIDGE_CLASSES) {
            if (name.endsWith("." + simpleName)) return Class.forName(name);
        }
        throw new ClassNotFoundException(simpleName);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String text, Class<?> type) throws Exception {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        if (type.isEnum()) return Enum.valueOf((Class) type, text);
        if (type == Object.class && text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.get(key));
            }
            return map;
        }
        return text;
    }

    /** Opens the link as the browser does: the app's activity that the manifest declares for it. */
    private void open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalArgumentException("no activity opens " + link);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** A press and release at that point of the top window, drawn first as the screen shows it. */
    private void touch(float x, float y) throws Exception {
        View root = topWindow();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper until it has stayed idle for a while and the backend stand-in has not
     * answered for a second (the app handles its replies on other threads).
     */
    public void settle() throws Exception {
        long start = System.currentTimeMillis();
        int quiet = 0;
        while (quiet < 15 && System.currentTimeMillis() - start < 10_000) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) quiet++; else quiet = 0;
            looper.idle();
            if (launchStarted() || backend.busy(1000)) quiet = 0;
            Thread.sleep(20);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            out.println("toast: " + toastText());
            lastToast = toast;
        }
    }

    /** The text of the latest toast, plain or the SDK's own view; null when none was shown. */
    public static CharSequence toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null && toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText() : text;
    }

    /**
     * Plays the system's part for what the app started: its own activities are created, a pay
     * request to WeChat goes to the WeChat stand-in, anything else (a browser link) is printed;
     * finished activities are destroyed. True when anything happened.
     */
    private boolean launchStarted() throws Exception {
        boolean any = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            ComponentName component = intent.getComponent();
            if (component != null && WeChatApp.PACKAGE.equals(component.getPackageName())) {
                WeChatApp.answer(app, intent);
            } else if (component != null && app.getPackageName().equals(component.getPackageName())) {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                controllers.add(Robolectric.buildActivity(type, intent).setup());
                out.println("host: started " + type.getSimpleName());
            } else {
                out.println("host: opened " + intent.getAction() + " " + intent.getDataString());
            }
        }
        for (Iterator<ActivityController<? extends Activity>> it = controllers.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                any = true;
                it.remove();
                controller.pause().stop().destroy();
                out.println("host: finished " + controller.get().getClass().getSimpleName());
            }
        }
        return any;
    }

    /** The root view of the top window: the last one added to the window manager. */
    public View topWindow() throws Exception {
        List<View> roots = shownWindows();
        return roots.isEmpty() ? gameActivity().getWindow().getDecorView() : roots.get(roots.size() - 1);
    }

    /** The root views of the shown windows, bottom first, in the order they were added to the window manager. */
    public List<View> shownWindows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        roots.removeIf(root -> !root.isShown());
        return roots;
    }

    /** Where the window stands on the screen, by its gravity and offsets. */
    private static Rect windowBounds(View root) {
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        Rect at = new Rect();
        int gravity = Gravity.TOP | Gravity.START, x = 0, y = 0;
        if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            gravity = params.gravity == 0 ? gravity : params.gravity;
            x = params.x;
            y = params.y;
        }
        Gravity.apply(gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, screen.widthPixels, screen.heightPixels),
            x, y, at, root.getLayoutDirection());
        return at;
    }

    /** The shown view with that id name in the top window, waiting up to 20 s for it (replies come on other threads). */
    public View find(String idName) throws Exception {
        return waitFor(() -> shownView(idName), "no view " + idName);
    }

    private interface Lookup {
        View get() throws Exception;
    }

    private View waitFor(Lookup lookup, String missing) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        View found;
        while ((found = lookup.get()) == null && System.currentTimeMillis() < end) settle();
        if (found == null) throw new IllegalArgumentException(missing);
        return found;
    }

    /** The shown view under this one that shows that text, or null. */
    public static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown view with that id name in the top window now, or null. */
    public View shownView(String idName) throws Exception {
        return find(topWindow(), idName);
    }

    private View find(View view, String idName) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (idName.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idName);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) return "";
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private void printViews(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (!id.isEmpty() || !text.isEmpty() || view.isClickable() || !(view instanceof ViewGroup)) {
            out.println("  ".repeat(depth) + (id.isEmpty() ? "-" : id) + " " + view.getClass().getSimpleName()
                + (text.isEmpty() ? "" : " \"" + text + "\"") + (view.isEnabled() ? "" : " disabled"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), depth + 1);
        }
    }

    private void savePng(String file) throws Exception {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int width = Math.max(1, screen.widthPixels), height = Math.max(1, screen.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : shownWindows()) {
            Rect at = windowBounds(root);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("host: saved " + file + " (" + width + "x" + height + ")");
    }

    @Override
    public void close() {
        try {
            backend.stop();
        } catch (IllegalStateException alreadyStopped) {
            // a test stopped it to play a server that is down
        }
    }
}
