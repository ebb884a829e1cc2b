package wnhfw;

/** The FingerManager flavour's tab: this build's page under its name. */
public class FingerManagerWnhfwFragment extends WnhfwFragment {
}
