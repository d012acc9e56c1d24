/*
 * Configures an appcompat SearchView once its layout is inflated. It is expanded by default and
 * gets a localized hint and the Activity's searchable info. Its underline, text, hint and close
 * icon colors are restyled, and the text field takes focus. Each focus change of the text field is
 * posted on the default EventBus as a "keyboard_dismiss" NitroEvent carrying hasFocus. The
 * one-argument constructor registers the view as a subscriber through Utils, and detaching
 * unregisters it.
 */
package com.quaravex.nitro.templates;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import de.o2.android.app.games.R;

import org.greenrobot.eventbus.EventBus;

public class CustomSearchView extends SearchView {

    public CustomSearchView(Context context) {
        super(context);

        Utils.registerSubscriber(this);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Pairs with the registration made in the one-argument constructor.
        Utils.unregisterSubscriber(this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.setIconifiedByDefault(false);
        this.setQueryHint(LocalizationManager.getInstance().getTranslatedStringById(R.string.search_hint));

        SearchManager searchManager = (SearchManager) this.getContext().getSystemService(Context.SEARCH_SERVICE);

        if (null != searchManager) {
            // Assumes the context is an Activity; any other context makes this cast throw
            // ClassCastException. The step is skipped when the search service is unavailable.
            this.setSearchableInfo(searchManager.getSearchableInfo(((Activity) this.getContext()).getComponentName()));
        }

        // Looks up the SearchView's inner plate, text field and close button by id to restyle
        // them.
        View searchPlate =  this.findViewById(R.id.search_plate);
        searchPlate.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.search_view_underline));

        SearchView.SearchAutoComplete searchEditText =
                this.findViewById(R.id.search_src_text);

        searchEditText.setFocusable(true);
        searchEditText.requestFocus();

        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.search_hint_color));
        searchEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.search_text_color));

        ImageView closeButtonImage = this.findViewById(R.id.search_close_btn);
        closeButtonImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.search_hint_color),
                PorterDuff.Mode.SRC_ATOP);

        searchEditText.setDropDownBackgroundResource(R.color.search_suggestions_item_background);

        // Posts on every focus change, both gaining and losing, so subscribers must read the
        // Boolean to tell which.
        searchEditText.setOnFocusChangeListener((v, hasFocus)
                -> EventBus.getDefault().post(new NitroEvent("keyboard_dismiss", Boolean.valueOf(hasFocus))));
    }

}
