/*
 * Robolectric tests of the app's git support, run against real repositories in a temp folder.
 * remote makes a bare repository that serves as the remote and fills it from a seed clone, and
 * push adds later commits so the app's clones fall behind. Background git work is waited for by
 * polling: await sleeps and drains the main looper until a condition holds, and busy counts a
 * showing progress dialog as work still running. Dialogs are found by the view ids they hold,
 * since main may show others on top. For credentials, serve puts the same bare repository behind a
 * local smart-HTTP server that demands Basic authentication.
 */
package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.transport.PacketLineOut;
import org.eclipse.jgit.transport.ReceivePack;
import org.eclipse.jgit.transport.RefAdvertiser;
import org.eclipse.jgit.transport.SshSessionFactory;
import org.eclipse.jgit.transport.UploadPack;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class GitTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The bare repository every clone pushes to and pulls from; set by remote.
	 */
	File bare;
	/**
	 * A clone of bare that only the test uses, through push, to add commits.
	 */
	File seed;

	/** A git smart-HTTP server on 127.0.0.1 serving bare as /r.git; it answers 401 until Basic u:pw is sent. */
	HttpServer serve() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Any request not carrying exactly the header for u:pw gets a Basic challenge and a 401
		// with no body; -1 means no body.
		s.createContext("/r.git/", x -> {
			if (!("Basic " + Base64.getEncoder().encodeToString("u:pw".getBytes())).equals(x.getRequestHeaders().getFirst("Authorization")))
			{
				x.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"git\"");
				x.sendResponseHeaders(401, -1);
				x.close();
				return;
			}
			String path = x.getRequestURI().getPath(), query = x.getRequestURI().getQuery();
			boolean refs = path.endsWith("/info/refs");
			// The service comes from the query on the refs request, so
			// info/refs?service=git-upload-pack gives git-upload-pack; on the POST it is the last
			// path segment, so /r.git/git-receive-pack gives git-receive-pack.
			String svc = refs ? query.substring(query.indexOf('=') + 1) : path.substring(path.lastIndexOf('/') + 1);
			// For git-upload-pack this gives application/x-git-upload-pack-advertisement on refs
			// and application/x-git-upload-pack-result on the exchange, the types the smart-HTTP
			// client expects.
			x.getResponseHeaders().add("Content-Type", "application/x-" + svc + (refs ? "-advertisement" : "-result"));
			// The whole body is read first: the server's stream does not stop skip() at its end.
			InputStream in = x.getRequestBody();
			in = new ByteArrayInputStream((x.getRequestHeaders().containsKey("Content-encoding") ? new GZIPInputStream(in) : in).readAllBytes());
			// Length 0 sends the response chunked, so the pack can stream out as it is written.
			x.sendResponseHeaders(200, 0);
			// The repository is opened for each request and closed along with the response stream
			// when the handler ends.
			try (FileRepository repo = new FileRepository(bare); OutputStream out = x.getResponseBody())
			{
				if (refs)
				{
					PacketLineOut p = new PacketLineOut(out);
					// The refs reply starts with the service line and a flush packet, as smart
					// HTTP requires, and the ref advertisement follows.
					p.writeString("# service=" + svc + "\n");
					p.end();
					RefAdvertiser a = new RefAdvertiser.PacketLineOutRefAdvertiser(p);
					if (svc.equals("git-upload-pack"))
						new UploadPack(repo).sendAdvertisedRefs(a);
					else
						new ReceivePack(repo).sendAdvertisedRefs(a);
				}
				else if (svc.equals("git-upload-pack"))
				{
					UploadPack up = new UploadPack(repo);
					// Non-bidirectional mode serves one stateless request and response, which is
					// what each HTTP exchange is.
					up.setBiDirectionalPipe(false);
					up.upload(in, out, null);
				}
				else
				{
					ReceivePack rp = new ReceivePack(repo);
					rp.setBiDirectionalPipe(false);
					rp.receive(in, out, null);
				}
			}
		});
		s.start();
		return s;
	}

	/** Makes the bare repository (file:// url returned) and pushes a.c = text to it from seed. */
	String remote(String text) throws Exception
	{
		bare = tmp.newFolder("bare.git");
		Git.init().setBare(true).setDirectory(bare).call().close();
		seed = tmp.newFolder("seed");
		// Cloning the still empty bare repository gives seed its origin, so push needs no URL.
		Git.cloneRepository().setURI("file://" + bare).setDirectory(seed).call().close();
		push("a.c", text);
		return "file://" + bare;
	}

	/**
	 * Writes name in seed, commits and pushes it, moving bare's head; clones made earlier fall
	 * behind until they pull.
	 */
	void push(String name, String text) throws Exception
	{
		try (Git g = Git.open(seed))
		{
			FilesTabsTest.write(new File(seed, name), text);
			g.add().addFilepattern(name).call();
			g.commit().setMessage("seed " + name).call();
			g.push().call();
		}
	}

	/**
	 * Clones url into a new folder of that name in the temp root, as a work tree for the app to
	 * use.
	 */
	File cloneTo(String url, String name) throws Exception
	{
		File dir = new File(tmp.getRoot(), name);
		Git.cloneRepository().setURI(url).setDirectory(dir).call().close();
		return dir;
	}

	/**
	 * Returns bare's newest commit, the first log entry from HEAD.
	 */
	RevCommit head() throws Exception
	{
		try (Git g = Git.open(bare))
		{
			return g.log().call().iterator().next();
		}
	}

	/**
	 * Polls up to 400 times at 50 ms, about 20 seconds, and drains the main looper each time so
	 * work posted by background threads runs. Fails if the condition still does not hold.
	 */
	static void await(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens the file in main and waits for the pull that this may start. */
	static void open(CCompilerMain main, String path) throws Exception
	{
		main.openFile(path);
		// When no pull starts, no progress dialog shows and this returns at once.
		await(() -> !busy());
	}

	/** A progress dialog shows. */
	static boolean busy()
	{
		// Scans every dialog ever shown, not only the latest, as others may appear over the
		// progress dialog.
		return ShadowDialog.getShownDialogs().stream().anyMatch(x -> x instanceof ProgressDialog && x.isShowing());
	}

	static AlertDialog latest()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The last shown dialog that holds the view id and still shows (main's start may show its own on top). */
	static Dialog showing(int id)
	{
		// Later matches overwrite earlier ones, so the most recently shown one wins; the result is
		// null when none still shows.
		Dialog last = null;
		for (Dialog x : ShadowDialog.getShownDialogs())
			if (x.isShowing() && x.findViewById(id) != null)
				last = x;
		return last;
	}

	static String error()
	{
		// Throws when no error dialog shows, so callers first await one.
		return ((TextView) showing(R.id.err_message_tv).findViewById(R.id.err_message_tv)).getText().toString();
	}

	/** Opens main's git dialog (commit or remove) from the menu, fills in the message and confirms it. */
	static void gitDialog(CCompilerMain main, boolean commit, String message)
	{
		// Menu ids 10 and 11 start commit and remove; the dialog's view is the EditText for the
		// message.
		shadowOf(main).clickMenuItem(commit ? 10 : 11);
		((EditText) shadowOf(latest()).getView()).setText(message);
		FilesTabsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	static FileDialog fileDialog(File start)
	{
		// Mode 1 at start, with a trailing slash on the folder path.
		Intent i = new Intent().putExtra("SELECTION_MODE", 1).putExtra("START_PATH", start.getPath() + "/");
		return Robolectric.buildActivity(FileDialog.class, i).setup().get();
	}

	static void newGitFolder(FileDialog d, String url, String name)
	{
		// The new-git-folder row asks for a URL and a folder name; confirming starts the clone.
		FilesTabsTest.tap(d, "新建git文件夹...");
		((EditText) latest().findViewById(R.id.create_git_addr)).setText(url);
		((EditText) latest().findViewById(R.id.create_git_text)).setText(name);
		FilesTabsTest.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void newGitFolderClonesTheUrlAndOpensIt() throws Exception
	{
		String url = remote("one");
		FileDialog d = fileDialog(tmp.getRoot());
		newGitFolder(d, url, "w");
		// The clone runs behind a progress dialog that must already show right after the confirm.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// On success the dialog moves into the new folder and lists the cloned files.
		await(() -> new File(tmp.getRoot(), "w").equals(new File(d.currentPath)));
		assertTrue(FilesTabsTest.row(d, "a.c") >= 0);
		assertEquals("one", DialogUtils.readFileText(new File(tmp.getRoot(), "w/a.c")));
		assertFalse(progress.isShowing());

		// A URL that is no repository reports the error.
		newGitFolder(d, "file://" + tmp.getRoot() + "/none.git", "x");
		await(() -> showing(R.id.err_message_tv) != null);
		assertTrue(error().startsWith("克隆错误： "));
	}

	@Test
	public void tappingAGitFolderPullsThenListsItAgain() throws Exception
	{
		String url = remote("one");
		// w and v both clone the one-commit state, and b.c is pushed afterwards, so only a pull
		// can bring it.
		cloneTo(url, "w");
		cloneTo(url, "v");
		push("b.c", "two");
		FileDialog d = fileDialog(tmp.getRoot());
		// Tapping a work tree pulls before listing, so b.c appears.
		FilesTabsTest.tap(d, "w");
		await(() -> FilesTabsTest.row(d, "b.c") >= 0);
		assertEquals(new File(tmp.getRoot(), "w").getPath(), d.currentPath);

		// A failed pull reports it and still lists the folder.
		d.navigateTo(tmp.getRoot().getPath());
		// With bare gone the pull of v fails; the error shows and v is still listed, without b.c.
		DialogUtils.deleteRecursive(bare);
		FilesTabsTest.tap(d, "v");
		await(() -> new File(tmp.getRoot(), "v").getPath().equals(d.currentPath));
		assertTrue(error().startsWith("克隆错误： "));
		assertEquals(-1, FilesTabsTest.row(d, "b.c"));
	}

	@Test
	public void openingAFileInAWorkTreePullsOnce() throws Exception
	{
		File w = cloneTo(remote("one"), "w");
		// b.c stays local and untracked, so the remote never has it.
		FilesTabsTest.write(new File(w, "b.c"), "local");
		push("a.c", "two");
		CCompilerMain main = (CCompilerMain) Start.launch();
		// The first open from w pulls, so a.c shows the pushed "two".
		open(main, w + "/a.c");
		assertEquals("two", main.getEditorText());
		// After that first pull the work tree is not pulled again: "three" is never fetched, and
		// no progress shows for b.c.
		push("a.c", "three");
		main.openFile(w + "/b.c");
		assertEquals("local", main.getEditorText());
		assertFalse(busy());
	}

	@Test
	public void commitAndPushTheCurrentFile() throws Exception
	{
		File w = cloneTo(remote("one"), "w");
		CCompilerMain main = (CCompilerMain) Start.launch();
		open(main, w + "/a.c");
		// The unsaved edit is saved first, committed, and stays in the editor.
		main.editor.setText("changed");
		gitDialog(main, true, "edit a.c");
		await(() -> { try { return "edit a.c".equals(head().getFullMessage()); } catch (Exception e) { return false; } });
		// A fresh clone of bare shows the commit was pushed, not only made locally.
		assertEquals("changed", DialogUtils.readFileText(new File(cloneTo("file://" + bare, "check"), "a.c")));
		await(() -> !busy());
		assertEquals("changed", main.getEditorText());

		// Without a remote the error shows.
		DialogUtils.deleteRecursive(bare);
		gitDialog(main, true, "again");
		await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Commit error: "));
	}

	@Test
	public void removeTheCurrentFileFromTheRepository() throws Exception
	{
		File w = cloneTo(remote("one"), "w");
		CCompilerMain main = (CCompilerMain) Start.launch();
		open(main, w + "/a.c");
		// Removal commits the deletion with the message and pushes it, so a.c is gone from bare's
		// head tree and from the work tree.
		gitDialog(main, false, "drop a.c");
		await(() -> { try { return "drop a.c".equals(head().getFullMessage()); } catch (Exception e) { return false; } });
		try (FileRepository r = new FileRepository(bare))
		{
			assertNull(TreeWalk.forPath(r, "a.c", head().getTree()));
		}
		assertFalse(new File(w, "a.c").exists());
	}

	@Test
	public void credentialsAreAskedRetriedKeptPerRepositoryAndCancellingReportsIt() throws Exception
	{
		remote("one");
		// The clone goes through the authenticating server, while the test still reaches bare by
		// file path.
		HttpServer s = serve();
		try
		{
			CCompilerMain main = (CCompilerMain) Start.launch();
			FileDialog d = fileDialog(tmp.getRoot());
			newGitFolder(d, "http://127.0.0.1:" + s.getAddress().getPort() + "/r.git", "w");
			// The first try, with password "bad", gets a 401, so the app asks again; the second, u
			// and pw, passes. Action 6 is the IME done action, which submits the prompt.
			for (String password : new String[] {"bad", "pw"})
			{
				await(() -> showing(R.id.usrreq_password) != null);
				((EditText) showing(R.id.usrreq_password).findViewById(R.id.usrreq_username)).setText("u");
				((EditText) showing(R.id.usrreq_password).findViewById(R.id.usrreq_password)).setText(password);
				((EditText) showing(R.id.usrreq_password).findViewById(R.id.usrreq_password)).onEditorAction(6);
			}
			await(() -> FilesTabsTest.row(d, "a.c") >= 0);

			// The kept credentials serve the next git step of that repository without asking.
			open(main, tmp.getRoot() + "/w/a.c");
			// The unsaved edit forces a save before the commit, as in commitAndPushTheCurrentFile.
			main.editor.setText("unsaved");
			gitDialog(main, true, "with kept credentials");
			await(() -> { try { return "with kept credentials".equals(head().getFullMessage()); } catch (Exception e) { return false; } });
			await(() -> !busy());

			// The test relies on the kept credentials living in the default preferences: clearing
			// them makes the next commit ask again.
			PreferenceManager.getDefaultSharedPreferences(main).edit().clear().commit();
			gitDialog(main, true, "no credentials");
			await(() -> showing(R.id.usrreq_password) != null);
			// Cancelling the prompt ends the commit with the no-credentials toast.
			showing(R.id.usrreq_password).cancel();
			ShadowLooper.idleMainLooper();
			assertEquals("提交错误：没有凭据", ShadowToast.getTextOfLatestToast());
		}
		finally
		{
			// Stops the server at once, even when an assertion failed.
			s.stop(0);
		}
	}

	@Test
	public void sshRemotesSkipTheHostKeyCheck() throws Exception
	{
		// Starting the app installs its session factory as JGit's default.
		Start.launch();
		SshSessionFactory f = SshSessionFactory.getInstance();
		assertTrue(f instanceof NoHostKeyCheckSessionFactory);
		Session session = new JSch().getSession("u", "127.0.0.1", 22);
		((NoHostKeyCheckSessionFactory) f).configure(null, session);
		// configure, called with no host, must have turned StrictHostKeyChecking off in the
		// session config.
		assertEquals("no", session.getConfig("StrictHostKeyChecking"));
	}
}
