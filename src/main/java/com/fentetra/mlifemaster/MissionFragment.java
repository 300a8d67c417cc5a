package com.fentetra.mlifemaster;

/**
 * The mission (event) tab: like the account tab, it shows the page of the "web_url" argument.
 */
public class MissionFragment extends AccountFragment {
}
