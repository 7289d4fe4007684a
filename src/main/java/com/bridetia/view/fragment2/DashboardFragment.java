/*
 * Builds the home dashboard: a horizontal strip of five content categories, a strip of three
 * tools, and an optional ad card filled from the network. The view is inflated once per fragment
 * instance and then reused, so list setup, the fade-in and the ad request run only on the first
 * onCreateView. apiService must be injected in onCreate before onCreateView calls loadAds.
 * Category taps push a CategoryFragment through navigator, and tool taps start activities. The
 * ringtone tool returns through onActivityResult, which forwards the picked path to the cutter.
 * The ad subscription is kept so that onDestroy can dispose it.
 */
package com.bridetia.view.fragment2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.bridetia.R;
import com.bridetia.model.AdResponse;
import com.bridetia.api.actions.ApiService;
import com.bridetia.app.App;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.selection.SelectRingtoneActivity;
import com.bridetia.view.activity.tools.ArtActivity;
import com.bridetia.view.activity.tools.CutRingtoneActivity;
import com.bridetia.view.activity.tools.WallChangerActivity;
import com.bridetia.view.fragment.BaseFragment;
import com.bridetia.view.fragment.feed.CategoryFragment;
import com.bumptech.glide.Glide;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class DashboardFragment extends BaseFragment {

    /**
     * Cached inflated layout. A non-null value means the view is already built and is returned
     * unchanged.
     */
    View rootView;
    RecyclerView unitsList;
    private RecyclerView toolsList;
    private View adCard;
    private ImageView adCover;
    ApiService apiService;
    /**
     * Handle of the ad request, disposed in onDestroy so that its callbacks stop reaching this
     * fragment's views once it is destroyed.
     */
    private Disposable adRequest;

    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    /**
     * Requests ads with the key "ads" on an IO thread and handles the reply on the main thread,
     * where adCard and adCover may be touched. onCreateView must have set both views before this
     * runs.
     */
    private void loadAds() {
        adRequest = apiService.getAds("ads")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AdResponse>() {
                    @Override
                    public void accept(final AdResponse response) throws Exception {

                        // A null or empty image URL leaves the card at whatever visibility the
                        // layout gave it and sets no click listener.
                        if (response.getImageUrl() != null && !response.getImageUrl().isEmpty()){

                            adCard.setVisibility(View.VISIBLE);
                            // Glide.with(this fragment) ties the image load to the fragment's
                            // lifecycle.
                            Glide.with(DashboardFragment.this).load(response.getImageUrl()).centerCrop().into(adCover);

                            adCard.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The response is captured as final, so a click that comes
                                    // long after this callback returns still opens this reply's
                                    // link.
                                    NasimHelper.openLink(getActivity(), response.getLink());
                                }
                            });
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.toString();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adRequest != null)
            adRequest.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A ringtone was picked: open the cutter with its path
        if (requestCode == 876 && resultCode == Activity.RESULT_OK) {
            // 876 is the request code that the ringtone tool passes to startActivityForResult. The
            // picked file's path comes back in the "path" extra and is forwarded under the same
            // key.
            Intent intent = new Intent(getActivity(), CutRingtoneActivity.class);
            intent.putExtra("path", data.getExtras().getString("path"));
            startActivity(intent);
        }
    }

    /**
     * Injection happens here, before onCreateView, because onCreateView calls loadAds, which uses
     * apiService.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenName("DashboardFragment");
        ((App) getActivity().getApplication()).getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

            unitsList = (RecyclerView) rootView.findViewById(R.id.rv_units);
            // reverseLayout is true, so the items run opposite to the layout's normal horizontal
            // direction.
            LinearLayoutManager unitsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            unitsList.setLayoutManager(unitsLayoutManager);

            toolsList = (RecyclerView) rootView.findViewById(R.id.rv_tools);
            LinearLayoutManager toolsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
            toolsList.setLayoutManager(toolsLayoutManager);

            adCard = rootView.findViewById(R.id.ad_card);
            adCover = (ImageView) rootView.findViewById(R.id.ad_cover);

            // The Handler is created on the main thread, so both adapters are attached there 100
            // ms later, after this method has returned the view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    unitsList.setAdapter(new CategoryAdapter());
                    toolsList.setAdapter(new ToolsAdapter());

                }
            }, 100);

            // Fades the root to full opacity over 100 ms after a 200 ms delay. The fade is visible
            // only if the layout starts the root below alpha 1.
            rootView.animate().alpha(1).setDuration(100).setStartDelay(200).start();
            loadAds();
        }

        return rootView;
    }

    /**
     * Fixed list of three tools. toolIcons and toolTitles are parallel arrays read by the same
     * index, and the click branches in ToolViewHolder depend on this order.
     */
    private class ToolsAdapter extends RecyclerView.Adapter {


        /**
         * Iconify tokens in braces with a size. Entry i pairs with toolTitles[i].
         */
        String[] toolIcons = new String[]{"{md-palette 20dp}", "{md-music-note 20dp}", "{mdi-folder-multiple-image 18dp}"};
        String[] toolTitles = new String[]{"عکس‌نوشته‌ساز ", "رینگتون‌ساز ", "تصویرزمینه خودکار "};


        class ToolViewHolder extends RecyclerView.ViewHolder {
            CardView toolCard;
            TextView toolTitle;

            ToolViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time. 0 opens the art tool and 1 opens the
                        // ringtone picker with request code 876. Every other value, including -1
                        // when the holder has no adapter position, opens the wallpaper changer.
                        if (getAdapterPosition() == 0)
                            startActivity(new Intent(getActivity(), ArtActivity.class));
                        else if (getAdapterPosition() == 1)
                            startActivityForResult(new Intent(getActivity(), SelectRingtoneActivity.class), 876);
                        else
                            startActivity(new Intent(getActivity(), WallChangerActivity.class));
                    }
                });

                toolCard = (CardView) itemView.findViewById(R.id.tools_card);
                toolTitle = (TextView) itemView.findViewById(R.id.tools_tx);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createToolHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTool((ToolViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from toolTitles, so toolIcons needs at least as many entries or
            // bindTool throws.
            return toolTitles.length;
        }

        public void bindTool(ToolViewHolder holder, int position) {

            // The text is the icon token, two spaces, then the title. For example, index 1 gives
            // the music-note token followed by the second title.
            holder.toolTitle.setText(toolIcons[position] + "  " + toolTitles[position]);
        }

        public ToolViewHolder createToolHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_tools, parent, false);
            return new ToolViewHolder(view);
        }
    }

    /**
     * Five categories held in three parallel arrays indexed by position. The switch in
     * CategoryViewHolder maps the same positions to the keys video, wallpaper, text, gif and
     * ringtone, so adding or reordering a category means changing all four together.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {


        String[] categoryIcons = new String[]{"{md-local-movies}", "{mdi-image-filter-hdr}", "{md-sms}", "{wi_stars}", "{mdi-headphones}"};
        String[] categoryLabels = new String[]{"ویدیو", "تصویر", "پیامک", "عکس‌گیف", "موسیقی"};
        int[] categoryBackgrounds = new int[]{R.drawable.circle_pink, R.drawable.circle_red, R.drawable.circle_green, R.drawable.circle_blue, R.drawable.circle_yellow};

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            IconTextView iconView;
            TextView titleView;

            CategoryViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Positions outside 0 to 4, such as -1 for a holder with no position,
                        // match no case and do nothing.
                        switch (getAdapterPosition()) {

                            case 0:
                                navigator.pushFragment(CategoryFragment.newInstance("video"));
                                break;
                            case 1:
                                navigator.pushFragment(CategoryFragment.newInstance("wallpaper"));
                                break;
                            case 2:
                                navigator.pushFragment(CategoryFragment.newInstance("text"));
                                break;
                            case 3:
                                navigator.pushFragment(CategoryFragment.newInstance("gif"));
                                break;
                            case 4:
                                navigator.pushFragment(CategoryFragment.newInstance("ringtone"));
                                break;
                        }
                    }
                });

                iconView = (IconTextView) itemView.findViewById(R.id.new_post_img);
                titleView = (TextView) itemView.findViewById(R.id.new_post_text);

                // Each item gets one fifth of the screen width so that all five fit across. For
                // example, 1080 px gives 216 px, and integer division drops the remainder, so 1083
                // px also gives 216.
                int windowsWidth = getResources().getDisplayMetrics().widthPixels;
                int itemWidth = windowsWidth / 5;

                // The params exist because the item was inflated with its parent passed in.
                // Changing the width before the view is attached takes effect without calling
                // setLayoutParams.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((CategoryViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The count follows categoryLabels, so categoryIcons and categoryBackgrounds must be
            // at least as long.
            return categoryLabels.length;
        }

        public void bindCategory(CategoryViewHolder holder, int position) {

            holder.iconView.setBackgroundResource(categoryBackgrounds[position]);
            holder.iconView.setText(categoryIcons[position]);
            holder.titleView.setText(categoryLabels[position]);
        }

        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_category_unit, parent, false);
            return new CategoryViewHolder(view);
        }
    }
}
