/*
 * Shows one category's subcategories as an expandable list, under a header with the parent title,
 * both read from arguments set by CategoriesFragment. Tapping the header pops the back stack back
 * to the category list. Tapping a group sends its link through BroadcastUtil. Expanding a group
 * collapses every other group.
 */
package ro.ralnora.elefantmobile.controller.drawer;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.List;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.domain.Category;
import ro.ralnora.elefantmobile.ui.adapter.SubCategoryAdapter;
import ro.ralnora.elefantmobile.util.BroadcastUtil;
import ro.ralnora.elefantmobile.util.FragmentUtils;

public class SubCategoriesFragment extends Fragment {

    public static final String TAG = "SubCategoriesFragment";

    private ExpandableListView subCatExpListView;
    private TextView title;
    private View header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer_subcategories, container, false);
        title = v.findViewById(R.id.subcat_header_title_tv);
        subCatExpListView = v.findViewById(R.id.subcat_expandable_list);
        header = v.findViewById(R.id.subcat_header_container);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must hold the "key" list and "title" string set by CategoriesFragment.
        List<Category> subcategories = (List<Category>) getArguments().getSerializable("key");

        title.setText(getArguments().getString("title"));
        SubCategoryAdapter adapter = new SubCategoryAdapter(getActivity(), subcategories);
        subCatExpListView.setAdapter(adapter);
        // A transparent child divider hides lines between child rows.
        subCatExpListView.setChildDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), android.R.color.transparent)));

        // Popping returns to the CategoriesFragment that was hidden when this page was added.
        header.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());

        subCatExpListView.setOnGroupClickListener((expandableListView, view, i, l) -> {
            Category category = subcategories.get(i);
            BroadcastUtil.sendLink(getActivity(), category.getLink());
            // Returning false lets the list still expand or collapse the group after its link is
            // sent.
            return false;
        });
        // Collapsing every other group keeps one group open at a time; e.g. expanding group 2 of 4
        // collapses 0, 1 and 3.
        subCatExpListView.setOnGroupExpandListener(i -> {
            int count = adapter.getGroupCount();
            for (int j = 0; j < count; j++) {
                if (j != i) {
                    subCatExpListView.collapseGroup(j);
                }
            }
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Same rule as CategoriesFragment: the shared flag makes transitions instant.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
