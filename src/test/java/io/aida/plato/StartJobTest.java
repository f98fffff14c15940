package io.aida.plato;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start command's job, run as the README runs it: the device launcher against the stand-in backend. */
public class StartJobTest extends JobTestCase {

  @Test
  public void downloadsTheOrganisationSignsInWithEmailPinAndReachesHome() throws Exception {
    String screens = run("type email ada@example.org", "type pin 1234", "tap login",
        "tap next_container", "tap next_container");
    int login = screens.indexOf("== io.aida.plato.activities.login.email_pin.EmailPinLoginActivity");
    int download = screens.indexOf("== io.aida.plato.activities.splash.FirstTimeDownloadActivity");
    int home = screens.indexOf("== io.aida.plato.activities.navigation.TopTabsNavigationActivity");
    // The screens print in order. Positions prove download before login before home; login >
    // download also requires that both appear.
    assertTrue(screens, download >= 0 && login > download && home > login);
    // The Agenda text must appear after the home screen's heading.
    assertTrue(screens, screens.indexOf("text: Agenda", home) > home);
  }
}
