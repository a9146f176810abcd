/*
 * Main screen that hosts one content fragment at a time in the main_frame container and sends the
 * user between home, spin, mission, download, reward, network, withdraw, verify and help screens.
 * setfrag checks the daily limits stored in DataManager before it loads a fragment or shows a
 * dialog, and loadfragment records in the miss and dload flags which screen is showing. onResume
 * and onBackPressed read those flags, together with spinfrag, to finish or undo a mission or
 * download task, to pause, resume or release the two sound pools, and to go back to home.
 * getdailycheckin posts the user's encoded identity to the server and copies the returned check-in
 * and wallet values into local storage and the coin label.
 */
package com.brilerel.spinforcash.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brilerel.spinforcash.Fragment.FragDownload;
import com.brilerel.spinforcash.Fragment.FragFunReward;
import com.brilerel.spinforcash.Fragment.FragHelp;
import com.brilerel.spinforcash.Fragment.FragHome;
import com.brilerel.spinforcash.Fragment.FragMission;
import com.brilerel.spinforcash.Fragment.FragNetwork;
import com.brilerel.spinforcash.Fragment.FragSpin;
import com.brilerel.spinforcash.Fragment.FragVerify;
import com.brilerel.spinforcash.Fragment.FragWithdraw;
import com.brilerel.spinforcash.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragments are created once in onCreate and reused, except that setfrag case 1 loads a new
 * FragSpin each time. Several fields are public so that hosted fragments can reach the sounds, the
 * mission fragment, the ad id and the alarm icon.
 */
public class MainActivity extends AppCompatActivity {
    public FragMission mission;
    DataManager manager;
    Context con;
    ImageView home_icon;
    FragVerify verify;
    FragNetwork network;
    FragWithdraw withdraw;
    FragSpin spin;
    FragHome home;
    FragFunReward reward;
    FragHelp help;
    FragDownload download;
    AudioManager audioManager;
    TextView coins;
    /**
     * miss is 1 only while the mission fragment was the last one loaded, and dload is 1 only for
     * the download fragment; loadfragment resets both on every call.
     */
    boolean click = false;
    int miss = 0, dload = 0;
    private SoundPool soundPool, soundPool2;
    /**
     * Sample ids returned by SoundPool.load in initsound; they stay 0 until initsound has run.
     */
    public int sclick, sspin, swin, sgame, scorrect, swrong;
    int checkin, hm;
    CountDownTimer tm;
    public String adid = "";
    /**
     * Set to 1 when a spin or fun-reward screen is opened, so that the sound pools are paused,
     * resumed and released only while such a screen is in use.
     */
    int spinfrag = 0;
    /**
     * Static flag that is true between onResume and onPause, so other code can tell whether this
     * activity is in the foreground.
     */
    public static boolean active;
    public ImageView alarm;
/**
 * A loop value of -1 makes SoundPool repeat the background game sound until the pool is paused or
 * released; the null check covers calls made before initsound or after onBackPressed has released
 * the pool.
 */
public  void playgamesound(){
    if (soundPool2 != null)
        soundPool2.play(sgame, 1, 1, 0, -1, 1);
}
    /**
     * Plays any sample id from the first pool once, with no loop, at a playback rate of 3.
     */
    public void playSound(int ss) {
        if (soundPool != null)
            soundPool.play(ss, 1, 1, 0, 0, 3);
    }

    public void playcorrect() {
        if (soundPool != null)
            soundPool.play(scorrect, 1, 1, 0, 0, 1);
    }

