/*
 * Confirms a coin withdrawal and sends it to the server. onCreate shows the coin and rupee figures
 * and, on OK, checks that the number is 10 characters long before calling redeemnow. redeemnow
 * POSTs four values, each passed through EnclosedData.enclosed and hex-encoded. A reply with
 * errorcode 0 stores walletamount through the DataManager and refreshes the balance in the hosting
 * MainActivity. Any error code, parse failure or network error opens a retry dialog that calls
 * redeemnow again, so the context must be a MainActivity.
 */
package com.brilerel.spinforcash.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.MySingleton;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemDialog extends Dialog{

    /**
     * coin and amount are only shown in the title; pid is sent with the request.
     */
    int coin,amount,pid;
    Context context;
    TextView title;
    EditText number;
    Button ok,cancel;
    DataManager manager;

    public RedeemDialog(Context context, int themId, int coin, int amount, int pid) {
        super(context, themId);
        this.coin = coin;
        this.amount = amount;
        this.context = context;
        this.pid = pid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setContentView(R.layout.dialog_redeem);
        manager = new DataManager(context);
        Constant.setDialog(context);
        number = findViewById(R.id.number);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        title = findViewById(R.id.redem_title);
        // With coin 500 and amount 10 this reads "The Withdrawl of 500 Coins for 10 Rupees."
        title.setText("The Withdrawl of "+coin+" Coins for "+amount+" Rupees.");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without sending anything.
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check runs before any network call, so a wrong-length entry never
                // reaches redeemnow.
                if(number.getText().toString().length() != 10) {
                    number.setError("Plz Enter Correct Paytm Number");
                }else {
                    redeemnow();
                }
            }
        });
    }

    /**
     * Sends one withdrawal request; it is called again for each retry, using whatever is in the
     * number field at that moment.
     */
    public void redeemnow(){
        // Runs before the request is built, because getParams later reads its parameter names from
        // Constant.Prms.
        Constant.SetWithDrawParams();
        Constant.showdialog();
        // The endpoint comes from index 16 of Constant.Urls.
        StringRequest str = new StringRequest(Request.Method.POST, Constant.Urls.get(16).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress dialog is hidden before parsing, so it goes away for success, an
                // error code and a parse failure alike.
                Constant.hidedialog();
                try {
                   JSONObject jsonObject = new JSONObject(response);
                    // A missing errorResult or walletEntity array throws JSONException and ends in
                    // the catch below instead of either branch.
                    JSONObject error = jsonObject.getJSONArray("errorResult").getJSONObject(0);
                   if (error.getInt("errorcode") == 0){
                       JSONObject object = jsonObject.getJSONArray("walletEntity").getJSONObject(0);
                       // The stored coin balance is replaced by the server's walletamount, not
                       // reduced by the local coin value.
                       manager.updatecoin(object.getInt("walletamount"));
                       ((MainActivity)context).setcoin();
                       TastyToast.makeText(context,"Withdrawl Successfull",TastyToast.LENGTH_LONG,TastyToast.SUCCESS);
                       // The dialog closes only on success; on failure it stays open behind the
                       // retry dialog.
                       dismiss();
                   }else {
                      // The server's errormsg is shown, and Retry sends the same request again.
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
                                    redeemnow();
                                  }
                              }).build();
                   }
                } catch (JSONException e) {
                    // Parse failures show the exception text and offer the same retry.
                    Log.e("Error",e.toString());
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
                                    redeemnow();
                                }
                            }).build();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is hidden before the retry prompt appears, so the two never
                // show together.
                Constant.hidedialog();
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
                                redeemnow();
                            }
                        }).build();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();

                try {
                    // The ""+ prefix turns every value into a String, so a null id is sent as the
                    // encoded text "null".
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(""+manager.getemailid())));
                    params.put(Constant.Prms.get(1).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+pid)));
                    params.put(Constant.Prms.get(2).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+number.getText().toString())));
                    params.put(Constant.Prms.get(3).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+manager.getgooleuserid())));
                }catch (Exception e){
                    // If encoding fails partway, the values already added are still sent and the
                    // rest are left out.
                    Log.e("error",e.toString());
                }
                return params;
            }
        };
        // The request goes on the app-wide queue held by MySingleton, not a queue owned by this
        // dialog.
        MySingleton.getInstance(context).addToRequestQueue(str);
    }
}
