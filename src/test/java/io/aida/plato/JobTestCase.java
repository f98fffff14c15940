package io.aida.plato;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import android.view.View;

import io.aida.plato.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * A job test drives the app in the test's JVM as the start command does: the app starts from its launcher intent
 * against the JVM's stand-in backend, which is reset to its seed (and the overlay the job names) before each test,
 * and run(...) acts each line with the launcher's commands once the app has settled (see Device), returning what the
 * device printed meanwhile.
 */
@RunWith(Device.Host.class)
public abstract class JobTestCase extends AppTestCase {

  protected final BackendStandIn backend = Device.Host.backend();
  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  private Device device;

  /** The overlay file that the job's settings need on top of the seed, or none. */
  protected String overlay() {
    return null;
  }

  @Before
  public void resetBackend() throws IOException {
    if (overlay() == null) {
      System.clearProperty("plato.backend.overlay");
    } else {
      System.setProperty("plato.backend.overlay", overlay());
    }
    backend.reset();
  }

  /** Lays this JSON over the seed as the run's overlay (a file that plato.backend.overlay names) and resets the stand-in to it. */
  protected void overlayWith(String json) throws IOException {
    java.io.File file = java.io.File.createTempFile("overlay", ".json");
    java.nio.file.Files.write(file.toPath(), json.getBytes());
    System.setProperty("plato.backend.overlay", file.getPath());
    backend.reset();
  }

  /**
   * Acts each line once the app has settled (the first call starts the app); returns what was printed meanwhile. A
   * crash of the app fails the test with what was printed up to it.
   */
  protected String run(String... lines) throws Exception {
    try {
      if (device == null) {
        device = new Device(new PrintStream(printed, true, "UTF-8"), false);
        device.start();
      }
      for (String line : lines) {
        if (device.settle()) {
          device.act(line);
        }
      }
      device.settle();
    } catch (Exception | Error e) {
      throw new AssertionError(new String(printed.toByteArray(), StandardCharsets.UTF_8), e);
    }
    String screens = new String(printed.toByteArray(), StandardCharsets.UTF_8);
    printed.reset();
    return screens;
  }

  /** Signs Ada in, opens the home's tab of that name, then acts the lines; returns what was printed from the tab's tap on. */
  protected String tab(String name, String... lines) throws Exception {
    return tabAs("ada@example.org", "1234", name, lines);
  }

  /** Signs the user in by e-mail and PIN, opens the home's tab of that name, then acts the lines; returns what was printed from the tab's tap on. */
  protected String tabAs(String email, String pin, String name, String... lines) throws Exception {
    String home = run("type email " + email, "type pin " + pin, "tap login", "tap next_container", "tap \"" + name + "\"");
    return home.substring(home.lastIndexOf("> tap")) + run(lines);
  }

  /** The topmost window on the screen, where the launcher's commands look for a view. */
  protected View topWindow() {
    List<View> windows = device.windows();
    return windows.get(windows.size() - 1);
  }

  /** What the stand-in answers for a path of the main organisation. */
  protected static String held(String path) throws IOException {
    String url = AppConfig.INSTANCE.getDefaultLevel().buildFeatureUrl(null, path.replaceFirst("(\\?|$)", ".json$1"));
    try (InputStream in = new URL(url).openStream()) {
      return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
    }
  }

  /** What was printed from the last time the line was acted on. */
  protected static String after(String screens, String line) {
    return screens.substring(screens.lastIndexOf("> " + line));
  }

  @After
  public void closeApp() {
    if (device != null) {
      device.close();
    }
  }
}
