/*
 * Builds a dialog that lets the user choose tracks for an ExoPlayer DefaultTrackSelector and
 * writes the choice back when save is pressed. createForTrackSelector reads the selector's current
 * mapped track info and parameters. init then creates one TrackSelectionViewFragment per
 * qualifying renderer, storing it in mTabFragments by renderer index and adding its track type to
 * mTabTrackTypes in the same order. FragmentAdapter pages over those fragments, and each fragment
 * records the user's changes through onTrackSelectionChanged. The save button runs the click
 * listener, which reads the choices back through getIsDisabled and getOverrides before the dialog
 * is dismissed.
 */
package com.quaravex.nitro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class TrackSelectionDialog extends DialogFragment {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set by init and called by the save button with BUTTON_POSITIVE; onCreateView calls it
     * without a null check, so init must have run before the view is shown.
     */
    private DialogInterface.OnClickListener mOnClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Keyed by renderer index. SparseArray keeps its keys ascending, so valueAt(position) walks
     * the tabs in renderer order, which is the same order init fills mTabTrackTypes.
     */
    private final SparseArray<TrackSelectionViewFragment> mTabFragments = new SparseArray<>();
    /**
     * Track type per tab position, kept parallel to the value order of mTabFragments so that
     * getPageTitle labels each tab with its own type.
     */
    private final ArrayList<Integer> mTabTrackTypes = new ArrayList<>();

    /**
     * Returns null while the selector has no mapped track info yet. The save handler builds on the
     * parameters snapshot taken here, not on whatever the selector holds when save is pressed.
     */
    @Nullable
    public static TrackSelectionDialog createForTrackSelector(@NonNull DefaultTrackSelector trackSelector,
            @Nullable DialogInterface.OnDismissListener onDismissListener) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return null;
        }
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        // Applies the chosen selections to the track selector when the save button is pressed.
        trackSelectionDialog.init(mappedTrackInfo, parameters, (dialog, which) -> {
            DefaultTrackSelector.ParametersBuilder builder = parameters.buildUpon();
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                // Renderers without a tab are skipped, so their overrides and disabled state stay
                // as they are.
                if (trackSelectionDialog.mTabFragments.get(i) == null) {
                    continue;
                }
                // Clearing every override for the renderer first leaves only the choice made in
                // the dialog; the disabled flag comes from the renderer's tab.
                builder.clearSelectionOverrides(i).setRendererDisabled(i, trackSelectionDialog.getIsDisabled(i));
                List<SelectionOverride> overrides = trackSelectionDialog.getOverrides(i);
                if (!overrides.isEmpty()) {
                    // Only the first override is applied; the tab views are set up with multiple
                    // overrides turned off.
                    builder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), overrides.get(0));
                }
            }
            // Passing the builder applies every renderer's changes in one setParameters call.
            trackSelector.setParameters(builder);
        }, onDismissListener);
        return trackSelectionDialog;
    }

    /**
     * Stores the listeners and builds the tabs. A renderer gets a tab only if showTabForRenderer
     * passes and its type is audio. Each fragment starts from the renderer's current disabled flag
     * and override, which is null when none is set. Example: renderers [video, audio, text] with
     * audio at index 1 yield mTabFragments {1 -> fragment} and mTabTrackTypes [audio].
     */
    private void init(MappedTrackInfo mappedTrackInfo, DefaultTrackSelector.Parameters parameters,
            DialogInterface.OnClickListener onClickListener, DialogInterface.OnDismissListener onDismissListener) {
        this.mOnClickListener = onClickListener;
        this.mOnDismissListener = onDismissListener;
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (showTabForRenderer(mappedTrackInfo, i)) {
                int rendererType = mappedTrackInfo.getRendererType(i);
                if (rendererType == C.TRACK_TYPE_AUDIO) {
                    TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                    TrackSelectionViewFragment trackSelectionViewFragment = new TrackSelectionViewFragment();
                    trackSelectionViewFragment.init(mappedTrackInfo, i, parameters.getRendererDisabled(i),
                            parameters.getSelectionOverride(i, trackGroupArray));
                    this.mTabFragments.put(i, trackSelectionViewFragment);
                    this.mTabTrackTypes.add(rendererType);
                }
            }
        }
    }

    /**
     * A renderer with no track groups never gets a tab; otherwise the result depends only on its
     * type.
     */
    private static boolean showTabForRenderer(@NonNull MappedTrackInfo mappedTrackInfo, int rendererIndex) {
        if (mappedTrackInfo.getTrackGroups(rendererIndex).length == 0) {
            return false;
        }
        return isSupportedTrackType(mappedTrackInfo.getRendererType(rendererIndex));
    }

    private static boolean isSupportedTrackType(int trackType) {
        return trackType == C.TRACK_TYPE_VIDEO ||
                trackType == C.TRACK_TYPE_AUDIO ||
                trackType == C.TRACK_TYPE_TEXT;
    }

    /**
     * False while the selector has no mapped track info.
     */
    public static boolean willHaveContent(@NonNull DefaultTrackSelector trackSelector) {
        MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        return mappedTrackInfo != null && willHaveContent(mappedTrackInfo);
    }

    /**
     * Stops at the first renderer that passes showTabForRenderer; with zero renderers it returns
     * false.
     */
    public static boolean willHaveContent(@NonNull MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            if (showTabForRenderer(mappedTrackInfo, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retaining the instance keeps the listeners and tab fragments across configuration changes,
     * because none of them is written to a Bundle.
     */
    public TrackSelectionDialog() {
        setRetainInstance(true);
    }

    public static TrackSelectionDialog createForMappedTrackInfoAndParameters(
            int titleId,
            MappedTrackInfo mappedTrackInfo,
            DefaultTrackSelector.Parameters parameters,
            boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog trackSelectionDialog = new TrackSelectionDialog();
        trackSelectionDialog.init(titleId, mappedTrackInfo, parameters, allowAdaptiveSelections, allowMultipleOverrides,
                onClickListener, onDismissListener);
        return trackSelectionDialog;
    }

    /**
     * A renderer without a tab reports false rather than failing.
     */
    public boolean getIsDisabled(int rendererIndex) {
        TrackSelectionViewFragment trackSelectionViewFragment = this.mTabFragments.get(rendererIndex);
        return trackSelectionViewFragment != null && trackSelectionViewFragment.mIsDisabled;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public List<SelectionOverride> getOverrides(int rendererIndex) {
        TrackSelectionViewFragment trackSelectionViewFragment = this.mTabFragments.get(rendererIndex);
        return trackSelectionViewFragment == null ? Collections.emptyList() : trackSelectionViewFragment.mOverrides;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The no-title style and overlay theme are set only above API 23; getTheme then passes
        // that theme to the dialog.
        if (Build.VERSION.SDK_INT > 23) {
            setStyle(STYLE_NO_TITLE, R.style.TrackSelectionDialogThemeOverlay);
        }
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            Rect displayBounds = new Rect();
            // Measures the visible display frame so the dialog can take 40% of its width; a
            // 1920-pixel frame gives 768 pixels, and the height wraps the content.
            window.getDecorView()
                    .getWindowVisibleDisplayFrame(displayBounds);
            window.setLayout((int) (displayBounds.width() * .4), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background keeps the default window background from showing
            // around the layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup,
            @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.track_selection_dialog, viewGroup, false);
        TextView tvTitle = rootView.findViewById(R.id.track_selection_dialog_view_title);
        TabLayout tabLayout = rootView.findViewById(R.id.track_selection_dialog_tab_layout);
        ViewPager viewPager = rootView.findViewById(R.id.track_selection_dialog_view_pager);
        Button btnSave = rootView.findViewById(R.id.track_selection_dialog_save_button);
        // The child fragment manager hosts the tab fragments inside this dialog;
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // With zero or one tab there is nothing to switch between, so the tab strip is hidden.
        tabLayout.setVisibility(mTabFragments.size() <= 1 ? View.GONE : View.VISIBLE);
        NitroApplication instance = NitroApplication.getInstance();
        // Title and button text come from the app's localization manager instead of plain resource
        // lookups.
        tvTitle.setText(instance.getLocalizationManager()
                .getTranslatedStringById(R.string.track_selection_dialog_view_title));
        btnSave.setText(instance.getLocalizationManager()
                .getTranslatedStringById(R.string.track_selection_dialog_save_button));
        btnSave.setOnClickListener(view -> {
            // The listener runs before dismiss so it reads the fragments' selections while the
            // dialog still holds them.
            mOnClickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        // The framework's dismiss handling runs first, then the optional caller listener.
        super.onDismiss(dialogInterface);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialogInterface);
        }
    }

    /**
     * Throws for any type other than video, audio or text; tabs are created only for audio, so
     * getPageTitle never reaches the default case.
     */
    private static String getTrackTypeString(@NonNull Resources resources,
            int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                return resources.getString(R.string.exo_track_selection_title_video);
            case C.TRACK_TYPE_AUDIO:
                return resources.getString(R.string.exo_track_selection_title_audio);
            case C.TRACK_TYPE_TEXT:
                return resources.getString(R.string.exo_track_selection_title_text);
            default:
                throw new IllegalArgumentException();
        }
    }

    private void init(int titleId, MappedTrackInfo mappedTrackInfo,
            DefaultTrackSelector.Parameters parameters, boolean allowAdaptiveSelections,
            boolean allowMultipleOverrides, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnDismissListener onDismissListener) {
    }

    public final class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(@NonNull FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position follows SparseArray order, not the renderer index: a single audio tab at
            // renderer 1 is position 0.
            return mTabFragments.valueAt(position);
        }

        @Override
        public int getCount() {
            return mTabFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same position in mTabTrackTypes, which init filled in ascending renderer
            // order.
            return getTrackTypeString(getResources(), mTabTrackTypes.get(position));
        }
    }

    /**
     * Holds one renderer's selection state. init seeds it, onCreateView hands it to a
     * TrackSelectionView, and the view's callback overwrites it. The dialog reads mIsDisabled and
     * mOverrides directly, and retaining the instance keeps that state across recreation.
     */
    public static final class TrackSelectionViewFragment extends Fragment
            implements TrackSelectionView.TrackSelectionListener {
        public static final int DEFAULT_INDEX = 0;
        public boolean mIsDisabled;
        private MappedTrackInfo mMappedTrackInfo;
        public List<SelectionOverride> mOverrides;
        private int mRendererIndex;

        public TrackSelectionViewFragment() {
            setRetainInstance(true);
        }

        @SuppressWarnings("unchecked")
        public void init(MappedTrackInfo mappedTrackInfo, int rendererIndex, boolean initialIsDisabled,
                SelectionOverride initialOverride) {
            this.mMappedTrackInfo = mappedTrackInfo;
            this.mRendererIndex = rendererIndex;
            this.mIsDisabled = initialIsDisabled;
            // A null override becomes an empty list, so mOverrides is never null after init.
            this.mOverrides = initialOverride == null ? Collections.emptyList() :
                    Collections.singletonList(initialOverride);
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.track_selection_tab, container, false);
            TrackSelectionView trackSelectionView = rootView.findViewById(R.id.track_selection_view);
            // The disable option is hidden and only one override is allowed, with adaptive
            // selections permitted inside that override.
            trackSelectionView.setShowDisableOption(false);
            trackSelectionView.setAllowMultipleOverrides(false);
            trackSelectionView.setAllowAdaptiveSelections(true);
            // Tracks are named by their language's display name in the default locale, e.g. "en"
            // gives "English" on an English device; a track with no language gets an empty name.
            trackSelectionView.setTrackNameProvider(format -> format.language == null ? ""
                    : new Locale(format.language).getDisplayLanguage());
            trackSelectionView.init(mMappedTrackInfo, mRendererIndex, mIsDisabled, mOverrides, null, this);
            return rootView;
        }

        @Override
        public void onTrackSelectionChanged(boolean isDisabled, @NonNull List<SelectionOverride> overrides) {
            // Called on every change in the view; the dialog reads these fields only when save is
            // pressed.
            this.mIsDisabled = isDisabled;
            this.mOverrides = overrides;
        }
    }
}
