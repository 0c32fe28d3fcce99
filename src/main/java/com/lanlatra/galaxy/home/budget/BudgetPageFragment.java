package com.lanlatra.galaxy.home.budget;

/**
 * A titled page of the home tab pager (HomeTabAdapter); its title is the tab label.
 */
public class BudgetPageFragment extends BaseTitleFragment {
}
