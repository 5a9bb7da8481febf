package br.com.galrodex.timwidget.timmusic.model;

/**
 * Central point for all applications that needs special treatment.
 */
public interface SpecialTreatment {

    /**
     * A single shared, mutable App; its setters change it for every caller.
     */
    App TIM_TORCEDOR_APP = new App("TIM Torcedor");

    String TIM_APPS_CLUB_PACKAGE_NAME = "br.com.bemobi.appsclub.tim";

}
