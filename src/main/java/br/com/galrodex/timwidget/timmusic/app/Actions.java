/*
 * Interface constants naming app actions; fields of an interface are implicitly public, static and
 * final.
 */
package br.com.galrodex.timwidget.timmusic.app;

public interface Actions {
    String ACTION_UPDATE_FOUND = "action-update-found";
    String UPDATE_LAYOUT = "update-layout";
    String VIEW_TUTORIAL_FIRST_TIME = "view-tutorial-first-time";
    String VIEW_TIM_TORCEDOR_LIST = "tim-torcedor-list";
}
