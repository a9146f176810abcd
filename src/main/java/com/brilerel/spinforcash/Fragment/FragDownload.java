/*
 * Lists apps from a local DataManager cursor and marks each row as done (tick) or pending
 * (download button). Tapping download opens the app's store page and registers one receiver for
 * package-install broadcasts. When the tapped package installs, savedownload posts the install to
 * the server, stores the new coin balance and app record locally, and rebinds the list. The
 * packagee field, the single br receiver and the adapter's cursor are shared between the click
 * handler, the receiver and onDestroyView, which closes the cursor and unregisters the receiver.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.dialog.Animation;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragDownload extends Fragment {

    public AppAdapter appAdapter;
    RecyclerView recyclerView;
    Context con;
    DataManager manager;
    /**
     * Package of the most recently tapped row; the install receiver compares incoming broadcasts
     * against it.
     */
    String packagee;
    TextView no_apps;
    /**
     * Set true once the tapped package's install broadcast arrives, and reset to false each time
     * the view is created.
     */
    public boolean click = false;
    /**
     * At most one receiver is registered at a time: each tap replaces it, and onDestroyView
     * unregisters it.
     */
    public BroadcastReceiver br;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity is later cast to MainActivity in savedownload, so this fragment must
        // live inside a MainActivity.
        con = getActivity();
        View v = inflater.inflate(R.layout.frag_download, container, false);
        no_apps = v.findViewById(R.id.no_apps);
        click = false;
        manager = new DataManager(con);
        // The adapter constructor queries manager, so manager must be created first, on the line
        // above.
        appAdapter = new AppAdapter();
        recyclerView = v.findViewById(R.id.app_recyclr);
        recyclerView.setLayoutManager(new LinearLayoutManager(con));
        recyclerView.setAdapter(appAdapter);
        // Sets up the progress dialog that savedownload shows and hides through Constant.
        Constant.setDialog(con);

        // Uses the row count known at creation; an empty cursor shows the no_apps text instead of
        // the list.
        if (recyclerView.getAdapter().getItemCount() > 0) {
            no_apps.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            no_apps.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the adapter's cursor; after this the adapter can no longer bind rows.
        appAdapter.data.close();
        if (br != null) {
            // The receiver must not outlive the view; nulling it stops a later call from
            // unregistering it a second time.
            con.unregisterReceiver(br);
            br = null;
        }
    }


    /**
     * Binds rows straight from one cursor by moving it to each position, instead of copying rows
     * into a list.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.Holder> {
        Cursor data;

        AppAdapter() {
            // Queried once. Columns read later are aname, aid, packagee and url.
            data = manager.getapps();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(con).inflate(R.layout.app_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {

            // The cursor is shared by every bind and click, so it must be repositioned before each
            // read.
            data.moveToPosition(position);
            holder.appname.setText(data.getString(data.getColumnIndex("aname")));
            // An empty string from checkuserapp means no stored record for this aid, so the row
            // shows download; any other value shows the tick.
            if (manager.checkuserapp(data.getInt(data.getColumnIndex("aid"))).equalsIgnoreCase("")) {
                holder.tick.setVisibility(View.GONE);
                holder.download.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(View.GONE);
                holder.tick.setVisibility(View.VISIBLE);
            }
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads the position at click time, because the row may have moved since
                    // binding and other binds have moved the cursor.
                    data.moveToPosition(holder.getAdapterPosition());
                    packagee = data.getString(data.getColumnIndex("packagee"));
                    // Captured as finals so the receiver below can pass them to savedownload.
                    final String aname = data.getString(data.getColumnIndex("aname")), url = data.getString(data.getColumnIndex("url"));
                    gotourl(packagee);
                    // Drops the previous receiver, so only the latest tap's package is watched.
                    if (br != null) con.unregisterReceiver(br);
                    br = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // The broadcast data is a package: URI, so the scheme-specific part is
                            // the package name, e.g. "package:com.example.app" gives
                            // "com.example.app".
                            String p = intent.getData().getEncodedSchemeSpecificPart();
                            // Installs of other packages are ignored; the match ignores case.
                            if (packagee.equalsIgnoreCase(p)) {
                                click = true;
                                TastyToast.makeText(con, "Install Success", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                                savedownload(packagee, aname, url);
                            }
                        }
                    };

                    // The filter must declare the package data scheme, or ACTION_PACKAGE_ADDED
                    // intents, which carry package: data, would not match it.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addDataScheme("package");
                    con.registerReceiver(br, filter);

                }
            });
        }

        @Override
        public int getItemCount() {
            return data.getCount();
        }

        public class Holder extends RecyclerView.ViewHolder {

            LinearLayout download, tick;
            TextView appname;

            public Holder(@NonNull View itemView) {
                super(itemView);
                download = itemView.findViewById(R.id.download);
                tick = itemView.findViewById(R.id.checkmark);
                appname = itemView.findViewById(R.id.app_name);
            }
        }
    }

    /**
     * Tries the store app's market: URI first. If no activity handles it, falls back to the web
     * page, e.g. packagee "com.example.app" opens details?id=com.example.app.
     */
    public void gotourl(String packagee) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packagee);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packagee);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }


    /**
     * Posts the installed app for the user. On success it stores the server's wallet amount and
     * the returned app record. Every Retry button calls this method again with the same arguments.
     */
    public void savedownload(String packagee, String aname, String url) {

        // getParams reads its keys from Constant.Prms when Volley sends the request, which is
        // after this call.
        Constant.SetUserAppParams();
        Constant.showdialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(15).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is hidden before any parsing, so it closes whether the
                // response succeeds or fails.
                Constant.hidedialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects errorResult[0].errorcode, where 0 means success; a missing key
                    // throws and leads to the JSON-error dialog below.
                    JSONObject result = jsonObject.getJSONArray("errorResult").getJSONObject(0);
                    // For a non-zero errorcode, the server's errormsg is shown only while the
                    // fragment is attached, since getResources needs an attached fragment.
                    if (result.getInt("errorcode") == 0) {
                        // result[0] holds the app record to store locally, and
                        // walletEntity[0].walletamount is the new total, which replaces the local
                        // coin count.
                        JSONObject cust = jsonObject.getJSONArray("result").getJSONObject(0);
                        JSONObject object = jsonObject.getJSONArray("walletEntity").getJSONObject(0);
                        manager.updatecoin(object.getInt("walletamount"));
                        ((MainActivity) con).setcoin();
                        manager.insertuserapps(cust.getInt("aid"), cust.getString("package"), cust.getString("aname"), cust.getString("url"));
                        // Rebinding reruns checkuserapp, which now finds the inserted aid, so the
                        // row switches to the tick.
                        appAdapter.notifyDataSetChanged();
                    } else if (isAdded())
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(result.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        savedownload(packagee, aname, url);
                                    }
                                }).build();

                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    // The fragment may have been detached while the request was in flight, so the
                    // dialog is skipped then.
                    if (!isAdded()) return;
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(e.toString())
                            .setPositiveBtnText("Retry")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    savedownload(packagee, aname, url);
                                }
                            }).build();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                // Network or HTTP failures land here; the dialog shows the Volley error text, and
                // Retry resends the request.
                Constant.hidedialog();
                if (!isAdded()) return;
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
                                savedownload(packagee, aname, url);
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Each value is passed through EnclosedData.enclosed and then bytesToHex. If any
                // call throws, the error is logged and the entries already added are still sent.
                Map<String, String> map = new HashMap<>();
                try {
                    map.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getuserid())));
                    map.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(packagee)));
                    map.put(Constant.Prms.get(2).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                    map.put(Constant.Prms.get(3).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(aname)));
                    map.put(Constant.Prms.get(4).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(url)));

                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return map;
            }
        };
        // Sent on the shared queue from MySingleton; Volley delivers both listeners on the main
        // thread.
        MySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }
}
