package agreement;

import android.content.Context;

import core.AppConfig;

/** The address of an agreement page ("private", "user-agree") at the backend. */
public class AgreementUrlBuilder {

    public String build(Context context, String page) {
        return AppConfig.baseUrl + "agreement/" + page;
    }
}
