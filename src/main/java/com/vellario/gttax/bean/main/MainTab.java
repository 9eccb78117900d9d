package com.vellario.gttax.bean.main;

import com.vellario.gttax.R;
import com.vellario.gttax.ui.tabs.HomeFragment;
import com.vellario.gttax.ui.tabs.LawSearchFragment;
import com.vellario.gttax.ui.tabs.PersonCenterFragment;
import com.vellario.gttax.ui.tabs.TaxCalculatorFragment;

/**
 * The main screen's tabs, in display order. Each label is also the tab's tag, so labels must be
 * unique; the personal centre label is the one MainActivity guards with the login check.
 */
public enum MainTab {
    Home(R.string.main_home, R.drawable.main_tab_home, HomeFragment.class),
    TaxCalculator(R.string.main_tax_calculator, R.drawable.main_tab_tax_calculator, TaxCalculatorFragment.class),
    LawSearch(R.string.main_law_search, R.drawable.main_tab_law_search, LawSearchFragment.class),
    PersonCenter(R.string.main_center, R.drawable.main_tab_center, PersonCenterFragment.class);

    private final int resName;
    private final int resIcon;
    private final Class<?> clz;

    MainTab(int resName, int resIcon, Class<?> clz) {
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
