/*
 * Law category whose display text is a localized string resource. The resource is read through the
 * application context each time toString runs.
 */
package ir.lorritor.dastoor.lawservice.model;

import ir.lorritor.dastoor.R;

import org.gardavan.app.GardaVanApplication;

public enum LawType {
    UNKNOWN, CIVIL, CRIMINAL;

    /**
     * Every constant has a case, so 0 is never returned. A null argument throws
     * NullPointerException from the switch.
     */
    public static int getTitleResId(LawType type) { switch (type) {
        case UNKNOWN:
            return R.string.unknown;
        case CIVIL:
            return R.string.civil;
        case CRIMINAL:
            return R.string.criminal;
    } return 0; }

    @Override
    public String toString() {
        return GardaVanApplication.getContext().getString(getTitleResId(this));
    }
}
