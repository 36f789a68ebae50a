/*
 * Loads the navigation data at startup, then hands over to MainActivity, forwarding the launch
 * link. It first requests an HTML page and parses its nested lists into a category tree with
 * jsoup. If that fails in any way, it falls back to a REST call that returns the data directly.
 * Failures of the REST call show either the no-internet dialog or the request error dialog; a
 * malformed JSON body instead continues with empty data. Each path that succeeds stores the result
 * in RalnoraApp and finishes this activity.
 */
package ro.ralnora.elefantmobile.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParser;
import com.google.gson.stream.MalformedJsonException;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ro.ralnora.elefantmobile.R;
import ro.ralnora.elefantmobile.domain.Category;
import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;
import ro.ralnora.elefantmobile.rest.RalnoraService;
import ro.ralnora.elefantmobile.rest.RetrofitSingleton;
import ro.ralnora.elefantmobile.util.ConnectionUtil;

public class SplashScreenActivity extends RalnoraActivity {

	private RalnoraService ralnoraService;

	/**
	 * The calls are kept so that a retry can cancel the one still running before it starts a new
	 * one.
	 */
	private Call<String> firstLoadCallHtml;
	private Call<FirstLoadRest> firstLoadCallRest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FirebaseApp.initializeApp(getBaseContext());

		// Hide the title and the status bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_splash_screen);

		// This retry always goes to the REST stage, whichever stage showed the dialog.
		this.noInternetRetryBtn.setOnClickListener((view)-> {
			callFirstLoadRest();
			dismissNoInternetDialog();
		});

		ralnoraService = RetrofitSingleton.getInstance().createService(RalnoraService.class);

