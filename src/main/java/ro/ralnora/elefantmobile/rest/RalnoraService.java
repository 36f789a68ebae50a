package ro.ralnora.elefantmobile.rest;

import retrofit2.Call;
import retrofit2.http.GET;

import ro.ralnora.elefantmobile.domain.firstload.FirstLoadRest;

/**
 * Retrofit interface. The paths start with "/", so they resolve against the host root of the base
 * URL rather than its path.
 */
public interface RalnoraService {

    /**
     * Fetch the HTML of the firstLoad request
     *
     * @return the http response
     */
    @GET("/INTERSHOP/rest/WFS/ralnora-ralnoraRO-Site/-/cms/pagelets/cmp_tmp_header/app_sf_responsive_cm:slot.header.navigation.pagelet2-Slot")
    Call<String> firstLoadHtml();

    /**
     * Fetch the hierarchical category list, two levels deep
     *
     * @return the http response
     */
    @GET("/INTERSHOP/rest/WFS/ralnora-ralnoraRO-Site/-/categories?view=tree&limit=2")
    Call<FirstLoadRest> firstLoadRest();
}
