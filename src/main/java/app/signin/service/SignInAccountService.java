/*
 * Serves two sign-in maintenance calls from SignInServiceBase. Each call first checks that the
 * binder caller's UID belongs to Google Play services and throws SecurityException if it does not.
 * One call clears the state held by SignInClientProvider. The other reads the saved account and
 * options from SignInStateStore and then picks one of two operations on the object built from
 * them.
 */
package app.signin.service;

import android.content.Context;
import android.os.Binder;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.a_2;
import com.google.android.gms.auth.api.signin.b_2;

import util.UidVerifier;

public final class SignInAccountService extends SignInServiceBase {
    private final Context context;

    public SignInAccountService(Context context) {
        this.context = context;
    }

    /**
     * Ensures the caller is Google Play services.
     */
    private final void enforceGooglePlayCaller() {
        // Checks the UID of the process making the current binder call. Both entry points run this
        // first, so nothing is read or changed for a rejected caller.
        if (!UidVerifier.isGooglePlayServicesUid(context, Binder.getCallingUid())) {
            int callingUid = Binder.getCallingUid();

            StringBuilder builder = new StringBuilder(52);
            builder.append("Calling UID ");
            builder.append(callingUid);
            builder.append(" is not Google Play services.");
            String message = builder.toString();
            throw new SecurityException(message);
        }
    }

    @Override
    public final void clearSignIn() {
        enforceGooglePlayCaller();
        SignInClientProvider.getInstance(context).clear();
    }

    @Override
    public final void signOutOrRevoke() {
        enforceGooglePlayCaller();

        SignInStateStore stateStore = SignInStateStore.getInstance(context);
        GoogleSignInAccount account = stateStore.getSavedAccount();
        // The default options stay in use when no account is saved; the saved options are read
        // only when an account exists.
        GoogleSignInOptions options = GoogleSignInOptions.u;
        if (account != null) {
            options = stateStore.getSavedOptions();
        }

        b_2 signInManager = a_2.a(context, options);
        // The same null test picks the call: p() when an account is saved, q() when none is.
        if (account != null) {
            signInManager.p();
        } else {
            signInManager.q();
        }
    }
}
