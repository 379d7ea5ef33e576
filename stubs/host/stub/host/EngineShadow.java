/*
 * Each callback formats its name and arguments into one exact string, such as
 * nativeDispatchEvent(WXPay, -2, false); the list is static, copy-on-write so other threads can
 * add while a test reads, and kept until cleared.
 */
package stub.host;

import com.game.jni.MiscHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native engine (C++/Lua, not in this repository): a Robolectric shadow of
 * MiscHelper's native callbacks. It prints each call it receives ("engine: nativeSetBattery(60)") and
 * keeps it in {@link #calls}. Registered for every run and test in robolectric.properties.
 */
@Implements(MiscHelper.class)
public class EngineShadow {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void receive(String call) {
        calls.add(call);
        System.out.println("engine: " + call);
    }

    @Implementation
    protected static void nativeExitGame(int value) {
        receive("nativeExitGame(" + value + ")");
    }

    @Implementation
    protected static void nativeSetSignal(int value) {
        receive("nativeSetSignal(" + value + ")");
    }

    @Implementation
    protected static void nativeSetTime(int hour, int minute) {
        receive("nativeSetTime(" + hour + ", " + minute + ")");
    }

    @Implementation
    protected static void nativeSetBattery(int value) {
        receive("nativeSetBattery(" + value + ")");
    }

    @Implementation
    protected static void nativeSetAvatar(int value) {
        receive("nativeSetAvatar(" + value + ")");
    }

    @Implementation
    protected static void nativeSetWifi(int value) {
        receive("nativeSetWifi(" + value + ")");
    }

    @Implementation
    protected static void nativesetCZResult(int value) {
        receive("nativesetCZResult(" + value + ")");
    }

    @Implementation
    protected static void nativeDispatchEvent(String event, String data, boolean isEnd) {
        receive("nativeDispatchEvent(" + event + ", " + data + ", " + isEnd + ")");
    }
}
