package com.pelvavik.interfaces;

import com.pelvavik.bean.HomeModuleName;

import java.util.List;

/**
 * Callback that hands over the list of home module names once they are ready.
 */
public interface GetHomePageFragmentNameListener {
    void onComplete( List<HomeModuleName> names);
}
