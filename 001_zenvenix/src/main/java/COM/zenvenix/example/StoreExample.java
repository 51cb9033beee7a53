package COM.zenvenix.example;

import COM.zenvenix.Database;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Session;
import COM.zenvenix.Transaction;
import COM.zenvenix.util.OSHashtable;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Creates a database (the path given, or example.odb), stores a persistent hashtable of stock
 * counts and an array of names under two roots and commits; then replaces the array, reopens
 * the database read-only from a new session, prints what it reads back, and collects the
 * garbage that the replaced array left.
 */
public class StoreExample {

    public static void main(String[] args) {
        String path = (args.length > 0) ? args[0] : "example.odb";
        new File(path).delete();

        Session session = Session.create(null, null);
        session.join();
        Database db = Database.create(path, 0644);
        Transaction tx = Transaction.begin(ObjectStore.OPEN_UPDATE);
        OSHashtable stock = new OSHashtable();
        stock.put("apples", new Integer(12));
        stock.put("pears", new Integer(7));
        stock.put("plums", new Integer(30));
        db.createRoot("stock", stock);
        db.createRoot("names", new String[] { "apples", "pears" });
        tx.commit();

        tx = Transaction.begin(ObjectStore.OPEN_UPDATE);
        db.setRoot("names", new String[] { "apples", "pears", "plums" });
        tx.commit();
        db.close();
        session.terminate();

        session = Session.create(null, null);
        session.join();
        db = Database.open(path, ObjectStore.OPEN_READONLY);
        tx = Transaction.begin(ObjectStore.OPEN_READONLY);
        String[] names = (String[]) db.getRoot("names");
        ObjectStore.fetch(names);
        OSHashtable counts = (OSHashtable) db.getRoot("stock");
        for (int i = 0; i < names.length; i++) {
            System.out.println(names[i] + ": " + counts.get(names[i]));
        }
        System.out.print("roots:");
        for (Enumeration e = db.getRoots(); e.hasMoreElements(); ) {
            System.out.print(" " + e.nextElement());
        }
        System.out.println();
        tx.commit();
        db.close();

        Properties gc = db.GC(new Properties());
        System.out.println("GC: " + gc);
        session.terminate();
    }
}
