/*
 * Shows installed apps as a vertical list of rows, each with an icon, a name and a toggle image,
 * and keeps each toggle in step with a game database. On bind, the adapter asks GameDatabaseHelper
 * whether the row's package is stored. Tapping the row adds or deletes that entry and flips the
 * image at once. Icons being added are turned into PNG data URIs by getDrawableUrl so they can be
 * saved as text, and updateList swaps in a new backing list, which is how a search filter narrows
 * the rows.
 */
package com.lormebex.threehundredxgame.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.database.GameDatabaseHelper;
import com.lormebex.threehundredxgame.model.AppInfo;
import com.lormebex.threehundredxgame.model.GameInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.MyViewHolder> {
    private final Activity mActivity;
    /**
     * Backing list; it may be null, and then getItemCount reports zero rows. updateList replaces
     * it wholesale.
     */
    private ArrayList<AppInfo> mAppInfoArrayList;
    /**
     * Recreated on every bind and read later by the row click listeners, so a listener uses
     * whichever helper the latest bind created.
     */
    private GameDatabaseHelper mGameDatabaseHelper;

    public AppInfoAdapter(ArrayList<AppInfo> appInfoArrayList, Activity activity) {
        this.mAppInfoArrayList = appInfoArrayList;
        this.mActivity = activity;
    }

    /**
     * Scales dp by the screen density; for example, 80dp at a density of 3.0 gives 240px.
     */
    private float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Needs API 26 because AdaptiveIconDrawable only exists from that level. Returns a data URI
     * for bitmap and adaptive icons, and an empty string for any other drawable type.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String getDrawableUrl(Drawable drawable) {
        StringBuilder stringBuilder;
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the URI on a
            // single line.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            stringBuilder = new StringBuilder();
            stringBuilder.append("data:image/png;base64,");
            stringBuilder.append(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
            return stringBuilder.toString();
        } else if (!(drawable instanceof AdaptiveIconDrawable)) {
            return "";
        } else {
            AdaptiveIconDrawable adaptiveIconDrawable = (AdaptiveIconDrawable) drawable;
            Drawable background = adaptiveIconDrawable.getBackground();
            Drawable foreground = adaptiveIconDrawable.getForeground();
            // An adaptive icon has no single bitmap, so its layers are drawn onto a new ARGB
            // bitmap at the icon's intrinsic size; the background is drawn first so the foreground
            // lands on top.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (background != null) {
                background.draw(canvas);
            }
            if (foreground != null) {
                foreground.draw(canvas);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            stringBuilder = new StringBuilder();
            stringBuilder.append("data:image/png;base64,");
            stringBuilder.append(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
            return stringBuilder.toString();
        }
    }

    public int getItemCount() {
        return this.mAppInfoArrayList != null ? this.mAppInfoArrayList.size() : 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {
        RecyclerView.LayoutParams layoutParams;
        int leftMargin;
        int topMargin;
        int rightMargin;
        int bottomMargin;
        // Only the last row gets an 80dp bottom margin. Other rows set it back to 0 because a
        // recycled holder may still carry the larger margin from an earlier bind.
        if (i == getItemCount() - 1) {
            layoutParams = (RecyclerView.LayoutParams) myViewHolder.itemView.getLayoutParams();
            leftMargin = layoutParams.leftMargin;
            topMargin = layoutParams.topMargin;
            rightMargin = layoutParams.rightMargin;
            bottomMargin = (int) convertDpToPixel(80.0f, myViewHolder.itemView.getContext());
        } else {
            layoutParams = (RecyclerView.LayoutParams) myViewHolder.itemView.getLayoutParams();
            leftMargin = layoutParams.leftMargin;
            topMargin = layoutParams.topMargin;
            rightMargin = layoutParams.rightMargin;
            bottomMargin = 0;
        }
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        myViewHolder.itemView.setLayoutParams(layoutParams);
        this.mGameDatabaseHelper = new GameDatabaseHelper(this.mActivity);
        // The initial toggle image comes from whether the package is already stored.
        if (this.mGameDatabaseHelper.isPackageAvailable(this.mAppInfoArrayList.get(i).getPackageName())) {
            myViewHolder.switch2.setImageResource(R.drawable.icon_selected);
        } else {
            myViewHolder.switch2.setImageResource(R.drawable.icon_unselecteddd);
        }
        myViewHolder.app_icon.setImageDrawable(this.mAppInfoArrayList.get(i).getAppIcon());
        myViewHolder.appName.setText(this.mAppInfoArrayList.get(i).getAppName());
        // The add-or-delete choice re-queries the database at tap time instead of trusting the
        // shown image, so repeated taps alternate between adding and deleting.
        myViewHolder.relLay.setOnClickListener(v -> {
            if (!this.mGameDatabaseHelper.isPackageAvailable(this.mAppInfoArrayList.get(i).getPackageName())) {
                // The stored entry holds the label, the package name and the icon as a PNG data
                // URI.
                this.mGameDatabaseHelper.addGame(new GameInfo(this.mAppInfoArrayList.get(i).getAppName(), this.mAppInfoArrayList.get(i).getPackageName(), getDrawableUrl(this.mAppInfoArrayList.get(i).getAppIcon())));
                myViewHolder.switch2.setImageResource(R.drawable.icon_selected);
                return;
            }
            // Deletion passes a GameInfo built from the app name alone, with the package and icon
            // fields left empty.
            this.mGameDatabaseHelper.deleteGame(new GameInfo(this.mAppInfoArrayList.get(i).getAppName(), "", ""));
            myViewHolder.switch2.setImageResource(R.drawable.icon_unselecteddd);
        });
    }

    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_list_item, viewGroup, false));
    }

    /**
     * Keeps the given list reference rather than copying it, then redraws every row.
     */
    public void updateList(ArrayList<AppInfo> arrayList) {
        this.mAppInfoArrayList = arrayList;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView app_icon;
        private final TextView appName;
        private final RelativeLayout relLay;
        private final ImageView switch2;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.app_icon = itemView.findViewById(R.id.app_icon);
            this.appName = itemView.findViewById(R.id.appName);
            this.switch2 = itemView.findViewById(R.id.switch2);
            this.relLay = itemView.findViewById(R.id.relLay);
        }
    }
}
