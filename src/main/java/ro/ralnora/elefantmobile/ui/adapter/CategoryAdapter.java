/*
 * Lists categories by name in a RecyclerView and reports each tap as a position, which the
 * listener can turn back into a Category with getItemAt. The adapter uses the caller's list object
 * itself, not a copy. Changes the caller makes to that list are therefore seen on the next bind or
 * count, once the adapter has been notified.
 */
package ro.ralnora.elefantmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.domain.Category;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final List<Category> categoryList;
    private final LayoutInflater layoutInflater;
    private ClickListener clickListener;

    public void setClickListener(final ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CategoryAdapter(final Context context, final List<Category> categoryList) {
        // A null list is replaced by a new empty one; otherwise the same list object is kept.
        this.categoryList = categoryList == null ? new ArrayList<>() : categoryList;
        // Created once from the context and reused for every row.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = layoutInflater.inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        holder.categoryNameTv.setText(categoryList.get(position).getText());
        // The listener gets the position this row was bound with, and is only called when a
        // listener has been set.
        holder.parent.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
     */
    public Category getItemAt(final int position) {
        return categoryList.get(position);
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView categoryNameTv;
        private final View parent;

        public CategoryViewHolder(final View itemView) {
            super(itemView);
            this.parent = itemView;
            // Makes the whole row clickable so that it responds to the listener set in
            // onBindViewHolder.
            this.parent.setClickable(true);
            categoryNameTv = itemView.findViewById(R.id.category_name_tv);
        }
    }

    public interface ClickListener {

        /**
         * Fires the action defined for the item at the given position.
         *
         * @param position the position of the data item
         */
        void onClick(final int position);
    }
}
