package wnhfw;

/** The Xiaolu flavour's tab: this build's page under its name. */
public class XiaoluWnhfwFragment extends WnhfwFragment {
}
