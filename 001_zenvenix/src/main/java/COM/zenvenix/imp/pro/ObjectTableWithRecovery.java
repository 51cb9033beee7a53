package COM.zenvenix.imp.pro;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * The object table of the Pro edition, with crash recovery: a commit first writes all its
 * writes to a log beside the database (&lt;database&gt;.log), with a checksum at its end, and
 * forces it to the disk (when useFsync); only then does it write them into the database and
 * delete the log.
 * Opening a database that has a log replays a complete log and drops an incomplete one, so
 * the database is as of the last commit that completed its log.
 */
public class ObjectTableWithRecovery extends ObjectTable {

    private static final int LOG_MAGIC = 0x5A564C47;

    public ObjectTableWithRecovery() {
    }

    protected void flushWrites(Vector writes) throws IOException {
        File log = new File(path + ".log");
        FileOutputStream fos = new FileOutputStream(log);
        try {
            CRC32 crc = new CRC32();
            DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(fos));
            out.writeInt(LOG_MAGIC);
            out.writeInt(writes.size());
            for (int i = 0; i < writes.size(); i++) {
                Object[] w = (Object[]) writes.elementAt(i);
                byte[] bytes = (byte[]) w[1];
                int offset = ((Integer) w[0]).intValue();
                out.writeInt(offset);
                out.writeInt(bytes.length);
                out.write(bytes);
                update(crc, offset);
                crc.update(bytes);
            }
            out.writeLong(crc.getValue());
            out.flush();
            if (useFsync) {
                fos.getFD().sync();
            }
        } finally {
            fos.close();
        }
        super.flushWrites(writes);
        log.delete();
    }

    protected void recover(String path) throws IOException {
        File log = new File(path + ".log");
        if (!log.exists()) {
            return;
        }
        Vector writes = readLog(log);
        if (writes != null) {
            java.io.RandomAccessFile f = new java.io.RandomAccessFile(path, "rw");
            try {
                applyWrites(f, writes);
            } finally {
                f.close();
            }
        }
        log.delete();
    }

    /**
     * @return the writes of a complete log, or null if it was cut off
     */
    private Vector readLog(File log) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new FileInputStream(log)));
        try {
            if (in.readInt() != LOG_MAGIC) {
                return null;
            }
            int n = in.readInt();
            CRC32 crc = new CRC32();
            Vector writes = new Vector();
            for (int i = 0; i < n; i++) {
                int offset = in.readInt();
                int length = in.readInt();
                if (offset < 0 || length < 0 || length > log.length()) {
                    return null;
                }
                byte[] bytes = new byte[length];
                in.readFully(bytes);
                update(crc, offset);
                crc.update(bytes);
                writes.addElement(new Object[] { new Integer(offset), bytes });
            }
            return (in.readLong() == crc.getValue()) ? writes : null;
        } catch (java.io.EOFException e) {
            return null;
        } finally {
            in.close();
        }
    }

    private static void update(CRC32 crc, int value) {
        crc.update(value >>> 24);
        crc.update(value >>> 16);
        crc.update(value >>> 8);
        crc.update(value);
    }
}
