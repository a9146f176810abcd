/*
 * Runs the startup sync: after a three-second delay it fetches the user's daily task data, then
 * the ad and app configuration, stores both through DataManager, and hands off to
 * SplashActivity.gotomain. getusertask checks that the returned email matches the stored one,
 * saves the wallet amount and a task row, sets Constant's ad flag, and then calls getads. getads
 * compares the installed version code with the server's v2code and offers an update dialog when
 * they differ; Not Now, like a match, leads to gonext, which rebuilds the ad, message, app and
 * user-app tables. A server error code, JSON problem or network failure shows a non-cancellable
 * dialog whose Retry repeats the same step, so the chain moves forward only on success.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.SplashActivity;
import com.brilerel.spinforcash.dialog.Animation;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragSplash extends Fragment {

    Context con;
    DataManager manager;
    /**
     * Values parsed in getusertask and written together as one task row through
     * manager.inserttask.
     */
    int rspin, checkin, reward, task;
    /**
     * Installed version code; if the package lookup fails it keeps its earlier value, which is 0
     * before the first lookup.
     */
    int version;
    ImageView splash;
    /**
     * Holds the delayed start so onDestroyView can cancel it.
     */
    Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();

        View view = inflater.inflate(R.layout.frag_splash, container, false);
        manager = new DataManager(con);

        splash = view.findViewById(R.id.splash_loader);
        Glide.with(con).load(R.drawable.splash).diskCacheStrategy(DiskCacheStrategy.ALL).into(splash);


        // Clears the stored task row; getusertask inserts a fresh one only once the server call
        // succeeds.
        manager.deletetask();


        // Waits 3000 ms, while the splash image shows, before the first request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                getusertask();

            }
        }, 3000);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending start, so getusertask is not started after the view is gone.
        handler.removeCallbacksAndMessages(null);
    }


    public void getusertask() {

        Constant.SetDailyCheckinParams();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(0).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every branch below may build a dialog with getResources, which needs an
                        // attached fragment, so a late reply is ignored.
                        if (!isAdded()) return;

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("errorResult");
                            JSONObject json_user = jsonArray.getJSONObject(0);


                            if (json_user.getInt("errorcode") == 0) {
                                JSONArray jsonArray2 = jsonObject.getJSONArray("result");
                                JSONObject json_user2 = jsonArray2.getJSONObject(0);
                                JSONObject userTableEntity = json_user2.getJSONObject("userTableEntity");

                                // The emails are compared ignoring case. A mismatch is thrown as a
                                // JSONException so it reaches the catch below, which shows
                                // "Account Mismatch" in the exception text with a Retry button and
                                // stores nothing.
                                if (!userTableEntity.getString("emailid").equalsIgnoreCase(manager.getemailid())) {
                                    throw new JSONException("Account Mismatch");
                                } else {


                                    rspin = json_user2.getInt("remeningspin");
                                    checkin = json_user2.getInt("dailycheckincoin");
                                    reward = json_user2.getInt("funreward");

                                    JSONArray walletEntity = jsonObject.getJSONArray("walletEntity");
                                    JSONObject wallet = walletEntity.getJSONObject(0);

                                    // taskTyep "click", in any case, gives task 0; any other value
                                    // gives 1.
                                    if (json_user2.getString("taskTyep").equalsIgnoreCase("click")) {
                                        task = 0;
                                    } else {
                                        task = 1;
                                    }

                                    // A clickCount of zero or below turns the ad flag off, and a
                                    // positive count turns it on.
                                    if (json_user2.getInt("clickCount") <= 0) {

                                        Constant.setadfalse();

                                    } else {

                                        Constant.setadtrue();
                                    }

                                    int taskstatus;
                                    // Converts the boolean to 1 for true and 0 for false, as
                                    // inserttask takes an int.
                                    if (!json_user2.getBoolean("taskstatus")) {
                                        taskstatus = 0;
                                    } else {
                                        taskstatus = 1;
                                    }


                                    // The wallet amount and task row are stored before getads
                                    // starts, so the next step always runs with this data saved.
                                    manager.updatecoin(wallet.getInt("walletamount"));
                                    manager.inserttask(rspin, task, checkin, taskstatus, reward);

                                    getads();

                                }


                            } else {


                                // Non-zero errorcode: shows the server's errormsg, and Retry
                                // repeats the whole request.
                                new FancyAlertDialog.Builder(con)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(json_user.getString("errormsg"))
                                        .setPositiveBtnText("Retry")
                                        .setAnimation(Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {

                                                getusertask();

                                            }
                                        })
                                        .build();


                            }


                        } catch (JSONException e) {

                            Log.e("error", e.toString());

                            // Parse errors and the account mismatch above both end here, showing
                            // the exception text with Retry.
                            new FancyAlertDialog.Builder(con)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(e.toString())
                                    .setPositiveBtnText("Retry")
                                    .setAnimation(Animation.POP)
                                    .isCancellable(false)
                                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {

                                            getusertask();

                                        }
                                    })
                                    .build();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        Log.e("Error", error.toString());

                        // Network failure: shows the Volley error text with Retry.
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(error.toString())
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        getusertask();

                                    }
                                })
                                .build();


                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Keys are Constant.Prms 0 and 1 (email and Google user id), each value passed
                // through EnclosedData.enclosed and then bytesToHex. On an exception the partly
                // filled map is still sent.
                Map<String, String> params = new HashMap<String, String>();

                try {

                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getemailid())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getgooleuserid())));

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }


                return params;

            }
        };

        MySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }


    /**
     * Second step of the chain, run after getusertask succeeds or when its own Retry is pressed.
     * It reads the ad configuration and the apps and userapps arrays, then decides between the
     * update prompt and gonext. Constant.SetAdParams is called before the request reads
     * Constant.Urls and Constant.Prms.
     */
    public void getads() {
        Constant.SetAdParams();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(7).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;

                        try {

                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("errorResult");
                            JSONObject json_user = jsonArray.getJSONObject(0);


                            if (json_user.getInt("errorcode") == 0) {
                                JSONArray jsonArray2 = jsonObject.getJSONArray("result");
                                JSONObject json_user2 = jsonArray2.getJSONObject(0);

                                // Both arrays are read before the version check, so a reply
                                // missing either one goes to the catch with Retry even when no
                                // update is pending.
                                JSONArray apps = jsonObject.getJSONArray("apps");
                                JSONArray userapps = jsonObject.getJSONArray("userapps");


                                try {
                                    // Android P and later read getLongVersionCode, cast to int,
                                    // which keeps only the low 32 bits; older releases read
                                    // versionCode.
                                    PackageInfo info = con.getPackageManager().getPackageInfo(con.getPackageName(), 0);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        version = (int) info.getLongVersionCode();
                                    } else {
                                        version = info.versionCode;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }


                                // Any difference, higher or lower, prompts. For example, installed
                                // 12 and v2code 13 show the dialog, while 13 and 13 go straight to
                                // gonext.
                                if (version != json_user2.getInt("v2code")) {

                                    new FancyAlertDialog.Builder(con)
                                            .setTitle(getResources().getString(R.string.app_name))
                                            .setMessage("New Update Available")
                                            .setPositiveBtnText("Update")
                                            .setNegativeBtnText("Not Now")
                                            .setAnimation(Animation.POP)
                                            .isCancellable(false)
                                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                                @Override
                                                public void OnClick() {
                                                    // Update calls Constant.rateus and does not continue
                                                    // the chain; only Not Now goes on to gonext.
                                                    Constant.rateus(con);
                                                }
                                            })
                                            .OnNegativeClicked(new FancyAlertDialogListener() {
                                                @Override
                                                public void OnClick() {
                                                    gonext(json_user2, apps, userapps);
                                                }
                                            })
                                            .build();


                                } else {

                                    gonext(json_user2, apps, userapps);

                                }


                            } else {


                                new FancyAlertDialog.Builder(con)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(json_user.getString("errormsg"))
                                        .setPositiveBtnText("Retry")
                                        .setAnimation(Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {

                                                getads();

                                            }
                                        })
                                        .build();


                            }


                        } catch (JSONException e) {

                            Log.e("error", e.toString());

                            new FancyAlertDialog.Builder(con)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(e.toString())
                                    .setPositiveBtnText("Retry")
                                    .setAnimation(Animation.POP)
                                    .isCancellable(false)
                                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {

                                            getads();
                                        }
                                    })
                                    .build();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        Log.e("Error", error.toString());

                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(error.toString())
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        getads();

                                    }
                                })
                                .build();


                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                try {


                    // Unlike getusertask, the first parameter here is the stored user id rather
                    // than the email, paired with the Google user id.
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getuserid())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }

                return params;

            }
        };

        MySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }


    /**
     * Final step: all four local tables are emptied first, so the inserts below replace the old
     * data instead of adding to it. The json_user2, apps and userapps it receives come from the
     * getads reply.
     */
    public void gonext(JSONObject json_user2, JSONArray apps, JSONArray userapps) {

        try {

            manager.deleteapps();
            manager.deleteuserapps();
            manager.deleteads();
            manager.deletedownload();

            // downloads is read as a string and parsed. "0" turns the download flag off, any other
            // number turns it on, and a non-numeric value throws NumberFormatException, which the
            // catch below handles.
            if (Integer.valueOf(json_user2.getString("downloads")) == 0) {
                Constant.setIsDownloadfalse();
            } else {
                Constant.setIsDownloadtrue();
            }

            // Stores the ad ids from the reply.
            manager.insertads(json_user2.getInt("addid"), json_user2.getString("bannerid"), json_user2.getString("interstilid"), json_user2.getString("videoid"), json_user2.getString("nativeid"));

            // Stores the four task message texts from the reply.
            manager.insertmessage(json_user2.getString("todayTaskMsgClick"), json_user2.getString("todayTaskMsgDownload"), json_user2.getString("todayTaskButtonMsgClick"), json_user2.getString("todayTaskButtonMsgDownload"));

            // One insertapps row per element of apps, which includes the coin amount for that app.
            for (int i = 0; i < apps.length(); i++) {

                JSONObject model = apps.getJSONObject(i);

                manager.insertapps(model.getInt("aid"), model.getString("package"), model.getString("aname"), model.getString("url"), model.getInt("coin"));

            }

            // One insertuserapps row per element of userapps; these rows carry no coin value.
            for (int i = 0; i < userapps.length(); i++) {

                JSONObject model = userapps.getJSONObject(i);

                manager.insertuserapps(model.getInt("aid"), model.getString("package"), model.getString("aname"), model.getString("url"));

            }

            ((SplashActivity) con).gotomain();

        } catch (Exception ex) {
            // Any failure, such as a missing key or a non-numeric downloads value, is only logged.
            // gotomain is not reached and no dialog is shown, and tables already emptied or partly
            // refilled stay that way.
            Log.e("Exception", ex.toString());
        }
    }
}
