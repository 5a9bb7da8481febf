/*
 * Stand-in for com.facebook.CallbackManager of the Facebook Android SDK 4: routes the result of a
 * sign-in (an activity result with its request code) to the callback registered for that code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /** @return true when a registered callback took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
