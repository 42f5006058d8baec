package com.zaltatro.common.database;

/**
 * Marks a contract whose URIs reach a table of the main database (each such contract names its
 * table, e.g. through a static getDatabaseName()).
 */
public interface DatabaseNameProvider {
}
