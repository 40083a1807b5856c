/*
 * Holds whether a prompt has been shown as an int, which the PromptedStateDef annotation limits at
 * compile time to the two constants, and which starts as not prompted.
 */
package com.pridenor.easyrent.Utils.CustomPopUpDialog;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PromptedState {

    public static final int PromptedStateNotPrompted = 0;
    public static final int PromptedStatePrompted = 1;

    /**
     * With SOURCE retention only lint checks the values; nothing enforces them at run time, so
     * setPromptedState accepts any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PromptedStateNotPrompted,PromptedStatePrompted})
    public @interface PromptedStateDef {}

    @PromptedState.PromptedStateDef
    int promptedState = PromptedStateNotPrompted;

    public @PromptedStateDef int getPromptedState() {
        return promptedState;
    }

    public void setPromptedState(@PromptedStateDef int promptedState) {
        this.promptedState = promptedState;
    }
}
