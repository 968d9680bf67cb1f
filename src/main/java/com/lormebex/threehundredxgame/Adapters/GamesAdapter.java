/*
 * Shows saved games as grid cells, each with an icon loaded through Glide and the app name, and
 * reports taps to the caller by position. The caller supplies both the list and a
 * GameClickListener, and the adapter keeps no selection state of its own.
 */
package com.lormebex.threehundredxgame.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.model.GameInfo;

import java.util.ArrayList;

public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.MyViewHolder> {
    /**
     * May be null; getItemCount then reports zero cells.
     */
    private ArrayList<GameInfo> mGameInfoArrayList;
    private GameClickListener mGameClickListener;
    private Activity mActivity;

    public GamesAdapter(ArrayList<GameInfo> gameInfoArrayList, Activity activity, GameClickListener gameClickListener) {
        this.mGameInfoArrayList = gameInfoArrayList;
        this.mActivity = activity;
        this.mGameClickListener = gameClickListener;
    }

    public int getItemCount() {
        return this.mGameInfoArrayList != null ? this.mGameInfoArrayList.size() : 0;
    }

    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        // Glide loads whatever getAppIcon returns into the cell, center-cropped, with the load
        // tied to the activity's lifecycle.
        Glide.with(this.mActivity).load(this.mGameInfoArrayList.get(i).getAppIcon()).centerCrop().into(myViewHolder.app_icon);
        myViewHolder.appName.setText(this.mGameInfoArrayList.get(i).getAppName());
        // Passes the bind-time position to the listener, which must resolve it against the same
        // list it gave this adapter.
        myViewHolder.itemView.setOnClickListener(v -> mGameClickListener.onClick(i));
    }

    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_grid_item, viewGroup, false));
    }

    /**
     * Callback that receives the tapped cell's position.
     */
    public interface GameClickListener {
        void onClick(int i);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private ImageView app_icon;
        private TextView appName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.app_icon = itemView.findViewById(R.id.app_icon);
            this.appName = itemView.findViewById(R.id.appName);
        }
    }
}
