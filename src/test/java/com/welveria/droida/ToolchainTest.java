package com.welveria.droida;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** First run unpacks the built-in tools; the GCC plugin installs from the dialog the app offers. */
@RunWith(RobolectricTestRunner.class)
public class ToolchainTest
{
	@Before
	public void runTasksAtOnce()
	{
		// AsyncTask work runs at once on the calling thread, so installs and unpacking finish
		// inside the click that starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static AlertDialog click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		// The newest dialog may be a new one the click opened or, if none opened, the one already
		// shown.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void firstRunUnpacksTheTools() throws Exception
	{
		// Each tool must be executable and not writable by others; sh must be a symbolic link to
		// busybox.
		String files = DialogUtils.getFilesDirPath(Start.launch());
		for (String tool : new String[] {"busybox", "tcc", "indent"})
		{
			assertTrue(tool, new File(files + tool).canExecute());
			assertFalse(tool, Files.getPosixFilePermissions(new File(files + tool).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		}
		assertEquals(new File(files + "busybox").toPath(), Files.readSymbolicLink(new File(files + "sh").toPath()));
		assertTrue(new File(files + "tcclibs/include/tcclib.h").exists());
	}

	@Test
	public void installsTheGccPluginFromTheOfferedDialog() throws Exception
	{
		File examples = new File(DialogUtils.getExternalStoragePath() + "C4droid_examples");
		// mkdirs returns true only if the directory was new. mine.c stands for a user's own file
		// that the examples install replaces.
		assertTrue(new File(examples, "mine.c").mkdirs());
		CCompilerMain main = (CCompilerMain) Start.launch();
		// Without the SDL plugin, the app offers it once the GCC install is done.
		shadowOf(main.getPackageManager()).removePackage("com.welveria.droidsdm");
		// the first run offers the plugin's install 500 ms after it ends
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, DialogUtils.getPluginState(main));
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) offer.findViewById(R.id.cb_instexamples)).setChecked(true);
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(warning).getMessage().toString().contains("lost"));
		click(warning, AlertDialog.BUTTON_POSITIVE);
		// The neutral button is the internal install.
		click(offer, AlertDialog.BUTTON_NEUTRAL);
		// the install's progress: its last percentage and the count of files, all unpacked
		String progress = "";
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof android.app.ProgressDialog)
				progress = shadowOf((android.app.ProgressDialog) d).getMessage().toString();
		// The last message must end in a newline, a percentage from 0 to 100, a newline and two
		// equal counts. The \2 backreference makes "100%\n812/812" match and "99%\n811/812" fail.
		assertTrue(progress, progress.matches("(?s).*\\n(\\d\\d?|100)%\\n(\\d+)/\\2"));
		assertEquals(2, DialogUtils.getPluginState(main));
		assertEquals(3, CCompilerMain.compilerMode);
		// The mode is set both in the static field and in the stored preference.
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(main).getString("compiler_mode", null));
		String gcc = DialogUtils.getGccDir(main), triple = DialogUtils.getArchTriple();
		assertTrue(new File(gcc + "bin/" + triple + "-g++").canExecute());
		assertTrue(DialogUtils.hasDebugger(main));
		// The pkg-config file's prefix must be rewritten to the real install directory plus the
		// target triple.
		assertTrue(DialogUtils.readFileText(new File(gcc + triple + "/lib/pkgconfig/liblog.pc")).contains("prefix=" + gcc + triple + "\n"));
		// A TreeSet sorts the names, so the order File.list gives does not matter; mine.c is gone.
		assertEquals("[hello.c, hello.cpp]", new java.util.TreeSet<>(java.util.Arrays.asList(examples.list())).toString());
		// then the SDL plugin is offered: its market page
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.welveria.droidsdm", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void lowMemoryDisablesTheInternalInstallAndNotNowStopsTheOffer() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		// Registered after launch but before the delayed offer runs: 10 free blocks of 4 KB is far
		// below the 100 MB the internal install needs.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Internal (disabled)", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		// Pressing the disabled button shows an error dialog instead of installing.
		assertEquals("Needed more internal memory (100MB+)", ((android.widget.TextView) click(offer, AlertDialog.BUTTON_NEUTRAL).findViewById(R.id.err_message_tv)).getText().toString());
		assertEquals(0, DialogUtils.getPluginState(main));
		DialogUtils.promptInstall(main, main.handler);
		// The negative button declines the offer.
		offer = click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		main.initialize();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// A declined offer is not shown again when the app initializes anew: the newest dialog is
		// still the old one.
		assertSame(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutThePluginTheOfferLeadsToItsMarketPageThenOnReturnToTheInstall() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		shadowOf(main.getPackageManager()).removePackage("com.example.gcc4droia");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Two positive answers in a row lead to the plugin's market page.
		click(click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.example.gcc4droia", shadowOf(main).getNextStartedActivity().getDataString());
		// an install while the plugin's archives can't be had leaves the compiler mode as it was
		DialogUtils.runInstallTask(main, main.handler, 0, false, false, false, false, false);
		ShadowLooper.idleMainLooper();
		assertEquals(1, CCompilerMain.compilerMode);
		Start.installGccPlugin();
		// Calling onResume by hand stands in for coming back from the market; the plugin now
		// found, the install dialog with its Qt box appears.
		main.onResume();
		ShadowLooper.idleMainLooper();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cb_instqt));
	}

	/** Installs the GCC plugin through the dialog that the app offers, with the parts it ticks. */
	static void installGccPlugin(CCompilerMain main)
	{
		// The install runs with the boxes as the dialog presets them.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(2, DialogUtils.getPluginState(main));
	}

	/** Types a program into a new file of the editor. */
	static void type(CCompilerMain main, String name, String program) throws Exception
	{
		// The file is created empty on external storage and opened; setText then fills the editor.
		main.openFile(FilesTabsTest.write(new File(DialogUtils.getExternalStoragePath(), name), "").getPath());
		main.editor.setText(program);
	}

	/** Waits for the build: it made libtemp.so, which went to the SDL plugin's SDLActivity. */
	static void builtAndHandedToTheSdlPlugin(CCompilerMain main) throws Exception
	{
		// The newest dialog right after Run is taken as the build's progress dialog.
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		// Waits up to 600 times 50 ms (30 s), running the main looper so the build's posted steps
		// go on.
		for (int i = 0; i < 600 && progress.isShowing(); i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// On failure, lastError becomes the assertion's message.
		assertTrue(main.lastError, main.success);
		assertEquals(DialogUtils.getFilesDirPath(main) + "libtemp.so", main.binaryPath);
		assertTrue(new File(main.binaryPath).exists());
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("com.welveria.droidsdm.SDLActivity", started.getComponent().getClassName());
		// The built library's path goes to the SDL plugin in the "lib" extra.
		assertEquals(main.binaryPath, started.getStringExtra("lib"));
	}

	static void runs(CCompilerMain main, String name, String program) throws Exception
	{
		type(main, name, program);
		// Run is given a null view, so it must not use its argument.
		main.Run(null);
		builtAndHandedToTheSdlPlugin(main);
	}

	@Test
	public void sdl2AndSdlProgramsBuildWithThePluginsPartsAndRunInTheSdlPlugin() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		installGccPlugin(main);
		// An SDL2 program that also uses SDL_image.
		runs(main, "window.c", "#include <SDL2/SDL.h>\n#include \"SDL_image.h\"\n\nint main(int argc, char *argv[])\n{\n"
				+ "\tSDL_Init(SDL_INIT_VIDEO);\n\tIMG_Init(IMG_INIT_PNG);\n"
				+ "\tSDL_Window *window = SDL_CreateWindow(\"hello\", 0, 0, 320, 240, SDL_WINDOW_SHOWN);\n"
				+ "\tfor (SDL_Event e; e.type != SDL_QUIT;)\n\t\tSDL_WaitEvent(&e);\n"
				+ "\tSDL_DestroyWindow(window);\n\tSDL_Quit();\n\treturn 0;\n}\n");
		// An SDL 1 program with SDL_ttf, built in the same session after the first.
		runs(main, "old.c", "#include \"SDL.h\"\n#include \"SDL_ttf.h\"\n\nint main(int argc, char *argv[])\n{\n"
				+ "\tSDL_Init(SDL_INIT_VIDEO);\n\tTTF_Init();\n"
				+ "\tSDL_Surface *screen = SDL_SetVideoMode(320, 240, 32, SDL_SWSURFACE);\n"
				+ "\tSDL_FillRect(screen, NULL, SDL_MapRGB(screen->format, 0, 128, 255));\n\tSDL_Flip(screen);\n"
				+ "\tSDL_Quit();\n\treturn 0;\n}\n");
	}

	@Test
	public void sfmlFltkAndAllegroProgramsBuildAndRunInTheSdlPlugin() throws Exception
	{
		CCompilerMain main = (CCompilerMain) Start.launch();
		installGccPlugin(main);
		// Each program, in C++ or C, goes through the same build and hand-over to SDLActivity.
		runs(main, "circle.cpp", "#include <SFML/Graphics.hpp>\n\nint main()\n{\n"
				+ "\tsf::RenderWindow window(sf::VideoMode(320, 240), \"hello\");\n\tsf::CircleShape circle(100);\n"
				+ "\twhile (window.isOpen())\n\t{\n\t\tsf::Event event;\n\t\twhile (window.pollEvent(event))\n"
				+ "\t\t\tif (event.type == sf::Event::Closed)\n\t\t\t\twindow.close();\n"
				+ "\t\twindow.clear();\n\t\twindow.draw(circle);\n\t\twindow.display();\n\t}\n\treturn 0;\n}\n");
		runs(main, "box.cpp", "#include <FL/Fl.H>\n#include <FL/Fl_Window.H>\n#include <FL/Fl_Box.H>\n\n"
				+ "int main(int argc, char **argv)\n{\n\tFl_Window *window = new Fl_Window(320, 240);\n"
				+ "\tnew Fl_Box(20, 40, 280, 100, \"hello\");\n\twindow->end();\n\twindow->show(argc, argv);\n\treturn Fl::run();\n}\n");
		runs(main, "disc.c", "#include <allegro5/allegro.h>\n#include <allegro5/allegro_primitives.h>\n\n"
				+ "int main(int argc, char **argv)\n{\n\tal_init();\n\tal_init_primitives_addon();\n"
				+ "\tALLEGRO_DISPLAY *display = al_create_display(320, 240);\n"
				+ "\tal_draw_filled_circle(160, 120, 50, al_map_rgb(255, 0, 0));\n\tal_flip_display();\n"
				+ "\tal_rest(1);\n\tal_destroy_display(display);\n\treturn 0;\n}\n");
	}
}
