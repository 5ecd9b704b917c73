/*
 * Service subclass that adds nothing to its base creation.
 */
package ir.renmedor.app;

import base.DelegationServiceBase;

public class DelegationService extends DelegationServiceBase {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
