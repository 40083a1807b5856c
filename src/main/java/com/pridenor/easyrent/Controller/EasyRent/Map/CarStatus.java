/*
 * Holds one car's online or offline state as an int. The source-only IntDef lets lint check that
 * only the two constants are assigned, and new instances start offline.
 */
package com.pridenor.easyrent.Controller.EasyRent.Map;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CarStatus {

    public static final int CarStatusOffline = 0;
    public static final int CarStatusOnline  = 1;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CarStatusOffline,CarStatusOnline})
    public @interface CarStatusDef {}

    @CarStatusDef
    int carStatus = CarStatusOffline;

    public @CarStatusDef int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(@CarStatusDef int carStatus) {
        this.carStatus = carStatus;
    }
}
