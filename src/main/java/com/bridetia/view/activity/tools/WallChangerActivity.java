/*
 * Settings screen for an automatic wallpaper changer backed by UserSession, an alarm and a
 * screen-off receiver. selectedWallpapers is shared with the grid adapter and filled from the
 * database by LoadWallpapersTask and from SelectImageActivity results. The service switch persists
 * the enabled flag and schedules or cancels the alarm through NasimHelper with the stored
 * interval, staying off while the list is empty; turning it off also turns off the screen-off
 * switch. The screen-off switch registers ScreenOffReceiver and persists its own flag, and
 * showIntervalDialog stores the interval. A local "update_fragment" broadcast switches the service
 * off.
 */
package com.bridetia.view.activity.tools;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.SelectedWallpapersModel;
import com.bridetia.db.UserSession;
import com.bridetia.helper.NasimHelper;
import com.bridetia.serviceAndReceiver.ScreenOffReceiver;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.activity.selection.SelectImageActivity;
import com.bridetia.view.adapter.WallpaperRemoveAdapter;
import com.bridetia.view.customView.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class WallChangerActivity extends BaseActivity {

    UserSession settings;

    FloatingActionButton addButton;
    SwitchCompat serviceSwitch;
    SwitchCompat screenOffSwitch;
    TextView screenOffText;
    TextView screenOffIcon;
    TextView intervalText;
    TextView intervalIcon;
    TextView serviceStatusText;
    RecyclerView wallpapersList;
    View noItemView;
    /**
     * The same list instance the adapter is built with in initViews, so adding to it and calling a
     * notify method updates the grid.
     */
    List<SelectedWallpapersModel> selectedWallpapers = new ArrayList<>();

    /**
     * Registered only from the screen-off switch's listener, for ACTION_SCREEN_OFF.
     */
    ScreenOffReceiver screenOffReceiver = new ScreenOffReceiver();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the request code used when opening SelectImageActivity in multi-select mode.
        if (resultCode == RESULT_OK && requestCode == 666) {
            List<SelectedWallpapersModel> selectedItems = data.getParcelableArrayListExtra("selected_wallpapers");
            noItemView.setVisibility(View.GONE);
            wallpapersList.setVisibility(View.VISIBLE);
            selectedWallpapers.addAll(selectedItems);
            // The inserted range starts at the adapter's count minus the new items: if the adapter
            // counts 6 after 2 were added to 4, the range covers positions 4 and 5.
            wallpapersList.getAdapter().notifyItemRangeInserted(wallpapersList.getAdapter().getItemCount() - selectedItems.size(), selectedItems.size());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wall_changer);

        ((App) getApplication()).getAppComponent().inject(this);
        trackScreen("WallChangerActivity");

        initViews();

        // Saved state is restored before any check-change listener is attached, so these
        // setChecked calls neither reschedule the alarm nor register the receiver.
        if (settings.isWallChangerEnabled()) {
            serviceSwitch.setChecked(true);
            serviceStatusText.setText("وضعیت سرویس: فعال");
            screenOffSwitch.setEnabled(true);
            screenOffText.setTextColor(getResources().getColor(R.color.softBlack));
            screenOffIcon.setTextColor(getResources().getColor(R.color.softBlack));
            intervalText.setTextColor(getResources().getColor(R.color.softBlack));
            intervalIcon.setTextColor(getResources().getColor(R.color.softBlack));
        }

        if (settings.isChangeOnScreenOffEnabled()) {
            screenOffSwitch.setChecked(true);
        }

        findViewById(R.id.layout_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            }
        });

        addButton.setImageDrawable(new IconDrawable(this, MaterialIcons.md_add)
                .colorRes(R.color.white));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent add = new Intent(WallChangerActivity.this, SelectImageActivity.class);
                add.putExtra("singleMode", false);

                startActivityForResult(add, 666);
            }
        });

        // Maps the stored interval onto the six values offered by showIntervalDialog; any other
        // value keeps the layout's default text.
        if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_HALF_DAY) {
            intervalText.setText("وقفه زمانی: ۱۲ ساعت");
        } else if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_DAY) {
            intervalText.setText("وقفه زمانی: ۱ روز");
        } else if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_DAY * 2) {
            intervalText.setText("وقفه زمانی: ۲ روز");
        } else if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_DAY * 7) {
            intervalText.setText("وقفه زمانی: ۱ هفته");
        } else if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_DAY * 14) {
            intervalText.setText("وقفه زمانی: ۲ هفته");
        } else if (settings.getWallChangerInterval() == AlarmManager.INTERVAL_DAY * 30) {
            intervalText.setText("وقفه زمانی: ۱ ماه");
        }

        findViewById(R.id.layout_interval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The interval and screen-off rows react only while the service switch is on.
                if (serviceSwitch.isChecked())
                    showIntervalDialog();
            }
        });

        findViewById(R.id.layout_change_on_screen_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceSwitch.isChecked())
                    screenOffSwitch.setChecked(!screenOffSwitch.isChecked());
            }
        });


        screenOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ACTION_SCREEN_OFF is a system broadcast, so the receiver is registered with the
                // context rather than the local broadcast manager; the choice is saved in
                // settings.
                if (isChecked) {
                    IntentFilter receiverFilter = new IntentFilter();
                    receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    registerReceiver(screenOffReceiver, receiverFilter);
                    settings.setChangeOnScreenOffEnabled(true);
                } else {
                    settings.setChangeOnScreenOffEnabled(false);
                    if (screenOffReceiver.isOrderedBroadcast())
                        unregisterReceiver(screenOffReceiver);
                }
            }
        });

        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no wallpapers, any toggle is forced back to off; unchecking the screen-off
                // switch here also runs its listener, which clears that setting.
                if (selectedWallpapers.size() == 0) {
                    serviceSwitch.setChecked(false);
                    screenOffSwitch.setChecked(false);
                    serviceStatusText.setText("وضعیت سرویس: غیرفعال");
                    NasimHelper.showSnackbar(WallChangerActivity.this, addButton, "حداقل یک تصویر انتخاب کن");
                } else {
                    if (isChecked) {
                        screenOffSwitch.setEnabled(true);
                        screenOffText.setTextColor(getResources().getColor(R.color.softBlack));
                        screenOffIcon.setTextColor(getResources().getColor(R.color.softBlack));
                        intervalText.setTextColor(getResources().getColor(R.color.softBlack));
                        intervalIcon.setTextColor(getResources().getColor(R.color.softBlack));
                        settings.setWallChangerEnabled(true);
                        serviceStatusText.setText("وضعیت سرویس: فعال");
                        // Schedules with the interval currently stored; in this class this is the
                        // only scheduling call, so an interval picked in the dialog is applied the
                        // next time the service is switched on.
                        NasimHelper.scheduleAlarm(WallChangerActivity.this, settings.getWallChangerInterval());
                    } else {
                        screenOffSwitch.setEnabled(false);
                        // Unchecking runs the screen-off listener, so change-on-screen-off is also
                        // saved as disabled.
                        screenOffSwitch.setChecked(false);
                        screenOffText.setTextColor(getResources().getColor(R.color.silver2));
                        screenOffIcon.setTextColor(getResources().getColor(R.color.silver2));
                        intervalText.setTextColor(getResources().getColor(R.color.silver2));
                        intervalIcon.setTextColor(getResources().getColor(R.color.silver2));
                        settings.setWallChangerEnabled(false);
                        serviceStatusText.setText("وضعیت سرویس: غیرفعال");
                        NasimHelper.cancelAlarm(WallChangerActivity.this);
                    }
                }
            }
        });

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Reading runs off the UI thread; the adapter's list is filled when it finishes.
        new LoadWallpapersTask().execute();

        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("update_fragment"));

    }


    private class LoadWallpapersTask extends AsyncTask<Void, Void, Void> {

        List<SelectedWallpapersModel> saved; // read in the background, handed to the adapter's list on the UI thread

        protected Void doInBackground(Void... voids) {
            return loadSelectedWallpapers(voids);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            updateEmptyState(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Void loadSelectedWallpapers(Void... voids) {
            // Ordered by id, highest first.
            saved = SelectedWallpapersModel.listAll(SelectedWallpapersModel.class, "id DESC");
            return null;
        }

        protected void updateEmptyState(Void aVoid) {
            // Adding to selectedWallpapers here, on the UI thread, keeps the adapter's list from
            // changing while the grid lays out.
            super.onPostExecute(aVoid);
            selectedWallpapers.addAll(saved);
            if (selectedWallpapers.size() > 0) {
                noItemView.setVisibility(View.GONE);
                wallpapersList.getAdapter().notifyDataSetChanged();
            } else {
                // Empty: hide the grid and show the placeholder.
                wallpapersList.setVisibility(View.GONE);
                noItemView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the local registration made at the end of onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException e) { // not registered: its switch was not turned on in this screen
        }
    }

    private void initViews() {
        intervalText = (TextView) findViewById(R.id.tx_interval);
        intervalIcon = (TextView) findViewById(R.id.icon_interval);
        noItemView = findViewById(R.id.no_item);
        wallpapersList = (RecyclerView) findViewById(R.id.rv_wallpapers);
        // Three columns in portrait, five otherwise.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            wallpapersList.setLayoutManager(new RtlGridLayoutManager(this, 3));
        else
            wallpapersList.setLayoutManager(new RtlGridLayoutManager(this, 5));
        wallpapersList.setAdapter(new WallpaperRemoveAdapter(this, selectedWallpapers));
        wallpapersList.setNestedScrollingEnabled(false);
        wallpapersList.setHasFixedSize(true);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add_image);
        screenOffText = (TextView) findViewById(R.id.tx_change_on_screen_off);
        screenOffIcon = (TextView) findViewById(R.id.icon_change_on_screen_off);
        serviceStatusText = (TextView) findViewById(R.id.tx_service_status);
        serviceSwitch = (SwitchCompat) findViewById(R.id.switch_on_off);
        screenOffSwitch = (SwitchCompat) findViewById(R.id.switch_change_on_screen_off);

    }

    public void showIntervalDialog() {
        // Order matches the option order in the dialog layout: the option at child i selects
        // intervals[i / 2].
        final long intervals[] = {AlarmManager.INTERVAL_HALF_DAY, AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY * 2, AlarmManager.INTERVAL_DAY * 7, AlarmManager.INTERVAL_DAY * 14,
                AlarmManager.INTERVAL_DAY * 30};

        final Dialog dialog = new Dialog(WallChangerActivity.this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_interval);
        final ViewGroup root = (ViewGroup) dialog.findViewById(R.id.root_view);

        // Options sit at every other child; the ones in between are separators.
        for (int i = 0; i < root.getChildCount(); i += 2) {
            final int index = i;
            root.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: tapping child 4 stores intervals[2], two days; an option at child
                    // 12 or later would index past the six entries. No alarm is rescheduled here.
                    settings.setWallChangerInterval(intervals[index / 2]);
                    // The label shown is the tapped option's own text, placed after the prefix.
                    intervalText.setText("وقفه زمانی: " + ((TextView) root.getChildAt(index)).getText().toString());
                    dialog.cancel();
                }
            });
        }

        dialog.show();
    }


    /**
     * Unchecking the service switch also runs its listener, which either reverts it as for an
     * empty list or runs the disable branch, depending on whether wallpapers remain; the lines
     * after repeat the disable steps directly.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            noItemView.setVisibility(View.VISIBLE);
            serviceSwitch.setChecked(false);
            NasimHelper.cancelAlarm(WallChangerActivity.this);
            settings.setWallChangerEnabled(false);
            screenOffSwitch.setEnabled(false);
            screenOffText.setTextColor(getResources().getColor(R.color.silver2));
            screenOffIcon.setTextColor(getResources().getColor(R.color.silver2));
            intervalText.setTextColor(getResources().getColor(R.color.silver2));
            intervalIcon.setTextColor(getResources().getColor(R.color.silver2));
        }
    };

}
