/*
 * Binds each ToursList entry to a tour row showing its name, time and exactly one status widget: a
 * start button, a coloured status label or a blinking image. The current user's id is read once
 * from the "gts" preferences in the constructor and compared with the tour's starter id to choose
 * between the blinking image and an "Engaged" label for a tour in progress. Taps on the start
 * button or the image are forwarded to a static MyClickListener shared by every instance of this
 * adapter, so setOnItemClickListener must be called before the first tap.
 */
package com.daldeto.gts.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.gts.R;
import com.daldeto.gts.listeners.ItemClickListener;
import com.daldeto.gts.model.ToursList;

import java.util.ArrayList;

public class TourListGridAdapter extends RecyclerView.Adapter<TourListGridAdapter.ViewHolder> {
    //Variable to store ArrayList of Name
    ArrayList<ToursList> alName;

    //Variable to store context passed from the constructor
    Context context;
    /**
     * Scratch values overwritten on every onBindViewHolder call; they only ever hold the row bound
     * most recently, not per-row state.
     */
    String str_tourName;
    String str_tourStatus;
    String str_tourTime;
    String str_tourStartedUserID;
    String str_userid;
    SharedPreferences gts_prefs;
    SharedPreferences.Editor gts_editor;
    /**
     * Static, so the listener set by the last adapter to call setOnItemClickListener receives the
     * clicks from the rows of every adapter instance.
     */
    private static MyClickListener myClickListener;

    //Holder class to store reference to all the Layout items for a row item.
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        /**
         * Per-holder target for long presses, filled through setClickListener.
         */
        private ItemClickListener clickListener;
        //Textview and ImageView to store reference to textview and Imageview used in each row
        TextView tv_Tour_Name,tv_Tour_Time,txt_Completed_Status;
        Button ll_Start_Button;
        ImageView img_Inprogress_Status;

        public ViewHolder(final View itemView) {

            super(itemView);

            //Initialise all the items in layout
            tv_Tour_Name = (TextView) itemView.findViewById(R.id.txt_tour_name);
            tv_Tour_Time = (TextView) itemView.findViewById(R.id.txt_tour_time);
            ll_Start_Button = (Button) itemView.findViewById(R.id.ll_start_button);
            txt_Completed_Status = (TextView) itemView.findViewById(R.id.txt_completed_status);
            img_Inprogress_Status = (ImageView) itemView.findViewById(R.id.img_inprogress_status);

            // The holder listens on both widgets, so onClick fires for either one; the view passed
            // on lets the receiver tell the button from the image.
            ll_Start_Button.setOnClickListener(this);
            img_Inprogress_Status.setOnClickListener(this);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
        @Override
        public void onClick(View view) {
            // Hands the row position and tapped view to the shared static listener, which must
            // already have been set through setOnItemClickListener.
            myClickListener.onItemClick(getPosition(), view);

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no ordinary click follows it.
            clickListener.onClick(view, getAdapterPosition(), true);
            return true;
        }
    }
    //Constructor to initialise context and objects
    public TourListGridAdapter(Context context, ArrayList<ToursList> alName) {
        // Pass context and arraylist to the adapter
        this.context = context;
        this.alName = alName;
        // The user id is captured once here, so a later change to the "userid" preference is not
        // seen by this adapter; "No" is used when the key is absent.
        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();
        str_userid = gts_prefs.getString("userid","No");
    }

    // Create new view and pass them to the view holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate View
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tourlist_row_item, viewGroup, false);

        //Create ViewHolder from the inflated view
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get reference to the text and pass the string name to it.

        str_tourName = alName.get(position).getTourName();
        str_tourTime = alName.get(position).getTourTime();
        str_tourStatus = alName.get(position).getTourStatusValue();
        str_tourStartedUserID = alName.get(position).getTourStartedUserID();
        holder.tv_Tour_Name.setText(str_tourName);
        holder.tv_Tour_Time.setText(str_tourTime);

        // Every branch sets the visibility of all three status widgets because holders are
        // recycled and would otherwise keep the previous row's widgets. Status matching ignores
        // case.
        if(str_tourStatus.equalsIgnoreCase("Completed")){
            holder.ll_Start_Button.setVisibility(View.GONE);
            holder.txt_Completed_Status.setVisibility(View.VISIBLE);
            holder.img_Inprogress_Status.setVisibility(View.GONE);
            holder.txt_Completed_Status.setText("Completed");
            holder.txt_Completed_Status.setTextColor(Color.parseColor("#2E7D32"));
        }else if(str_tourStatus.equalsIgnoreCase("Pending")){
            holder.ll_Start_Button.setVisibility(View.VISIBLE);
            holder.txt_Completed_Status.setVisibility(View.GONE);
            holder.img_Inprogress_Status.setVisibility(View.GONE);
        }else if(str_tourStatus.equalsIgnoreCase("InProgess")){
            // Example: if the tour was started by user "12" and the stored user id is "12", the
            // blinking image is shown; for any other starter the row reads "Engaged".
            if(str_tourStartedUserID.equalsIgnoreCase(str_userid)){
                holder.ll_Start_Button.setVisibility(View.GONE);
                holder.txt_Completed_Status.setVisibility(View.GONE);
                holder.img_Inprogress_Status.setVisibility(View.VISIBLE);
                // Alpha goes from 0 to 1 over 100 ms, then plays in reverse, repeating forever, so
                // the image keeps fading in and out.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(100); //You can manage the blinking time with this parameter
                anim.setStartOffset(20);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setRepeatCount(Animation.INFINITE);
                holder.img_Inprogress_Status.startAnimation(anim);
            }else {
                holder.ll_Start_Button.setVisibility(View.GONE);
                holder.txt_Completed_Status.setVisibility(View.VISIBLE);
                holder.img_Inprogress_Status.setVisibility(View.GONE);
                holder.txt_Completed_Status.setText("Engaged");
                holder.txt_Completed_Status.setTextColor(Color.parseColor("#f9a011"));
            }

        }else {
            // Any status other than the three handled above is shown verbatim as the label text.
            holder.ll_Start_Button.setVisibility(View.GONE);
            holder.txt_Completed_Status.setVisibility(View.VISIBLE);
            holder.img_Inprogress_Status.setVisibility(View.GONE);
            holder.txt_Completed_Status.setText(""+str_tourStatus);
            holder.txt_Completed_Status.setTextColor(Color.parseColor("#ff6363"));
        }
    }
    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }
    // Return the total counts of items
    @Override
    public int getItemCount() {
        return alName.size();
    }

}
