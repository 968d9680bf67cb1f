/*
 * Shows the user's chosen apps, each as a name and an icon decoded from a Base64 string stored
 * with the app. A tap sends a shrunken copy of that icon and the package name to AnimatedActivity,
 * which starts in a new, cleared task with a shared-element transition on the icon, and then
 * closes the host activity. A long press removes an app, but only the last one in the list. Its
 * database rows move from SelectedApps back to AllApps, and then the in-memory list and the view
 * are updated. The list passed to the constructor is held rather than copied, so removals change
 * the caller's list too.
 */
package com.lormebex.threehundredxgame.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.activities.AnimatedActivity;
import com.lormebex.threehundredxgame.model.AllApps;
import com.lormebex.threehundredxgame.model.SelectedApps;
import com.orm.SugarRecord;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    public List<SelectedApps> mSelectedApps;
    public Activity mActivity;

    public PackageAdapter(Activity activity, List<SelectedApps> selectedApps) {
        super();
        mActivity = activity;
        mSelectedApps = selectedApps;
    }
    /**
     * Decodes the Base64 icon, scales both sides to 30% and re-encodes it as PNG in Base64, so the
     * string put in the Intent is smaller. For example, a 200×100 icon becomes 60×30. The int cast
     * truncates, so a side under 4 pixels becomes 0 (3 × 0.3 = 0.9).
     */
    public String compressImage(String inputImage){
        //convert image from string to bitmapdata
        byte[] imageAsBytes = Base64.decode(inputImage, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        //compress bitmap
        float percent = 0.3f; //scale factor applied to width and height (30%)
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * percent), (int)(bitmap.getHeight() * percent), true);
        //convert bitmap to string
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resized.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        //encode byte to String
        inputImage = Base64.encodeToString(b, Base64.DEFAULT);
        return inputImage;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null == mSelectedApps) ? 0 : mSelectedApps.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.mTitle.setText(mSelectedApps.get(position).getName());
        // stringToBitMap yields null for text it cannot decode, and that leaves the image view
        // without a bitmap.
        holder.mImage.setImageBitmap(stringToBitMap(mSelectedApps.get(position).getImage()));
        // The scene transition pairs this view, by its transition name, with a view of the same
        // name in the started activity.
        final View transitionView = holder.mImage;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the position it was bound with. After a removal that index
                // may lie past the end of the list, and this check keeps get() from throwing.
                if (position <= mSelectedApps.size() - 1) {
                    Intent intent = new Intent(mActivity, AnimatedActivity.class);
                    intent.putExtra("IMAGE", compressImage(mSelectedApps.get(position).getImage()));
                    intent.putExtra("PACKAGE", mSelectedApps.get(position).getPackagename());
                    // NEW_TASK with CLEAR_TASK starts AnimatedActivity as the root of a fresh task
                    // and clears that task's other activities. The finish() call below also closes
                    // the host.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mActivity,
                                    transitionView,
                                    ViewCompat.getTransitionName(transitionView));
                    mActivity.startActivity(intent, options.toBundle());
                    mActivity.finish();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the last row can be removed. For any other row a toast states the rule and
                // nothing changes.
                if (position == mSelectedApps.size()-1){
                    removeAt(position);
                }else {
                    Toast.makeText(mActivity, "Apps can only be removed from end", Toast.LENGTH_SHORT).show();
                }
                // The long press is handled, so it consumes the touch and no tap follows.
                return true;
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ssv_item_layout, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImage, mClose;
        public TextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mTitle = itemView.findViewById(R.id.name);
            mClose = itemView.findViewById(R.id.close);
        }

    }

    public void removeAt(int position){
        // Rows are matched by package name, so every SelectedApps row with that package is moved
        // back to AllApps, not just one. If none is found, only the list entry is dropped.
        List<SelectedApps> selectedApps = SugarRecord.find(SelectedApps.class, "packagename = ?", mSelectedApps.get(position).getPackagename());
        for (SelectedApps app : selectedApps) {
            AllApps allApps = new AllApps(app.getName(), app.getPackagename(), app.getFirstinstalldate(), app.getImage());
            allApps.save();
            app.delete();
        }
        // The name is read before remove() below changes the list.
        Toast.makeText(mActivity, "Removed: "+mSelectedApps.get(position).getName(), Toast.LENGTH_SHORT).show();
        mSelectedApps.remove(position);
        notifyItemRemoved(position);
        // Rebinding the rows from the removed position onward gives their listeners fresh
        // positions. Here the removed row was the last one, so no later rows remain to rebind.
        notifyItemRangeChanged(position, mSelectedApps.size());
    }

    /**
     * Returns null when Base64 decoding throws. BitmapFactory also returns null for bytes that are
     * not an image.
     */
    public Bitmap stringToBitMap(String bitmap) {
        try {
            byte[] encodeByte = Base64.decode(bitmap, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

}
