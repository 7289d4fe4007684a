/*
 * Shows four notification switches in a list and keeps each one in step with a boolean flag in the
 * injected UserSession. onCreate injects the store, and onCreateView builds the list once and
 * caches the root view. While binding a row, the adapter reads that row's flag into its switch.
 * Tapping a row flips its switch, and the switch's change listener writes the new state back to
 * the store for the row's current adapter position, so the store alone holds the choices.
 */
package com.bridetia.view.fragment.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.app.App;
import com.bridetia.db.UserSession;
import com.bridetia.view.fragment.BaseFragment;

public class NotificationSettingsFragment extends BaseFragment {

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    /**
     * Kept across view re-creation: onCreateView inflates only while this is null, so coming back
     * from the back stack reuses the same list and adapter instead of building them again.
     */
    View rootView;
    RecyclerView recyclerView;

    /**
     * Filled by the members injector during onCreate; the adapter both reads and writes it, so no
     * row can be bound safely before onCreate has run.
     */
    UserSession settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getActivity().getApplication()).getAppComponent().inject(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_settings_notifications, container, false);


            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_setting);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new NotificationsAdapter());

            rootView.findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });

        }
        return rootView;

    }

    /**
     * Positions 0 to 3 each stand for one notification flag, and the order must agree in titles,
     * in bind and in both holder listeners, or a row would show one flag and write another.
     */
    public class NotificationsAdapter extends RecyclerView.Adapter {
        String titles[] = {
                "اعلان پیام خصوصی",
                "اعلان دنبال‌کننده جدید",
                "اعلان دیدگاه جدید",
                "اعلان پسندشدن پست"};
        /**
         * The row count comes from titles, so this array is read by the same position and needs at
         * least as many entries as titles has.
         */
        String icons[] = {
                "{mdi-forum}",
                "{md-person-add}",
                "{md-mode-comment}",
                "{md-loyalty}",
                "{mdi-magnify}",
                "{mdi-content-save}",
                "{mdi-information}"};

        @Override
        public int getItemCount() {
            return titles.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bind((NotificationSettingViewHolder) holder, position);
        }


        public void bind(NotificationSettingViewHolder holder, int position) {
            holder.titleView.setText(titles[position]);
            holder.iconView.setText(icons[position]);

            // The row layout items_setting is shared with SettingsFragment, whose rows never touch
            // this switch, so visibility is set explicitly for every bound row here.
            holder.switchView.setVisibility(View.VISIBLE);

            // Only positions 0 to 3 set the switch; any other position would leave whatever state
            // the recycled holder last showed, which cannot happen while titles has four entries.
            switch (position) {
                case 0:
                    holder.switchView.setChecked(settingsStore.isPrivateMessageNotificationEnabled());
                    break;
                case 1:
                    holder.switchView.setChecked(settingsStore.isNewFollowerNotificationEnabled());
                    break;
                case 2:
                    holder.switchView.setChecked(settingsStore.isNewCommentNotificationEnabled());
                    break;
                case 3:
                    holder.switchView.setChecked(settingsStore.isPostLikeNotificationEnabled());
                    break;
            }


        }

        public NotificationSettingViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_setting, parent, false);

            return new NotificationSettingViewHolder(itemView);
        }

        class NotificationSettingViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            IconTextView iconView;
            SwitchCompat switchView;

            NotificationSettingViewHolder(View view) {
                super(view);
                switchView = (SwitchCompat) view.findViewById(R.id.switchPosts);
                // The whole row works as a toggle: positions 0 to 3 fall through to a single flip,
                // which then fires the change listener below. getAdapterPosition returns
                // RecyclerView.NO_POSITION (-1) while a row is being removed, which matches no
                // case, so such a tap is ignored.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (getAdapterPosition()) {
                            case 0:

                            case 1:

                            case 2:

                            case 3:
                                switchView.setChecked(!switchView.isChecked());

                                break;

                        }
                    }
                });

                // The flag to write is chosen by getAdapterPosition at the moment of the change,
                // not by the position captured at bind time, so a recycled holder writes the flag
                // of the row it currently shows.
                switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        switch (getAdapterPosition()) {
                            case 0:
                                settingsStore.setPrivateMessageNotificationEnabled(isChecked);
                                break;

                            case 1:
                                settingsStore.setNewFollowerNotificationEnabled(isChecked);

                                break;

                            case 2:
                                settingsStore.setNewCommentNotificationEnabled(isChecked);

                                break;
                            case 3:
                                settingsStore.setPostLikeNotificationEnabled(isChecked);

                                break;

                        }
                    }
                });
                titleView = (TextView) view.findViewById(R.id.tx_profile);
                iconView = (IconTextView) view.findViewById(R.id.profile_icon);

            }
        }
    }

}
