package com.cyrolor.framework.nnhomescreens.modularhomescreens;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout;

import lib.framework.core.base.actions.ActionProcessor;
import logging.CrashLogger;
import lib.framework.core.base.utils.Prefs;
import com.nordevio.orderandpay.R;
import lib.framework.core.homescreens.modular.HomescreenActivityInterface;
import framework.homescreens.module.SectionSpacingDecoration;
import lib.mobile.framework.network.listeners.ResponseListener;
import framework.homescreens.module.hash.HashUtils;
import lib.mobile.framework.homescreens.modules.support.DataRequest;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.network.listeners.ErrorListener;
import settings.SettingsManager;

/**
 * Shows a server-defined list of modules in a 200-span grid. The layout is fetched on every resume
 * and rebuilt only when its hash changes or the forced rebuild interval has passed.
 */
public class ModularHomescreenFragment extends Fragment implements ResponseListener, ActionHandler, ErrorListener {
    public static final String TAG = ModularHomescreenFragment.class.getSimpleName();
    /**
     * Milliseconds, and the default 600000 is 10 minutes. Zero or less means an unchanged layout
     * is never forcibly rebuilt.
     */
    public static final long forceHomescreenLayoutTime = SettingsManager.getInstance().getInteger("ForceHomescreenLayoutTime", 600000); //10 minutes

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public ViewGroup spinnerContainer;
    public GridLayoutManager layoutManager;
    public SectionSpacingDecoration itemDecoration;
    public HomescreenActivityInterface homescreenActivity;
    public HomescreenAdapter homescreenAdapter;
    public int moduleSpinnerValue;
    public int homescreenSpinnerId;
    public int animationId;
    public String dataBaseUrl;
    public String layoutUrl;
    public String lastSha1;
    public long lastDisplayTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The module adapter comes from the activity, so any other host fails here at attach.
        if (getActivity() instanceof HomescreenActivityInterface) {
            homescreenActivity = (HomescreenActivityInterface)getActivity();
        } else {
            throw new IllegalStateException("Parent activity must implement HomescreenActivityInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modular_homescreen, container, false);
        // Arguments must be set. A missing int key reads as 0, which below means no custom spinner
        // or animation.
        this.moduleSpinnerValue = getArguments().getInt("moduleSpinner");
        this.animationId = getArguments().getInt("animationId");
        this.homescreenSpinnerId = getArguments().getInt("homescreenSpinner");
        this.layoutUrl = getArguments().getString("layoutUrl", Prefs.url("HomescreenLayoutUrl"));
        this.dataBaseUrl = getArguments().getString("dataBaseUrl", Prefs.url("HomescreenBaseUrl"));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.homescreen_recyclerview);
        progressBar = view.findViewById(R.id.homescreen_progress);
        spinnerContainer = view.findViewById(R.id.homescreen_spinner_container);

        // 200 spans let modules take fine fractions of a row.
        layoutManager = new GridLayoutManager(getActivity(), 200, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new MarginItemDecoration());
        // With no animator, the in-place refresh of an unchanged layout rebinds items without
        // change animations.
        recyclerView.setItemAnimator(null);

        if (this.homescreenSpinnerId != 0) {
            LayoutInflater.from(this.getContext()).inflate(this.homescreenSpinnerId, spinnerContainer, true);
            if (this.animationId != 0) {
                View spinnerAnim = view.findViewById(this.animationId);
                // The view's background must be an AnimationDrawable, or the cast throws.
                if (spinnerAnim != null) {
                    ((AnimationDrawable) spinnerAnim.getBackground()).start();
                }
            }
            // The custom spinner takes the place of the default progress bar.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DataRequest.Builder<HomescreenLayout> builder = DataRequest.init(HomescreenLayout.class);
        builder.url = this.layoutUrl;
        builder.responseListener = this;
        builder.errorListener = this;
        builder.expirationMilli = Prefs.integer("HomescreenLayoutCacheTime");
        builder.go();
    }

    @Override
    public void onResponse(Object response) {
        displayHomeScreen((HomescreenLayout)response);
    }

    @Override
    public void onErrorResponse(Throwable error) {
        // todo handle error response
        spinnerContainer.setVisibility(View.GONE);
    }

    @Override
    public void processAction(final String action) {
        ActionProcessor.INSTANCE.processAction(action, getActivity());
    }

    public void displayHomeScreen(HomescreenLayout layout){
        // set up nn-home-screen for display
        String mySha1 = null;
        try {
            // If hashing fails, mySha1 stays null and the layout is always fully rebuilt.
            mySha1 = HashUtils.getSha1(Prefs.string(layout));
        } catch(Exception ex) {
            CrashLogger.logException(ex);
        }
        // Reuse only when both hashes exist and match and a rebuild is not yet due. With the
        // default 600000 ms and a layout shown at t=0, the same layout at t=300000 is reused and
        // at t=600000 is rebuilt. A non-empty lastSha1 means homescreenAdapter was already set.
        if(!TextUtils.isEmpty(mySha1) && !TextUtils.isEmpty(this.lastSha1) && (this.lastSha1.equals(mySha1)) && (this.recyclerView.getAdapter() == this.homescreenAdapter) && ((ModularHomescreenFragment.forceHomescreenLayoutTime <= 0) || (this.lastDisplayTime+ModularHomescreenFragment.forceHomescreenLayoutTime > System.currentTimeMillis()))) {
            // no change in home screen sha1, just revert to current viewholders, don't re-render everything.
            this.homescreenAdapter.notifyItemRangeChanged(0, this.homescreenAdapter.getItemCount());
            this.lastSha1 = mySha1;
            return;
        }
        // do rest of initialisation
        this.homescreenAdapter = this.homescreenActivity.getHomescreenAdapter(layout.getModules(), this, this.dataBaseUrl, this.moduleSpinnerValue, this.animationId);
        layoutManager.setSpanSizeLookup(homescreenAdapter.getSpanSizeLookup());
        recyclerView.setAdapter(homescreenAdapter);
        // Drop the previous spacing decoration so repeated rebuilds don't stack spacing.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = new SectionSpacingDecoration(layout.getSectionSpacing());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setBackgroundColor(layout.getBackgroundColour());
        spinnerContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Set only on a full rebuild, so the interval counts from the last rebuild, not the last
        // reuse.
        this.lastDisplayTime = System.currentTimeMillis();
        this.lastSha1 = mySha1;
    }

    public static class MarginItemDecoration extends RecyclerView.ItemDecoration {
        public MarginItemDecoration() {}

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition == RecyclerView.NO_POSITION)
                return;
            // Assumes the list's adapter is a HomescreenAdapter.
            HomescreenLayout.HomescreenModule module = ((HomescreenAdapter)parent.getAdapter()).getItem(childPosition);
            if (module == null)
                return;
            // Margins are a percentage of the list width. The width is divided by 100 in integers
            // and the doubled getter value is halved. For width 1080 and leftMargin 5: 1080/100 =
            // 10, and 10 * 10 / 2 = 50 px.
            outRect.left = (int)((float)(parent.getWidth() / 100) * module.getLeftMargin()/2f);
            outRect.right = (int)((float)(parent.getWidth() / 100) * module.getRightMargin()/2f);
        }
    }

}