		// Call the service to load data
		callFirstLoadHtml();
	}

	/**
	 * Calls the ralnora service and loads the navigation from the HTML page data,
	 * falling back to the REST call on failure
	 */
	private void callFirstLoadHtml(){
		if (this.firstLoadCallHtml != null) {
			this.firstLoadCallHtml.cancel();
		}

		firstLoadCallHtml = ralnoraService.firstLoadHtml();

		// Update the retry button listener to try loading the data again
		super.setRequestErrorDialogRetryBtnListener((view -> {
			callFirstLoadHtml();
			dismissRequestErrorDialog();
		}));

		firstLoadCallHtml.enqueue(new Callback<String>() {

			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				// Any exception while parsing, such as a missing key in the JSON path, drops to
				// the REST stage.
				if(response.isSuccessful() && response.body() != null){
					try {
						// This data can be used
						processResponse(response.body());
					} catch (Exception e){
						callFirstLoadRest();
					}
				} else {
					callFirstLoadRest();
				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				// Without a network the no-internet dialog is shown; otherwise the error is
				// reported and the REST stage is tried.
				if(!ConnectionUtil.isNetworkConnected(getBaseContext())){
					showNoInternetDialog();
				} else {
					FirebaseApp.initializeApp(getBaseContext());
					FirebaseCrashlytics.getInstance().recordException(t);
					t.printStackTrace();
					callFirstLoadRest();
				}
			}
		});
	}


	/**
	 * Calls the ralnora service and loads the first load data
	 */
	private void callFirstLoadRest(){
		if (this.firstLoadCallRest != null) {
			this.firstLoadCallRest.cancel();
		}

		firstLoadCallRest = ralnoraService.firstLoadRest();

		// Update the retry button listener to try loading the data again
		super.setRequestErrorDialogRetryBtnListener((view -> {
			callFirstLoadRest();
			dismissRequestErrorDialog();
		}));

		firstLoadCallRest.enqueue(new Callback<FirstLoadRest>() {

			@Override
			public void onResponse(Call<FirstLoadRest> call, Response<FirstLoadRest> response) {
				if(response.isSuccessful() && response.body() != null){
					// This data can be used
					processResponse(response.body());
				} else if(ConnectionUtil.isNetworkConnected(getBaseContext())) {
					// The call returned with no positive response
					showRequestErrorDialog();
				} else {
					showNoInternetDialog();
				}
			}

			@Override
			public void onFailure(Call<FirstLoadRest> call, Throwable t) {
				if(!ConnectionUtil.isNetworkConnected(getBaseContext())){
					showNoInternetDialog();
				} else if(t instanceof MalformedJsonException){
					FirebaseCrashlytics.getInstance().recordException(t);
					t.printStackTrace();

					processEmptyResponse();
				} else {
					showRequestErrorDialog();
				}
			}
		});
	}

	private void processEmptyResponse(){
		RalnoraApp.setFirstLoadExtra(new FirstLoadRest());
		Intent intent = new Intent(this, MainActivity.class);
        // The launch link is passed on so MainActivity can open it.
        intent.setData(getIntent().getData());
		startActivity(intent);
		this.finish();
	}

	private void processResponse(FirstLoadRest extra){
		// The category links are processed before the data is stored.
		FirstLoadRest.processCategoryLinks(extra);
		RalnoraApp.setFirstLoadExtra(extra);
		Intent intent = new Intent(this, MainActivity.class);
        intent.setData(getIntent().getData());
		startActivity(intent);
		this.finish();
	}

	private void processResponse(String responseJson){
		// Follows pagelets[0].configurationParameters.HTML.value; any missing step throws, which
		// the caller turns into the REST fallback.
		String html = JsonParser.parseString(responseJson).getAsJsonObject().get("pagelets").getAsJsonArray().get(0).
				getAsJsonObject().get("configurationParameters").getAsJsonObject().
				get("HTML").getAsJsonObject().get("value").getAsString();
		// Drops each block between the two markers; (?s) lets the match span line breaks, and the
		// lazy .*? stops at the first end marker.
		html = html.replaceAll("(?s)moble start.*?mobile end", "");

		// Starts from an empty FirstLoadRest and fills in the navigation list that its getter
		// returns.
		RalnoraApp.setFirstLoadExtra(new FirstLoadRest());

		Document document = Jsoup.parseBodyFragment(html);
		processLevel0(document, RalnoraApp.getFirstLoadExtra().getNavigation());

		Intent intent = new Intent(this, MainActivity.class);
		intent.setData(getIntent().getData());
		startActivity(intent);
		this.finish();
	}

	/**
	 * Only the first ul in the fragment is read; each of its direct children becomes a top-level
	 * entry, built from that child's first anchor.
	 */
	private static void processLevel0(Document doc, List<Category> navigation){
		Element ulElement = doc.selectFirst("ul");

		if(ulElement == null){
			return;
		}

		Elements level0lis = ulElement.children();
		for(Element element: level0lis){
			Element firstChild = element.selectFirst("a");
			// An anchor with blank text falls back to its title attribute; if that is empty too,
			// or the href is empty, the entry is logged and skipped.
			String text = firstChild.text().trim();
			if(text.isEmpty()){
				text = firstChild.attr("title");
			}

			if (text.isEmpty() || firstChild.attr("href").isEmpty()) {
				FirebaseCrashlytics.getInstance().log("Empty text for element:" + element.toString());
				continue;
			}

			Category main = new Category();
			navigation.add(main);
			// Every entry built from the HTML gets Integer.MAX_VALUE as its product count.
			main.setOnlineProductsCountInSubCategories(Integer.MAX_VALUE);
			main.setText(text);
			main.setLink(firstChild.attr("href"));

			processLevel1(element, main);
		}
	}

	private static void processLevel1(Element element, Category main){
		Element ulElement = element.selectFirst("ul");

		if(ulElement == null){
			return;
		}

		Elements level1lis = ulElement.children();
		for(Element liElement: level1lis){
			// Reset for each list item, so nested lists are tied only to an anchor in the same
			// item.
			Category second = null;
			Elements level1Children = liElement.children();
			for (Element level1Child: level1Children) {
				if (level1Child.is("a")) {
					String text = level1Child.text().trim();
					if (text.isEmpty() && level1Child.selectFirst("strong") != null) {
						text = level1Child.selectFirst("strong").text();
					}

					// A skipped anchor leaves the earlier anchor of the same item as the current
					// one, so the lists after it go under that anchor.
					if (text.isEmpty() || level1Child.attr("href").isEmpty()) {
						FirebaseCrashlytics.getInstance().log("Empty text for element:" + liElement.toString() + " => " + level1Child.toString());
						continue;
					}

					second = new Category();
					main.getSubcategories().add(second);
					second.setOnlineProductsCountInSubCategories(Integer.MAX_VALUE);
					second.setText(text);
					second.setLink(level1Child.attr("href"));
					second.setBold(true);
				} else {
					// A child that is not an anchor and comes before any anchor in its item is
					// logged and skipped.
					if (second == null) {
						FirebaseCrashlytics.getInstance().log("Null subCategory for element:" + liElement.toString() + " => " + level1Child.toString());
						continue;
					}
					processLevel2(level1Child, second, main);
				}
			}
		}
	}

	/**
	 * Entries from the nested list are added straight to the top-level entry's subcategories,
	 * after their bold second-level entry, not under it; second is never used here.
	 */
	private static void processLevel2(Element element, Category second, Category main){
		Element ulElement = element.selectFirst("ul");

		if(ulElement == null){
			return;
		}

		Elements level2lis = ulElement.children();
		for(Element liElement: level2lis){
			Element anchorElement = liElement.selectFirst("a");
			// Unlike the two levels above, this text is not trimmed and has no fallback.
			String text = anchorElement.text();
			if (text.isEmpty() || anchorElement.attr("href").isEmpty()) {
				FirebaseCrashlytics.getInstance().log("Empty text and/or URL for element:" + liElement.toString());
				continue;
			}
			Category third = new Category();
			main.getSubcategories().add(third);
			third.setOnlineProductsCountInSubCategories(Integer.MAX_VALUE);
			third.setText(text);
			third.setLink(anchorElement.attr("href"));
		}
	}
}
