package com.sylavel.app.home.util;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;

/**
 * A class to write export XML into an output stream.
 *
 */
final class XmlExportWriter implements Closeable {

    final DatabaseExporter exporter;

    /**
     * The output stream to write into.
     */
    private final BufferedOutputStream outputStream;

    /**
     * Closing this writer closes the given stream too, so the caller must not keep using that
     * stream afterwards.
     */
    public XmlExportWriter(final DatabaseExporter exporter, final BufferedOutputStream outputStream) {
        this.exporter = exporter;
        this.outputStream = outputStream;
    }

    /**
     * Only close() allows a null stream; every write method uses it directly.
     */
    public final void close() throws IOException {

        if (outputStream != null) {

            outputStream.close();
        }
    }

    /**
     * Begin a database
     * 
     * @param zName
     *            The name of the database
     * @throws IOException
     */
    public final void beginDatabase(final String zName) throws IOException {

        final String zString = "<export-database name='" + zName + "'>";
        // getBytes() uses the platform default charset, so readers must decode the file with that
        // same charset.
        outputStream.write(zString.getBytes());
    }

    /**
     * Write a column.
     * 
     * @param zName
     *            The name of the column
     * @param zValue
     *            The value of the column
     * @throws IOException 
     */
    public final void writeColumn(final String zName, final String zValue)
            throws IOException {

        // The caller must keep the nesting: beginDatabase, beginTable, beginRow, writeColumn
        // calls, endRow, endTable, endDatabase. The writer does not check this order.
        final String zString = "<col name='" + zName + "'>" + escapeXml(zValue) + "</col>";
        outputStream.write(zString.getBytes());
    }

    private static String escapeXml(final String zText) {
        if (zText == null) {
            return null;
        }
        return zText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * End a database.
     * 
     * @throws IOException
     */
    public final void endDatabase() throws IOException {

        final String zString = "</export-database>";
        outputStream.write(zString.getBytes());
    }

    /**
     * Begin a table
     * 
     * @param zName
     *            The name of the table
     * @throws IOException
     */
    public final void beginTable(final String zName) throws IOException {

        // The leading newline puts each table on its own line, as in "\n<table
        // name='t'>...</table>".
        final String zString = "\n<table name='" + zName + "'>";
        outputStream.write(zString.getBytes());
    }

    /**
     * End a table.
     * 
     * @throws IOException
     */
    public final void endTable() throws IOException {

        final String zString = "</table>";
        outputStream.write(zString.getBytes());
    }

    /**
     * Begin a row.
     * 
     * @throws IOException
     */
    public final void beginRow() throws IOException {

        // Each row starts a new line, and its columns follow on that same line.
        final String zString = "\n<row>";
        outputStream.write(zString.getBytes());
    }

    /**
     * End a row.
     * 
     * @throws IOException
     */
    public final void endRow() throws IOException {

        final String zString = "</row>";
        outputStream.write(zString.getBytes());
    }
}
