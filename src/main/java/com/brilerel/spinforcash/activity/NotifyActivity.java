/*
 * Lists the stored notifications and lets the user clear them one by one. onCreate must create the
 * DataManager before the NotifyAdapter, because the adapter queries manager.getnotify() in its
 * constructor and keeps that Cursor as its only data source. Each bind reads the row at its
 * position. A row with status 0 gets the "new" icon and its id is passed to changenotifystatus.
 * Any other row gets a delete button that deletes, re-queries and then either refreshes the list
 * or leaves the screen once nothing remains. The adapter owns its cursor: refresh replaces it, and
 * onDestroy closes the last one.
 */
package com.brilerel.spinforcash.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilerel.spinforcash.R;
import com.brilerel.spinforcash.other.DataManager;
import com.brilerel.spinforcash.other.LinkUtils;
import com.brilerel.spinforcash.other.Method;

import java.util.Calendar;

public class NotifyActivity extends AppCompatActivity {

    DataManager manager;
    Calendar calendar;
    TextView coins;
    ImageView alarm;
    Context context;
    RecyclerView recyclerView;
    NotifyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade animations for entering the screen; onBackPressed applies the same pair on exit.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setContentView(R.layout.activity_notify);
        context = NotifyActivity.this;
        manager = new DataManager(context);
        calendar = Calendar.getInstance();
        alarm = findViewById(R.id.alarm_icon);
        // The alarm icon in the shared header layout has no use on this screen, so it is removed
        // from the layout rather than only hidden.
        alarm.setVisibility(View.GONE);
        coins = findViewById(R.id.coins);
        // The leading space separates the balance from whatever precedes it in the header.
        coins.setText(" "+manager.getcoins());
        Method.ShowInterstitialAds(context);
        recyclerView = findViewById(R.id.notify_recycle);
        adapter = new NotifyAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter's current cursor is released here; earlier cursors were already closed by
        // refresh.
        adapter.data.close();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade is applied after super has finished the activity; the delete handler also comes
        // here when the last notification is removed.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.Holder>{
        /**
         * The open result of manager.getnotify(); positions in the RecyclerView map directly to
         * rows of this cursor.
         */
        Cursor data;
        public NotifyAdapter() {
            data = manager.getnotify();
        }

        /**
         * Re-queries the whole notification set and rebinds every row; the previous cursor is
         * closed and replaced.
         */
        public void refresh(){
            data.close();
            data = manager.getnotify();
            notifyDataSetChanged();
        }
        @NonNull
        @Override
        public NotifyAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.notify_item,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull final NotifyAdapter.Holder holder, final int position) {

            // Positions the shared cursor on this row, so every column read below belongs to the
            // item being bound.
            data.moveToPosition(position);
            holder.notify.setText(data.getString(data.getColumnIndex("data")));
            holder.title.setText(data.getString(data.getColumnIndex("title")));
            // Link taps in the message open through an ACTION_VIEW intent; a tap outside a link
            // only writes a log line.
            LinkUtils.autoLink(holder.notify,new LinkUtils.OnClickListener() {
                @Override
                public void onLinkClicked(String url) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ane) {
                       // No installed app opens this link, so the tap does nothing.
                       Log.e("error", ane.toString());
                    }
                }

                @Override
                public void onClicked() {
                    Log.i("Log","Log");
                }
            });

            // Status 0 is the only case that shows the "new" icon; any other value is treated as a
            // deletable notification.
            if(data.getInt(data.getColumnIndex("status")) == 0){
                holder.newnotify.setImageResource(R.drawable.ic_new);
                // The stored status is changed as soon as the row is bound, but this cursor still
                // holds the old value until it is re-queried.
                manager.changenotifystatus(data.getInt(data.getColumnIndex("id")));
                holder.newnotify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinds every row from the same cursor without re-querying.
                        notifyDataSetChanged();
                    }
                });
            }else{
                holder.newnotify.setImageResource(R.drawable.delete);
                // Read the id now; the cursor will have moved by the time the item is clicked
                final int notifyId = data.getInt(data.getColumnIndex("id"));
                holder.newnotify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.deletenotify(notifyId);
                        // A fresh query is used only to test for emptiness and is closed at once;
                        // moveToFirst returns false when no rows are left.
                        Cursor left = manager.getnotify();
                        boolean any = left.moveToFirst();
                        left.close();
                        if(any){
                            refresh();
                        }else {
                            // Deleting the last notification leaves the screen instead of showing
                            // an empty list.
                            onBackPressed();
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Counts the cursor captured at construction or at the last refresh, not the live
            // table.
            return data.getCount();
        }

        public class Holder extends RecyclerView.ViewHolder{
            /**
             * notify shows the message body, title the heading, and newnotify is either the "new"
             * marker or the delete button.
             */
            TextView notify,title;
            ImageView newnotify;
            public Holder(@NonNull View itemView) {
                super(itemView);
                notify = itemView.findViewById(R.id.notify_detail);
                title = itemView.findViewById(R.id.notify_title);
                newnotify = itemView.findViewById(R.id.new_notify);
            }
        }
    }
}
