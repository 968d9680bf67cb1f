/*
 * Lets the user pick apps to mark as games from a searchable list of installed apps. Two
 * background loaders each build a list that becomes appInfoArrayList: LoadApplications takes every
 * non-system app, and LoadGames takes only store-installed apps that declare the game category.
 * When a loader finishes, it builds a new AppInfoAdapter over that list and attaches it, and that
 * adapter's toggles write the picks into the game database. The search box filters the same full
 * list into a new list for the adapter. The two tab labels recolour to show which loader ran last.
 */
package com.lormebex.threehundredxgame.activities;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.Adapters.AppInfoAdapter;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.model.AppInfo;

import java.util.ArrayList;

public class AddGame extends AppCompatActivity {
    private ImageView launcher;
    private RecyclerView appListView;
    private PackageManager mPackageManager;
    private AppInfoAdapter mAppInfoAdapter;
    /**
     * Full, sorted result of the latest load; filter reads it, and each loader replaces it with
     * the list it built once it is done.
     */
    private ArrayList<AppInfo> appInfoArrayList = new ArrayList<>();
    private ProgressBar progressBar2;
    private EditText editTextBox;
    private ImageView delete;
    private RadioGroup rg;
    private TextView rb_game;
    private TextView rb_all;

    /**
     * The first load, of all apps, starts here, so mPackageManager has to be set before execute is
     * called.
     */
    private void initObjects() {
        appListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        appListView.setItemAnimator(new DefaultItemAnimator());
        appListView.setHasFixedSize(true);
        mPackageManager = getPackageManager();
        new LoadApplications().execute();
    }

    private void initViews() {
        progressBar2 = findViewById(R.id.progressBar2);
        editTextBox = findViewById(R.id.editTextBox);
        appListView = findViewById(R.id.appListView);
        delete = findViewById(R.id.delete);
        rb_game = findViewById(R.id.rb_game);
        rb_all = findViewById(R.id.rb_all);
    }

    /**
     * Matches a case-insensitive substring of the label and builds a new list, so appInfoArrayList
     * keeps every app; for "ca" both "Candy" and "Arcade" pass, and an empty string keeps every
     * row.
     */
    public void filter(String text) {
        ArrayList<AppInfo> temp = new ArrayList<>();
        for (AppInfo d : appInfoArrayList) {
            if (d.getAppName().toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
            }
        }
        // Text typed before the first load ends has no adapter to narrow yet.
        if (mAppInfoAdapter != null) {
            mAppInfoAdapter.updateList(temp);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game);
        SystemConfiguration.setTransparentStatusBar(this, SystemConfiguration.IconColor.ICON_LIGHT);
        initViews();
        initObjects();
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.launcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The games tab reloads through LoadGames and marks itself as selected.
        rb_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadGames().execute();
                rb_all.setTextColor(getResources().getColor(R.color.unselect_text));
                rb_game.setTextColor(getResources().getColor(R.color.select_text));
            }
        });

        // The all-apps tab reloads every non-system app and marks itself as selected.
        rb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadApplications().execute();
                rb_all.setTextColor(getResources().getColor(R.color.select_text));
                rb_game.setTextColor(getResources().getColor(R.color.unselect_text));
            }
        });

        // for search on edit text
        editTextBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed, so " chess " searches for "chess".
                String text = s.toString().trim();
                filter(text);
            }
        });

        // set image close / delte
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which filters with an empty string and
                // brings back the full list.
                editTextBox.setText("");
            }
        });
    }

    public class LoadApplications extends AsyncTask<Void, Void, Void> {
        /**
         * Filled off the main thread and handed over in onPostExecute, so the list that the adapter
         * and filter read never changes under them.
         */
        private final ArrayList<AppInfo> loaded = new ArrayList<>();

        private LoadApplications() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // Flag 0 asks for basic package data only; apps with FLAG_SYSTEM are left out, so only
            // user-installed apps are kept.
            for (PackageInfo packageInfo : mPackageManager.getInstalledPackages(0)) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    loaded.add(new AppInfo(packageInfo.applicationInfo.loadLabel(mPackageManager).toString(), packageInfo.packageName, packageInfo.applicationInfo.loadIcon(mPackageManager)));
                }
            }
            // Sorts by label ignoring case, so "angry" comes before "Zoo" whatever the capitals.
            loaded.sort((appInfo, appInfo2) -> appInfo.getAppName().compareToIgnoreCase(appInfo2.getAppName()));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            progressBar2.setVisibility(View.GONE);
            appInfoArrayList = loaded;
            // Each load builds a fresh adapter, which drops any filter that was applied to the
            // previous one.
            mAppInfoAdapter = new AppInfoAdapter(appInfoArrayList, AddGame.this);
            appListView.setAdapter(mAppInfoAdapter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The spinner appears only while the list is empty, which in practice means the first
            // load. A tab switch leaves the old rows showing until the new adapter replaces them.
            if (appInfoArrayList.size() == 0) {
                progressBar2.setVisibility(View.VISIBLE);
            }
        }
    }

    public class LoadGames extends AsyncTask<Void, Void, Void> {
        // Handed over in onPostExecute, as in LoadApplications.
        private final ArrayList<AppInfo> loaded = new ArrayList<>();

        private LoadGames() {
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            for (PackageInfo packageInfo : mPackageManager.getInstalledPackages(0)) {
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Only apps whose installer is the Play Store package are considered.
                    String installerPackageName = mPackageManager.getInstallerPackageName(packageInfo.packageName);
                    if (installerPackageName != null && installerPackageName.equals("com.android.vending")) {
                        try {
                            // CATEGORY_GAME is the category an app declares for itself in its
                            // manifest.
                            ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(packageInfo.packageName, PackageManager.GET_META_DATA);
                            if (applicationInfo.category == ApplicationInfo.CATEGORY_GAME) {
                                loaded.add(new AppInfo(applicationInfo.loadLabel(mPackageManager).toString(), packageInfo.packageName, applicationInfo.loadIcon(mPackageManager)));
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            loaded.sort((appInfo, appInfo2) -> appInfo.getAppName().compareToIgnoreCase(appInfo2.getAppName()));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            progressBar2.setVisibility(View.GONE);
            appInfoArrayList = loaded;
            mAppInfoAdapter = new AppInfoAdapter(appInfoArrayList, AddGame.this);
            appListView.setAdapter(mAppInfoAdapter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (appInfoArrayList.size() == 0) {
                progressBar2.setVisibility(View.VISIBLE);
            }
        }
    }
}
