// Stand-in of the host platform's query result: rows read once, closed after use.
package kd.bos.algo;

import java.util.Iterator;

public class DataSet implements AutoCloseable, Iterator<Row> {

    private final Iterator<Row> rows;

    public DataSet(Iterator<Row> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    /**
     * Closing releases nothing in this stub, unlike the platform's data set, which frees its query
     * resources.
     */
    @Override
    public void close() {
    }
}
