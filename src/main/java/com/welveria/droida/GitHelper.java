/*
 * Runs JGit work on local repositories: cloning or pulling, staging a file's addition or removal
 * and pushing, finding the repository above a path, and getting credentials from a dialog or from
 * saved preferences. cloneOrPullRepo, commitAndPush and removeAndPush act only when mode is 1 and
 * return untouched otherwise. Credentials travel as a two-element array, user name then password,
 * fed to JGit's UsernamePasswordCredentialsProvider; saved ones sit in default shared preferences
 * under GitCreds plus the path's MD5 digest. The process-wide pulledPaths set lets each directory
 * be pulled at most once, and the Background methods and startGitTask hand work to new threads
 * running task classes.
 */
package com.welveria.droida;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashSet;

import org.eclipse.jgit.api.CloneCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullCommand;
import org.eclipse.jgit.api.errors.CanceledException;
import org.eclipse.jgit.api.errors.CheckoutConflictException;
import org.eclipse.jgit.api.errors.ConcurrentRefUpdateException;
import org.eclipse.jgit.api.errors.DetachedHeadException;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.InvalidConfigurationException;
import org.eclipse.jgit.api.errors.InvalidRebaseStepException;
import org.eclipse.jgit.api.errors.InvalidRemoteException;
import org.eclipse.jgit.api.errors.MultipleParentsNotAllowedException;
import org.eclipse.jgit.api.errors.NoFilepatternException;
import org.eclipse.jgit.api.errors.NoHeadException;
import org.eclipse.jgit.api.errors.NoMessageException;
import org.eclipse.jgit.api.errors.RefNotFoundException;
import org.eclipse.jgit.api.errors.TransportException;
import org.eclipse.jgit.api.errors.UnmergedPathsException;
import org.eclipse.jgit.api.errors.WrongRepositoryStateException;
import org.eclipse.jgit.internal.storage.file.FileRepository;

