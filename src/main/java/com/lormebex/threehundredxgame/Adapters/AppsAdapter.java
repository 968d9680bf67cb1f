package com.lormebex.threehundredxgame.Adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.activities.AppListActivity;
import com.lormebex.threehundredxgame.model.AllApps;
import com.rey.material.widget.CheckBox;

import java.util.List;

/**
 * Lists the scanned apps with their icon, name and install date, and a check box per row. Ticking
 * or unticking a box reports the row's app to the OnItemClickListener, with the box as the view.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {

    public List<AllApps> mApps;
    public Activity mActivity;
    public OnItemClickListener mListener;

    public AppsAdapter(Activity activity, List<AllApps> apps) {
        mActivity = activity;
        mApps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return (null == mApps) ? 0 : mApps.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final AllApps app = mApps.get(position);
        byte[] image = Base64.decode(app.getImage(), Base64.DEFAULT);
        holder.mIcon.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        holder.mName.setText(app.getName());
        holder.mDate.setText(app.getFirstinstalldate());
        // The box shows whether the app is in the activity's pick, which outlives each adapter. The
        // listener is removed meanwhile, so binding reports nothing.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        holder.mCheckBox.setCheckedImmediately(((AppListActivity) mActivity).idList.contains(String.valueOf(app.getId())));
        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (mListener != null) {
                mListener.onItemClick(app, holder.getAdapterPosition(), buttonView, app.getId());
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(AllApps item, int position, View v, Long aLong);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIcon;
        public TextView mName, mDate;
        public CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.app_icon);
            mName = itemView.findViewById(R.id.appName);
            mDate = itemView.findViewById(R.id.installDate);
            mCheckBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
