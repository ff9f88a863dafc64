/*
 * Turns server tables into client tables by flattening each into a string matrix whose first row
 * is the header. The list overload maps each table in order through the single-table overload.
 * Only each item's value is kept in the matrix; keys are dropped.
 */
package com.zalralor.model.mapper;

import com.zalralor.model.client.Table;
import com.zalralor.model.server.ServerTable;
import com.zalralor.model.server.ServerTable.KeyValueItem;

import java.util.ArrayList;
import java.util.List;

public class StatisticsMapper {

    public static ArrayList<Table> map(ArrayList<ServerTable> serverTables) {
        ArrayList<Table> tables = new ArrayList<>();
        for (ServerTable serverTable : serverTables) {
            tables.add(map(serverTable));
        }
        return tables;
    }

    public static Table map(ServerTable serverTable) {
        // Copies the row list so that inserting the header does not alter the server table's own
        // list; value rows must not be null.
        ArrayList<ArrayList<KeyValueItem>> valueTable = new ArrayList<>(serverTable.getValueItems());

        ArrayList<KeyValueItem> header = serverTable.getHeaderItems();
        // The header becomes row 0, so two value rows give a three-row matrix.
        valueTable.add(0, header);

        int rowCount = valueTable.size();
        // The header width sets the column count: each value row must have at least that many
        // items, and any extra items are ignored.
        int columnCount = valueTable.get(0).size();
        String[][] matrix = new String[rowCount][columnCount];

        for (int i = 0; i < rowCount; i++) {
            List<KeyValueItem> current = valueTable.get(i);
            for (int j = 0; j < columnCount; j++) {
                matrix[i][j] = current.get(j).getValue();
            }
        }

        return Table.builder()
                .title(serverTable.getTitle())
                .matrix(matrix)
                .highlighted(serverTable.getHighlighted())
                .build();
    }
}
