/*
 * Shows a twelve-slice wheel, lets the user spin it one spin at a time, and reports each result to
 * the server. onCreateView builds the slices from a fixed list of coin values, sizes the wheel to
 * the screen and shows the remaining spin count held by DataManager. A tap on the spin layout
 * calls spinwheel, which starts the wheel toward a random slice and, when it stops, reads that
 * slice's value into coin and calls minusspin. minusspin posts coin with the user's identifiers,
 * then stores the returned wallet amount and remaining spins and shows a result dialog. The
 * spinstart flag makes taps do nothing from the start of a spin until the win dialog's Ok clears
 * it.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.WheelView.LuckyWheelView;
import com.brilerel.spinforcash.WheelView.model.LuckyItem;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragSpin extends Fragment {

    /**
     * Host context, set in onAttach and again in onCreateView; it is cast to MainActivity for
     * sounds, the coin display and back navigation, so this fragment only works inside
     * MainActivity.
     */
    Context con;
    LuckyWheelView wheelView;
    List<LuckyItem> data;
    LinearLayout spinwheel;
    ImageView spintowin;
    TextView remainspin;
    /**
     * Remaining spin count: first read from DataManager, then replaced by the server's
     * remeningspin after each spin.
     */
    int spin = 0;
    /**
     * Value of the slice the wheel last stopped on. Both the request parameters and the win
     * message in minusspin read it, so it must be set before minusspin runs.
     */
    int coin = 0;
    /**
     * The twelve slice values in wheel order; entry i becomes the text of data item i.
     */
    ArrayList<Integer> number = new ArrayList<>();
    /**
     * True from a tap until the win dialog's Ok; while true, taps on the spin layout are ignored.
     */
    boolean spinstart = false;
    boolean load = false;
    Random rand;
    DataManager manager;
    MediaPlayer FXPlayer;
    MediaPlayer player;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        con = getActivity();
        View view = inflater.inflate(R.layout.frag_spin, container, false);


        remainspin = view.findViewById(R.id.remainspin);
        spinwheel = view.findViewById(R.id.spin);

        wheelView = view.findViewById(R.id.luckyWheel);
        data = new ArrayList<>();
        spintowin = wheelView.findViewById(R.id.spintowin);


        LinearLayout adll = view.findViewById(R.id.spin_adll);
        Method.BannerAd(adll,con); // load banner ad


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The wheel takes three quarters of the screen width, for example 1080 - 1080 / 4 = 810
        // pixels.
        int w = displayMetrics.widthPixels - displayMetrics.widthPixels / 4;

        // Width and height are both w, so the wheel is square.
        wheelView.setLayoutParams(new RelativeLayout.LayoutParams(w, w));

        number.add(1);
        number.add(2);
        number.add(3);
        number.add(5);
        number.add(7);
        number.add(10);
        number.add(12);
        number.add(15);
        number.add(18);
        number.add(20);
        number.add(22);
        number.add(25);


        spinstart = false;

        // No listener until spinwheel installs one, so nothing is credited before the first spin.
        wheelView.setLuckyRoundItemSelectedListener(null);

        // Registers the context with Constant before minusspin calls Constant.showdialog and
        // hidedialog.
        Constant.setDialog(con);

        manager = new DataManager(con);

        LuckyItem luckyItem;
        // the colour is chosen from the 1-based position of the item
        for (int i = 0; i < 12; ) {
            luckyItem = new LuckyItem();
            luckyItem.text = String.valueOf(number.get(i));
            // i is increased before the colour test, so item 0 is tested as 1 (#CD6155), item 1 as
            // 2 (#52BE80) and item 2 as 3 (#CA6F1E), and the pattern repeats every three slices.
            i = i + 1;

            if (i % 3 == 0) {
                luckyItem.color = Color.parseColor("#CA6F1E");
            } else if (i % 3 == 1) {
                luckyItem.color = Color.parseColor("#CD6155");
            } else {
                luckyItem.color = Color.parseColor("#52BE80");
            }

            data.add(luckyItem);
        }

        spin = manager.getrspin();

        manager.updaterspin(spin);

        spinstart = false;

        remainspin.setText("" + spin);

        wheelView.setData(data);
        rand = new Random();

        spintowin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        spinwheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the lock before starting the spin, so a second tap while the wheel turns or
                // the request runs starts nothing.
                if (!spinstart) {
                    spinstart = true;
                    ((MainActivity)con).playSound(((MainActivity)con).sclick);
                    spinwheel();
                }
            }
        });


        return view;
    }


    public void spinwheel() {

            ((MainActivity) con).playSound(((MainActivity) con).sspin);



        wheelView.setRound(4);
        // ti is 1 to 12. The listener reads data.get(index - 1), so wheel indices are treated as
        // 1-based; for example, index 4 gives data item 3, whose text is "5".
        int ti = rand.nextInt(12) + 1;
        wheelView.startLuckyWheelWithTargetIndex(ti);

        // A new listener replaces the previous one on every spin, so each stop is handled once by
        // the current listener.
        wheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {

                // The wheel can stop after the fragment has left the screen. The result is
                // credited only when a fragment tagged "spin" is found and visible.
                if (getFragmentManager() != null) {
                    Fragment fragment = getFragmentManager().findFragmentByTag("spin");

                    if (fragment != null && fragment.isVisible()) {
                        // Every text came from number, so parseInt always gets a plain integer.
                        coin = Integer.parseInt(data.get(index - 1).text);


                            ((MainActivity) con).playSound(((MainActivity) con).swin);

                            minusspin();


                    }
                }

            }
        });
    }


    public void playspinSound() {

    }


    /**
     * Sends the spin result to the server and updates the local state from the reply. It runs once
     * per stopped spin and again each time the user presses Retry, which resends the same coin
     * because nothing changes it in between. Constant.SetSpinParams is called before the request
     * reads Constant.Urls and Constant.Prms.
     */
    public void minusspin() {

        Constant.SetSpinParams();
        Constant.showdialog();


            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(10).toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {


                            Constant.hidedialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // The first errorResult entry carries the status: errorcode 0
                                // means success, and any other code shows errormsg with Retry.
                                JSONArray jsonArray = jsonObject.getJSONArray("errorResult");
                                JSONObject json_user = jsonArray.getJSONObject(0);

                                Constant.hidedialog();

                                if (json_user.getInt("errorcode") == 0) {
                                    JSONArray jsonArray2 = jsonObject.getJSONArray("result");
                                    JSONObject json_user2 = jsonArray2.getJSONObject(0);
                                    JSONObject userTableEntity = json_user2.getJSONObject("userTableEntity");
                                    // The server's count, not a local decrement, becomes the new
                                    // remaining spin total.
                                    spin = json_user2.getInt("remeningspin");

                                    JSONArray walletEntity = jsonObject.getJSONArray("walletEntity");
                                    JSONObject wallet = walletEntity.getJSONObject(0);

                                    // Wallet and spin count are saved, and the coin display
                                    // refreshed, before the isAdded check, so they are updated
                                    // even if the fragment has been detached.
                                    manager.updatecoin(wallet.getInt("walletamount"));
                                    manager.updaterspin(spin);

                                    remainspin.setText("" + spin);
                                    ((MainActivity) con).setcoin();
                                    // getResources, used for the dialog title, needs an attached
                                    // fragment, so no dialog is built after detaching.
                                    if (!isAdded()) return;

                                    // With no spins left, Ok leaves through onBackPressed and
                                    // spinstart is never cleared, so the wheel stays locked.
                                    if (spin == 0) {

                                        new FancyAlertDialog.Builder(con)
                                                .setTitle(getResources().getString(R.string.app_name))
                                                .setMessage("Spin Completed Plz Visit Tomorrow")
                                                .setPositiveBtnText("Ok")
                                                .setAnimation(Animation.POP)
                                                .isCancellable(false)
                                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                                    @Override
                                                    public void OnClick() {

                                                        ((MainActivity) con).onBackPressed();
                                                    }
                                                })
                                                .build();

                                    } else {


                                        new FancyAlertDialog.Builder(con)
                                                .setTitle(getResources().getString(R.string.app_name))
                                                .setMessage("You Got " + coin + " Coins")
                                                .setPositiveBtnText("Ok")
                                                .setAnimation(Animation.POP)
                                                .isCancellable(false)
                                                .setIcon(R.drawable.ic_star_border, Icon.Visible)
                                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                                    @Override
                                                    public void OnClick() {
                                                        // Releases the tap lock only after the user confirms
                                                        // the win; an interstitial ad is then requested.
                                                        spinstart = false;

                                                        Method.ShowInterstitialAds(con);

                                                    }
                                                })
                                                .build();

                                    }


                                } else {
                                    if (!isAdded()) return;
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
                                                    minusspin();
                                                }
                                            })
                                            .build();
                                }


                            } catch (JSONException e) {

                                // Malformed JSON or a missing key lands here and shows the
                                // exception text with Retry; spinstart stays true.
                                Log.e("error", e.toString());
                                if (!isAdded()) return;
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
                                                minusspin();
                                            }
                                        })
                                        .build();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("Error", error.toString());

                            // On a network failure the progress dialog is hidden and a Retry
                            // dialog is shown if still attached; spinstart stays true until a
                            // later success.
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
                                            minusspin();
                                        }
                                    })
                                    .build();


                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Keys come from Constant.Prms 0 to 2 (email, coin, Google user id), each
                    // value passed through EnclosedData.enclosed and then bytesToHex. If any step
                    // throws, the exception is logged and the map is sent with only the entries
                    // added before the failure.
                    Map<String, String> params = new HashMap<String, String>();

                    try {
                        params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getemailid())));
                        params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed("" + coin)));
                        params.put(Constant.Prms.get(2).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                    } catch (Exception e) {
                        Log.e("error", e.toString());
                    }

                    return params;

                }
            };


        // Volley delivers both listeners on the main thread, so they may touch views directly.
        MySingleton.getInstance(con).addToRequestQueue(stringRequest);




    }
}
