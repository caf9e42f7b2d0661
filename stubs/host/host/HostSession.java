/*
 * Part of the start command (a stand-in for the Android device and the Unity engine). It starts
 * the backend stand-in, points the app's server settings at it, launches the app's launcher
 * activity and then runs commands, one per line:
 *   METHOD [ARG|ARG...]        a public method of the game activity, as Unity calls it
 *                              (doSDKInit x, requestPrivacyConsent current, doLogin cb, doPay {...})
 *   CLASS.METHOD [ARG|ARG...]  a static bridge call (GameRestartActivity, SyraDorAIHelp,
 *                              SyraDorAppUpdateBridge); an Activity parameter gets the current one
 *   views                      print the top window's views (id name, class, text, enabled)
 *   type ID TEXT               type TEXT into the view with that id name
 *   tap ID                     tap the view with that id name
 *   back                       press back
 *   wait MS                    let MS milliseconds pass
 *   png FILE                   save a PNG of the top window
 *   account USER PASS          create an account in the backend stand-in (a user the server knows)
 *   config KEY VALUE           set a common_config flag the account stand-in sends (e.g. need_bind_phone 1)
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
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.unity3d.player.UnityPlayer;

import backend.AccountRoutes;
import backend.BackendServer;
import wechat.WeChatApp;
import com.obrelin.provider.common.ProviderConstant;
import com.obrelin.resource.ServerConfig;
import com.talletra.sdk.common.ex.CoreExKt;

public final class HostSession implements Closeable {
    private static final String[] BRIDGE_CLASSES = {
        "com.game.main.GameRestartActivity",
        "com.syrador.official.support.SyraDorAIHelp",
        "com.syrador.official.update.SyraDorAppUpdateBridge",
    };

    public final BackendServer backend;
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
            case "views": printViews(topWindow(), 0); break;
            case "type": {
                int gap = rest.indexOf(' ');
                String id = gap < 0 ? rest : rest.substring(0, gap);
                ((TextView) find(id)).setText(gap < 0 ? "" : rest.substring(gap + 1));
                break;
            }
            case "tap": find(rest).performClick(); break;
            case "back": {
                View root = topWindow();
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait": ShadowLooper.idleMainLooper(Long.parseLong(rest), TimeUnit.MILLISECONDS); break;
            case "png": savePng(rest); break;
            case "account": {
                String[] words = rest.split("\\s+");
                out.println("host: account uid " + AccountRoutes.of(backend).createAccount(words[0], words[1]).uid);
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

    private void call(String name, String rest) throws Exception {
        Object target = activity;
        Class<?> type = activity.getClass();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            type = bridgeClass(name.substring(0, dot));
            name = name.substring(dot + 1);
            target = null;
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
                values[i] = Activity.class.isAssignableFrom(params[i]) ? activity : convert(args[a++].trim(), params[i]);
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

    private static Object convert(String text, Class<?> type) {
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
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
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> roots = new ArrayList<>((List<View>) views.get(instance));
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).isShown()) return roots.get(i);
        }
        return activity.getWindow().getDecorView();
    }

    /** The shown view with that id name in the top window, waiting up to 20 s for it (replies come on other threads). */
    public View find(String idName) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        View found;
        while ((found = shownView(idName)) == null && System.currentTimeMillis() < end) settle();
        if (found == null) throw new IllegalArgumentException("no view " + idName);
        return found;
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
        if (!id.isEmpty() || !text.isEmpty()) {
            out.println("  ".repeat(depth) + (id.isEmpty() ? "-" : id) + " " + view.getClass().getSimpleName()
                + (text.isEmpty() ? "" : " \"" + text + "\"") + (view.isEnabled() ? "" : " disabled"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printViews(group.getChildAt(i), depth + 1);
        }
    }

    private void savePng(String file) throws Exception {
        View root = topWindow();
        int width = Math.max(1, root.getWidth()), height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
