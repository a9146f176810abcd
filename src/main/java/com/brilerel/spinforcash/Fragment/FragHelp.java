/*
 * Shows a help screen with two panes: a form that posts a typed query to the server, and a list of
 * earlier queries fetched from the server. The support and history buttons switch panes through
 * helpview and historyview. Submit runs sendquery, and history runs gethistory, which on success
 * stores the returned rows in the array field and hands them to HistoryAdapter. Both are Volley
 * POSTs queued through MySingleton and wrapped in the progress dialog from Constant. Both read the
 * same reply shape: an errorResult array whose first object carries errorcode and errormsg, and a
 * nonzero code or a parse failure ends in a FancyAlertDialog showing the message.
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
import android.widget.EditText;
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
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.EnclosedData;
import com.brilerel.spinforcash.other.Method;
import com.brilerel.spinforcash.other.MySingleton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragHelp extends Fragment {

    /**
     * query is the box whose text sendquery posts, and clear empties it; support and history are
     * the two tab buttons, whose backgrounds swap to mark the active pane.
     */
    EditText query;
    TextView clear,submit,history,support;
    /**
     * recyclerView holds the history list and ll the help form; helpview and historyview each show
     * one of them and hide the other.
     */
    RecyclerView recyclerView;
    LinearLayout ll;
    /**
     * Set in onAttach and again in onCreateView; used to build dialogs, queue requests and inflate
     * history rows, so it must be set before any of those run.
     */
    Context context;
    HistoryAdapter adapter;
    DataManager manager;
    /**
     * Stays null until a history fetch succeeds; the adapter is only created after this has been
     * assigned.
     */
    JSONArray array;
    Calendar calendar;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();
        View v = inflater.inflate(R.layout.frag_help ,
                container , false);


        query = v.findViewById(R.id.edit_help);
        submit = v.findViewById(R.id.submit);
        clear = v.findViewById(R.id.clear);
        history = v.findViewById(R.id.query_history);
        support = v.findViewById(R.id.query_support);
        recyclerView = v.findViewById(R.id.query_recycle);
        ll = v.findViewById(R.id.help_ll);
        calendar = Calendar.getInstance();


        // The shared dialog is set up here, before any button can be pressed, so the showdialog
        // calls in sendquery and gethistory come after it.
        Constant.setDialog(context);
        manager = new DataManager(context);

        LinearLayout adView = v.findViewById(R.id.help_adll);
        Method.BannerAd(adView , context);

        // Opens on the help pane; since helpview also asks for an interstitial ad, that request
        // runs each time this view is created, not only on tab taps.
        helpview();

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query.setText("");
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty box is rejected: a query of just two spaces has length 2, passes
                // this check and is sent as typed.
                if(query.getText().toString().length() > 0)
                    sendquery(query.getText().toString());
                else
                    query.setError("Plz Enter Your Query !");
            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpview();
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gethistory();
            }
        });


        return v;
    }

    /**
     * Shows the help form and hides the list; curved_shape marks the active tab and curved_shape2
     * the idle one, so this method and historyview swap the two drawables between support and
     * history.
     */
    public void helpview(){
        recyclerView.setVisibility(View.GONE);
        ll.setVisibility(View.VISIBLE);
        support.setBackgroundResource(R.drawable.curved_shape);
        history.setBackgroundResource(R.drawable.curved_shape2);
        Method.ShowInterstitialAds(context);
    }

    /**
     * Mirror of helpview for the list pane; it is called only from gethistory once rows arrive, so
     * tapping history when there are no rows leaves the help pane in view.
     */
    public void historyview(){
        ll.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        support.setBackgroundResource(R.drawable.curved_shape2);
        history.setBackgroundResource(R.drawable.curved_shape);
    }


    /**
     * Posts queryy along with the stored e-mail and Google user id, then returns before any
     * result; Volley later runs one of the listeners on the main thread. On errorcode 0 a dialog
     * confirms, and its Ok button empties the box; otherwise the server's errormsg is shown and
     * the text stays for another try.
     */
    public void sendquery(final String queryy){

        // Runs first, ahead of showdialog and of getParams, which reads its keys from
        // Constant.Prms.
        Constant.SetHelpParams();

        Constant.showdialog();
        // This request goes to Constant.Urls entry 4; gethistory uses entry 3.
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.
                get(4).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The progress dialog is dismissed before the isAdded check, so it closes
                        // even if the user has left this screen; the check then keeps getResources
                        // and the dialogs below, which need an attached fragment, from running.
                        Constant.hidedialog();
                        if (!isAdded()) return;

                        try {
                            // Expected body is like {"errorResult":[{"errorcode":0}]}; a missing
                            // key or an empty errorResult array throws JSONException and lands in
                            // the catch below.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jArray = jsonObject.getJSONArray("errorResult");
                            JSONObject object = jArray.getJSONObject(0);
                            // Only 0 counts as success; for example, errorcode 2 with errormsg "x"
                            // goes to the else branch and shows "x".
                            if (object.getInt("errorcode") == 0) {

                                new FancyAlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage("Query Successfully Submitted")
                                        .setPositiveBtnText("Ok")
                                        .setAnimation(Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {
                                                query.setText("");
                                            }
                                        }).build();


                            } else {
                                new FancyAlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(object.getString("errormsg"))
                                        .setPositiveBtnText("Ok")
                                        .setAnimation(Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {
                                            }
                                        }).build();
                            }

                        } catch (JSONException e) {

                            // The exception text itself is shown, so a malformed reply still ends
                            // in a dialog the user can close.
                            Log.e("error", e.toString());
                            new FancyAlertDialog.Builder(context)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(e.toString())
                                    .setPositiveBtnText("Ok")
                                    .setAnimation(Animation.POP)
                                    .isCancellable(false)
                                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {
                                        }
                                    }).build();
                        }


                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP failures come here; as in onResponse, the dialog is
                        // hidden before the isAdded check.
                        Log.e("Error",error.toString());
                        Constant.hidedialog();
                        if (!isAdded()) return;
                        new FancyAlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(error.toString())
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                    }
                                }).build();




                    }
                }) {
            @Override
            protected Map<String, String> getParams()  throws AuthFailureError
            {
                // Volley calls getParams while building the POST body, so the e-mail and user id
                // are read from manager at that moment, while queryy was fixed when sendquery ran.
                Map<String, String> params = new HashMap<String, String>();
                try{
                    // Each value passes through EnclosedData.enclosed and then bytesToHex before
                    // it is put. If either call throws, the error is logged and the map is sent
                    // holding only the entries put before the failure, for example just the e-mail
                    // entry if the user id fails.
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getemailid())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                    params.put(Constant.Prms.get(2).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(queryy)));
                }
                catch (Exception e){
                    Log.e("error" ,e.toString());
                }

                return params;
            }
        };

        // Queued on the shared queue from MySingleton; the listeners above fire later.
        MySingleton.getInstance(context).addToRequestQueue(request);


    }

    /**
     * Fetches this user's past queries from Constant.Urls entry 3, sending only the e-mail and
     * user id. With rows, it switches to the list pane and attaches a fresh HistoryAdapter; with
     * an empty result it keeps the current pane and shows No History Found.
     */
    public void gethistory(){

        // Runs before showdialog and before getParams below, which reads keys 0 and 1 of
        // Constant.Prms.
        Constant.SetDailyCheckinParams();
        Constant.showdialog();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.Urls.
                get(3).toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Constant.hidedialog();
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jArray = jsonObject.getJSONArray("errorResult");
                            JSONObject object = jArray.getJSONObject(0);
                            if (object.getInt("errorcode") == 0) {

                                // Kept in a field because HistoryAdapter reads this array on every
                                // bind and count.
                                array = jsonObject.getJSONArray("result");
                                // Each fetch that returns rows builds a new adapter and layout
                                // manager, replacing whatever list was shown before.
                                if(array.length() > 0) {
                                    historyview();
                                    adapter = new HistoryAdapter();
                                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                    recyclerView.setAdapter(adapter);
                                }
                                else{
                                    new FancyAlertDialog.Builder(context)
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
                                            }).build();

                                }
                            }
                            else {
                                new FancyAlertDialog.Builder(context)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage(object.getString("errormsg"))
                                        .setPositiveBtnText("Ok")
                                        .setAnimation(Animation.POP)
                                        .isCancellable(false)
                                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                                        .OnPositiveClicked(new FancyAlertDialogListener() {
                                            @Override
                                            public void OnClick() {
                                            }
                                        }).build();

                            }
                        }
                        catch (JSONException e) {

                            Log.e("error" ,e.toString());
                            Constant.hidedialog();
                            new FancyAlertDialog.Builder(context)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(e.toString())
                                    .setPositiveBtnText("Ok")
                                    .setAnimation(Animation.POP)
                                    .isCancellable(false)
                                    .setIcon(R.drawable.ic_warning, Icon.Visible)
                                    .OnPositiveClicked(new FancyAlertDialogListener() {
                                        @Override
                                        public void OnClick() {
                                        }
                                    }).build();
                        }



                    }
                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("Error",error.toString());
                        Constant.hidedialog();
                        if (!isAdded()) return;
                        new FancyAlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(error.toString())
                                .setPositiveBtnText("Ok")
                                .setAnimation(Animation.POP)
                                .isCancellable(false)
                                .setIcon(R.drawable.ic_warning, Icon.Visible)
                                .OnPositiveClicked(new FancyAlertDialogListener() {
                                    @Override
                                    public void OnClick() {
                                    }
                                }).build();




                    }
                }) {
            @Override
            protected Map<String, String> getParams()  throws AuthFailureError
            {
                // Same two entries as in sendquery, built the same way, with no query text.
                Map<String, String> params = new HashMap<String, String>();
                try{
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getemailid())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                }
                catch (Exception e){
                    Log.e("error" ,e.toString());
                }

                return params;
            }
        };

        MySingleton.getInstance(context).addToRequestQueue(request);



    }



    /**
     * Binds one row per element of the fragment's array field; as an inner class it reads that
     * field directly, so it must not be attached before gethistory has set array.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder>{

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context)
                    .inflate(R.layout.query_item, parent , false));

        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int p) {

            // Each element needs queryId as a number and status, msg and requestdate as strings;
            // on a missing key the error is logged, and views not yet reached keep whatever text
            // the reused holder had.
            try {
                JSONObject object = array.getJSONObject(p);
                // The empty-string prefix turns the int into a String; passing the int alone would
                // call setText(int), which treats it as a resource id.
                holder.id.setText(""+object.getInt("queryId"));
                holder.status.setText(object.getString("status"));
                holder.query.setText(object.getString("msg"));
                holder.date.setText(object.getString("requestdate"));
            } catch (JSONException e) {
                Log.e("Error" ,e.toString());
            }

        }

        @Override
        public int getItemCount() {
            // Read from the field on each call, so a later assignment to array changes the count
            // on the next layout pass even without a new adapter.
            return array.length();
        }

        /**
         * Looks up the row's four text views once, so onBindViewHolder only sets their text.
         */
        public class Holder extends RecyclerView.ViewHolder{

            TextView query,status,id,date;
            public Holder(@NonNull View itemView) {
                super(itemView);

                query = itemView.findViewById(R.id.qquery);
                status = itemView.findViewById(R.id.qstatus);
                id = itemView.findViewById(R.id.query_id);
                date = itemView.findViewById(R.id.qdate);
            }
        }
    }


}
