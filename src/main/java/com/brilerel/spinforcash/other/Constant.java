/*
 * Keeps app-wide static state that many screens share: a loading dialog, a list of server URLs and
 * a list of request-field names, both parsed with Gson from native strings, the data for the
 * feature grid, and a few flags. SetUrls and setDialog must run before updateclick. updateclick
 * posts the stored email and user id, each hex-encoded, to Urls entry 14, and clears the ads flag
 * once the server reports no clicks left. Each Set*Params method replaces the single shared Prms
 * list, so a request uses whichever set was loaded last.
 */
package com.brilerel.spinforcash.other;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.dialog.Animation;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.dialog.LoadingDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constant {
    /**
     * Created again on each updateclick call; getParams reads it later to fetch the stored user
     * fields.
     */
    public static DataManager manager = null;
    /**
     * Filled only by SetUrls; it stays null until then, so updateclick fails if SetUrls has not
     * run.
     */
    public static List Urls = null;
    /**
     * Field-name list shared by every request; each Set*Params call overwrites the previous set.
     */
    public static List Prms=null;
    /**
     * Null until setDialog runs, so showdialog and hidedialog need setDialog first.
     */
    public static LoadingDialog dialog=null;
    /**
     * icons, titles and colors are parallel ten-entry arrays, so index i in each describes the
     * same grid item; for example, index 1 pairs the spin drawable, "Spin For Cash" and "#2471A3".
     * Keep all three the same length and in the same order.
     */
    public static Integer[] icons = {R.drawable.checkin, R.drawable.spin, R.drawable.mission, R.drawable.apps, R.drawable.reward, R.drawable.network,
            R.drawable.cashout, R.drawable.verify, R.drawable.rating, R.drawable.support};
    public static String[] titles = {"Daily Checkin", "Spin For Cash", "Today Task", "Downloads", "Fun Reward", "My Network", "Cash Out", "Verify Me",
            "Rate Us", "Help"};
    public static String[] colors = {"#E67E22", "#2471A3", "#5D6D7E", "#17A589", "#CB4335", "#F1C40F", "#5499C7", "#884EA0",
            "#FFA07A", "#17A589"};
    /**
     * Three steps of instructions for click tasks; the installs array below holds the matching
     * steps for install tasks, with newlines built into the text.
     */
    public static String[] clicks = {"1. Press on below 'Click Here' button.", "2. You Have to Hold for 30 Sec keep on Appropriate website.",
            "3. After go back on Our Application your task will be Completed and your account will be Credited."};
    public static String[] installs = {"\n1. Press on below 'Click Here' button.\n", "2. You Have to install respective application from play store and keep installed for 20 Seconds.\n",
            "3. After go back on our application your task will be completed and your account will be credited.\n"};

    public static boolean download = false;
    /**
     * Set through setadtrue and setadfalse; updateclick clears it when clickCount is zero or
     * below, and never sets it back to true.
     */
    public static boolean ads = false;
    public static boolean splash = false;
    public static boolean isDownload=false;

    public static void setadtrue() {
        ads = true;
    }

    public static void setadfalse() {
        ads = false;
    }
    public static void setIsDownloadfalse() {
        isDownload = false;
    }
    public static void setIsDownloadtrue() {
        isDownload = true;
    }

    /**
     * Must run with a live context before showdialog or hidedialog. The dialog can't be cancelled,
     * so only hidedialog closes it.
     */
    public static void setDialog(Context context){
        dialog=new LoadingDialog(context);
        dialog.setCancelable(false);
    }
    public static void settruesplash() {
        splash = true;
    }

    public static void showdialog() {
        dialog.show();
    }

    public static void hidedialog() {
        dialog.dismiss();
    }

    /**
     * Tries the market scheme first. If no activity can handle it, the ActivityNotFoundException
     * falls back to the store's web page for the same package name.
     */
    public static void rateus(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * Loads the daily-checkin field names into Prms first, so the request's keys come from that
     * set.
     */
    public static void updateclick(final Context context) {
        SetDailyCheckinParams();
        showdialog();
        manager = new DataManager(context);
        // Urls must hold at least 15 entries; a shorter list throws IndexOutOfBoundsException
        // before anything is queued.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.get(14).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidedialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must contain an errorResult array. Its first element's
                    // errorcode picks the branch: 0 means success, any other value shows the
                    // server's errormsg.
                    JSONArray errorResult = jsonObject.getJSONArray("errorResult");
                    JSONObject error = errorResult.getJSONObject(0);
                    int errorcode = error.getInt("errorcode");
                    hidedialog();
                    if (errorcode == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        JSONObject inner = jsonArray.getJSONObject(0);
                        // Also requires a userTableEntity object; if it is missing, a
                        // JSONException sends control to the retry dialog in the catch block.
                        JSONObject innermsg = inner.getJSONObject("userTableEntity");
                        // For example, a clickCount of 0 turns ads off, while 3 leaves the flag as
                        // it already was.
                        int clickCount = inner.getInt("clickCount");
                        if(clickCount<=0){setadfalse();}
                    } else {
                        // Retry calls updateclick again, which reloads the params, shows the
                        // loading dialog and sends a new request. The dialog can't be cancelled,
                        // so Retry is its only action.
                        new FancyAlertDialog.Builder(context)
                                .setTitle(context.getResources().getString(R.string.app_name))
                                .setMessage(error.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        updateclick(context);
                                    }
                                })
                                .build();

                    }
                } catch (JSONException e) {
                    // A malformed or unexpected body ends up here, and the exception text itself
                    // is shown to the user.
                    Log.e("error", e.toString());
                    new FancyAlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.app_name))
                            .setMessage(e.toString())
                            .setPositiveBtnText("Retry")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    updateclick(context);
                                }
                            })
                            .build();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures close the loader and offer the same retry loop.
                Log.e("Error", error.toString());
                hidedialog();
                new FancyAlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                updateclick(context);
                            }
                        })
                        .build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getemailid())));
                    params.put(Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getgooleuserid())));

                } catch (Exception e) {
                    // If something fails here, the error is only logged, and the request is sent
                    // with whatever params were put before the failure.
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        // Goes through the shared request queue; the response listeners run later, not within this
        // call.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Asks for two storage permissions and phone state together. Of the possible outcomes, only
     * permanent denial gets a follow-up, a dialog pointing to settings; granted or plain-denied
     * results are left as they are.
     */
    public static void requestStoragePermission(final Activity activity) {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // a permanently denied permission can only be granted from app settings
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            showSettingsDialog(activity);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continues the request at once, with no rationale shown to the user
                        // first.
                        token.continuePermissionRequest();
                    }
                }).onSameThread().check();
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    public static void showSettingsDialog(final Activity activity) {
        // The dialog can't be cancelled, and its only button opens the app's settings page.
        new FancyAlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.app_name))
                .setMessage("This app needs permission to use this feature. You can grant them in app settings.")
                .setPositiveBtnText("GOTO SETTINGS ")
                .setAnimation(Animation.POP)
                .isCancellable(false)
                .setIcon(R.drawable.ic_warning, Icon.Visible)
                .OnPositiveClicked(new FancyAlertDialogListener() {
                    @Override
                    public void OnClick() {

                        openSettings(activity);
                    }
                })
                .build();
    }

    // navigating user to app settings
    public static void openSettings(Activity activity) {
        // The package-scheme URI with this app's package name makes the system open this app's
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Request code 101 comes back to the activity's onActivityResult when the user returns.
        activity.startActivityForResult(intent, 101);
    }


    static {
        // Runs on first use of the class. Every native Get* method below depends on this library,
        // and if it can't be loaded, class initialization fails.
        System.loadLibrary("native-lib");
    }

    public static void SetUrls() {
        Gson gson = new Gson();
        // The native JSON is mapped onto MyUrl, and its list replaces Urls entirely.
        MyUrl urls = gson.fromJson(GetUrls(), MyUrl.class);
        Urls = urls.getMyurl();
    }

    public static native String GetUrls();

    /**
     * Each Set*Params method follows the same pattern: it parses one native JSON string into MyPrm
     * and replaces Prms with its list.
     */
    public static void SetDailyCheckinParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetDailyCheckInParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetDailyCheckInParams();

    /**
     * Call it right before building a withdraw request, because any other setter called afterwards
     * replaces these names.
     */
    public static void SetWithDrawParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetWithDrawParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetWithDrawParams();

    public static void SetUserAppParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetUserAppParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetUserAppParams();

    public static void SetHelpParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetHelpParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetHelpParams();

    public static void SetRegisterParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetRegisterParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetRegisterParams();

    /**
     * Replaces the same shared Prms, so a pending request whose getParams has not run yet would
     * pick up these names.
     */
    public static void SetAdParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetAdParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetAdParams();

    public static void SetNetworkParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetNetworkParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetNetworkParams();

    public static void SetSpinParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetSpinParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }

    public static native String GetSpinParams();
    /**
     * Same pattern, for the verify feature's field names.
     */
    public static void SetVerifyParams() {
        Gson gson = new Gson();
        MyPrm prm = gson.fromJson(GetVerifyParams(), MyPrm.class);
        Prms = prm.getMyPrm();
    }
    public static native String GetVerifyParams();
}
