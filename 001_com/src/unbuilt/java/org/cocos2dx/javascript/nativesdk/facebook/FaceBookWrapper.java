/*
 * Bridges Facebook login, sharing, invites, and profile and friends queries to the game, reporting
 * each outcome through ReflectionWrapper. init stores the activity, builds the share and invite
 * dialogs and registers login, share and invite handlers, each with its own callback manager;
 * onActivityResult passes activity results to all three managers. The friends and profile queries
 * send back the response text with double quotes escaped, or an int from the error. init must run
 * before invite, share, logIn or onActivityResult, since they use the fields it fills.
 */
package org.cocos2dx.javascript.nativesdk.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.appevents.g;
import com.facebook.f_2;
import com.facebook.gamingservices.a_2;
import com.facebook.h;
import com.facebook.j;
import com.facebook.login.o;
import com.facebook.login.q;
import com.facebook.m;
import com.facebook.n;
import com.facebook.r;
import com.facebook.share.widget.c_2;
import com.facebook.u;
import com.facebook.v;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.nativesdk.jsb.ReflectionWrapper;

public class FaceBookWrapper {

    private static FaceBookWrapper instance;

    private AppActivity activity;
    private c_2 shareDialog;
    /**
     * Three separate managers, each paired with one handler registered in init; onActivityResult
     * forwards to all three.
     */
    private f_2 shareCallbackManager;
    private f_2 loginCallbackManager;
    private a_2 requestDialog;
    private f_2 inviteCallbackManager;

    public static FaceBookWrapper getInstance(){
        if(instance == null){
            instance = new FaceBookWrapper();
        }
        return instance;
    }

    /**
     * The fields string is sent as the "fields" parameter of a GET to /me/friends, built with the
     * value from com.facebook.a_2.g(), the same value hasToken checks; the outcome goes to the
     * friends callbacks.
     */
    public void friends(final String fields){
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);

