/*
 * Exercises how a connection gets its credentials: saved to a per-node .dca file under the user's
 * home, read back from that file or from a copy named by the DCA property, or asked for in a
 * dialog that this test fills in and submits from a second thread. Each connect blocks while the
 * dialog is open, so answer is always started before the connect it serves, and its future is
 * awaited afterwards. Tests that save a file delete it or check that it is gone, because home is
 * shared by all tests.
 */
package com.ralvaria.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvaria.rdsa.AuthDlgWindow;
import com.ralvaria.rdsa.RDSAAuth;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Window;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CredentialsTest {
	/**
	 * The saved credential files are expected here as the node name plus .dca, so the folder is
	 * created once before any test.
	 */
	static Path home = Path.of(System.getProperty("user.home"));

	/**
	 * Holds each test's SQLite file and the copied credential file.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void makeHome() throws Exception {
		Files.createDirectories(home);
	}

	@Test
	void savedCredentialsAreReusedFromTheirFile() throws Exception {
		connect("savenode", "SAVE", "secret");
		Path saved = home.resolve("savenode.dca");
		// The saved file must be readable by its owner only.
		Set<PosixFilePermission> perms = Files.getPosixFilePermissions(saved);
		assertTrue(perms.contains(PosixFilePermission.OWNER_READ));
		assertFalse(perms.contains(PosixFilePermission.GROUP_READ) || perms.contains(PosixFilePermission.OTHERS_READ));
		// The saved user is the one given in the user property.
		assertEquals("tester", RDSAAuth.getAuth("savenode").getUser());

		Path copy = Files.copy(saved, dir.resolve("copy.dca"));
		// No dialog is answered here, so a connect that asked for credentials would block; the
		// preemptive 20 second limit makes that a failure instead of a hang. Each connect must
		// find its credentials in the saved file, and the last one in the copy whose path is given
		// as DCA.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			connect("savenode", null, null);
			connect("savenode", "REUSE", null);
			connect("filenode", copy.toString(), null);
		});
		Files.delete(saved);
	}

	@Test
	void dialogAsksAndStoresOrForgets() throws Exception {
		// Checkbox on, so the answers are stored in asknode.dca.
		CompletableFuture<Void> answered = answer(true, "dom", "asker", "pw");
		connect("asknode", "INIT", null);
		answered.get(20, TimeUnit.SECONDS);
		Path saved = home.resolve("asknode.dca");
		// The domain and user from the dialog come back joined by a backslash.
		assertEquals("dom\\asker", RDSAAuth.getAuth("asknode").getUser());

		// INIT asks again even though a saved file exists; with the checkbox off, the saved file
		// is removed.
		answered = answer(false, "", "asker", "pw");
		connect("asknode", "INIT", null);
		answered.get(20, TimeUnit.SECONDS);
		assertFalse(Files.exists(saved));
	}

	@Test
	void missingOrForeignFileFallsBackToTheDialog() throws Exception {
		CompletableFuture<Void> answered = answer(false, "", "asker", "pw");
		// REUSE with no saved file for the node falls back to the dialog.
		connect("nofilenode", "REUSE", null);
		answered.get(20, TimeUnit.SECONDS);

		Path foreign = home.resolve("foreignnode.dca");
		// A serialized list stands in the place of a saved file, so reading it does not give
		// credentials.
		try (OutputStream out = Files.newOutputStream(foreign); ObjectOutputStream so = new ObjectOutputStream(out)) {
			so.writeObject(new ArrayList<String>(List.of("not credentials")));
		}
		answered = answer(false, "", "asker", "pw");
		connect("foreignnode", null, null);
		answered.get(20, TimeUnit.SECONDS);
		// The unreadable file is gone after the dialog is answered without saving.
		assertFalse(Files.exists(foreign));
	}

	@Test
	void dialogTakesTheNodeTypedIntoIt() throws Exception {
		// With a null node the dialog takes the node from its first field, so four texts are given
		// and remoteNode returns the typed one.
		CompletableFuture<Void> answered = answer(true, "typednode", "", "asker", "pw");
		assertEquals("typednode", RDSAAuth.getAuthInteractively(null).remoteNode());
		answered.get(20, TimeUnit.SECONDS);
		Path saved = home.resolve("typednode.dca");
		assertTrue(Files.exists(saved));

		answered = answer(false, "typednode", "", "asker", "pw");
		RDSAAuth.getAuthInteractively(null);
		answered.get(20, TimeUnit.SECONDS);
		assertFalse(Files.exists(saved));
	}

	private void connect(String node, String dca, String password) throws Exception {
		Properties p = new Properties();
		p.setProperty("user", "tester");
		if (dca != null)
			p.setProperty("DCA", dca);
		if (password != null)
			p.setProperty("password", password);
		// The host part names the credentials node; the database itself is a local file in dir.
		try (Connection c = DriverManager.getConnection("jdbc:rdsa://" + node + "/Data Source=" + dir.resolve("c.db"), p)) {
			assertFalse(c.isClosed());
		}
	}

	/**
	 * Waits for the credentials dialog, fills its text fields in order and presses OK, the way a
	 * user would.
	 */
	private static CompletableFuture<Void> answer(boolean save, String... texts) {
		return CompletableFuture.runAsync(() -> {
			try {
				AuthDlgWindow dlg = null;
				// Polls up to 400 times every 50 ms, about 20 seconds; if no dialog shows, dlg
				// stays null, the next line throws, and the failure reaches the caller through the
				// future.
				for (int i = 0; i < 400 && dlg == null; i++) {
					Thread.sleep(50);
					for (Window w : Window.getWindows())
						if (w instanceof AuthDlgWindow && w.isShowing())
							dlg = (AuthDlgWindow) w;
				}
				List<Component> parts = new ArrayList<>();
				collect(dlg.getContentPane(), parts);
				// The fields are changed and the buttons clicked on the event dispatch thread, and
				// invokeAndWait returns only when that is done.
				EventQueue.invokeAndWait(() -> {
					List<TextField> fields = new ArrayList<>();
					for (Component c : parts) {
						if (c instanceof TextField)
							fields.add((TextField) c);
						else if (c instanceof Checkbox)
							((Checkbox) c).setState(save);
					}
					// Texts fill the text fields in tree order; more texts than fields throws.
					for (int i = 0; i < texts.length; i++)
						fields.get(i).setText(texts[i]);
					for (Component c : parts)
						if (c instanceof JButton)
							((JButton) c).doClick();
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Depth-first, each parent before its children, which sets the order the text fields are
	 * filled in.
	 */
	private static void collect(Container c, List<Component> parts) {
		for (Component child : c.getComponents()) {
			parts.add(child);
			if (child instanceof Container)
				collect((Container) child, parts);
		}
	}
}
