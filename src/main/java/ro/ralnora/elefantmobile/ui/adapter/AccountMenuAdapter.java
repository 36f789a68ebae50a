/*
 * Shows account menu items in a RecyclerView, one row per item with an icon and a text. A tap
 * hands the item's link to one optional listener. The adapter keeps its own list: the constructor
 * copies the caller's items into it, and swap replaces them all. Later changes to the caller's
 * list therefore do not reach the adapter until swap is called.
 */
package ro.ralnora.elefantmobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.domain.AccountMenuItem;

public class AccountMenuAdapter extends RecyclerView.Adapter<AccountMenuAdapter.MenuItemHolder> {

    /**
     * Final and owned by the adapter; swap clears and refills this same list instead of assigning
     * a new one.
     */
    private final List<AccountMenuItem> accountMenuItems;
    private final Context mContext;
    private ClickListener clickListener;

    public AccountMenuAdapter(Context context, List<AccountMenuItem> accountMenuItems) {
        mContext = context;
        this.accountMenuItems = new ArrayList<>();
        // A null list gives an empty menu.
        if (accountMenuItems != null) {
            this.accountMenuItems.addAll(accountMenuItems);
        }
    }

    @Override
    public MenuItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return new MenuItemHolder(
                layoutInflater.inflate(R.layout.drawer_account_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuItemHolder holder, int position) {
        final AccountMenuItem accountMenuItem = accountMenuItems.get(position);
        holder.textTv.setText(accountMenuItem.getText());
        holder.iconIv.setImageResource(accountMenuItem.getImageResId());
        // The listener is read when the row is tapped, not when it is bound, so a listener set
        // after binding still takes effect; with no listener set, taps do nothing.
        holder.parent.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(accountMenuItem.getLink());
            }
        });
    }

    @Override
    public int getItemCount() {
        return accountMenuItems.size();
    }

    /**
     * Unlike the constructor, this does not accept null: clear empties the menu first, and then
     * addAll throws a NullPointerException.
     */
    public void swap(List<AccountMenuItem> accountMenuItems) {
        this.accountMenuItems.clear();
        this.accountMenuItems.addAll(accountMenuItems);
        // Redraws every row, because no finer detail about what changed is passed on.
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {

        /**
         * Fires the action defined for the item at the given position.
         *
         * @param link the action to be executed
         */
        void onClick(final String link);
    }

    /**
     * Caches the row's views; parent is the whole row and carries the click listener.
     */
    protected static class MenuItemHolder extends RecyclerView.ViewHolder {

        private final ImageView iconIv;
        private final TextView textTv;
        private final View parent;

        public MenuItemHolder(View itemView) {
            super(itemView);
            parent = itemView;
            iconIv = itemView.findViewById(R.id.account_item_icon);
            textTv = itemView.findViewById(R.id.account_item_text);
        }
    }
}