        /* make the API call */
        r  request = new r(
                com.facebook.a_2.g(),
                "/me/friends",
                parameters,
                v.GET,
                new r.e_2() {
                    public void a(u response) {
           /* handle the result */
                        m error = response.g();
                        if(error == null) {
                            String data = response.i();
                            // The replacement text is regex-escaped so that each double quote
                            // gains one literal backslash: {"id":"7"} becomes {\"id\":\"7\"}.
                            data = data.replaceAll("\"", "\\\\\"");
                            ReflectionWrapper.getInstance().fbFriendsRequestSuccess(data);
                        }else{
                            // On error, only the int from error.c() is passed on; nothing else
                            // from the error reaches the game.
                            int code = error.c();
                            ReflectionWrapper.getInstance().fbFriendsRequestError(code);
                        }
                    }
                }
        );
        request.i();
    }

    /**
     * True only when a_2.g() returns an object and that object's t() returns false.
     */
    public boolean hasToken(){
        com.facebook.a_2 accessToken = com.facebook.a_2.g();
        return ((accessToken != null) && !accessToken.t());
    }

    public void init(AppActivity activity){
        this.activity = activity;
        n.E(activity.getApplicationContext());
        g.a(activity.getApplication());
        shareDialog = new c_2(activity);
        shareCallbackManager = f_2.a_2.a();
        // The error path is the method a(j); its argument is dropped, and only fbShareError is
        // called.
        shareDialog.i(shareCallbackManager, new h<com.facebook.share.c_2>() {
            @Override
            public void a(j error) {
                ReflectionWrapper.getInstance().fbShareError();
            }

            @Override
            public void onSuccess(com.facebook.share.c_2 result) {
                ReflectionWrapper.getInstance().fbShareSuccess();
            }

            @Override
            public void onCancel() {
                ReflectionWrapper.getInstance().fbShareCancelled();
            }
        });

        loginCallbackManager = f_2.a_2.a();

        o.e().r(loginCallbackManager, new h<q>() {
            @Override
            public void onSuccess(q loginResult) {
                // Both values come from loginResult.a(): q() is sent as the token and r() as the
                // id, the same accessors that token() and userId() read.
                String token = loginResult.a().q();
                String id = loginResult.a().r();
                ReflectionWrapper.getInstance().fbLoginSuccess(id, token);
            }

            @Override
            public void onCancel() {
                ReflectionWrapper.getInstance().fbLoginCancelled();
            }

            @Override
            public void a(j error) {
                ReflectionWrapper.getInstance().fbLoginError();
            }
        });

        requestDialog = new a_2(activity);
        inviteCallbackManager = f_2.a_2.a();
        // Success, cancel and error each map to one invite callback; the result object and the
        // error are not passed on.
        requestDialog.i(inviteCallbackManager, new h<a_2.e_2>() {
            @Override
            public void onSuccess(a_2.e_2 appRequestResult) {
                ReflectionWrapper.getInstance().fbInviteSuccess();
            }

            @Override
            public void onCancel() {
                ReflectionWrapper.getInstance().fbInviteCancelled();
            }

            @Override
            public void a(j ex) {
                ReflectionWrapper.getInstance().fbInviteError();
            }
        });
    }


    /**
     * Builds the content with the message, then the title, and shows it through requestDialog; the
     * outcome is reported by the invite handler registered in init.
     */
    public void invite(String message, String title){
        com.facebook.share.d.c_2 content = new com.facebook.share.d.c_2.c_3()
                .j(message)
                .k(title)
                .i();
        requestDialog.k(content);
    }

    /**
     * Uses the stored activity, so init must have run; success, cancel or error comes back through
     * the login handler registered in init.
     */
    public void logIn(final List<String>permissions){
        o.e().m(activity, permissions);
    }

    /**
     * Reports nothing to the game; token() and userId() reflect whatever a_2.g() returns
     * afterwards.
     */
    public void logOut(){
        o.e().n();
    }
    /**
     * Each manager gets every result, whatever the request code; if init has not run, the null
     * first manager throws NullPointerException.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        shareCallbackManager.onActivityResult(requestCode, resultCode, data);
        loginCallbackManager.onActivityResult(requestCode, resultCode, data);
        inviteCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same flow as friends, but against /me, reporting through the profile callbacks with the same
     * quote escaping.
     */
    public void profile(final String fields){
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);

        /* make the API call */
        r  request = new r(
                com.facebook.a_2.g(),
                "/me",
                parameters,
                v.GET,
                new r.e_2() {
                    public void a(u response) {
           /* handle the result */
                        m error = response.g();
                        if(error == null) {
                            String data = response.i();
                            data = data.replaceAll("\"", "\\\\\"");
                            ReflectionWrapper.getInstance().fbProfileRequestSuccess(data);
                        }else{
                            int code = error.c();
                            ReflectionWrapper.getInstance().fbProfileRequestError(code);
                        }
                    }
                }
        );
        request.i();
    }

    /**
     * The link goes through Uri.parse and the quote is attached to it; the dialog is shown in the
     * c_2.d_2.WEB mode, and the result reaches the share handler from init.
     */
    public void share(final String link, final String quote){
        final com.facebook.share.d.g content = new com.facebook.share.d.g.b_2()
                .h(Uri.parse(link))
                .s(quote)
                .r();

        shareDialog.A(content, c_2.d_2.WEB);
    }

    /**
     * Null when a_2.g() returns null; otherwise q(), the same value the login handler sends as the
     * token.
     */
    public String token(){
        com.facebook.a_2 accessToken = com.facebook.a_2.g();
        return (accessToken == null)?null:accessToken.q();
    }

    /**
     * Null when a_2.g() returns null; otherwise r(), the same value the login handler sends as the
     * id.
     */
    public String userId(){
        com.facebook.a_2 accessToken = com.facebook.a_2.g();
        return (accessToken == null)?null:accessToken.r();
    }

}
