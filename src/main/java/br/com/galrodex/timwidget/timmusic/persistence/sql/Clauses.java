package br.com.galrodex.timwidget.timmusic.persistence.sql;

/**
 * Constantes para cláusulas SQL
 */
public interface Clauses {
    /**
     * Sort-order keywords to put after an ORDER BY column.
     */
    String DESC = "DESC";
    String ASC = "ASC";
}
