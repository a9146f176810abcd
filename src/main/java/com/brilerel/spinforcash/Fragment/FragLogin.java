/*
 * Runs the Google sign-in and first data sync behind a splash screen. A tap on the login button,
 * once storage and phone-state permissions are granted, reads the device id and opens the Google
 * account picker. The chosen account then drives a chain of Volley POST requests, checklogin then
 * getusertask then getads, where each step starts only from the previous step's successful
 * response; startsignup registers an account and joins the chain at getusertask. Server data is
 * stored through the shared DataManager, and the chain finishes with SplashActivity.gotomain. A
 * JSON error or a Volley error shows a non-cancellable dialog whose Retry reruns only that step.
 */
package com.brilerel.spinforcash.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.dialog.NumberDialog;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragLogin extends Fragment {

    /**
     * Host context. onAttach sets it and onCreateView sets it again from getActivity(). It is cast
     * to SplashActivity in several places, so this fragment works only inside that activity.
     */
    Context con;
    ImageView loginbtn;

    /**
     * Built in onCreateView and used by startlogin for both signOut and the sign-in intent.
     */
    GoogleSignInClient client;
    GoogleSignInOptions gso;
    /**
     * The account chosen in the last sign-in. checklogin and startsignup read it in their
     * responses and again when Volley calls getParams, so it must be set before either method
     * runs.
     */
    GoogleSignInAccount account;
    /**
     * Local store shared by every step. getusertask and getads read the email and ids that
     * checklogin or startsignup wrote through it.
     */
    DataManager manager;

    /**
     * Stays null unless getimei ran with READ_PHONE_STATE granted. startsignup sends it as-is.
     */
    String imei;

    /**
     * Copied from the getusertask response just before they are written with manager.inserttask.
     */
    int rspin, task, checkin, reward;

    @Override
    public void onAttach(Context context) {
        // The context is captured here, but onCreateView replaces it.
        super.onAttach(context);
        con = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        View view = inflater.inflate(R.layout.frag_login, container, false);
        loginbtn = view.findViewById(R.id.login_button);

        // A single DataManager is created per view and reused by every request callback below.
        manager = new DataManager(con);

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        client = GoogleSignIn.getClient(con, gso);

        // Asks for permissions as soon as the screen is built, so the user has usually decided
        // before tapping login.
        Constant.requestStoragePermission((SplashActivity) con);
        // Prepares the shared progress dialog that the show and hide calls in each request toggle.
        Constant.setDialog(con);

        Animation animation = AnimationUtils.loadAnimation(con, R.anim.slide_in);
        loginbtn.setAnimation(animation);

        // Stored task data is deleted each time the view is built. A successful getusertask later
        // writes fresh rows with inserttask.
        manager.deletetask();

        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE must be granted. If either is
                // missing, the click only repeats the permission request and login does not start.
                if (ContextCompat.checkSelfPermission(con, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(con,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // getimei runs before startlogin so that imei is filled before any signup
                    // request is built.
                    getimei();
                    startlogin();
                } else {
                    Constant.requestStoragePermission((SplashActivity) con);
                }
            }
        });

        return view;
    }

    /**
     * Signs out any cached Google account first and then launches the sign-in intent. The result
     * comes back to onActivityResult under request code 1.
     */
    public void startlogin(){
        account = GoogleSignIn.getLastSignedInAccount(con);
        if (account!=null) {
            // Without this sign-out, the previously signed-in account would be reused and the user
            // would get no chance to pick a different one.
            client.signOut();
        }
        Intent intent = client.getSignInIntent();
        startActivityForResult(intent,1);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the code passed to startActivityForResult in startlogin. Other
        // codes fall through untouched.
        if (requestCode==1){
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * On success, stores the account and moves on to checklogin. On an ApiException, which covers
     * a cancelled or failed sign-in, it logs the status code and shows a dialog whose Retry starts
     * the picker again.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException instead of returning null when the sign-in did not
            // succeed, so reaching checklogin means account holds a real account.
            account = completedTask.getResult(ApiException.class);
            checklogin();
        } catch (ApiException e) {
            Log.e("Error", "signInResult:failed code=" + e.getStatusCode() + e.getMessage());
            new FancyAlertDialog.Builder(con)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage(e.toString())
                    .setPositiveBtnText("Retry")
                    .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                    .isCancellable(false)
                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                    .OnPositiveClicked(new com.brilerel.spinforcash.dialog.FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {
                            startlogin();
                        }
                    }).build();
        }
    }

    /**
     * Fills imei only when READ_PHONE_STATE is granted. Otherwise it returns silently and imei
     * keeps its previous value, null on first use.
     */
    public void getimei(){
        if (ContextCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            @SuppressLint("MissingPermission") TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            // Only request code 1 is handled. Only grantResults[0] decides the toast, so with
            // several permissions requested, the later results are ignored here.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TastyToast.makeText(con, "Permission granted", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);

                    // Both branches call getimei. That method checks READ_PHONE_STATE itself, so
                    // imei is filled only when that specific permission is granted.
                    getimei();
                } else {
                    getimei();
                    TastyToast.makeText(con, "Permission denied", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
                return;
            }

        }
    }

    /**
     * Asks the server, at Constant.Urls index 5, whether this Google account is known. An
     * errorcode of 1 opens a NumberDialog. Any other code treats the reply as an existing user:
     * the user is stored locally and the chain continues with getusertask.
     */
    public void checklogin() {
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        // Constant.SetDailyCheckinParams runs just before, and getParams below reads Constant.Prms
        // indexes 0 and 1, so the setter and these indexes have to stay in step.
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.get(5).toString(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses that arrive after the fragment is detached are dropped. Otherwise
                // getResources() and the dialogs below would run without a host.
                if (!isAdded()) return;
                try {
                    JSONObject resp = new JSONObject(response);
                    // Every response is expected to carry errorResult as an array whose first
                    // object holds errorcode. A missing key throws JSONException and lands in the
                    // retry dialog.
                    JSONObject err = resp.getJSONArray("errorResult").getJSONObject(0);
                    if (err.getInt("errorcode") == 1) {
                        Constant.hidedialog();
                        // The progress dialog is hidden first so that the NumberDialog is not
                        // covered by it.
                        new NumberDialog(con, R.style.PopTheme).show();
                    } else {
                        JSONObject userentity = resp.getJSONArray("result").getJSONObject(0);
                        if (userentity.getString("emailid").equalsIgnoreCase(account.getEmail())) {
                            JSONObject wallet = resp.getJSONArray("walletEntity").getJSONObject(0);

                            // Accounts without a profile photo are stored with an empty string in
                            // place of a URL. The wallet amount comes from the first walletEntity
                            // object.
                            if (account.getPhotoUrl() != null) {
                                manager.insertuser(userentity.getInt("userid"), account.getId(), userentity.getString("username"), userentity.getString("emailid"),
                                        userentity.getString("mobilenumber"), userentity.getString("imei"), userentity.getString("imei2"), userentity.getString("refalcode"),
                                        userentity.getString("refrralcode"), wallet.getInt("walletamount"),account.getPhotoUrl().toString());
                            }else {
                                manager.insertuser(userentity.getInt("userid"), account.getId(), userentity.getString("username"), userentity.getString("emailid"),
                                        userentity.getString("mobilenumber"), userentity.getString("imei"), userentity.getString("imei2"), userentity.getString("refalcode"),
                                        userentity.getString("refrralcode"), wallet.getInt("walletamount"),"");
                            }
                            // The progress dialog is left showing here, because getusertask shows
                            // it again and hides it when its own response arrives.
                            getusertask();
                        } else {
                            throw new JSONException("Account Mismatch");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    Constant.hidedialog();
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(e.toString())
                            .setPositiveBtnText("Retry")
                            .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new com.brilerel.spinforcash.dialog.FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    checklogin();
                                }
                            }).build();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e("Error", error.toString());
                Constant.hidedialog();
                new FancyAlertDialog.Builder(con)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                        .isCancellable(false)
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                checklogin();
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(account.getEmail())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(account.getId())));

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(request);
    }

    /**
     * Registers the signed-in account using the given number and refer values. The parameters are
     * final so that every Retry sends the same values. On success it stores the new user with a
     * wallet of 0 and continues with getusertask, the same as checklogin does.
     */
    public void startsignup(final String number, final String refer){
        // Constant.SetRegisterParams runs before this request, and getParams below uses
        // Constant.Prms indexes 0 through 7.
        Constant.SetRegisterParams();
        Constant.showdialog();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.get(6).toString(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.e("reponse", response);
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONObject err = resp.getJSONArray("errorResult").getJSONObject(0);
                    // Unlike checklogin, an errorcode of 1 here shows the server's errormsg text,
                    // with Retry resending the same signup.
                    if (err.getInt("errorcode") == 1) {
                        Constant.hidedialog();
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(err.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        startsignup(number, refer);
                                    }
                                }).build();
                    } else {
                        JSONObject userentity = resp.getJSONArray("result").getJSONObject(0);
                        if (userentity.getString("emailid").equalsIgnoreCase(account.getEmail())) {
                            if (account.getPhotoUrl() != null) {
                                manager.insertuser(userentity.getInt("userid"), account.getId(), userentity.getString("username"), userentity.getString("emailid"),
                                        userentity.getString("mobilenumber"), userentity.getString("imei"), userentity.getString("imei2"), userentity.getString("refalcode"),
                                        userentity.getString("refrralcode"), 0,account.getPhotoUrl().toString());
                            }else {
                                manager.insertuser(userentity.getInt("userid"), account.getId(), userentity.getString("username"), userentity.getString("emailid"),
                                        userentity.getString("mobilenumber"), userentity.getString("imei"), userentity.getString("imei2"), userentity.getString("refalcode"),
                                        userentity.getString("refrralcode"), 0,"");
                            }
                            getusertask();
                        } else {
                            // If the returned email differs from the account email, the signup is
                            // sent again immediately, with no dialog.
                            startsignup(number, refer);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    Constant.hidedialog();
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(e.toString())
                            .setPositiveBtnText("Retry")
                            .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    startsignup(number, refer);
                                }
                            }).build();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e("Error", error.toString());
                Constant.hidedialog();
                new FancyAlertDialog.Builder(con)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                        .isCancellable(false)
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                startsignup(number, refer);
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    // Eight fields are sent in this order: display name, email, number, imei, imei
                    // again, Google id, refer, and the literal "0". Each is passed through
                    // EnclosedData.enclosed and bytesToHex.
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(account.getDisplayName())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(account.getEmail())));
                    params.put(Constant.Prms.get(2).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(number)));
                    params.put(Constant.Prms.get(3).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(imei)));
                    params.put(Constant.Prms.get(4).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(imei)));
                    params.put(Constant.Prms.get(5).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(account.getId())));
                    params.put(Constant.Prms.get(6).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(refer)));
                    params.put(Constant.Prms.get(7).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("0")));

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(request);
    }

    /**
     * Fetches the user's task state from Constant.Urls index 0, identified by the email and Google
     * id already stored in DataManager rather than by account. This is why it can run after either
     * checklogin or startsignup.
     */
    public void getusertask() {
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.get(0).toString(), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                // The progress dialog is hidden as soon as a response arrives, before parsing, so
                // every branch below starts without it.
                Constant.hidedialog();
                try {
                    JSONObject resp = new JSONObject(response);
                    JSONObject err = resp.getJSONArray("errorResult").getJSONObject(0);
                    // Here errorcode 0 means success. Any other value shows the server's errormsg
                    // with a Retry of this same step.
                    if (err.getInt("errorcode") == 0) {
                        JSONObject result = resp.getJSONArray("result").getJSONObject(0);
                        JSONObject userTableEntity = result.getJSONObject("userTableEntity");
                        // Compared case-insensitively with the email stored by the previous step.
                        // A mismatch is thrown as a JSONException so that it gets the retry
                        // dialog.
                        if (userTableEntity.getString("emailid").equalsIgnoreCase(manager.getemailid())) {
                            rspin = result.getInt("remeningspin");
                            reward = result.getInt("funreward");
                            checkin = result.getInt("dailycheckincoin");
                            // A clickCount of 0 or less, for example 0, calls setadfalse. Any
                            // positive count, for example 3, calls setadtrue.
                            if (result.getInt("clickCount") <= 0) {
                                Constant.setadfalse();
                            } else {
                                Constant.setadtrue();
                            }

                            // The task type is encoded as 0 for "click", matched in any case such
                            // as "Click", and 1 for every other value.
                            if (result.getString("taskTyep").equalsIgnoreCase("click")) {
                                task = 0;
                            } else {
                                task = 1;
                            }
                            int status;
                            // The taskstatus boolean is stored as an int: false becomes 0 and true
                            // becomes 1.
                            if (!result.getBoolean("taskstatus")) {
                                status = 0;
                            } else {
                                status = 1;
                            }
                            JSONObject wallet = resp.getJSONArray("walletEntity").getJSONObject(0);
                            // The coin balance is updated and the task row is written before
                            // getads starts, so later screens can read them even if the ads step
                            // has to be retried.
                            manager.updatecoin(wallet.getInt("walletamount"));
                            manager.inserttask(rspin, task, checkin, status, reward);
                            manager.deletedownload();
                            getads();
                        } else {
                            throw new JSONException("Account Mismatch");
                        }
                    } else {
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(err.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        getusertask();
                                    }
                                }).build();
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(e.toString())
                            .setPositiveBtnText("Retry")
                            .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    getusertask();
                                }
                            }).build();
                }
            }

        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e("Error", error.toString());
                Constant.hidedialog();
                new FancyAlertDialog.Builder(con)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                        .isCancellable(false)
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                getusertask();
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getemailid())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(request);
    }

    /**
     * Loads ad ids, task messages and the two app lists from Constant.Urls index 7, stores them,
     * and then hands control to SplashActivity.gotomain. This is the last step of the chain.
     */
    public void getads() {
        Constant.SetAdParams();
        Constant.showdialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(7).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Constant.hidedialog();
                        try {
                            JSONObject resp = new JSONObject(response);
                            JSONObject err = resp.getJSONArray("errorResult").getJSONObject(0);
                            if (err.getInt("errorcode") == 0) {
                                // Stored apps, user apps, ads and downloads are all deleted before
                                // anything is inserted, so the stored lists hold only this
                                // response's data.
                                manager.deleteapps();
                                manager.deleteuserapps();
                                manager.deleteads();
                                manager.deletedownload();
                                // Only the first object of result is read. The apps and userapps
                                // arrays are read whole.
                                JSONObject result = resp.getJSONArray("result").getJSONObject(0);
                                JSONArray apps = resp.getJSONArray("apps");
                                JSONArray userapps = resp.getJSONArray("userapps");

                                manager.deleteads();
                                // downloads arrives as a string and must hold a decimal integer.
                                // For example, "0" calls setIsDownloadfalse and "4" calls
                                // setIsDownloadtrue.
                                int d = Integer.valueOf(result.getString("downloads"));
                                if (d == 0) {
                                    Constant.setIsDownloadfalse();
                                } else {
                                    Constant.setIsDownloadtrue();
                                }
                                manager.insertads(result.getInt("addid"), result.getString("bannerid"), result.getString("interstilid"), result.getString("videoid"), result.getString("nativeid"));

                                // The four message strings for the click and download tasks are
                                // stored together in a single insertmessage call.
                                manager.insertmessage(result.getString("todayTaskMsgClick"), result.getString("todayTaskMsgDownload"),
                                        result.getString("todayTaskButtonMsgClick"), result.getString("todayTaskButtonMsgDownload"));

                                // Each apps entry is stored with its coin value. An empty array
                                // stores nothing, and the flow still continues to gotomain.
                                for (int i = 0; i < apps.length(); i++) {
                                    JSONObject obj = apps.getJSONObject(i);
                                    manager.insertapps(obj.getInt("aid"), obj.getString("package"), obj.getString("aname"), obj.getString("url"), obj.getInt("coin"));
                                }
                                // userapps entries have the same fields as apps except coin, which
                                // is not read.
                                for (int i = 0; i < userapps.length(); i++) {
                                    JSONObject obj = userapps.getJSONObject(i);
                                    manager.insertuserapps(obj.getInt("aid"), obj.getString("package"), obj.getString("aname"), obj.getString("url"));
                                }

                                ((SplashActivity) con).gotomain();
                            } else {
                                new FancyAlertDialog.Builder(con)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(err.getString("errormsg"))
                                        .setPositiveBtnText("Retry")
                                        .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {
                                                getads();
                                            }
                                        }).build();
                            }
                        } catch (JSONException e) {
                            Log.e("error", e.toString());
                            new FancyAlertDialog.Builder(con)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(e.toString())
                                    .setPositiveBtnText("Retry")
                                    .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                                    .isCancellable(false)
                                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            getads();
                                        }
                                    }).build();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e("Error", error.toString());
                Constant.hidedialog();
                new FancyAlertDialog.Builder(con)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(com.brilerel.spinforcash.dialog.Animation.POP)
                        .isCancellable(false)
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                getads();
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    // The stored user id is an int, so it is turned into a string by appending an
                    // empty string before it is passed to EnclosedData.enclosed.
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getuserid() + "")));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }

}
