package com.daldeto.gts.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.daldeto.gts.R;
import com.daldeto.gts.listeners.ItemClickListener;
import com.daldeto.gts.model.IncidentList;

import java.util.ArrayList;

/**
 * Shows each incident's name with a checkbox. Ticking a box writes the selection straight into the
 * list passed to the constructor, so the caller sees selections in its own list.
 */
public class IncidentListGridAdapter extends RecyclerView.Adapter<IncidentListGridAdapter.ViewHolder> {
    //Variable to store ArrayList of Name
    ArrayList<IncidentList> alName;

    //Variable to store context passed from the constructor
    Context context;
    ColorStateList oldColors ;
    String str_IncidentName;
    /**
     * Static, so every instance of this adapter shares one listener, and the most recent
     * setOnItemClickListener call wins.
     */
    private static MyClickListener myClickListener;

    //Holder class to store reference to all the Layout items for a row item.
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private ItemClickListener clickListener;
        //TextView and CheckBox used in each row
        TextView tv_incident_Name;
        CheckBox chk_box ;
        public ViewHolder(final View itemView) {

            super(itemView);

            //Initialise all the items in layout
            tv_incident_Name = (TextView) itemView.findViewById(R.id.txt_incidentname);
            chk_box =(CheckBox) itemView.findViewById(R.id.checkbox_serial);

        }

        public void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }
        @Override
        public void onClick(View view) {
            myClickListener.onItemClick(getPosition(), view);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onClick(view, getAdapterPosition(), true);
            return true;
        }
    }
    //Constructor to initialise context and objects
    public IncidentListGridAdapter(Context context, ArrayList<IncidentList> alName) {
        // Pass context and arraylist to the adapter
        this.context = context;
        this.alName = alName;
    }

    // Create new view and pass them to the view holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate View
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.incident_row_item, viewGroup, false);

        //Create ViewHolder from the inflated view
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Get reference to the text and pass the string name to it.
        // Kept from the first row bound, before any highlight, so unticking restores the default.
        if (oldColors == null) {
            oldColors = holder.tv_incident_Name.getTextColors();
        }
        // Concatenating with "" shows a null name as the text "null" instead of throwing.
        str_IncidentName = ""+(alName.get(position).getIncidentName());

        holder.tv_incident_Name.setText(str_IncidentName);
        // The old listener is removed before setChecked. Otherwise restoring a recycled holder's
        // state would fire the listener from its previous row and write that state into the wrong
        // item.
        holder.chk_box.setOnCheckedChangeListener(null);
        holder.chk_box.setChecked(alName.get(position).isSelected());
        holder.tv_incident_Name.setTextColor(holder.chk_box.isChecked() ? ColorStateList.valueOf(Color.parseColor("#303F9F")) : oldColors);
        holder.tv_incident_Name.setTypeface(holder.chk_box.isChecked() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.chk_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the box is clicked, not when the row was bound,
                // because rows can move after binding.
                alName.get(holder.getAdapterPosition()).setSelected(isChecked);
                if(isChecked){
                    holder.tv_incident_Name.setTextColor(Color.parseColor("#303F9F"));
                    holder.tv_incident_Name.setTypeface(Typeface.DEFAULT_BOLD);
                }else {
                    holder.tv_incident_Name.setTextColor(oldColors);
                    holder.tv_incident_Name.setTypeface(Typeface.DEFAULT);
                }
            }
        });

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
    public long getItemId ( int position){
        // The ID follows the position, not the item, so it changes when items move.
        return position;
    }
    @Override
    public int getItemViewType ( int position){
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
        }

}