    public void playwrong() {
        if (soundPool != null)
            soundPool.play(swrong, 1, 1, 0, 0, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the fade animation to the transition into this activity, the same fade used by
        // fragment swaps and by the exit path.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_main);
        con = this;
        manager = new DataManager(con);
        // The Constant helpers keep state shared across the app; setDialog must receive this
        // context before getdailycheckin calls showdialog and hidedialog.
        Constant.settruesplash();
        Constant.setDialog(con);
        coins = findViewById(R.id.coins);
        coins.setText(" " + manager.getcoins());
        audioManager = (AudioManager) con.getSystemService(Context.AUDIO_SERVICE);
        home_icon = findViewById(R.id.home_icon);
        // The same interstitial id is kept in adid, used to request an interstitial ad, and passed
        // to the mission fragment below.
        adid = manager.getinterad();
        Method.SendRequestInterstitialAds(con, manager.getinterad());
        Method.createad(con, manager.getbannerad());
        alarm = findViewById(R.id.alarm_icon);
        alarm.setVisibility(View.VISIBLE);
        spin = new FragSpin();
        home = new FragHome();
        mission = new FragMission();
        verify = new FragVerify();
        network = new FragNetwork();
        withdraw = new FragWithdraw();
        reward = new FragFunReward();
        help = new FragHelp();
        download = new FragDownload();
        // The mission fragment reads the interstitial id from its arguments, and setArguments has
        // to happen before the fragment is first attached.
        Bundle bundle = new Bundle();
        bundle.putString("adid", manager.getinterad());
        mission.setArguments(bundle);
        // The alarm was made visible just above; checknotify then hides it again when no
        // notification rows exist.
        checknotify();
        manager.deleteads();
        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(con, NotifyActivity.class));
            }
        });
        // Home is the starting screen, and onBackPressed returns to it from every other screen.
        loadfragment(home);
    }
    /**
     * Shows the alarm icon if getnotify returns at least one row and hides it if the cursor is
     * empty; the cursor is closed in both cases.
     */
    public  void checknotify(){
        Cursor notify = manager.getnotify();
        if (notify.moveToFirst()){
            alarm.setVisibility(View.VISIBLE);
        }else
            alarm.setVisibility(View.GONE);
        notify.close();
    }
    /**
     * If getnewnotify returns any row, attaches the shake animation to the alarm icon; otherwise
     * clears any animation left from an earlier call.
     */
    public void checkalarm() {
        Cursor unread = manager.getnewnotify();
        if (unread.moveToFirst()) {
            android.view.animation.Animation an = AnimationUtils.loadAnimation(con, R.anim.shake_anim);
            alarm.setAnimation(an);
        }else
            alarm.clearAnimation();
        unread.close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        // Pauses only while a spin or reward screen is open; the second pool is paused only when
        // the first exists, since initsound creates both together.
        if (spinfrag == 1)
            if (soundPool != null) {
                soundPool.autoPause();
                if (soundPool2 != null) {
                    soundPool2.autoPause();
                }
            }
    }

    /**
     * Returning from another app or activity lands here, which is how a mission or download task
     * started outside the app is judged when the user comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        if (spinfrag == 1)
            if (soundPool != null) {
                soundPool.autoResume();
                if (soundPool2 != null) {
                    soundPool2.autoResume();
                }
            }
        // Only while the mission fragment is showing is the task outcome checked; on any other
        // screen the notification icon state is refreshed instead.
        if (miss == 1) {
            if (mission.click) {
                // gettask() equal to 0 is the click-type task, handled through the mission's
                // timer; any other value is the download-type task, handled through its broadcast
                // receiver.
                if (manager.gettask() == 0) {
                    if (!mission.success) {
                        // Cancelling and clearing the mission timer stops the task from being
                        // counted later; the failure toast appears only if a timer was still
                        // running.
                        if (mission.tm != null) {
                            mission.tm.cancel();
                            mission.tm = null;
                            TastyToast.makeText(con, "Click Failed", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                    } else {
                        showbox();
                    }
                } else {
                    // For a failed download task the receiver is unregistered and cleared so it
                    // can't fire after the user has come back, and the failure toast is shown even
                    // when no receiver was registered.
                    if (!mission.success) {
                        if (mission.br != null) {
                            unregisterReceiver(mission.br);
                            mission.br = null;
                        }
                        TastyToast.makeText(con, "Download Task Failed", TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }else {
                        showbox();
                    }
                }
            }
        }else {
            checkalarm();
            checknotify();
        }
        // When the user comes back to the download list after clicking an entry, the adapter is
        // told to redraw so each item shows its current state.
        if (dload == 1) {
            if (download.click) {
                download.appAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows nothing unless the mission fragment has set show.
     */
    public void showbox() {
        if (mission.show) {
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
                            // The mission fragment is the current screen here, so onBackPressed
                            // takes its non-home path: it unregisters the mission receiver and
                            // loads home.
                            onBackPressed();
                        }
                    })
                    .build();
        }
    }

    public void setcoin() {
        coins.setText(" " + manager.getcoins());
    }

    /**
     * Builds new pools on every call, each with room for 10 streams on the music stream; callers
     * set spinfrag to 1 first so the pause, resume and release paths cover these pools.
     */
    public void initsound() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool2 = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // soundPool2 holds only the game background sample, so its load-complete callback can
        // start the loop without checking sampleId or status.
        sgame = soundPool2.load(con, R.raw.spin_game_sound, 1);
        soundPool2.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playgamesound();
            }
        });
        // The short effect samples go into the first pool so that releasing or pausing the
        // background loop does not stop them, and the reverse.
        sclick = soundPool.load(con, R.raw.click, 1);
        sspin = soundPool.load(con, R.raw.spin, 1);
        swin = soundPool.load(con, R.raw.win, 1);
        scorrect = soundPool.load(con, R.raw.correct, 1);
        swrong = soundPool.load(con, R.raw.wrong, 1);


    }

    /**
     * Maps a menu index to an action: 0 check-in, 1 spin, 2 mission, 3 downloads, 4 fun reward, 5
     * network, 6 withdraw, 7 verify, 8 rate us, 9 help; any other value does nothing.
     */
    public void setfrag(int f) {
        switch (f) {
            case 0:
                // A positive stored check-in value means today's coins are not yet collected; 0 or
                // below shows the already-collected dialog.
                if (manager.getcheckin() > 0)
                    getdailycheckin();
                else
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Daily Coins Already Collected")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();
                break;
            case 1:
                // With remaining spins, for example 3, the spin screen opens. With 0 the completed
                // dialog appears, and the task-completed check below is reached only when the
                // stored spin count is negative.
                if (manager.getrspin() > 0) {
                    spinfrag = 1;
                    initsound();
                    loadfragment(new FragSpin());
                } else if (manager.getrspin() == 0)
                    new FancyAlertDialog.Builder(con)
                            .setTitle("Spin Completed")
                            .setMessage("Plz Visit Tomorrow")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();
                else if (manager.gettcheck() == 1)
                    new FancyAlertDialog.Builder(con)
                            .setTitle("Task Completed")
                            .setMessage("Plz Visit Tomorrow")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();

                break;
            case 2:
                // The mission screen is blocked once gettcheck() returns 1, and also while any
                // spins remain, so a spin count of 0 or below is required to open it.
                if (manager.gettcheck() == 1)
                    new FancyAlertDialog.Builder(con)
                            .setTitle("Task Completed")
                            .setMessage("Plz Visit Tomorrow")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();
                else {
                    if (manager.getrspin() <= 0)
                        loadfragment(mission);
                    else
                        new FancyAlertDialog.Builder(con)
                                .setTitle("Plz Complete All Spins")
                                .setMessage("Try Again")
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {

                                    }
                                })
                                .build();

                }

                break;

            case 3:
                // Downloads open only when the shared Constant.isDownload flag has been set
                // elsewhere.
                if (Constant.isDownload)
                    loadfragment(download);
                else
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Downloads is Locked")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();
                break;
            case 4:

                // The reward screen uses the same sound pools as the spin screen, so spinfrag and
                // initsound are set up before it loads.
                if (manager.getreward() > 0) {
                    spinfrag = 1;
                    initsound();
                    loadfragment(reward);
                } else
                    new FancyAlertDialog.Builder(con)
                            .setTitle("Fun Reward Game Completed")
                            .setMessage("Try Again Tomorrow")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();


                break;
            case 5:
                loadfragment(network);
                break;
            case 6:
                loadfragment(withdraw);
                break;
            case 7:
                // An empty stored referral code means the user has not verified yet; any non-empty
                // code shows the already-verified dialog.
                if (manager.getrefrralcode().equalsIgnoreCase("")) {
                    loadfragment(verify);
                } else {
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You are already Verified")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {

                                }
                            })
                            .build();
                }
                break;
            case 8:
                Constant.rateus(con);
                break;
            case 9:
                loadfragment(help);
                break;
        }
    }

    /**
     * Swaps the single fragment in main_frame without adding to the back stack, so the back key
     * reaches onBackPressed instead of popping fragments.
     */
    public void loadfragment(Fragment f) {
        // Both flags are reset before being set again, so at most one of them is 1 after any load,
        // and loading home clears them both.
        miss = 0;
        dload = 0;
        if (f instanceof FragMission) {
            miss = 1;
        }
        if (f instanceof FragDownload) {
            dload = 1;
        }
        FragmentManager fmgr = getSupportFragmentManager();
        FragmentTransaction ft = fmgr.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        // Only the spin fragment is given the tag "spin", so it can be found by that tag while it
        // is showing.
        if (f instanceof FragSpin)
            ft.replace(R.id.main_frame, f, "spin");
        else
            ft.replace(R.id.main_frame, f);
        // commit schedules the transaction, so the new fragment is not attached until the main
        // thread processes it.
        ft.commit();
    }

    @Override
    public void onBackPressed() {

        // The current fragment decides what back does: on home it asks to leave the app, on any
        // other screen it cleans up and goes back to home.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (f instanceof FragHome) {
            new FancyAlertDialog.Builder(con)
                    .setTitle("Are You Sure ?")
                    .setMessage("You Want to Leave ?")
                    .setPositiveBtnText("Yes")
                    .setNegativeBtnText("No")
                    .setAnimation(Animation.POP)
                    .isCancellable(false)
                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                    .OnPositiveClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {
                            // finishAffinity closes this activity and the ones below it in the
                            // task, and the fade is applied to the closing transition.
                            finishAffinity();
                            MainActivity.super.onBackPressed();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    })
                    .OnNegativeClicked(new FancyAlertDialogListener() {
                        @Override
                        public void OnClick() {


                        }
                    })
                    .build();

        } else {
            // Releasing the pools and setting them to null makes the play methods and the pause
            // and resume paths skip them until initsound builds new ones.
            if (spinfrag == 1) {
                if (soundPool != null) {
                    soundPool.release();
                    soundPool = null;
                }
                if (soundPool2 != null) {
                    soundPool2.release();
                    soundPool2 = null;
                }
            }
            // Receivers registered by the mission or download fragments are unregistered before
            // leaving their screen, and each reference is cleared so a later onResume or back
            // press does not try again.
            if (miss == 1)
                if (mission.br != null) {
                    // The try/catch covers a receiver that was never registered, which would
                    // otherwise throw IllegalArgumentException.
                    try {
                        unregisterReceiver(mission.br);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mission.br = null;
                }
            if (dload == 1) {
                if (download.br != null) {
                    try {
                        unregisterReceiver(download.br);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    download.br = null;
                }
            }
            // spinfrag is reset before home loads, so onPause and onResume stop touching the
            // released pools.
            spinfrag = 0;
            loadfragment(home);
        }

    }

    /**
     * Posts the daily check-in request through the shared Volley queue and shows a blocking
     * progress dialog until a response or error arrives. Every failure dialog's Retry sends a
     * fresh request by calling this method again.
     */
    public void getdailycheckin() {
        // Constant.SetDailyCheckinParams runs before the Constant lists are read, since the
        // request takes its URL and parameter keys from Constant.Urls and Constant.Prms.
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.get(1).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Constant.hidedialog();
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray result = mainObject.getJSONArray("errorResult");
                    JSONObject obj = result.getJSONObject(0);
                    // The server reports success with errorcode 0 in the first errorResult entry;
                    // any other code shows the server's errormsg with a Retry button.
                    int Error = obj.getInt("errorcode");
                    if (Error == 0) {

                        JSONArray ent = mainObject.getJSONArray("result");
                        JSONObject ento = ent.getJSONObject(0);
                        // throws when the user entity is missing from the response
                        ento.getJSONObject("userTableEntity");
                        // checkin holds the stored value read before the update, so the dialog
                        // reports that amount: if the stored value was 50, the title reads "50
                        // Coins Collected." whatever dailycheckincoin the server returns.
                        checkin = manager.getcheckin();
                        manager.updatecheckin(ento.getInt("dailycheckincoin"));
                        JSONArray details = mainObject.getJSONArray("walletEntity");
                        // An empty walletEntity array throws a JSONException, which the catch
                        // below reports.
                        JSONObject detailsObject = details.getJSONObject(0);
                        manager.updatecoin(detailsObject.getInt("walletamount"));
                        // The home list and the coin label are refreshed after both stored values
                        // are written, so they show the new check-in and wallet amounts.
                        home.adapter.notifyDataSetChanged();
                        setcoin();
                        new FancyAlertDialog.Builder(con)
                                .setTitle(checkin + " Coins Collected.")
                                .setMessage("Try Again Tomorrow")
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        // The interstitial ad is shown only after the user
                                        // dismisses the success dialog.
                                        Method.ShowInterstitialAds(con);

                                    }
                                })
                                .build();
                    } else {
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(obj.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        getdailycheckin();
                                    }
                                })
                                .build();

                    }

                } catch (JSONException e) {
                    // Malformed or incomplete JSON hides the progress dialog and shows the
                    // exception text, with Retry sending the request again.
                    Log.e("error", e.toString());
                    Constant.hidedialog();
                    new FancyAlertDialog.Builder(con)
                            .setMessage(e.toString())
                            .setTitle(getResources().getString(R.string.app_name))
                            .setPositiveBtnText("Retry")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    getdailycheckin();
                                }
                            })
                            .build();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures reported by Volley are handled the same way, with the
                // error's text shown in the dialog.
                Log.e("Error", error.toString());
                Constant.hidedialog();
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
                                getdailycheckin();
                            }
                        })
                        .build();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                try {
                    // Prefixing an empty string turns the stored value into a string even when it
                    // is not one already.
                    map.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getemailid())));
                    map.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + manager.getgooleuserid())));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                // If encoding throws, the exception is only logged and the map is returned with
                // whatever entries were already added, possibly none, so the request is still
                // sent.
                return map;
            }
        };
        // MySingleton provides one shared request queue for the app context, so this request is
        // queued alongside any others the app sends.
        MySingleton.getInstance(con).addToRequestQueue(request);
    }
}
