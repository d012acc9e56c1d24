/*
 * Walks the user through a list of tutorial pages in a dialog. Each page is a map with the keys
 * viewTag, xPosition, yPosition, ImageResource, textResource, gravity and an optional extraParam.
 * The list arrives through the arguments bundle (newInstance, then onCreate). onCreateDialog
 * builds the close, previous and next buttons and a RelativeLayout content area, and
 * onActivityCreated renders page 0. Rendering a page places a bubble image centred on the page's
 * coordinates, anchors a localized tooltip to it and records every page's viewTag as displayed.
 * The paging buttons move mCurrentTutorialPagePosition and re-render, and the previous bubble and
 * tooltip are removed before the new ones are added.
 */
package com.quaravex.nitro.tutorial;

import ac.ArrowDrawable;
import ac.ShowTooltipRunnable;
import ac.Tooltip;
import ac.TooltipCompat;
import ac.TooltipUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.LocalizationManager;

import de.o2.android.app.games.R;

import java.util.ArrayList;
import java.util.HashMap;


public class TutorialDialogFragment extends DialogFragment {
    public static final String PARAM_TUTORIAL_ELEMENTS = "tutorialElements";

    private ImageButton mCloseButton;

    private RelativeLayout mTutorialContentView;

    private ImageButton mNextButton;

    private ImageButton mPreviousButton;
    /**
     * Bubble image of the current page and the anchor for its tooltip; getBubbleAnchorView removes
     * it from the content view when the page changes.
     */
    private View mBubbleAnchorView;

    /**
     * Index into mTutorialsElements. The paging handlers change it without a range check; it stays
     * in range only because setUpTutorialPageIndicators hides previous on the first page and next
     * on the last.
     */
    private int mCurrentTutorialPagePosition = 0;
    /**
     * Tooltip of the current page, kept so the next call to getBubbleAnchorView can dismiss its
     * popup.
     */
    private Tooltip mTooltip;
    /**
     * Stays null when newInstance received no list; both showTutorial overloads then return
     * without rendering anything.
     */
    private ArrayList<HashMap<String, Object>> mTutorialsElements;

    /**
     * Shared by the close button and the dialog's back-press override.
     */
    private void closeTutorial() {
        getDialog().dismiss();
    }

    /**
     * Steps back one page and re-renders it, which also publishes the analytics event for the new
     * index.
     */
    private void handlePreviousClick(View sender) {
        --mCurrentTutorialPagePosition;
        showTutorial(mCurrentTutorialPagePosition);
    }

    private void handleCloseClick(View sender) {
        closeTutorial();
    }

    private void handleNextClick(View sender) {
        ++mCurrentTutorialPagePosition;
        showTutorial(mCurrentTutorialPagePosition);
    }

    /**
     * A null list leaves the key out of the bundle, so onCreate reads null and no page is ever
     * drawn.
     */
    public static TutorialDialogFragment newInstance(ArrayList<HashMap<String, Object>> tutorialElements) {
        TutorialDialogFragment dialogFragment = new TutorialDialogFragment();
        Bundle args = new Bundle();
        if (tutorialElements != null)
            args.putSerializable(PARAM_TUTORIAL_ELEMENTS, tutorialElements);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Throws IndexOutOfBoundsException if position is outside the list. The analytics event is
     * published only after the page has rendered.
     */
    private void showTutorial(int position) {
        if (mTutorialsElements == null) return;
        showTutorial(mTutorialsElements.get(position));
        AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getTutorialScreenNumberEvent(position));
    }

