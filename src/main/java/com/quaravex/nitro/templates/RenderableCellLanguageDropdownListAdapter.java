package com.quaravex.nitro.templates;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.NitroApplication;

import de.o2.android.app.games.R;

import java.util.ArrayList;

/**
 * Adapter class for the RenderableCellLanguageDropdownList class view items
 */
public class RenderableCellLanguageDropdownListAdapter extends BaseAdapter {
    /**
     * Identifier of a drop down view
     */
    private static final int TYPE_IN_DROPDOWN = 1;

    /**
     * Identifier of a drop down selection view
     */
    private static final int TYPE_SHOWN_SELECTION = 0;

    /**
     * Display names of the languages
     */
    private ArrayList<String> mLanguagesList;

    /**
     * Codes of the languages
     */
    private ArrayList<String> mLanguageCodes;

    /**
     * layout inflater reference to be able to inflate the xml layout
     */
    private LayoutInflater mInflater;

    /**
     * Selection item position
     */
    private int mSelectedItemPosition;

    /**
     * Selection view item
     */
    private View mSelectedItemView;

    /**
     * @param languagesList display names of the languages
     * @param languageCodes codes of the languages, in the same order as the names
     */
    public RenderableCellLanguageDropdownListAdapter(ArrayList<String> languagesList, ArrayList<String> languageCodes) {
        mLanguagesList = languagesList;
        mLanguageCodes = languageCodes;

        // The inflater is bound to the activity that is current when the adapter is built.
        mInflater = LayoutInflater.from(NitroApplication.getCurrentActivity());
    }

    @Override
    public int getCount() {
        // The count follows the names list, so the codes list must be at least as long.
        return mLanguagesList.size();
    }

    /**
     * @return Object languageCodes Objects
     */
    @Override
    public Object getItem(int position) {
        return mLanguageCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * @return inflated and configured view for the selected position index
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner view never shows the check mark.
        return makeView(position, convertView, parent, TYPE_SHOWN_SELECTION);
    }

    /**
     * Returns the view of an item in the opened drop down list
     *
     * @return inflated and configured view for the selected position index
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return makeView(position, convertView, parent, TYPE_IN_DROPDOWN);
    }

    /**
     * @param position    The index of the item
     * @param convertView The old view to reuse, if possible
     * @param parent      The parent view group
     * @param type        TYPE_IN_DROPDOWN and TYPE_SHOWN_SELECTION
     * @return inflated and configured view
     */
    private View makeView(int position, View convertView, ViewGroup parent, int type) {
        ViewHolder holder;

        // Recycled views reuse the holder stored in their tag instead of looking up children
        // again.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            convertView = mInflater.inflate(R.layout.dropdown_list_item, parent, false);
            holder = new ViewHolder();
            holder.rootLayout = (ConstraintLayout) convertView.findViewById(R.id.rootLayout);
            holder.textItem = (TextView) convertView.findViewById(R.id.item_text);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.check_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bind the data
        holder.textItem.setText(mLanguagesList.get(position));

        // In the open list, the row at the selected position shows the check mark. It is also
        // remembered as the selected view so the container can clear it on the next selection.
        if (type == TYPE_IN_DROPDOWN && mSelectedItemPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            setSelectedItemView(convertView);
        } else if (type == TYPE_IN_DROPDOWN) {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    private void setSelectedItemView(View mSelectedItemView) {
        this.mSelectedItemView = mSelectedItemView;
    }

    /**
     * @return selection item view
     */
    public View getSelectedItemView() {
        return mSelectedItemView;
    }

    public void setSelectedItemPosition(int mSelectedItemPosition) {
        this.mSelectedItemPosition = mSelectedItemPosition;
    }

    /**
     * View holder pattern
     */
    public static class ViewHolder {
        ConstraintLayout rootLayout;
        TextView textItem;
        ImageView checkIcon;
    }

}
