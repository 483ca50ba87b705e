/*
 * Callers configure the sheet with setThings and then call shareThings, which packs the model,
 * text and subject into arguments and shows it. onCreateView reads everything back from those
 * arguments, so the content can be rebuilt from them alone. Each section is an inflated title and
 * grid whose adapter is refilled whenever its LiveData emits, observed with the fragment as
 * lifecycle owner. Clicks go through onItemClicked, which records usage through the repositories
 * before telling the host and dismissing.
 */
package tk.zalmelix.ui.share.views;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tk.zalmelix.ui.share.R;
import tk.zalmelix.ui.share.jetpack.entities.AppModel;
import tk.zalmelix.ui.share.jetpack.entities.SharePickerModel;
import tk.zalmelix.ui.share.jetpack.entities.UserModel;
import tk.zalmelix.ui.share.jetpack.extras.ComeFrom;
import tk.zalmelix.ui.share.jetpack.extras.OnItemClick;
import tk.zalmelix.ui.share.jetpack.repos.AppRepo;
import tk.zalmelix.ui.share.jetpack.repos.UserRepo;

/**
 * Bottom sheet that shares a text: the user sections that a SharePickerModel turns on at the top,
 * its app sections below them and all installed share targets last. A click on an app sends the
 * text to it; every click is recorded and passed to the host's OnItemClick.
 */
public class PickerShareFiles extends BottomSheetDialogFragment {
    private static final String KEY_MODEL = "pickerModel";
    /**
     * Set only when the activity or the model's context implements OnItemClick; otherwise clicks
     * are still recorded but no host is told.
     */
    private OnItemClick onItemClick;
    private SharePickerModel model;
    private AppRepo appRepo;
    private UserRepo userRepo;

    /**
     * Without a model the sheet shows only the all apps section, under the default titles.
     */
    public PickerShareFiles setThings(Activity activity) {
        if (activity instanceof OnItemClick)
            onItemClick = (OnItemClick) activity;
        return this;
    }

    /**
     * The model must not be null, since its context is read right away to find a click listener.
     */
    public PickerShareFiles setThings(SharePickerModel model) {
        this.model = model;
        if (model.getContext() instanceof OnItemClick)
            onItemClick = (OnItemClick) model.getContext();
        return this;
    }

