package io.aida.plato;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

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

  @After
  public void closeApp() {
    if (device != null) {
      device.close();
    }
  }
}
