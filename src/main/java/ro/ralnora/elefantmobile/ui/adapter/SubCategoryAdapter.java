package ro.ralnora.elefantmobile.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.domain.Category;

/**
 * Presents a flat list of categories through an expandable-list adapter. Each category is a group
 * and no group has children, so nothing ever expands. Group rows show the category name, in bold
 * when the category's bold flag is set, and the group icon is hidden. The adapter uses the
 * caller's list object directly, or an empty list when given null.
 */
public class SubCategoryAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<Category> subCategoryList;

    public SubCategoryAdapter(final Context mContext, final List<Category> subCategories) {
        this.mContext = mContext;
        this.subCategoryList = subCategories == null ? new ArrayList<>() : subCategories;
    }

    @Override
    public int getGroupCount() {
        return subCategoryList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always zero, so no group has rows beneath it; getChild and getChildView only give
        // placeholders.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subCategoryList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds reports false, so an id does not follow a
        // category when the list changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no row view is recycled.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sub_cat_parent_item, parent, false);
        ImageView imageViewParent = convertView.findViewById(R.id.sub_cat_parent_group_iv);
        // Hides the group indicator image, since groups have no children to expand.
        imageViewParent.setVisibility(View.GONE);

        TextView textViewParent = convertView.findViewById(R.id.sub_cat_parent_name_tv);

        final Category baseCategory = subCategoryList.get(groupPosition);
        textViewParent.setText(baseCategory.getText());

        // A null typeface with a style makes the TextView use the default typeface in that style,
        // bold or normal.
        textViewParent.setTypeface(null, baseCategory.isBold() ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Gives an empty inflated row that only serves as a placeholder, since every group has
        // zero children.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.sub_cat_child_item, parent, false);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
