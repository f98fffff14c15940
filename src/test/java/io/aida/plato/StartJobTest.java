package io.aida.plato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The start command's job, run as the README runs it: the device launcher against the stand-in backend. */
public class StartJobTest {

  @Test
  public void downloadsTheOrganisationSignsInWithEmailPinAndReachesHome() throws Exception {
    File output = File.createTempFile("device", ".out");
    Process device = new ProcessBuilder(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Drobolectric.usePreinstrumentedJars=false",
        "-Dmaven.repo.local=" + System.getProperty("maven.repo.local"),
        "-Dplato.backend.seed=stubs/io/aida/plato/backend/seed.json",
        "-cp", System.getProperty("java.class.path"), "io.aida.plato.Device"))
        .redirectErrorStream(true).redirectOutput(output).start();
    try (OutputStream in = device.getOutputStream()) {
      in.write(("type email ada@example.org\ntype pin 1234\ntap login\n"
          + "tap next_container\ntap next_container\n").getBytes(StandardCharsets.UTF_8));
    }
    assertTrue(device.waitFor(5, TimeUnit.MINUTES));
    String screens = new String(java.nio.file.Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
    assertEquals(screens, 0, device.exitValue());
    int login = screens.indexOf("== io.aida.plato.activities.login.email_pin.EmailPinLoginActivity");
    int download = screens.indexOf("== io.aida.plato.activities.splash.FirstTimeDownloadActivity");
    int home = screens.indexOf("== io.aida.plato.activities.navigation.TopTabsNavigationActivity");
    assertTrue(screens, download >= 0 && login > download && home > login);
    assertTrue(screens, screens.indexOf("text: Agenda", home) > home);
  }
}
