package COM.zenvenix.util;

import COM.zenvenix.Database;
import COM.zenvenix.ObjectStore;
import COM.zenvenix.Session;
import COM.zenvenix.Transaction;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A session and a new database in a temporary folder, with an update
 * transaction in progress.
 */
public abstract class DbTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	protected Session session;
	protected Database db;
	private String path;

	@Before public void openDatabase() {
		path = new File(folder.getRoot(), "test.odb").getPath();
		session = Session.create(null, null);
		session.join();
		db = Database.create(path, 0666);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
	}

	@After public void closeDatabase() {
		if (Transaction.inTransaction())
			Transaction.current().abort();
		db.close();
		session.terminate();
	}

	/** Commits, closes the database and the session, and opens them anew in a transaction. */
	protected void reopen() {
		Transaction.current().commit();
		db.close();
		session.terminate();
		session = Session.create(null, null);
		session.join();
		db = Database.open(path, ObjectStore.OPEN_UPDATE);
		Transaction.begin(ObjectStore.OPEN_UPDATE);
	}
}
