package cn.com.obretec.smartedu.aiclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import com.example.edcationcloud.ccs.remote.RemoteConnectServerService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import platform.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The app's start, as Android would do it: Robolectric boots the application from the manifest, this
 * class plays the host (launcher, activity stack, results), follows the steps file named by -Dsteps
 * (click ID / type ID TEXT / swipe ID / back / wait MS / js METHOD ARGS... / input ACCEPT / pick [FILES] / qr TEXT /
 * link TEXT / offline / online / restart) and after each step prints the foreground activity, the visible texts
 * (the app's floating windows' too) and the scripts sent to the page, and writes target/screens/NN.png.
 * Not a test: run it with `mvn -B test -Dtest=AppStart -Dsteps=FILE`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AiclassApplication.class, qualifiers = "w1280dp-h800dp-land-mdpi",
        shadows = {AppStart.PageScripts.class, AppStart.PictureCamera.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    static final String BRIDGE = "creativeJSCallbackForOther";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    /** What the app started outside itself (installer, viewers), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    private Application app;
    private Activity lastActivity;
    private String lastPage;
    private Toast lastToast;
    private int shot;
    private NetworkInfo network;
    private Activity pickerCaller;
    private ShadowActivity.IntentForResult picker;
    /** What the page's file inputs got back, one entry an input ("[]" for nothing). */
    public final List<String> inputs = new ArrayList<>();
    /** What the user answers a system screen the app starts for a result, by the screen's class name. */
    public final Map<String, ActivityResult> answers = new HashMap<>();

    @Test
    public void start() throws Exception {
        // The tablet's H.264 encoder and microphone (tests set their own): frames pass through the
        // encoder; the microphone gives silence, each read taking the time its 16-bit samples last.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 21, 1 << 21, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / Math.max(1, 2 * record.getSampleRate() * record.getChannelCount()));
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // This run's screens alone.
        File[] old = new File("target/screens").listFiles();
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        boot();
        System.out.println("application: " + app.getClass().getName());
        report("start");
        String steps = System.getProperty("steps");
        if (steps == null || steps.isEmpty()) {
            return;
        }
        for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line);
            report(line);
        }
    }

    /**
     * The device as the app finds it (its device-management app installed, a back camera, storage
     * mounted, the permissions the app asks for, installing from unknown sources included, granted by
     * the user), then the launcher started.
     */
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installDeviceManagementHost();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        launch();
        Intent consent = app.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        answers.put(consent.getComponent().getClassName(), new ActivityResult(Activity.RESULT_OK, projectionGrant()));
    }

    /** The app's icon tapped on the launcher: its launcher activity starts. */
    private void launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        open(launch, -1);
        settle(300);
    }

    /** The screen-capture consent's result as a device gives it: the granted projection's binder. */
    private static Intent projectionGrant() {
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, m, args) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null),
                IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The device-management host as AppSdk expects it: a system app with a launcher entry, its service bindable. */
    private void installDeviceManagementHost() {
        String host = "com.example.edcationcloud";
        PackageInfo info = new PackageInfo();
        info.packageName = host;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = host;
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(host, host + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        Intent bind = new Intent().setComponent(new ComponentName(host, RemoteConnectServerService.class.getName()));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(RemoteConnectServerService.class).onBind(bind));
    }

    /** One line of a steps file, then the time the app takes to answer. */
    public void step(String line) throws Exception {
        step(line.split("\\s+", 3));
        settle(200);
    }

    /**
     * The first start as a student goes through it: privacy consent, the server settings pointed at
     * the platform, the login; returns once the classroom page is in front.
     */
    public Activity signIn(String server, String user, String password) throws Exception {
        boot();
        step("click agree_button");
        step("click tv_service_setting");
        step("type url " + server);
        step("click connect");
        waitFor("HDAiclassLoginActivity", 5000);
        step("type userName " + user);
        step("type password " + password);
        step("click sign_in_button");
        return waitFor("MainActivity", 10000);
    }

    /**
     * The platform stand-in started on a free port and the first start signed in against it as
     * student1, the scripts sent so far dropped; returns the stand-in's address.
     */
    public String signIn() throws Exception {
        String server = "http://127.0.0.1:" + PlatformServer.start(0);
        signIn(server, "student1", "Abc123456");
        scripts();
        return server;
    }

    /** The app's end: each activity destroyed, newest first, as when the task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        intents.clear();
        requestCodes.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass until the named activity is in front, at most maxMs. */
    public Activity waitFor(String activity, long maxMs) throws Exception {
        for (long end = System.currentTimeMillis() + maxMs; System.currentTimeMillis() < end
                && !top().getClass().getSimpleName().equals(activity); ) {
            settle(100);
        }
        return top();
    }

    /** The activity in front. */
    public Activity front() {
        return top();
    }

    /** The page's bridge call, with no time let pass after it. */
    public void js(String method, String args) throws Exception {
        callBridge(top(), method, args);
    }

    /** Lets time pass, at most ms, until a script containing text is sent to the page; returns it (the scripts
     * before it are dropped, those after it kept) or null. */
    public String awaitScript(String text, long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; settle(100)) {
            while (!PageScripts.SENT.isEmpty()) {
                String script = PageScripts.SENT.remove(0);
                if (script.contains(text)) {
                    return script;
                }
            }
        }
        return null;
    }

    /** The newest window the app added over the screens (floating menu, timer) that holds the view id. */
    public View overlay(int id) {
        List<View> views = windows();
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).findViewById(id) != null) {
                return views.get(i);
            }
        }
        return null;
    }

    /** The windows the app added over the screens (floating menu, record timer, submit panel), oldest first. */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> added = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                added.add(v);
            }
        }
        return added;
    }

    /** The scripts the app sent to the page since the last call. */
    public List<String> scripts() {
        List<String> sent = new ArrayList<>(PageScripts.SENT);
        PageScripts.SENT.clear();
        return sent;
    }

    private void step(String[] s) throws Exception {
        switch (s[0]) {
            case "click": {
                View v = view(s[1]);
                if (!v.performClick()) {
                    // Where a window reads the finger itself (the submit panel): a tap on the view's middle.
                    int[] at = new int[2];
                    v.getLocationInWindow(at);
                    long t = SystemClock.uptimeMillis();
                    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
                    }
                }
                break;
            }
            case "type":
                ((EditText) view(s[1])).setText(s.length > 2 ? s[2] : "");
                break;
            case "swipe": {
                // A finger drawn across the view, corner to corner.
                View v = view(s[1]);
                long t = SystemClock.uptimeMillis();
                for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 1}, {MotionEvent.ACTION_MOVE, 2}, {MotionEvent.ACTION_UP, 3}}) {
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], v.getWidth() * e[1] / 4f, v.getHeight() * e[1] / 4f, 0));
                }
                break;
            }
            case "qr":
                PictureCamera.showQr(s[1]);
                break;
            case "link":
                link(String.join(" ", s).substring(5));
                break;
            case "offline":
            case "online": {
                // The device's network goes away (Wi-Fi switched off) or comes back.
                ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
                network = network != null ? network : cm.getActiveNetworkInfo();
                shadowOf(cm).setActiveNetworkInfo(s[0].equals("online") ? network : null);
                break;
            }
            case "restart":
                // The app closed and opened again from the launcher, in the same process, its saved data kept.
                close();
                launch();
                break;
            case "back": {
                // The key goes to the window in front: a showing dialog, else the front activity.
                Window.Callback front = dialog() != null ? dialog() : top();
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait":
                settle(Long.parseLong(s[1]));
                break;
            case "js":
                callBridge(top(), s[1], s.length > 2 ? s[2] : "");
                break;
            case "input":
                chooseFile(top(), s.length > 1 ? s[1] : "");
                break;
            case "pick":
                pick(s.length > 1 ? String.join(" ", s).substring(5).split("\\s*,\\s*") : new String[0]);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + s[0]);
        }
    }

    private WebView page(Activity top) {
        for (WebView wv : find(top.getWindow().getDecorView(), WebView.class)) {
            if (shadowOf(wv).getJavascriptInterface(BRIDGE) != null) {
                return wv;
            }
        }
        throw new IllegalStateException("no " + BRIDGE + " in " + top.getClass().getSimpleName());
    }

    /**
     * The page's call: the bridge object's method with its arguments (comma-separated, as JS passes
     * them); {name} is the value the page was loaded with (its URL's query), e.g. {token}.
     */
    private void callBridge(Activity top, String name, String args) throws Exception {
        WebView wv = page(top);
        Object bridge = shadowOf(wv).getJavascriptInterface(BRIDGE);
        Matcher q = Pattern.compile("\\{(\\w+)}").matcher(args);
        StringBuffer filled = new StringBuffer();
        while (q.find()) {
            q.appendReplacement(filled, Uri.parse(shadowOf(wv).getLastLoadedUrl()).getQueryParameter(q.group(1)));
        }
        args = q.appendTail(filled).toString();
        String[] a = split(args);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == a.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[a.length];
                for (int i = 0; i < a.length; i++) {
                    Class<?> t = m.getParameterTypes()[i];
                    values[i] = t == int.class ? Integer.valueOf(a[i]) : t == boolean.class
                            ? Boolean.valueOf(a[i]) : t == long.class ? Long.valueOf(a[i]) : a[i];
                }
                m.setAccessible(true);
                Object ret = m.invoke(bridge, values);
                System.out.println("  returned: " + ret);
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + a.length + " arguments");
    }

    /**
     * The arguments at the commas outside braces, brackets and quotes, so a JSON argument stays whole
     * and a quoted one (a data URL) is passed without its quotes.
     */
    private static String[] split(String args) {
        List<String> a = new ArrayList<>();
        int depth = 0;
        int start = 0;
        char quote = 0;
        for (int i = 0; i <= args.length() && !args.isEmpty(); i++) {
            char c = i < args.length() ? args.charAt(i) : ',';
            if (i < args.length() && (quote != 0 || c == '"' || c == '\'')) {
                quote = quote == 0 ? c : c == quote ? 0 : quote;
                continue;
            }
            depth += c == '{' || c == '[' ? 1 : c == '}' || c == ']' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String arg = args.substring(start, i).trim();
                boolean quoted = arg.length() > 1 && (arg.charAt(0) == '"' || arg.charAt(0) == '\'')
                        && arg.charAt(arg.length() - 1) == arg.charAt(0);
                a.add(quoted ? arg.substring(1, arg.length() - 1) : arg);
                start = i + 1;
            }
        }
        return a.toArray(new String[0]);
    }

    /** A tap on the link (a clickable span of a text) with that text on the front screen. */
    private void link(String text) {
        for (View root : screens()) {
            for (TextView tv : find(root, TextView.class)) {
                CharSequence t = tv.getText();
                for (ClickableSpan span : t instanceof Spanned && tv.isShown()
                        ? ((Spanned) t).getSpans(0, t.length(), ClickableSpan.class) : new ClickableSpan[0]) {
                    if (t.subSequence(((Spanned) t).getSpanStart(span), ((Spanned) t).getSpanEnd(span)).toString().equals(text)) {
                        span.onClick(tv);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no link " + text + " in " + top().getClass().getSimpleName());
    }

    /** A tap on the page's <input type=file accept=ACCEPT>: the WebView asks its chrome client for files. */
    private void chooseFile(Activity top, String accept) {
        WebView wv = page(top);
        shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> {
            inputs.add(Arrays.toString(uris == null ? new Uri[0] : uris));
            System.out.println("  input got: " + inputs.get(inputs.size() - 1));
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return accept.split(",");
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        });
    }

    /**
     * The platform's own picker (started outside the app) answers: these files (put first in the
     * device's Download folder, where the user keeps them), or none (cancelled).
     */
    private void pick(String[] files) throws Exception {
        if (picker == null) {
            throw new IllegalStateException("no picker open");
        }
        Intent data = new Intent();
        for (String f : files) {
            File onDevice = new File(Environment.getExternalStorageDirectory(), "Download/" + new File(f).getName());
            onDevice.getParentFile().mkdirs();
            Files.copy(new File(f).toPath(), onDevice.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Uri uri = Uri.fromFile(onDevice);
            if (data.getData() == null) {
                data.setData(uri);
            }
            if (data.getClipData() == null) {
                data.setClipData(ClipData.newRawUri(null, uri));
            } else {
                data.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        shadowOf(pickerCaller).receiveResult(picker.intent, files.length > 0 ? Activity.RESULT_OK
                : Activity.RESULT_CANCELED, files.length > 0 ? data : null);
        picker = null;
        stack.get(stack.size() - 1).resume();
    }

    /** The newest dialog showing over the front activity: its own, or one that belongs to no activity. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(owner instanceof Activity) || !stack.isEmpty() && owner == top())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with that id name, in the topmost window that holds it; a view with no id by its text. */
    private View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> screens = screens();
        for (int i = screens.size() - 1; i >= 0; i--) {
            View v = id != 0 ? screens.get(i).findViewById(id) : null;
            for (TextView tv : id == 0 ? find(screens.get(i), TextView.class) : new ArrayList<TextView>()) {
                v = v == null && tv.isShown() && tv.getText().toString().equals(idName) ? tv : v;
            }
            if (v != null) {
                return v;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " in " + top().getClass().getSimpleName());
    }

    /** What the screen shows, bottom to top: the front activity, the newest dialog, the app's floating windows. */
    private List<View> screens() {
        List<View> screens = new ArrayList<>();
        screens.add(top().getWindow().getDecorView());
        if (dialog() != null) {
            screens.add(dialog().getWindow().getDecorView());
        }
        screens.addAll(windows());
        return screens;
    }

    /** Lets time pass: the main looper runs and background threads (network) get real time. */
    public void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host();
            PictureCamera.frame();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        host();
    }

    /** The host's part: start what the app started, finish what it finished, hand back results. */
    private void host() {
        for (int guard = 0; guard < 20; guard++) {
            // Robolectric records each start twice (with and without its request code), newest first.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; lastActivity != null
                    && (next = shadowOf(lastActivity).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
                shadowOf(app).getNextStartedActivity();
            }
            for (ShadowActivity.IntentForResult next : started) {
                if (!open(next.intent, next.requestCode) && next.requestCode >= 0) {
                    // A system screen such as the platform's picker covers the app until it answers.
                    pickerCaller = lastActivity;
                    picker = next;
                    stack.get(stack.size() - 1).pause();
                }
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0 && !closed; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    closed = true;
                }
            }
            if (!closed && started.isEmpty()) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            System.out.println("  started outside the app: " + intent);
            outside.add(intent);
            ActivityResult answer = answers.get(intent.getComponent() == null ? "" : intent.getComponent().getClassName());
            if (answer != null && requestCode >= 0) {
                System.out.println("  answered " + answer.getResultCode());
                shadowOf(top()).receiveResult(intent, answer.getResultCode(), answer.getResultData());
                return true;
            }
            return false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                intents.remove(intents.size() - 1);
                requestCodes.remove(requestCodes.size() - 1);
            }
        } else if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("  start " + cls.getSimpleName() + " " + intent.getExtras());
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        lastActivity = top();
        intents.add(intent);
        requestCodes.add(requestCode);
        // The window system gives each surface of the screen its surface.
        for (SurfaceView sv : find(lastActivity.getWindow().getDecorView(), SurfaceView.class)) {
            for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(sv.getHolder());
            }
        }
        return true;
    }

    private void close(int i) {
        boolean wasTop = i == stack.size() - 1;
        Activity done = stack.get(i).get();
        ShadowActivity sd = shadowOf(done);
        ActivityController<? extends Activity> controller = stack.remove(i);
        (wasTop ? controller.pause().stop() : controller).destroy();
        Intent intent = intents.remove(i);
        int code = requestCodes.remove(i);
        System.out.println("  finished " + done.getClass().getSimpleName());
        if (stack.isEmpty() || !wasTop) {
            return;
        }
        lastActivity = top();
        if (code >= 0) {
            shadowOf(top()).receiveResult(intent, sd.getResultCode(), sd.getResultIntent());
        }
        stack.get(stack.size() - 1).restart().resume();
    }

    private Activity top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity in front");
        }
        return stack.get(stack.size() - 1).get();
    }

    private void report(String step) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("  no activity in front");
            return;
        }
        Activity top = top();
        System.out.println("  front: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        for (TextView tv : find(root, TextView.class)) {
            if (tv.isShown() && tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            }
        }
        Dialog d = dialog();
        if (d != null) {
            for (TextView tv : find(d.getWindow().getDecorView(), TextView.class)) {
                if (tv.getText().length() > 0) {
                    texts.add("[dialog] " + tv.getText());
                }
            }
        }
        for (View window : windows()) {
            for (TextView tv : find(window, TextView.class)) {
                if (tv.isShown() && tv.getText().length() > 0) {
                    texts.add("[window] " + tv.getText());
                }
            }
        }
        System.out.println("  texts: " + texts);
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            TextView custom = lastToast.getView() == null ? null : lastToast.getView().findViewById(android.R.id.message);
            System.out.println("  toast: " + (custom != null ? custom.getText() : ShadowToast.getTextOfLatestToast()));
        }
        for (WebView wv : find(root, WebView.class)) {
            String page = shadowOf(wv).getLastLoadedUrl();
            int reloads = shadowOf(wv).getReloadInvocations();
            page = page == null || reloads == 0 ? page : page + " (reloaded " + reloads + "x)";
            if (page != null && !page.equals(lastPage)) {
                System.out.println("  page: " + page);
                lastPage = page;
            }
        }
        for (String script : scripts()) {
            System.out.println("  script: " + (script.length() > 300 ? script.substring(0, 300) + "..." : script));
        }
        screen(root, step);
    }

    private void screen(View root, String step) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1280;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // The dialog and the app's floating windows over it, where their layout puts them, kept on the screen.
        List<View> over = screens();
        for (View window : over.subList(1, over.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
            Gravity.applyDisplay(lp.gravity, new Rect(0, 0, w, h), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = step.replaceAll("[^A-Za-z0-9]+", "_").replaceAll("^_|_$", "");
        File out = new File(dir, String.format("%02d-%s.png", shot++, name.substring(0, Math.min(name.length(), 60))));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  screen: " + out);
    }

    public static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                found.addAll(find(g.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * The device's camera: ShadowCamera hands an empty picture, this one a 64x48 JPEG; while it
     * previews, each moment of the host gives one preview frame (NV21) of what is in front of it.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        private static PictureCamera previewing;
        /** The text of the QR code held in front of the camera, or null: a plain grey scene. */
        private static String held;

        @Resetter
        public static void reset() {
            previewing = null;
            held = null;
        }

        @Implementation
        protected void startPreview() {
            super.startPreview();
            held = previewing == this ? held : null;
            previewing = this;
        }

        /** A QR code of TEXT (UTF-8) held in front of the camera from now on. */
        static void showQr(String text) throws Exception {
            held = text;
            frame();
        }

        /** One preview frame of what is in front of the camera, while it previews. */
        static void frame() throws Exception {
            if (previewing == null || !previewing.isPreviewing() || previewing.isReleased()) {
                return;
            }
            Camera.Size size = previewing.getParameters().getPreviewSize();
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(nv21, (byte) 128);
            BitMatrix qr = held == null ? null : new QRCodeWriter().encode(held, BarcodeFormat.QR_CODE, size.height,
                    size.height, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < size.height && qr != null; y++) {
                for (int x = 0; x < size.width; x++) {
                    nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
                }
            }
            previewing.invokePreviewCallback(nv21);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Keeps every script the app sends to the page (Robolectric's WebView keeps the last only). */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        static final List<String> SENT = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            SENT.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
