package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragNetwork extends Fragment {
    NetworkAdapter adapter;
    Context con;
    DataManager manager;
    JSONArray result;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.con = context;
    }

    RecyclerView recyclerView;
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        con = getActivity();
        View rootview = inflater.inflate(R.layout.frag_network, container, false);
        recyclerView = rootview.findViewById(R.id.network_recycle);
        imageView=rootview.findViewById(R.id.norecords);
        Method.ShowInterstitialAds(con);
        Constant.setDialog(con);
        LinearLayout ll = rootview.findViewById(R.id.network_adll);
        Method.BannerAd(ll, con);
        manager = new DataManager(con);
        getnetwork();
        return rootview;
    }

    public void getnetwork() {
        Constant.SetNetworkParams();
        Constant.showdialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Constant.Urls.get(9).toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Constant.hidedialog();
                    result = jsonObject.getJSONArray("result");
                    if (result.length() > 0) {
                        imageView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new GridLayoutManager(con, 2));
                        adapter = new NetworkAdapter();
                        recyclerView.setAdapter(adapter);
                    }
                    else {
                        imageView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    Constant.hidedialog();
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
                                    getnetwork();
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
                        .setIcon(R.drawable.ic_warning, Icon.Visible)
                        .OnPositiveClicked(new FancyAlertDialogListener() {
                            @Override
                            public void OnClick() {
                                getnetwork();
                            }
                        })
                        .build();


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(Constant.Prms.get(0).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getrefalcode())));
                    params.put(Constant.Prms.get(1).toString(), EnclosedData.bytesToHex(EnclosedData.enclosed(manager.getgooleuserid())));
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
                return params;
            }
        };
        MySingleton.getInstance(con).addToRequestQueue(strReq);
    }

    public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.Holder> {
        @NonNull
        @Override
        public NetworkAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NetworkAdapter.Holder(LayoutInflater.from(con).inflate(R.layout.network_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NetworkAdapter.Holder holder, int position) {
            try {
                JSONObject jsonObject = result.getJSONObject(position);
                holder.name.setText(jsonObject.getString("emailid"));
            } catch (JSONException e) {

            }
        }

        @Override
        public int getItemCount() {
            return result.length();
        }

        public class Holder extends RecyclerView.ViewHolder {
            TextView name;

            public Holder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.network_name);
            }
        }
    }
}
