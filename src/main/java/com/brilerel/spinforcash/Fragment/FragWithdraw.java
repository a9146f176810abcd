/*
 * Shows either the list of withdraw plans or the user's withdraw history in a single RecyclerView,
 * switching between them with the "history" text view. getplans fetches the plan list with a GET,
 * stores it in result and installs a PlanAdapter. gethistory sends a POST with the user's encoded
 * ids and, when the list it gets back is not empty, stores it in payarray and installs a
 * HistoryAdapter. The plan field records which list is on screen, so each tap on the toggle loads
 * the other list. Tapping a plan compares its coin cost with the stored balance before opening
 * RedeemDialog.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.dialog.Animation;
import com.brilerel.spinforcash.dialog.FancyAlertDialog;
import com.brilerel.spinforcash.dialog.FancyAlertDialogListener;
import com.brilerel.spinforcash.dialog.Icon;
import com.brilerel.spinforcash.dialog.RedeemDialog;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.Method;
import com.brilerel.spinforcash.other.MySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragWithdraw extends Fragment {
    Context con;
    RecyclerView recyclerView;
    PlanAdapter adapter;
    /**
     * Plan entries read by PlanAdapter; set in getplans before the adapter is created, so the
     * adapter never sees it unset.
     */
    JSONArray result;
    DataManager manager;
    /**
     * Recreated on each successful history load rather than reused.
     */
    HistoryAdapter historyAdapter;
    /**
     * Acts as the toggle, and its label names the list a tap will switch to: "History" while plans
     * are shown, "Plans" while history is shown.
     */
    TextView history;
    // 0 while the plan list is shown, 1 while the withdraw history is shown
    int plan=0;
    /**
     * History entries read by HistoryAdapter; assigned only when the server returns at least one
     * entry.
     */
    JSONArray payarray;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con=context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The context is taken from the activity again here because DataManager, the adapters and
        // the dialogs need it.
        con=getActivity();

        View view=inflater.inflate(R.layout.frag_withdraw,container,false);

        manager=new DataManager(con);
        history=view.findViewById(R.id.history);
        recyclerView=view.findViewById(R.id.plan_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(con));

        LinearLayout ll=view.findViewById(R.id.withdraw_adll);
        Method.BannerAd(ll,con);

        // plan is set to 0 as soon as getplans starts, but to 1 only after a history response with
        // at least one entry, so a failed or empty history load leaves the next tap fetching
        // history again.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(plan==0){
                    gethistory();
                }else{
                    getplans();
                }
            }
        });
        // The plan list is loaded every time the view is created, so the screen always opens on
        // plans.
        getplans();

        return view;
    }

    public void getplans(){
        // The mode is reset before the request completes, so a tap made while this request is
        // still running asks for history.
        plan=0;
        Constant.showdialog();
        StringRequest request=new StringRequest(Request.Method.GET, Constant.Urls.get(12).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Constant.hidedialog();
                // Once the progress dialog is hidden, nothing else runs if the fragment has been
                // detached, because getResources() and the views would not be usable.
                if(!isAdded()) return;
                try {
                    JSONObject object=new JSONObject(response);
                    // Only the "result" array is read from this response; it carries no
                    // "errorResult" envelope check.
                    result=object.getJSONArray("result");
                    // The label is set to "History" because the next tap should switch to that
                    // list.
                    history.setText("History");
                    adapter=new PlanAdapter();
                    recyclerView.setAdapter(adapter);
                    Method.ShowInterstitialAds(con);
                }catch (JSONException e) {
                    Log.e("error",e.toString());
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
                                    getplans();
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
                                getplans();
                            }
                        })
                        .build();
            }
        });
        MySingleton.getInstance(con).addToRequestQueue(request);
    }

    public void gethistory(){
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        // The URL is index 13 of the shared Constant list; the response carries the same
        // "errorResult" envelope as the verify call, with errorcode 0 meaning success.
        StringRequest request=new StringRequest(Request.Method.POST, Constant.Urls.get(13).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Constant.hidedialog();
                if(!isAdded()) return;
                try {
                    JSONObject object=new JSONObject(response);
                    JSONArray array=object.getJSONArray("errorResult");
                    JSONObject resulterror=array.getJSONObject(0);
                    int errorcode=resulterror.getInt("errorcode");
                    if(errorcode==0){
                        JSONArray payarray=object.getJSONArray("result");
                        // An empty list leaves the plan list and plan on screen and only shows a
                        // "No History Found" notice.
                        if(payarray.length()>0){
                            FragWithdraw.this.payarray=payarray;
                            plan=1;
                            history.setText("Plans");
                            historyAdapter=new HistoryAdapter();
                            recyclerView.setAdapter(historyAdapter);
                            Method.ShowInterstitialAds(con);
                        }else{
                            new FancyAlertDialog.Builder(con)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage("No History Found")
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
                    }else{
                        // A non-zero error code shows the server's "errormsg" text and keeps the
                        // current list on screen.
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
                    Log.e("error",e.toString());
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
                                    getplans();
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
                                gethistory();
                            }
                        })
                        .build();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                try{
                    map.put(Constant.Prms.get(0).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+manager.getemailid())));
                    map.put(Constant.Prms.get(1).toString(),EnclosedData.bytesToHex(EnclosedData.enclosed(""+manager.getgooleuserid())));
                }catch (Exception e){
                    Log.e("error",e.toString());
                }
                return map;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(request);
    }

    /**
     * Adapter over the result field, one row per plan entry.
     */
    public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder>{

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(con).inflate(R.layout.withdraw_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int i) {
            try {
                JSONObject obj=result.getJSONObject(i);
                holder.point.setText(obj.getInt("plancoin")+" ");
                holder.amount.setText(obj.getInt("rupess")+" / - ");
                holder.get.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The entry is read again from result by position when the button is
                            // tapped, so it reflects whatever array is stored in result at that
                            // moment.
                            JSONObject obj=result.getJSONObject(i);
                            // The cost is compared with the balance at tap time: a 500-coin plan
                            // opens RedeemDialog when the balance is 500 or 650, because equal
                            // counts as enough, but shows "Insufficient Coins" when the balance is
                            // 499.
                            if(obj.getInt("plancoin")<=manager.getcoins()) {
                                // RedeemDialog receives the plan's coin cost, its rupee amount and
                                // its "planid".
                                new RedeemDialog(con, R.style.PopTheme,obj.getInt("plancoin"),obj.getInt("rupess"),obj.getInt("planid")).show();
                            }else{
                                new FancyAlertDialog.Builder(con)
                                        .setTitle("Insufficient Coins")
                                        .setMessage("You need more coin to get this offer. \n Please make sure coin.")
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

                        }
                    }
                });
            }catch (JSONException e){

            }
        }

        @Override
        public int getItemCount() {
            // result is always set before this adapter is created.
            return result.length();
        }

        public class Holder extends RecyclerView.ViewHolder{
            TextView point,amount;
            Button get;
            public Holder(@NonNull View itemView) {
                super(itemView);
                point=itemView.findViewById(R.id.txt_point);
                amount=itemView.findViewById(R.id.txt_amount);
                get=itemView.findViewById(R.id.btn_get);
            }
        }
    }

    /**
     * Adapter over payarray, one row per withdraw record.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder>{

        @NonNull
        @Override
        public HistoryAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(con).inflate(R.layout.pay_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryAdapter.Holder holder, int i) {
          // Each record supplies "mobilenumber", "withdrawDate", "withdrawstatus" and
          // "withdrawmessage", plus the amount from its nested "planTableEntity" object; a missing
          // key stops binding at that field, so a recycled row can keep text from an earlier
          // record in the fields after it.
          try {
              JSONObject obj=payarray.getJSONObject(i);
              holder.phone.setText(obj.getString("mobilenumber"));
              holder.date.setText(obj.getString("withdrawDate"));
              JSONObject pobj=obj.getJSONObject("planTableEntity");
              holder.amount.setText(pobj.getInt("rupess")+" /- ");
              holder.status.setText(obj.getString("withdrawstatus"));
              holder.message.setText(obj.getString("withdrawmessage"));
          }catch (JSONException e){

          }
        }

        @Override
        public int getItemCount() {
            // payarray is assigned only when it holds at least one entry, so the count is never 0
            // while this adapter is attached.
            return payarray.length();
        }

        public class Holder extends RecyclerView.ViewHolder{
            TextView phone,date,status,amount,message;
            public Holder(@NonNull View itemView) {
                super(itemView);
                date=itemView.findViewById(R.id.date);
                amount=itemView.findViewById(R.id.amount);
                phone=itemView.findViewById(R.id.phone);
                status=itemView.findViewById(R.id.status);
                message=itemView.findViewById(R.id.message);
            }
        }
    }

}
