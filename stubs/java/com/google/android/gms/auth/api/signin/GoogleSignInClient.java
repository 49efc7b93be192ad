// Stand-in for Google Sign-In (stubs/). The account chooser is not here: whoever plays it answers the
// sign-in intent with a result intent carrying the picked account in the extras EXTRA_DISPLAY_NAME
// ("displayName"), EXTRA_EMAIL ("email") and EXTRA_PHOTO_URL ("photoUrl").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.auth.CHOOSE_ACCOUNT";
    public static final String EXTRA_DISPLAY_NAME = "displayName", EXTRA_EMAIL = "email", EXTRA_PHOTO_URL = "photoUrl";

    public Intent getSignInIntent() {
        return new Intent(ACTION_CHOOSE_ACCOUNT);
    }
}
