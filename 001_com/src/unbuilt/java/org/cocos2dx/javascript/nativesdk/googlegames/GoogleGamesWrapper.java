/*
 * Handles Google sign-in for the game. init builds options asking for an ID token and email. logIn
 * reports an account that already holds the configured scopes at once; otherwise it tries a silent
 * sign-in, then falls back to the sign-in screen, whose result returns through onActivityResult.
 * Success sends the ID token and email to ReflectionWrapper. email, tokenId and isLoggedIn accept
 * the last account only with the configured scopes. Every method except onActivityResult uses the
 * stored activity and options, so init must run first.
 */
package org.cocos2dx.javascript.nativesdk.googlegames;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

import puzzle.merge.hotel.empire.R;

public class GoogleGamesWrapper {

    private static GoogleGamesWrapper instance;

    /**
     * Tags the interactive sign-in; onActivityResult ignores every other code, so no other request
     * started by the activity may reuse this value.
     */
    private final int RC_SIGN_IN = 14578246;

    private AppActivity activity;
    private GoogleSignInOptions signInOptions;

    public static GoogleGamesWrapper getInstance(){
        if(instance == null){
            instance = new GoogleGamesWrapper();
        }
        return instance;
    }

    /**
     * Starts the sign-in screen; its result arrives in onActivityResult under RC_SIGN_IN once
     * NativeSDK forwards the activity result.
     */
    private void startSignInIntent() {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public String email() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        // The email is read only when the last signed-in account holds the scopes of
        // signInOptions; otherwise the result is null.
        if(GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            return account.getEmail();
        }else{
            return null;
        }
    }

    public void init(AppActivity activity){
        this.activity = activity;

        // DEFAULT_SIGN_IN plus an ID token for the default_web_client_id string and the email;
        // these options set the scopes checked by every other method.
        signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(activity.getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
    }

    /**
     * A last signed-in account that lacks the scopes of signInOptions counts as logged out.
     */
    public boolean isLoggedIn(){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        return GoogleSignIn.hasPermissions(
                account,
                signInOptions.getScopeArray());
    }

    public void logIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (GoogleSignIn.hasPermissions(
                account,
                signInOptions.getScopeArray())) {
            // Success is reported straight from the stored account, with no sign-in call.
            String email = account.getEmail();
            String idToken = account.getIdToken();
            // Already signed in.
            ReflectionWrapper.getInstance().googleGamesLogInSuccess(idToken, email);
        } else {
            // Haven't been signed-in before. Try the silent sign-in first.
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity, signInOptions);
            // Passing the activity ties the listener to the activity's lifecycle, so it is dropped
            // if the activity stops first.
            signInClient
                    .silentSignIn()
                    .addOnCompleteListener(
                            this.activity,
                            new OnCompleteListener<GoogleSignInAccount>() {
                                @Override
                                public void onComplete(Task<GoogleSignInAccount> task) {
                                    // A failed silent attempt reports nothing itself; the outcome
                                    // of the sign-in screen is reported later from
                                    // onActivityResult.
                                    if (task.isSuccessful()) {
                                        // The signed in account is stored in the task's result.
                                        GoogleSignInAccount signedInAccount = task.getResult();
                                        String email = signedInAccount.getEmail();
                                        String idToken = signedInAccount.getIdToken();
                                        ReflectionWrapper.getInstance().googleGamesLogInSuccess(idToken, email);
                                    } else {
                                        // Player will need to sign-in explicitly via UI.
                                        startSignInIntent();
                                    }
                                }
                            });
        }
    }

    /**
     * The completion listener is empty, so the game gets no signal when sign-out finishes.
     */
    public void logOut(){
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this.activity, signInOptions);
        signInClient
                .signOut()
                .addOnCompleteListener(
                        this.activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
    }

    /**
     * For RC_SIGN_IN, a null result, a failed result, or a success without an account all map to
     * googleGamesLogInError, which carries no detail.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if ((result != null) && result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                if (account != null) {
                    String email = account.getEmail();
                    String idToken = account.getIdToken();
                    ReflectionWrapper.getInstance().googleGamesLogInSuccess(idToken, email);
                }else{
                    ReflectionWrapper.getInstance().googleGamesLogInError();
                }
            } else {
                ReflectionWrapper.getInstance().googleGamesLogInError();
            }
        }
    }

    /**
     * Like email, returns null unless the last account holds the configured scopes.
     */
    public String tokenId() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if(GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {
            return account.getIdToken();
        }else{
            return null;
        }
    }
}
