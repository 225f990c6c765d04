/*
 * Binds each UsersTasksList to a row showing its heading and description. Taps on a row's
 * LinearLayout are forwarded to a single ClickListener together with the row's adapter position.
 * The list is held by reference, so the item count and bound text follow whatever list the caller
 * passed in.
 */
package com.qualaren.dt02.jungleeapp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class UsersTasksAdapter extends RecyclerView.Adapter<UsersTasksAdapter.Holder> {

    List<UsersTasksList> usersTasksLists;
    Context context;
    private UsersTasksAdapter.ClickListener clickListener;

    public UsersTasksAdapter(Context context, List<UsersTasksList> usersTasksLists){
        this.usersTasksLists = usersTasksLists;
        this.context = context;
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.usertaks_adapter,parent,false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        return usersTasksLists.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        holder.users_task_title.setText(usersTasksLists.get(position).getHeading());
        holder.users_task_description.setText(usersTasksLists.get(position).getTaskdescription());
    }

    public void setClickListener(UsersTasksAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void itemClicked(View view, int position);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView users_task_title;
        TextView users_task_description;
        LinearLayout linearLayout;

        public Holder(View itemView) {
            super(itemView);

            users_task_title = (TextView)itemView.findViewById(R.id.text_title);
            users_task_description = (TextView)itemView.findViewById(R.id.text_description);
            linearLayout = (LinearLayout)itemView.findViewById(R.id.linear);
            // Only the LinearLayout with id linear receives clicks, so taps on parts of the row
            // outside it are not reported.
            linearLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is set, for example before setClickListener is
            // called.
            if(clickListener != null) {
                // The position reported equals the index into usersTasksLists, which callers use
                // to look up the matching source record.
                clickListener.itemClicked(v,getPosition());
            }
        }
    }
}
