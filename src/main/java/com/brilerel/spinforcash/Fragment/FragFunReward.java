/*
 * Runs a colour quiz. Each round shows a swatch and asks whether it is the named colour; the yes
 * and no buttons record in answer whether the click matched ans, then call refresh. refresh scores
 * that click (a correct answer raises tot and the seek bar) and builds the next question. When tot
 * reaches 10, or on any answer once it is at the bar's maximum, getreward posts to the server,
 * stores the new coin balance and resets the local reward value. The first refresh, from
 * onCreateView, only builds a question, guarded by the first flag.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.brilerel.spinforcash.other.ColorUtils;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.Method;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FragFunReward extends Fragment {


    BubbleSeekBar seekBar;
    TextView text;
    ImageView yes, no;
    ImageView circle;
    Context con;
    /**
     * Count shown on the seek bar; it starts at 1 and rises by one per correct answer.
     */
    int tot = 1;
    ColorUtils utils;
    DataManager manager;
    Random random;
    ArrayList<ColorUtils.ColorName> colorNames;
    /**
     * Indices into colorNames: rand is the colour named in the question, and rand1 a different
     * index used for "no" rounds.
     */
    int rand, rand1;
    /**
     * Random value from 0 to 999 whose parity decides whether the swatch matches the question.
     */
    int check = 0;
    ColorUtils.ColorName colorName, colorName1;
    /**
     * Whether the last click was right; set by the click listeners and read by refresh.
     */
    boolean answer = false;
    /**
     * True when the swatch shows the colour the question names, so "yes" is the right reply.
     */
    boolean ans = false;
    int color;
    /**
     * Makes the first refresh skip scoring, because no answer has been given yet.
     */
    boolean first = true;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        con = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Overwrites the context set in onAttach with the activity; both are cast to MainActivity
        // for sounds and the coin display.
        con = getActivity();
        View view = inflater.inflate(R.layout.frag_fun_reward, container, false);
        manager = new DataManager(con);
        seekBar = view.findViewById(R.id.seekbar);
        text = view.findViewById(R.id.question);
        circle = view.findViewById(R.id.fun_back);
        yes = view.findViewById(R.id.correct);
        no = view.findViewById(R.id.wrong);
        utils = new ColorUtils();
        Method.BannerAd(view.findViewById(R.id.fun_adll), con);
        first = true;
        colorNames = utils.initColorList();
        random = new Random();

        Constant.setDialog(con);

        // The bar is display-only: the user cannot drag it, and code sets its progress from tot.
        seekBar.setEnabled(false);
        seekBar.setProgress(1);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is set only on yes, so the id is always R.id.correct.
                switch (view.getId()) {
                    case R.id.correct:
                        // Yes is right exactly when the swatch matches the named colour.
                        if (ans) {
                            answer = true;
                            ((MainActivity) con).playcorrect();
                            TastyToast.makeText(con, "Correct Answer", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                            refresh();
                        } else {
                            answer = false;
                            ((MainActivity) con).playwrong();
                            TastyToast.makeText(con, "Wrong Answer", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            refresh();
                        }
                        break;
                }
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.wrong:
                        // No is right exactly when the swatch shows the other colour.
                        if (!ans) {
                            answer = true;
                            ((MainActivity) con).playcorrect();
                            TastyToast.makeText(con, "Correct Answer", TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                            refresh();
                        } else {
                            answer = false;
                            ((MainActivity) con).playwrong();
                            TastyToast.makeText(con, "Wrong Answer", TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            refresh();
                        }
                        break;
                }
            }
        });
        // Since first is still true, this call only builds the opening question.
        refresh();
        return view;
    }

    /**
     * Scores the previous answer before building the next question; the order matters, because
     * building the question overwrites ans.
     */
    public void refresh() {

        if (!first) {
            // Below the bar's maximum, a correct answer increments tot, e.g. 9 to 10 calls
            // getreward instead of showing the dialog. A wrong answer leaves tot unchanged.
            if (tot < seekBar.getMax()) {
                if (answer) {
                    tot = tot + 1;
                    seekBar.setProgress(tot);
                    if (tot == 10) {
                        getreward();
                    } else {
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("Correct Answer")
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_star_border, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        // After the user dismisses a correct-answer dialog, an
                                        // interstitial ad is shown.
                                        Method.ShowInterstitialAds(con);
                                    }
                                }).build();
                    }

                } else {
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("Wrong Answer")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_star_border, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                }
                            }).build();
                }
            } else {
                // Once tot is at or above the bar's maximum, any answer, right or wrong, claims
                // the reward.
                getreward();
            }
        } else {
            first = false;
        }

        // A new question is built on every call, including right after getreward is called.
        rand = random.nextInt(colorNames.size());
        // rand must already be set, since setrandom picks an index that differs from it.
        setrandom();
        check = random.nextInt(1000);
        colorName = colorNames.get(rand);
        colorName1 = colorNames.get(rand1);


        // An even check shows the named colour (answer yes), e.g. 42; an odd one shows colorName1,
        // e.g. 43 (answer no).
        if (check % 2 == 0) {
            color = Color.argb(255, colorName.r, colorName.g, colorName.b);
            ans = true;
        } else {
            color = Color.argb(255, colorName1.r, colorName1.g, colorName1.b);
            ans = false;
        }
        circle.setBackgroundColor(color);
        // The question always names colorName, whichever swatch is shown.
        text.setText("Is it " + colorName.getName() + " Color ?");
    }


    /**
     * Redraws until rand1 differs from rand, so colorNames must hold at least two entries.
     */
    public void setrandom() {
        rand1 = random.nextInt(colorNames.size());
        if (rand == rand1)
            setrandom();
    }


    /**
     * Claims the quiz reward. On success it stores the server's wallet amount, resets the local
     * reward value to 0 and offers a dialog that leaves the screen. Each Retry calls this method
     * again.
     */
    public void getreward() {

        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.Urls.get(2).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Constant.hidedialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = jsonObject.getJSONArray("errorResult").getJSONObject(0);
                    if (result.getInt("errorcode") == 0) {
                        // The value is discarded, but a missing userTableEntity still throws
                        // JSONException and leads to the retry dialog.
                        jsonObject.getJSONArray("result").getJSONObject(0).getJSONObject("userTableEntity");
                        JSONObject object = jsonObject.getJSONArray("walletEntity").getJSONObject(0);
                        // The server's total replaces the local coin count, and the activity then
                        // redraws it.
                        manager.updatecoin(object.getInt("walletamount"));
                        ((MainActivity) con).setcoin();
                        manager.updatereward(0);
                        // The local coin and reward updates above have already run even if the
                        // fragment has detached by now.
                        if (!isAdded()) return;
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
                                        ((MainActivity) con).onBackPressed();
                                    }
                                }).build();

                    } else if (isAdded())
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(result.getString("errormsg"))
                                .setPositiveBtnText("Retry")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        getreward();
                                    }
                                }).build();

                } catch (JSONException e) {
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
                                    getreward();
                                }
                            }).build();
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
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                getreward();
                            }
                        }).build();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                try {
                    // Sends the stored email id and Google user id, each passed through
                    // EnclosedData.enclosed and then bytesToHex. A thrown error is logged and the
                    // partly filled map is still sent.
                    map.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getemailid())));
                    map.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return map;
            }
        };
        // Queued on the shared Volley queue; the listeners above run on the main thread.
        MySingleton.getInstance(con).addToRequestQueue(stringRequest);
    }

}
