/*
 * Saves authors in the background. addRequest queues each Author for one worker thread. That
 * thread takes a connection on pool 2 of TenantAccessManager, inserts one authors row, then
 * inserts one authoraccounts row per account on the same connection. It returns the connection in
 * a finally block. Failures are only logged and never reach the caller.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stores the authors handed to it, one after another on a thread of its own:
 * a row of authors (by the item's personId) and one of authoraccounts per account.
 */
public class AuthorManager {
	/**
	 * A single worker runs the saves strictly in submission order. Being a daemon, the thread does
	 * not keep the JVM running.
	 */
	private final ExecutorService queue = Executors.newSingleThreadExecutor(r -> {
		Thread lvThread = new Thread(r, "AuthorManager");
		lvThread.setDaemon(true);
		return lvThread;
	});
	
	public void addRequest(Author author) {
		// Returns at once. The worker reads the Author later, so changes the caller makes after
		// this call may or may not be saved.
		queue.execute(() -> saveAuthor(author));
	}
	
	private void saveAuthor(Author author) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("AuthorManager:: saving author [%s] personId [%s]", author.fname, author.personId);
		// tenantId is parsed here, outside the try, so a non-numeric value throws before any
		// connection is taken and is not logged by the catch below.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(author.tenantId), 2);
		if (odbcAccess == null) {
			log.error("AuthorManager:: error connecting to the database");
			return;
		}
		try {
			odbcAccess.CreatePrepareStatement("INSERT INTO authors (personId, tenantId, five9domainId, fname, locationName, locale, gender, influenceScore, creationTime) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			odbcAccess.SetField(1, author.personId);
			odbcAccess.SetField(2, author.tenantId);
			odbcAccess.SetField(3, author.five9domainId);
			odbcAccess.SetField(4, author.fname);
			odbcAccess.SetField(5, author.locationName);
			odbcAccess.SetField(6, author.locale);
			odbcAccess.SetField(7, author.gender);
			odbcAccess.SetField(8, author.influenceScore);
			// Epoch seconds.
			odbcAccess.SetField(9, System.currentTimeMillis() / 1000);
			// Accounts are written only once the author row went in. The early return still passes
			// through the finally that disconnects.
			if (odbcAccess.InsertUpdate() <= 0)
				return;
			
			for (AuthorAccount account : author.accounts) {
				odbcAccess.CreatePrepareStatement("INSERT INTO authoraccounts (personId, tenantId, handle_id, handle_name, type, profile_url, image_url) "
						+ " VALUES (?, ?, ?, ?, ?, ?, ?)");
				odbcAccess.SetField(1, author.personId);
				odbcAccess.SetField(2, author.tenantId);
				// Columns 3 to 7 follow the enum order: handle_id goes to 3 and image_url to 7.
				// The enum and the column list must stay in the same order. A field the account
				// lacks is bound as a VARCHAR null.
				int i = 3;
				for (SOLRAuthorAccount.fieldsNames field : SOLRAuthorAccount.fieldsNames.values())
					odbcAccess.SetField(i++, account.getField(field.name()));
				// Each account's insert count is not checked, so one failed account does not stop
				// the rest.
				odbcAccess.InsertUpdate();
			}
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION:: AuthorManager:: saveAuthor");
		}
		finally {
			odbcAccess.Disconnect();
		}
	}
}
