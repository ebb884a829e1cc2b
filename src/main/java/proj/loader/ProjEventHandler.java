package proj.loader;

import com.qiyukf.unicorn.api.event.UnicornEventBase;

import proj.base.ProjApplication;

/** Handles the customer-service SDK's event type 5 for the application. */
public class ProjEventHandler implements UnicornEventBase {

    public ProjEventHandler(ProjApplication application) {
    }
}
