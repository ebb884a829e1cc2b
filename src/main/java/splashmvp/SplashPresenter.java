package splashmvp;

import mvp.BasePresenter;

/** The splash screen makes no backend call of its own. */
public class SplashPresenter extends BasePresenter<Object> {
}
