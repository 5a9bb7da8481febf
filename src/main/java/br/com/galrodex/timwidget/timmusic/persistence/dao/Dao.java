package br.com.galrodex.timwidget.timmusic.persistence.dao;

import java.util.List;

/**
 * Operações de persistência de uma entidade numa tabela SQLite. Where clauses take '?' placeholders
 * filled from their args; a null clause means every row.
 */
public interface Dao<T> {

    void save(T entity);

    void update(T entity, String whereClause, String[] whereArgs);

    List<T> get(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    void delete(String whereClause, String[] whereArgs);
}
