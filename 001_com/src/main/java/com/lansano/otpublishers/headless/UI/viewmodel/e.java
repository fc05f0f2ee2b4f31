/*
 * Prepares the vendor list for the category held in j_2 ("iab", "general" or "google") and
 * publishes it along with a flag saying no vendor in it is denied. e() takes the category's vendor
 * JSON from the SDK f, first narrowed by the filter map l (iab) or m (general) when that map is
 * non-empty. It runs the JSON through j.u with e and converts it with j.s into the list posted to
 * n, p or o. It also hands the JSON to g.setFilteredList and then derives k from the posted list.
 * c() picks a background color from the theme in i.
 */
package com.lansano.otpublishers.headless.UI.viewmodel;

import android.app.Application;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.uiutils.OTVendorUtils;
import com.lansano.otpublishers.headless.UI.DataModels.i;
import com.lansano.otpublishers.headless.UI.DataModels.j;
import com.lansano.otpublishers.headless.UI.DataModels.k;
import com.lansano.otpublishers.headless.UI.DataModels.CmpUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public final class e extends AndroidViewModel {
    /**
     * Compared with 11 in c() to choose the dark fallback color.
     */
    public int d;
    public OTPublishersHeadlessSDK f;
    public OTVendorUtils g;
    public com.lansano.otpublishers.headless.cmp.ui.datamodels.a h;
    public final com.moloco.sdk.acm.eventprocessing.e c;
    /**
     * String passed to j.u for every category; it starts empty.
     */
    public String e;
    public final MutableLiveData i;
    /**
     * Selected category; it starts as "iab", so d() is true before any change.
     */
    public final MutableLiveData j_2;
    /**
     * True when the current category's list has no item with c == 2, false when one does, and null
     * when that list has never been posted.
     */
    public final MutableLiveData k;
    public final MutableLiveData l;
    public final MutableLiveData m;
    public final MutableLiveData n;
    public final MutableLiveData o;
    public final MutableLiveData p;

    public e(Application application, com.moloco.sdk.acm.eventprocessing.e eventProcessor) {
        super(application);
        this.c = eventProcessor;
        e = "";
        i = new MutableLiveData();
        j_2 = new MutableLiveData("iab");
        k = new MutableLiveData();
        // l and m start as empty maps, so e() uses the full vendor list until a filter is put into
        // them.
        l = new MutableLiveData(new LinkedHashMap());
        m = new MutableLiveData(new LinkedHashMap());
        n = new MutableLiveData();
        o = new MutableLiveData();
        p = new MutableLiveData();
    }

    /**
     * The comparison ignores case, so "IAB" also counts.
     */
    public final boolean d() {
        String type = (String) j.j(j_2);
        return "iab".equalsIgnoreCase(type);
    }

    /**
     * An empty a counts as unset; with no theme color, d == 11 gives "#2F2F2F" and any other d
     * gives "#FFFFFF".
     */
    public final String c() {
        k theme = (k) j.j(i);
        String bg = theme.a;
        if (bg == null || bg.length() == 0) {
            bg = null;
        }
        if (bg == null) {
            bg = d == 11 ? "#2F2F2F" : "#FFFFFF";
        }
        return bg;
    }

    public final void e() {
        JSONObject vendors;
        String type = (String) j_2.getValue();
        // A null category gives empty JSON, and the return after the switch then leaves every list
        // and k unchanged.
        if (type == null) {
            vendors = new JSONObject();
        } else {
            switch (type) {
                case "iab": {
                    JSONObject iabVendors;
                    Map iabGroupsMap = (Map) j.j(l);
                    // With a non-empty l but no g, iabVendors is null, so an empty object is used
                    // even when f could supply the list.
                    if (!iabGroupsMap.isEmpty()) {
                        iabVendors = g != null
                                ? g.getVendorsByPurpose(
                                (Map) j.j(l),
                                f != null ? f.getVendorListUI("iab") : null)
                                : null;
                    } else {
                        iabVendors = f != null ? f.getVendorListUI("iab") : null;
                    }
                    vendors = iabVendors != null ? j.u(false, e, iabVendors, iabVendors) : new JSONObject();
                    // IAB and Google lists read their status from "consentStatus" when j.a_4 is
                    // set and from "consent" otherwise. The general list passes a null key and 2
                    // instead of 1 to j.s.
                    String key = CmpUtils.useCmpFlow ? "consentStatus" : "consent";
                    n.setValue(j.s(key, vendors, 1));
                    break;
                }
                case "general": {
                    JSONObject generalVendors;
                    if (!((Map) j.j(m)).isEmpty()) {
                        generalVendors = new OTVendorUtils().getVendorsByPurpose(
                                (Map) j.j(m),
                                f != null ? f.getVendorListUI("general") : null);
                    } else {
                        generalVendors = f != null ? f.getVendorListUI("general") : null;
                    }
                    vendors = generalVendors != null ? j.u(true, e, generalVendors, generalVendors) : new JSONObject();
                    p.setValue(j.s(null, vendors, 2));
                    break;
                }
                case "google": {
                    JSONObject jsonObject = f != null ? f.getVendorListUI("google") : null;
                    vendors = jsonObject != null ? j.u(false, e, jsonObject, jsonObject) : new JSONObject();
                    String key = CmpUtils.useCmpFlow ? "consentStatus" : "consent";
                    o.setValue(j.s(key, vendors, 1));
                    break;
                }
                // An unknown category posts none of n, o or p, but it still reaches
                // setFilteredList and the IAB check below.
                default:
                    vendors = new JSONObject();
            }
        }

        String key = (String) j_2.getValue();
        if (key == null) return;

        if (g != null) {
            g.setVendorsListObject(key, vendors, true);
        }

        Boolean hasDenied = null;
        // Any key other than "google" or "general", unknown ones included, is checked against the
        // IAB list in n.
        switch (key) {
            case "google":
                List filteredGoogleVendors = (List) o.getValue();
                if (filteredGoogleVendors != null) {
                    boolean anyDenied = false;
                    if (!filteredGoogleVendors.isEmpty()) {
                        for (Object item : filteredGoogleVendors) {
                            if (((i) item).c == 2) {
                                anyDenied = true;
                                break;
                            }
                        }
                    }
                    hasDenied = anyDenied;
                }
                break;
            case "general":
                List filteredGeneralVendors = (List) p.getValue();
                if (filteredGeneralVendors != null) {
                    boolean anyDenied = false;
                    if (!filteredGeneralVendors.isEmpty()) {
                        for (Object item : filteredGeneralVendors) {
                            if (((i) item).c == 2) {
                                anyDenied = true;
                                break;
                            }
                        }
                    }
                    hasDenied = anyDenied;
                }
                break;
            default:
                List filteredIabVendors = (List) n.getValue();
                if (filteredIabVendors != null) {
                    boolean anyDenied = false;
                    if (!filteredIabVendors.isEmpty()) {
                        for (Object item : filteredIabVendors) {
                            if (((i) item).c == 2) {
                                anyDenied = true;
                                break;
                            }
                        }
                    }
                    hasDenied = anyDenied;
                }
                break;
        }
        // For example, items in n with c values [1,2] make hasDenied true, so k gets false; an
        // empty list gives true.
        k.setValue(hasDenied == null ? null : !hasDenied);
    }
}