    /**
     * A null model is stored as a null Parcelable, which onCreateView treats as no model.
     */
    public void shareThings(FragmentManager fragmentManager, String text, String subject) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(KEY_MODEL, model);
        arguments.putString(Intent.EXTRA_TEXT, text);
        arguments.putString(Intent.EXTRA_SUBJECT, subject);
        setArguments(arguments);
        show(fragmentManager, PickerShareFiles.class.getName());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_picker_share_files, container, false);
        LinearLayout sections = view.findViewById(R.id.id_linear_sections);
        // Read from the arguments rather than the field, because the arguments are what a
        // recreated fragment keeps.
        SharePickerModel model = getArguments().getParcelable(KEY_MODEL);
        appRepo = new AppRepo(getContext());
        userRepo = new UserRepo(getContext());
        // Titles missing from the model fall back to the library's string resources.
        String pickerTitle = model != null ? model.getPickerTitle() : null;
        String allAppsTitle = model != null ? model.getAllAppsTitle() : null;
        ((TextView) view.findViewById(R.id.id_text_picker_title))
                .setText(pickerTitle != null ? pickerTitle : getString(R.string.library_string_share_via));
        if (model != null) {
            // Users supplied by the model are stored through the repository, so the user sections
            // read them from the database rather than from the model.
            if (model.getUserModelArrayList() != null)
                userRepo.insert(model.getUserModelArrayList().toArray(new UserModel[0]));
            // Sections appear in this fixed order, each only when its flag is on: recent, most
            // used and all users, then recent and most used apps.
            if (model.isEnableRecentUserView())
                addSection(inflater, sections, model.getRecentUsersTitle(), userRepo.getRecentlyListLiveData(), ComeFrom.RECENT_USER);
            if (model.isEnableMostlyUserView())
                addSection(inflater, sections, model.getMostlyUsersTitle(), userRepo.getMostlyListLiveData(), ComeFrom.MOSTYLY_USER);
            if (model.isEnableUserView())
                addSection(inflater, sections, model.getAllUsersTitle(), userRepo.getAllListLiveData(), ComeFrom.ALL_USER);
            if (model.isEnableRecentAppView())
                addSection(inflater, sections, model.getRecentAppsTitle(), appRepo.getRecentlyListLiveData(), ComeFrom.RECENTLY_APP);
            if (model.isEnableMostlyAppView())
                addSection(inflater, sections, model.getMostlyAppsTitle(), appRepo.getMostlyListLiveData(), ComeFrom.MOSTLY_APP);
        }
        // The all apps section is always added, last, whether or not a model was given.
        addSection(inflater, sections, allAppsTitle != null ? allAppsTitle : getString(R.string.library_string_all_apps),
                appRepo.getOriginalListLiveData(), ComeFrom.ALL_APP);
        appRepo.insert();
        return view;
    }

    /**
     * Generic over the row type so app and user lists share one path; the adapter keeps a List<?>
     * and tells the two kinds apart when binding.
     */
    private <T> void addSection(LayoutInflater inflater, LinearLayout sections, String title,
                                LiveData<List<T>> items, ComeFrom comeFrom) {
        View section = inflater.inflate(R.layout.library_picker_section, sections, false);
        ((TextView) section.findViewById(R.id.id_text_section_title)).setText(title);
        RecyclerView recyclerView = section.findViewById(R.id.id_recycler_section);
        // Every section uses the same column count, the static SharePickerModel.spanCount.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SharePickerModel.spanCount));
        final ItemAdapter adapter = new ItemAdapter(comeFrom);
        recyclerView.setAdapter(adapter);
        items.observe(this, new Observer<List<T>>() {
            @Override
            public void onChanged(@Nullable List<T> list) {
                // A null emission is shown as an empty section rather than keeping the previous
                // rows.
                adapter.items = list != null ? list : new ArrayList<T>();
                // Redraws the whole grid on each emission, since the adapter keeps no per-item
                // diff.
                adapter.notifyDataSetChanged();
            }
        });
        sections.addView(section);
    }

    /**
     * Only an AppModel starts a send; any other item is taken to be a UserModel, and for it only
     * usage is updated. The host hears of the click after the usage update and before the sheet
     * closes.
     */
    private void onItemClicked(Object item, ComeFrom comeFrom) {
        if (item instanceof AppModel) {
            AppModel app = (AppModel) item;
            // setPackage sends the text straight to the clicked app instead of offering a chooser,
            // with text and subject taken from the arguments.
            startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_TEXT, getArguments().getString(Intent.EXTRA_TEXT))
                    .putExtra(Intent.EXTRA_SUBJECT, getArguments().getString(Intent.EXTRA_SUBJECT)));
            appRepo.update(app);
        } else {
            userRepo.update((UserModel) item);
        }
        if (onItemClick != null)
            onItemClick.onClick(item, comeFrom);
        dismiss();
    }

    /**
     * One adapter per section; comeFrom tags every click with the section it came from.
     */
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ComeFrom comeFrom;
        /**
         * Starts empty so getItemCount is zero until the first emission arrives.
         */
        private List<?> items = new ArrayList<>();

        private ItemAdapter(ComeFrom comeFrom) {
            this.comeFrom = comeFrom;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.library_picker_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Object item = items.get(position);
            // Rows read from the database carry no drawable: such an item shows its name alone.
            Drawable drawable = item instanceof AppModel ? ((AppModel) item).getDrawable() : null;
            ((TextView) holder.itemView.findViewById(R.id.id_text_item_name)).setText(
                    item instanceof AppModel ? ((AppModel) item).getName() : ((UserModel) item).getUserId());
            ImageView imageView = holder.itemView.findViewById(R.id.id_image_item);
            imageView.setImageDrawable(drawable);
            // The image is hidden rather than left blank, so name-only items take no space for it.
            imageView.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
            // The listener is set again on every bind because a recycled view would otherwise
            // still point at its previous item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(item, comeFrom);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