    /**
     * Close is always visible. Previous and next are first reset to GONE, so a flag that is false
     * hides its button even if it was showing before.
     */
    private void showTutorialButtonsIndicators(boolean showPrevious, boolean showNext) {
        mCloseButton.setVisibility(View.VISIBLE);
        mPreviousButton.setVisibility(View.GONE);
        mNextButton.setVisibility(View.GONE);
        if (showPrevious)
            mPreviousButton.setVisibility(View.VISIBLE);
        if (showNext)
            mNextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every page render and marks all pages, not only the current one.
     * TutorialManager.isTutorialShownBefore then skips every one of them once the first page has
     * appeared.
     */
    private void updateTutorialDisplayStatus() {
        if (mTutorialsElements != null && !mTutorialsElements.isEmpty()) {
            for (HashMap<String, Object> tutorialsElement : mTutorialsElements) {
                String viewTag = (String) tutorialsElement.get("viewTag");
                TutorialManager.getInstance().saveTutorialIdIsDisplayed(viewTag);
            }
        }
    }

    /**
     * Resolves the drawable by resource name, removes the previous bubble and dismisses its
     * tooltip popup, then builds an ImageView positioned so the drawable's centre falls on
     * (xPosition, yPosition). The caller must add the returned view to mTutorialContentView.
     */
    public View getBubbleAnchorView(int xPosition, int yPosition, String ImageResourceName) {
        final Context context = getActivity();

        int drawableRes = TutorialManager.getDrawableResourceIdByStringName(getActivity(), ImageResourceName);
        Drawable mBubbleDrawable = ContextCompat.getDrawable(getActivity(), drawableRes);

        if (mBubbleAnchorView != null) {
            mTutorialContentView.removeView(mBubbleAnchorView);
            // Dismiss the tooltip of the previous page
            if (mTooltip != null && !mTooltip.dismissed) {
                mTooltip.dismissed = true;
                PopupWindow popupWindow = mTooltip.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        }

        ImageView bubbleImageView = new ImageView(context);
        bubbleImageView.setImageDrawable(mBubbleDrawable);
        bubbleImageView.setBackgroundColor(Color.TRANSPARENT);
        bubbleImageView.setAdjustViewBounds(true);
        bubbleImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For example, x = 300 with an intrinsic width of 80 gives a start margin of 260. Likewise
        // y = 500 with a height of 60 gives a top margin of 470.
        vlp.setMarginStart(xPosition - mBubbleDrawable.getIntrinsicWidth() / 2);
        vlp.topMargin = yPosition - mBubbleDrawable.getIntrinsicHeight() / 2;

        bubbleImageView.setLayoutParams(vlp);
        mBubbleAnchorView = bubbleImageView;
        return mBubbleAnchorView;
    }

    /**
     * By this point onCreateDialog has filled the button and content-view fields and getActivity()
     * is available, and page rendering needs both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTutorial(mCurrentTutorialPagePosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The cast is unchecked. Any other type stored under the key fails here with
     * ClassCastException.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTutorialsElements = (ArrayList<HashMap<String, Object>>) getArguments().getSerializable(PARAM_TUTORIAL_ELEMENTS);
        }
    }

    /**
     * Inflates the tutorial layout, wires the buttons and wraps the view in an AppCompatDialog
     * styled with tutorial_dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View tutorialsView = inflater.inflate(R.layout.fragment_tutorials, null, false);

        mPreviousButton = (ImageButton) tutorialsView.findViewById(R.id.tutorial_previous_button);
        mPreviousButton.setOnClickListener(this::handlePreviousClick);

        mCloseButton = (ImageButton) tutorialsView.findViewById(R.id.tutorial_close_button);
        mCloseButton.setOnClickListener(this::handleCloseClick);

        mNextButton = (ImageButton) tutorialsView.findViewById(R.id.tutorial_next_button);
        // The next listener is attached only when the list has at least two pages at creation
        // time. With a single page, the next button never gets a handler.
        if (mTutorialsElements != null && (mCurrentTutorialPagePosition + 1) < mTutorialsElements.size())
            mNextButton.setOnClickListener(this::handleNextClick);

        mTutorialContentView = (RelativeLayout) tutorialsView.findViewById(R.id.tutorial_content);


        // Pressing back dismisses the dialog through closeTutorial instead of the default dialog
        // handling.
        Dialog mDialog = new AppCompatDialog((Context) this.getActivity(), R.style.tutorial_dialog) {
            @Override
            public void onBackPressed() {
                closeTutorial();
            }
        };

        tutorialsView.setFocusable(true);
        mDialog.setContentView(tutorialsView);
        return mDialog;
    }


    /**
     * Callers check that mTutorialsElements is non-null before calling. For 3 pages: position 0
     * shows next only, position 2 shows previous only and position 1 shows both. A single page, or
     * a position at or past the end, leaves only close.
     */
    public void setUpTutorialPageIndicators(int position) {

        if (mTutorialsElements.size() > 1 && position < mTutorialsElements.size()) {
            //First
            if (position == 0) {
                showTutorialButtonsIndicators(false, true);
            }
            //Last
            else if (position == (mTutorialsElements.size() - 1)) {
                showTutorialButtonsIndicators(true, false);
            }
            //Middle
            else {
                showTutorialButtonsIndicators(true, true);
            }
        } else {
            showTutorialButtonsIndicators(false, false);
        }

    }

    /**
     * xPosition and yPosition must be boxed Integers for the (int) casts. gravity is parsed from
     * its string form, so an Integer or a digit string both work. The bubble is created and added
     * before the tooltip builder reads mBubbleAnchorView.
     */
    public void showTutorial(HashMap<String, Object> tutorialElement) {
        if (mTutorialsElements == null) return;

        setUpTutorialPageIndicators(mCurrentTutorialPagePosition);

        View bubbleView = getBubbleAnchorView((int) tutorialElement.get("xPosition"), (int) tutorialElement.get("yPosition"), (String) tutorialElement.get("ImageResource"));

        // The bubble has to be in the view hierarchy before the tooltip is anchored to it.
        mTutorialContentView.addView(bubbleView);


        String text;
        // extraParam is the single argument to the translated format pattern. For example, a
        // pattern "%d items" with extraParam 3 gives "3 items".
        if (tutorialElement.containsKey("extraParam")) {
            String textStringFormat;
            textStringFormat = LocalizationManager.getInstance().getTranslatedStringById(TutorialManager.getStringResourceByName(getActivity(), (String) tutorialElement.get("textResource")));
            text = String.format(textStringFormat, tutorialElement.get("extraParam"));
        } else {
            text = LocalizationManager.getInstance().getTranslatedStringById(TutorialManager.getStringResourceByName(getActivity(), (String) tutorialElement.get("textResource")));
        }
        int gravityTip = Integer.parseInt(String.valueOf(tutorialElement.get("gravity")));

        final Context context = getActivity();
        Tooltip.Builder mBuilderTooltip = new Tooltip.Builder(context);
        mBuilderTooltip.anchorView = mBubbleAnchorView;
        mBuilderTooltip.text = text;
        mBuilderTooltip.gravity = gravityTip;
        mBuilderTooltip.textColor = ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_textColor);
        mBuilderTooltip.backgroundColor = ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_background);
        mBuilderTooltip.arrowColor = ContextCompat.getColor(getActivity(), R.color.tutorial_bubbleTip_background);
        // 10dp by 5dp arrow, converted to pixels for the device density.
        mBuilderTooltip.arrowWidth = (int) TooltipUtils.dpToPx(10f);
        mBuilderTooltip.arrowHeight = (int) TooltipUtils.dpToPx(5f);
        mBuilderTooltip.animated = false;
        mBuilderTooltip.clickToDismiss = false;
        mBuilderTooltip.maxWidth = context.getResources().getDimension(R.dimen.tutorial_bubbleTip_maxWidth);

        // Fill in the tooltip defaults for everything not set above
        if (mBuilderTooltip.anchorView == null) {
            throw new IllegalArgumentException("Anchor view not specified.");
        }
        // A colour of 0 counts as unset here, so only an unresolved or fully transparent colour
        // falls back to the tooltip library default.
        if (mBuilderTooltip.backgroundColor == 0) {
            mBuilderTooltip.backgroundColor = TooltipUtils.getColor(context, R.color.simpletooltip_background);
        }
        if (mBuilderTooltip.textColor == 0) {
            mBuilderTooltip.textColor = TooltipUtils.getColor(context, R.color.simpletooltip_text);
        }
        // When the builder has no content view, a TextView is created. It is styled through
        // TooltipCompat on API 23+ and through the deprecated two-argument setTextAppearance below
        // that, then given the bubble colours.
        if (mBuilderTooltip.contentView == null) {
            TextView textView = new TextView(context);
            if (Build.VERSION.SDK_INT >= 23) {
                TooltipCompat.setDefaultTextAppearance(textView);
            } else {
                textView.setTextAppearance(textView.getContext(), R.style.simpletooltip_default);
            }
            textView.setBackgroundColor(mBuilderTooltip.backgroundColor);
            textView.setTextColor(mBuilderTooltip.textColor);
            mBuilderTooltip.contentView = textView;
        }
        if (mBuilderTooltip.arrowColor == 0) {
            mBuilderTooltip.arrowColor = TooltipUtils.getColor(context, R.color.simpletooltip_arrow);
        }
        // Negative margin, padding, animation padding and overlay offset are treated as unset and
        // replaced with dimension resources.
        if (mBuilderTooltip.margin < 0.0F) {
            mBuilderTooltip.margin = context.getResources().getDimension(R.dimen.simpletooltip_margin);
        }
        if (mBuilderTooltip.padding < 0.0F) {
            mBuilderTooltip.padding = context.getResources().getDimension(R.dimen.simpletooltip_padding);
        }
        if (mBuilderTooltip.animationPadding < 0.0F) {
            mBuilderTooltip.animationPadding = context.getResources().getDimension(R.dimen.simpletooltip_animation_padding);
        }
        if (mBuilderTooltip.animationDuration == 0L) {
            mBuilderTooltip.animationDuration = context.getResources().getInteger(R.integer.simpletooltip_animation_duration);
        }
        // Derive the arrow direction from the gravity
        if (mBuilderTooltip.arrowDirection == 4) {
            int arrowDirection;
            // Mapping: START becomes 2, END 0, TOP 3, and BOTTOM or CENTER 1. Only these exact
            // constants match, so any other value, such as a combined gravity, throws.
            switch (mBuilderTooltip.gravity) {
                case Gravity.START:
                    arrowDirection = 2;
                    break;
                case Gravity.END:
                    arrowDirection = 0;
                    break;
                case Gravity.TOP:
                    arrowDirection = 3;
                    break;
                case Gravity.BOTTOM:
                case Gravity.CENTER:
                    arrowDirection = 1;
                    break;
                default:
                    throw new IllegalArgumentException("Gravity must have be CENTER, START, END, TOP or BOTTOM.");
            }
            mBuilderTooltip.arrowDirection = arrowDirection;
        }
        // The arrow drawable takes the final colour and direction, so both must be settled above
        // before this step.
        if (mBuilderTooltip.arrowDrawable == null) {
            mBuilderTooltip.arrowDrawable = new ArrowDrawable(mBuilderTooltip.arrowColor, mBuilderTooltip.arrowDirection);
        }
        if (mBuilderTooltip.arrowWidth == 0.0F) {
            mBuilderTooltip.arrowWidth = context.getResources().getDimension(R.dimen.simpletooltip_arrow_width);
        }
        if (mBuilderTooltip.arrowHeight == 0.0F) {
            mBuilderTooltip.arrowHeight = context.getResources().getDimension(R.dimen.simpletooltip_arrow_height);
        }
        if (mBuilderTooltip.overlayOffset < 0.0F) {
            mBuilderTooltip.overlayOffset = context.getResources().getDimension(R.dimen.simpletooltip_overlay_offset);
        }

        // A tooltip that reports dismissed straight after construction is rejected before any
        // listener is attached.
        mTooltip = new Tooltip(mBuilderTooltip);
        if (mTooltip.dismissed) {
            throw new IllegalArgumentException("Tooltip has ben dismissed.");
        }
        // The positioning and auto-dismiss layout listeners are registered before the show
        // runnable is posted to the root view. They are therefore in place when the popup's
        // content is laid out.
        mTooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mTooltip.locationLayoutListener);
        mTooltip.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(mTooltip.autoDismissLayoutListener);
        mTooltip.rootView.post(new ShowTooltipRunnable(mTooltip));

        updateTutorialDisplayStatus();
    }


}
