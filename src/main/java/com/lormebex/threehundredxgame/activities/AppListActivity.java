/*
 * Lets the user tick apps from the AllApps table and move them into SelectedApps. A spinner picks
 * the sort order, by name or by install date, and each choice builds a fresh AppsAdapter over all
 * AllApps rows. Each tick appends the app's id, name, package, image and install date to five
 * parallel lists at the same index, and an untick removes that index from all five. The Add button
 * walks those lists, saves a SelectedApps row for each entry, deletes the matching AllApps row by
 * id, and returns RESULT_OK.
 */
package com.lormebex.threehundredxgame.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lormebex.threehundredxgame.Adapters.AppsAdapter;
import com.lormebex.threehundredxgame.R;
import com.lormebex.threehundredxgame.model.AllApps;
import com.lormebex.threehundredxgame.model.SelectedApps;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public AppsAdapter adapter;
    public Button btnAdd;
    public Spinner spinner;
    public String[] filter = {"Name", "Installed"};
    /**
     * These five lists stay the same length, and index i in each of them describes one app. Any
     * code that adds to or removes from one list must do the same to all five.
     */
    public final List<String> idList = new ArrayList<>();
    public final List<String> nameList = new ArrayList<>();
    public final List<String> pkgNameList = new ArrayList<>();
    public final List<String> imgList = new ArrayList<>();
    public final List<String> installDateList = new ArrayList<>();
    public ArrayAdapter arrayAdapter;

    public RecyclerView recyclerView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_app) {
            final List<SelectedApps> selectedApps = new ArrayList<>();
            // Entries are saved in the order they were ticked. An app that was ticked and then
            // unticked is no longer in the lists.
            for (int i = 0; i < idList.size(); i++) {
                Log.e("APP DATA", nameList.get(i) + " , " + pkgNameList.get(i) + " , " + installDateList.get(i));
                SelectedApps app = new SelectedApps(nameList.get(i), pkgNameList.get(i), installDateList.get(i), imgList.get(i), 0);
                app.save();
                selectedApps.add(new SelectedApps(nameList.get(i), pkgNameList.get(i), installDateList.get(i), imgList.get(i), 0));
                // The id was kept as text, so it is parsed back to a Long to find the AllApps row
                // to delete.
                AllApps del = SugarRecord.findById(AllApps.class, Long.valueOf(idList.get(i)));
                del.delete();
            }
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        // Sugar must be initialised before any SugarRecord query. The spinner's first selection
        // callback, which queries AllApps, arrives after onCreate.
        SugarContext.init(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Add Apps");
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        spinner = findViewById(R.id.spinner);
        btnAdd = findViewById(R.id.add_app);
        spinner.setOnItemSelectedListener(this);
        arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_list, filter);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(arrayAdapter);
        // The lists are final, so they are cleared rather than replaced to start this screen
        // empty.
        idList.clear();
        nameList.clear();
        pkgNameList.clear();
        imgList.clear();
        installDateList.clear();
        recyclerView = findViewById(R.id.install_apps_list);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions follow the filter array: 0 is "Name" and 1 is "Installed". The spinner
        // also reports its initial selection, which fills the list the first time.
        if (position==0){
            // set animation
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                    this, R.anim.layout_animation_slide_left);
            recyclerView.setLayoutAnimation(animation);
            adapter = new AppsAdapter(this,SugarRecord.listAll(AllApps.class, "name ASC"));
            recyclerView.setAdapter(adapter);
        }
        else if (position==1){
            // set animation
            LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                    this, R.anim.layout_animation_slide_left);
            recyclerView.setLayoutAnimation(animation);
            adapter = new AppsAdapter(this,SugarRecord.listAll(AllApps.class, "firstinstalldate ASC"));
            recyclerView.setAdapter(adapter);
        }

        recyclerView.setAdapter(adapter);
        // A new listener is set on each new adapter. The selection lists are not cleared here, so
        // ticks made under one sort order remain when the order changes.
        adapter.setOnItemClickListener(new AppsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AllApps item, int position, View v, Long aLong) {
                // The listener is handed the checkbox view, and its checked state decides whether
                // the app is added to the lists or removed from them.
                boolean status = ((CheckBox) v).isChecked();
                if (status) {
                    idList.add(String.valueOf(item.getId()));
                    nameList.add(item.getName());
                    pkgNameList.add(item.getPackagename());
                    imgList.add(item.getImage());
                    installDateList.add(item.getFirstinstalldate());
                } else {
                    // The same index is dropped from each list, so two apps that share a name or
                    // a date keep their rows in step.
                    int index = idList.indexOf(String.valueOf(item.getId()));
                    idList.remove(index);
                    nameList.remove(index);
                    pkgNameList.remove(index);
                    imgList.remove(index);
                    installDateList.remove(index);
                }
                Log.e("ID", idList.toString());
                Log.e("NAME", nameList.toString());
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's Up arrow behaves like Back and leaves without adding the ticked
            // apps.
            onBackPressed(); // Implemented by activity
        }
        return super.onOptionsItemSelected(item);
    }
}
