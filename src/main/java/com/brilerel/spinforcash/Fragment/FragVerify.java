/*
 * Lets the user submit a referral code and shows the server's verdict in a dialog. The click
 * handler on the button rejects an empty code and the user's own stored referral code, and
 * otherwise calls verifynow. verifynow shows a progress dialog and queues a POST whose parameters
 * are built only when Volley asks for them. On success the stored coin balance and referral code
 * are updated and the host activity is asked to refresh its coin display. Parse and network errors
 * offer a Retry that runs verifynow again from the start.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.brilerel.spinforcash.other.Method;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragVerify extends Fragment {

    Button verify;
    EditText code;
    /**
     * Host context, set in onAttach and again in onCreateView; the casts to MainActivity assume
     * the host is that activity.
     */
    Context con;
    /**
     * Source of the stored referral code, user ids and coin balance, and the place where the new
     * balance and code are saved after a successful verification.
     */
    DataManager manager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the activity again here because DataManager and the dialogs
        // below need it.
        con=getActivity();
        View view =inflater.inflate(R.layout.frag_verify,container,false);
        code=view.findViewById(R.id.verify_code);
        verify=view.findViewById(R.id.verify_btn);
        manager=new DataManager(con);
        LinearLayout ll=view.findViewById(R.id.verify_adll);

        Method.BannerAd(ll,con);
        Method.ShowInterstitialAds(con);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field only shows a warning toast; no request is sent.
                if(code.getText().toString().equalsIgnoreCase("")){
                    TastyToast.makeText(con,"Plz Enter Code",TastyToast.LENGTH_SHORT,TastyToast.WARNING);
                }else if(code.getText().toString().equalsIgnoreCase(manager.getrefalcode())){
                    // The dialog cannot be cancelled, so its OK button is the only way out, and
                    // that button navigates back from this screen.
                    new FancyAlertDialog.Builder(con)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage("You cant Enter Your Own Referral Code")
                            .setPositiveBtnText("Ok")
                            .setAnimation(Animation.POP)
                            .isCancellable(false)
                            .setIcon(R.drawable.ic_warning, Icon.Visible)
                            .OnPositiveClicked(new FancyAlertDialogListener() {
                                @Override
                                public void OnClick() {
                                    ((MainActivity)con).onBackPressed();
                                }
                            })
                            .build();
                }else {
                    verifynow();
                }
            }
        });
        return view;
    }

    /**
     * Every attempt, including those started from a Retry button, repeats the shared Constant
     * setup and shows the progress dialog again before building a new request.
     */
    public void verifynow(){
        Constant.SetVerifyParams();
        // Each response path below calls hidedialog, so the progress dialog closes whether the
        // request succeeds, fails or returns unparseable data.
        Constant.showdialog();
        // The URL comes from the shared Constant list at index 11; the response is handled by the
        // listener, and network failures by the error listener further down.
        StringRequest request=new StringRequest(Request.Method.POST, Constant.Urls.get(11).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Constant.hidedialog();
                    JSONObject object=new JSONObject(response);
                    // The server wraps its status in an "errorResult" array whose first element
                    // carries "errorcode"; only 0 is treated as success.
                    JSONArray array=object.getJSONArray("errorResult");
                    JSONObject resulterror=array.getJSONObject(0);
                    int errorcode=resulterror.getInt("errorcode");
                    if(errorcode==0){
                        // A missing entry or key throws a JSONException, which the catch block
                        // reports.
                        JSONObject result=object.getJSONArray("result").getJSONObject(0);
                        // For a response such as {"walletEntity":[{"walletamount":150}]}, the
                        // stored coin balance becomes 150, replacing the old value rather than
                        // being added to it.
                        JSONObject walletobj=object.getJSONArray("walletEntity").getJSONObject(0);
                        int coin=walletobj.getInt("walletamount");
                        manager.updatecoin(coin);
                        manager.updaterefrralcode(result.getString("refrralcode"));
                        ((MainActivity)con).setcoin();
                        // This check runs only after the new balance and referral code are saved,
                        // so they are stored even if the fragment has been detached;
                        // getResources() below would throw on a detached fragment.
                        if(!isAdded()) return;
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("You have Successfully Verified")
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                        ((MainActivity)con).onBackPressed();
                                    }
                                })
                                .build();
                    }else{
                        // A non-zero error code shows the server's "errormsg" text, and its OK
                        // button does nothing, so the user stays here and can change the code.
                        if(!isAdded()) return;
                        new FancyAlertDialog.Builder(con)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(resulterror.getString("errormsg"))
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
                }catch (JSONException e) {
                    // Malformed JSON or a missing key ends up here; Retry sends the whole request
                    // again.
                    Log.e("error",e.toString());
                    Constant.hidedialog();
                    if(!isAdded()) return;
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
                                    verifynow();
                                }
                            })
                            .build();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error",error.toString());
                Constant.hidedialog();
                if(!isAdded()) return;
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
                                verifynow();
                            }
                        })
                        .build();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                try{
                    // Each value is passed through EnclosedData.enclosed and then bytesToHex; the
                    // keys are the first three entries of Constant.Prms.
                    map.put(Constant.Prms.get(0).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+code.getText().toString())));
                    map.put(Constant.Prms.get(1).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+manager.getuserid())));
                    map.put(Constant.Prms.get(2).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                }catch (Exception e){
                    // If encoding fails, the error is only logged and the request is sent with
                    // whatever entries were already put in the map.
                    Log.e("error",e.toString());
                }
                return map;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(request);
    }
}
