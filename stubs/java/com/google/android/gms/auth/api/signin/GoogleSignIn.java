// Stand-in for Google Sign-In (stubs/): reads the account from the chooser's answer (see GoogleSignInClient)
// and remembers the last one in the app's SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL);
        if (email == null) return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        String name = data.getStringExtra(GoogleSignInClient.EXTRA_DISPLAY_NAME);
        String photo = data.getStringExtra(GoogleSignInClient.EXTRA_PHOTO_URL);
        store(appContext).edit().putString("displayName", name).putString("email", email).putString("photoUrl", photo).apply();
        return new Task<>(new GoogleSignInAccount(name, email, photo), null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences store = store(context);
        String email = store.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(store.getString("displayName", null), email, store.getString("photoUrl", null));
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("GoogleSignIn", Context.MODE_PRIVATE);
    }
}
