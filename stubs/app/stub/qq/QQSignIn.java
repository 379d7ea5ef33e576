/*
 * login calls the listener before it returns, on the caller's thread, and ignores the activity and
 * appId.
 */
package stub.qq;

import android.app.Activity;

/**
 * Stand-in for the QQ sign-in service, whose SDK no registry serves. It signs no one in: every login
 * answers "not signed in" (ret -1, no openid), so the game's QQ login runs through to its result.
 */
public final class QQSignIn {
    public static final int RET_NOT_SIGNED_IN = -1;

    public interface Listener {
        /** ret 0 with the user's openid when signed in, else a negative ret and an empty openid. */
        void onResult(int ret, String openId);
    }

    private QQSignIn() {
    }

    public static void login(Activity activity, String appId, Listener listener) {
        listener.onResult(RET_NOT_SIGNED_IN, "");
    }
}