import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class GitHelper {

    // Directories that were already pulled during this run
    public static HashSet pulledPaths;

    static {
        // Entries are added only after a pull succeeds and are never removed; keys are dirname
        // exactly as passed, so /s/repo and /s/repo/ count as different directories.
        pulledPaths = new HashSet();
    }

    /**
     * Returns 1 when path/.git exists, whether file or directory, and 0 otherwise; an exception
     * from the check also gives 0, so callers cannot tell it apart from absence.
     */
    public static int hasGitDir(String path) {
        try {
            return new File(path + "/.git").exists() ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Acts only when mode is 1. It clones only if the directory does not exist and a URL is given. A
     * pull runs at most once per directory for the life of the process.
     */
    public static void cloneOrPullRepo(String url, String dirname, int mode, String[] credentials) throws IOException, GitAPIException, CanceledException, CheckoutConflictException, ConcurrentRefUpdateException, DetachedHeadException, InvalidConfigurationException, InvalidRebaseStepException, InvalidRemoteException, MultipleParentsNotAllowedException, NoHeadException, NoMessageException, RefNotFoundException, TransportException, UnmergedPathsException, WrongRepositoryStateException {
        // An existing directory is never cloned into, even if it is empty; it goes straight to the
        // pull below, which needs dirname/.git to open.
        if (!(new File(dirname)).exists() && url != null && mode == 1) {
            CloneCommand clonecommand = Git.cloneRepository().setURI(url).setDirectory(new File(dirname)).setCloneAllBranches(true);
            if (credentials != null)
                clonecommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1]));
            // The Git handle returned by the clone is closed at once; the pull reopens the
            // repository from disk.
            clonecommand.call().close();
        }
        if (mode == 1 && !pulledPaths.contains(dirname)) {
            // Opens dirname/.git directly, so dirname must be the working-tree root;
            // try-with-resources closes the repository even when the pull throws.
            try (FileRepository repository = new FileRepository(dirname + "/.git")) {
                Git git = new Git(repository);
                PullCommand gitpullcommand = git.pull();
                if (credentials != null)
                    gitpullcommand.setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1]));
                gitpullcommand.call();
                // Recorded only after call() returns; a pull that throws leaves dirname
                // unrecorded, so the next call tries again.
                pulledPaths.add(dirname);
            }
        }
    }

    public static boolean isNotPulled(String dirname) {
        return (!pulledPaths.contains(dirname));
    }

    /**
     * Any JGit or I/O failure throws out of the call and skips the later steps, while the
     * repository is still closed.
     */
    public static void commitAndPush(String dirname, String filename, String commitMessage, int mode, String[] credentials) throws IOException, GitAPIException, ConcurrentRefUpdateException, InvalidRemoteException, NoFilepatternException, NoHeadException, NoMessageException, TransportException, UnmergedPathsException, WrongRepositoryStateException {
        if (mode == 1) {
            try (FileRepository repository = new FileRepository(dirname + "/.git")) {
                Git git = new Git(repository);
                String dirpath = (new File(dirname)).getAbsolutePath();
                // filename must lie under dirname: cutting the root's absolute path and one
                // separator off the file's absolute path gives the repository-relative pattern,
                // e.g. root /s/repo and file /s/repo/src/a.c give src/a.c.
                String filepath = (new File(filename)).getAbsolutePath().substring(dirpath.length() + 1);
                // A push runs before staging and again after the commit, each using the
                // credentials when they are given.
                if (credentials == null)
                    git.push().call();
                else
                    git.push().setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1])).call();
                git.add().addFilepattern(filepath).call();
                git.commit().setMessage(commitMessage).call();
                if (credentials == null)
                    git.push().call();
                else
                    git.push().setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1])).call();
            }
        }
    }

    public static void commitAndPushInBackground(String dirname, String filename, String
            commitMessage, int mode, String[] credentials, Runnable onDone, Activity activity) {
        // The dialog is built on the calling thread and made non-cancelable, then handed with
        // onDone to GitCommitPushTask on a new thread; this method returns at once.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        (new Thread(new GitCommitPushTask(activity, dirname, filename, commitMessage, mode, credentials, onDone, progressDialog))).start();
    }

    /**
     * Walks upward starting at dirname's parent, so dirname itself is never tested: /s/repo/src
     * checks /s/repo, then /s, then /. Returns the first ancestor holding .git, or null when none
     * does or an exception ends the walk.
     */
    public static String findGitRoot(String dirname) {
        String gitRootPath = null;
        try {
            String parentPath;
            while ((parentPath = (new File(dirname)).getParent()) != null) {
                if (GitHelper.hasGitDir(parentPath) != 0) {
                    gitRootPath = parentPath;
                    break;
                }
                dirname = parentPath;
            }
        } catch (Exception e) {
        }
        return gitRootPath;
    }

    /**
     * Same path rule, push order and failure behaviour as commitAndPush, but git rm stages the
     * file's deletion from both index and working tree.
     */
    public static void removeAndPush(String dirname, String filename, String commitMessage, int mode, String[] credentials) throws IOException, GitAPIException, ConcurrentRefUpdateException, InvalidRemoteException, NoFilepatternException, NoHeadException, NoMessageException, TransportException, UnmergedPathsException, WrongRepositoryStateException {
        if (mode == 1) {
            try (FileRepository repository = new FileRepository(dirname + "/.git")) {
                Git git = new Git(repository);
                String dirpath = (new File(dirname)).getAbsolutePath();
                String filepath = (new File(filename)).getAbsolutePath().substring(dirpath.length() + 1);
                if (credentials == null)
                    git.push().call();
                else
                    git.push().setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1])).call();
                git.rm().addFilepattern(filepath).call();
                git.commit().setMessage(commitMessage).call();
                if (credentials == null)
                    git.push().call();
                else
                    git.push().setCredentialsProvider(new UsernamePasswordCredentialsProvider(credentials[0], credentials[1])).call();
            }
        }
    }

    public static void removeInBackground(String dirname, String filename, String commitMessage, int mode, String[] credentials, Runnable onDone, Activity activity) {
        // Same hand-off as commitAndPushInBackground, with GitRemoveBackgroundTask doing the
        // removal.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        (new Thread(new GitRemoveBackgroundTask(activity, dirname, filename, commitMessage, mode, credentials, onDone, progressDialog))).start();
    }

    /**
     * Shows a user name and password dialog; the positive button and the password field's editor
     * action both route through one CredentialsHolder that owns the two fields and
     * credentialsCallback.
     */
    public static void showCredentialsDialog(String promptMessage, int mode, CredentialsCallback credentialsCallback, Runnable cancelCallback, Activity activity) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle("输入用户名和密码");
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View searchView = layoutInflater.inflate(R.layout.usernamerequest, null);
        alertBuilder.setView(searchView);
        EditText usernameEditText = (EditText) searchView.findViewById(R.id.usrreq_username);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the dialog with a full-screen
        // editor, as it can in landscape.
        usernameEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        EditText passwordEditText = (EditText) searchView.findViewById(R.id.usrreq_password);
        passwordEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        CredentialsHolder credentialsHolder = new CredentialsHolder(usernameEditText, passwordEditText, credentialsCallback);
        alertBuilder.setPositiveButton("确定",
                new CredentialsSubmitListener(credentialsHolder));
        // The password listener needs the dialog object that show() returns, so it is attached
        // after showing.
        AlertDialog alertDialog = alertBuilder.show();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Cancelling the dialog, for example with Back, reaches cancelCallback through
        // CredentialsCancelListener, while a positive-button press dismisses without counting as a
        // cancel.
        alertDialog.setOnCancelListener(new CredentialsCancelListener(cancelCallback));
        passwordEditText.setOnEditorActionListener(new PasswordSubmitListener(credentialsHolder, alertDialog));
    }

    /**
     * Passed credentials take precedence; otherwise saved ones are looked up, and the sync starts
     * on a new thread whether or not any are found.
     */
    public static void startGitTask(String url, String dirname, int mode, Runnable onSuccess, Runnable onFailure, Activity activity, String[] credentials, boolean deleteFirst) {
        // Saved credentials are stored under a key derived from the MD5 of the path
        if (credentials == null)
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // dirname.getBytes() uses the platform default charset, so the key depends on that
                // encoding of the exact path string.
                String strKey = "GitCreds" + DialogUtils.toHex(messageDigest.digest(dirname.getBytes()));
                String strValue = PreferenceManager.getDefaultSharedPreferences(activity).getString(strKey, null);
                if (strValue != null) {
                    // The stored value is split at NUL characters, so user\0secret becomes {user,
                    // secret}; any failure in this block leaves credentials null.
                    credentials = strValue.split("\0");
                }
            } catch (Exception e) {
            }
        (new Thread(new GitSyncWorker(url, dirname, mode, credentials, activity, onSuccess, onFailure, deleteFirst))).start();
    }
}
