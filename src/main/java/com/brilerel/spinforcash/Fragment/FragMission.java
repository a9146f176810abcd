package com.brilerel.spinforcash.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.dialog.Animation;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.Method;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragMission extends Fragment {
    Context con;
    DataManager manager;
    public InterstitialAd mInterstitialAdMob;
    TextView btnad, mission;
    public static AdRequest adRequest;
    public static String AdsLog = "AdsLog";
    public CountDownTimer tm, tmm;
    public BroadcastReceiver br;
    public String adid = "";
    public boolean click = false;
    public boolean success = false;
    public boolean task = false;
    public boolean show = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.con = context;
        if (task) {
            if (br != null) {
                con.unregisterReceiver(br);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        adid = getArguments().getString("adid");
        View rootview = inflater.inflate(R.layout.frag_mission, container, false);
        manager = new DataManager(con);
        Constant.setDialog(con);
        mInterstitialAdMob = new InterstitialAd(con);
        mInterstitialAdMob.setAdUnitId(adid);
        adRequest = new AdRequest.Builder().addTestDevice("21429D8C69A3D7B00554F066F7FEB087").build();
        mInterstitialAdMob.loadAd(adRequest);

        btnad = rootview.findViewById(R.id.btnad);
        mission = rootview.findViewById(R.id.mission_recycle);
        show = false;

        if (manager.gettask() == 0) {
            mission.setText("" + manager.todayTaskMsgClick());
            btnad.setText("" + manager.todayTaskButtonMsgClick());
        } else {
            mission.setText("" + manager.todayTaskMsgDownload());
            btnad.setText("" + manager.todayTaskButtonMsgDownload());

        }

        LinearLayout ll = rootview.findViewById(R.id.mission_adll);
        Method.BannerAd(ll, con);


        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                Log.d(AdsLog, "onAdClosed");
                if (!success && !click) {
                    if (manager.gettask() == 0) {
                        TastyToast.makeText(con, "Click Failed", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    } else {
                        TastyToast.makeText(con, "Download Task Failed", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                }
                mInterstitialAdMob.loadAd(adRequest);
                Log.w(AdsLog, "Send New Ads Request................ :) ");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.e(AdsLog, "onAdFailedToLoad....");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(AdsLog, "onAdLeftApplication....");
                click = true;
                if (manager.gettask() == 0) {
                    // Click task: counts as done once 30 seconds have passed after leaving the app
                    if (tm != null) tm.cancel();
                    tm = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            success = true;
                            TastyToast.makeText(con, "Hit Success", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            successclick();
                        }
                    }.start();
                } else {
                    // Download task: counts as done when any package gets installed
                    task = true;
                    if (br != null) con.unregisterReceiver(br);
                    br = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            success = true;
                            TastyToast.makeText(con, "Install Success", TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                            successclick();
                        }
                    };

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addDataScheme("package");
                    con.registerReceiver(br, filter);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(AdsLog, "onAdOpened....---------------------------------------- :) ");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });

        btnad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showad();
            }
        });

        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tm != null) tm.cancel();
        if (br != null) {
            con.unregisterReceiver(br);
            br = null;
        }
    }


    public void showad() {
        if (Constant.ads) {
            if (mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
            } else {
                TastyToast.makeText(con, "Ad is Loading Plz Wait", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                mInterstitialAdMob.loadAd(adRequest);
            }
        } else {
            new FancyAlertDialog.Builder(con)
                    .setTitle(getResources().getString(R.string.app_name))
                    .setMessage("Ad is Blocked Try Again Tommoroow")
                    .setPositiveBtnText("Ok")
                    .setAnimation(Animation.POP)
                    .setIcon(R.drawable.ic_star_border, Icon.Visible)
                    .isCancellable(false)
                    .OnPositiveClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {

                        }
                    })
                    .build();

        }
    }

    public void successclick() {
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.Urls.get(8).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Constant.hidedialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject errObj = jsonObject.getJSONArray("errorResult").getJSONObject(0);
                    if (errObj.getInt("errorcode") == 0) {
                        jsonObject.getJSONArray("result").getJSONObject(0).getJSONObject("userTableEntity");
                        JSONObject WALLET = jsonObject.getJSONArray("walletEntity").getJSONObject(0);
                        manager.updatecoin(WALLET.getInt("walletamount"));
                        ((MainActivity) con).setcoin();
                        manager.updatetcheck(1);
                        if (!isAdded()) return;
                        if (MainActivity.active) {
                            show = false;
                            new FancyAlertDialog.Builder(con)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage("Task Completed Plz Visit Tomorrow")
                                    .setPositiveBtnText("Ok")
                                    .setAnimation(Animation.POP)
                                    .setIcon(R.drawable.ic_star_border, Icon.Visible)
                                    .isCancellable(false)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {
                                            ((MainActivity) con).onBackPressed();
                                        }
                                    })
                                    .build();
                        } else {
                            show = true;
                        }
                    } else {
                        if (!isAdded()) return;
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(errObj.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        successclick();
                                    }
                                })
                                .build();

                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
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
                                    successclick();
                                }
                            })
                            .build();


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", error.toString());
                Constant.hidedialog();
                if (!isAdded()) return;
                new FancyAlertDialog.Builder(con)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(error.toString())
                        .setPositiveBtnText("Retry")
                        .setAnimation(Animation.POP)
                        .isCancellable(false)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                successclick();
                            }
                        })
                        .build();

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
        MySingleton.getInstance(con).addToRequestQueue(strReq);
    }


    public class MissionAdapter extends RecyclerView.Adapter<MissionAdapter.Holder> {
        @NonNull
        @Override
        public MissionAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MissionAdapter.Holder(LayoutInflater.from(con).inflate(R.layout.mission_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MissionAdapter.Holder holder, int position) {
            if (manager.gettask() == 0) {
                holder.text.setText(Constant.clicks[position]);
            } else {
                holder.text.setText(Constant.installs[position]);
            }
        }

        @Override
        public int getItemCount() {
            if (manager.gettask() == 0) {
                return Constant.clicks.length;
            } else {
                return Constant.installs.length;
            }
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView text;

            public Holder(@NonNull View itemView) {
                super(itemView);
                text = itemView.findViewById(R.id.mission_text);
            }
        }
    }
}
