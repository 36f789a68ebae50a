/*
 * Shows the top-level category list in the start drawer, plus an environment picker hidden behind
 * repeated taps on the title. Categories come from the app-wide first-load data. A category
 * without subcategories sends its link through BroadcastUtil. One with subcategories pushes a
 * SubCategoriesFragment into the same container, hiding this fragment and recording the change on
 * the back stack. The picker rewrites the static Profile endpoints and restarts MainActivity so
 * the app reloads against the chosen host.
 */
package ro.ralnora.elefantmobile.controller.drawer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.controller.RalnoraApp;
import ro.ralnora.elefantmobile.controller.MainActivity;
import ro.ralnora.elefantmobile.domain.Category;
import ro.ralnora.elefantmobile.ui.adapter.CategoryAdapter;
import ro.ralnora.elefantmobile.util.BroadcastUtil;
import ro.ralnora.elefantmobile.util.FragmentUtils;
import ro.ralnora.elefantmobile.util.Profile;

public class CategoriesFragment extends Fragment {

    public static final String TAG = "CategoriesFragment";

    private RecyclerView navigationRecycler;

    private CategoryAdapter categoryAdapter;
    /**
     * Static, so the tap count survives across instances of this fragment.
     */
    private static int clickCounter = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.drawer_categories, container, false);

        navigationRecycler = v.findViewById(R.id.navigation_recyclerView);

        // Select URL environment
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] items = {"www.shop.example - Prod/Live RO", "pre-live.shop.example - Pre-prod/Pre-live RO", "edit.shop.example - Edit RO"};
        builder.setTitle("Select environment");
        builder.setItems(items, (dialog, which) -> {
            // The 'which' argument contains the index position
            // of the selected item
            MainActivity main = (MainActivity) getActivity();
            // The URL shown before switching is copied to the clipboard, so it can be pasted after
            // the restart on another environment.
            String currentUrl = main.getWebView().getUrl();
            // Save to clipboard
            ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("url", currentUrl);
            clipboard.setPrimaryClip(clip);
            // which is the tapped row: 0 live, 1 pre-live, 2 edit. Each sets website, endpoint and
            // hostname together.
            switch (which) {
                case 0:
                    Profile.WEBSITE = "https://www.shop.example";
                    Profile.ENDPOINT = "https://www.shop.example";
                    Profile.HOSTNAME = "www.shop.example";
                    break;
                case 1:
                    Profile.WEBSITE = "https://pre-live.shop.example";
                    Profile.ENDPOINT = "https://pre-live.shop.example";
                    Profile.HOSTNAME = "pre-live.shop.example";
                    break;
                case 2:
                    Profile.WEBSITE = "https://edit.shop.example";
                    Profile.ENDPOINT = "https://edit.shop.example";
                    Profile.HOSTNAME = "edit.shop.example";
                    break;
            }
            // A new MainActivity is started and this one finished so everything reloads from the
            // changed Profile values.
            Intent i = new Intent(getActivity(), MainActivity.class);
            startActivity(i);
            getActivity().finish();
        });

        // Hidden environment picker: opens after repeated taps on the title
        TextView t = v.findViewById(R.id.textView);
        Handler handler = new Handler(Looper.getMainLooper());
        // Starting from 5, taps 3, 4 and 5 each schedule a reset to 5 after 3 seconds. Tap 6 finds
        // the counter at 0 and shows the dialog. After showing, it resets to 5, then the decrement
        // leaves 4, so the next opening needs five quick taps.
        t.setOnClickListener(view -> {
            if (clickCounter < 1) {
                builder.show();
                clickCounter = 5;
            } else if (clickCounter < 4) {
                handler.postDelayed(() -> clickCounter = 5, 3000);
            }
            clickCounter--;
        });

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        navigationRecycler.setLayoutManager(layoutManager);
        initDrawerItems();
    }

    private void initDrawerItems() {
        // The list comes from first-load data held by RalnoraApp and must be loaded before this
        // runs.
        List<Category> navigation = RalnoraApp.getFirstLoadExtra().getNavigation();

        categoryAdapter = new CategoryAdapter(getActivity(), navigation);
        navigationRecycler.setAdapter(categoryAdapter);
        categoryAdapter.setClickListener(i -> {
            // The category is read from the app list and the adapter at the same index, so both
            // must hold the same order.
            Category category = RalnoraApp.getFirstLoadExtra().getNavigation().get(i);
            List<Category> subCat = category.getSubcategories();
            if (subCat == null || subCat.isEmpty()) {
                BroadcastUtil.sendLink(getActivity(), category.getLink());
                return;
            }

            // Category has subCategories
            SubCategoriesFragment fragment = new SubCategoriesFragment();
            Bundle args = new Bundle();
            // The subcategory list is passed as Serializable under "key" and the title under
            // "title"; SubCategoriesFragment reads both keys back.
            args.putSerializable("key", (Serializable) categoryAdapter.getItemAt(i).getSubcategories());
            args.putString("title", categoryAdapter.getItemAt(i).getText());
            fragment.setArguments(args);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Enter, exit, pop-enter and pop-exit animations: slide in from the right going
            // forward, back from the left on return.
            transaction.setCustomAnimations(
                    R.anim.slide_from_right_in, R.anim.slide_to_left_out,
                    R.anim.slide_from_left_in, R.anim.slide_to_right_out);

            // The subcategory page is added over this fragment, which is only hidden, so popping
            // the back stack shows it again unchanged.
            transaction.add(R.id.drawer_frame_start, fragment);
            transaction.hide(CategoriesFragment.this);
            transaction.addToBackStack("SubCategoriesFragment");
            transaction.commit();
        });
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the shared flag is on, a zero-length animation makes transitions instant.
        if (FragmentUtils.sDisableFragmentAnimations) {
            Animation a = new Animation() {};
            a.setDuration(0);
            return a;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }
}
