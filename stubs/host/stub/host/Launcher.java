/*
 * main joins the command-line words with newlines into a system property and runs the nested Run
 * class through JUnitCore, so Robolectric sets up Android; Run reads the words back, prepares the
 * device, resumes the activity, starts PayServer, invokes the named method by reflection, pumps
 * the looper, stops the server even on failure, then prints what was shown. The exit status is 0
 * when the run passed, 1 when it failed, 2 without arguments.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.jni.MiscHelper;
import com.tencent.szhlhy.lrs.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, the host's part in place of Android and the engine: under Robolectric it starts
 * WXEntryActivity through create, start and resume, with the pay server stand-in running (partner's key
 * {@link #PARTNER_KEY}), makes the one engine call given on the command line (a MiscHelper method name
 * and its arguments), lets the main looper run, and prints what the app then shows and what the engine
 * received.
 */
public final class Launcher {
    public static final String PARTNER_KEY = "partner-key";
    private static final String CALL = "engine.call";

    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("usage: <MiscHelper method> [arguments...], e.g. showToast hello 0");
            System.exit(2);
        }
        System.setProperty(CALL, String.join("\n", args));
        org.junit.runner.Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            String[] call = System.getProperty(CALL).split("\n");
            prepareDevice();
            WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().start().resume().get();
            PayServer server = PayServer.start(activity, PARTNER_KEY);
            try {
                System.out.println("call: MiscHelper." + String.join(" ", call));
                Object returned = invoke(activity, call[0], Arrays.copyOfRange(call, 1, call.length));
                if (returned != null) {
                    System.out.println("returned: " + (returned instanceof Object[]
                            ? Arrays.toString((Object[]) returned) : returned));
                }
                runLooper();
            } finally {
                server.stop();
            }
            printShown(activity);
        }
    }

    /**
     * The device the app runs on, as Android gives it: a clock that reads the real time, mounted
     * storage, and networks named by their type.
     */
    public static void prepareDevice() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Lets the main looper run what the call posted, background work included, then 6 s of delays. */
    private static void runLooper() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static void printShown(WXEntryActivity activity) {
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        }
        long vibrated = shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds();
        if (vibrated > 0) {
            System.out.println("vibrated: " + vibrated + " ms");
        }
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        if (sms != null) {
            System.out.println("sms to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof WebView) {
                System.out.println("web page: " + shadowOf((WebView) child).getLastLoadedUrl());
            }
        }
    }

    /** Calls the MiscHelper method of that name whose parameters take the arguments; a Context parameter gets the activity. */
    private static Object invoke(Context activity, String name, String[] args) throws Exception {
        for (Method method : MiscHelper.class.getMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            List<Object> values = new ArrayList<>();
            int next = 0;
            for (Class<?> type : method.getParameterTypes()) {
                if (type.isInstance(activity)) {
                    values.add(activity);
                } else if (next < args.length) {
                    values.add(convert(type, args[next++]));
                } else {
                    values.add(null);
                }
            }
            // An overload is taken only when every argument was used and every parameter got a
            // value; convert gives null for types it cannot parse, which rules that overload out.
            if (next == args.length && !values.contains(null)) {
                return method.invoke(null, values.toArray());
            }
        }
        throw new IllegalArgumentException("no MiscHelper." + name + " takes " + args.length + " such arguments");
    }

    private static Object convert(Class<?> type, String arg) {
        if (type == int.class) {
            return Integer.parseInt(arg);
        } else if (type == float.class) {
            return Float.parseFloat(arg);
        } else if (type == File.class) {
            return new File(arg);
        } else if (type == String.class) {
            return arg;
        }
        return null;
    }
}
