/*
 * Builds the home screen: it fills the profile header from values stored in DataManager, loads the
 * profile picture with Glide, and lists menu tiles through IconAdapter. Each tile's title, icon
 * and background color come from the parallel arrays Constant.titles, Constant.icons and
 * Constant.colors at the tile's position, and a tap hands that position to MainActivity.setfrag. A
 * coin animation on each tile is shown or hidden by per-tile checks against DataManager. The refer
 * button sends a text share intent carrying the user's referral code.
 */
package com.brilerel.spinforcash.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.activity.MainActivity;
import com.brilerel.spinforcash.other.Constant;
import com.brilerel.spinforcash.other.DataManager;

public class FragHome extends Fragment {

    DisplayMetrics dm;
    TextView name , number , email , refercode ,referbtn;
    ImageView image;
    /**
     * Host context; it is cast to MainActivity in onCreateView and in tile clicks, so this
     * fragment only works inside that activity.
     */
    Context con;
    DataManager manager;
    public IconAdapter adapter;
    RecyclerView recyclerView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    public void bind(View v){

        name = v.findViewById(R.id.profile_name);
        number = v.findViewById(R.id.profile_number);
        email = v.findViewById(R.id.profile_email);
        image = v.findViewById(R.id.profile_image);
        refercode = v.findViewById(R.id.refercode);
        recyclerView = v.findViewById(R.id.home_recycle);
        referbtn = v.findViewById(R.id.referbtn);



    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Keeps this fragment instance across configuration changes such as rotation, so its
        // fields survive while the view is rebuilt.
        setRetainInstance(true);
        con = getActivity();
        View v = inflater.inflate(R.layout.frag_home , container, false);

        bind(v);
        manager = new DataManager(con);
        dm = con.getResources().getDisplayMetrics();

        ((MainActivity)con).checknotify();

        adapter = new IconAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(con));
        recyclerView.setAdapter(adapter);

        refercode.setText(manager.getrefalcode());
        name.setText(manager.getusername());
        // The empty-string prefix makes this call the String overload of setText whatever
        // getmobilenumber returns, so no value is taken as a resource id.
        number.setText(""+manager.getmobilenumber());
        email.setText(manager.getemailid());


        referbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });


        // DiskCacheStrategy.ALL keeps the downloaded picture on disk, so later openings can show
        // it without fetching it again.
        Glide.with(con).load(manager.geturl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        return v;

    }

    /**
     * Opens a chooser for a plain-text message that holds the store listing link for this package,
     * with the referral code added as the referrer parameter, followed by a fixed invitation text.
     */
    public void share(){
        try{
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, con.getResources().getString(R.string.app_name));
            String urlapp="\nLet me recommend you this application\n\n";
            urlapp=urlapp+"https://play.google.com/store/apps/details?id=" + con.getPackageName()+"&referrer="+manager.getrefalcode();
            sendIntent.putExtra(Intent.EXTRA_TEXT, urlapp+"\n\n By Using this App You can Earn Some Free Money By Doing Just Simple Tasks such as spining wheel and playing simple games and many more. Download Now And Earn Free Cash...\n");
            con.startActivity(Intent.createChooser(sendIntent, "Choose One"));
        } catch(Exception e) {
        }
    }




    /**
     * One tile per entry of Constant.icons; titles and colors are read at the same index, so both
     * arrays must be at least as long as icons.
     */
    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.Holder>{

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(con)
                    .inflate(R.layout.home_icon_item, parent , false));

        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, final int p) {

            holder.title.setText(Constant.titles[p]);
            Glide.with(con).load(Constant.icons[p]).into(holder.icon);
            // Each tile first gets the coin animation, and the checks below decide whether it is
            // shown; skipMemoryCache(true) makes Glide bypass its memory cache for it.
            Glide.with(con).load(R.raw.coin).skipMemoryCache(true).into(holder.gifcoin);
            // Badge rules by position: 0, 1 and 4 show it when their stored count is above zero, 2
            // shows it when gettcheck returns 0, 3 swaps in the money animation when
            // Constant.isDownload and checkapps both hold, and every other position hides it. For
            // example, getrspin returning 3 shows the badge on tile 1, and 0 hides it.
            if(p==0){
                if(manager.getcheckin()>0) {
                    holder.gifcoin.setVisibility(View.VISIBLE);
                }else {
                    holder.gifcoin.setVisibility(View.GONE);
                }
            }else if(p==1){
                if (manager.getrspin()>0) {
                    holder.gifcoin.setVisibility(View.VISIBLE);
                }else {
                    holder.gifcoin.setVisibility(View.GONE);
                }
            }else if(p==2){
                if (manager.gettcheck()==0){
                    holder.gifcoin.setVisibility(View.VISIBLE);
                }else {
                    holder.gifcoin.setVisibility(View.GONE);
                }
            }else if(p==3){
                if (Constant.isDownload && manager.checkapps()){
                    Glide.with(con).load(R.raw.money).skipMemoryCache(true).into(holder.gifcoin);
                    holder.gifcoin.setVisibility(View.VISIBLE);
                }else {
                    holder.gifcoin.setVisibility(View.GONE);
                }
            }else if(p==4){
                if (manager.getreward()>0){
                    holder.gifcoin.setVisibility(View.VISIBLE);
                }else {
                    holder.gifcoin.setVisibility(View.GONE);
                }
            }else {
                holder.gifcoin.setVisibility(View.GONE);
            }
            // Raises the badge above its siblings so the icon does not cover it.
            holder.gifcoin.bringToFront();

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // every entry of Constant.colors must be a valid color string.
            holder.rl.setBackgroundColor(Color.parseColor(Constant.colors[p]));
            // p is fixed at bind time, and setfrag receives it to pick the screen for this tile.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)con).setfrag(p);
                }
            });

        }

        @Override
        public int getItemCount() {
            return Constant.icons.length;
        }


        public class Holder extends RecyclerView.ViewHolder{
            ImageView icon,gifcoin;
            TextView title;
            CardView main;
            RelativeLayout rl;
            public Holder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon_image);
                title = itemView.findViewById(R.id.icon_text);

                rl = itemView.findViewById(R.id.icon_back);
                gifcoin = itemView.findViewById(R.id.coin_gif);
                main = itemView.findViewById(R.id.icon_card);




            }
        }
    }


}
