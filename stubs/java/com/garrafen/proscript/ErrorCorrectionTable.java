/* Stand-in for the device SDK: simulated signature pads, so that the Toolbox runs without real devices. */
package com.garrafen.proscript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * A device's error correction table: a grid of (x, y) pen position corrections.
 * Raw format: columns, rows, then columns * rows pairs of signed bytes (x, y) row by row,
 * then a checksum byte that makes all bytes sum to 0 modulo 256.
 */
public class ErrorCorrectionTable {

    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    private final byte[] raw;

    /**
     * @param raw the raw table as the device stores it.
     */
    public ErrorCorrectionTable(byte[] raw) {
        this.raw = raw.clone();
    }

    /**
     * @return true if the size, length and checksum are right.
     */
    public boolean isValid() {
        if (raw.length < 3 || getColumns() == 0 || getRows() == 0 || raw.length != 2 * getColumns() * getRows() + 3) {
            return false;
        }
        int sum = 0;
        for (byte b : raw) {
            sum += b;
        }
        return (sum & 0xFF) == 0;
    }

    /**
     * @return the number of columns.
     */
    public int getColumns() {
        return raw[0] & 0xFF;
    }

    /**
     * @return the number of rows.
     */
    public int getRows() {
        return raw[1] & 0xFF;
    }

    /**
     * @return the x correction of a cell.
     */
    public int getXCorrection(int column, int row) {
        return raw[2 + 2 * (row * getColumns() + column)];
    }

    /**
     * @return the y correction of a cell.
     */
    public int getYCorrection(int column, int row) {
        return raw[3 + 2 * (row * getColumns() + column)];
    }

    /**
     * @return a copy of the raw table.
     */
    public byte[] getBytes() {
        return raw.clone();
    }

    /**
     * Writes the raw table as Motorola S-records: an S0 header, S1 records of 16 bytes from address 0, an S9 end.
     *
     * @param w where to write, one record a line.
     * @throws IOException if writing fails.
     */
    public void toSrecord(Writer w) throws IOException {
        writeRecord(w, '0', 0, "ECT".getBytes(StandardCharsets.US_ASCII));
        for (int address = 0; address < raw.length; address += 16) {
            byte[] data = new byte[Math.min(16, raw.length - address)];
            System.arraycopy(raw, address, data, 0, data.length);
            writeRecord(w, '1', address, data);
        }
        writeRecord(w, '9', 0, new byte[0]);
    }

    private static void writeRecord(Writer w, char type, int address, byte[] data) throws IOException {
        byte[] record = new byte[data.length + 4];
        record[0] = (byte) (data.length + 3);
        record[1] = (byte) (address >> 8);
        record[2] = (byte) address;
        System.arraycopy(data, 0, record, 3, data.length);
        int sum = 0;
        for (int i = 0; i < record.length - 1; i++) {
            sum += record[i];
        }
        record[record.length - 1] = (byte) ~sum;
        w.write("S" + type + HEX.formatHex(record) + System.lineSeparator());
    }

    /**
     * Reads a table written by {@link #toSrecord(Writer)}.
     *
     * @param r the S-records.
     * @return the table.
     * @throws IOException on a malformed record, a wrong checksum or no data record.
     */
    public static ErrorCorrectionTable fromSrecord(BufferedReader r) throws IOException {
        return new ErrorCorrectionTable(readSrecords(r));
    }

    /**
     * Reads Motorola S-records (S0, S5, S7, S8, S9 skipped; S1, S2, S3 data placed at their addresses).
     *
     * @return the data, starting at the lowest address.
     * @throws IOException on a malformed record, a wrong checksum or no data record.
     */
    static byte[] readSrecords(BufferedReader r) throws IOException {
        List<Long> addresses = new ArrayList<>();
        List<byte[]> blocks = new ArrayList<>();
        int lineNumber = 0;
        String line;
        while ((line = r.readLine()) != null) {
            lineNumber++;
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String error = "S-record line " + lineNumber + " is malformed: " + line;
            if (line.length() < 4 || line.charAt(0) != 'S' || "01235789".indexOf(line.charAt(1)) < 0) {
                throw new IOException(error);
            }
            byte[] record;
            try {
                record = HexFormat.of().parseHex(line, 2, line.length());
            } catch (IllegalArgumentException ex) {
                throw new IOException(error, ex);
            }
            int addressLength = line.charAt(1) == '2' || line.charAt(1) == '8' ? 3
                    : line.charAt(1) == '3' || line.charAt(1) == '7' ? 4 : 2;
            if ((record[0] & 0xFF) != record.length - 1 || record.length < addressLength + 2) {
                throw new IOException(error);
            }
            int sum = 0;
            for (int i = 0; i < record.length - 1; i++) {
                sum += record[i];
            }
            if ((byte) ~sum != record[record.length - 1]) {
                throw new IOException("S-record line " + lineNumber + " has a wrong checksum: " + line);
            }
            if ("123".indexOf(line.charAt(1)) >= 0) {
                long address = 0;
                for (int i = 1; i <= addressLength; i++) {
                    address = address << 8 | record[i] & 0xFF;
                }
                addresses.add(address);
                byte[] block = new byte[record.length - addressLength - 2];
                System.arraycopy(record, addressLength + 1, block, 0, block.length);
                blocks.add(block);
            }
        }
        if (blocks.isEmpty()) {
            throw new IOException("No S-record data records found.");
        }
        long start = Long.MAX_VALUE;
        long end = 0;
        for (int i = 0; i < blocks.size(); i++) {
            start = Math.min(start, addresses.get(i));
            end = Math.max(end, addresses.get(i) + blocks.get(i).length);
        }
        byte[] data = new byte[(int) (end - start)];
        for (int i = 0; i < blocks.size(); i++) {
            System.arraycopy(blocks.get(i), 0, data, (int) (addresses.get(i) - start), blocks.get(i).length);
        }
        return data;
    }
}
